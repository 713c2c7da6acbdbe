/*
 * Stores app settings as key/value rows in a table named shared_prefs and offers typed get and put
 * methods much like SharedPreferences. Instance methods go through the shared DatabaseManager. The
 * static overloads take a net.sqlcipher SQLiteDatabase, and DbMigrator and importFromCursor use
 * them to copy a SharedPreferences file or another cursor's rows into a given database. Each put
 * checks contains first and then updates or inserts, which keeps one row per key. The named
 * synchronized accessors build their keys, some suffixed with the version name or prefixed with
 * the current user name, and several mirror values into PrefsUtils.
 */
package com.veldanix.jmb.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.framework.database.DatabaseManager;
import com.veldanix.jmb.framework.logging.Logger;
import com.veldanix.jmb.logic.user.db.UserDbHelper;
import com.veldanix.jmb.logic.user.model.UserInfo;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

public class SharedPrefsDbUtil {

    private static final String LOG_TAG = "SharedPreferencesDBUtil";

    public static final String TABLE_NAME = "shared_prefs";
    private static final String COLUMN_KEY = "key";
    private static final String COLUMN_VALUE = "value";

    /**
     * Both columns are TEXT and the key has no uniqueness constraint. The put methods keep one row
     * per key by calling contains before choosing update or insert. Numbers and booleans also pass
     * through this TEXT column and are read back with getInt or getLong.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + "("
            + COLUMN_KEY + " TEXT," + COLUMN_VALUE + " TEXT)";

    /**
     * The shared database manager, captured once at construction; every instance read and write
     * goes through it.
     */
    private DatabaseManager database;
    /**
     * The application context, used to read the version name for version-suffixed keys and to
     * notify PrefsUtils.
     */
    private Context context;

    /**
     * Runs once, when SingletonHolder is first loaded, and needs AppDroid.getInstance() to return
     * a live instance at that moment.
     */
    private SharedPrefsDbUtil () {
        database = DatabaseManager.getInstance();
        context = AppDroid.getInstance().getApplicationContext();
    }

