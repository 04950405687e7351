/*
 * Runs an Alipay purchase for the game engine. payForProduct checks the network, base64-decodes
 * the caller's trade text and appends it to an order string built from the configured partner and
 * seller. On the main thread it signs that string with the RSA private key, then hands it to the
 * Alipay SDK on a worker thread. The SDK's result string returns as a Message to a static Handler,
 * which the constructor creates on the main thread; the Handler maps the status to a result code
 * and reports through IAPWrapper. Configuration, handler and mAdapter are static, so the last
 * constructed instance receives every callback and configDeveloperInfo must run before paying.
 */
package com.zallarix.plugin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.alipay.sdk.app.PayTask;
import com.evtevel.extend.Base64;
import com.evtevel.extend.DYUtility;
import com.evtevel.extend.RequestListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Random;

import org.evtevel.lib.Cocos2dxHelper;
import org.evtevel.lib.R;

public class IAPAlipay implements InterfaceIAP{

	private static final String LOG_TAG = "IAPAlipay";
	
	/**
	 * The paying dialog; closeProgress dismisses it and sets it to null, so each payment replaces
	 * the dialog instead of stacking a new one.
	 */
	private ProgressDialog mProgress = null;

	// 商户PID
	public static String PARTNER = "";
	// 商户收款账号
	public static String SELLER = "";
	// 商户私钥，pkcs8格式
	public static String RSA_PRIVATE = "";

	// 支付宝公钥
	public static String RSA_ALIPAY_PUBLIC = "";

	/**
	 * The Message.what value the pay thread sends; the handler treats any other value as an
	 * unknown failure.
	 */
	private static final int RQF_PAY = 1;

	/**
	 * The Activity from the most recent constructor call, used for the network check, PayTask and
	 * the progress dialog.
	 */
	private static Activity mContext = null;
	private static boolean bDebug = false;
	
	/**
	 * Logs on every call, whatever the debug flag.
	 */
	protected static void LogE(String msg, Exception e) {
		Log.e(LOG_TAG, msg, e);
		e.printStackTrace();
	}

	/**
	 * Logs only after setDebugMode(true).
	 */
	protected static void LogD(String msg) {
		if (bDebug) {
			Log.d(LOG_TAG, msg);
		}
	}
	
