/*
 * Starts a UnionPay payment with the transaction number tn from the caller and the pay mode from
 * configDeveloperInfo. UPPayAssistEx.startPay is called directly. When its return code says the
 * payment plugin is missing or needs an upgrade, a dialog offering installation is posted to the
 * main thread and failure is reported at once. In every other case this class reports nothing
 * itself; payResult is public and static and forwards a result for the last constructed instance.
 */
package com.zallarix.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.evtevel.extend.DYUtility;
import com.unionpay.UPPayAssistEx;

import java.util.Hashtable;

import org.evtevel.lib.Cocos2dxHelper;
import org.evtevel.lib.R;

public class IAPUnionPay implements InterfaceIAP {

	private static final String LOG_TAG = "IAPUnionPay";
	
    /**
     * 插件----有效
     */
    static final public int PLUGIN_VALID = 0;
    /**
     * 插件----无效
     */
    static final public int PLUGIN_NOT_INSTALLED = -1;
    /**
     * 插件----需要升级
     */
    static final public int PLUGIN_NEED_UPGRADE = 2;

	private static Activity mContext = null;
	private static boolean bDebug = false;
	
    protected static void LogE(String msg, Exception e) {
        Log.e(LOG_TAG, msg, e);
        e.printStackTrace();
    }

    protected static void LogD(String msg) {
        if (bDebug) {
            Log.d(LOG_TAG, msg);
        }
    }
	
    public IAPUnionPay(Context context){
    	mContext = (Activity)context;
    	mAdapter = this;
    }
    
	@Override
	public void configDeveloperInfo(Hashtable<String,String> cpInfo) {
        // Logs the whole map, values included.
        LogD("initDeveloperInfo invoked " + cpInfo.toString());
        try {
            mPayMode = cpInfo.get("payMode");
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
		
		if(! DYUtility.networkReachable(mContext)){
			payResult(1, "Network unreachable!");
			return;
		}
		
		LogD("DY_IAP:payForProduct invoked " + info.toString());
	
		String tn;
		try {
			tn = info.get("tn");
		} catch (Exception e) {
			Cocos2dxHelper.nativeLogToEngine("DY_IAP:Get pay info parse error:" + e.toString());
			payResult(1, "Get pay info parse error!");
			return;
		}
		
        // A missing payMode entry leaves mPayMode null rather than the default "00".
        int ret = UPPayAssistEx.startPay(mContext, null, null, tn, mPayMode);
        
        // PLUGIN_VALID and any other return value skip the dialog and only reach the log below.
        if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
        	LogD("DY_IAP:plugin not found or need upgrade!!!");
        	
        	PluginWrapper.runOnMainThread(new Runnable() {
				
				@Override
				public void run() {
					// The negative button, labelled confirm, starts the plugin install; the
					// positive button, labelled cancel, only dismisses the dialog.
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle(R.string.title_hint);
					builder.setMessage(R.string.union_msg_install);
					
					 // 构造确定按钮
					builder.setNegativeButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
		                    @Override
		                    public void onClick(DialogInterface dialog, int which) {
		                       UPPayAssistEx.installUPPayPlugin(mContext);
		                       dialog.dismiss();
		                    }
	                });
					
					builder.setPositiveButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			});
						
			// The dialog appears asynchronously, so code 1 is reported before the user answers it.
			payResult(1, "No Installed");
        }
        
        LogD("DY_IAP:pay result:" + ret);
	}

	@Override
	public void setDebugMode(boolean debug) {
		bDebug = debug;
	}

	@Override
	public String getSDKVersion() {
		return "2.1.5";
	}

	@Override
	public String getPluginVersion() {
		return "1.0.0";
	}

	
	private static void getOrderIdResult(boolean ret, String msg){
		
	}
	
	public static void payResult(int ret, String msg) {
		Cocos2dxHelper.nativeLogToEngine("DY_IAP:UnionPay result : " + ret + " msg : " + msg);
		IAPWrapper.onPayResult(mAdapter, ret, msg);
	}


	
	/**
	 * The default pay mode, used until configDeveloperInfo replaces it.
	 */
	private String mPayMode = "00";
	
	// 回调处理
	private static IAPUnionPay mAdapter = null;

}
