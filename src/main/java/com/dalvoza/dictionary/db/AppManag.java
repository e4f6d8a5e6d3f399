/*
 * Reads and writes key/value settings in the property table, keyed by the _KEY column with the
 * value in _VALUE. The writable and readable handles are opened lazily on first use and then kept.
 * Every method returns quietly, or returns null, if a handle cannot be opened. The update methods
 * count existing rows for the key and insert only when there are none, so used alone they keep at
 * most one row per key; setProp inserts without that check.
 */
package com.dalvoza.dictionary.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * Property store over DALVOZA_PROP; the helper and both database handles are static and shared by
 * all instances.
 */
public class AppManag{

    /**
     * Each constructor call replaces this helper, but handles opened earlier stay cached and keep
     * being used.
     */
    private static AppDB pdb;

    private static SQLiteDatabase dbw, dbr;

    public AppManag(Context context){
        pdb = new AppDB(context);
    }

    /**
     * A null argument is ignored. Calling this directly with a key that already exists adds a
     * second row for it.
     */
    public void setProp(ContentValues values){

        if(values == null){
            return;
        }

        if(dbw == null){
            try{
                dbw = pdb.getWritableDatabase();
            } catch (Exception e){
                return;
            }
        }

        dbw.insert(AppDB.PropTB.TABLE, null, values);
    }

    /**
     * The key is put into the caller's values object before the insert, so the caller's object is
     * changed. An update changes every row whose key matches.
     */
    public void updateOrInsert(String key, ContentValues values){
        if(dbw == null){
            try{
                dbw = pdb.getWritableDatabase();
            } catch (Exception e){
                return;
            }
        }

        // Rows are counted, as a null stored value reads the same as a missing key.
        if(DatabaseUtils.queryNumEntries(dbw, AppDB.PropTB.TABLE,
                AppDB.PropTB.COL_KEY + "=?", new String[]{key}) == 0){
            values.put(AppDB.PropTB.COL_KEY, key);
            setProp(values);
        }
        else{
            dbw.update(AppDB.PropTB.TABLE, values,
                    AppDB.PropTB.COL_KEY + "=?", new String[]{String.valueOf(key)});
        }
    }

    /**
     * Works like the ContentValues version but builds a values object holding only _VALUE, so
     * other columns are left untouched on update.
     */
    public void updateOrInsert(String key, String value){

        if(dbw == null){
            try{
                dbw = pdb.getWritableDatabase();
            } catch (Exception e){
                return;
            }
        }

        ContentValues cv = new ContentValues();
        cv.put(AppDB.PropTB.COL_VALUE, value);
        if(DatabaseUtils.queryNumEntries(dbw, AppDB.PropTB.TABLE,
                AppDB.PropTB.COL_KEY + "=?", new String[]{key}) == 0){
            cv.put(AppDB.PropTB.COL_KEY, key);
            setProp(cv);
        }
        else{
            dbw.update(AppDB.PropTB.TABLE, cv,
                    AppDB.PropTB.COL_KEY + "=?", new String[]{String.valueOf(key)});
        }
    }

    /**
     * Returns the value of the first matching row, or null when no row matches or the database
     * cannot be opened, so a failed open looks the same as a missing key.
     */
    public String getValues(String key){

        if(dbr == null){
            try {
                dbr = pdb.getReadableDatabase();
            } catch (Exception e){
                return null;
            }
        }

        String wh = AppDB.PropTB.COL_KEY + " in(?)";

        String[] colms = {AppDB.PropTB.COL_KEY, AppDB.PropTB.COL_VALUE};
        Cursor cr = dbr.query(true, AppDB.PropTB.TABLE,
                colms, wh, new String[]{String.valueOf(key)}, null, null, null, null);

        if(cr != null && !cr.isClosed() && cr.moveToFirst()){
            String value = cr.getString(1);
            cr.close();
            return value;
        }
        if(cr != null)
            cr.close();
        return null;
    }

    public Map<String, String> getValues(String[] keys){

        if(dbr == null){
            try {
                dbr = pdb.getReadableDatabase();
            } catch (Exception e){
                return null;
            }
        }

        // Builds one placeholder per key, so keys {name, email} give _KEY in(?,?) with args [name,
        // email] and the key text is never spliced into the SQL.
        int i = 0;
        String wh = AppDB.PropTB.COL_KEY + " in(";
        String[] args = new String[keys.length];
        for(String key: keys){
            if(i > 0){
                wh = wh + ",";
            }
            wh = wh + "?";
            args[i] = String.valueOf(key);
            i++;
        }
        wh = wh + ")";

        String[] colms = {AppDB.PropTB.COL_KEY, AppDB.PropTB.COL_VALUE};
        Cursor cr = dbr.query(false, AppDB.PropTB.TABLE,
                colms, wh, args, null, null, null, null);

        // Keys with no row are absent from the map. If a key has several rows, the last one read
        // wins.
        Map<String, String> properties = new HashMap<>();

        if(cr != null) {
            while (cr.moveToNext()) {
                properties.put(cr.getString(0), cr.getString(1));

            }
            cr.close();
        }
        return properties;
    }

    /**
     * Names stored in the _KEY column; a setting must be written and read with the same string.
     */
    public static class Keys {
        public static String DEVICE_ID = "device_id";
        public static String USER_ID = "userid";
        public static String NAME = "name";
        public static String EMAIL = "email";
        public static String SIGN_PROV = "sign_prov";
        public static String NICK_NAME = "nick_name";
        public static String DEVICE_MAKE = "device_make";
        public static String STATUS = "status";
        public static String ACTIVATION_CODE = "activation_code";
        public static String DATABASE_LOADED = "database_loaded";
        public static String USAGE_SAVED = "usage_saved";
        public static String USAGE_UPLOAD_GROUP = "usage_upload";
        public static String APP_LANG = "app_lang";
        public static String FIREBASE_TOKEN = "firebase_token";
        public static String TOKEN = "token";
        public static String DICTIONARY_QUANTITY = "quantity";
        public static String PAID = "paid";
        public static String PRICE = "price";
        public static String PAYMENT_INFO = "payment_url";
    }
}
