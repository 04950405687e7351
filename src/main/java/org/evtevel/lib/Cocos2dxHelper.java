/*
 * Static bridge between the activity and the native engine. init must run first: it keeps the
 * activity, which must also implement Cocos2dxHelperListener, and most other methods go through
 * one or the other. Lifecycle and edit-box calls are queued to the GL thread through the listener,
 * and preferences live in one private preferences file. The asset copy sizes the listed assets
 * here and hands the copy to the listener's startCopyThread, while CopyFile raises sCopiedBytes as
 * it writes.
 */
package org.evtevel.lib;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.evtevel.extend.FileMgr;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The Java side that the engine and the activity share: the listener the engine calls, the
 * game's work path and preferences, the first-run asset copy, and the engine's natives.
 */
public class Cocos2dxHelper {
    private static final String TAG = "Cocos2dxHelper";
    private static final String PREFS_NAME = "Cocos2dxPrefsFile";

    private static Activity sActivity = null;
    private static Cocos2dxHelperListener sCocos2dxHelperListener = null;
    private static final Set<PreferenceManager.OnActivityResultListener> sOnActivityResultListeners =
            new LinkedHashSet<PreferenceManager.OnActivityResultListener>();

    /** Slash form, e.g. com/zallarix/pocketpet/GameActivity. */
    public static String sGameActivityFullName = null;
    /** The game's writable resource folder, ending in "/". */
    public static String sResourcePath = null;
    /** Bytes that the asset copy has written so far. */
    public static volatile long sCopiedBytes = 0;

    public static void init(final Activity activity) {
        sActivity = activity;
        // The cast throws ClassCastException when the activity does not implement the listener.
        sCocos2dxHelperListener = (Cocos2dxHelperListener) activity;
    }

    public static void setGameActivityFullName(final String name) {
        sGameActivityFullName = name;
    }

    public static void retrieveAppWorkPath(final String appResName) {
        // Needs init first. For appResName "game" the path is the app's files folder plus
        // "/game/".
        sResourcePath = sActivity.getFilesDir().getAbsolutePath() + "/" + appResName + "/";
        // Missing parent folders are created too. The result is not checked, so a failure only
        // shows when the folder is used.
        new File(sResourcePath).mkdirs();
    }

    public static String getStringForKey(final String key, final String defaultValue) {
        // Mode 0 is MODE_PRIVATE; an absent key yields defaultValue.
        return sActivity.getSharedPreferences(PREFS_NAME, 0).getString(key, defaultValue);
    }

    public static void setStringForKey(final String key, final String value) {
        SharedPreferences.Editor editor = sActivity.getSharedPreferences(PREFS_NAME, 0).edit();
        editor.putString(key, value);
        // commit writes to disk before it returns, on the calling thread.
        editor.commit();
    }

