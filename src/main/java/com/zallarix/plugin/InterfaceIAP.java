package com.zallarix.plugin;

import java.util.Hashtable;

/** A pay plugin that the engine makes with its (Context) constructor. */
public interface InterfaceIAP {
    void configDeveloperInfo(Hashtable<String, String> cpInfo);
    void getOrderId(String url);
    void payForProduct(Hashtable<String, String> info);
    void setDebugMode(boolean debug);
    String getSDKVersion();
    String getPluginVersion();
}
