/*
 * Wipes the stored read marks by deleting every row of the article table in ReadArticleDbHelper's
 * database.
 */
package com.zenvator.education.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zenvator.education.c.ReadArticleDbHelper;

/**
 * The article lists' read marks (ReadArticleDbHelper), cleared when the doctor logs out.
 */
public class ListViewStatusUtils {

    public static void clearListViewStatus(Context context) {
        SQLiteDatabase db = new ReadArticleDbHelper(context).getWritableDatabase();
        // A null where-clause deletes all rows; the database is closed right after, so each call
        // opens its own connection.
        db.delete("article", null, null);
        db.close();
    }
}
