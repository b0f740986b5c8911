/*
 * Keeps a local SQLite database, readarticle.db at version 1, with a single text-column table of
 * read-article keys that EducationListFragment inserts into whenever an article is opened.
 */
package com.zenvator.education.c;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ReadArticleDbHelper extends SQLiteOpenHelper {


    public ReadArticleDbHelper( Context context) {
        super(context, "readarticle.db", null, 1);
    }

    // 创建表格的代码
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists article ( readid text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Any version change drops the table and recreates it empty, so all stored read records
        // are lost.
        db.execSQL("DROP TABLE IF EXISTS article");
        onCreate(db);
    }
}
