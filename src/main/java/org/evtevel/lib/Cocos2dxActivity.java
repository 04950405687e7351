/*
 * An Android activity that hosts the native engine. onCreate loads the native library, stores the
 * activity and a handler in static fields, builds a layout holding an edit text, a GL surface view
 * and an overlay RelativeLayout, and registers a battery receiver. Engine requests for dialogs,
 * URLs, browsers and settings become Messages sent to the shared handler, while calls back into
 * native code are queued on the GL thread through runOnGLThread. The activity also routes activity
 * results to the upload handler, the pay plugin or registered listeners, fetches a device
 * identifier through a broadcast, and copies assets on a background thread. Because the surface
 * view is static and set in init, lifecycle calls and runOnGLThread need init to have run first.
 */
package org.evtevel.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zallarix.AccountKit.AKDeviceInfo;
import com.zallarix.plugin.IAPUnionPay;
import com.evtevel.extend.UploadHandler;

import java.io.File;

public abstract class Cocos2dxActivity extends Activity implements Cocos2dxHelper.Cocos2dxHelperListener{
    private static final String TAG = "System.out";
    // ===========================================================
    // Constants
    // ===========================================================

    public static final int RESULT_CODE_UNIONPAY = 10;
    /**
     * Request code whose results go to mWebUploadHandler in onActivityResult.
     */
    public static final int RESULT_CODE_FILECHOOSER = 100;
    // ===========================================================
    // Fields
    // ===========================================================

    private static Cocos2dxGLSurfaceView sGLSurfaceView;
    private static Cocos2dxHandler sHandler;

    /**
     * Set in onCreate, so getContext returns null before the first activity is created.
     */
    private static Cocos2dxActivity sContext = null;
    public static Context getContext() {
        return sContext;
    }

    /**
     * Holds the most recently started copy thread; each startCopyThread call replaces it.
     */
    private static Thread sCopyAssetsThread = null;

    private Cocos2dxVideoHelper mVideoHelper = null;
    /**
     * resetScreenOriatation treats any value other than Configuration.ORIENTATION_PORTRAIT as
     * landscape, so this starting value asks for landscape on the first resume.
     */
    private int mScreenOrient = 6;

    private android.content.BroadcastReceiver _batteryLevelRcvr = null;
    private android.content.IntentFilter      _batteryLevelFilter = null;

    /**
     * Receives file chooser results; when it is null those results are ignored.
     */
    public UploadHandler mWebUploadHandler = null;

