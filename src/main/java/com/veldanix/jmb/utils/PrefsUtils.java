/*
 * Stores app flags plus JSON-serialised UserInfo and CityInfo in one SharedPreferences file named
 * TEMP_PREFS_NAME. init caches that instance, and getPrefs falls back to opening the file by name,
 * so every method also works before init. Typed helpers wrap single keys, and objects pass through
 * Gson in toJson and fromJson. deleteTempPrefsFile empties and removes the file, after which reads
 * return their defaults.
 */
package com.veldanix.jmb.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.veldanix.jmb.framework.logging.Logger;
import com.veldanix.jmb.logic.city.model.CityInfo;
import com.veldanix.jmb.logic.user.model.UserInfo;

import java.io.File;
import java.lang.reflect.Type;

/**
 * SharedPreference相关存储操作
 *
 */

public class PrefsUtils {

    private static final String TEMP_PREFS_NAME = "temp_data_for_db_upgrade";

    private static final String USER_INFO_KEY = "user_info";
    private static final String AGREE_PRIVACY_KEY = "agree_privacy";
    private static final String HAS_NEW_VERSION_KEY = "has_new_version";
    private static final String SELECTED_CITY_INFO_KEY = "selected_city_info";
    private static final String SELECTED_CITY_CODE_KEY = "selected_city_code";

    /**
     * Set only by init; the Context arguments elsewhere matter only while this is still null.
     */
    private static SharedPreferences sharedPrefs;

    private PrefsUtils(){}

