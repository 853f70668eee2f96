// Stand-in for UMeng Social SDK 6.0.x (com.umeng.socialize), a share service that no registry serves: the screen
// WeChat returns to after a share; it has nothing to hand on here and closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Closes at once, not handling WeChat's response.
        finish();
    }
}
