/*
 * Keeps city records in the city_info table, either through the shared DatabaseManager or through
 * an SQLCipher SQLiteDatabase handle passed in by the caller. saveCity upserts one city keyed by
 * city_code and then stores it as the selected city in preferences; saveLastCities applies it only
 * to cities whose is_last is "1". The handle path runs importFromCursor, then saveFromCursor,
 * parseCityAtLevel and saveCities(list, db). It reads rows whose available columns depend on a
 * version number and writes them into the given database, inserting new cities only when is_last
 * is "1". Lookups by code go through getCityByCode and parseCity, and failures are logged rather
 * than thrown.
 */
package com.veldanix.jmb.logic.city.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.framework.database.DatabaseManager;
import com.veldanix.jmb.framework.logging.Logger;
import com.veldanix.jmb.logic.city.model.CityInfo;
import com.veldanix.jmb.utils.PrefsUtils;
import com.veldanix.jmb.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 城市列表数据库管理类
 */
public class CityManager {
    private static final String TAG = "CityDBHelper";
    // 表 字段定义
    private static final String COL_ROW_ID = "_id";
    public static final String TABLE_NAME = "city_info";

    private static final String COL_ID = "id";
    private static final String COL_CITY_NAME = "city_name";
    private static final String COL_CITY_CODE = "city_code";
    private static final String COL_ACCESS_IP = "access_ip";
    /**
     * Text flag; "1" is the only value the code tests for, both when saving last cities and when
     * deciding whether a new city is inserted.
     */
    private static final String COL_IS_LAST = "is_last";
    /**
     * Written as "1" only when a city is first inserted; the update branches never change it.
     */
    private static final String COL_IS_LAST_SELECTED = "is_last_selected";
    private static final String COL_HIGHLIGHT_URL = "highlight_url";

    // 创建表 SQL
    public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + "(" + COL_ROW_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT," + COL_ID + " TEXT," + COL_CITY_NAME + " TEXT," + COL_CITY_CODE
            + " TEXT," + COL_ACCESS_IP + " TEXT," + COL_IS_LAST + " TEXT," + COL_HIGHLIGHT_URL + " TEXT," + COL_IS_LAST_SELECTED + " TEXT)";

    // 单例模式
    private static CityManager instance = null;

    /**
     * Used by the default path only; the methods that take a SQLiteDatabase go through
     * DatabaseManager's static helpers with that handle.
     */
    private DatabaseManager database = null;

    private CityManager() {
        database = DatabaseManager.getInstance();
    }

    public static synchronized CityManager getInstance() {

        if (instance == null) {
            instance = new CityManager();
        }
        return instance;
    }

