/*
 * Caches per-city button entries in the adult_btn_info table and reads them back in display order.
 * saveButtons first removes the city's rows whose id is absent from the new list. It then asks
 * getSaveState, for each entry, whether to insert, update or skip. queryButtons returns a city's
 * rows sorted by order_by. Both paths build objects through cursorToInfo and use the
 * DatabaseManager held by the single lazily created instance.
 */
package com.veldanix.jmb.logic.adult.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Build;

import com.veldanix.jmb.framework.database.DatabaseManager;
import com.veldanix.jmb.framework.logging.Logger;
import com.veldanix.jmb.logic.city.model.CityBtnsInfo;
import com.veldanix.jmb.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AdultButtonsDBHelper {

	private static final String TAG = "AdultButtonsDBHelper";
	private static AdultButtonsDBHelper instance = null;
	private DatabaseManager dbHelper = null;

	public static final String TABLE_NAME = "adult_btn_info";
	private static final String COLUMN_ROW_ID = "_id";

    private static final String COLUMN_ID = "id";
    private static final String COLUMN_BTN_NAME = "btn_name";
    private static final String COLUMN_CITY_CODE = "city_code";
    private static final String COLUMN_UPDATE_TIME = "update_time";
    private static final String COLUMN_URL = "url";
    private static final String COLUMN_ORDER_BY = "order_by";


	private AdultButtonsDBHelper() {
		dbHelper = DatabaseManager.getInstance();
	}
	
	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized AdultButtonsDBHelper getInstance() {
		if (instance == null) {
			instance = new AdultButtonsDBHelper();
		}
		return instance;
	}

	public void saveButtons(List<CityBtnsInfo> list) {
		// A null or empty list leaves the table untouched; it does not clear the city's buttons.
		if (list == null || list.size() == 0) {
			return;
		}
		try {
             // Runs before the writes so that ids dropped from the new list are removed first. It
             // filters on the first entry's city code only.
             deleteStaleButtons(list);
			for (CityBtnsInfo info : list) {
				ContentValues values = new ContentValues();
				values.put(COLUMN_ID, info.getId());
				values.put(COLUMN_BTN_NAME, info.getName());
				values.put(COLUMN_CITY_CODE, info.getCity_code());
				values.put(COLUMN_UPDATE_TIME, info.getUpdate_time());
				values.put(COLUMN_URL, info.getUrl());
				values.put(COLUMN_ORDER_BY, info.getOrder_by());
				// "2" means no matching row, so the entry is inserted. "1" means a row exists with
				// a different update_time, so it is updated. "0" means the row is unchanged, so
				// nothing is written.
				String isValid = getSaveState(info);
				if ("2".equals(isValid)) {
					dbHelper.insert(TABLE_NAME, values);
				} else if("1".equals(isValid)){
					dbHelper.update(TABLE_NAME, values, COLUMN_CITY_CODE
							+ "=? AND " + COLUMN_ID + "=?",
							new String[] { info.getCity_code() , info.getId() });

				}
			}
		} catch (Exception ex) {
			Logger.error(TAG, ex);
		}
	}

	public List<CityBtnsInfo> queryButtons(String city_code) {
		if (StringUtils.isEmpty(city_code)) {
			// An empty city code yields null, while a query failure yields whatever rows were read
			// before it, possibly none.
			return null;
		}
		Cursor cursor = null;
		List<CityBtnsInfo> result = new ArrayList<CityBtnsInfo>();
		try {
			cursor = dbHelper.query(TABLE_NAME, null, COLUMN_CITY_CODE + "=?",
					new String[] { city_code }, null, null, COLUMN_ORDER_BY + " ASC ");
			while (cursor.moveToNext()) {
				result.add(cursorToInfo(cursor));
			}
		} catch (Exception ex) {
			Logger.error(TAG, ex);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Sorts again numerically because order_by is TEXT, where SQL ordering puts "10" before
		// "9". A non-numeric order_by stops the numeric sort and is logged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Below KITKAT this block is skipped and the list keeps the text order from the query.
			try {
			Collections.sort(result, new Comparator() {
				@Override
				public int compare(Object lhs, Object rhs) {
					return compareOrder((CityBtnsInfo)lhs,(CityBtnsInfo)rhs);
				}

				public int compareOrder(CityBtnsInfo lhs, CityBtnsInfo rhs) {
					return Integer.compare(Integer.parseInt(lhs.getOrder_by()),Integer.parseInt(rhs.getOrder_by()));
				}
			});
			} catch (Exception ex) {
				Logger.error(TAG, ex);
			}
		}

		return result;
	}

	private void deleteStaleButtons(List<CityBtnsInfo> list) {
		try {
			// values are bound as arguments instead of being concatenated into the SQL
			String where = COLUMN_CITY_CODE + " = ? AND "
					+ COLUMN_ID
					+ " NOT IN(";
			// Slot 0 holds the city code, followed by one id per placeholder. Example: ids "3" and
			// "7" for city "A" give "city_code = ? AND id NOT IN(?,?)" with args {"A","3","7"},
			// which deletes every other id stored for city A.
			String[] args = new String[list.size() + 1];
			args[0] = list.get(0).getCity_code();
			for (int i = 0;i<list.size();i++){
                CityBtnsInfo item = list.get(i);
				args[i + 1] = String.valueOf(item.getId());
				if (i == list.size() - 1) {
					where += "?)";
				} else {
					where += "?,";
				}
			}
			dbHelper.delete(TABLE_NAME, where, args);
		} catch (Exception ex) {
			Logger.error(TAG, ex);
		}
	}

	private String getSaveState(CityBtnsInfo info) {
		Cursor cursor = null;
		// Defaults to "2", so a failed query leads saveButtons to insert the entry.
		String isValid = "2";
		try {
             cursor = dbHelper.query(TABLE_NAME, null, COLUMN_CITY_CODE + "=? AND "+COLUMN_ID+"=?",
					new String[] { info.getCity_code(), info.getId()}, null, null, null);
			if (cursor.getCount() > 0 && cursor.moveToNext()) {
				isValid = "0";
				CityBtnsInfo item = cursorToInfo(cursor);
				// update_time is compared as text. An equal value leaves the state at "0", so the
				// stored row is not rewritten.
				if (!info.getUpdate_time().equals(item.getUpdate_time())) {
					isValid = "1";
				}
			}
		} catch (Exception ex) {
			Logger.error(TAG, ex);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return isValid;
	}

	private CityBtnsInfo cursorToInfo(Cursor cursor) {
        CityBtnsInfo info = new CityBtnsInfo();
		// Columns are looked up by name, so their order in CREATE_TABLE_SQL does not matter. The
		// _id row key is never read.
		info.setId(cursor.getString(cursor.getColumnIndex(COLUMN_ID)));
		info.setName(cursor.getString(cursor.getColumnIndex(COLUMN_BTN_NAME)));
		info.setCity_code(cursor.getString(cursor.getColumnIndex(COLUMN_CITY_CODE)));
		info.setUpdate_time(cursor.getString(cursor.getColumnIndex(COLUMN_UPDATE_TIME)));
		info.setUrl(cursor.getString(cursor.getColumnIndex(COLUMN_URL)));
		info.setOrder_by(cursor.getString(cursor.getColumnIndex(COLUMN_ORDER_BY)));
		return info;
	}



	/**
	 * id is plain TEXT with no unique constraint. Only the getSaveState check in saveButtons keeps
	 * one row per city code and id.
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE "
			+ TABLE_NAME
			+ "("
			+ COLUMN_ROW_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ COLUMN_ID + " TEXT,"
            + COLUMN_BTN_NAME+ " TEXT,"
            + COLUMN_CITY_CODE + " TEXT,"
			+ COLUMN_UPDATE_TIME
			+ " TEXT,"
			+ COLUMN_URL + " TEXT,"
			+ COLUMN_ORDER_BY + " TEXT)";
}
