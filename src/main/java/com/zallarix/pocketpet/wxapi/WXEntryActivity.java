/*
 * Receives WeChat SDK callbacks. Each launching or new intent goes to the shared
 * ShareWechat.mWxApi, which must already be set, with this activity as handler. A response is
 * reported through ShareWechat.shareResult as 0 on success, or 1 on cancel or error with the SDK's
 * error text. The activity finishes after each request or response.
 */
package com.zallarix.pocketpet.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zallarix.plugin.ShareWechat;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareWechat.mWxApi.handleIntent(getIntent(),this);

    }

    @Override
	protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	// Keeps getIntent current when an existing instance is reused.
    	setIntent(intent);
    	ShareWechat.mWxApi.handleIntent(intent,this);
    }

	@Override
	public void onReq(BaseReq req) {
		ShareWechat.LogD("WeChat---onReq!");
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			ShareWechat.shareResult(0, "share success");
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			ShareWechat.shareResult(1, "Cancel");
			break;
		default:
			ShareWechat.shareResult(1, "share failed:" + resp.errStr);
			break;
		}	
		finish();
	}
}