    public static void init(Context context) {
        sharedPrefs = context.getSharedPreferences(TEMP_PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void saveUserInfo(Context context, UserInfo userInfo) {
        String value = null;
        if (userInfo != null) {
            value = PrefsUtils.toJson(userInfo);
        }
        // A null user is stored as "" rather than removed, and getUserInfo reads that back as
        // null.
        PrefsUtils.putValue(context, USER_INFO_KEY, value == null ? "" : value);
    }

    public static UserInfo getUserInfo(Context context) {
        // Returns null when nothing is stored, and also when the JSON no longer parses, since
        // fromJson swallows JsonParseException.
        return PrefsUtils.fromJson(PrefsUtils.getString(context, USER_INFO_KEY, ""), UserInfo.class);
    }

    public static void saveOrUpdateUserInfo(Context context, UserInfo userInfo) {
        // With no stored record, the whole userInfo is saved as given.
        UserInfo storedUserInfo = getUserInfo(context);
        if (storedUserInfo == null) {
            saveUserInfo(context, userInfo);
        } else {

            /*
             * 只更新密码
             */
            storedUserInfo.setPassword(userInfo.getPassword());

            // userInfo must be non-null on this path because its password is read; the stored
            // record is written back with its other fields kept.
            saveUserInfo(context, storedUserInfo);
        }
    }

    public static void setAgreePrivacy(Context context) {
        putValue(context, AGREE_PRIVACY_KEY, true);
    }

    public static boolean isAgreePrivacy(Context context) {
        return getBoolean(context, AGREE_PRIVACY_KEY, false);
    }

    public static void saveSelectedCityInfo(Context context, CityInfo cityInfo) {
        // A null cityInfo is written as Gson's text "null", which fromJson reads back as null.
        putValue(context, SELECTED_CITY_INFO_KEY, toJson(cityInfo));
    }

    public static CityInfo getSelectedCityInfo(Context context) {
        return fromJson(getString(context, SELECTED_CITY_INFO_KEY, ""), CityInfo.class);
    }

    public static void saveSelectedCityCode(Context context, String cityCode) {
        putValue(context, SELECTED_CITY_CODE_KEY, cityCode == null ? "" : cityCode);
    }

    public static String getSelectedCityCode(Context context) {
        return getString(context, SELECTED_CITY_CODE_KEY, "");
    }

    public static void setHasNewVersion(Context context) {
        putValue(context, HAS_NEW_VERSION_KEY, true);
    }

    public static boolean hasNewVersion(Context context) {
        return getBoolean(context, HAS_NEW_VERSION_KEY, false);
    }

    /**
     * 统一存储数据
     * @param context
     * @param key
     * @param object
     */
    public static void putValue(Context context, String key, Object object) {
        SharedPreferences sp = getPrefs(context);
        SharedPreferences.Editor editor = sp.edit();
        // Dispatches on the runtime type so each value keeps its SharedPreferences type; any other
        // object is stored as its toString() text, and a null object reaches that call and throws
        // NullPointerException, so the save methods above pass "" instead.
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if(object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if(object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if(object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if(object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, object.toString());
        }
        // apply updates the in-memory values at once and writes the file in the background, so a
        // read right after sees the new value.
        editor.apply();
    }

    /**
     * 获取String类型数据
     *
     * @param context      上下文
     * @param key          存储key
     * @param defaultValue 默认值
     * @return value或者默认值
     */
    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences sp = getPrefs(context);
        // Reading a key that was stored under a different type throws ClassCastException; the same
        // holds for the other getters below.
        return sp.getString(key, defaultValue);
    }

    /**
     * 获取boolean类型数据
     *
     * @param context      上下文
     * @param key          存储key
     * @param defaultValue 默认值
     * @return value或者默认值
     */
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences sp = getPrefs(context);
        return sp.getBoolean(key, defaultValue);
    }

    /**
     * 获取int类型数据
     *
     * @param context      上下文
     * @param key          存储key
     * @param defaultValue 默认值
     * @return value或者默认值
     */
    public static int getInt(Context context, String key, int defaultValue) {
        SharedPreferences sp = getPrefs(context);
        return sp.getInt(key, defaultValue);
    }

    /**
     * 获取long类型数据
     *
     * @param context      上下文
     * @param key          存储key
     * @param defaultValue 默认值
     * @return value或者默认值
     */
    public static long getLong(Context context, String key, long defaultValue) {
        SharedPreferences sp = getPrefs(context);
        return sp.getLong(key, defaultValue);
    }

    /**
     * 删除存储的key
     *
     * @param context 上下文
     * @param key     存储key
     */
    public static void remove(Context context, String key) {
        SharedPreferences sp = getPrefs(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key).apply();
    }

    /**
     * 判断是否存在某key
     *
     * @param context 上下文
     * @param key     存储key
     * @return true of false
     */
    public static boolean contains(Context context, String key) {
        SharedPreferences sp = getPrefs(context);
        return sp.contains(key);
    }

    /**
     * 删除临时存储文件
     * @param context
     */
    public static void deleteTempPrefsFile(Context context) {
        // Builds the path as the app's data directory plus shared_prefs, the usual
        // SharedPreferences location; the in-memory values are cleared first so they are not
        // read or written back afterwards.
        getPrefs(context).edit().clear().commit();
        // The commit above is synchronous, so the cleared state is written before the file is
        // deleted; the cached sharedPrefs field is not reset.
        File prefsDir = new File(context.getFilesDir().getParent(), "shared_prefs");
        File prefsFile = new File(prefsDir, TEMP_PREFS_NAME + ".xml");
        Logger.log("SPUtils", "prefsFile exists = " + prefsFile.exists());
        if (prefsFile.exists()) {
            boolean success = prefsFile.delete();
            Logger.log("SPUtils", "delete file " + (success ? "success" : "failed"));
        }
    }

    public static <T> T fromJson(String json, Type type) {
        T object = null;
        try {
            Gson gson = new Gson();
            // A null or empty json gives null. JsonSyntaxException is a JsonParseException, so
            // malformed text also gives null. T is matched to type unchecked, so a caller
            // expecting another class fails with ClassCastException at its assignment.
            object = gson.fromJson(json, type);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        return object;
    }

    public static String toJson(Object object) {
        Gson gson = new Gson();
        return gson.toJson(object);
    }

    private static SharedPreferences getPrefs(Context context) {
        // Uses the same file name as init, so values written before and after init end up in one
        // file.
        return sharedPrefs == null ? context.getSharedPreferences(TEMP_PREFS_NAME,
                Context.MODE_PRIVATE) : sharedPrefs;
    }
}
