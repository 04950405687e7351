/*
 * Stand-in for the game's native engine, libdygame.so, which is not part of this project.
 * It implements every native method that the Java side declares, logs each call with its
 * arguments through android.util.Log under the tag "dygame", and answers from its input:
 * - nativePayResultGetInfo: the value of the key in the JSON object (org.json), "" when absent;
 * - nativeStrDesEncrypt: the data in hex. It does NOT encrypt; the real engine does;
 * - nativeAppOpenUrlBySourceApp: takes the URL (true);
 * - the Lua bridge keeps a retain count per function id.
 * It renders nothing and runs no game.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

#define TAG "dygame"

static void engine_log(JNIEnv *env, const char *fmt, ...)
{
    char buf[8192];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(buf, sizeof buf, fmt, ap);
    va_end(ap);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    if (log == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, TAG);
    jstring msg = (*env)->NewStringUTF(env, buf);
    (*env)->CallStaticIntMethod(env, log, d, tag, msg);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, msg);
    (*env)->DeleteLocalRef(env, log);
}

/* A Java string as UTF-8, "null" for null; release with str_free. */
static const char *str_get(JNIEnv *env, jstring s)
{
    return s == NULL ? "null" : (*env)->GetStringUTFChars(env, s, NULL);
}

static void str_free(JNIEnv *env, jstring s, const char *c)
{
    if (s != NULL)
        (*env)->ReleaseStringUTFChars(env, s, c);
}

#define HELPER(name) Java_org_evtevel_lib_Cocos2dxHelper_##name
#define RENDERER(name) Java_org_evtevel_lib_Cocos2dxRenderer_##name
#define LUA(name) Java_org_evtevel_lib_Cocos2dxLuaJavaBridge_##name

static void log_str(JNIEnv *env, const char *call, jstring a)
{
    const char *ca = str_get(env, a);
    engine_log(env, "%s(%s)", call, ca);
    str_free(env, a, ca);
}

static void log_str2(JNIEnv *env, const char *call, jstring a, jstring b)
{
    const char *ca = str_get(env, a), *cb = str_get(env, b);
    engine_log(env, "%s(%s, %s)", call, ca, cb);
    str_free(env, a, ca);
    str_free(env, b, cb);
}

static void log_result(JNIEnv *env, const char *call, jstring plugin, int ret, jstring msg)
{
    const char *cp = str_get(env, plugin), *cm = str_get(env, msg);
    engine_log(env, "%s(%s, %d, %s)", call, cp, ret, cm);
    str_free(env, plugin, cp);
    str_free(env, msg, cm);
}

