/*
 * Stores and reads per-city button rows in the local city_btn_info table through the shared
 * DatabaseManager, using one lazily created instance. saveAll first deletes every stored row for
 * the city of the list's first button. Then, for each button, checkUpdateState decides whether to
 * insert it, update it or leave it alone. queryButtons turns its second argument into a type_id,
 * and sometimes an id to exclude, reads the matching rows and maps each one with parseCursor;
 * getButtonsByCity reads all rows for a city. Database errors are logged through Logger.e and not
 * rethrown.
 */
package com.veldanix.jmb.logic.city.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.veldanix.jmb.framework.database.DatabaseManager;
import com.veldanix.jmb.framework.logging.Logger;
import com.veldanix.jmb.logic.binder.model.BinderDBInfo;
import com.veldanix.jmb.logic.city.model.CityBtnsInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 城市健康乐园列表数据库管理类
 */
public class CityBtnsLoader {
    private static final String TAG = "CityButtonsDBHelper";
    // 表 字段定义
    private static final String COL_ROW_ID = "_id";
    public static final String TABLE_NAME = "city_btn_info";

    private static final String COL_TYPE_ID = "type_id";
    private static final String COL_ID = "id";
    private static final String COL_BTN_NAME = "btn_name";
    private static final String COL_CITY_CODE = "city_code";
    private static final String COL_UPDATE_TIME = "update_time";
    private static final String COL_URL = "url";
    /**
     * Declared TEXT, so ORDER BY on it compares strings; queryButtons re-sorts its result
     * numerically afterwards, but getButtonsByCity keeps the string order.
     */
    private static final String COL_ORDER_BY = "order_by";
    private static final String COL_START_AGE = "start_age";
    private static final String COL_END_AGE = "end_age";

    // 创建表 SQL
    public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + "(" + COL_ROW_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT," + COL_ID + " TEXT," + COL_BTN_NAME + " TEXT,"
            + COL_CITY_CODE + " TEXT," + COL_UPDATE_TIME + " TEXT," + COL_URL + " TEXT," + COL_TYPE_ID
            + " TEXT," + COL_START_AGE + " TEXT," + COL_END_AGE + " TEXT," + COL_ORDER_BY + " TEXT)";

    // 单例模式
    private static CityBtnsLoader instance = null;

    /**
     * Assigned once in the private constructor and shared by every query, update, insert and
     * execSQL call in this class.
     */
    private DatabaseManager database = null;

    private CityBtnsLoader() {
        database = DatabaseManager.getInstance();
    }

    /**
     * Synchronized, so two threads calling it at the same time for the first time cannot create
     * two instances; every later call returns the cached one.
     */
    public static synchronized CityBtnsLoader getInstance() {

        if (instance == null) {
            instance = new CityBtnsLoader();
        }
        return instance;
    }

    /**
     * 批量保存健康乐园数据
     * 
     * @param btns
     */
    public void saveAll(List<CityBtnsInfo> btns) {
        // Null or empty input returns before deleteByCity, so the rows already stored for the city
        // are kept.
        if (btns == null || btns.size() == 0)
            return;
        try {
            // Runs before the loop, so for buttons of that city checkUpdateState finds no row and
            // picks insert. Example: a list of three buttons for city A with distinct keys
            // produces one delete and three inserts. A button repeated later in the list then
            // finds its own earlier insert, and it is skipped if update_time matches or updated if
            // not.
            deleteByCity(btns);
            for (CityBtnsInfo btn : btns) {
                ContentValues values = new ContentValues();
                values.put(COL_TYPE_ID, btn.getType());
                values.put(COL_ID, btn.getId());
                values.put(COL_BTN_NAME, btn.getName());
                values.put(COL_CITY_CODE, btn.getCity_code());
                values.put(COL_UPDATE_TIME, btn.getUpdate_time());
                values.put(COL_URL, btn.getUrl());
                values.put(COL_ORDER_BY, btn.getOrder_by());
                values.put(COL_START_AGE, btn.getStartAge());
                values.put(COL_END_AGE, btn.getEndAge());

                // "0" falls through both branches, so the stored row stays as it is.
                String checkvalue = checkUpdateState(btn);
                if ("2".equals(checkvalue)) {
                    database.insert(TABLE_NAME, values);
                } else if ("1".equals(checkvalue)) {
                    // Matches on the same city_code, id and type_id triple that checkUpdateState
                    // looks up, so exactly the rows it found are rewritten.
                    database.update(TABLE_NAME, values, COL_CITY_CODE + "=? AND " + COL_ID + "=? AND " + COL_TYPE_ID + "=?",
                            new String[] { btn.getCity_code(), btn.getId(), btn.getType() });
                }
            }
        } catch (Exception e) {
            // An exception ends the loop, so the remaining buttons in the list are not written;
            // this method opens no transaction of its own.
            Logger.e(TAG, e);
        }
    }

