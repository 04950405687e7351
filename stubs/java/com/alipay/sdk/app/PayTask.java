package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's pay task, a billing service that this project does not rebuild.
 * It finds no Alipay account and answers every payment unpaid (status 4000) in the form the
 * real task uses; only a test's own call to setResultStatus gives another answer.
 */
public class PayTask {
    private static final String UNPAID = "4000";
    private static String sResultStatus = UNPAID;

    private final Activity mActivity;

    public PayTask(Activity activity) {
        mActivity = activity;
    }

    /** For tests only: the status that the next payments answer; null brings back unpaid. */
    public static void setResultStatus(String status) {
        sResultStatus = status == null ? UNPAID : status;
    }

    public boolean checkAccountIfExist() {
        return false;
    }

    public String pay(String orderInfo) {
        return "resultStatus={" + sResultStatus + "};memo={};result={" + orderInfo + "}";
    }
}
