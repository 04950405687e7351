package com.zallarix.AccountKit;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Stand-in for the maker's device-id service, which this project does not hold. It makes a
 * random id on this device instead of asking the service, stores it, and broadcasts it as the
 * service's answer would come.
 */
public class AKDeviceInfo {
    public static final String ACTION_INFO_GOT = "com.zallarix.akdeviceinfo.ACTION_INFO_GOT";
    private static final String PREFS_NAME = "akdeviceinfo";
    private static final String KEY_IDENTIFIER = "identifier";

    /** The stored id, or "". */
    public static String getIdentifier(Context context) {
        return context.getSharedPreferences(PREFS_NAME, 0).getString(KEY_IDENTIFIER, "");
    }

    /** Later on the main thread, as an answer comes in: makes an id, stores it and broadcasts ACTION_INFO_GOT with code 0. */
    public static void downloadIdentifier(Context context) {
        final Context app = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String id = UUID.randomUUID().toString();
                app.getSharedPreferences(PREFS_NAME, 0).edit().putString(KEY_IDENTIFIER, id).commit();
                Intent intent = new Intent(ACTION_INFO_GOT);
                intent.putExtra("code", 0);
                intent.putExtra("msg", id);
                app.sendBroadcast(intent);
            }
        });
    }
}
