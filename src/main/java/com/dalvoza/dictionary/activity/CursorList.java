/*
 * Builds cursors over the EMPALLADICT table for the default word list, favourites and history. All
 * of them go through one database handle that is opened on first use and kept in a static field.
 */
package com.dalvoza.dictionary.activity;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalvoza.dictionary.db.AppDB;
import com.dalvoza.dictionary.prop.Statics;

public class CursorList {

    public static SQLiteDatabase db;

    public static Cursor getDefaultCursor(Context ctx, String lang) {
        dbInit(ctx);

        // When Statics.APP_STATUS is "A", every row of the language is returned in _id order; any
        // other status limits the list to the first 100 rows.
        return  (Statics.APP_STATUS.equals("A")) ? db.query("EMPALLADICT", new String[]{"_id", "WORD", "MEANING", "ROWID"}, "LANG=?", new String[]{lang}, null, null, "_id") :
                                                db.query("EMPALLADICT", new String[]{"_id", "WORD", "MEANING", "ROWID"}, "LANG=?", new String[]{lang}, null, null,  "_id","100")  ;

    }

    public static Cursor getFavoriteCursor(Context ctx, String lang){
        dbInit(ctx);

        return  db.query("EMPALLADICT", new String[]{" _id", "WORD", "MEANING", "ROWID"}, "isFAV='Y'", null, null, null, "_id");
    }

    public static Cursor getHistoryCursor(Context ctx, String lang) {
        dbInit(ctx);

        // Only rows with a DATE_VIEWED count as history, newest view first.
        return  db.query("EMPALLADICT", new String[]{"_id", "WORD", "MEANING", "ROWID"},"DATE_VIEWED is not null" , null, null, null, "DATE_VIEWED desc");
    }

    /**
     * Opens the database on the first call; later calls reuse the same handle.
     */
    private static void dbInit(Context ctx){
        if( db == null )
        {
            SQLiteOpenHelper dictdatabase = new AppDB(ctx);
            db = dictdatabase.getReadableDatabase();
        }
    }
}