    public static void onResume() {
        // The engine's pause and resume natives run on the GL thread, so both calls are queued
        // there instead of being run directly.
        sCocos2dxHelperListener.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxRenderer.nativeOnResume();
            }
        });
    }

    public static void onPause() {
        sCocos2dxHelperListener.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxRenderer.nativeOnPause();
            }
        });
    }

    public static void LogToEngine(final String msg) {
        nativeLogToEngine(msg);
    }

    public static Set<PreferenceManager.OnActivityResultListener> getOnActivityResultListeners() {
        // Returns the live set, not a copy, so callers add and remove listeners on it directly.
        // Its order is the order of adding, and a duplicate is kept only once.
        return sOnActivityResultListeners;
    }

    public static void openUrl(final String url) {
        sCocos2dxHelperListener.openURL(url);
    }

    /** The edit box's text goes to the engine on the GL thread. */
    public static void setEditTextDialogResult(final String text) {
        // The text is encoded on the calling thread, and only the bytes cross to the GL thread.
        final byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        sCocos2dxHelperListener.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeSetEditTextDialogResult(bytes);
            }
        });
    }

    /**
     * Starts copying the listed assets into dir and returns the bytes they hold. A full copy
     * brings the game's base data back, so updates downloaded into dir + updatePath for the old
     * data are dropped first.
     */
    public static long copyAssetsToDirInternal(final String dir, final String updatePath, final String[] copyList) {
        // The two paths are joined as they stand, so updatePath is relative to dir.
        FileMgr.deleteFileOrDir(dir + updatePath);
        long total = 0;
        for (String entry : copyList) {
            // The total is known before the copy starts, so a caller can compare it with
            // sCopiedBytes as that grows.
            total += assetSize(sActivity.getAssets(), entry);
        }
        sCocos2dxHelperListener.startCopyThread(dir, copyList);
        return total;
    }

    private static long assetSize(final AssetManager assets, final String path) {
        long size = 0;
        try {
            // A path that lists children is a folder and is summed recursively; a path that lists
            // none is opened as a file.
            String[] children = assets.list(path);
            if (children != null && children.length > 0) {
                for (String child : children) {
                    size += assetSize(assets, path + "/" + child);
                }
                return size;
            }
            // an asset's stream tells the bytes that remain in it: here, all of them
            InputStream in = assets.open(path);
            size = in.available();
            in.close();
        } catch (IOException e) {
            // An unreadable asset is logged and adds nothing to the total.
            Log.e(TAG, "asset " + path + " unreadable", e);
        }
        return size;
    }

    /** Copies an asset folder, with its sub-folders, to toDir. */
    public static void CopyAssets(final String assetDir, final String toDir) {
        try {
            String[] children = sActivity.getAssets().list(assetDir);
            // The target folder is made before the loop, so toDir exists even when assetDir lists
            // nothing.
            new File(toDir).mkdirs();
            for (String child : children) {
                String asset = assetDir + "/" + child;
                String[] grandChildren = sActivity.getAssets().list(asset);
                // This uses the same test as assetSize: an entry with children is copied
                // recursively as a folder, and any other entry is copied as a file.
                if (grandChildren != null && grandChildren.length > 0) {
                    CopyAssets(asset, toDir + "/" + child);
                } else {
                    CopyFile(asset, toDir + "/" + child);
                }
            }
        } catch (IOException e) {
            // A listing failure is logged and ends this folder's copy; entries already copied
            // stay.
            Log.e(TAG, "copy of " + assetDir + " failed", e);
        }
    }

    /** Copies one asset to toFile, replacing whatever stands there. */
    public static void CopyFile(final String asset, final String toFile) {
        File out = new File(toFile);
        // Deleting first clears any file or folder already at the path, which could otherwise
        // block the write.
        FileMgr.deleteFileOrDir(toFile);
        // Parents are made here, so CopyFile works without CopyAssets having made them.
        out.getParentFile().mkdirs();
        try {
            InputStream in = sActivity.getAssets().open(asset);
            OutputStream os = new FileOutputStream(out);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                os.write(buffer, 0, n);
                // The count rises with each buffer, so another thread can read progress in the
                // middle of a file. It is never reset here.
                sCopiedBytes += n;
            }
            os.close();
            in.close();
        } catch (IOException e) {
            Log.e(TAG, "copy of " + asset + " failed", e);
        }
    }

    public static native boolean nativeAppOpenUrlBySourceApp(String url, String sourceApp);
    public static native void nativeAppMemoryWarning();
    public static native void nativeSetBatteryStatusAndLevel(int status, int level);
    public static native void nativeCopyAssetsComplete();
    public static native void nativeGetUniqueIdCallback(boolean success, String identifier);
    public static native void nativeAlertViewOnClick(int buttonIndex);
    public static native void nativeWebBrowserCloseClick(int originalFPS);
    public static native void nativeLogToEngine(String msg);
    public static native String nativePayResultGetInfo(String response, String key);
    public static native String nativeStrDesEncrypt(String data, String key);
    private static native void nativeSetEditTextDialogResult(byte[] text);

    /**
     * Implemented by the activity passed to init. runOnGLThread carries the queued engine calls,
     * and startCopyThread receives the asset copy.
     */
    public interface Cocos2dxHelperListener {
        void showDialog(String title, String message, boolean exit);
        void showEditTextDialog(String title, String message, int inputMode, int inputFlag, int returnType, int maxLength);
        void openURL(String url);
        void openWebBrowserInApp(String url, float width, float height, boolean navBarOn, boolean toolBarOn, int originalFPS, boolean portrait, boolean hideCloseButton);
        void showAlertDialog(String title, String message, String[] buttonTitles, boolean cancelOutside);
        void openSetting(int type);
        void runOnGLThread(Runnable runnable);
        void getZallarixUniqueIdentifier();
        void startCopyThread(String dir, String[] copyList);
    }
}
