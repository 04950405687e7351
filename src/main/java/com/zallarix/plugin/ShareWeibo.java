package com.zallarix.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evtevel.extend.DYUtility;

import java.util.Hashtable;

/**
 * ShareForSDK "SinaWeibo" adapter class
 * This class is used to call the Share SDK for share .
 */
public class ShareWeibo implements InterfaceShare {

/** debug log tag*/
	private static final String	LOG_TAG		= "ShareWeibo";

	/** Context */
	private static Activity mContext = null;

	/** ShareWeiboAdapter instance */
	private static ShareWeibo mShareAdapter = null;

	/** 配置开发者信息时需要的参数 */
	public final static String KEY_APP_KEY  = "appKey";
	
	/** 分享时需要的参数 */
    public final static String KEY_SHARE_TYPE = "shareType";

    public final static String KEY_WEB_LINK   = "webLink";
    public final static String KEY_WEB_TITLE  = "linkTitle";
    public final static String KEY_WEB_MSG    = "linkMsg";
    public final static String KEY_IMAGE_PATH = "imagePath";
    public final static String KEY_THUMB_PATH = "thumbPath";
    public final static String KEY_TEXT       = "shareText";
    
    public final static String KEY_SHARE_TYPE_WEB   = "weblink";
    public final static String KEY_SHARE_TYPE_IMAGE = "image";
    public final static String KEY_SHARE_TYPE_TEXT  = "text";
    
    /** 是否开启了Debug模式 若设为true则打印LogD中的内容 */
    protected static boolean	bDebug = false;
    
    /** 由开发者申请的AppKey */
    private String APP_KEY = "";
    
    /** 授权回调地址 */
    private String REDIRECT_URL = "";
    
    /** 是否已经初始化成功了 */
    private boolean isInitialized = false;
    
    private Hashtable<String, String> mShareInfo = null;
    
	/**
	 * Constructor
	 * 
	 * @param context
	 *            Context
	 */
	public ShareWeibo(Context context) {

		// The cast throws ClassCastException for a non-Activity Context. Each new instance
		// replaces both statics, so shareResult reports against the latest adapter.
		mContext = (Activity) context;
		mShareAdapter = this;

	}
    
	/**
	 * Output error log.
	 * 
	 * @param msg
	 *            The content will be output.
	 * @param e
	 *            Or exception.
	 */
	protected static void LogE(String msg, Exception e) {
		Log.e(LOG_TAG, msg, e);
		e.printStackTrace();
	}

	/**
	 * Output debug info.
	 * 
	 * @param msg
	 *            The content will be output.
	 */
	public static void LogD(String msg) {
		if (bDebug) {
			Log.d(LOG_TAG, msg);
		}
	}

	/**
	 * Set developer's info(Mandatory, you should get it from Share SDK).
	 * 
	 * @param cpInfo
	 *            The developer information.
	 */
	@Override
	public void configDeveloperInfo(Hashtable<String, String> cpInfo) {

		LogD("configDeveloperInfo invoked " + cpInfo.toString());

		try {
			mShareAdapter.APP_KEY = cpInfo.get(KEY_APP_KEY);
			// The redirect URL is read with a literal key that has no constant. A missing key
			// stores null.
			mShareAdapter.REDIRECT_URL = cpInfo.get("redirectUrl");

			LogD("app key : " + mShareAdapter.APP_KEY);
			LogD("redirect url : " + mShareAdapter.REDIRECT_URL);

			// Initialization only records the key. It succeeds even when appKey is absent, and
			// then null is passed on to WBEntryActivity.
			if (isInitialized == false) {
				isInitialized = true;
			}

		} catch (Exception e) {
			LogE("Developer info is wrong!", e);
		}

	}

