/*
 * Gives the rest of the app one lazily created access point for the encrypted database. Instance
 * methods fetch the handle from DatabaseHelper, record it in lastDatabase and delegate to it.
 * Static overloads run the same operation on a handle the caller supplies. Instance methods lock
 * this object while static ones lock the class, so the two kinds do not exclude each other.
 */
package com.veldanix.jmb.framework.database;

import android.content.ContentValues;
import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;

public class DatabaseManager {
    private DatabaseHelper helper;

    /**
     * Package-visible; updated by every instance method before it runs its operation.
     */
    SQLiteDatabase lastDatabase;// 最后一次数据库操作所用的数据库


    private static class InstanceHolder {
        /**
         * Built on the first call to getInstance through class initialization, which the JVM runs
         * once and thread-safely.
         */
        private static final DatabaseManager INSTANCE = new DatabaseManager();
    }

    public static DatabaseManager getInstance(){
        return InstanceHolder.INSTANCE;
    }

    private DatabaseManager() {
        // Creating the helper does not open the file; the first operation does, through
        // getDatabase.
        helper = new DatabaseHelper();
    }

    /**
     * 关闭数据库连接
     */
    public synchronized void close(){
        helper.close();
    }

    public synchronized Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        // getDatabase can return null after repeated failed opens, in which case this call throws
        // a NullPointerException.
        SQLiteDatabase database=helper.getDatabase();
        lastDatabase = database;
        // The returned cursor outlives the lock; the caller owns it and must close it.
        return database.query(table, columns, selection, selectionArgs, groupBy,
                having, orderBy);
    }

    public synchronized Cursor rawQuery(String sql, String[] selectionArgs) {
        SQLiteDatabase database=helper.getDatabase();
        lastDatabase = database;
        return database.rawQuery(sql, selectionArgs);
    }

    /**
     * Works only on the given handle, leaving the helper and lastDatabase untouched.
     */
    public synchronized static Cursor query(SQLiteDatabase database, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        return database.query(table, columns, selection, selectionArgs, groupBy,
                having, orderBy);
    }

    public synchronized long insert(String table, ContentValues initialValues) {
        SQLiteDatabase database=helper.getDatabase();
        lastDatabase = database;

        // Returns the new row id, or -1 if the insert fails.
        return database.insert(table, null, initialValues);
    }

    public synchronized static long insert(SQLiteDatabase database, String table, ContentValues initialValues) {
        return database.insert(table, null, initialValues);
    }


    public synchronized int delete(String table, String whereClause, String[] whereArgs) {
        SQLiteDatabase database=helper.getDatabase();
        lastDatabase = database;
        return database.delete(table, whereClause, whereArgs);
    }

    public synchronized static int delete(SQLiteDatabase database, String table, String whereClause, String[] whereArgs) {
        return database.delete(table, whereClause, whereArgs);
    }

    public synchronized int update(String table, ContentValues values,
                            String whereClause, String [] whereArgs) {
        SQLiteDatabase database=helper.getDatabase();
        lastDatabase = database;
        return database.update(table, values, whereClause, whereArgs);
    }
    public synchronized static int update(SQLiteDatabase database,String table,ContentValues values,
                                           String whereClause, String [] whereArgs) {
        return database.update(table, values, whereClause, whereArgs);
    }

    public synchronized void execSQL(String sql) {
        SQLiteDatabase database=helper.getDatabase();
        lastDatabase = database;
        database.execSQL(sql);
    }

    public synchronized static  void execSQL(SQLiteDatabase database, String sql) {
        database.execSQL(sql);
    }

    public synchronized void execSQL(String sql, Object[] bindArgs) {
        SQLiteDatabase database=helper.getDatabase();
        lastDatabase = database;
        database.execSQL(sql, bindArgs);
    }

    public synchronized static  void execSQL(SQLiteDatabase database, String sql, Object[] bindArgs) {
        database.execSQL(sql, bindArgs);
    }

}
