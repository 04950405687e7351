/*
 * Carries a pay plugin's results back to the native engine. Each method takes the plugin's class
 * name on the calling thread and queues the native call onto the GL thread through PluginWrapper.
 */
package com.zallarix.plugin;

/** Hands a pay plugin's answers, naming the plugin, to the engine on the GL thread. */
public class IAPWrapper {

    public static void onPayResult(InterfaceIAP plugin, final int ret, final String msg) {
        final String name = plugin.getClass().getName();
        // PluginWrapper.setGLSurfaceView must have run first, or queueing throws.
        PluginWrapper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnPayResult(name, ret, msg);
            }
        });
    }

    public static void onGetOrderIdResult(InterfaceIAP plugin, final boolean ret, final String msg) {
        final String name = plugin.getClass().getName();
        PluginWrapper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnGetOrderIdResult(name, ret, msg);
            }
        });
    }

    private static native void nativeOnPayResult(String plugin, int ret, String msg);
    private static native void nativeOnGetOrderIdResult(String plugin, boolean ret, String msg);
}
