/*
 * Stores the logged-in user's adult records in adult_info, keyed by user name, city code and adult
 * code, and reads them back. saveAdults stamps each record with the current user's name and city.
 * It then deletes that user's rows for the city that are missing from the list, and inserts or
 * updates each record depending on hasAdult; an empty list clears the user's rows instead.
 * updateAdult and updateLastSelected change single rows using the same three-part key. queryAdults
 * and cursorToInfo turn rows back into AdultInfo objects, all through one lazily created instance.
 */
package com.veldanix.jmb.logic.adult.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.framework.database.DatabaseManager;
import com.veldanix.jmb.framework.logging.Logger;
import com.veldanix.jmb.logic.adult.model.AdultInfo;
import com.veldanix.jmb.logic.user.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class AdultDBHelper {

	private static final String TAG = "AdultDBHelper";
	private static AdultDBHelper instance = null;
	private DatabaseManager dbHelper = null;

	public static final String TABLE_NAME = "adult_info";
	private static final String COLUMN_ROW_ID = "_id";

	private static final String COLUMN_CID = "c_id";
	private static final String COLUMN_ADULT_NAME = "adult_name";
	private static final String COLUMN_PHOTO_URL = "adult_photo_url";//头像地址
	private static final String COLUMN_ADULT_CODE = "adult_code";
	private static final String COLUMN_ADULT_TYPE = "adult_type";
	private static final String COLUMN_ADULT_AGE = "adult_age";
	private static final String COLUMN_CITY_CODE = "city_code";//城市
	private static final String COLUMN_IS_DIGITAL = "is_digital";
	private static final String COLUMN_IS_BESPEAK = "is_bespeak";
	private static final String COLUMN_STATION_CODE = "station_code";
	private static final String COLUMN_STATION_NAME = "station_name";
	private static final String COLUMN_BIND_TIME = "bind_time";
	private static final String COLUMN_USER_NAME = "user_name";//绑定端用户名字
	private static final String COLUMN_IS_LAST_SELECTED = "is_last_selected";//上次选中

	private static final String COLUMN_SPARE_1 = "spare_1";// 保留字段1
	private static final String COLUMN_SPARE_2 = "spare_2";// 保留字段2
	private static final String COLUMN_SPARE_3 = "spare_3";// 保留字段3
	private static final String COLUMN_SPARE_4 = "spare_4";// 保留字段4
	private static final String COLUMN_SPARE_5 = "spare_5";// 保留字段5
	private static final String COLUMN_SPARE_6 = "spare_6";// 保留字段6
	private static final String COLUMN_SPARE_7 = "spare_7";// 保留字段7
	private static final String COLUMN_SPARE_8 = "spare_8";// 保留字段8
	private static final String COLUMN_SPARE_9 = "spare_9";// 保留字段9
	private static final String COLUMN_SPARE_10 = "spare_10";// 保留字段10

	private AdultDBHelper() {
		dbHelper = DatabaseManager.getInstance();
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized AdultDBHelper getInstance() {
		if (instance == null) {
			instance = new AdultDBHelper();
		}
		return instance;
	}

	public void saveAdults(List<AdultInfo> list) {
		// With nobody logged in, nothing is written or deleted, not even for an empty list.
		if (!AppDroid.getInstance().isLoggedIn()){
			return;
		}
		if (list == null || list.size() == 0) {
			// A null or empty list removes the user's stored adults for the city rather than
			// leaving them in place.
			clearUserAdults();
			return;
		}
		// Must come first: deleteStaleAdults, hasAdult and the update's where clause all read
		// user_name and city_code from these objects. The stamping overwrites whatever values the
		// caller set.
		for (AdultInfo info : list){
			info.setUser_name(AppDroid.getInstance().getUserInfo().getName());
			info.setCity_code(AppDroid.getInstance().getUserInfo().getCityCode());
		}
		try {
			// The stale delete matches on user name, city and adult code, so only this user's rows
			// for the city are removed.
			deleteStaleAdults(list);
			for (AdultInfo info : list) {
				ContentValues values = new ContentValues();
				values.put(COLUMN_CID, info.getCid());
				values.put(COLUMN_ADULT_NAME, info.getChild_name());
				values.put(COLUMN_ADULT_CODE, info.getChild_code());
				values.put(COLUMN_ADULT_TYPE, info.getChild_type());
				values.put(COLUMN_ADULT_AGE, info.getAge());
				values.put(COLUMN_CITY_CODE, info.getCity_code());
				values.put(COLUMN_USER_NAME, info.getUser_name());
				// Only newly inserted rows get is_last_selected "1". Updates leave the stored flag
				// alone, so a save never moves an existing selection, and several new rows in one
				// save each get "1".
				if (!hasAdult(info)) {
					values.put(COLUMN_IS_LAST_SELECTED, "1");
					dbHelper.insert(TABLE_NAME, values);
				} else {
					dbHelper.update(TABLE_NAME, values, COLUMN_USER_NAME + "=?"
							+ " AND " + COLUMN_CITY_CODE + " = ? AND " + COLUMN_ADULT_CODE + " = ?",
							new String[] { info.getUser_name() , info.getCity_code() , info.getChild_code()});
				}
			}
		} catch (Exception ex) {
			Logger.error(TAG, ex);
		}
	}

	private void clearUserAdults() {
		// Deletes every row of the table when there is no user info or when its name or city code
		// is empty.
		if (AppDroid.getInstance().getUserInfo()!= null && !TextUtils.isEmpty(AppDroid.getInstance().getUserInfo().getName()) && !TextUtils.isEmpty(AppDroid.getInstance().getUserInfo().getCityCode())) {
			dbHelper.delete(TABLE_NAME, COLUMN_USER_NAME + "=?"
					+ " AND " + COLUMN_CITY_CODE + " = ?" ,
					new String[] { AppDroid.getInstance().getUserInfo().getName() , AppDroid.getInstance().getUserInfo().getCityCode()});
		}else {
			dbHelper.delete(TABLE_NAME, null, null);
		}
	}

	private void deleteStaleAdults(List<AdultInfo> list) {
		try {
			// values are bound as arguments instead of being concatenated into the SQL
			String where = COLUMN_USER_NAME + " = ? AND " + COLUMN_CITY_CODE + " = ? AND "
					+ COLUMN_ADULT_CODE
					+ " NOT IN(";
			// Argument layout: the user name first, then the city code, then one adult code
			// per placeholder.
			String[] args = new String[list.size() + 2];
			// Name and city come from the first entry, but saveAdults has stamped the same values
			// on every entry.
			args[0] = list.get(0).getUser_name();
			args[1] = list.get(0).getCity_code();
			// Example: adult codes "a1" and "a2" for user U in city C give "user_name = ? AND
			// city_code = ? AND adult_code NOT IN(?,?)" with args {U, C, "a1", "a2"}.
			for (int i = 0;i<list.size();i++){
				AdultInfo item = list.get(i);
				// String.valueOf turns a null code into the text "null", so such an entry keeps no
				// stored row from deletion.
				args[i + 2] = String.valueOf(item.getChild_code());
				if (i == list.size() - 1) {
					where += "?)";
				} else {
					where += "?,";
				}
			}
			// A failed delete is only logged, and saveAdults still goes on to write the list.
			dbHelper.delete(TABLE_NAME, where, args);
		} catch (Exception ex) {
			Logger.error(TAG, ex);
		}
	}

	public void updateAdult(AdultInfo info) {
		// Unlike saveAdults, this method checks no login and takes the user name and city code
		// from info as given. When no row matches the key, nothing is written and no row is
		// inserted.
		try {
			ContentValues values = new ContentValues();
			values.put(COLUMN_CID, info.getCid());
			values.put(COLUMN_ADULT_NAME, info.getChild_name());
			values.put(COLUMN_ADULT_CODE, info.getChild_code());
			values.put(COLUMN_ADULT_TYPE, info.getChild_type());
			values.put(COLUMN_ADULT_AGE, info.getAge());
			values.put(COLUMN_CITY_CODE, info.getCity_code());
			values.put(COLUMN_USER_NAME, info.getUser_name());
			// Matches on user, city and adult code, so only this adult's row gets these
			// values.
			dbHelper.update(TABLE_NAME, values, COLUMN_USER_NAME+ "=?" +" AND" +
					" " + COLUMN_CITY_CODE + "=?" + " AND " + COLUMN_ADULT_CODE + "=?",
					new String[] { info.getUser_name(), info.getCity_code(), info.getChild_code() });
		} catch (Exception ex) {
			Logger.error(TAG, ex);
		}
	}

	public void updateLastSelected(String oldcode, String newCode) {
		// Without a login, neither flag changes.
		if (!AppDroid.getInstance().isLoggedIn()){
			return;
		}
		UserInfo userInfo = AppDroid.getInstance().getUserInfo();
		ContentValues values = new ContentValues();
		// The old row is cleared before the new one is set, so when oldcode equals newCode that
		// row ends with "1". An empty code skips its half of the update.
		if (!TextUtils.isEmpty(oldcode)) {
			values.put(COLUMN_IS_LAST_SELECTED, "0");
			dbHelper.update(TABLE_NAME, values, COLUMN_ADULT_CODE + "=?"
							+ " AND " + COLUMN_USER_NAME + " = ? AND " + COLUMN_CITY_CODE + " = ?",
					new String[]{oldcode, userInfo.getName(), userInfo.getCityCode()});
		}
		if (!TextUtils.isEmpty(newCode)) {
			ContentValues values2 = new ContentValues();
			values2.put(COLUMN_IS_LAST_SELECTED, "1");
			dbHelper.update(TABLE_NAME, values2, COLUMN_ADULT_CODE + "=?"
							+ " AND " + COLUMN_USER_NAME + " = ? AND " + COLUMN_CITY_CODE + " = ?",
					new String[]{newCode, userInfo.getName(), userInfo.getCityCode()});
		}
	}

	private boolean hasAdult(AdultInfo info) {
		Cursor cursor = null;
		try {
			cursor = dbHelper.query(TABLE_NAME, null,  COLUMN_USER_NAME + "=?"
							+ " AND " + COLUMN_CITY_CODE + " = ? AND " + COLUMN_ADULT_CODE + " = ?",
					new String[] { info.getUser_name() , info.getCity_code() , info.getChild_code()}, null, null, null);
			int count = cursor.getCount();
			// A failed query counts as "not found", which makes saveAdults insert a row.
			if (count > 0) {
				return true;
			}
		} catch (Exception ex) {
			Logger.error(TAG, ex);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	public List<AdultInfo> queryAdults(String user_name, String city_code) {
		List<AdultInfo> result = new ArrayList<AdultInfo>();
		// An empty city code gives an empty list, while a query failure gives null, so callers
		// must handle both cases.
		if (TextUtils.isEmpty(city_code)){
			return result;
		}
		Cursor cursor = null;
		try {
			cursor = dbHelper.query(TABLE_NAME, null, COLUMN_CITY_CODE+"=? AND "+COLUMN_USER_NAME+ "=?",
					new String[]{city_code,user_name}, null, null, COLUMN_ADULT_TYPE+" DESC,"+ COLUMN_BIND_TIME + " DESC");
			while (cursor.moveToNext()) {
				result.add(cursorToInfo(cursor));
			}
		} catch (Exception ex) {
			result = null;
			Logger.error(TAG, ex);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	private AdultInfo cursorToInfo(Cursor cursor) {
		AdultInfo item = new AdultInfo();
		// Fills only city, user, name, type, cid, code and the last-selected flag. Age, photo URL,
		// station fields and bind time stay unset on the returned object.
		item.setCity_code(cursor.getString(cursor.getColumnIndex(COLUMN_CITY_CODE)));
		item.setUser_name(cursor.getString(cursor.getColumnIndex(COLUMN_USER_NAME)));
		item.setChild_name(cursor.getString(cursor.getColumnIndex(COLUMN_ADULT_NAME)));
		item.setChild_type(cursor.getString(cursor.getColumnIndex(COLUMN_ADULT_TYPE)));
		item.setCid(cursor.getString(cursor.getColumnIndex(COLUMN_CID)));
		item.setChild_code(cursor.getString(cursor.getColumnIndex(COLUMN_ADULT_CODE)));
		item.setIs_last_selected(cursor.getString(cursor.getColumnIndex(COLUMN_IS_LAST_SELECTED)));
		item.setChild_type(cursor.getString(cursor.getColumnIndex(COLUMN_ADULT_TYPE)));
		return item;
	}

	private static void clearTable(SQLiteDatabase database) {
		DatabaseManager.delete(database, TABLE_NAME, null, null);
	}


	/**
	 * adult_type and bind_time are declared INTEGER, which gives queryAdults a numeric order.
	 * There is no unique constraint on user, city and adult code; hasAdult in saveAdults keeps one
	 * row per key.
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE "
			+ TABLE_NAME
			+ "("
			+ COLUMN_ROW_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ COLUMN_CID + " TEXT,"
			+ COLUMN_ADULT_NAME + " TEXT,"
			+ COLUMN_ADULT_CODE + " TEXT,"
			+ COLUMN_ADULT_TYPE + " INTEGER,"
			+ COLUMN_ADULT_AGE + " TEXT,"
			+ COLUMN_CITY_CODE + " TEXT,"
			+ COLUMN_IS_DIGITAL+" TEXT,"
			+ COLUMN_IS_BESPEAK+" TEXT,"
			+ COLUMN_STATION_CODE+" TEXT,"
			+ COLUMN_STATION_NAME+" TEXT,"
			+ COLUMN_USER_NAME+" TEXT,"
			+ COLUMN_IS_LAST_SELECTED + " TEXT,"
			+ COLUMN_BIND_TIME + " INTEGER,"
			+ COLUMN_SPARE_1 + " INTEGER,"
			+ COLUMN_SPARE_2 + " INTEGER,"
			+ COLUMN_SPARE_3 + " TEXT,"
			+ COLUMN_SPARE_4 + " TEXT,"
			+ COLUMN_SPARE_5 + " TEXT,"
			+ COLUMN_SPARE_6 + " TEXT,"
			+ COLUMN_SPARE_7 + " TEXT,"
			+ COLUMN_SPARE_8 + " TEXT,"
			+ COLUMN_SPARE_9 + " TEXT,"
			+ COLUMN_SPARE_10 + " TEXT,"
			+ COLUMN_PHOTO_URL + " TEXT)";
}
