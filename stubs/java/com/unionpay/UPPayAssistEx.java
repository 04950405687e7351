package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Stand-in for the UnionPay SDK's pay assistant, a billing service that this project does not
 * rebuild. The pay plugin counts as installed only when its app is on the device, which a test's
 * own call arranges; then the pay request goes to it for a result (request code 10, what
 * Cocos2dxActivity.RESULT_CODE_UNIONPAY expects), else it answers -1, not installed.
 */
public class UPPayAssistEx {
    private static final String PLUGIN_PACKAGE = "com.unionpay.uppay";

    public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        try {
            activity.getPackageManager().getPackageInfo(PLUGIN_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(PLUGIN_PACKAGE);
        intent.putExtra("tn", tn);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, 10);
        return 0;
    }

    public static void installUPPayPlugin(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PLUGIN_PACKAGE)));
    }
}
