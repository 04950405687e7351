package com.sina.weibo.sdk.api.share;

/** Stand-in for the Weibo SDK's handler (the Weibo app is the host). */
public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}
