package com.evtevel.extend;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

import org.evtevel.lib.Cocos2dxActivity;

/** Lets a page's file input pick a file: starts a chooser and hands the chosen Uri back once. */
public class UploadHandler {
    private final Activity mActivity;
    private ValueCallback<Uri> mUploadMessage;

    public UploadHandler(Activity activity) {
        mActivity = activity;
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        mUploadMessage = uploadMsg;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(acceptType == null || acceptType.isEmpty() ? "*/*" : acceptType);
        mActivity.startActivityForResult(intent, Cocos2dxActivity.RESULT_CODE_FILECHOOSER);
    }

    /** The chosen file's Uri, or null when cancelled, goes to the page's callback once. */
    public void onResult(int resultCode, Intent intent) {
        if (mUploadMessage == null) {
            return;
        }
        Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
        mUploadMessage.onReceiveValue(result);
        mUploadMessage = null;
    }
}
