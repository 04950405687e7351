/*
 * A Cocos2d-x game activity. onCreate sets up the engine's activity name and work path, portrait
 * orientation, a one-time home-screen shortcut and the notification service. Each lifecycle step
 * sends DYNotificationService an intent whose startType tells it whether the game is in the
 * foreground. Static helpers read sActivity to reach the service and resources, and to check or
 * copy the listed assets, so they work only after onCreate has run.
 */
package com.zallarix.pocketpet;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.zallarix.plugin.PluginWrapper;
import com.evtevel.extend.DYNotificationMessage;

import java.io.File;

import org.evtevel.lib.Cocos2dxActivity;
import org.evtevel.lib.Cocos2dxGLSurfaceView;
import org.evtevel.lib.Cocos2dxHelper;

public class GameActivity extends Cocos2dxActivity {
    /**
     * Used as the launch class name in showNotification, as the extra key for a new message, and
     * in slash form for Cocos2dxHelper.
     */
    public static final String MAIN_ACTIVITY_NAME = "com.zallarix.pocketpet.GameActivity";
    /**
     * These startType values must match the cases in DYNotificationService.onStart; 0 is also what
     * the service reads when the extra is missing.
     */
    public static final int SERVICE_START_FROM_INIT = 0; // init
    public static final int SERVICE_START_FROM_GAME = 1; // onCreate
    public static final int SERVICE_ADD_MSG_FROM_GAME = 2; // addMsg
    public static final int SERVICE_DESTORY_ACTIVITY = 3; // onDestory
    public static final int SERVICE_REMOVE_NOTIF_MSG = 4; // remove msg
    public static final int SERVICE_BACKGROUND_NOTIF_MSG = 5; // background
    public static final int SERVICE_FOREGROUND_NOTIF_MSG = 6; // foreground

    public static final String SERVICE_START_TYPE = "startType";
    public static final String SERVICE_REMOVE_TAG = "removeTag";

    private static final String SHORT_CUT_KEY = "short_cut_pocketpet";
    
    /**
     * Set in onCreate; every static helper dereferences it, so a call before onCreate throws
     * NullPointerException.
     */
    private static GameActivity sActivity = null;
    
    protected void onCreate(Bundle savedInstanceState) {
        // Slash form, e.g. com/zallarix/pocketpet/GameActivity; it is set before super.onCreate runs.
        Cocos2dxHelper.setGameActivityFullName(MAIN_ACTIVITY_NAME.replace(".", "/"));
        super.onCreate(savedInstanceState);
        sActivity = this;
        
        Cocos2dxHelper.retrieveAppWorkPath(Constants.APP_RES_NAME); // 参数为应用资源包名，请根据实际来调用
        
        // 使用竖屏类型
        resetScreenOriatation(Configuration.ORIENTATION_PORTRAIT);
        
        // 首次启动时创建桌面快捷方式
        String hasCreateShortcut = Cocos2dxHelper.getStringForKey(SHORT_CUT_KEY, "");
        // The flag is stored before the shortcut is created, so later launches skip this step.
        if (!hasCreateShortcut.equals("true")) {
			Cocos2dxHelper.setStringForKey(SHORT_CUT_KEY, "true");
			createShortCut(getString(R.string.app_name),R.drawable.icon);
        }
        
        initDYNotificationService();
    }

    protected void onResume() {
        super.onResume();
        // Marks the game as foreground, so the service stops posting due messages.
        notifyServiceResumeActivity();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// Marks the game as background, so the service posts due messages from its next check.
    	notifyServicePauseActivity();
    }
    
    @Override
    protected void onDestroy() {
    	// Sent before super.onDestroy so the service learns the activity is gone while sActivity
    	// is still usable.
    	notifyServiceDestroyActivity();
    	super.onDestroy();
    }
    
    @Override
	public Cocos2dxGLSurfaceView onCreateView() {
	    Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
	    
	    // Requests 5/6/5 red/green/blue bits, no alpha, a 16-bit depth buffer and an 8-bit stencil
	    // buffer.
	    glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
	    
	    // 为插件系统进行初始化 
        PluginWrapper.init(this);
        PluginWrapper.setGLSurfaceView(glSurfaceView); 
	    
	    return glSurfaceView;
	}
    