    /**
     * 保存上次访问城市列表
     * 
     * @param cities 城市列表
     */
    public void saveLastCities(List<CityInfo> cities) {
        // A null list throws at the for loop, and the exception is logged here. An exception from
        // saveCity skips the cities after it.
        try {
            for (CityInfo city : cities) {
                // Each matching city passes through saveCity, which overwrites the selected city
                // in preferences. Example: if the second and third of three cities have is_last
                // "1", preferences end up holding the third.
                if (TextUtils.equals("1", city.getIs_last())) {
                    saveCity(city);
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    /**
     * 保存城市信息
     * 
     * @param city 城市对象
     */
    public void saveCity(CityInfo city) {
        // This method has no try/catch of its own, so anything thrown by the update, the insert or
        // the preferences call reaches the caller.
        ContentValues values = new ContentValues();
        values.put(COL_ID, city.getId());
        values.put(COL_CITY_NAME, city.getCityName());
        values.put(COL_IS_LAST, city.getIs_last());
        values.put(COL_ACCESS_IP, city.getAccessIp());
        values.put(COL_HIGHLIGHT_URL, city.getHighlight_url());
        if (hasCity(city)) {
            // The update leaves city_code and is_last_selected untouched; only id, name, is_last,
            // access IP and highlight URL are rewritten.
            database.update(TABLE_NAME, values, COL_CITY_CODE + "=?", new String[] { city.getCityCode() });
        } else {
            values.put(COL_IS_LAST_SELECTED, "1");
            values.put(COL_CITY_CODE, city.getCityCode());
            database.insert(TABLE_NAME, values);
        }
        
        // Runs after both the update and the insert branch, so every saved city also becomes the
        // stored selection.
        PrefsUtils.saveSelectedCityInfo(AppDroid.getInstance().getApplicationContext(), city);
    }

    /**
     * 保存城市列表到指定数据库
     * 
     * @param cityList 城市列表
     * @param db 数据库
     */
    public void saveCities(List<CityInfo> cityList, SQLiteDatabase db) {
        try {
            for (CityInfo city : cityList) {
                ContentValues values = new ContentValues();
                values.put(COL_ID, city.getId());
                values.put(COL_CITY_NAME, city.getCityName());
                values.put(COL_IS_LAST, city.getIs_last());
                values.put(COL_ACCESS_IP, city.getAccessIp());
                values.put(COL_HIGHLIGHT_URL, city.getHighlight_url());
                // An existing city is updated whatever its is_last value is.
                if (hasCityInDb(city, db)) {
                    DatabaseManager.update(db, TABLE_NAME, values, COL_CITY_CODE + "=?", new String[] { city.getCityCode() });
                } else {
                    // A city that is not yet stored is inserted only when is_last is "1";
                    // otherwise it is skipped without a log entry.
                    if("1".equals(city.getIs_last())){
                        values.put(COL_IS_LAST_SELECTED, "1");
                        values.put(COL_CITY_CODE, city.getCityCode());
                        DatabaseManager.insert(db, TABLE_NAME, values);
                    }
                }
            }
        } catch (Exception e) {
            // One exception ends the loop, so the later cities in the list are not written.
            Logger.e(TAG, e);
        }
    }

    /**
     * 根据城市编码查询城市实体
     * 
     * @param cityCode 城市编码
     */
    public CityInfo getCityByCode(String cityCode) {
        if (StringUtils.isEmpty(cityCode))
            return null;
        Cursor cursor = null;
        try {
            cursor = database.query(TABLE_NAME, null, COL_CITY_CODE + "=?", new String[] { cityCode }, null, null, null);

            // Only the first matching row is read if several rows share the code.
            if (cursor.moveToNext()) {
                CityInfo city = parseCity(cursor);
                return city;
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * 删除原城市可能不再存在的城市信息
     * 
     * @param cities
     */
    private void deleteCitiesNotIn(List<CityInfo> cities) {
        try {
            String sqlTmp = "";
            // Builds the statement by appending each escaped code with a comma, and the closing
            // parenthesis after the last one. Example: codes A and B give NOT IN('A','B').
            // String.valueOf turns a null code into the text null, which is then quoted like any
            // other code.
            String sql = "DELETE FROM " + TABLE_NAME + " WHERE " + COL_CITY_CODE + " NOT IN(";

            for (int i = 0; i < cities.size(); i++) {
                CityInfo city = cities.get(i);
                if (i != cities.size() - 1) {
                    sqlTmp = DatabaseUtils.sqlEscapeString(String.valueOf(city.getCityCode())) + ",";
                    sql += sqlTmp;
                } else {
                    sqlTmp = DatabaseUtils.sqlEscapeString(String.valueOf(city.getCityCode())) + ")";
                    sql += sqlTmp;
                }
            }
            database.execSQL(sql);
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    /**
     * 判断城市是否已经存在
     * 
     * @param city 城市
     * @return
     */
    private boolean hasCity(CityInfo city) {
        // A failed query is logged and reported as absent, which sends saveCity down the insert
        // branch.
        boolean result = false;
        Cursor cursor = null;
        try {
            cursor = database.query(TABLE_NAME, null, COL_CITY_CODE + "=? ", new String[] { city.getCityCode() }, null,
                    null, null);
            if (cursor.getCount() > 0) {
                result = true;
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * 判断城市是否已经存在于指定数据库
     * 
     * @param city 城市
     * @return
     */
    private boolean hasCityInDb(CityInfo city, SQLiteDatabase db) {
        boolean result = false;
        Cursor cursor = null;
        try {
            // Same check as hasCity, but run against the given handle instead of the shared
            // database.
            cursor = DatabaseManager.query(db, TABLE_NAME, null, COL_CITY_CODE + "=? ", new String[] { city.getCityCode() }, null,
                    null, null);
            if (cursor.getCount() > 0) {
                result = true;
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * 转换
     * 
     * @param cursor
     * @return
     */
    private CityInfo parseCity(Cursor cursor) {
        CityInfo city = new CityInfo();

        city.setId(cursor.getString(cursor.getColumnIndex(COL_ID)));
        city.setCityName(cursor.getString(cursor.getColumnIndex(COL_CITY_NAME)));

        city.setCityCode(cursor.getString(cursor.getColumnIndex(COL_CITY_CODE)));
        city.setAccessIp(cursor.getString(cursor.getColumnIndex(COL_ACCESS_IP)));
        city.setIs_last(cursor.getString(cursor.getColumnIndex(COL_IS_LAST)));
        city.setIs_last_selected(cursor.getString(cursor.getColumnIndex(COL_IS_LAST_SELECTED)));
        city.setHighlight_url(cursor.getString(cursor.getColumnIndex(COL_HIGHLIGHT_URL)));

        return city;
    }
    
    /**
     * Reads the city name, code, access IP, selection flag and highlight URL at every level. For
     * level 3 or lower, id and is_last stay null, so saveCities(list, db) writes NULL into those
     * two columns of existing cities and inserts none of the new ones.
     */
    private CityInfo parseCityAtLevel(Cursor cursor, int level) {
        CityInfo city = new CityInfo();
        city.setCityName(cursor.getString(cursor.getColumnIndex(COL_CITY_NAME)));

        city.setCityCode(cursor.getString(cursor.getColumnIndex(COL_CITY_CODE)));
        city.setAccessIp(cursor.getString(cursor.getColumnIndex(COL_ACCESS_IP)));
        city.setIs_last_selected(cursor.getString(cursor.getColumnIndex(COL_IS_LAST_SELECTED)));
        city.setHighlight_url(cursor.getString(cursor.getColumnIndex(COL_HIGHLIGHT_URL)));
        // id 和 is_last 列只在 level >= 4 时读取
        if (level >= 4) {
            city.setId(cursor.getString(cursor.getColumnIndex(COL_ID)));
            city.setIs_last(cursor.getString(cursor.getColumnIndex(COL_IS_LAST)));
        }
        return city;
    }
    
    public void saveFromCursor(Cursor cursor, SQLiteDatabase db, int version) {
        // Takes ownership of the cursor: a non-null cursor is always closed here, even when
        // parsing or saving fails.
        if (cursor== null)
            return;
        List<CityInfo> list = new ArrayList<CityInfo>();

        try {
            while (cursor.moveToNext()) {
                // All rows are parsed before anything is written, so an exception while reading
                // the cursor means nothing from it is saved.
                list.add(parseCityAtLevel(cursor, version));
            }
            // 入库
            saveCities(list, db);
        } catch (Exception e) {
            Logger.e(TAG, e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    public void saveCities(List<CityInfo> cities) {
        // Unlike the overload that takes a database handle, this one goes through saveLastCities.
        // It saves only cities with is_last "1" and updates the selected city in preferences.
        saveLastCities(cities);
    }

    /**
     * Like findCity and getCityInfo below, this returns exactly what getCityByCode returns,
     * including null for an empty code or a missing row.
     */
    public CityInfo getCity(String cityCode) {
        return getCityByCode(cityCode);
    }

    public CityInfo findCity(String cityCode) {
        return getCityByCode(cityCode);
    }

    public CityInfo getCityInfo(String cityCode) {
        return getCityByCode(cityCode);
    }

    public void importFromCursor(Cursor cursor, SQLiteDatabase db, int version) {
        // Same contract as saveFromCursor; the version value is passed on as the column level for
        // parsing.
        saveFromCursor(cursor, db, version);
    }
}
