/*
 * Creates the SQLite database with a property table and a word table, and fills the word table
 * from the raw dict resource. SQLiteOpenHelper calls onCreate only on the first open of a missing
 * database; it builds both tables and then runs WordTB.insert. The constructor stores its context
 * in a static field that insert reads, so an AppDB must be constructed before insert runs. The
 * nested classes hold the table and column names used by the adapters and the property store.
 */
package com.dalvoza.dictionary.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalvoza.dictionary.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AppDB extends SQLiteOpenHelper {

    private static final String DB_NAME = "EDB";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade rather than onCreate on existing
     * databases, so the tables and word data are built only when the database is first created.
     */
    private static final int DB_VERSION = 1;

    private static Context context;

    public AppDB(Context context){
        super(context, DB_NAME, null, DB_VERSION);
        AppDB.context = context;
    }



    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs inside the helper's transaction, so the bulk word insert is committed
        // together with the table creation.
        PropTB propTB = new PropTB();
        propTB.createTable(db);
        WordTB wordTB = new WordTB();
        wordTB.createTable(db).insert(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // execute when DB version is upgraded.
    }

    /**
     * Clears only the word table, leaving the property rows and both table definitions in place.
     */
    public void truncate(SQLiteDatabase db){

        String qr = "delete from "+ WordTB.TABLE;
        db.execSQL(qr);

    }


    //DB inner classes holds table information
    public static class PropTB {
        public static final String TABLE = "DALVOZA_PROP";
        public static final String COL_ID = "_id";
        public static final String COL_KEY = "_KEY";
        public static final String COL_VALUE = "_VALUE";
        public static final String COL_GROUP = "_GROUP";


        public void createTable(SQLiteDatabase db){
            String q = "create table " + TABLE + "(" +
                    COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    COL_KEY + " TEXT,"+
                    COL_VALUE + " TEXT,"+
                    COL_GROUP + " TEXT)";

            db.execSQL(q);
        }
    }

    public static class WordTB {

        public static final String TABLE = "EMPALLADICT";
        public static final String COL_ID = "_id";
        public static final String COL_WORD = "WORD";
        public static final String COL_LANG_INDEX = "LANG_INDEX";
        public static final String COL_MEANING = "MEANING";
        public static final String COL_LANGUAGE = "LANG";
        public static final String COL_DATE_VIEWED = "DATE_VIEWED";
        public static final String COL_isFAV = "isFAV";

        public static final String LANG_ENG = "ENG";
        public static final String LANG_KISW = "KIS";

        public WordTB createTable(SQLiteDatabase db){

            String q = "CREATE TABLE "+TABLE+" (" +
                    COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+
                    COL_LANG_INDEX + " NUMBER, "+
                    COL_WORD + " TEXT, " +
                    COL_MEANING + " TEXT, " +
                    COL_LANGUAGE + " TEXT," +
                    COL_DATE_VIEWED +" DATE," +
                    COL_isFAV + " TEXT);";

            db.execSQL(q);

            return this;
        }

        /**
         * Each dict line is split on "::" into word, language and meaning. Lines with fewer than
         * three fields are skipped, and any fields after the third are ignored.
         */
        public void insert(SQLiteDatabase db) {
            ContentValues values = new ContentValues();

            BufferedReader bufferedReader = null;
            String previousString = "";
            int i = 0;
            try {
                bufferedReader = new BufferedReader(new InputStreamReader(context.getResources()
                        .openRawResource(R.raw.dict)));

                String line;
                while((line = bufferedReader.readLine()) != null){

                    String[] words = line.split("::");
                    if(words.length > 2) {
                        // LANG_INDEX counts position within a run of consecutive lines of the same
                        // language and restarts at 0 whenever the language field changes. For
                        // example, languages ENG, ENG, KIS, ENG give indices 0, 1, 0, 0.
                        if(!previousString.equals(words[1])) {
                            i = 0;
                            previousString = words[1];
                        }
                        // The same ContentValues object is reused, but every line overwrites all
                        // four keys, so no value carries over. DATE_VIEWED and isFAV are left
                        // null.
                        values.put(COL_WORD, words[0].trim());
                        values.put(COL_LANG_INDEX, ""+i);
                        values.put(COL_LANGUAGE, words[1]);
                        values.put(COL_MEANING, words[2]);
                        db.insert(TABLE, null, values);
                        i++;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if(bufferedReader != null) {
                        bufferedReader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
