/*
 * Owns the single encrypted SQLCipher database handle for the app and the schema that goes with
 * it. The nested OpenHelper creates all tables on first open, seeds ad rows from a bundled XML
 * resource and copies data from an older database file if one exists. For an existing file with an
 * older schema, onUpgrade steps it forward. openDatabase derives the key and opens the handle, and
 * getDatabase waits for other threads' locks and retries opening. close goes through OpenHelper,
 * which also clears the shared database field so the next getDatabase reopens it.
 */
package com.veldanix.jmb.framework.database;

import android.content.Context;

import com.veldanix.commonsdk.SecretKeyUtil;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logging.Logger;
import com.veldanix.jmb.logic.adult.db.AdultButtonsDBHelper;
import com.veldanix.jmb.logic.adult.db.AdultDBHelper;
import com.veldanix.jmb.logic.binder.binderdb.BinderInfoDao;
import com.veldanix.jmb.logic.city.db.CityBtnsLoader;
import com.veldanix.jmb.logic.city.db.CityManager;
import com.veldanix.jmb.logic.message.db.AdLogic;
import com.veldanix.jmb.logic.message.parser.AdInfoParser;
import com.veldanix.jmb.logic.user.db.UserDbHelper;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.utils.SharedPrefsDbUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class DatabaseHelper {
    private static final String DB_NAME = "shensujmb.db";
    /**
     * Version 8 is the schema target; an existing file with a lower stored version is passed to
     * onUpgrade.
     */
    private static final int DB_VERSION = 8;
    private static final String TAG = "DBHelper";
    private OpenHelper openHelper=null;
    /**
     * Shared handle, set by openDatabase and cleared by OpenHelper.close; null means it is not
     * open yet or the last open failed.
     */
    private SQLiteDatabase database=null;

    public DatabaseHelper() {
        // The helper is built here, but no file is opened until openDatabase runs.
        openHelper= new OpenHelper(AppDroid.getInstance().getApplicationContext());
    }

    public class OpenHelper extends SQLiteOpenHelper {
        private Context context;

    private static final String TAG = "DataBaseHelper";

    /**
     * 初始化db helper
     */
    public OpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
        // SQLCipher's native libraries must be loaded before any database is opened through this
        // helper.
        SQLiteDatabase.loadLibs(this.context);

    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // Everything runs in one transaction: if any table creation or the ad seeding throws,
        // setTransactionSuccessful is skipped and endTransaction rolls it all back, with the error
        // only printed.
        db.beginTransaction();
        try {
            /** 创建用户表 */
            db.execSQL(UserDbHelper.CREATE_TABLE_SQL);
            /** 创建基础信息设置表 */
            db.execSQL(SharedPrefsDbUtil.CREATE_TABLE_SQL);
            /** 创建广告表 */
            db.execSQL(AdLogic.CREATE_TABLE_SQL);
            /** 创建城市表 */
            db.execSQL(CityManager.CREATE_TABLE_SQL);
            /** 创建城市按钮表 */
            db.execSQL(CityBtnsLoader.CREATE_TABLE_SQL);
            /** 创建绑定宝宝表 */
            db.execSQL(BinderInfoDao.CREATE_TABLE_SQL);
            // The parser fills the result's list from the raw ads XML, and saveAds writes those
            // rows through this same db, inside the open transaction.
            LogicResult logicResult = new LogicResult();
            logicResult.setData(new ArrayList());
            InputStream inputStream = AppDroid.getInstance()
                    .getResources().openRawResource(R.raw.ads);
            new AdInfoParser().parseXml(logicResult, inputStream);
            AdLogic.saveAds(logicResult.getData(), db);
            // Migration failures are caught here so they do not undo the new tables and seeded
            // ads.
            try {
                migrateLegacyData(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            db.endTransaction();
        }

    }

    /**
     * 迁移旧版本数据
     */
    public void migrateLegacyData(SQLiteDatabase db) {
        // The old file is looked up by name in the app's database directory; without it there is
        // nothing to copy.
        File dbFile = context.getDatabasePath("jmb.db");
        if (!dbFile.exists()) {
            // 不存在，不需要迁移
            return;
        }
        // Opened read-only, so migration never writes to the old file.
        SQLiteDatabase oldDb = SQLiteDatabase.openDatabase("/data/data/com.veldanix.jmb/databases/"+"jmb.db", "",
                null, SQLiteDatabase.OPEN_READONLY);
        if (oldDb == null) {
            return;
        }
        // The old schema version is used only by the city import below.
        int oldVersion = oldDb.getVersion();
        Cursor cursor;
        /**迁移*/
        /** 把数据库中的“用户信息”复制到新库。 */
        cursor = oldDb.query("user_info", null, null, null, null,
                null, null);
        // Each table is read in full and handed to its owner's import, which writes into the new
        // db; user info, settings, ads and cities are copied in that order.
        UserDbHelper.getInstance().saveCursorToDatabase(cursor, db);

        /** 把数据库中的“版本和设置”复制到新库。 */
        cursor = oldDb.query("shared_prefs", null, null, null, null,
                null, null);
        SharedPrefsDbUtil.getInstance().importFromCursor(cursor, db);
        /** 把数据库中的“广告”复制到新库。 */
        cursor = oldDb.query("ad_info", null, null, null, null,
                null, null);
        AdLogic.getInstance().importFromCursor(cursor, db);

        /** 把数据库中的“城市”复制到新库。 */
        cursor = oldDb.query("city_info", null, null, null, null,
                null, null);
        CityManager.getInstance().importFromCursor(cursor, db,oldVersion);
        // The old file is deleted only after all four imports return; an exception earlier leaves
        // it in place.
        oldDb.close();
        context.deleteDatabase("jmb.db");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Fixed pairs cover upgrades to versions 2 through 6; since DB_VERSION is 8, the step loop
        // below handles current upgrades.
        if (oldVersion == 1 && newVersion == 2) {
            addLoginColumns(db);
        } else if (oldVersion == 1 && newVersion == 3){
            addLoginColumns(db);
            addAgreeProtocolColumn(db);
        } else if (oldVersion == 1 && newVersion == 4){
            addLoginColumns(db);
            addAgreeProtocolColumn(db);
            createAdultTables(db);
        } else if (oldVersion == 1 && newVersion == 5){
            addLoginColumns(db);
            addAgreeProtocolColumn(db);
            createAdultTables(db);
            addUserIdColumns(db);
        } else if (oldVersion == 1 && newVersion == 6){
            addLoginColumns(db);
            addAgreeProtocolColumn(db);
            createAdultTables(db);
            addUserIdColumns(db);
            createBindingTables(db);
        } else if (oldVersion == 2 && newVersion == 3){
            addAgreeProtocolColumn(db);
        } else if (oldVersion == 2 && newVersion == 4){
            addAgreeProtocolColumn(db);
            createAdultTables(db);
        } else if (oldVersion == 2 && newVersion == 5){
            addAgreeProtocolColumn(db);
            createAdultTables(db);
            addUserIdColumns(db);
        } else if (oldVersion == 2 && newVersion == 6){
            addAgreeProtocolColumn(db);
            createAdultTables(db);
            addUserIdColumns(db);
            createBindingTables(db);
        } else if (oldVersion == 3 && newVersion == 4){
            createAdultTables(db);
        } else if (oldVersion == 3 && newVersion == 5){
            createAdultTables(db);
            addUserIdColumns(db);
        } else if (oldVersion == 3 && newVersion == 6){
            createAdultTables(db);
            addUserIdColumns(db);
            createBindingTables(db);
        } else if (oldVersion == 4 && newVersion == 5){
            addUserIdColumns(db);
        } else if (oldVersion == 4 && newVersion == 6){
            addUserIdColumns(db);
            createBindingTables(db);
        } else if (oldVersion == 5 && newVersion == 6){
            createBindingTables(db);
        } else {
            // Each pass applies the change that takes the schema from oldVersion to the next.
            // Example: a file at version 5 opened with version 8 runs createBindingTables,
            // addCityButtonAgeColumns and addLoginNameColumn in turn.
            for (; oldVersion < newVersion; oldVersion++) {
                switch (oldVersion) {
                    case 1:
                        addLoginColumns(db);
                        break;
                    case 2:
                        addAgreeProtocolColumn(db);
                        break;
                    case 3:
                        createAdultTables(db);
                        break;
                    case 4:
                        addUserIdColumns(db);
                        break;
                    case 5:
                        createBindingTables(db);
                        break;
                    case 6:
                        addCityButtonAgeColumns(db);
                        break;
                    case 7:
                        addLoginNameColumn(db);
                        break;
                    // Any other version adds nothing.
                    default:
                        break;
                }
            }
        }

    }

    private void addLoginColumns(SQLiteDatabase db) {
        // Each step uses its own transaction: a failing ALTER is printed and rolled back, and the
        // remaining steps still run.
        db.beginTransaction();
        try {
            db.execSQL("ALTER TABLE user_info ADD nick_name TEXT");
            db.execSQL("ALTER TABLE user_info ADD login_type TEXT");
            // Existing rows get their login type reset right after the column is added, in the
            // same transaction.
            UserDbHelper.clearLoginType(db);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    private void addAgreeProtocolColumn(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            db.execSQL("ALTER TABLE user_info ADD is_agree_protocol TEXT");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    private void createAdultTables(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            db.execSQL(AdultDBHelper.CREATE_TABLE_SQL);
            /** 创建成人按钮表 */
            db.execSQL(AdultButtonsDBHelper.CREATE_TABLE_SQL);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    private void addUserIdColumns(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // This step also touches city_info, so both tables change together or neither does.
            db.execSQL("ALTER TABLE user_info ADD user_id TEXT");
            db.execSQL("ALTER TABLE city_info ADD highlight_url TEXT");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    private void createBindingTables(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            /** 添加绑定宝宝数据库表，在user_info中添加sessionId字段，删除旧表，在城市按钮表中添加分类id字段*/
            db.execSQL(BinderInfoDao.CREATE_TABLE_SQL);
            db.execSQL("ALTER TABLE user_info ADD sessionId TEXT");
            // Old children, adult button and ad tables are dropped here, after the binding table
            // and the new user column are added.
            db.execSQL("DROP TABLE IF EXISTS children_info");
            db.execSQL("DROP TABLE IF EXISTS adult_btn_info");
            db.execSQL("DROP TABLE IF EXISTS ad_info");
            db.execSQL("ALTER TABLE city_btn_info ADD type_id TEXT");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    private void addCityButtonAgeColumns(SQLiteDatabase db){
        db.beginTransaction();
        try {
            // Both age columns commit together or not at all.
            db.execSQL("ALTER TABLE city_btn_info ADD start_age TEXT");
            db.execSQL("ALTER TABLE city_btn_info ADD end_age TEXT");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    private void addLoginNameColumn(SQLiteDatabase db){
        db.beginTransaction();
        try{
            db.execSQL("ALTER TABLE user_info ADD r_login_name TEXT");
            db.setTransactionSuccessful();
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void close() {
            try{
                // database is the outer helper's field; any failure closing it is printed and
                // ignored so the helper still closes.
                database.close();
            }catch (Exception e){
                e.printStackTrace();
            }
            // Clearing the handle makes the next getDatabase open a fresh one.
            database=null;
            super.close();
    }
}
    public void openDatabase(){
        try {
            // Tries writable, then readable, then each once more, deriving the key afresh every
            // time; if all four fail, only the last error is logged and database stays null.
            database=openHelper.getWritableDatabase(SecretKeyUtil.makePasswordAESKey(AppDroid.getInstance().getApplicationContext()));
        }catch (Exception e){
            try {
                database=openHelper.getReadableDatabase(SecretKeyUtil.makePasswordAESKey(AppDroid.getInstance().getApplicationContext()));
            }catch (Exception e2){
                try {
                    database=openHelper.getWritableDatabase(SecretKeyUtil.makePasswordAESKey(AppDroid.getInstance().getApplicationContext()));
                }catch (Exception e3){
                    try {
                        database=openHelper.getReadableDatabase(SecretKeyUtil.makePasswordAESKey(AppDroid.getInstance().getApplicationContext()));
                    }catch (Exception e4){
                        Logger.logException(TAG,e4);
                    }

                }
            }
        }

    }


    public SQLiteDatabase getDatabase(){
        waitForUnlock();
        // Reset per call; the loop makes up to 61 open attempts with a 50 ms pause after each
        // failure, about three seconds in total.
        retryCount=0;
        while(database==null&&retryCount<=60){
            openDatabase();
            if(database==null){
                retryCount++;
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // May still be null when every attempt failed.
        return database;
    }

    /**
     * Closes through the open helper, which also closes and clears the stored handle.
     */
    public void close(){
        if(openHelper!=null){
            openHelper.close();
        }
    }


    /**
     * Attempt counter for getDatabase, kept between calls but reset at the start of each.
     */
    private int retryCount;
    /**
     * Loops while another thread holds the database lock. It exits only if that lock is
     * released or the handle becomes null.
     */
    private void waitForUnlock() {
        while(database!=null&&database.isDbLockedByOtherThreads()){
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

}
