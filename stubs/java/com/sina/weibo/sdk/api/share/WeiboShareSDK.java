package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Stand-in for the Weibo SDK's share API (the Weibo app is the host). Weibo is installed when its
 * package is on the device, its version code is the API it supports; a request starts Weibo with
 * the request in the extras, and Weibo's answer comes back as an intent carrying "wb_errCode" and
 * "wb_errMsg".
 */
public class WeiboShareSDK {
    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    public static IWeiboShareAPI createWeiboAPI(final Context context, final String appKey) {
        return new IWeiboShareAPI() {
            private PackageInfo weibo() {
                try {
                    return context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    return null;
                }
            }

            @Override
            public boolean isWeiboAppInstalled() {
                return weibo() != null;
            }

            @Override
            public boolean registerApp() {
                return isWeiboAppInstalled();
            }

            @Override
            public boolean isWeiboAppSupportAPI() {
                return getWeiboAppSupportAPI() > 0;
            }

            @Override
            public int getWeiboAppSupportAPI() {
                PackageInfo info = weibo();
                return info == null ? 0 : info.versionCode;
            }

            @Override
            public boolean sendRequest(BaseRequest request) {
                if (!isWeiboAppInstalled()) {
                    return false;
                }
                Bundle extras = new Bundle();
                request.toBundle(extras);
                extras.putString("appKey", appKey);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setPackage(WEIBO_PACKAGE);
                intent.putExtras(extras);
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                if (intent == null || !intent.hasExtra("wb_errCode")) {
                    return false;
                }
                BaseResponse response = new BaseResponse();
                response.errCode = intent.getIntExtra("wb_errCode", 0);
                response.errMsg = intent.getStringExtra("wb_errMsg");
                handler.onResponse(response);
                return true;
            }
        };
    }
}
