/*
 * Fixed settings for resource handling: the app resource folder name, the update subfolder, a
 * debug flag and the asset paths copied out.
 */
package com.zallarix.pocketpet;

public class Constants {
    public static final String APP_RES_NAME = "com.zallarix.pocketpet"; // 应用内部资源文件夹名称，请根据实际项目名称修改
    public static final String APP_RES_UPDATE_PATH = "Resources";
    public static final boolean APP_DEBUG_FLAG = true;

    public static final String[] copyList = { // copy资源列表要修改
    "Script/data.fls", "Music", "ini", "paklist.ini", "Resources.pak" };

}
