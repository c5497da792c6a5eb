/*
 * Stand-in for the push SDK's message (push service not served by any reachable registry): the
 * pushed JSON, with its "title" and "text".
 */
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {
    private final JSONObject raw;
    public final String title;
    public final String text;

    public UMessage(JSONObject raw) {
        this.raw = raw;
        title = raw.optString("title");
        text = raw.optString("text");
    }

    public JSONObject getRaw() {
        return raw;
    }
}
