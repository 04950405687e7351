/*
 * Declares native entry points that call Lua functions by id or by global name with a string
 * argument, and that retain or release function ids.
 */
package org.evtevel.lib;

public class Cocos2dxLuaJavaBridge {
    public static native int callLuaFunctionWithString(final int luaFunctionId, final String value);
    public static native int retainLuaFunction(final int luaFunctionId);
    public static native int releaseLuaFunction(final int luaFunctionId);
    public static native int callLuaGlobalFunctionWithString(final String functionName, final String value);
}
