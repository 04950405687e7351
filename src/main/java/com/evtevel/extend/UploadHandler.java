package com.evtevel.extend;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

/** Lets a page's file input pick a file: starts a chooser and hands the chosen Uri back once. */
public class UploadHandler {
    public static final int FILE_SELECTED = 100;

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
        mActivity.startActivityForResult(intent, FILE_SELECTED);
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