	/**
	 * Show share activity.
	 * 
	 * @param info
	 *            share content
	 */
	@Override
	public void share(final Hashtable<String, String> info) {

		LogD("share invoked " + info.toString());
		
		// The main-thread task reads this field when it runs, so a second share call before then
		// replaces the first one's content.
		mShareInfo = info;

		// Only network and initialization are checked here. Whether Weibo is installed is checked
		// in WBEntryActivity.
		if (!DYUtility.networkReachable(mContext)) {
			shareResult(1, "Network error");
		} else {
			// 初始化状态
			if (!isInitialized) {
				shareResult(1, "Initialize failed");
			} else {

				// 切换到主线程中再执行显示操作
				PluginWrapper.runOnMainThread(new Runnable() {
					public void run() {

						String strShareType = mShareInfo.get(KEY_SHARE_TYPE);
                        // Clearing the flag lets the next WBEntryActivity.onCreate send exactly
                        // one share. That activity sets it back to true after sending.
                        WBEntryActivity.s_mbProcessShare = false;
                        Intent intent = new Intent(mContext, WBEntryActivity.class);
                        // The extra names must match the ones WBEntryActivity reads.
                        intent.putExtra("appKey", mShareAdapter.APP_KEY);

                        // shareType must be present. Any other value puts no shareType extra in
                        // the intent, so WBEntryActivity falls back to SHARE_TYPE_TEXT with no
                        // text.
                        if (strShareType.equals(KEY_SHARE_TYPE_TEXT)) {
                            String strText = mShareInfo.get(KEY_TEXT);
                            intent.putExtra("shareType", WBEntryActivity.SHARE_TYPE_TEXT);
                            intent.putExtra("shareText", strText);
                        }

                        else if (strShareType.equals(KEY_SHARE_TYPE_IMAGE)) {
                            String strText = mShareInfo.get(KEY_TEXT);
                            String strImagePath = mShareInfo.get(KEY_IMAGE_PATH);
                            intent.putExtra("shareType", WBEntryActivity.SHARE_TYPE_IMAGE);
                            intent.putExtra("shareText", strText);
                            intent.putExtra("imagePath", strImagePath);
                        }

                        else if (strShareType.equals(KEY_SHARE_TYPE_WEB)) {
                            String strURL = mShareInfo.get(KEY_WEB_LINK);
                            String strTitle = mShareInfo.get(KEY_WEB_TITLE);
                            String strMsg = mShareInfo.get(KEY_WEB_MSG);
                            String strThumbtail = mShareInfo.get(KEY_THUMB_PATH);

                            intent.putExtra("shareType", WBEntryActivity.SHARE_TYPE_WEBLINK);
                            intent.putExtra("webLink", strURL);
                            intent.putExtra("linkTitle", strTitle);
                            intent.putExtra("linkMsg", strMsg);
                            intent.putExtra("thumbPath", strThumbtail);
                        }

                        // Starting from an Activity context needs no new-task flag. The result
                        // comes back later when WBEntryActivity calls ShareWeibo.shareResult.
                        mContext.startActivity(intent);
					}
				});
			}
		}
	}

	/**
	 * Switch debug model.
	 * 
	 * @param debug
	 *            If true show log in LogCat, if false dose not show.
	 */
	@Override
	public void setDebugMode(boolean debug) {

		bDebug = debug;

	}

	/**
	 * Get the version of SDK.
	 * 
	 * @return The version of SDK.
	 */
	@Override
	public String getSDKVersion() {

		return "2.5.0";
	}

	/**
	 * Callback for share.
	 * 
	 * @param result
	 *            0 for success, 1 for error, 2 for cancel.
	 */
	public static void shareResult(final int result, String msg) {
		
		ShareWrapper.onShareResult(mShareAdapter, result, msg);
		LogD("ShareWeibo result : " + result + " msg : " + msg);
	}

	/**
	 * Get the version of plugin.
	 * 
	 * @return The version of plugin.
	 */
	@Override
	public String getPluginVersion() {
		
		return "0.5.0";
	}
	

}
