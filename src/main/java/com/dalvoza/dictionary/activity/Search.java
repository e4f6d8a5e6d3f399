/*
 * Search keeps one lazily created instance with a shared read-only database handle, the cursor
 * shown in the word list, and an in-memory copy of the listed words. getList picks a cursor by tab
 * ("FAV", "HIS" or a language), binds it to the list view, then starts a background thread that
 * reads the same query again. That thread fills WORD_IN_MEMORY_LIST with normalized words and
 * scrolls to the first prefix match. The int-returning searchWord splits that list into four
 * slices searched in parallel by SearchIndex, first for a prefix match and then for spelling
 * suggestions, and updates the list view on the UI thread. Positions in WORD_IN_MEMORY_LIST are
 * used directly as list-view rows.
 */
package com.dalvoza.dictionary.activity;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.CursorAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalvoza.dictionary.adapter.CustomListAdapter;
import com.dalvoza.dictionary.db.AppDB;
import com.dalvoza.dictionary.fragement.WordListFragment;
import com.dalvoza.dictionary.objects.WordMeaning;
import com.dalvoza.dictionary.prop.Statics;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class Search {

    /**
     * Shared by every caller; opened once through AppDB by getList or initializeDB and not closed
     * in this class.
     */
    public static SQLiteDatabase db;
    /**
     * Cursor behind the normal word list; searchWord binds it again when leaving the spell-check
     * view.
     */
    public static Cursor CURRENT_CURSOR;
    /**
     * Word at position i is the normalized text of list row i. SearchIndex also locks this list
     * while claiming slices.
     */
    public final static ArrayList<String> WORD_IN_MEMORY_LIST = new ArrayList<String>();
    private static Search search;
    private static Thread WORD_IN_MEMORY_FILL_THREAD;
    private Context context;

    private Search(Context context) {
        this.context = context;
    }

    /**
     * Only the first call's context is kept; later calls return the same instance and ignore their
     * argument.
     */
    public static Search instance(Context context) {
        if (search == null)
            search = new Search(context);
        return search;
    }

    public void getList(final WordListFragment fragment,
                        final ListView listView, final String lang,
                        final String searchWord) {
        // A fresh list is about to be shown, so the spell-check view no longer applies.
        WordListFragment.SPELL_CHECK_VIEW = false;
        if (db == null) {
            SQLiteOpenHelper dictdatabase = new AppDB(this.context);
            db = dictdatabase.getReadableDatabase();
        }
        switch (lang) {
            case "FAV":
                CURRENT_CURSOR = CursorList.getFavoriteCursor(this.context,
                        lang);
                break;
            case "HIS":
                CURRENT_CURSOR = CursorList.getHistoryCursor(this.context,
                        lang);
                break;
            default:
                CURRENT_CURSOR = CursorList.getDefaultCursor(this.context,
                        lang);
                break;
        }
        ListAdapter adapter = null;
        // The old adapter's cursor is closed before being replaced so it is not left open. This
        // assumes any adapter already set is a CursorAdapter. A null cursor leaves adapter null,
        // which empties the list.
        if (CURRENT_CURSOR != null) {
            if (listView.getAdapter() != null)
                ((CursorAdapter) listView.getAdapter()).getCursor().close();
            adapter = new CustomListAdapter(this.context, CURRENT_CURSOR, 0);
        }
        listView.setAdapter(adapter);
        // Stops an earlier fill thread so two threads do not write WORD_IN_MEMORY_LIST at once.
        // interrupt is repeated until the thread is no longer alive, then the list is emptied.
        if (WORD_IN_MEMORY_FILL_THREAD != null
                && WORD_IN_MEMORY_FILL_THREAD.isAlive()) {
            while (WORD_IN_MEMORY_FILL_THREAD.isAlive())
                WORD_IN_MEMORY_FILL_THREAD.interrupt();
            WORD_IN_MEMORY_LIST.clear();
        }
        // Loads the normalized words into memory and scrolls to the first
        // word starting with the search text; falls back to spell check.
        WORD_IN_MEMORY_FILL_THREAD = new Thread() {
            @Override
            public void run() {
                // Emptied again because this thread rebuilds the whole list from its own cursor.
                WORD_IN_MEMORY_LIST.clear();
                Cursor cursor;
                // A separate cursor is opened here because CURRENT_CURSOR belongs to the adapter
                // on the UI thread.
                switch (lang) {
                    case "FAV":
                        cursor = CursorList.getFavoriteCursor(
                                Search.this.context, lang);
                        break;
                    case "HIS":
                        cursor = CursorList.getHistoryCursor(
                                Search.this.context, lang);
                        break;
                    default:
                        cursor = CursorList.getDefaultCursor(
                                Search.this.context, lang);
                        break;
                }
                int index = 0;
                boolean found = false;
                boolean doSearch = false;
                // A null or blank search word only loads the list, with no scrolling and no spell
                // check.
                if (searchWord != null && !searchWord.trim().equals(""))
                    doSearch = true;
                String searchW = null;
                if (doSearch)
                    searchW = searchWord.replaceAll("[^A-Za-z']", "").toLowerCase();
                while (cursor.moveToNext()) {
                    String listWord = cursor.getString(1)
                            .replaceAll("[^A-Za-z']", "").toLowerCase();
                    // Only the first match scrolls, since doSearch is turned off afterwards. The
                    // position is copied into a final local for the UI runnable.
                    if (doSearch && listWord.startsWith(searchW)) {
                        found = true;
                        final int INDEX = index;
                        fragment.getActivity().runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        listView.setSelectionFromTop(INDEX, 0);
                                    }
                                });
                        doSearch = false;
                    }
                    WORD_IN_MEMORY_LIST.add(listWord);
                    index++;
                }
                cursor.close();
                // With no prefix match, runs spelling suggestions on this background thread, which
                // blocks until all slices finish.
                if (!found && searchW != null
                        && !searchW.trim().equals(""))
                    searchWord(fragment, listView, searchW, true);
                System.gc();
            }
        };
        WORD_IN_MEMORY_FILL_THREAD.start();
    }

    /**
     * Same lazy opening as in getList, used by the lookup methods.
     */
    public void initializeDB() {
        if (db == null) {
            SQLiteOpenHelper dictdatabase = new AppDB(this.context);
            db = dictdatabase.getReadableDatabase();
        }
    }

    /**
     * Looks up one row by _id. It returns null when no row matches or any exception is thrown, and
     * closes the cursor on both paths.
     */
    public WordMeaning getMeaning(int index, final String lang) {
        initializeDB();
        Cursor cursor = null;
        WordMeaning wm = null;
        try {
            cursor = db.query("EMPALLADICT", new String[]{"_id as _id",
                            "WORD", "MEANING", "isFAV"}, "_id=?",
                    new String[]{"" + index}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                wm = new WordMeaning(cursor.getString(1), cursor.getString(2));
                wm.setId(cursor.getString(0));
                wm.setIsFavorite(cursor.getString(3));
            }
            if (cursor != null)
                cursor.close();
        } catch (Exception e) {
            if (cursor != null)
                cursor.close();
        }
        return wm;
    }

    public WordMeaning searchWord(String word, final String lang) {
        initializeDB();
        // Matches words that begin with the argument; for "app" the first pattern becomes 'app%'.
        // The first row in query order is returned, or null.
        String where = "(WORD like ''||lower(?)||'%' or WORD like ''||lower(?)||' %') ";
        String[] whereArgs = new String[]{word, word};
        // The language argument is appended last to match the order of the placeholders.
        if (lang != null) {
            where = where + "and LANG=?";
            whereArgs = new String[]{word, word, lang};
        }

        Cursor cursor = db.query("EMPALLADICT",
                new String[]{"_id", "WORD", "MEANING"}, where,
                whereArgs, null, null, null);
        WordMeaning wm = null;
        if (cursor != null && cursor.moveToFirst()) {
            wm = new WordMeaning(cursor.getString(1), cursor.getString(2));
            wm.setId(cursor.getString(0));
        }
        if (cursor != null)
            cursor.close();
        return wm;
    }

    /**
     * Exact match that ignores spaces, the text "(1)" and letter case, so a stored "Ice Cream(1)"
     * matches "icecream". When a language is given it comes first in whereArgs because "LANG=?"
     * precedes the word test.
     */
    public WordMeaning matchWord(String word, String language) {
        initializeDB();
        String lang = language == null ? ""
                : "LANG=? and ";
        String[] whereArgs = language == null ? new String[]{word}
                : new String[]{language, word};
        Cursor cursor = db
                .query("EMPALLADICT", new String[]{"_id", "WORD",
                        "MEANING", "LANG"}, lang
                                + "lower(replace(replace(WORD,' ',''),'(1)',''))=lower(?)",
                        whereArgs, null, null, null);
        WordMeaning wm = null;
        if (cursor != null && cursor.moveToFirst()) {
            wm = new WordMeaning(cursor.getString(1), cursor.getString(2));
            wm.setId(cursor.getString(0));
            wm.setLang(cursor.getString(3));
            cursor.close();
            return wm;
        }
        if (cursor != null)
            cursor.close();
        return null;
    }

    /**
     * Requires WORD_IN_MEMORY_LIST to be filled. Both counters in SearchIndex are reset so the
     * four tasks of each kind claim slices starting at position 0.
     */
    public int searchWord(final WordListFragment fragment, final ListView listView,
                          String word, boolean checkSpell) {

        final ArrayList<Integer> prefixMatchList = new ArrayList<Integer>();
        final ArrayList<Integer> spellCheckList = new ArrayList<Integer>();
        SearchIndex.index = 0;
        SearchIndex.spellIndex = 0;
        final int size = WORD_IN_MEMORY_LIST.size();
        // Four slices, rounded up so that they cover every word; e.g. size 10 gives slices of 3
        // covering 0 to 9.
        final int divide = (size + 3) / 4;

        // Prefix tasks are submitted first, so with four workers they start first; spell-check
        // tasks wait in the queue and skip their slice once a prefix match exists.
        ExecutorService executor = Executors.newFixedThreadPool(4);

        if (!checkSpell)
            for (int i = 0; i < 4; i++) {
                executor.submit(new Thread() {
                    @Override
                    public void run() {

                        SearchIndex.indexOf(word, size, divide, prefixMatchList);
                    }
                });
            }

        for (int i = 0; i < 4; i++) {
            executor.submit(new Thread() {
                @Override
                public void run() {
                    SearchIndex.spellcheck(word, size, divide, prefixMatchList,
                            spellCheckList);
                }
            });
        }
        // Polls every 30 ms until all tasks end, blocking the caller. If interrupted, it stops
        // waiting and uses whatever the lists hold.
        executor.shutdown();
        boolean finished = false;
        while (!finished) {
            try {
                finished = executor.awaitTermination(30, TimeUnit.MILLISECONDS);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
                break;
            }
        }

        // The return value is computed even when no activity is registered to show the result.
        if (Statics.CURRENT_ACTIVITY != null) {
            Statics.CURRENT_ACTIVITY.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A prefix match wins over suggestions. The normal cursor is restored first if
                    // suggestions were showing. get(0) is whichever slice added first, not
                    // necessarily the lowest position.
                    if (!prefixMatchList.isEmpty()) {
                        if (WordListFragment.SPELL_CHECK_VIEW) {
                            listView.setAdapter(new CustomListAdapter(context,
                                    CURRENT_CURSOR, 0));
                            WordListFragment.SPELL_CHECK_VIEW = false;
                        }
                        listView.setSelectionFromTop(prefixMatchList.get(0), 0);

                    } else if (!spellCheckList.isEmpty()) {
                        // Positions become a comma list, e.g. [3, 17, 42] gives "3,17,42". They
                        // are matched against LANG_INDEX for the current tab and ordered by _id.
                        String in = "";
                        for (Integer i : spellCheckList) {
                            in += i + ",";
                        }
                        in = in.substring(0, in.length() - 1);
                        Cursor cursor = db.query("EMPALLADICT", new String[]{
                                        "_id", "WORD", "MEANING"},
                                ("LANG=? and LANG_INDEX in(" + in + ")"),
                                new String[]{Main.CURRENT_TAB}, null, null, "_id");
                        // This cursor is not kept in CURRENT_CURSOR; getList closes it through the
                        // adapter when it replaces the list.
                        listView.setAdapter(new CustomListAdapter(context, cursor, 0));
                        WordListFragment.SPELL_CHECK_VIEW = true;
                        fragment.showListStatus(null);
                    }
                }
            });
        }
        // 1: prefix match found, 2: spelling suggestions found, -1: nothing
        return !prefixMatchList.isEmpty() ? 1 : !spellCheckList.isEmpty() ? 2 : -1;

    }
}
