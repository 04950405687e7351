/*
 * Sends a payment request to a server chosen by the caller and reports the server's answer.
 * payForProduct checks the network and DES-encrypts the dataInfo payload with the key from
 * configDeveloperInfo through a native helper. It then URL-encodes the result and sends actionInfo
 * plus "&data=" as a GET to requestUrl. The response text decides the code passed to
 * IAPWrapper.onPayResult for mAdapter, the last constructed instance. getOrderId does nothing
 * here.
 */
package com.zallarix.plugin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.evtevel.extend.DYUtility;
import com.evtevel.extend.RequestListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;

import org.evtevel.lib.Cocos2dxHelper;

public class IAPShenZhouFu implements InterfaceIAP{

	private static final String LOG_TAG = "IAPShenZhouFu";

	private static Activity mContext = null;
	private static IAPShenZhouFu mAdapter = null;
	private static boolean bDebug = false;

	/**
	 * Empty until configDeveloperInfo sets it, or null if the encodeKey entry is absent;
	 * encryption uses whatever it holds.
	 */
	private String mKey = "";

	public IAPShenZhouFu(Context context){
		
		mContext = (Activity)context;
		mAdapter = this;
	}
	
    public static void LogE(String msg, Exception e) {
        Log.e(LOG_TAG, msg, e);
        e.printStackTrace();
    }
    
    public static void LogD(String msg) {
        if (bDebug) {
            Log.d(LOG_TAG, msg);
        }
    }

	@Override
	public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		// 加密key
		// Only the keys are logged, the values hold the encryption key
		LogD("initDeveloperInfo invoked " + cpInfo.keySet().toString());
		
		try {
			mKey = cpInfo.get("encodeKey");
		} catch (Exception e) {
			LogE("Developer info is wrong!", e);
			Cocos2dxHelper.nativeLogToEngine("DY_IAP:Developer info is wrong!:" + e.toString());
		}
	}

	@Override
	public void getOrderId(String url) {
	}

	@Override
	public void payForProduct(Hashtable<String,String> info) {
		
		// With no network, the method reports code 1 before anything is encrypted or sent.
		if(! DYUtility.networkReachable(mContext)){
			payResult(1, "Network unreachable!");
			return;
		}

		LogD("DY_IAP:payForProduct invoked " + info.toString());
		
		String requestURL;
		String actionInfo;
		String dataInfo;
		
		try {
			requestURL = info.get("requestUrl");
			actionInfo = info.get("actionInfo");
			dataInfo = info.get("dataInfo");
		} catch (Exception e) {
			Cocos2dxHelper.nativeLogToEngine("DY_IAP:Get Product info parse error:" + e.toString());
			payResult(1, "Get Product info parse error!");
			return;
		}
		
		String postInfo;
		String encodeStr;
		

		LogD("request params before encode:" + dataInfo);
		// The encrypted text is URL-encoded next so that characters reserved in a query string
		// reach the server intact.
		encodeStr = Cocos2dxHelper.nativeStrDesEncrypt(dataInfo, mKey);
		LogD("request params after DES encode:" + encodeStr);
		
		try {
			encodeStr = URLEncoder.encode(encodeStr,"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			Cocos2dxHelper.nativeLogToEngine("DY_IAP:encode error!");
			payResult(1, "encode error!");
			return;
		}
		
		LogD("RequestURL:" + requestURL);
		LogD("request params after URL encode:" + encodeStr);
		
		// For example, actionInfo "a=1" and encoded data "xyz" give "a=1&data=xyz".
		postInfo = actionInfo + "&data=" + encodeStr;

		
		DYUtility.normalRequest(requestURL, postInfo , "GET", 13, new RequestListener() {

			@Override
			public void onIOException(IOException e) {
				Cocos2dxHelper.nativeLogToEngine("DY_IAP:payForProduct-->onIOException:" + e.getMessage());
				payResult(1, "Network error");
			}

			@Override
			public void onError(Exception e) {
				Cocos2dxHelper.nativeLogToEngine("DY_IAP:payForProduct-->onError:" + e.getMessage());
				payResult(1, "Network error");
			}

			@Override
			public void onComplete(String response) {
				Cocos2dxHelper.nativeLogToEngine("DY_IAP:ShenZhouFu-->retCode:" + response);
				
				// Only a response starting with "0," counts. The remainder must equal "200"
				// exactly for success: "0,200" reports 0, "0,404" reports "Shenzhoufu error
				// code:404", and "1,200" reports "pay error code:1,200".
				String startTag = "0,";
				int start = response.indexOf(startTag);
				if(start == 0){
					start += startTag.length();
					
					String result = response.substring(start);
					
					if(result.equals("200")){
						payResult(0,"pay success!");
					}
					else{
						payResult(1, "Shenzhoufu error code:" + result);
					}
				}
				else{
					payResult(1, "pay error code:" + response);
				}
			}
		});
		
	}

	@Override
	public void setDebugMode(boolean debug) {
		bDebug = debug;
	}

	@Override
	public String getSDKVersion() {
		return "3.2";
	}

	
    @Override
    public String getPluginVersion() {
        return "3.2";
    }

    
	/**
	 * Public and static; there is no progress dialog to close here.
	 */
	public static void payResult(int ret, String msg) {
		Cocos2dxHelper.nativeLogToEngine("DYIAP:ShenZhouFu result : " + ret + " msg : " + msg);
		IAPWrapper.onPayResult(mAdapter, ret, msg);
	}

    
	
}
