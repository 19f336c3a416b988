/*
 * Reads and writes the chat's cached strings in one private preferences file, "JChat_configs",
 * reached through the application's context. Each setter stores one key. Each getter returns that
 * key's string, or null when it was never stored.
 */
package jiguang.chat.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.eltavik.dailyscreen.DemoApplication;

/**
 * The chat's cached values: the registered IM name and password, the first-login mark, the
 * cached password and avatar path.
 */
public class SharePreferenceManager {

    private static final String CACHED_PSW = "cached_psw";
    private static final String CACHED_AVATAR_PATH = "cached_avatar_path";
    private static final String REGISTER_NAME = "register_name";
    private static final String REGISTER_PASS = "register_pass";
    private static final String FRIST_LOGIN = "frist_login";

    /**
     * Looked up again on each call. It depends on DemoApplication.getContext() returning a
     * context, so it cannot be used before the application provides one.
     */
    private static SharedPreferences sp() {
        return DemoApplication.getContext().getSharedPreferences("JChat_configs", Context.MODE_PRIVATE);
    }

    public static void setCachedPsw(String psw) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after this sees the new value.
        sp().edit().putString(CACHED_PSW, psw).apply();
    }

    public static void setCachedAvatarPath(String path) {
        sp().edit().putString(CACHED_AVATAR_PATH, path).apply();
    }

    public static String getRegistrName() {
        // Null, not an empty string, when no name was stored.
        return sp().getString(REGISTER_NAME, null);
    }

    public static void setRegisterName(String name) {
        sp().edit().putString(REGISTER_NAME, name).apply();
    }

    public static String getRegistePass() {
        return sp().getString(REGISTER_PASS, null);
    }

    public static void setRegistePass(String pass) {
        sp().edit().putString(REGISTER_PASS, pass).apply();
    }

    public static String getFristLogin() {
        return sp().getString(FRIST_LOGIN, null);
    }

    public static void setFristLogin(String value) {
        sp().edit().putString(FRIST_LOGIN, value).apply();
    }
}