    /**
     * Type 0 gives the app name, 1 the copy message and 2 the recover message; any other type
     * gives "".
     */
    public static String getProjectString(int type) {
    	String msgStr = "";
    	switch (type) {
		case 0:
			msgStr = sActivity.getResources().getString(R.string.app_name);
			break;
		case 1:
			msgStr = sActivity.getResources().getString(R.string.copy_msg);
			break;
		case 2:
			msgStr = sActivity.getResources().getString(R.string.recover_msg);
			break;
		default:
			break;
		}
    	
    	return msgStr;
    }
    
    // 检测是否需要拷贝用户资源
    public static boolean checkNeedCopyAssets() {
		
    	// Returns true at the first listed path missing under sResourcePath; e.g. if only "Music"
    	// is absent, the loop stops there with true.
    	boolean needCopy = false;
    	for (int i=0; i < Constants.copyList.length; ++i) {
			String desFilePath = Cocos2dxHelper.sResourcePath + Constants.copyList[i];
			File f = new File(desFilePath);
			if (!f.exists()) {
				needCopy = true;
				break;
			}
		}
		
		return needCopy;
	}
    
    // 拷贝用户资源
    public static long copyAssetsToDir(String dir) {
		// Copies the entries of Constants.copyList, together with the update path, through the
		// engine helper and returns its result.
		return Cocos2dxHelper.copyAssetsToDirInternal(dir, Constants.APP_RES_UPDATE_PATH, Constants.copyList);
	}
    
    private void initDYNotificationService() {
		Intent intent = new Intent();
		intent.setClass(sActivity, DYNotificationService.class);
		intent.putExtra(SERVICE_START_TYPE, SERVICE_START_FROM_GAME);
		sActivity.startService(intent);
	}
    
	private void notifyServiceDestroyActivity() {
		Intent intent = new Intent();
		intent.setClass(sActivity, DYNotificationService.class);
		intent.putExtra(SERVICE_START_TYPE, SERVICE_DESTORY_ACTIVITY);
		sActivity.startService(intent);
	}

	private void notifyServicePauseActivity() {
		Intent intent = new Intent();
		intent.setClass(sActivity, DYNotificationService.class);
		intent.putExtra(SERVICE_START_TYPE, SERVICE_BACKGROUND_NOTIF_MSG);
		sActivity.startService(intent);
	}

	private void notifyServiceResumeActivity() {
		Intent intent = new Intent();
		intent.setClass(sActivity, DYNotificationService.class);
		intent.putExtra(SERVICE_START_TYPE, SERVICE_FOREGROUND_NOTIF_MSG);
		sActivity.startService(intent);
	}

    public static void addLocalNotification(int nSec, int nRepeatIntervalType, String title,
            String strPushContent, boolean bUseSound, String soundPath, int tag) {

        DYNotificationMessage nmObj = new DYNotificationMessage();
        nmObj._tag = tag;
        nmObj._title = title;
        nmObj._message = strPushContent;
        // nSec counts from now in seconds, e.g. nSec 3600 makes it due an hour later, shown at the
        // first five-minute check after that.
        nmObj._notifTime = System.currentTimeMillis() / 1000 + nSec;
        nmObj._repeatType = nRepeatIntervalType;
        nmObj._bUseSound = bUseSound;
        nmObj._soundPath = soundPath;

        Intent intent = new Intent();
        intent.setClass(sActivity, DYNotificationService.class);
        intent.putExtra(MAIN_ACTIVITY_NAME, nmObj);
        intent.putExtra(SERVICE_START_TYPE, SERVICE_ADD_MSG_FROM_GAME);
        // The service replaces any earlier message with the same tag.
        sActivity.startService(intent);
    }

    public static void removeLocalNotification(int tag) {
        // The service drops the message from its list and storage and cancels any shown
        // notification with this tag.
        Intent intent = new Intent();
        intent.setClass(sActivity, DYNotificationService.class);
        intent.putExtra(SERVICE_START_TYPE, SERVICE_REMOVE_NOTIF_MSG);
        intent.putExtra(SERVICE_REMOVE_TAG, tag);
        sActivity.startService(intent);
    }
}
