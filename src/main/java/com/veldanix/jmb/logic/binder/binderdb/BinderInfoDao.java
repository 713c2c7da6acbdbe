/*
 * Keeps a local SQLite copy of the people bound to the logged-in user, one row per person code,
 * user id and city code, with every column stored as text. saveBinders is the write path: it first
 * prunes rows missing from the incoming list, then upserts each entry, using hasBinder to choose
 * update or insert and attachPhotoUrl to pick up a photo file from the local photo directory.
 * Reads go through readBinder, which maps one cursor row to a BinderDBInfo, and queryBinders sorts
 * its results by bind date. All methods share one DatabaseManager, one date format and one photo
 * directory held by the single instance returned by getInstance.
 */
package com.veldanix.jmb.logic.binder.binderdb;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.framework.database.DatabaseManager;
import com.veldanix.jmb.framework.logging.Logger;
import com.veldanix.jmb.logic.binder.model.BinderDBInfo;
import com.veldanix.jmb.logic.user.model.UserInfo;
import com.veldanix.jmb.utils.FileUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class BinderInfoDao {
    private static final String TAG = "";

    public static final String TABLE_NAME = "binder_info";

    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_USER_ID = "user_id";
    private static final String COLUMN_BINDER_CODE = "binder_code";
    private static final String COLUMN_BINDER_IMUNO = "binder_imuno";
    private static final String COLUMN_BINDER_TYPE = "binder_type";
    private static final String COLUMN_STATION_CODE = "station_code";
    private static final String COLUMN_STATION_NAME = "station_name";
    private static final String COLUMN_BINDER_NAME = "binder_name";
    private static final String COLUMN_BINDER_BIRTH = "binder_birth";
    private static final String COLUMN_IS_LAST_SELECTED = "is_last_selected";
    private static final String COLUMN_BINDER_AGE = "binder_age";
    private static final String COLUMN_IS_DIGITAL = "is_digital";
    private static final String COLUMN_IS_BESPEAK = "is_bespeak";
    private static final String COLUMN_IS_PAY = "is_pay";
    private static final String COLUMN_CITY_CODE = "city_code";
    private static final String COLUMN_BIND_DATE = "bind_date";
    private static final String COLUMN_PHOTO_LOCAL_URL = "photo_local_url";
    private static final String COLUMN_IS_CHECK = "is_check";
    private static final String COLUMN_RELATIONSHIP_CODE = "relationship_code";
    private static final String COLUMN_RELATIONSHIP_NAME = "relationship_name";
    private static final String COLUMN_HEALTH_EVAL = "health_eval";
    private static final String COLUMN_HEALTH_EVAL_STATUS = "health_Eval_Status";

    private static final String HEALTH_EVAL_RESULT_COLUMN = "health_Eval_Result";

    /**
     * Every column, including flags and age, is TEXT. The autoincrement _id is never read or used
     * as a key here; rows are matched by person code, user id and city code instead.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + "(" +
        COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
        COLUMN_USER_ID + " TEXT," +
        COLUMN_BINDER_IMUNO + " TEXT," +
        COLUMN_BINDER_CODE + " TEXT," +
        COLUMN_BINDER_TYPE + " TEXT," +
        COLUMN_STATION_CODE + " TEXT," +
        COLUMN_STATION_NAME + " TEXT," +
        COLUMN_BINDER_BIRTH + " TEXT," +
        COLUMN_IS_LAST_SELECTED + " TEXT," +
        COLUMN_BINDER_AGE + " TEXT," +
        COLUMN_CITY_CODE + " TEXT," +
        COLUMN_IS_DIGITAL + " TEXT," +
        COLUMN_IS_BESPEAK + " TEXT," +
        COLUMN_BIND_DATE + " TEXT," +
        COLUMN_PHOTO_LOCAL_URL + " TEXT," +
        COLUMN_IS_PAY + " TEXT," +
        COLUMN_IS_CHECK + " TEXT," +
        COLUMN_RELATIONSHIP_CODE + " TEXT," +
        COLUMN_RELATIONSHIP_NAME + " TEXT," +
        COLUMN_BINDER_NAME + " TEXT," +
        COLUMN_HEALTH_EVAL + " TEXT," +
        COLUMN_HEALTH_EVAL_STATUS + " TEXT," +
        HEALTH_EVAL_RESULT_COLUMN + " TEXT)";

    /**
     * Bind dates must follow this pattern of date, space and 24-hour time for queryBinders to
     * order them; any other form makes the comparator treat the pair as equal.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    private DatabaseManager database = null;

    /**
     * Photo files are found by name prefix, so a file for a person must start with that person's
     * code.
     */
    private File photoDir = new File(FileUtils.getExternalDir() + "/jmb/child_photo/");

    private static BinderInfoDao instance = null;

    private BinderInfoDao() {
        database = DatabaseManager.getInstance();
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance and one
     * DatabaseManager reference.
     */
    public static synchronized BinderInfoDao getInstance() {
        if (instance == null) {
            instance = new BinderInfoDao();
        }
        return instance;
    }


    /**
     * The one-argument form runs the full sync: pruning, updating and inserting.
     */
    public void saveBinders( List<BinderDBInfo> codeList) {
        saveBinders(codeList, false);
    }


    /**
     * With isChangePerson true nothing is deleted or inserted, and the loop returns at the first
     * entry that has no row, so entries after it are not updated even if their rows exist.
     */
    public void saveBinders(List<BinderDBInfo> codeList, boolean isChangePerson) {
        //清理多余的宝宝信息
        if (!isChangePerson) {
            // Pruning runs before the upserts so that rows for people no longer in codeList are
            // gone before the remaining rows are written.
            deleteStaleBinders(codeList);
        }

        //保存宝宝信息
        for(BinderDBInfo code : codeList) {
            ContentValues values = new ContentValues();
            String userId = code.getUserId();
            // A missing user id is filled from the logged-in user. It is written back into the
            // entry so that hasBinder and the update's where arguments match on the same id as the
            // stored values.
            if(AppDroid.getInstance().isLoggedIn() && AppDroid.getInstance().getUserInfo() != null && TextUtils.isEmpty(userId)) {
                userId = AppDroid.getInstance().getUserInfo().getUserId();
            }
            code.setUserId(userId);
            values.put(COLUMN_USER_ID, userId);
            values.put(COLUMN_BINDER_IMUNO, code.getImuno());
            values.put(COLUMN_BINDER_CODE, code.getPersonCode());
            values.put(COLUMN_BINDER_BIRTH, code.getBirth());
            values.put(COLUMN_BIND_DATE, code.getBindDate());
            values.put(COLUMN_BINDER_TYPE, code.getPersonType());
            values.put(COLUMN_STATION_CODE, code.getStationCode());
            values.put(COLUMN_STATION_NAME, code.getStationName());
            values.put(COLUMN_BINDER_NAME, code.getName());
            values.put(COLUMN_BINDER_AGE, code.getAge());
            values.put(COLUMN_IS_BESPEAK, code.getIsBespeak());
            values.put(COLUMN_IS_DIGITAL, code.getIsDigital());
            values.put(COLUMN_IS_PAY, code.getIsPay());
            values.put(COLUMN_IS_CHECK, code.getIsCheck());
            values.put(COLUMN_RELATIONSHIP_CODE, code.getRelationshipCode());
            values.put(COLUMN_RELATIONSHIP_NAME, code.getRelationshipName());
            values.put(COLUMN_HEALTH_EVAL, code.getHealthEval());
            values.put(COLUMN_HEALTH_EVAL_STATUS, code.getHealthEvalStatus());
            values.put(HEALTH_EVAL_RESULT_COLUMN, code.getHealthEvalResult());

            // The photo column is set only when a matching file exists; otherwise it is absent
            // from values, so an update keeps the stored path and an insert leaves it null.
            attachPhotoUrl(code.getPersonCode(), values);
            // The update values never include city code or the last-selected flag, so an existing
            // row keeps its city and its selection state.
            if(hasBinder(code)) {
                database.update(
                    TABLE_NAME,
                    values,
                    COLUMN_BINDER_CODE + "=? AND " + COLUMN_USER_ID + " = ? AND " + COLUMN_CITY_CODE +" = ?",
                    new String[]{code.getPersonCode(), code.getUserId() , code.getCityCode()}
                );
            } else {
                //修改个人信息不更新本地宝宝数据
                if (!isChangePerson) {
                    // New rows always start unselected, and city code is written only here, on
                    // insert.
                    values.put(COLUMN_IS_LAST_SELECTED, "0");
                    values.put(COLUMN_CITY_CODE, code.getCityCode());
                    database.insert(TABLE_NAME, values);
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Uses the first file in the directory listing whose name starts with personCode;
     * File.listFiles gives no fixed order. Because this is a prefix test, a file named for code
     * 1234 also matches code 123. If the directory is missing or empty, values is left unchanged.
     */
    private void attachPhotoUrl(String personCode, ContentValues values) {
        String photoUrl = null;
        if(photoDir.exists()) {
            File[] files = photoDir.listFiles();
            if(files != null && files.length != 0) {
                for(File f : files) {
                    String fileName = f.getName();
                    if(!TextUtils.isEmpty(fileName) && fileName.startsWith(personCode)) {
                        photoUrl = f.getAbsolutePath();
                        values.put(COLUMN_PHOTO_LOCAL_URL, photoUrl);
                        return;
                    }
                }
            } else {
                return;
            }
        }
    }

    /**
     * Deletes rows that should no longer exist, and logs and swallows any exception so that saving
     * carries on.
     */
    private void deleteStaleBinders(List<BinderDBInfo> codeList) {
        try {
            if (codeList == null || codeList.size() == 0) {
                // With an empty list, every row of the current user in the user's city is removed;
                // if the user, user id or city is unknown, the whole table is cleared.
                if(AppDroid.getInstance().getUserInfo() != null
                        && !TextUtils.isEmpty(AppDroid.getInstance().getUserInfo().getUserId())
                        && !TextUtils.isEmpty(AppDroid.getInstance().getUserInfo().getCityCode())) {
                    database.delete(
                        TABLE_NAME,
                        COLUMN_USER_ID + "=? AND " + COLUMN_CITY_CODE + " = ?",
                        new String[]{AppDroid.getInstance().getUserInfo().getUserId(), AppDroid.getInstance().getUserInfo().getCityCode()}
                    );
                }
                else {
                    database.delete(
                        TABLE_NAME, null, null
                    );
                }
            } else {
                // Builds one placeholder per entry. For two entries the clause becomes user_id = ?
                // AND city_code = ? AND binder_code NOT IN(?,?) with arguments userId, city,
                // code1, code2.
                String where = COLUMN_USER_ID + " = ? AND " + COLUMN_CITY_CODE + " = ? AND " + COLUMN_BINDER_CODE + " NOT IN(";
                String[] whereArgs = new String[codeList.size() + 2];
                // String.valueOf turns a null id into the text "null", so without a user only rows
                // storing that literal text are candidates.
                whereArgs[0] = String.valueOf(AppDroid.getInstance().getUserInfo() == null ? null : AppDroid.getInstance().getUserInfo().getUserId());
                // The city of the first entry is used for the whole list, so the entries are
                // expected to share one city.
                whereArgs[1] = String.valueOf(codeList.get(0).getCityCode());
                for(int i = 0; i < codeList.size(); i++) {
                    BinderDBInfo code = codeList.get(i);
                    whereArgs[i + 2] = String.valueOf(code.getPersonCode());
                    if (i != codeList.size()-1) {
                        where += "?,";
                    } else {
                        where += "?)";
                    }
                }

                database.delete(TABLE_NAME, where, whereArgs);
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Only the files are removed; photo_local_url values already stored in the table keep pointing
     * at them.
     */
    public void  clearPhotos() {
        if(photoDir == null || !photoDir.exists()) return;
        FileUtils.clearDirectory(photoDir);
    }

    /**
     * Returns false when the query fails, which makes saveBinders take the insert path for that
     * entry.
     */
    private boolean hasBinder(BinderDBInfo code) {
        boolean hasCode = false;
        Cursor c = null;
        try {
            c = database.query(TABLE_NAME, null,
                COLUMN_BINDER_CODE + "=? AND " + COLUMN_USER_ID + " = ? AND " + COLUMN_CITY_CODE + " = ?",
                new String[] { code.getPersonCode(), code.getUserId(), code.getCityCode()}, null, null, null);
            hasCode = c.getCount() > 0;
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            if(c != null) {
                c.close();
            }
        }
        return hasCode;
    }

    /**
     * For type code 1003 this returns all of the user's people in the user's city, and for 1001 it
     * excludes rows whose type is 1002. Any other code leaves the cursor null; the exception this
     * raises is caught and logged, and an empty list is returned, as it is for a null user.
     */
    public List<BinderDBInfo> queryBinders(UserInfo user, String typeCode) {
        Cursor c = null;
        List<BinderDBInfo> codeList = new ArrayList<BinderDBInfo>();
        try {
            if(user != null) {
                 if ("1003".equals(typeCode)) {
                     c = database.query(TABLE_NAME, null,
                         COLUMN_USER_ID + "=? AND " + COLUMN_CITY_CODE + " = ?",
                         new String[] { user.getUserId() , user.getCityCode()}, null, null, null);
                 } else if ("1001".equals(typeCode)) {
                     c = database.query(TABLE_NAME, null,
                         COLUMN_USER_ID + "=? AND " + COLUMN_BINDER_TYPE + " != ? AND " + COLUMN_CITY_CODE + " = ?",
                         new String[] { user.getUserId(), "1002" , user.getCityCode()}, null, null, null);
                 }
                 // The cursor is read to its end, so every matching row becomes one list entry.
                 while(c.moveToNext()) {
                      BinderDBInfo code = readBinder(c);
                      codeList.add(code);
                 }
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        if(codeList.size() > 0) {
            //排序
            Collections.sort(codeList, new Comparator<BinderDBInfo>() {
                @Override
                public int compare(BinderDBInfo obj1, BinderDBInfo obj2) {
                    int compareResult = compareByBindDate(obj1, obj2);
                    return compareResult;
                }

                public int compareByBindDate(BinderDBInfo obj1, BinderDBInfo obj2) {
                    long date1 = 0;
                    long date2 = 0;
                    try {
                        date1 = dateFormat.parse(obj1.getBindDate()).getTime();
                        date2 = dateFormat.parse(obj2.getBindDate()).getTime();
                        return Long.compare(date1, date2);
                    } catch (ParseException | NullPointerException e) {
                        e.printStackTrace();
                    }
                    return 0;
                }
            });
        }
        return codeList;
    }

    /**
     * Matches on person code, city and user id. If several rows match, the last one read wins; the
     * method returns null when none match, when the user is null or when the code is empty.
     */
    public BinderDBInfo queryBinder(UserInfo user, String code) {
        Cursor c = null;
        BinderDBInfo binderInfo =null;
        try {
            if(user == null || TextUtils.isEmpty(code)) {
                return null;
            }
            c = database.query(TABLE_NAME, null, COLUMN_BINDER_CODE + "=? AND "+COLUMN_CITY_CODE+" = ? AND "+COLUMN_USER_ID +" = ?",
                new String[] {
                    code, user.getCityCode(), user.getUserId()
                }, null, null, null);
            while (c.moveToNext()) {
                binderInfo = readBinder(c);
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            if(c != null)
                c.close();
        }
        return binderInfo;
    }

    //更新宝宝信息的图像路径
    public void updatePhotoUrl(String code, String photoUrl) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_PHOTO_LOCAL_URL, photoUrl);
        database.update(TABLE_NAME, values, COLUMN_BINDER_CODE + "=?", new String[]{code});
    }


    /**
     * These are two separate updates with no transaction. If the same person is passed as both
     * arguments, the flag ends at 0 because the second update runs last.
     */
    public void switchLastSelected(BinderDBInfo newCode, BinderDBInfo lastCode) {
        //更新新选择的宝宝
        ContentValues values = new ContentValues();
        values.put(COLUMN_IS_LAST_SELECTED, "1");
        database.update(TABLE_NAME,
            values,
            COLUMN_BINDER_CODE + "=? AND " + COLUMN_USER_ID + " = ? AND " + COLUMN_CITY_CODE + " = ?",
            new String[]{newCode.getPersonCode(), newCode.getUserId() , newCode.getCityCode()});
        //更新上一次选择的宝宝
        values = new ContentValues();
        values.put(COLUMN_IS_LAST_SELECTED, "0");
        database.update(TABLE_NAME,
            values,
            COLUMN_BINDER_CODE + "=? AND " + COLUMN_USER_ID + " = ? AND " + COLUMN_CITY_CODE + " = ?",
            new String[]{lastCode.getPersonCode(), lastCode.getUserId() , lastCode.getCityCode()});
    }

    /**
     * An empty code removes every row in that city for all users, not just the current one.
     */
    public void deleteBinder(String code, String cityCode) {
        if(TextUtils.isEmpty(code)) {
            database.delete(TABLE_NAME, COLUMN_CITY_CODE+" = ?", new String[]{cityCode});
        } else {
            database.delete(TABLE_NAME,
                COLUMN_BINDER_CODE + "=? AND " + COLUMN_CITY_CODE + " = ?",
                new String[]{code , cityCode});
        }
    }

    /**
     * Columns are looked up by name, so their order in the table does not matter. The cursor must
     * already be positioned on a row, and _id is not copied.
     */
    private BinderDBInfo readBinder(Cursor cursor) {
        BinderDBInfo code = new BinderDBInfo();
        code.setUserId(cursor.getString(cursor.getColumnIndex(COLUMN_USER_ID)));
        code.setBirth(cursor.getString(cursor.getColumnIndex(COLUMN_BINDER_BIRTH)));
        code.setPersonCode(cursor.getString(cursor.getColumnIndex(COLUMN_BINDER_CODE)));
        code.setName(cursor.getString(cursor.getColumnIndex(COLUMN_BINDER_NAME)));
        code.setImuno(cursor.getString(cursor.getColumnIndex(COLUMN_BINDER_IMUNO)));
        code.setPersonType(cursor.getString(cursor.getColumnIndex(COLUMN_BINDER_TYPE)));
        code.setStationCode(cursor.getString(cursor.getColumnIndex(COLUMN_STATION_CODE)));
        code.setStationName(cursor.getString(cursor.getColumnIndex(COLUMN_STATION_NAME)));
        code.setIs_last_selected(cursor.getString(cursor.getColumnIndex(COLUMN_IS_LAST_SELECTED)));
        code.setAge(cursor.getString(cursor.getColumnIndex(COLUMN_BINDER_AGE)));
        code.setCityCode(cursor.getString(cursor.getColumnIndex(COLUMN_CITY_CODE)));
        code.setIsBespeak(cursor.getString(cursor.getColumnIndex(COLUMN_IS_BESPEAK)));
        code.setIsDigital(cursor.getString(cursor.getColumnIndex(COLUMN_IS_DIGITAL)));
        code.setPhotoLocalUrl(cursor.getString(cursor.getColumnIndex(COLUMN_PHOTO_LOCAL_URL)));
        code.setBindDate(cursor.getString(cursor.getColumnIndex(COLUMN_BIND_DATE)));
        code.setIsPay(cursor.getString(cursor.getColumnIndex(COLUMN_IS_PAY)));
        code.setIsCheck(cursor.getString(cursor.getColumnIndex(COLUMN_IS_CHECK)));
        code.setRelationshipCode(cursor.getString(cursor.getColumnIndex(COLUMN_RELATIONSHIP_CODE)));
        code.setRelationshipName(cursor.getString(cursor.getColumnIndex(COLUMN_RELATIONSHIP_NAME)));
        code.setHealthEval(cursor.getString(cursor.getColumnIndex(COLUMN_HEALTH_EVAL)));
        code.setHealthEvalStatus(cursor.getString(cursor.getColumnIndex(COLUMN_HEALTH_EVAL_STATUS)));
        code.setHealthEvalResult(cursor.getString(cursor.getColumnIndex(HEALTH_EVAL_RESULT_COLUMN)));
        return code;
    }

    /**
     * Checks only the user's rows in the user's current city, because it goes through queryBinders
     * with 1003, and returns at the first matching relationship code.
     */
    public boolean hasSpouseBinder(UserInfo user) {
        if(user != null) {
            List<BinderDBInfo> binderList = BinderInfoDao.getInstance().queryBinders(user, "1003");
            for(int i=0; i<binderList.size(); i++) {
                BinderDBInfo item = binderList.get(i);
                if("2001".equals(item.getRelationshipCode())) {//有配偶
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 按用户编号和接种人编码查询本地接种人（不限城市）；没有时返回 null。
     */
    public BinderDBInfo queryBinderInfo(String userId, String code) {
        Cursor c = null;
        BinderDBInfo binderInfo = null;
        try {
            if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(code)) {
                return null;
            }
            // City is not part of this filter, so if the same person is stored under several
            // cities, the last row the cursor returns is the one kept.
            c = database.query(TABLE_NAME, null, COLUMN_BINDER_CODE + "=? AND " + COLUMN_USER_ID + " = ?",
                new String[] {code, userId}, null, null, null);
            while (c.moveToNext()) {
                binderInfo = readBinder(c);
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            if (c != null)
                c.close();
        }
        return binderInfo;
    }
}