JNIEXPORT jboolean JNICALL HELPER(nativeAppOpenUrlBySourceApp)(JNIEnv *env, jclass c, jstring url, jstring app)
{
    log_str2(env, "nativeAppOpenUrlBySourceApp", url, app);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL HELPER(nativeAppMemoryWarning)(JNIEnv *env, jclass c)
{
    engine_log(env, "nativeAppMemoryWarning()");
}

JNIEXPORT void JNICALL HELPER(nativeSetBatteryStatusAndLevel)(JNIEnv *env, jclass c, jint status, jint level)
{
    engine_log(env, "nativeSetBatteryStatusAndLevel(%d, %d)", status, level);
}

JNIEXPORT void JNICALL HELPER(nativeCopyAssetsComplete)(JNIEnv *env, jclass c)
{
    engine_log(env, "nativeCopyAssetsComplete()");
}

JNIEXPORT void JNICALL HELPER(nativeGetUniqueIdCallback)(JNIEnv *env, jclass c, jboolean ok, jstring id)
{
    const char *ci = str_get(env, id);
    engine_log(env, "nativeGetUniqueIdCallback(%s, %s)", ok ? "true" : "false", ci);
    str_free(env, id, ci);
}

JNIEXPORT void JNICALL HELPER(nativeAlertViewOnClick)(JNIEnv *env, jclass c, jint index)
{
    engine_log(env, "nativeAlertViewOnClick(%d)", index);
}

JNIEXPORT void JNICALL HELPER(nativeWebBrowserCloseClick)(JNIEnv *env, jclass c, jint fps)
{
    engine_log(env, "nativeWebBrowserCloseClick(%d)", fps);
}

JNIEXPORT void JNICALL HELPER(nativeLogToEngine)(JNIEnv *env, jclass c, jstring msg)
{
    log_str(env, "nativeLogToEngine", msg);
}

JNIEXPORT void JNICALL HELPER(nativeSetEditTextDialogResult)(JNIEnv *env, jclass c, jbyteArray text)
{
    jsize n = text == NULL ? 0 : (*env)->GetArrayLength(env, text);
    char buf[4096];
    if (n >= (jsize)sizeof buf)
        n = sizeof buf - 1;
    if (n > 0)
        (*env)->GetByteArrayRegion(env, text, 0, n, (jbyte *)buf);
    buf[n] = 0;
    engine_log(env, "nativeSetEditTextDialogResult(%s)", buf);
}

JNIEXPORT jstring JNICALL HELPER(nativePayResultGetInfo)(JNIEnv *env, jclass c, jstring response, jstring key)
{
    log_str2(env, "nativePayResultGetInfo", response, key);
    jstring empty = (*env)->NewStringUTF(env, "");
    if (response == NULL || key == NULL)
        return empty;
    jclass json = (*env)->FindClass(env, "org/json/JSONObject");
    if (json == NULL) {
        (*env)->ExceptionClear(env);
        return empty;
    }
    jmethodID ctor = (*env)->GetMethodID(env, json, "<init>", "(Ljava/lang/String;)V");
    jobject obj = (*env)->NewObject(env, json, ctor, response);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return empty;
    }
    jmethodID opt = (*env)->GetMethodID(env, json, "optString", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    return (jstring)(*env)->CallObjectMethod(env, obj, opt, key, empty);
}

JNIEXPORT jstring JNICALL HELPER(nativeStrDesEncrypt)(JNIEnv *env, jclass c, jstring data, jstring key)
{
    log_str2(env, "nativeStrDesEncrypt", data, key);
    const char *cd = data == NULL ? "" : (*env)->GetStringUTFChars(env, data, NULL);
    size_t n = strlen(cd);
    char hex[2 * 4096 + 1];
    if (n > 4096)
        n = 4096;
    for (size_t i = 0; i < n; i++)
        sprintf(hex + 2 * i, "%02x", (unsigned char)cd[i]);
    hex[2 * n] = 0;
    if (data != NULL)
        (*env)->ReleaseStringUTFChars(env, data, cd);
    return (*env)->NewStringUTF(env, hex);
}

JNIEXPORT void JNICALL RENDERER(nativeInit)(JNIEnv *env, jclass c, jint w, jint h)
{
    engine_log(env, "nativeInit(%d, %d)", w, h);
}

JNIEXPORT void JNICALL RENDERER(nativeRender)(JNIEnv *env, jclass c)
{
    engine_log(env, "nativeRender()");
}

JNIEXPORT void JNICALL RENDERER(nativeOnPause)(JNIEnv *env, jclass c)
{
    engine_log(env, "nativeOnPause()");
}

JNIEXPORT void JNICALL RENDERER(nativeOnResume)(JNIEnv *env, jclass c)
{
    engine_log(env, "nativeOnResume()");
}

JNIEXPORT void JNICALL Java_com_zallarix_plugin_IAPWrapper_nativeOnPayResult(JNIEnv *env, jclass c, jstring plugin, jint ret, jstring msg)
{
    log_result(env, "nativeOnPayResult", plugin, ret, msg);
}

JNIEXPORT void JNICALL Java_com_zallarix_plugin_IAPWrapper_nativeOnGetOrderIdResult(JNIEnv *env, jclass c, jstring plugin, jboolean ok, jstring msg)
{
    const char *cp = str_get(env, plugin), *cm = str_get(env, msg);
    engine_log(env, "nativeOnGetOrderIdResult(%s, %s, %s)", cp, ok ? "true" : "false", cm);
    str_free(env, plugin, cp);
    str_free(env, msg, cm);
}

JNIEXPORT void JNICALL Java_com_zallarix_plugin_ShareWrapper_nativeOnShareResult(JNIEnv *env, jclass c, jstring plugin, jint ret, jstring msg)
{
    log_result(env, "nativeOnShareResult", plugin, ret, msg);
}

/* Lua bridge: a retain count per function id. */
#define MAX_LUA_FUNCTIONS 256
static struct { int id; int count; } lua_refs[MAX_LUA_FUNCTIONS];

static int *lua_count(int id, int create)
{
    int free_slot = -1;
    for (int i = 0; i < MAX_LUA_FUNCTIONS; i++) {
        if (lua_refs[i].count > 0 && lua_refs[i].id == id)
            return &lua_refs[i].count;
        if (lua_refs[i].count == 0 && free_slot < 0)
            free_slot = i;
    }
    if (!create || free_slot < 0)
        return NULL;
    lua_refs[free_slot].id = id;
    return &lua_refs[free_slot].count;
}

JNIEXPORT jint JNICALL LUA(retainLuaFunction)(JNIEnv *env, jclass c, jint id)
{
    int *n = lua_count(id, 1);
    int count = n == NULL ? -1 : ++*n;
    engine_log(env, "retainLuaFunction(%d) = %d", id, count);
    return count;
}

JNIEXPORT jint JNICALL LUA(releaseLuaFunction)(JNIEnv *env, jclass c, jint id)
{
    int *n = lua_count(id, 0);
    int count = n == NULL ? 0 : --*n;
    engine_log(env, "releaseLuaFunction(%d) = %d", id, count);
    return count;
}

JNIEXPORT jint JNICALL LUA(callLuaFunctionWithString)(JNIEnv *env, jclass c, jint id, jstring value)
{
    const char *cv = str_get(env, value);
    int ok = lua_count(id, 0) != NULL;
    engine_log(env, "callLuaFunctionWithString(%d, %s) = %d", id, cv, ok ? 0 : -1);
    str_free(env, value, cv);
    return ok ? 0 : -1;
}

JNIEXPORT jint JNICALL LUA(callLuaGlobalFunctionWithString)(JNIEnv *env, jclass c, jstring name, jstring value)
{
    log_str2(env, "callLuaGlobalFunctionWithString", name, value);
    return 0;
}
