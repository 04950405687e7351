package com.sina.weibo.sdk.api.share;

import android.content.Intent;

/** Stand-in for the Weibo SDK's share API (the Weibo app is the host). */
public interface IWeiboShareAPI {
    boolean isWeiboAppInstalled();
    boolean registerApp();
    boolean isWeiboAppSupportAPI();
    int getWeiboAppSupportAPI();
    boolean sendRequest(BaseRequest request);
    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
