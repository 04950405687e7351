package com.sina.weibo.sdk.api.share;

import android.os.Bundle;

import com.sina.weibo.sdk.api.BaseMediaObject;

/** Stand-in for the Weibo SDK's request (the Weibo app is the host). */
public abstract class BaseRequest {
    public String transaction;

    /** Writes the request into the extras that start Weibo. */
    public abstract void toBundle(Bundle bundle);

    static void put(Bundle bundle, String key, BaseMediaObject object) {
        if (object != null) {
            object.toBundle(bundle, key);
        }
    }
}