    /**
     * 查询健康乐园按钮数据
     * 
     * @param cityCode 城市编码
     * @return
     */
    public List<CityBtnsInfo> queryButtons(String cityCode, Object detail) {
        String typeId = "";
        String id = "";
        // A String argument is used directly as the type_id, with no id excluded.
        if (detail instanceof String) {
            typeId = detail.toString();
        } else if (detail instanceof BinderDBInfo) {
            BinderDBInfo btn = (BinderDBInfo) detail;
            String type = btn.getPersonType();
            // Person type "1001" maps to type_id "1". Unless the health evaluation is "1", rows
            // with id "20" are left out as well. Example: type "1001" with evaluation "0" returns
            // the city's type_id 1 rows except the one with id 20.
            if (TextUtils.equals("1001", type)) {
                typeId = "1";
                if (!TextUtils.equals("1", btn.getHealthEval())) {
                    id = "20";
                }
            } else if (TextUtils.equals("2001", type)
                    || TextUtils.equals("2002", type)) {
                typeId = "2";
            } else {
                // Any other person type gets null rather than an empty list.
                return null;
            }
        } else if (detail == null) {
            // A null argument selects type_id "4".
            typeId = "4";
        } else {
            return null;
        }
        // This catches an empty String argument or an empty city; callers must handle both null
        // and an empty list as results.
        if (TextUtils.isEmpty(typeId) || TextUtils.isEmpty(cityCode))
            return null;
        List<CityBtnsInfo> btnList = new ArrayList<CityBtnsInfo>();
        Cursor cursor = null;
        try {
            cursor = database.query(TABLE_NAME, null, COL_CITY_CODE + "=? AND " + COL_TYPE_ID + "=? AND " + COL_ID
                    + "!=?", new String[] { cityCode, typeId, id }, null, null, COL_ORDER_BY + " ASC ");
            while (cursor.moveToNext()) {
                btnList.add(parseCursor(cursor));
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // This re-sorts numerically: SQL order "1","10","2" becomes 1,2,10. Only the first element
        // is checked. If any order_by does not parse as an int, the error is logged and the list
        // may be left only partly sorted.
        if (btnList.size() > 0) {
            if (!TextUtils.isEmpty(btnList.get(0).getOrder_by())) {
                try {
                    Collections.sort(btnList, new Comparator() {
                        @Override
                        public int compare(Object arg0, Object arg1) {
                            return compareByOrder((CityBtnsInfo) arg0, (CityBtnsInfo) arg1);
                        }

                        public int compareByOrder(CityBtnsInfo arg0, CityBtnsInfo arg1) {
                            return Integer.compare(Integer.parseInt(arg0.getOrder_by()),
                                    Integer.parseInt(arg1.getOrder_by()));
                        }
                    });
                } catch (NumberFormatException e) {
                    Logger.e(TAG, e);
                }
            }
        }
        // Returns an empty list when nothing matches or the query failed, but null for the inputs
        // rejected above.
        return btnList;
    }

    /**
     * 查询城市的健康乐园按钮
     * 
     * @param cityCode 城市编码
     */
    public List<CityBtnsInfo> getButtonsByCity(String cityCode) {
        // A null or empty code returns null, while a valid code with no rows returns an empty
        // list.
        if (TextUtils.isEmpty(cityCode))
            return null;
        List<CityBtnsInfo> btnList = new ArrayList<CityBtnsInfo>();
        Cursor cursor = null;
        try {
            // Sorted by order_by as text only. Example: stored values "1", "10" and "2" come back
            // in that order.
            cursor = database.query(TABLE_NAME, null, COL_CITY_CODE + "=?", new String[] { cityCode }, null, null,
                    COL_ORDER_BY + " ASC ");

            while (cursor.moveToNext()) {
                btnList.add(parseCursor(cursor));
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return btnList;
    }

    /**
     * 删除原城市多余的健康乐园数据
     * 
     * @param btns
     */
    private void deleteByCity(List<CityBtnsInfo> btns) {
        try {
            // Uses only the first button's city, so every stored row for that city is removed,
            // whatever cities the other buttons in the list carry.
            String cityCode = btns.get(0).getCity_code();
            // sqlEscapeString quotes the code and doubles any embedded quote. A null code produces
            // "city_code = null", which in SQL matches no row, so nothing is deleted.
            String sql = "DELETE FROM " + TABLE_NAME + " WHERE " + COL_CITY_CODE + " = "
                    + (cityCode == null ? "null" : DatabaseUtils.sqlEscapeString(cityCode));
            database.execSQL(sql);
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    /**
     * 检查该分类是否需要进行更新
     * 
     * @param button 按钮信息
     * @return "2" 需要插入，"1" 需要更新，"0" 不用修改
     */
    private String checkUpdateState(CityBtnsInfo button) {

        // Also returned when the query throws, so a failed lookup leads saveAll to insert.
        String result = "2";// 默认为插入

        Cursor cursor = null;
        try {
            cursor = database.query(TABLE_NAME, null, COL_CITY_CODE + "=? AND " + COL_ID + "=? AND " + COL_TYPE_ID
                    + "=?", new String[] { button.getCity_code(), button.getId(), button.getType() }, null, null, null);

            if (cursor.getCount() > 0) {
                if (cursor.moveToNext()) {
                    // Set before the time comparison, so if the incoming button has a null
                    // update_time the equals call throws, the result stays "0" and saveAll writes
                    // nothing for that button.
                    result = "0"; // 已存在 表示不用修改
                    CityBtnsInfo local = parseCursor(cursor);
                    if (!button.getUpdate_time().equals(local.getUpdate_time())) {
                        result = "1";// 不同表示要修改
                    }
                }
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
    private CityBtnsInfo parseCursor(Cursor cursor) {
        // Columns are looked up by name, so the mapping does not depend on the column order of the
        // all-columns query.
        CityBtnsInfo btn = new CityBtnsInfo();

        btn.setType(cursor.getString(cursor.getColumnIndex(COL_TYPE_ID)));
        btn.setId(cursor.getString(cursor.getColumnIndex(COL_ID)));
        btn.setName(cursor.getString(cursor.getColumnIndex(COL_BTN_NAME)));
        btn.setCity_code(cursor.getString(cursor.getColumnIndex(COL_CITY_CODE)));
        btn.setUpdate_time(cursor.getString(cursor.getColumnIndex(COL_UPDATE_TIME)));
        btn.setUrl(cursor.getString(cursor.getColumnIndex(COL_URL)));
        btn.setOrder_by(cursor.getString(cursor.getColumnIndex(COL_ORDER_BY)));

        btn.setStartAge(cursor.getString(cursor.getColumnIndex(COL_START_AGE)));
        btn.setEndAge(cursor.getString(cursor.getColumnIndex(COL_END_AGE)));
        return btn;
    }

    public void saveButtons(List<CityBtnsInfo> btns) {
        // Same effect as calling saveAll directly.
        saveAll(btns);
    }

    /**
     * 按接种人类型查询按钮，见 {@link #queryButtons(String, Object)}
     */
    public List<CityBtnsInfo> loadCityBtns(String cityCode, BinderDBInfo binder) {
        return queryButtons(cityCode, binder);
    }

    /**
     * 按分组类型查询按钮，见 {@link #queryButtons(String, Object)}
     */
    public List<CityBtnsInfo> loadCityBtnsByType(String cityCode, String typeId) {
        return queryButtons(cityCode, typeId);
    }
}
