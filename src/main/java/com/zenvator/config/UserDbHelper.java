/*
 * Opens the SQLite file that holds UserConfig's key/value data in three two-column text tables:
 * user settings, avatar URLs and upload records. No table has a primary or unique key, so callers
 * keep one row per key by querying before they choose insertRecord or updateRecord. Both write
 * helpers wrap a single statement in a transaction and log any exception instead of throwing it.
 */
package com.zenvator.config;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenvator.image.Logger;

/**
 * 数据库管理类,用来存储用户相关的键值对，包括接口服务器地址，用户的登录信息等信息
 */
public class UserDbHelper extends SQLiteOpenHelper {

    /**
     * 用户数据表
     */
    public static final String TABLE_USER_DATA = "user_data";

    /**
     * 头像信息表
     */
    public static final String TABLE_AVATAR_DATA = "avatar_data";

    /**
     * 上传信息表
     */
    public static final String TABLE_UPLOAD_DATA = "upload_data";

    private static final String DB_NAME = "zenvator_user.db";
    /**
     * Raising this value makes the framework call onUpgrade with the stored version on the next
     * open.
     */
    private static final int DB_VERSION = 2;

    public UserDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Every statement uses if not exists, so onUpgrade can run them again on an existing database
     * without errors.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建数据表SQL语句
        String userDataSql = "create table if not exists " + TABLE_USER_DATA + "(user_key varchar(100) not null,user_value varchar(100) not null)";
        String avatarDataSql = "create table if not exists " + TABLE_AVATAR_DATA + "(avatar_key varchar(100) not null,avatar_value varchar(100) not null)";
        String uploadDataSql = "create table if not exists " + TABLE_UPLOAD_DATA + "(upload_key varchar(100) not null,upload_value varchar(100) not null)";

        // 执行SQL语句，生成数据表
        db.execSQL(userDataSql);
        db.execSQL(avatarDataSql);
        db.execSQL(uploadDataSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Databases at version 1 lack upload_data; the onCreate call that follows would create it
        // as well.
        if (oldVersion < 2) {
            // 创建要升级的数据表SQL语句
            String uploadDataSql = "create table if not exists " + TABLE_UPLOAD_DATA + "(upload_key varchar(100) not null,upload_value varchar(100) not null)";
            db.execSQL(uploadDataSql);
        }

        onCreate(db);
    }

    /**
     * 保存键值对到数据库
     *
     * @param table
     * @param values
     */
    public void insertRecord(String table, ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // The row id that insert returns is not checked, so callers get no result from this
            // method.
            db.insert(table, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.logError("Exception", e.getMessage());
        } finally {
            // Ending the transaction in finally means it is not left open when the insert throws.
            db.endTransaction();
        }
    }

    /**
     * 更新key对应的键值对
     *
     * @param table
     * @param values
     * @param whereClause
     * @param whereArgs
     */
    public void updateRecord(String table, ContentValues values, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Every row that matches whereClause is updated, and the number of affected rows is
            // not passed back to callers.
            db.update(table, values, whereClause, whereArgs);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.logError("Exception", e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

}
