package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

/** Stand-in for the WeChat SDK's request (the WeChat app is the host). */
public abstract class BaseReq {
    public String transaction;

    /** Writes the request into the extras that start WeChat. */
    public void toBundle(Bundle bundle) {
        bundle.putString("transaction", transaction);
    }
}
