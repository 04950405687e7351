/*
 * Small Android helpers the game calls: reflective method calls, dip-to-pixel sizing, a one-shot
 * HTTP request on its own thread, a network check, a progress dialog and PNG encoding of a bitmap.
 * The methods share no state and each stands alone; only normalRequest works off the calling
 * thread, and it answers its listener from the worker thread it starts.
 */
package com.evtevel.extend;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DYUtility {

    /** Calls the method where the object has it; does nothing where it has not. */
    public static Object methodInvoke(Object object, String methodName, Class<?>[] parameterTypes, Object[] args) {
        try {
            // getMethod finds only public methods, inherited ones included. A missing method, a
            // null object, a wrong argument list or an exception inside the method all end in
            // null, as does a void method that ran.
            return object.getClass().getMethod(methodName, parameterTypes).invoke(object, args);
        } catch (Exception e) {
            return null;
        }
    }

    public static int convertDipsToPixels(Context context, float dips) {
        // Adding 0.5 before the cast rounds positive results to the nearest pixel: 3 dips at
        // density 1.5 give 4.5 + 0.5 = 5.0, so 5 rather than 4.
        return (int) (dips * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Sends the request off the UI thread and answers the listener there. GET puts params in the
     * query, POST in the body; timeoutSeconds bounds both the connect and the read.
     */
    public static void normalRequest(final String url, final String params, final String method,
            final int timeoutSeconds, final RequestListener listener) {
        new Thread() {
            @Override
            public void run() {
                try {
                    boolean post = "POST".equalsIgnoreCase(method);
                    String target = url;
                    if (!post && params != null && params.length() > 0) {
                        // Params join with '?', or with '&' when the URL already has a query:
                        // "a?x=1" plus "y=2" becomes "a?x=1&y=2".
                        target += (url.indexOf('?') < 0 ? "?" : "&") + params;
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
                    // Seconds become milliseconds; a value of 0 leaves the connection without a
                    // timeout.
                    connection.setConnectTimeout(timeoutSeconds * 1000);
                    connection.setReadTimeout(timeoutSeconds * 1000);
                    connection.setRequestMethod(post ? "POST" : "GET");
                    // A POST with null params sends no body at all.
                    if (post && params != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        OutputStream out = connection.getOutputStream();
                        out.write(params.getBytes("UTF-8"));
                        out.close();
                    }
                    // An error status makes getInputStream throw, so the failure reaches
                    // onIOException instead of onComplete.
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        body.write(buffer, 0, n);
                    }
                    in.close();
                    connection.disconnect();
                    listener.onComplete(body.toString("UTF-8"));
                } catch (IOException e) {
                    listener.onIOException(e);
                } catch (Exception e) {
                    listener.onError(e);
                }
            }
        }.start();
    }

    /** A connected active network. */
    public static boolean networkReachable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static ProgressDialog showProgress(Context context, CharSequence title, CharSequence message,
            boolean indeterminate, boolean cancelable) {
        return ProgressDialog.show(context, title, message, indeterminate, cancelable);
    }

    /** The bitmap's PNG bytes; recycle frees the bitmap afterwards. */
    public static byte[] bmpToByteArray(final Bitmap bitmap, final boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (recycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }
}
