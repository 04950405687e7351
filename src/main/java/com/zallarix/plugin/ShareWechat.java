package com.zallarix.plugin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.evtevel.extend.DYUtility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import org.evtevel.lib.Cocos2dxHelper;

/**
 * ShareForSDK "Wechat" adapter class
 * This class is used to call the Share SDK for share .
 */
public class ShareWechat implements InterfaceShare {

/** debug log tag*/
	private static final String	LOG_TAG		= "ShareWechat";

	/** Context */
	private static Activity mContext = null;

	/** ShareWechatyAdapter instance */
	private static ShareWechat mShareAdapter = null;

    /** 配置开发者信息时需要的参数 */
    public final static String KEY_APP_ID = "appId";
    public final static String KEY_SHARE_SCENE = "shareScene";
    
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
    protected static boolean			bDebug						= false;
    
    /** 微信API接口 */
    public static IWXAPI mWxApi = null;
    
    /** 支持分享到朋友圈的最低微信API版本 */
    public static final int TIMELINE_SUPPORTED_VERSION = 0x21020001; 
    
    /** 由开发者申请的AppKey */
    private String APP_ID = "";
    
    /** 是否已经初始化成功了 */
    private boolean isInitialized = false;
    
    /** WX Share Scene (0 : Session , 1: Timeline) */
    private int mWXShareScene = 0;
    
	/**
	 * Constructor
	 * 
	 * @param context
	 *            Context
	 */
	public ShareWechat(Context context) {

		// The cast throws ClassCastException for any Context that is not an Activity. Both static
		// fields are overwritten by each new instance, so shareResult and the statics always refer
		// to the most recently constructed adapter.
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
		// e must not be null. The trace goes to logcat and again to standard error.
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
		// bDebug is static, so setDebugMode on any ShareWechat instance affects all of them.
		// ShareWeibo keeps its own flag.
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

		// cpInfo must not be null. Its toString runs even with debug off, and this line is outside
		// the try block.
		LogD("configDeveloperInfo invoked " + cpInfo.toString());

		try {
            mShareAdapter.APP_ID = cpInfo.get(KEY_APP_ID);
            String strScene = cpInfo.get(KEY_SHARE_SCENE);
            // Only the string "1" selects the timeline scene. A missing key makes parseInt throw,
            // which the catch handles, so null, "abc" or "2" all leave the session scene 0.
            mShareAdapter.mWXShareScene = 0;
            try
            {
                int nScene = Integer.parseInt(strScene);
                if( nScene == 1 )
                    mShareAdapter.mWXShareScene = 1;
            }
            catch (Exception e)
            {
                mShareAdapter.mWXShareScene = 0;
            }

            LogD("app id : " + mShareAdapter.APP_ID);

            // Registration happens once per instance. A later call still updates APP_ID and the
            // scene, but it keeps the IWXAPI already created with the first APP_ID.
            if (isInitialized == false) {
                isInitialized = true;
                // 微信要在UI线程里面注册
                PluginWrapper.runOnMainThread(new Runnable() {
                    public void run() {
                        // 这里通过WXAPIFactory工厂，获取IWXApI的示例
                        mWxApi = WXAPIFactory.createWXAPI(mContext, mShareAdapter.APP_ID, false);
                        // 将应用的AppID注册到微信 程序需要调用下面的语句将你的程序的AppID注册到微信终端中
                        mWxApi.registerApp(mShareAdapter.APP_ID);
                    }
                });
            }
	            
		} catch (Exception e) {
			LogE("Developer info is wrong!", e);
		}

	}

