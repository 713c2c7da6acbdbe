/*
 * Stores user records in the user_info table, using the shared DatabaseManager for instance
 * methods and a caller-supplied SQLCipher database for the static ones. Instance writes find a row
 * by name plus city code. save uses the city code carried by the user, while update,
 * updatePassword and updateRemindIsPush use the city currently selected in SharedPrefsDbUtil, so
 * those three only touch the row for the selected city. The finders return the first matching row
 * mapped into a UserInfo, or null. saveToDatabase, and saveCursorToDatabase through it, replace
 * the whole table with one row.
 */
package com.veldanix.jmb.logic.user.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.framework.database.DatabaseManager;
import com.veldanix.jmb.framework.logging.Logger;
import com.veldanix.jmb.logic.user.model.UserInfo;
import com.veldanix.jmb.utils.PrefsUtils;
import com.veldanix.jmb.utils.SharedPrefsDbUtil;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Description:用户数据库操作类
 */
public class UserDbHelper {

    public static final String TABLE_NAME = "user_info";

    private static final String TAG = "UserDBHelper";

    private static final String COLUMN_ID = "_id";

    private static final String COLUMN_NAME = "name";

    private static final String COLUMN_PHONE = "phone";

    private static final String COLUMN_PASSWORD = "password";

    private static final String COLUMN_PHOTO_URL = "photo_url";

    private static final String COLUMN_REMIND_IS_PUSH = "remind_is_push";

    private static final String COLUMN_CITY_CODE = "city_code";

    private static final String COLUMN_NICK_NAME = "nick_name";

    private static final String COLUMN_LOGIN_TYPE = "login_type";

    private static final String COLUMN_IS_AGREE_PROTOCOL = "is_agree_protocol";

    private static final String COLUMN_USER_ID = "user_id";

    private static final String COLUMN_SESSION_ID = "sessionId";

    private static final String COLUMN_R_LOGIN_NAME = "r_login_name";


    /**
     * Every column except the autoincrement _id is TEXT, so flags such as login_type and
     * remind_is_push are stored as strings (clearLoginType writes "0"). No unique constraint
     * exists, so one row per name and city code depends on save checking exists before inserting.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + "("

            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + COLUMN_NAME + " TEXT," + COLUMN_PHONE + " TEXT,"

            + COLUMN_PASSWORD + " TEXT,"

            + COLUMN_REMIND_IS_PUSH + " TEXT,"
            + COLUMN_CITY_CODE + " TEXT,"
            + COLUMN_NICK_NAME + " TEXT," + COLUMN_LOGIN_TYPE + " TEXT,"
            + COLUMN_IS_AGREE_PROTOCOL + " TEXT," + COLUMN_USER_ID + " TEXT,"
            + COLUMN_SESSION_ID + " TEXT," + COLUMN_PHOTO_URL + " TEXT," + COLUMN_R_LOGIN_NAME + " TEXT)";

    /**
     * Created lazily by getInstance. Only getInstance is synchronized; the data methods take no
     * lock of their own.
     */
    private static UserDbHelper instance = null;

    /**
     * The shared manager behind every instance method. The static methods cannot reach it and act
     * on the database passed to them instead.
     */
    private DatabaseManager dbHelper = null;

    private UserDbHelper() {
        dbHelper = DatabaseManager.getInstance();
    }

    /**
     * The first call builds the helper and later calls return that same object; synchronization
     * stops two concurrent first calls from creating two helpers.
     */
    public static synchronized UserDbHelper getInstance() {
        if (instance == null) {
            instance = new UserDbHelper();
        }
        return instance;
    }

    /**
     * Inserts a new row, or updates the existing one, keyed by the user's own name and city code,
     * writing every column including session id. Any exception, including one from a null user, is
     * logged and the call returns normally with no signal that nothing was stored.
     */
    public void save(UserInfo user) {
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_NAME, user.getName());
            values.put(COLUMN_PHONE, user.getPhone());
            values.put(COLUMN_PASSWORD, user.getPassword());
            values.put(COLUMN_PHOTO_URL, user.getPhotoUrl());
            values.put(COLUMN_CITY_CODE, user.getCityCode());
            values.put(COLUMN_REMIND_IS_PUSH, user.getRemind_is_push());
            values.put(COLUMN_NICK_NAME, user.getNick_name());
            values.put(COLUMN_LOGIN_TYPE, user.getLogin_type());
            values.put(COLUMN_IS_AGREE_PROTOCOL, user.getIs_agree_protocol());
            values.put(COLUMN_USER_ID, user.getUserId());
            values.put(COLUMN_SESSION_ID, user.getSessionId());
            values.put(COLUMN_R_LOGIN_NAME, user.getR_login_name());