	/**
	 * The cast requires an Activity. The no-argument Handler binds to the looper of the thread
	 * that creates it, so initUIHandle is posted to the main thread.
	 */
	public IAPAlipay(Context context){
		
		mContext = (Activity)context;
		mAdapter = this;
		
		PluginWrapper.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				initUIHandle();
			}
		});
		
	}

	@Override
	public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		// Only the keys are logged, the values hold the private key
		LogD("initDeveloperInfo invoked " + cpInfo.keySet().toString());
		// A missing key sets its field to null; the order string then carries the text "null" for
		// that field.
		try {
			PARTNER = cpInfo.get("AlipayPartner");
			SELLER = cpInfo.get("AlipaySeller");
			RSA_PRIVATE = cpInfo.get("AlipayRsaPrivate");
			RSA_ALIPAY_PUBLIC = cpInfo.get("AlipayPublic");
		} catch (Exception e) {
			LogE("Developer info is wrong!", e);
			Cocos2dxHelper.nativeLogToEngine("DY_IAP:Developer info is wrong!:" + e.toString());
		}
	}

	@Override
	public void getOrderId(String url) {
		LogD("java:getOrderId!");
		// The result arrives only through the listener callbacks, and each path ends in
		// getOrderIdResult.
		DYUtility.normalRequest(url, "", "GET", 13, new RequestListener() {

			@Override
			public void onIOException(IOException e) {
				Cocos2dxHelper.nativeLogToEngine("DY_IAP:getOrderId-->onIOException:" + e.getMessage());
				getOrderIdResult(false, "GetOrderID:Network error");			
			}

			@Override
			public void onError(Exception e) {
				Cocos2dxHelper.nativeLogToEngine("DY_IAP:getOrderId-->onError:" + e.getMessage());
				getOrderIdResult(false, "GetOrderID:Network error");
			}

			@Override
			public void onComplete(String response) {
				
				boolean bSuccess = false;
				// The native helper extracts the code and msg fields. Code "0" passes msg on as
				// the order id; any other code yields a message such as "get orderID error!
				// errorCode:5".
				String strCode = Cocos2dxHelper.nativePayResultGetInfo(response, "code");
				String strRet = Cocos2dxHelper.nativePayResultGetInfo(response, "msg");
				String strMsg;

				LogD("getOrderId-->strCode:" + strCode + "\nstrMsg:" + strRet);
				
				if(strCode.equals("0")){
					bSuccess = true;
					strMsg = strRet;
				}
				else{
					strMsg = "get orderID error! errorCode:" + strCode;
				}

				getOrderIdResult(bSuccess, strMsg);				
			}
		});		
	}
	
	/**
	 * Ten timestamp characters are followed by the text of a random int and cut to 15 characters,
	 * so five characters of the random part remain, or a minus sign and four digits.
	 */
	public static String getOutTradeNo() {
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
		Date date = new Date();
		String key = format.format(date);

		Random r = new Random();
		key = key + r.nextInt();
		key = key.substring(0, 15);
		return key;
	}
	
	@Override
	public void payForProduct(Hashtable<String,String> info) {
		LogD("java:payForProduct");
		
		// With no network, the method reports code 1 and returns before any SDK call.
		if(! DYUtility.networkReachable(mContext)){
			payResult(1, "Network unreachable!");
			return;
		}
		
		// A missing account is only logged here; payment continues either way, and the account is
		// checked again after a failure.
		PayTask checkPayTask = new PayTask(mContext);
		if (!checkPayTask.checkAccountIfExist()){
			// Missing Alipay Account Information?!
			Cocos2dxHelper.nativeLogToEngine("DY_IAP:payForProduct invoked ");
		}
		
		Cocos2dxHelper.nativeLogToEngine("DY_IAP:payForProduct invoked " + info.toString());
		
		String tradeInfo;
		String productName;
		String productDesc;
		try {
			tradeInfo = info.get("tradeInfo");
			productName = info.get("productName");
			productDesc = info.get("productDesc");
		} catch (Exception e) {
			Cocos2dxHelper.nativeLogToEngine("DY_IAP:Get Product info parse error:" + e.toString());
			payResult(1, "Get Product info parse error!");
			return;
		}
		
		String retStr = null;
		byte[] bytes;
		
		// The decoded bytes become text in the platform default charset; undecodable or empty
		// input reports code 1, and nothing is sent.
		bytes = Base64.decode(tradeInfo);
		if(bytes != null){
			retStr = new String(bytes);
		}
		
		if(retStr == null || retStr.isEmpty()){
			Cocos2dxHelper.nativeLogToEngine("DY_IAP:Decode orderID error!");
			payResult(1, "Decode orderID error!");
		}
		else{
			// 签约合作者身份ID
			String orderInfo = "partner=\"" + PARTNER + "\"&seller_id=\"" + SELLER + "\"&subject=\""
					+ productName + "\"&body=\"" + productDesc + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\""
					+retStr;

			// The decoded trade text is appended with no separator, so it must begin with its own
			// "&".
			LogD("java:orderInfo is:" + orderInfo);
			
			// Signing and showing the dialog run on the main thread. The blocking PayTask.pay call
			// then moves to a worker thread.
			PluginWrapper.runOnMainThread(new Runnable() {
				
				@Override
				public void run() {

					String sign;
					try {
						// The signature is URL-encoded before it is quoted into the sign field.
						sign = URLEncoder.encode(Rsa.sign(orderInfo, RSA_PRIVATE), "UTF-8");
					} catch (UnsupportedEncodingException e1) {
						payResult(1, "DY_IAP:Sign Order ID error!");
						return;
					}
					
					String signInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType() ;
					LogD("java:signStr is:" + signInfo);
					
					closeProgress();
					mProgress = DYUtility.showProgress(mContext, null, mContext.getResources().getString(R.string.alixpay_paying), false, true);
					
					// pay blocks until the user finishes in the SDK. Its result string goes to
					// mHandler so that handling returns to the main thread.
					Thread payThread = new Thread(){
						@Override  
						public void run() { 
							PayTask alipay = new PayTask(mContext); 
							String result = alipay.pay(signInfo); 
							 
							Message msg = new Message(); 
							msg.what = RQF_PAY; 
							msg.obj = result; 
							mHandler.sendMessage(msg); 
						} 
					};  
					payThread.start(); 
				}
			});	
		}
	}
	
	@Override
	public void setDebugMode(boolean debug) {
		bDebug = debug;
	}

	@Override
	public String getSDKVersion() {
		return "2.0.1";
	}

	@Override
	public String getPluginVersion() {
		return "2.0.1";
	}

	private static void initUIHandle(){
		mHandler = new Handler() {  
			@Override
			public void handleMessage(Message msg) { 
				
				try {
					// Any exception while parsing or reporting is caught below and reported as
					// code 1.
					Result result = new Result((String) msg.obj);
					Cocos2dxHelper.nativeLogToEngine("DY_IAP:handle msg : " + msg.toString());
					switch (msg.what) { 
					case RQF_PAY: 

						{
							Cocos2dxHelper.nativeLogToEngine("DY_IAP: msg is RQF_PAY");
							mAdapter.closeProgress();
							result.parseResult();
							// Status "9000" maps to 0 and "6001" to 2 (cancel). Any other status
							// maps to 1, with an "Account Not exist" message if the account check
							// fails.
							if (result.resultStatus.equals("9000")) {
									payResult(0, "Pay Success!");
							} 
							else {
								if (result.resultStatus.equals("6001")) {
									payResult(2, "Cancel");
								} else {
									PayTask checkPayTask = new PayTask(mContext);
									if (!checkPayTask.checkAccountIfExist()){
										payResult(1, "Account Not exist!, TradeStatus:" + result.resultStatus);
										return;
									}

									payResult(1, "Trade failed!, TradeStatus:" + result.resultStatus);
								}
							}
						}
						break;
					default: 
						payResult(1, "Pay Failed: unknown error!");
						break; 
					} 
					 
					super.handleMessage(msg); 
				} catch (Exception e) {
					e.printStackTrace();
					payResult(1, "Pay Failed: unknown error!");
				}
			} 
		}; 
	}
	
	// 回调处理
	private static Handler mHandler = null;
	private static IAPAlipay mAdapter = null;

	private String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * Exceptions from dismiss are swallowed, so reporting a result is never interrupted.
	 */
	void closeProgress() {
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Forwards the order-id outcome for the last constructed instance.
	 */
	private static void getOrderIdResult(boolean ret, String msg){
		Cocos2dxHelper.nativeLogToEngine("DYIAP:Alipay Get Order Id : " + ret );
		IAPWrapper.onGetOrderIdResult(mAdapter, ret, msg);
	}
	
	
	/**
	 * Closes the dialog before reporting, so every outcome removes it. Codes used here: 0 success,
	 * 1 failure, 2 cancel.
	 */
	private static void payResult(int ret, String msg) {
		mAdapter.closeProgress();
		Cocos2dxHelper.nativeLogToEngine("DY_IAP:Alipay result : " + ret + " msg : " + msg);
		IAPWrapper.onPayResult(mAdapter, ret, msg);
	}
	
	/**
	 * Turns a dialog cancel into a back-key press on the given Activity, passing a null KeyEvent.
	 */
	static class AlixOnCancelListener implements DialogInterface.OnCancelListener {
		Activity mcontext;

		AlixOnCancelListener(Activity context) {
			mcontext = context;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}

	
	
}
