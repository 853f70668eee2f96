/*
 * A mutable holder that pairs the channel of one pushed message with its JSON body. Both fields
 * stay null until set.
 */
package com.lanvitor.android.sdk.auction.helper.faye;

import org.json.JSONObject;

/**
 * Faye推送的一条消息: 频道和消息体
 */
public class FayeMessage {
    private String channel;
    private JSONObject json;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public JSONObject getJson() {
        return json;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }
}
