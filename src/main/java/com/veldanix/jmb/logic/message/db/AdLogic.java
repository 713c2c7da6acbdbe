/*
 * Stores ad entries in the ad_info table and keeps it in step with the server's list and with
 * picture files on disk. A lazily created singleton works through DatabaseManager, and a row is
 * identified by its id and city code together because the table has no key. updateAds syncs one
 * city's ads, updateLocalPath records where a picture was saved and clears pic_updated,
 * deleteUnusedFiles removes files no row points to, and getAdsForCurrentCity reads the selected
 * city's rows. rewriteAll, saveAds and copyAds instead replace the contents of a given SQLCipher
 * SQLiteDatabase.
 */
package com.veldanix.jmb.logic.message.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Environment;

import com.veldanix.jmb.framework.database.DatabaseManager;
import com.veldanix.jmb.framework.logging.Logger;
import com.veldanix.jmb.logic.message.model.AdInfo;
import com.veldanix.jmb.ui.main.view.GalleryAdapter;
import com.veldanix.jmb.utils.FileUtils;
import com.veldanix.jmb.utils.SharedPrefsDbUtil;
import com.veldanix.jmb.utils.StringUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class AdLogic {
    
    private static final String TAG = "AdDBhelper";
    
    private static final String COLUMN_ID = "id";
    
    private static final String COLUMN_DOWNLOAD_URL = "download_url";
    
    private static final String COLUMN_UPDATE_TIME = "update_time";
    
    private static final String COLUMN_INTENT_URL = "intent_url";
    
    private static final String COLUMN_MARK = "mark";
    
    private static final String COLUMN_LOCAL_PATH = "local_path";
    
    private static final String COLUMN_PRIORITY = "priority";
    
    private static final String COLUMN_NEED_UPDATE = "need_update";
    
    private static final String COLUMN_PIC_UPDATED = "pic_updated";
    
    private static final String COLUMN_PIC_VERSION = "pic_version";
    
    private static final String COLUMN_CITY_CODE = "city_code";
    
    public static final String TABLE_NAME = "ad_info";
    
    /**
     * There is no key or unique constraint, so a single row per id and city holds only because
     * updateAds inserts just when findAd finds nothing. pic_version is declared TEXT, so numbers
     * stored there become text, and readAd reads them back with getDouble.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + "(" + COLUMN_ID
            + " TEXT," + COLUMN_DOWNLOAD_URL + " TEXT," + COLUMN_UPDATE_TIME
            + " LONG," + COLUMN_INTENT_URL + " TEXT," + COLUMN_MARK
            + " TEXT," + COLUMN_LOCAL_PATH + " TEXT," + COLUMN_PRIORITY
            + " INTEGER," + COLUMN_NEED_UPDATE + " INTEGER,"
            + COLUMN_PIC_UPDATED + " INTEGER," + COLUMN_CITY_CODE + " TEXT,"
            + COLUMN_PIC_VERSION + " TEXT)";

    /**
     * Created on the first getInstance call; the synchronized accessor keeps two threads from
     * building two instances.
     */
    private static AdLogic instance = null;
    private DatabaseManager database = null;

    private AdLogic() {
        database = DatabaseManager.getInstance();
    }

    public static synchronized AdLogic getInstance() {
        if (instance == null) {
            instance = new AdLogic();
        }
        return instance;
    }

    /**
     * @param ads
     * @Title: updateAds
     * @Description: 添加、更新ADs
     */
    public void updateAds(List<AdInfo> ads) {

        // A null or empty server list clears the rows of every city, not only the current one.
        if (ads == null || ads.size() == 0) {
            database.delete(TABLE_NAME, null, null);
            return;
        }

        try {
            // 删除多余的
            deleteStaleAds(ads);
            // 如果有，更新；没有，添加
            for (AdInfo ad : ads) {

                AdInfo saved = findAd(ad.getId(), ad.getCity_code());

                ContentValues contentValues = new ContentValues();
                contentValues.put(COLUMN_DOWNLOAD_URL, ad.getDownloadUrl());
                contentValues.put(COLUMN_INTENT_URL, ad.getIntentUrl());
                contentValues.put(COLUMN_UPDATE_TIME, ad.getUpdateTime());
                contentValues.put(COLUMN_MARK, ad.getFun_type());

                // An existing row is rewritten only when update_time differs, and pic_updated is
                // then set to 1: stored 100 and incoming 200 gives an update flagged 1 until
                // updateLocalPath resets it to 0. Equal times write nothing, even if the URLs
                // changed.
                if (saved != null && saved.getUpdateTime() != ad.getUpdateTime()) {
                    contentValues.put(COLUMN_PIC_UPDATED, 1);
                    database.update(TABLE_NAME,
                            contentValues, COLUMN_ID + "=? AND "
                                    + COLUMN_CITY_CODE + "=?", new String[] { ad.getId(), ad.getCity_code() });
                } else if (saved == null) {
                    // New rows get only the id, city, URLs, time and mark; priority, local_path,
                    // pic_version and both flags are left NULL.
                    contentValues.put(COLUMN_ID, ad.getId());
                    contentValues.put(COLUMN_CITY_CODE, ad.getCity_code());
                    database.insert(TABLE_NAME, contentValues);
                }
            }
        } catch (Exception e) {
            // An exception ends the loop, so ads after the failing one are skipped while earlier
            // writes stay.
            Logger.e(TAG, e);
        }
    }

    /**
     *
     * @description 删除本地广告配置中不再使用的部分
     */
    private void deleteStaleAds(List<AdInfo> serverAds) {
        try {
            // 使用参数绑定，避免拼接SQL
            String[] args = new String[serverAds.size() + 1];
            // The city comes from the first ad only, so rows of any other city are left alone; the
            // list must be non-empty, which updateAds checks before calling.
            args[0] = String.valueOf(serverAds.get(0).getCity_code());
            // For three ads the clause is "city_code = ? AND id NOT IN(?,?,?)" with args [city,
            // id1, id2, id3]; String.valueOf turns a null id or city into the text "null".
            String where = COLUMN_CITY_CODE + " = ? AND " + COLUMN_ID + " NOT IN(";
            for (int i = 0; i < serverAds.size(); i++) {
                AdInfo ads = serverAds.get(i);
                args[i + 1] = String.valueOf(ads.getId());
                if (i != serverAds.size() - 1) {
                    where += "?,";
                } else {
                    where += "?)";
                }
            }
            database.delete(TABLE_NAME, where, args);
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    /**
     * Clears the table, then inserts each ad with both flags set to 0. city_code is not written,
     * so these rows have a NULL city until updateLocalPath(null, ...) stamps them with the
     * selected city. A null list still clears the table before the loop throws and the error is
     * logged.
     */
    public static void rewriteAll(List<AdInfo> ads, SQLiteDatabase database) {
        try {
            DatabaseManager.delete(database, TABLE_NAME, null, null);
            for (AdInfo ad : ads) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(COLUMN_ID, ad.getId());
                contentValues.put(COLUMN_DOWNLOAD_URL, ad.getDownloadUrl());
                contentValues.put(COLUMN_UPDATE_TIME, ad.getUpdateTime());
                contentValues.put(COLUMN_INTENT_URL, ad.getIntentUrl());
                contentValues.put(COLUMN_MARK, ad.getMark());
                contentValues.put(COLUMN_PRIORITY, ad.getPriority());
                contentValues.put(COLUMN_LOCAL_PATH, ad.getLocalPath());
                contentValues.put(COLUMN_PIC_VERSION, ad.getPicVersion());
                contentValues.put(COLUMN_NEED_UPDATE, 0);
                contentValues.put(COLUMN_PIC_UPDATED, 0);
                DatabaseManager.insert(database, TABLE_NAME, contentValues);
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    /**
     * Returns the first row matching both id and city, or null when none matches or the query
     * throws; the cursor is closed in finally.
     */
    private AdInfo findAd(String id, String cityCode) {
        Cursor cursor = null;
        AdInfo info = null;
        try {
            cursor = database.query(TABLE_NAME, null, COLUMN_ID
                    + "=? AND " + COLUMN_CITY_CODE + "=?", new String[]{id, cityCode}, null, null, null);
            
            if (cursor.moveToNext()) {
                info = readAd(cursor);
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return info;
    }

    public void updateLocalPath(AdInfo adInfo, String localPath) {
        // Without an ad, every row that has no city code is stamped with the selected city code.
        if (adInfo == null) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_CITY_CODE, SharedPrefsDbUtil.getInstance().getSelectedCityCode());
            database.update(TABLE_NAME, contentValues, COLUMN_CITY_CODE + " IS NULL", null);
            return;
        }

        AdInfo oldAd = findAd(adInfo.getId(), adInfo.getCity_code());

        if (oldAd != null && !StringUtils.isEmpty(oldAd.getLocalPath())) {
            new File(oldAd.getLocalPath()).exists();
        }

        try {
            ContentValues contentValues = new ContentValues();
            // Storing the path and clearing pic_updated marks the picture as current;
            // deleteUnusedFiles keeps a file only while some row holds exactly its absolute path.
            contentValues.put(COLUMN_LOCAL_PATH, localPath);
            contentValues.put(COLUMN_PIC_UPDATED, 0);
            
            database.update(TABLE_NAME, contentValues, COLUMN_ID + "=? AND " + COLUMN_CITY_CODE + "=?", new String[]{adInfo.getId(), adInfo.getCity_code()});
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }


    /**
     * Deletes each file in the ad directory whose absolute path matches no local_path row, and a
     * failed query also counts as unused. listFiles returns null when the directory is missing,
     * and then nothing is deleted.
     */
    public void deleteUnusedFiles() {
        File adDir = new File(GalleryAdapter.adPath);
        File[] adFiles = adDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File f) {
                // 如果是有效广告，返回false
                try {
                    Cursor cursor = database.query(TABLE_NAME, new String[]{COLUMN_ID}, COLUMN_LOCAL_PATH + "=?",
                            new String[]{f.getAbsolutePath()}, null, null, null);
                    try {
                        if (cursor.getCount() > 0) {
                            return false;
                        } else {
                            return true;
                        }
                    } finally {
                        cursor.close();
                    }
                } catch (Exception e) {
                    Logger.e(TAG, e);
                    return true;
                }
            }
        });
        if (adFiles != null)
            for (File f : adFiles) {
                f.delete();
            }
    }

    /**
     * Refreshes an ad's fields, raising pic_updated only when the incoming picVersion exceeds the
     * stored one. findAd matches id and city, but the final update matches the id alone, so rows
     * with that id in every city change.
     */
    private void updateAd(String adId, AdInfo adInfo) {
        try {
            AdInfo ad = findAd(adId, adInfo.getCity_code());

            ContentValues value = new ContentValues();

            value.put(COLUMN_DOWNLOAD_URL, adInfo.getDownloadUrl());
            value.put(COLUMN_INTENT_URL, adInfo.getIntentUrl());
            value.put(COLUMN_MARK, adInfo.getMark());
            value.put(COLUMN_NEED_UPDATE, 0);

            if (adInfo.getPicVersion() > ad.getPicVersion()) {
                value.put(COLUMN_PIC_UPDATED, 1);
            }

            value.put(COLUMN_PIC_VERSION, adInfo.getPicVersion());
            value.put(COLUMN_PRIORITY, adInfo.getPriority());
            value.put(COLUMN_UPDATE_TIME, adInfo.getUpdateTime());

            // When external storage is not mounted, local_path keeps its old value.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                String pointUrl = adInfo.getDownloadUrl();
                String string = pointUrl.substring(pointUrl.lastIndexOf("/") + 1, pointUrl.lastIndexOf("."));
                String name = string.trim() + "_.img";
                value.put(
                        COLUMN_LOCAL_PATH,
                        FileUtils.getExternalDir().getAbsolutePath()
                                + "/139cx/ad/" + name);
            }

            database.update(TABLE_NAME, value,
                    COLUMN_ID + "=?", new String[]{adId});
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    /**
     * Returns ads whose need_update is 1, with only the id set, since the query selects just that
     * column.
     */
    private List<AdInfo> queryNeedUpdateAds() {
        List<AdInfo> ads = new ArrayList<AdInfo>();
        Cursor cursor = null;
        try {
            cursor = database.query(TABLE_NAME, new String[]{COLUMN_ID}, COLUMN_NEED_UPDATE
                    + "=?", new String[]{"1"}, null, null, null);
            while (cursor.moveToNext()) {
                AdInfo info = new AdInfo();
                info.setId(cursor.getString(cursor.getColumnIndex(COLUMN_ID)));
                ads.add(info);
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ads;
    }

    /**
     * Returns an empty list when no city is selected; otherwise that city's rows in ascending
     * priority.
     */
    public List<AdInfo> getAdsForCurrentCity() {
        List<AdInfo> adInfos = new ArrayList<AdInfo>();
        if (StringUtils.isEmpty(SharedPrefsDbUtil.getInstance()
                .getSelectedCityCode())) {
            return adInfos;
        }
        Cursor cursor = null;
        try {
            cursor = database.query(TABLE_NAME, null, COLUMN_CITY_CODE
                    + "=?", new String[]{
                    SharedPrefsDbUtil.getInstance().getSelectedCityCode()
            }, null, null, COLUMN_PRIORITY + " ASC");
            while (cursor.moveToNext()) {
                adInfos.add(readAd(cursor));
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return adInfos;
    }

    /**
     * Needs a cursor over all columns, as the callers' null projections give. The mark column
     * fills both mark and fun_type, since updateAds writes fun_type and rewriteAll writes mark
     * there; a nonzero need_update or pic_updated reads as true.
     */
    private AdInfo readAd(Cursor cursor) {
        AdInfo info = new AdInfo();
        info.setId(cursor.getString(cursor.getColumnIndex(COLUMN_ID)));
        info.setDownloadUrl(cursor.getString(cursor
                .getColumnIndex(COLUMN_DOWNLOAD_URL)));
        info.setUpdateTime(cursor.getLong(cursor
                .getColumnIndex(COLUMN_UPDATE_TIME)));
        info.setIntentUrl(cursor.getString(cursor
                .getColumnIndex(COLUMN_INTENT_URL)));
        info.setMark(cursor.getString(cursor.getColumnIndex(COLUMN_MARK)));
        info.setLocalPath(cursor.getString(cursor
                .getColumnIndex(COLUMN_LOCAL_PATH)));
        info.setPriority(cursor.getInt(cursor.getColumnIndex(COLUMN_PRIORITY)));
        info.setNeedUpdate(cursor.getInt(cursor
                .getColumnIndex(COLUMN_NEED_UPDATE)) != 0);
        info.setPicUpdated(cursor.getInt(cursor
                .getColumnIndex(COLUMN_PIC_UPDATED)) != 0);
        info.setPicVersion(cursor.getDouble(cursor
                .getColumnIndex(COLUMN_PIC_VERSION)));
        info.setCity_code(cursor.getString(cursor
                .getColumnIndex(COLUMN_CITY_CODE)));
        info.setFun_type(cursor.getString(cursor.getColumnIndex(COLUMN_MARK)));
        return info;
    }

    /**
     * 将游标中的广告数据写入目标数据库
     */
    public void copyAds(Cursor cursor, SQLiteDatabase targetDatabase) {
        if (cursor == null) {
            return;
        }
        // Reads the cursor's remaining rows into memory and then replaces the target table through
        // rewriteAll; this method closes the cursor, so callers must not use it afterwards.
        List<AdInfo> adInfos = new ArrayList<AdInfo>();
        try {
            while (cursor.moveToNext()) {
                adInfos.add(readAd(cursor));
            }
            rewriteAll(adInfos, targetDatabase);
        } catch (Exception e) {
            Logger.e(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Seeds the table from the list parsed out of the bundled ads; see rewriteAll.
     */
    @SuppressWarnings("unchecked")
    public static void saveAds(Object ads, SQLiteDatabase database) {
        // Anything that is not a List is ignored. Elements are cast to AdInfo only inside
        // rewriteAll's loop, so a wrong element type fails there after the table is cleared, and
        // the error is logged.
        if (ads instanceof List) {
            rewriteAll((List<AdInfo>) ads, database);
        }
    }

    /**
     * Copies the ad rows of an old database cursor; see copyAds.
     */
    public void importFromCursor(Cursor cursor, SQLiteDatabase targetDatabase) {
        // copyAds closes the cursor.
        copyAds(cursor, targetDatabase);
    }

    /**
     * Records where an ad's picture is stored; see updateLocalPath.
     */
    public void setAdInfo(AdInfo adInfo, String localPath) {
        updateLocalPath(adInfo, localPath);
    }
}
