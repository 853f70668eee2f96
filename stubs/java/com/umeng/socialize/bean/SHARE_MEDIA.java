// Stand-in for UMeng Social SDK 6.0.x (com.umeng.socialize), a share service that no registry serves: the share
// platforms that the code names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    /**
     * Only WeChat's two targets; the SDK's enum lists many platforms.
     */
    WEIXIN, WEIXIN_CIRCLE
}