    /**
     * Returns the lazily created singleton. The JVM initializes SingletonHolder once, on the first
     * call, so creating it needs no explicit locking.
     */
    public static SharedPrefsDbUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final SharedPrefsDbUtil INSTANCE = new SharedPrefsDbUtil();
    }

    /**
     * 查询指定的数据项是否存在
     * @param key 存储数据的key
     * @return 是否存在
     */
    public boolean contains(String key) {
        // A query failure is logged and reported as false, so a put that follows a failed check
        // takes the insert path.
        Cursor cursor = null;
        boolean result = false;
        try {
            // Counts every row with this key, and more than zero rows means the key is present.
            cursor = database.query(TABLE_NAME, null, COLUMN_KEY + "=?", new String[]{key}, null, null, null);
            if (cursor.getCount() > 0) {
                result = true;
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Does the same check against a caller-supplied database handle instead of the shared manager,
     * so the static put overloads can use it while writing into that database.
     */
    public static boolean contains(SQLiteDatabase db, String key) {
        Cursor cursor = null;
        boolean result = false;
        try {
            cursor = DatabaseManager.query(db,TABLE_NAME, null, COLUMN_KEY + "=?",
                    new String[]{key}, null, null, null);
            if (cursor.getCount() > 0) {
                result = true;
            }
        } catch (Exception e) {
           Logger.e(LOG_TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 从数据库中删除指定的数据
     * @param key
     */
    private void deleteRow(String key) {
        try {
            // Removes every row whose key matches; a missing key deletes nothing and is not an
            // error.
            database.delete(TABLE_NAME, COLUMN_KEY + "=?", new String[]{key});
        } catch (Exception e) {
            Logger.e(LOG_TAG, e);
        }
    }

    public boolean getBoolean(String key, boolean defValue) {
        Cursor cursor = null;
        // Starting at the default means an absent key or a failed query returns defValue.
        boolean result = defValue;
        try {
            cursor = database.query(TABLE_NAME, null, COLUMN_KEY + "=?", new String[]{key}, null, null, null);
            // 由于KEY字段是唯一的，所以最多只需要查询一条记录，故此处直接调用cursor.moveToNext()方法
            // 进行了数据查询
            while (cursor.moveToNext()) {
                // Reads the stored value as an integer, where 1 gives true and any other number,
                // such as 0, gives false. putBoolean stores a Boolean through ContentValues, which
                // writes it as 1 or 0.
                int val = cursor.getInt(cursor.getColumnIndex(COLUMN_VALUE));
                result = val == 1 ? true : false;
                break;
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public void putBoolean(String key, boolean value) {
        try {
            // An existing row is updated in place and otherwise a new row is inserted. An
            // exception in either step is logged and the write is dropped.
            if (contains(key)) {
                // exists
                ContentValues cv = new ContentValues();
                cv.put(COLUMN_VALUE, value);
                database.update(TABLE_NAME, cv, COLUMN_KEY + "=?", new String[]{key});
            } else {
                // not exists
                ContentValues cv = new ContentValues();
                cv.put(COLUMN_KEY, key);
                cv.put(COLUMN_VALUE, value);
                database.insert(TABLE_NAME, cv);
            }
        } catch (Exception e) {
           Logger.e(LOG_TAG, e);
        }
    }

    /**
     * Synchronized wrapper over deleteRow, so a removal does not interleave with the synchronized
     * accessors below.
     */
    public synchronized void remove(String key) {
        deleteRow(key);
    }

    /**
     * Static form that writes to the given database and never touches the shared DatabaseManager
     * instance or the singleton.
     */
    public static void putBoolean(SQLiteDatabase db, String key, boolean value) {
        try {
            if (contains(db, key)) {
                // exists
                ContentValues cv = new ContentValues();
                cv.put(COLUMN_VALUE, value);
                DatabaseManager.update(db, TABLE_NAME, cv, COLUMN_KEY + "=?", new String[]{key});
            } else {
                // not exists
                ContentValues cv = new ContentValues();
                cv.put(COLUMN_KEY, key);
                cv.put(COLUMN_VALUE, value);
                DatabaseManager.insert(db, TABLE_NAME, cv);
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG, e);
        }
    }

    public String getString(String key, String defValue) {
        Cursor cursor = null;
        // An absent key returns defValue. A row whose value is NULL returns null rather than the
        // default, because getString's result is assigned directly.
        String result = defValue;
        try {
            cursor = database.query(TABLE_NAME, new String[]{COLUMN_VALUE}, COLUMN_KEY + "=?",
                    new String[]{key}, null, null, null);
            // 由于KEY字段是唯一的，所以最多只需要查询一条记录，故此处直接调用cursor.moveToNext()方法
            // 进行了数据查询
            while (cursor.moveToNext()) {
                result = cursor.getString(cursor.getColumnIndex(COLUMN_VALUE));
                break;
            }
        } catch (Exception e) {
           Logger.e(LOG_TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public void putString(String key, String value) {
        try {
            if (contains(key)) {
                // exists
                ContentValues cv = new ContentValues();
                cv.put(COLUMN_VALUE, value);
                database.update(TABLE_NAME, cv, COLUMN_KEY + "=?", new String[]{key});
            } else {
                // not exists
                ContentValues cv = new ContentValues();
                cv.put(COLUMN_KEY, key);
                cv.put(COLUMN_VALUE, value);
                database.insert(TABLE_NAME, cv);
            }
        } catch (Exception e) {
           Logger.e(LOG_TAG, e);
        }
    }

    /**
     * 只有key不存在的时候才会插入到表中
     * @param key
     * @param value
     */
    public void putStringIfAbsent(String key, String value) {
        try {
            // Unlike putString, this leaves an existing row untouched even when its value differs.
            if (!contains(key)) {
                // not exists
                ContentValues cv = new ContentValues();
                cv.put(COLUMN_KEY, key);
                cv.put(COLUMN_VALUE, value);
                database.insert(TABLE_NAME, cv);
            }
        } catch (Exception e) {
           Logger.e(LOG_TAG, e);
        }
    }

    /**
     * Used by DbMigrator and importFromCursor to copy string entries into one specific database.
     */
    public static void putString(SQLiteDatabase db, String key, String value) {
        try {
            if (contains(db, key)) {
                // exists
                ContentValues cv = new ContentValues();
                cv.put(COLUMN_VALUE, value);
                DatabaseManager.update(db, TABLE_NAME, cv, COLUMN_KEY + "=?", new String[]{key});
            } else {
                // not exists
                ContentValues cv = new ContentValues();
                cv.put(COLUMN_KEY, key);
                cv.put(COLUMN_VALUE, value);
                DatabaseManager.insert(db, TABLE_NAME, cv);
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG, e);
        }
    }

    public int getInt(String key, int defValue) {
        Cursor cursor = null;
        int result = defValue;
        try {
            cursor = database.query(TABLE_NAME, new String[]{COLUMN_VALUE}, COLUMN_KEY + "=?",
                    new String[]{key}, null, null, null);
            // 由于KEY字段是唯一的，所以最多只需要查询一条记录，故此处直接调用cursor.moveToNext()方法
            // 进行了数据查询
            while (cursor.moveToNext()) {
                // The cursor converts the stored TEXT value to an int, and a missing key keeps
                // defValue.
                result = cursor.getInt(cursor.getColumnIndex(COLUMN_VALUE));
                break;
            }
        } catch (Exception e) {
           Logger.e(LOG_TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public void putInt(String key, int value) {
        try {
            if (contains(key)) {
                // exists
                ContentValues cv = new ContentValues();
                cv.put(COLUMN_VALUE, value);
                database.update(TABLE_NAME, cv, COLUMN_KEY + "=?", new String[]{key});
            } else {
                // not exists
                ContentValues cv = new ContentValues();
                cv.put(COLUMN_KEY, key);
                cv.put(COLUMN_VALUE, value);
                database.insert(TABLE_NAME, cv);
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG, e);
        }
    }

    /**
     * Returns a boxed Long built from the primitive result, so the result is never null; it falls
     * back to the autoboxed default when no row exists.
     */
    public Long getLong(String key, long defValue) {
        Cursor cursor = null;
        long result = defValue;
        try {
            cursor = database.query(TABLE_NAME, new String[]{COLUMN_VALUE}, COLUMN_KEY + "=?",
                    new String[]{key}, null, null, null);
            // 由于KEY字段是唯一的，所以最多只需要查询一条记录，故此处直接调用cursor.moveToNext()方法
            // 进行了数据查询
            while (cursor.moveToNext()) {
                result = cursor.getLong(cursor.getColumnIndex(COLUMN_VALUE));
                break;
            }
        } catch (Exception e) {
           Logger.e(LOG_TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public void putLong(String key, long value) {
        try {
            if (contains(key)) {
                // exists
                ContentValues cv = new ContentValues();
                cv.put(COLUMN_VALUE, value);
                database.update(TABLE_NAME, cv, COLUMN_KEY + "=?", new String[]{key});
            } else {
                // not exists
                ContentValues cv = new ContentValues();
                cv.put(COLUMN_KEY, key);
                cv.put(COLUMN_VALUE, value);
                database.insert(TABLE_NAME, cv);
            }
        } catch (Exception e) {
           Logger.e(LOG_TAG, e);
        }
    }

    public static void putLong(SQLiteDatabase db, String key, long value) {
        try {
            if (contains(db, key)) {
                // exists
                ContentValues cv = new ContentValues();
                cv.put(COLUMN_VALUE, value);
                DatabaseManager.update(db, TABLE_NAME, cv, COLUMN_KEY + "=?", new String[]{key});
            } else {
                // not exists
                ContentValues cv = new ContentValues();
                cv.put(COLUMN_KEY, key);
                cv.put(COLUMN_VALUE, value);
                DatabaseManager.insert(db, TABLE_NAME, cv);
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG, e);
        }
    }

    /**
     * Helper for a one-way copy from the platform SharedPreferences store into the shared_prefs
     * table of a given database.
     */
    public static class DbMigrator {

        SharedPrefsDbUtil owner = null;

        /**
         * Reads the whole preferences file named SharedPreferencesUtil and writes each String,
         * Long or Boolean entry with the matching static put. Entries of any other type, such as
         * Integer, Float or string sets, are not copied. Keys already in the target are
         * overwritten and missing ones are inserted, while the source file is left unmodified.
         */
        public static void copyAllToDatabase(SQLiteDatabase db) {
            SharedPreferences sp = AppDroid.getInstance().getApplicationContext()
                    .getSharedPreferences("SharedPreferencesUtil", Context.MODE_PRIVATE);
            Map<String, ?> allPrefs = sp.getAll();

            for (String key : allPrefs.keySet()) {
                Object valueObj = allPrefs.get(key);

                if (valueObj instanceof String) {
                    putString(db, key, (String)valueObj);
                } else if (valueObj instanceof Long) {
                    putLong(db, key, (Long)valueObj);
                } else if (valueObj instanceof Boolean) {
                    putBoolean(db, key, (Boolean)valueObj);
                }
            }
        }

        private static void putBoolean(SQLiteDatabase db, String key, boolean value) {
            SharedPrefsDbUtil.putBoolean(db, key, value);
        }

        private static void putString(SQLiteDatabase db, String key, String value) {
            SharedPrefsDbUtil.putString(db, key, value);
        }

        private static void putLong(SQLiteDatabase db, String key, long value) {
            SharedPrefsDbUtil.putLong(db, key, value);
        }
    }

    /**
     * Defaults to true, so the tip counts as pending until setGpsOpenTip(false) stores otherwise.
     */
    public synchronized boolean isGpsOpenTip() {
       return getBoolean("GPS_OPEN_TIP", true);
    }

    public synchronized void setGpsOpenTip(boolean flag) {
        putBoolean("GPS_OPEN_TIP", flag);
    }

    /**
     * The key is suffixed with the version name from DeviceUtils. Each distinct version name
     * therefore starts with no row and reads the default true until markFirstInstallDone stores
     * false for it.
     */
    public synchronized boolean isFirstInstall() {
        String key = "FIRST_INSTALL" + DeviceUtils.getVersionName(context);
        return getBoolean(key, true);
    }

    public synchronized void markFirstInstallDone() {
        putBoolean("FIRST_INSTALL" + DeviceUtils.getVersionName(context), false);
    }

    public synchronized boolean isFirstNavigate() {
        return getBoolean("FIRST_NAVIGATE" + DeviceUtils.getVersionName(context), true);
    }

    public synchronized void markFirstNavigateDone() {
        putBoolean("FIRST_NAVIGATE" + DeviceUtils.getVersionName(context), false);
    }

    /**
     * Reads the flag and, when it is true, mirrors it into PrefsUtils on every read. A false value
     * is not pushed, so this method never clears PrefsUtils.
     */
    public synchronized boolean isHasNewVersion() {
        boolean result = getBoolean("isHasNewVersion", false);
        syncNewVersionFlag(result);
        return result;
    }

    /**
     * Sets the flag in the table and mirrors it into PrefsUtils at once.
     */
    public synchronized void setHasNewVersion() {
        putBoolean("isHasNewVersion", true);
        syncNewVersionFlag(true);
    }

    /**
     * Stores true under the unsuffixed key and mirrors the agreement into PrefsUtils.
     */
    public synchronized void markFirstPrivacy() {
        putBoolean("FIRST_PRIVACY", true);
        syncPrivacyFlag(true);
    }

    public synchronized boolean isFirstPrivacy() {
        // Any of the three suffixed keys set to true counts as agreement and ends the check early.
        // The unsuffixed FIRST_PRIVACY key decides only when all three are false or absent.
        if (getBoolean("FIRST_PRIVACY45", false) ||
                getBoolean("FIRST_PRIVACY46", false) ||
                getBoolean("FIRST_PRIVACY50", false)) {
            syncPrivacyFlag(true);
            return true;
        }
        boolean privacy = getBoolean("FIRST_PRIVACY", false);
        syncPrivacyFlag(privacy);
        return privacy;
    }

    /**
     * Stores false, which isFirstShowFloatView reads as already shown; the default true means not
     * yet shown.
     */
    public synchronized void markFloatViewShown() {
        putBoolean("FIRST_SHOWFLOATVIEW", false);
    }

    public synchronized boolean isFirstShowFloatView() {
        return getBoolean("FIRST_SHOWFLOATVIEW", true);
    }

    /**
     * Version-suffixed like the first-install flag, so it is pending (true) for each new version
     * name until markUpdateDescRead runs.
     */
    public synchronized boolean isUpdateDescPending() {
        return getBoolean("UPDATE_DESC" + DeviceUtils.getVersionName(context), true);
    }

    public synchronized void markUpdateDescRead() {
        putBoolean("UPDATE_DESC" + DeviceUtils.getVersionName(context), false);
    }

    public synchronized void setLastTotalSend(long value, Context ctx) {
        putLong("last_total_send", value);
    }

    /**
     * Delegates using the stored application context.
     */
    public synchronized void setLastTotalSend(long value) {
        setLastTotalSend(value, context);
    }

    /**
     * Defaults to 0 when nothing has been recorded.
     */
    public synchronized long getLastTotalSend() {
        return getLong("last_total_send", 0);
    }

    public synchronized void setLastTotalReceive(long value, Context ctx) {
        putLong("last_total_receive", value);
    }

    public synchronized void setLastTotalReceive(long value) {
        setLastTotalReceive(value, context);
    }

    public synchronized long getLastTotalReceive() {
        return getLong("last_total_receive", 0);
    }

    /**
     * Looks up the user for the selected city code through UserDbHelper and returns null when no
     * matching user is found. The nested call re-enters this object's monitor, which Java allows,
     * and it also mirrors the city code into PrefsUtils.
     */
    public synchronized String getUserPhone() {
        UserInfo userInfo = UserDbHelper.getInstance().
                findByCityCode(SharedPrefsDbUtil.getInstance().getSelectedCityCode());
        return userInfo != null ? userInfo.getPhone() : null;
    }

    public synchronized void setSettingPhone(String phone) {
        putString("setting_phone", phone);
    }

    /**
     * Builds year-month-day from Calendar without padding. Calendar.MONTH is zero-based, so a day
     * in March gives a middle field of 2. isSignedToday builds the same format, and the two must
     * stay in step.
     */
    public synchronized void markSignDate(String username) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String date = year + "-" + month + "-" + day;
        putString("sign_date" + username, date);
    }

    /**
     * Stores an empty string, which never equals a built date, so isSignedToday returns false
     * afterwards.
     */
    public synchronized void clearSignDate(String username) {
        putString("sign_date" + username, "");
    }

    /**
     * Returns true only when the stored string equals today's string in markSignDate's format; an
     * absent key yields the empty default and false.
     */
    public synchronized boolean isSignedToday(String username) {

        String lastDate = getString("sign_date" + username, "");
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String date = year + "-" + month + "-" + day;
        return lastDate.equals(date);
    }

    public synchronized void setBusStation(double station) {
        // Stored as text via String.valueOf, so 12.0 becomes "12.0", and getBusStation parses it
        // back.
        putString("BUS_STATION", String.valueOf(station));
    }

    /**
     * An empty or absent value returns -1.0. A non-numeric stored string makes Double.valueOf
     * throw NumberFormatException to the caller.
     */
    public synchronized double getBusStation() {
        String station = getString("BUS_STATION", "");
        if (!StringUtils.isEmpty(station)) {
            return Double.valueOf(station);
        } else {
            return -1.0;
        }
    }

    public synchronized void setMapMode(boolean isNightMode) {
       putBoolean("map_mode", isNightMode);
    }

    public synchronized boolean isMapMode() {
        return getBoolean("map_mode", false);
    }

    /**
     * setPushService and setPushServiceEnabled write the same push_service key, and both
     * isPushServiceEnabled overloads read it with a default of true.
     */
    public synchronized void setPushService(boolean val) {
        putBoolean("push_service", val);
    }

    public synchronized boolean isPushServiceEnabled() {
        return getBoolean("push_service", true);
    }

    public synchronized boolean isPushServiceEnabled(Context ctx) {
        return getBoolean("push_service", true);
    }

    public synchronized void setPushServiceEnabled(boolean val) {
        putBoolean("push_service", val);
    }

    public synchronized boolean isSignServiceEnabled() {
        return getBoolean("sign_service", true);
    }

    /**
     * Suffixes the caller's key with the version name, so a visit is remembered per version;
     * isFeatureVisited must be called with the same base key.
     */
    public synchronized void markFeatureVisited(String key) {
        String k = key + DeviceUtils.getVersionName(context);
        putBoolean(k, true);
    }

    public synchronized boolean isFeatureVisited(String key) {
        String k = key + DeviceUtils.getVersionName(context);
        return getBoolean(k, false);
    }

    public synchronized boolean isSubwayNewVisited() {
        return getBoolean("subway_new_visited", false);
    }

    public synchronized void markSubwayNewVisited() {
        putBoolean("subway_new_visited", true);
    }

    /**
     * The current user name from AppDroid prefixes the key, which makes the setting per user, so
     * AppDroid must have user info set when this is called.
     */
    public synchronized boolean isGesturePwdOpened() {
        return getBoolean(
                AppDroid.getInstance().getUserInfo().getName() + "_is_gesture_pwd_opened", false);
    }

    public synchronized void setGesturePwdOpened(boolean val) {
        putBoolean(
                AppDroid.getInstance().getUserInfo().getName() + "_is_gesture_pwd_opened", val);
    }

    public synchronized boolean isGestureTrajectoryShown() {
        return getBoolean(
                AppDroid.getInstance().getUserInfo().getName() + "_show_gesture_trajectory", false);
    }

    public synchronized void setGestureTrajectoryShown(boolean val) {
        putBoolean(
                AppDroid.getInstance().getUserInfo().getName() + "_show_gesture_trajectory", val);
    }

    /**
     * Each read pushes the current value into PrefsUtils, including the empty default or null,
     * which keeps that copy aligned with this table.
     */
    public synchronized String getSelectedCityCode() {
        String code = getString("selected_city_code", "");
        syncCityCode(code);
        return code;
    }

    public synchronized void setSelectedCityCode(String cityCode) {
        putString("selected_city_code", cityCode);
        syncCityCode(cityCode);
    }

    /**
     * An alias for the selected city code, so it also mirrors the code into PrefsUtils.
     */
    public synchronized String getCityId() {
        return getSelectedCityCode();
    }

    /**
     * TextUtils.isEmpty treats both null and empty as unselected.
     */
    public synchronized boolean isCitySelected() {
        return !TextUtils.isEmpty(getSelectedCityCode());
    }

    /**
     * Stores a NULL value instead of deleting the row, so later reads return null rather than the
     * empty default, while isCitySelected still reports false.
     */
    public synchronized void clearCitySelection() {
        setSelectedCityCode(null);
    }

    /** 上次使用的城市服务地址 */
    public synchronized String getServerUrl() {
        return getString("server_url", "");
    }

    public synchronized void setServerUrl(String url) {
        putString("server_url", url);
    }

    public synchronized String getMgInfo() {
        return getString("is_show_mginfo", "");
    }

    public synchronized void setMgInfo(String response) {
        putString("is_show_mginfo", response);
    }

    public synchronized String getIpAddress() {
        // The default is null, not empty, so callers must handle null when no address was stored.
        return getString("ip_address", null);
    }

    public synchronized void setIpAddress(String ipAddress) {
        putString("ip_address", ipAddress);
    }

    public synchronized void setGestureKey(String gestureKey) {
        putString(
                AppDroid.getInstance().getUserInfo().getName() + "_gesture_key", gestureKey);
    }

    /**
     * Returns null when this user has no stored gesture key.
     */
    public synchronized String getGestureKey() {
        return getString(
                AppDroid.getInstance().getUserInfo().getName() + "_gesture_key", null);
    }

    /**
     * Deletes the row outright rather than storing an empty value, so getGestureKey falls back to
     * its null default.
     */
    public synchronized void clearGestureKey() {
        deleteRow(
                AppDroid.getInstance().getUserInfo().getName() + "_gesture_key");
    }

    /**
     * Stored as decimal text, so 3 becomes "3".
     */
    public synchronized void setRingKey(int ringKey) {
        putString(
                AppDroid.getInstance().getUserInfo().getName() + "_ring_key", String.valueOf(ringKey));
    }

    /**
     * The default "0" parses to 0 when no ring key exists. Integer.parseInt throws
     * NumberFormatException for text that is not an integer.
     */
    public synchronized int getRingKey() {
        String ringKey = getString(
                AppDroid.getInstance().getUserInfo().getName() + "_ring_key", "0");

        return Integer.parseInt(ringKey);
    }

    public synchronized void setVibrate(boolean booleanExtra) {
        putBoolean(AppDroid.getInstance().getUserInfo().getName() + "_is_vibrate", booleanExtra);
    }

    public synchronized boolean isVibrate() {
        return getBoolean(AppDroid.getInstance().getUserInfo().getName() + "_is_vibrate", false);
    }

    public synchronized void setRingdown(boolean booleanExtra) {
        putBoolean(AppDroid.getInstance().getUserInfo().getName() + "_is_ringdown", booleanExtra);
    }

    public synchronized boolean isRingdown() {
        return getBoolean(AppDroid.getInstance().getUserInfo().getName() + "_is_ringdown", false);
    }

    /**
     * Returns the stored id when there is one. Otherwise it generates an id, may shorten it, and
     * stores it so later calls return the same value.
     */
    public synchronized String getDeviceId() {
        String id = getString("device_id", "");
        if (TextUtils.isEmpty(id)) {
            id = StringUtils.generateDeviceId();
            // Only ids longer than 40 characters with at least three dash-separated segments are
            // shortened, by dropping the first and last segments and rejoining the middle ones
            // with dashes. For an id split into s0-s1-s2-s3, length is 3, and the loop appends s1,
            // a dash, then s2, giving s1-s2.
            if (!TextUtils.isEmpty(id) && id.length() > 40) {
                String[] array = id.split("-");
                if (array.length > 2) {
                    StringBuilder sb = new StringBuilder();
                    // 去掉第0段和最后一段，中间各段用"-"重新连接
                    int length = array.length - 1;
                    for (int i = 1; i < length; ++i) {
                        sb.append(array[i]);
                        if (i != (length-1)) {
                            sb.append("-");
                        }
                    }
                    id = sb.toString();
                }
            }
            // Stored even when generation returns empty or null, and the next call then generates
            // again because an empty id counts as absent.
            putString("device_id", id);
        }
        return id;
    }

    /**
     * Returns an empty string when no OAID has been stored.
     */
    public synchronized String getOaid() {
        return getString("oaid", "");
    }

    public synchronized void setOaid(String oaid) {
        putString("oaid", oaid);
    }

    /**
     * A read-modify-write under the instance lock: with 3 stored and newAmount 2 it writes and
     * returns 5. Negative amounts subtract, and an int overflow wraps.
     */
    public synchronized int addUnreadAmount(int newAmount) {
        int amount = getInt("ym_unread_amount", 0);
        amount += newAmount;
        putInt("ym_unread_amount", amount);
        return amount;
    }

    /**
     * Resets by writing 0 rather than deleting, so the row stays in the table.
     */
    public synchronized void clearUnreadAmount() {
        putInt("ym_unread_amount", 0);
    }

    /**
     * Copies key/value rows from a source cursor into the given database and takes ownership of
     * the cursor, which is closed in finally whether or not copying succeeds. A null cursor is
     * ignored.
     */
    public void importFromCursor(Cursor fromCursor, SQLiteDatabase inSQLiteDatabase) {
        if (fromCursor == null) {
            return;
        }

        try {
            // Rows are collected by key first, so when the source holds duplicate keys the last
            // row read wins.
            Map<String, Object> allItems = new HashMap<>();

            while (fromCursor.moveToNext()) {
                // Both columns are read with getString, so each non-null value is a String and
                // goes through putString. A NULL value fails every instanceof check and its key is
                // skipped.
                String key = fromCursor.getString(fromCursor.getColumnIndex(SharedPrefsDbUtil.COLUMN_KEY));
                String value = fromCursor.getString(fromCursor.getColumnIndex(SharedPrefsDbUtil.COLUMN_VALUE));

                allItems.put(key, value);
            }

            for (String key : allItems.keySet()) {
                Object valueObj = allItems.get(key);

                if (valueObj instanceof String) {
                    SharedPrefsDbUtil.putString(inSQLiteDatabase, key, (String)valueObj);
                } else if (valueObj instanceof Long) {
                    SharedPrefsDbUtil.putLong(inSQLiteDatabase, key, (Long) valueObj);
                } else if (valueObj instanceof Boolean) {
                    SharedPrefsDbUtil.putBoolean(inSQLiteDatabase, key, (Boolean)valueObj);
                }
            }

        } catch (Exception e) {
            Logger.e(LOG_TAG, e);
        } finally {
            if (fromCursor != null) {
                fromCursor.close();
            }
        }
    }

    // 仅在标志为true时通知PrefsUtils
    private void syncPrivacyFlag(boolean agreed) {
        // Only agreement is forwarded, and false returns early, so this class never resets the
        // PrefsUtils flag.
        if (!agreed) {
            return;
        }
        PrefsUtils.setAgreePrivacy(context);
    }

    // 仅在标志为true时通知PrefsUtils
    private void syncNewVersionFlag(boolean hasNewVersion) {
        if (!hasNewVersion) {
            return;
        }
        PrefsUtils.setHasNewVersion(context);
    }

    /**
     * Forwards the value in every case, including empty or null, so clearing the city here also
     * passes null to PrefsUtils.
     */
    private void syncCityCode(String cityCode) {
        PrefsUtils.saveSelectedCityCode(context, cityCode);
    }
}