	/**
	 * Send the share request to Wechat.
	 * 
	 * @param info
	 *            share content
	 */
	@Override
	public void share(final Hashtable<String, String> info) {

		LogD("share invoked " + info.toString());
		
		// The checks run in this order: network, initialization, WeChat installed, then timeline
		// support. Each failure reports result 1 and sends nothing. The main-thread task reads the
		// info argument, so a second share made before it runs leaves the first one's content.
		if (!DYUtility.networkReachable(mContext)) {
			shareResult(1, "Network error");
		} else {

			// 初始化状态
			if (!isInitialized || mWxApi == null) {
				shareResult(1, "Initialize failed");
			} 
			else if (mWxApi.isWXAppInstalled() == false) {
				shareResult(1, "Not installed");
			}
			else {
			    // 获取微信的版本号, 来确定微信是否支持朋友圈
			    int nVersion = mWxApi.getWXAppSupportAPI();

                // 低于该版本的微信不支持分享到朋友圈
			    if(mWXShareScene == 1 && nVersion < TIMELINE_SUPPORTED_VERSION){
                    shareResult(1, "WX version is below 4.2, not support share to timeline!");
				}
			    else {
					// 切换到主线程中再执行显示操作
					PluginWrapper.runOnMainThread(new Runnable() {
						public void run() {

							// shareType must be present, because equals is called on it. A value
							// other than the three known types sends nothing and reports no
							// result.
							String strShareType = info.get(KEY_SHARE_TYPE);

							WXMediaMessage wxmsg = new WXMediaMessage();
							if (strShareType.equals(KEY_SHARE_TYPE_IMAGE)) {
								String strText = info.get(KEY_TEXT);
								String strImagePath = info.get(KEY_IMAGE_PATH);
								String strThumbPath = info.get(KEY_THUMB_PATH);

								if (strText == null)
									strText = "";

								wxmsg.description = strText;

								// A missing path or absent image file leaves mediaObject unset;
								// then the share fails and no request is sent.
								if (strImagePath!=null &&strImagePath.length() > 0) {

									File imageFile = new File(strImagePath);
									if (!imageFile.exists()) {
										Cocos2dxHelper.LogToEngine("share image not exist!");

									} else {
										WXImageObject imgObj = new WXImageObject();
										// 设置文件路径
										imgObj.setImagePath(strImagePath);
										// 设置 多媒体对象
										wxmsg.mediaObject = imgObj;
									}
								}

								// 若strThumbPath 以 '/'开头的话，是本地图片的全路径，否则从assets中读取
								if (strThumbPath!=null) {
									if (strThumbPath.startsWith("/")) {
										File thumbFile = new File(strThumbPath);
										if (!thumbFile.exists()) {
											Cocos2dxHelper.LogToEngine("thumb image not exist!");

										} else {
											// decodeFile returns null for an unreadable image, and
											// then no thumbnail is attached.
											Bitmap thumbBitmap = BitmapFactory.decodeFile(strThumbPath);
											if (thumbBitmap != null) {
                                                wxmsg.thumbData = DYUtility.bmpToByteArray(thumbBitmap, true);
											}
										}
									} 
									
									else {
										// The path is relative to the assets folder. A missing
										// asset raises FileNotFoundException, and the share goes
										// on without a thumbnail.
										try {
											InputStream thumbStream = mContext
													.getAssets().open(
															strThumbPath);
											Bitmap thumbBitmap = BitmapFactory
													.decodeStream(thumbStream);
											if (thumbBitmap != null) {
												wxmsg.thumbData = DYUtility.bmpToByteArray(thumbBitmap, true);
											}
											thumbStream.close();

										} catch (FileNotFoundException e) {
											e.printStackTrace();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								}

								if (wxmsg.mediaObject == null) {
									shareResult(1, "share image not exist!");
									return;
								}

								// 构造一个Req
								SendMessageToWX.Req req = new SendMessageToWX.Req();
								// For example, "img" with the time 1234567890123 gives
								// "img1234567890123". Two requests in the same millisecond get the
								// same transaction.
								req.transaction = buildTransaction("img"); // transaction字段用于唯一标识一个请求
								req.message = wxmsg;
								req.scene = mWXShareScene;

								// 发送请求到微信
								mWxApi.sendReq(req);
							}
							
							else if (strShareType.equals(KEY_SHARE_TYPE_WEB)) {

								String strURL = info.get(KEY_WEB_LINK);
								String strTitle = info.get(KEY_WEB_TITLE);
								String strMsg = info.get(KEY_WEB_MSG);
								String strThumbPath = info.get(KEY_THUMB_PATH);

								// 初始化一个WXWebpageObject对象
								WXWebpageObject wep = new WXWebpageObject();
								// 填写url
								wep.webpageUrl = strURL;
								wxmsg.mediaObject = wep;

								// 填写标题、描述
								
								if (strTitle == null)
									strTitle = "";

								// A missing title or description becomes "" rather than null.
								wxmsg.title = strTitle;
								
								if (strMsg == null)
									strMsg = "";

								wxmsg.description = strMsg;

								// 设置缩略图
								// 若strThumbPath 以 '/'开头的话，是本地图片的全路径，否则从assets中读取
								if (strThumbPath != null) {
									if (strThumbPath.startsWith("/")) {
										File thumbFile = new File(strThumbPath);
										if (!thumbFile.exists()) {
											Cocos2dxHelper.LogToEngine("thumb image not exist!");

										} else {
											Bitmap thumbBitmap = BitmapFactory.decodeFile(strThumbPath);
											if (thumbBitmap != null) {
												wxmsg.thumbData = DYUtility.bmpToByteArray(thumbBitmap, true);
											}
										}
									}
									
									else {
										try {
											InputStream thumbStream = mContext.getAssets().open(strThumbPath);
											Bitmap thumbBitmap = BitmapFactory.decodeStream(thumbStream);
											if (thumbBitmap != null) {
												wxmsg.thumbData = DYUtility.bmpToByteArray(thumbBitmap, true);
											}
											thumbStream.close();

										} catch (FileNotFoundException e) {
											e.printStackTrace();
											
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								}

								// 构造一个Req
								SendMessageToWX.Req req = new SendMessageToWX.Req();
								// transaction字段用于唯一标识一个请求
								req.transaction = buildTransaction("webpage");
								req.message = wxmsg;
								req.scene = mWXShareScene;

								// 发送请求到微信
								mWxApi.sendReq(req);
							}
							
							else if (strShareType.equals(KEY_SHARE_TYPE_TEXT)) {

								// Unlike the other types, null text is not replaced by "" here.
								String strText = info.get(KEY_TEXT);

								// 初始化一个WXTEXTObject对象
								WXTextObject textObj = new WXTextObject();
								// 填写内容
								textObj.text = strText;

								// 分享文字不需要设置标题
								wxmsg.mediaObject = textObj;
								wxmsg.description = strText;
								// 构造一个Req
								SendMessageToWX.Req req = new SendMessageToWX.Req();
								req.transaction = buildTransaction("text");
								req.message = wxmsg;
								req.scene = mWXShareScene;

								// 发送请求到微信
								mWxApi.sendReq(req);
							}
						}
					});
				}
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
	 * Build a transaction that identifies the only request.
	 * 
	 * @param type
	 *            The type of transaction.
	 * @return A string contains "type + currentTimeMillis", to identifies the
	 *         only request.
	 */
	public static String buildTransaction(final String type) {
		// A null type yields only the millisecond count.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: (type + System.currentTimeMillis());
	}

	/**
	 * Callback for share.
	 * 
	 * @param result
	 *            0 for success, 1 for error, 2 for cancel.
	 */
	public static void shareResult(int result, String msg) {
		// Reports against the most recently constructed adapter, and logs only after forwarding.
		ShareWrapper.onShareResult(mShareAdapter, result, msg);
		LogD("ShareWechat result : " + result + " msg : " + msg);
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
