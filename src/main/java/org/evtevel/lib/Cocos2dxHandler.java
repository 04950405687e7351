/*
 * Turns integer-coded messages into UI actions on the host Cocos2dxActivity: opening system
 * settings screens, opening URLs, showing a web browser dialog or activity, and showing plain,
 * exit, edit-box and button-list alert dialogs. Callers build a Message whose what is one of the
 * HANDLER_ constants and whose obj, arg1 or data bundle carries the payload, using the nested
 * message classes for dialogs. handleMessage switches on what and reads that payload. The only
 * state is a weak reference to the activity, which every branch dereferences. A tap in the
 * button-list alert is reported back to native code on the GL thread.
 */
package org.evtevel.lib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtevel.extend.DYUtility;
import com.evtevel.extend.DYWebBrowserActivity;
import com.evtevel.extend.DYWebBrowserDialog;

import java.lang.ref.WeakReference;

/**
 * Holds the activity only weakly, so messages waiting in the queue do not keep it reachable
 * through this handler.
 */
public class Cocos2dxHandler extends Handler {
    // ===========================================================
    // Constants
    // ===========================================================

    public static final int HANDLER_SHOW_DIALOG = 1;
    /**
     * The payload is a DialogMessage in obj, and pressing Ok finishes the activity.
     */
    public static final int HANDLER_SHOW_DIALOG_EXIT = 2;
    /**
     * The payload is an EditBoxMessage in obj.
     */
    public static final int HANDLER_SHOW_EDITBOX_DIALOG = 3;
    /**
     * The payload is the URL string in obj.
     */
    public static final int HANDLER_OPEN_URL = 4;
    /**
     * The payload is a data bundle with url, width and height as floats, navBarOn, toolBarOn,
     * origFPS and hideCloseBtn.
     */
    public static final int HANDLER_OPEN_WEB_BROWSER = 5;
    /**
     * The whole data bundle is forwarded as intent extras to DYWebBrowserActivity.
     */
    public static final int HANDLER_OPEN_PORTRAIT_WEB_BROWSER = 6;
    /**
     * The payload is an AlertDialogMessage in obj.
     */
    public static final int HANDLER_SHOW_ALERT_DIALOG = 7;
    /**
     * arg1 selects which settings screen to open, from 0 to 7.
     */
    public static final int HANDLER_OPEN_SETTING = 8;
    // ===========================================================
    // Fields
    // ===========================================================

    private WeakReference<Cocos2dxActivity> mActivity;

    // ===========================================================
    // Constructors
    // ===========================================================

