package com.sina.weibo.sdk.api.share;

import android.os.Bundle;

import com.sina.weibo.sdk.api.WeiboMessage;

/** Stand-in for the Weibo SDK's single-message request (the Weibo app is the host). */
public class SendMessageToWeiboRequest extends BaseRequest {
    public WeiboMessage message;

    @Override
    public void toBundle(Bundle bundle) {
        bundle.putString("transaction", transaction);
        put(bundle, "media", message.mediaObject);
    }
}
