package com.sina.weibo.sdk.api;

import android.os.Bundle;

/** Stand-in for the Weibo SDK's text (the Weibo app is the host). */
public class TextObject extends BaseMediaObject {
    public String text;

    @Override
    public void toBundle(Bundle bundle, String key) {
        bundle.putString(key + "_text", text);
    }
}