    public Cocos2dxHandler(Cocos2dxActivity activity) {
        this.mActivity = new WeakReference<Cocos2dxActivity>(activity);
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    public void handleMessage(Message msg) {
        // An unknown what code matches no case, so nothing happens.
        switch (msg.what) {
        case HANDLER_OPEN_SETTING: {
        		Intent intent;
            // arg1 maps to a settings action; for example, 3 opens the Wi-Fi settings screen.
            // Values outside 0 to 7 reach default and return before any activity is started.
            switch(msg.arg1) {
            case 0:
            		intent = new Intent(Settings.ACTION_SETTINGS);
                break;
            case 1:
            		intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                break;
            case 2:
            		intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                break;
            case 3:
            		intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                break;
            case 4:
            		intent = new Intent(Settings.ACTION_APN_SETTINGS);
                break;
            case 5:
            		intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
                break;
            case 6:
            		intent = new Intent(Settings.ACTION_SOUND_SETTINGS);
                break;
            case 7:
            		intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                break;
            default:
            	return;
            }
            // intent is always assigned here, because every other path has already returned.
            mActivity.get().startActivity(intent);
            break;
        }
        case HANDLER_SHOW_ALERT_DIALOG:
        		// obj must be an AlertDialogMessage, or this cast throws ClassCastException.
        		AlertDialogMessage msgObj = (AlertDialogMessage)msg.obj;
        		this.showAlertDialog(msgObj.title, msgObj.message, msgObj.buttonTitles, msgObj.bCancelOutside);
            break;
        case HANDLER_SHOW_DIALOG:
            this.showDialog(msg);
            break;
        case HANDLER_SHOW_DIALOG_EXIT:
            this.showDialogAndExit(msg);
            break;
        case HANDLER_SHOW_EDITBOX_DIALOG:
            this.showEditBoxDialog(msg);
            break;

        case HANDLER_OPEN_URL: {
            // The string is parsed as it is, with no further encoding, and handed to whichever app
            // handles ACTION_VIEW for that URI.
            String encodeUrl = (String) msg.obj;
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(encodeUrl);
            intent.setData(content_url);
            mActivity.get().startActivity(intent);
            break;
        }
            
        case HANDLER_OPEN_WEB_BROWSER:
            Bundle bundle = msg.getData();
            // Width and height arrive as floats and are truncated toward zero, so 320.7 becomes
            // 320. A missing key yields the Bundle default of 0, false or null.
            new DYWebBrowserDialog(mActivity.get(), bundle.getString("url"), (int)bundle.getFloat("width"), (int)bundle.getFloat("height"), bundle.getBoolean("navBarOn"), bundle.getBoolean("toolBarOn"), bundle.getInt("origFPS"), bundle.getBoolean("hideCloseBtn")).show();
            break;
                
        case HANDLER_OPEN_PORTRAIT_WEB_BROWSER:
            Bundle bundle2 = msg.getData();
            Intent intent = new Intent(mActivity.get(), DYWebBrowserActivity.class);
            // Every key in the message bundle is passed on unchanged as an intent extra.
            intent.putExtras(bundle2);
            mActivity.get().startActivity(intent);
            break;
        }
    }
    // ===========================================================
    // Methods
    // ===========================================================

    private void showDialog(Message msg) {
        Cocos2dxActivity theActivity = this.mActivity.get();
        DialogMessage dialogMessage = (DialogMessage) msg.obj;

        // The Ok listener is empty, so pressing Ok only closes the dialog.
        AlertDialog dialog = new AlertDialog.Builder(theActivity).setTitle(dialogMessage.titile)
                .setMessage(dialogMessage.message).setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
        // Touching outside does not dismiss this dialog, but the back key still can.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void showDialogAndExit(Message msg) {
        Cocos2dxActivity theActivity = this.mActivity.get();
        DialogMessage dialogMessage = (DialogMessage) msg.obj;

        AlertDialog dialog = new AlertDialog.Builder(theActivity).setTitle(dialogMessage.titile)
                .setMessage(dialogMessage.message).setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Pressing Ok finishes the activity.
                        mActivity.get().finish();
                    }
                }).create();
        // Neither the back key nor an outside touch can dismiss this dialog, so Ok, which finishes
        // the activity, is the only way out.
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showEditBoxDialog(Message msg) {
        EditBoxMessage editBoxMessage = (EditBoxMessage)msg.obj;
        
        // The EditBoxMessage fields are passed through unchanged, and Cocos2dxEditBoxDialog
        // decides what they mean.
        new Cocos2dxEditBoxDialog(
            this.mActivity.get(), 
            editBoxMessage.title, 
            editBoxMessage.content, 
            editBoxMessage.inputMode, 
            editBoxMessage.inputFlag,
            editBoxMessage.returnType,
            editBoxMessage.maxLength).show();        
    }
    
    /**
     * Builds a titled dialog whose body is a horizontal layout holding a 22dip message TextView,
     * with btnTitles shown as a list of items. A tap reports the item's index to native code.
     */
    private void showAlertDialog(String title, String message, String[] btnTitles, boolean bCancelOutside) {
    		LinearLayout customLayout = new LinearLayout(mActivity.get());
    		customLayout.setOrientation(LinearLayout.HORIZONTAL);
    		LinearLayout.LayoutParams customLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    		customLayout.setLayoutParams(customLayoutParams);
    		
    		TextView dialogText = new TextView(mActivity.get());
    		
    		LinearLayout.LayoutParams textviewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    		// The 3dip side margins are converted to pixels for the current screen density.
    		textviewParams.leftMargin = textviewParams.rightMargin = DYUtility.convertDipsToPixels(mActivity.get(), 3.0F);
    		dialogText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22.0F);
    		
    		customLayout.addView(dialogText, textviewParams);
    	
    		AlertDialog dialog = new AlertDialog.Builder(mActivity.get()).setTitle(title).setView(customLayout).setOnKeyListener(new OnKeyListener() {
    			@Override
    	        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    				// Consuming the back key keeps the dialog open, so it closes only through an
    				// item tap or, when allowed, an outside touch.
    				if(keyCode == KeyEvent.KEYCODE_BACK)
    					return true;
    				return false;
    			} 
    		}).setItems(btnTitles, new DialogInterface.OnClickListener() {
    	            @Override
    	            public void onClick(final DialogInterface dialog, final int which) {
    	            	// which is the 0-based index into btnTitles.
                    // The click arrives on the UI thread; the native callback is posted to the GL
                    // thread.
                    mActivity.get().runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                        	Cocos2dxHelper.nativeAlertViewOnClick(which);	
                        }
                    });
    	            }
    	      }).create();
    		
    		// When bCancelOutside is true, an outside touch dismisses the dialog without any
    		// native callback.
    		dialog.setCanceledOnTouchOutside(bCancelOutside);
    		
    		// The message is shown through the custom TextView rather than through the builder's
    		// message.
    		dialogText.setText(message);
    		
    		dialog.show();
    }
    
    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================
    
    public static class AlertDialogMessage
    {
    		/**
    		 * These titles become the list items, and an item's index is the value native code
    		 * receives.
    		 */
    		public String[] buttonTitles;
    		public String title;
    		public String message;
    		public boolean bCancelOutside;
    		public AlertDialogMessage(String title, String message, String[] btnTitles, boolean bCancelOutside)
    		{
        		this.message = message;
        		this.title = title;
        		this.buttonTitles = btnTitles;
        		this.bCancelOutside = bCancelOutside;		
    		}
    }
    
    /**
     * Carries the title and message for HANDLER_SHOW_DIALOG and HANDLER_SHOW_DIALOG_EXIT; titile
     * holds the title.
     */
    public static class DialogMessage {
        public String titile;
        public String message;

        public DialogMessage(String title, String message) {
            this.titile = title;
            this.message = message;
        }
    }

    /**
     * Carries the edit-box dialog settings for HANDLER_SHOW_EDITBOX_DIALOG, copied field for field
     * from the constructor.
     */
    public static class EditBoxMessage {
        public String content;
        public String title;
        public int inputMode;
        public int inputFlag;
        public int returnType;
        public int maxLength;
        
        public EditBoxMessage(String title, String content, int inputMode, int inputFlag, int returnType, int maxLength) {
            this.content = content;
            this.title = title;
            this.inputMode = inputMode;
            this.inputFlag = inputFlag;
            this.returnType = returnType;
            this.maxLength = maxLength;
        }
    }
    
}
