package com.sina.weibo.sdk.api;

import android.os.Bundle;

/** Stand-in for the Weibo SDK's media object (the Weibo app is the host). */
public abstract class BaseMediaObject {
    /** Writes the object into the extras that start Weibo, each field under key + "_" + its name. */
    public abstract void toBundle(Bundle bundle, String key);
}
