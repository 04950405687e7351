package com.zallarix.plugin;

import java.util.Hashtable;

/** A share plugin that the engine makes with its (Context) constructor. */
public interface InterfaceShare {
    void configDeveloperInfo(Hashtable<String, String> cpInfo);
    void share(Hashtable<String, String> info);
    void setDebugMode(boolean debug);
    String getSDKVersion();
    String getPluginVersion();
}