            // exists reports false when its query throws, so an error during the lookup leads to
            // an insert here.
            if (!exists(user)) {
                dbHelper.insert(TABLE_NAME, values);
            } else {
                // Only this update branch asks AppDroid to reload the user info; after a fresh
                // insert no reload happens in this method.
                dbHelper.update(TABLE_NAME, values, COLUMN_NAME + "=? AND " + COLUMN_CITY_CODE + " = ?",
                        new String[]{user.getName(), user.getCityCode()});
                //给model层设置默认登录用户
                AppDroid.getInstance().loadUserInfo();
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Replaces the entire table in the given database with one row built from the user. Nick name,
     * login type and session id are not put, so those columns are NULL in the new row.
     */
    public static void saveToDatabase(SQLiteDatabase database, UserInfo user) {
        try {
            // Clears the table before the new row is built or inserted, so any failure after this
            // point leaves the table empty.
            DatabaseManager.delete(database, TABLE_NAME, null, null);
            ContentValues values = new ContentValues();
            values.put(COLUMN_NAME, user.getName());
            values.put(COLUMN_PHONE, user.getPhone());
            values.put(COLUMN_PASSWORD, user.getPassword());
            values.put(COLUMN_PHOTO_URL, user.getPhotoUrl());
            values.put(COLUMN_CITY_CODE, user.getCityCode());
            values.put(COLUMN_REMIND_IS_PUSH, user.getRemind_is_push());
            values.put(COLUMN_IS_AGREE_PROTOCOL, user.getIs_agree_protocol());
            values.put(COLUMN_USER_ID, user.getUserId());
            values.put(COLUMN_R_LOGIN_NAME, user.getR_login_name());
            DatabaseManager.insert(database, TABLE_NAME, values);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Rewrites every column except session id on the row whose name matches and whose city code
     * equals the currently selected city. The city_code column takes the user's own value, so a
     * user whose city code differs from the selected one moves the row to that code.
     */
    public void update(UserInfo user) {
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_NAME, user.getName());
            values.put(COLUMN_PHONE, user.getPhone());
            values.put(COLUMN_PASSWORD, user.getPassword());
            values.put(COLUMN_PHOTO_URL, user.getPhotoUrl());
            values.put(COLUMN_CITY_CODE, user.getCityCode());
            values.put(COLUMN_REMIND_IS_PUSH, user.getRemind_is_push());
            values.put(COLUMN_NICK_NAME, user.getNick_name());
            values.put(COLUMN_LOGIN_TYPE, user.getLogin_type());
            values.put(COLUMN_IS_AGREE_PROTOCOL, user.getIs_agree_protocol());
            values.put(COLUMN_USER_ID, user.getUserId());
            values.put(COLUMN_R_LOGIN_NAME, user.getR_login_name());

            // String.valueOf turns a null name into the text "null", so the filter then matches
            // only a row literally named that.
            dbHelper.update(TABLE_NAME, values, COLUMN_NAME + "=? AND " + COLUMN_CITY_CODE + "=?",
                    new String[]{String.valueOf(user.getName()), SharedPrefsDbUtil.getInstance().getSelectedCityCode()});
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Writes only the password column, using the same name plus selected-city key as update; every
     * other column of the matched row keeps its stored value.
     */
    public void updatePassword(UserInfo user) {
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_PASSWORD, user.getPassword());

            dbHelper.update(TABLE_NAME, values, COLUMN_NAME + "=? AND " + COLUMN_CITY_CODE + "=?",
                    new String[]{String.valueOf(user.getName()), SharedPrefsDbUtil.getInstance().getSelectedCityCode()});
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    public void updateRemindIsPush(UserInfo user) {
        // This runs before and outside the try, so the preference copy is written even when the
        // database update later fails, and anything thrown here is not caught by this method.
        PrefsUtils.saveUserInfo(AppDroid.getInstance().getApplicationContext(), user);
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_REMIND_IS_PUSH, user.getRemind_is_push());

            dbHelper.update(TABLE_NAME, values, COLUMN_NAME + "=? AND " + COLUMN_CITY_CODE + "=?",
                    new String[]{String.valueOf(user.getName()), SharedPrefsDbUtil.getInstance().getSelectedCityCode()});
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * 判断记录是否存在
     */
    private boolean exists(UserInfo user) {
        Cursor cursor = null;
        try {
            // Matches on the user's own city code, the same key save uses for its update, rather
            // than on the selected city.
            cursor = dbHelper.query(TABLE_NAME, null, COLUMN_NAME + "=? AND " + COLUMN_CITY_CODE + " = ?", new String[]{user.getName(), user.getCityCode()}, null, null, null);
            if (cursor.getCount() > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            // The finally block closes the cursor even after a return statement above has produced
            // its value.
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached only when the query throws, so callers cannot tell a database error from "no
        // such row".
        return false;

    }

    /**
     * 按城市编码查询用户，城市编码为空时返回null
     */
    public UserInfo findByCityCode(String cityCode) {
        if (TextUtils.isEmpty(cityCode)) {
            return null;
        }

        Cursor cursor = null;

        try {
            cursor = dbHelper.query(TABLE_NAME, null, COLUMN_CITY_CODE + "=?", new String[]{cityCode}, null, null, null);
            // readUserInfo reads only the first row. The query has no ORDER BY, so when several
            // users share a city code, SQLite decides which one comes back.
            return readUserInfo(cursor);
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached only after an exception, which has already been logged.
        return null;
    }

    /**
     * Finds the user by user id; null when the id is empty.
     */
    public UserInfo findByUserId(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        Cursor cursor = null;
        try {
            // Same single-row behaviour as findByCityCode, but keyed on user_id.
            cursor = dbHelper.query(TABLE_NAME, null, COLUMN_USER_ID + "=?", new String[]{userId}, null, null, null);
            return readUserInfo(cursor);
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Advances the cursor one row, so on a fresh query it reads the first row, and returns null
     * once no row is left. Columns are looked up by name, which relies on the null projection used
     * by the finders; a projection lacking any of these columns would make getColumnIndex return
     * -1.
     */
    private UserInfo readUserInfo(Cursor cursor) {
        if (cursor.moveToNext()) {
            UserInfo userEntity = new UserInfo();
            // _id is the only column read as an int, matching its INTEGER PRIMARY KEY type.
            userEntity.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
            userEntity.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
            userEntity.setPassword(cursor.getString(cursor.getColumnIndex(COLUMN_PASSWORD)));
            userEntity.setPhone(cursor.getString(cursor.getColumnIndex(COLUMN_PHONE)));
            userEntity.setPhotoUrl(cursor.getString(cursor.getColumnIndex(COLUMN_PHOTO_URL)));
            userEntity.setRemind_is_push(cursor.getString(cursor.getColumnIndex(COLUMN_REMIND_IS_PUSH)));
            userEntity.setCityCode(cursor.getString(cursor.getColumnIndex(COLUMN_CITY_CODE)));
            userEntity.setLogin_type(cursor.getString(cursor.getColumnIndex(COLUMN_LOGIN_TYPE)));
            userEntity.setNick_name(cursor.getString(cursor.getColumnIndex(COLUMN_NICK_NAME)));
            userEntity.setIs_agree_protocol(cursor.getString(cursor.getColumnIndex(COLUMN_IS_AGREE_PROTOCOL)));
            userEntity.setUserId(cursor.getString(cursor.getColumnIndex(COLUMN_USER_ID)));
            userEntity.setSessionId(cursor.getString(cursor.getColumnIndex(COLUMN_SESSION_ID)));
            userEntity.setR_login_name(cursor.getString(cursor.getColumnIndex(COLUMN_R_LOGIN_NAME)));
            return userEntity;
        }
        return null;
    }

    /**
     * Reads the same row as readUserInfo but only id, name, password, phone, photo url, remind
     * flag, city code, user id and r_login_name. Login type, nick name, session id and the
     * protocol flag are left unset on the result.
     */
    private UserInfo readBasicUserInfo(Cursor cursor) {
        if (cursor.moveToNext()) {
            UserInfo userEntity = new UserInfo();
            userEntity.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
            userEntity.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
            userEntity.setPassword(cursor.getString(cursor.getColumnIndex(COLUMN_PASSWORD)));
            userEntity.setPhone(cursor.getString(cursor.getColumnIndex(COLUMN_PHONE)));
            userEntity.setPhotoUrl(cursor.getString(cursor.getColumnIndex(COLUMN_PHOTO_URL)));
            userEntity.setRemind_is_push(cursor.getString(cursor.getColumnIndex(COLUMN_REMIND_IS_PUSH)));
            userEntity.setCityCode(cursor.getString(cursor.getColumnIndex(COLUMN_CITY_CODE)));
            userEntity.setUserId(cursor.getString(cursor.getColumnIndex(COLUMN_USER_ID)));
            userEntity.setR_login_name(cursor.getString(cursor.getColumnIndex(COLUMN_R_LOGIN_NAME)));
            return userEntity;
        }
        return null;
    }


    /**
     * Sets login_type to "0" on every row, because the where clause is null, in the database
     * handed in.
     */
    public static void clearLoginType(SQLiteDatabase dbHelper) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_LOGIN_TYPE, "0");
        DatabaseManager.update(dbHelper, TABLE_NAME, values, null, null);
    }

    /**
     * Deletes every row of the table in the given database.
     */
    private static void clearUsers(SQLiteDatabase dbHelper) {
        DatabaseManager.delete(dbHelper, TABLE_NAME, null, null);
    }


    /**
     * Deletes all rows for the city and then has AppDroid reload the user info. Unlike the
     * finders, this method has no empty check and no try, so an exception reaches the caller and
     * the reload is skipped.
     */
    public void deleteByCityCode(String cityCode) {
        dbHelper.delete(TABLE_NAME, COLUMN_CITY_CODE + "=?", new String[]{cityCode});
        AppDroid.getInstance().loadUserInfo();
    }

    /**
     * Copies the first row of a cursor into the given database, replacing all of its rows. The
     * cursor is closed here whenever it is non-null, so the caller must not use it afterwards.
     */
    public void saveCursorToDatabase(Cursor cursor, SQLiteDatabase database) {
        if (cursor == null) {
            return;
        }
        try {
            // An empty cursor yields null here. saveToDatabase reaches that null only after its
            // delete, so the target table ends up empty and the NullPointerException is only
            // logged.
            UserInfo cursorUserInfo = readBasicUserInfo(cursor);
            saveToDatabase(database, cursorUserInfo);
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}