    /**
     * Called first in onCreate, so the library is loaded before Cocos2dxHelper.init or any native
     * call; subclasses can override it.
     */
    protected void onLoadNativeLibraries() {
        try {
          System.loadLibrary("dygame");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onLoadNativeLibraries();
        Log.d(TAG, "load Native Libraries done!");
        // Set before Cocos2dxHelper.init, so getContext already returns this activity during
        // helper setup.
        sContext = this;
        sHandler = new Cocos2dxHandler(this);

        Cocos2dxHelper.init(this);
        
        // init must run before the video helper is made, because it creates the mFrameLayout
        // passed to it, and before any use of sGLSurfaceView.
        init();
        monitorBatteryState();
        
        if(mVideoHelper == null)
        {
		  mVideoHelper = new Cocos2dxVideoHelper(this, mFrameLayout);            
        }
        
        // 被其他应用唤起时，把来源应用和数据交给引擎
        Intent intent = getIntent();
        
        // Only when both extras are non-empty is the native handler called; if it returns false,
        // the activity finishes.
        final String sourceApp = intent.getStringExtra("sourceApp");
        final String appData = intent.getStringExtra("appData");
        if (sourceApp != null && !sourceApp.equals("") && appData != null && !appData.equals("")) {        	
        	this.runOnGLThread(new Runnable() {
				@Override
				public void run() 
				{
					boolean ret = Cocos2dxHelper.nativeAppOpenUrlBySourceApp(appData, sourceApp);
					if (!ret) {
						finish();
					}
				}
			});        	
        }
    }

    /**
     * Looks only at Build.PRODUCT: "sdk", or any product containing "_sdk" or "sdk_" such as
     * "sdk_gphone_x86", counts as an emulator.
     */
    private static final boolean isAndroidEmulator() {
        String model = Build.MODEL;
        Log.d(TAG , "model=" + model);
        String product = Build.PRODUCT;
        Log.d(TAG , "product=" + product);
        boolean isEmulator = false;
        if (product != null) {
            isEmulator = product.equals("sdk") || product.contains("_sdk") || product.contains("sdk_");
        }
        Log.d(TAG , "isEmulator=" + isEmulator);
        return isEmulator;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the stored orientation on every resume, since the system auto-rotate setting
        // may have changed meanwhile.
        resetScreenOriatation(mScreenOrient);
        //音量键控制系统音量
        setVolumeControlStream(AudioManager.STREAM_SYSTEM);

        Cocos2dxHelper.onResume();
        sGLSurfaceView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Cocos2dxHelper.onPause();
        sGLSurfaceView.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the battery receiver registered in monitorBatteryState.
        if (_batteryLevelRcvr != null) {
            unregisterReceiver(_batteryLevelRcvr);
        }
        // The identifier receiver is registered only while waiting and unregisters itself when it
        // fires, so the flag prevents a second unregister.
        if (_identifierWaiting) {
            unregisterReceiver(_identifierGotReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        // The memory warning is queued on the GL thread, and super is called without waiting for
        // it to run.
        this.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxHelper.nativeAppMemoryWarning();
            }
        });
        super.onLowMemory();
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    public void showDialog(final String pTitle, final String pMessage, boolean bExit) {
        // bExit selects the exit variant of the dialog message; both variants carry the same title
        // and message object.
        final Message msg = new Message();
        if(bExit) {
            msg.what = Cocos2dxHandler.HANDLER_SHOW_DIALOG_EXIT;
        }
        else {
            msg.what = Cocos2dxHandler.HANDLER_SHOW_DIALOG;
        }
        msg.obj = new Cocos2dxHandler.DialogMessage(pTitle, pMessage);
        sHandler.sendMessage(msg);
    }

    @Override
    public void showEditTextDialog(final String pTitle, final String pMessage, final int pInputMode, final int pInputFlag, final int pReturnType, final int pMaxLength) {
        final Message msg = new Message();
        msg.what = Cocos2dxHandler.HANDLER_SHOW_EDITBOX_DIALOG;
        msg.obj = new Cocos2dxHandler.EditBoxMessage(pTitle, pMessage, pInputMode, pInputFlag, pReturnType, pMaxLength);
        sHandler.sendMessage(msg);
    }

    //转屏
    public void resetScreenOriatation(int nScreenOrient) {
		// Reads the system auto-rotate setting, default 0 when it is absent; 1 chooses the
		// sensor-driven orientation and anything else a fixed one.
		if (nScreenOrient == Configuration.ORIENTATION_PORTRAIT)// 竖屏
		{
			if (Settings.System.getInt(getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
				//支持0/180度竖屏转屏
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			} else {
				// 固定竖屏
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		} else// 横屏
		{
			if (Settings.System.getInt(getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
				// With auto-rotate on, both landscape directions follow the sensor.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			} else {
				// 固定横屏
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
		// 立即记录转屏状态
		mScreenOrient = nScreenOrient;
	}

    @Override
    public void openURL(final String strUrl) {
        final Message msg = new Message();
        msg.what = Cocos2dxHandler.HANDLER_OPEN_URL;
        msg.obj  = strUrl;
        sHandler.sendMessage(msg);
    }

    @Override
    public void openWebBrowserInApp(final String strUrl, float width, float height, boolean bNavBarOn, boolean bToolBarOn, int originalFPS, boolean bPortrait, boolean bHideCloseButton) {
        // The portrait message carries no width or height; only the landscape message includes the
        // size.
        if(bPortrait)
        {
            final Message msg = new Message();
            msg.what = Cocos2dxHandler.HANDLER_OPEN_PORTRAIT_WEB_BROWSER;
            final Bundle bundle = new Bundle();
            bundle.putString("url", strUrl);
            bundle.putBoolean("navBarOn", bNavBarOn);
            bundle.putBoolean("toolBarOn", bToolBarOn);
            bundle.putInt("origFPS", originalFPS);
            bundle.putBoolean("hideCloseBtn", bHideCloseButton);
            msg.setData(bundle);
            sHandler.sendMessage(msg);
        }
        else
        {
            final Message msg = new Message();
            msg.what = Cocos2dxHandler.HANDLER_OPEN_WEB_BROWSER;
            final Bundle bundle = new Bundle();
            bundle.putString("url", strUrl);
            bundle.putFloat("width", width);
            bundle.putFloat("height", height);
            bundle.putBoolean("navBarOn", bNavBarOn);
            bundle.putBoolean("toolBarOn", bToolBarOn);
            bundle.putInt("origFPS", originalFPS);
            bundle.putBoolean("hideCloseBtn", bHideCloseButton);
            msg.setData(bundle);
            sHandler.sendMessage(msg);
        }
    }

    @Override
    public void showAlertDialog(final String title, final String message, final String[] buttonTitle, final boolean bCancelOutside ) {
        final Message msg = new Message();
        msg.what = Cocos2dxHandler.HANDLER_SHOW_ALERT_DIALOG;
        msg.obj = new Cocos2dxHandler.AlertDialogMessage(title, message, buttonTitle, bCancelOutside);
        sHandler.sendMessage(msg);
    }

    @Override
    public void openSetting( int nType ) {
        final Message msg = new Message();
        msg.what = Cocos2dxHandler.HANDLER_OPEN_SETTING;
        // The setting type travels in arg1 rather than in obj.
        msg.arg1 = nType;
        sHandler.sendMessage(msg);
    }

    @Override
    public void runOnGLThread(final Runnable pRunnable) {
        // Queued onto the GL surface's render thread; this needs sGLSurfaceView, which is set in
        // init.
        sGLSurfaceView.queueEvent(pRunnable);
    }

    // ===========================================================
    // 添加快捷方式
    // ===========================================================
    public void createShortCut(final String appName, final int iconId)
    {
        // Asks for confirmation first; only the positive button creates the shortcut, and the
        // negative one just closes the dialog.
        AlertDialog dialog = new AlertDialog.Builder(this)
        .setTitle(R.string.title_add_shortcut)
                .setMessage(R.string.msg_add_shortcut)
                .setPositiveButton(R.string.dialog_yes,new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                createShortCutInternal(appName, iconId);
                            }

                        }
                )
                .setNegativeButton(R.string.dialog_no,new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                            }

                        }
                )
                .create();
        // Touching outside does not dismiss it, so the user must pick a button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void createShortCutInternal(final String appName, final int iconId)
    {
        Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // "duplicate" false asks the launcher not to add a second copy of the same shortcut.
        shortcutintent.putExtra("duplicate", false);
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
        Parcelable icon = Intent.ShortcutIconResource.fromContext(this, iconId);
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        // 点击快捷方式的操作
        Intent componentIntent = new Intent();
        // The stored name uses '/' separators, so "com/example/Game" becomes the class name
        // "com.example.Game".
        componentIntent.setClassName(this, Cocos2dxHelper.sGameActivityFullName.replace("/", "."));
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, componentIntent);
        // 发送广播
        sendBroadcast(shortcutintent);
    }



    // ===========================================================
    // Methods
    // ===========================================================
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Cocos2dxHelper.LogToEngine("requestCode:" + requestCode + "resultCode:" + resultCode);
         switch(requestCode)
        {
        // File chooser results go only to the upload handler, and registered listeners are not
        // called.
        case RESULT_CODE_FILECHOOSER:
        {
            if (this.mWebUploadHandler != null) {
                this.mWebUploadHandler.onResult(resultCode, data);
            }
        }
        break;
        default:
        {
            // A result without data ends here, and listeners are not notified.
            if (data == null)
                break;

            Bundle extras = data.getExtras();
            // The pay_result extra maps "success" to 0, "fail" to 1 and "cancel" to 2, ignoring
            // case; any other non-empty value reports 1 with "unknown error!".
            String result = extras != null ? extras.getString("pay_result") : null;
            if (null != result && result.length() > 0){
                if (result.equalsIgnoreCase("success")){ //success、fail、cancel
                    IAPUnionPay.payResult(0, "pay success!");
                    // A recognized pay result breaks out before the listener loop, so listeners
                    // never see it.
                    break;
                }
                if (result.equalsIgnoreCase("fail")){
                    IAPUnionPay.payResult(1, "pay failed!");
                    break;
                }
                if (result.equalsIgnoreCase("cancel")){
                    IAPUnionPay.payResult(2, "Cancel");
                    break;
                }
                IAPUnionPay.payResult(1, "unknown error!");
            }

            // Reached for an unrecognized pay result or when pay_result is missing or empty.
            for (PreferenceManager.OnActivityResultListener listener : Cocos2dxHelper.getOnActivityResultListeners())
            {
                listener.onActivityResult(requestCode, resultCode, data);
            }
        	break;
        }
        }
        // super is called for every request code, after the routing above.
        super.onActivityResult(requestCode, resultCode, data);
    }
        
    protected FrameLayout mFrameLayout = null;
    protected RelativeLayout mRelativeLayout = null;
    
    public void init() 
    {
    	// FrameLayout
        ViewGroup.LayoutParams framelayout_params =
            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                                       ViewGroup.LayoutParams.FILL_PARENT);
        // Children are added in order: edit text, then GL view, then relative layout; later
        // children draw above earlier ones, so the relative layout overlays the GL view.
        mFrameLayout = new FrameLayout(this);                           
        mFrameLayout.setLayoutParams(framelayout_params);               
        
        // Cocos2dxEditText layout
        ViewGroup.LayoutParams edittext_layout_params =
            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                                       ViewGroup.LayoutParams.WRAP_CONTENT);
        Cocos2dxEditText edittext = new Cocos2dxEditText(this);
        edittext.setLayoutParams(edittext_layout_params);

