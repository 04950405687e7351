/*
 * Static wrappers that send a message to the Android log at error, warning, debug or info level
 * under one fixed tag.
 */
package com.evtevel.extend;

import android.util.Log;

public class CCLog {
    // tag
    public static final String TAG = "TEST";


    public static void e(String _msg){
        Log.e(TAG, _msg);

    }

    public static void w(String _msg){
        Log.w(TAG, _msg);

    }


    public static void d(String _msg){
        Log.d(TAG, _msg);

    }
    public static void i(String _msg){
        Log.i(TAG, _msg);

    }


}
