package com.sina.weibo.sdk.api.share;

import android.os.Bundle;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/** Stand-in for the Weibo SDK's multi-message request (the Weibo app is the host). */
public class SendMultiMessageToWeiboRequest extends BaseRequest {
    public WeiboMultiMessage multiMessage;

    @Override
    public void toBundle(Bundle bundle) {
        bundle.putString("transaction", transaction);
        bundle.putBoolean("multi", true);
        put(bundle, "text", multiMessage.textObject);
        put(bundle, "image", multiMessage.imageObject);
        put(bundle, "media", multiMessage.mediaObject);
    }
}