        // ...add to FrameLayout
        mFrameLayout.addView(edittext);

        
        // Cocos2dxGLSurfaceView
        sGLSurfaceView = onCreateView();
        sGLSurfaceView.setBackgroundColor( 0 );            // 设置背景为透明
        
        // ...add to FrameLayout
        mFrameLayout.addView(sGLSurfaceView);
         
        // 创建相对布局，全屏
        ViewGroup.LayoutParams relativelayout_params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        mRelativeLayout = new RelativeLayout(this);
        mRelativeLayout.setLayoutParams(relativelayout_params);
        
        // ...add to FrameLayout
        mFrameLayout.addView( mRelativeLayout );

        sGLSurfaceView.setActivity(this);
        sGLSurfaceView.setLayout(mRelativeLayout);
        // On an emulator the surface requests 8 bits per RGBA channel, a 16-bit depth buffer and
        // no stencil.
        if(isAndroidEmulator()) {
            sGLSurfaceView.setEGLConfigChooser(8 , 8, 8, 8, 16, 0);
        }
        sGLSurfaceView.setCocos2dxRenderer(new Cocos2dxRenderer());
        sGLSurfaceView.setCocos2dxEditText(edittext);
        
        setContentView(mFrameLayout);
        
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        
        //音量键控制系统音量
        setVolumeControlStream(AudioManager.STREAM_SYSTEM);
    }
    
    /**
     * Factory for the render view; subclasses can override it to return their own surface view.
     */
    public Cocos2dxGLSurfaceView onCreateView() 
    {   
        // 创建渲染窗口
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        return glSurfaceView;
    }

	// ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================
	//读取电池电量
	private void monitorBatteryState()
	{
		_batteryLevelRcvr = new android.content.BroadcastReceiver()
        {
			@Override
			public void onReceive(android.content.Context context, android.content.Intent intent)
			{
				// level is a percentage: rawlevel 150 with scale 200 gives 75, and it stays -1
				// when either extra is missing or scale is not positive.
				int nRetStatus = 0;
				int rawlevel = intent.getIntExtra("level", -1);
				int scale = intent.getIntExtra("scale", -1);
				int status = intent.getIntExtra("status", -1);
				int level = -1;

				if (rawlevel >= 0 && scale > 0)
				{
					level = rawlevel * 100 / scale;
				}

				// Status is reported as 3 when full, 2 when charging, 1 when discharging or not
				// charging, and 0 for anything else.
				switch (status)
				{
				case BatteryManager.BATTERY_STATUS_FULL:
					nRetStatus = 3;
					break;
				case BatteryManager.BATTERY_STATUS_CHARGING:
					nRetStatus = 2;
					break;
				case BatteryManager.BATTERY_STATUS_DISCHARGING:
				case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
					nRetStatus = 1;
					break;
				default:
					break;
				}

				Cocos2dxHelper.nativeSetBatteryStatusAndLevel(nRetStatus, level);
			}
		};
		// BATTERY_CHANGED is a sticky broadcast, so registering also delivers the current state
		// right away.
		_batteryLevelFilter = new android.content.IntentFilter("android.intent.action.BATTERY_CHANGED");
		registerReceiver(_batteryLevelRcvr, _batteryLevelFilter);
	}

	public class CopyAssetsThread implements Runnable
	{
		private String mToDir;
		private String[] mCopyList;
		public CopyAssetsThread(String dir, String[] copyList)
		{
			mToDir = dir;
			mCopyList = copyList;
		}

		@Override
		public void run()
		{
			// The copied-byte counter is reset at the start of every copy run.
			Cocos2dxHelper.sCopiedBytes = 0;
			//copy all
			for (int i = 0; i < mCopyList.length; i++)
			{
				String srcDir = mCopyList[i];
				// An entry without a '.' is copied as a directory tree through CopyAssets, for
				// example "res"; an entry such as "config.json" is copied as a single file.
				if (!srcDir.contains("."))
				{
					Cocos2dxHelper.CopyAssets(srcDir, (mToDir + srcDir));
				}
				else
				{
					String outFileName = mToDir + srcDir;
					if (outFileName.contains("/"))
					{

						try
						{
							// Parent directories are created first; if that throws, the entry is
							// skipped and the loop continues.
							File dirFile = new File(outFileName).getParentFile();
							dirFile.mkdirs();
						} catch (Exception e)
						{
							continue;
						}
					}
					Cocos2dxHelper.CopyFile(srcDir, outFileName);
				}
			}
			Log.d(TAG, "copy done, call Engine to complete!");
			// Native code is told the copy is complete after the loop, even when some entries were
			// skipped.
			Cocos2dxHelper.nativeCopyAssetsComplete();
		}

	}

    /**
     * Set while a download is awaited, so repeated requests register the receiver only once.
     */
    private boolean _identifierWaiting = false;
    private BroadcastReceiver _identifierGotReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Code 0 means msg holds the identifier; any other code, or -1 when the extra is
            // missing, reports failure as text such as "code,msg=-1,null".
            int code = intent.getIntExtra("code", -1);
            String msg = intent.getStringExtra("msg");
            switch (code)
            {
            case 0:
                processUniqueIdCallback(true, msg);
                break;
            default:
                processUniqueIdCallback(false, "code,msg=" + code + "," + msg);
                break;
            }

            // Cleared before unregistering, so a later request can register the receiver again.
            _identifierWaiting = false;
            unregisterReceiver(_identifierGotReceiver);
        }

    };

    @Override
    public void getZallarixUniqueIdentifier()
    {
        // A stored identifier is returned at once; otherwise the receiver is registered and a
        // download started, and the answer arrives through the broadcast.
        String identifier = AKDeviceInfo.getIdentifier(this);
        if (identifier == null || identifier.equals(""))
        {
            // A download already awaited answers this call too.
            if (_identifierWaiting)
                return;
            _identifierWaiting = true;
            // 本地没有标识时等待下载完成的广播
            registerReceiver(_identifierGotReceiver, new IntentFilter(
                    "com.zallarix.akdeviceinfo.ACTION_INFO_GOT"));
            AKDeviceInfo.downloadIdentifier(this);
        }
        else
        {
            processUniqueIdCallback(true, identifier);
        }
    }

    private void processUniqueIdCallback(final boolean isSuccess, final String strTip)
    {
        // The result is passed to native code on the GL thread, whichever thread delivered it.
        runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                Cocos2dxHelper.nativeGetUniqueIdCallback(isSuccess, strTip);
            }
        });
    }

	@Override
	public void startCopyThread(String dir, final String[] copyList) {
		// Each call starts a new thread; the static field keeps only the newest, and earlier
		// threads keep running.
		sCopyAssetsThread = new Thread(new CopyAssetsThread(dir,copyList));
		sCopyAssetsThread.start();		
	}
}
