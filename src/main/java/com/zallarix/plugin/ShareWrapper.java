package com.zallarix.plugin;

/** Hands a share plugin's answer, naming the plugin, to the engine on the GL thread. */
public class ShareWrapper {

    public static void onShareResult(InterfaceShare plugin, final int ret, final String msg) {
        final String name = plugin.getClass().getName();
        PluginWrapper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnShareResult(name, ret, msg);
            }
        });
    }

    private static native void nativeOnShareResult(String plugin, int ret, String msg);
}
