/*
 * Worker routines that search Search.WORD_IN_MEMORY_LIST in parallel slices. Each call to indexOf
 * or spellcheck claims the next divideSize positions by advancing index or spellIndex while
 * holding the list's lock, so the caller must reset a counter to 0 before each round of calls.
 * indexOf records the first prefix match in its slice. spellcheck collects near misses using
 * Double Metaphone codes from Apache Commons Codec, Matrix similarity and Levenshtein distance
 * between codes, and stops once a prefix match appears. Results go into lists shared by all
 * workers, and each add holds that list's lock.
 */
package com.dalvoza.dictionary.activity;

import com.dalvoza.dictionary.spellcheck.LevenshteinDistance;
import com.dalvoza.dictionary.spellcheck.Matrix;

import java.util.ArrayList;

import org.apache.commons.codec.language.DoubleMetaphone;

public class SearchIndex {
    /**
     * Next unclaimed start for indexOf; spellIndex below plays the same role for spellcheck.
     */
    public static int index = 0;
    public static int spellIndex = 0;

    public static void indexOf(String word, int SIZE, int divideSize,
                               ArrayList<Integer> prefixMatchList) {

        // The search text is made like the words in memory: letters and apostrophes, lowercase.
        final String wrd = word.replaceAll("[^A-Za-z']", "").toLowerCase();
        int size = 0;
        int start = 0;
        // Each caller claims the next slice of the in-memory word list
        synchronized (Search.WORD_IN_MEMORY_LIST) {
            // With 10 words and slices of 3, successive calls get 0–3, 3–6, 6–9 and 9–10 after
            // clipping.
            start = index;
            size = start + divideSize;
            index = size;
            if (size > SIZE)
                size = SIZE;
            // A start past the end becomes the empty range 0..0.
            if (start > SIZE) {
                size = start = 0;
            }
            Search.WORD_IN_MEMORY_LIST.notifyAll();
        }

        for (int i = start; i < size; ++i) {
            String w = Search.WORD_IN_MEMORY_LIST.get(i);
            // A slice adds at most one position and stops at its first match. Several slices may
            // each add one before seeing the others.
            if (w.startsWith(wrd)) {
                // The four slices add to the same list.
                synchronized (prefixMatchList) {
                    prefixMatchList.add(i);
                }
                return;
            }
            // A match found by another slice ends this scan early.
            if (!prefixMatchList.isEmpty())
                return;
        }
    }

    /**
     * Adds the positions of words that sound alike and are spelled alike to spellCheckList,
     * stopping once a prefix match appears in prefixMatchList. spellCheckList may end up with a few
     * more than 8 entries, because the size check happens before each word.
     */
    public static void spellcheck(String wrd, int SIZE, int divideSize,
                                  ArrayList<Integer> prefixMatchList, ArrayList<Integer> spellCheckList) {
        // Only lowercased here; getList passes a word that is already normalized.
        wrd = wrd.toLowerCase();
        int size;
        int start;
        synchronized (Search.WORD_IN_MEMORY_LIST) {
            start = spellIndex;
            spellIndex += divideSize;
            size = spellIndex;
            if (size > SIZE)
                size = SIZE;
            if (start >= SIZE) {
                start = size = 0;
            }
            Search.WORD_IN_MEMORY_LIST.notifyAll();
        }

        // The whole slice is skipped if a prefix match already exists.
        if (!prefixMatchList.isEmpty())
            return;

        final DoubleMetaphone meta = new DoubleMetaphone();
        String word = wrd.toLowerCase().trim();
        final int l = wrd.length();
        final Matrix matrix = new Matrix();

        // Code length is limited to the search word's length, e.g. 4 characters for "fone".
        if (l < 4)
            meta.setMaxCodeLen(l);
        else
            meta.setMaxCodeLen(l);

        for (int i = start; i < size && prefixMatchList.isEmpty(); i++) {
            String w = Search.WORD_IN_MEMORY_LIST.get(i);
            if (spellCheckList.size() > 7)
                return;
            int wl = w.length();
            // Equal primary codes are accepted when Matrix similarity is below 2 for words up to 5
            // letters, or below 4 for longer words.
            if (meta.isDoubleMetaphoneEqual(word, w)) {

                if ((matrix
                        .getSimilarity(word, w.toLowerCase()) < 2 && l <= 5)
                        || (matrix
                        .getSimilarity(word, w.toLowerCase()) < 4 && l > 5)
                ) {
                    addWordMeaning(i, spellCheckList);
                    continue;
                }
            } else if (meta.isDoubleMetaphoneEqual(word, w, true)) {
                if ((matrix
                        .getSimilarity(word, w.toLowerCase()) < 2 && l <= 5)
                        || (matrix
                        .getSimilarity(word, w.toLowerCase()) < 4 && l > 5)) {
                    addWordMeaning(i, spellCheckList);
                    continue;
                }
            }
            // Words longer than 7 letters with similarity below 4 are accepted if their primary or
            // alternate codes differ by at most one Levenshtein edit.
            if (matrix
                    .getSimilarity(word, w.toLowerCase()) < 4 && l > 7) {
                String m1 = meta.doubleMetaphone(w);
                String m2 = meta.doubleMetaphone(word);
                int lev = LevenshteinDistance.getLevenshteinDistance(m1, m2);
                if (lev < 2) {
                    addWordMeaning(i, spellCheckList);
                    continue;
                }
                m1 = meta.doubleMetaphone(w, true);
                m2 = meta.doubleMetaphone(word, true);
                lev = LevenshteinDistance.getLevenshteinDistance(m1, m2);
                if (lev < 2) {
                    addWordMeaning(i, spellCheckList);
                    continue;
                }
            }
            // The lengths may differ by one letter at most.
            int diff = wl - l;
            // For a 6-letter word, a 7-letter candidate passes the length test but an 8-letter one
            // does not. A candidate is then accepted if its codes are within one edit.
            if (matrix
                    .getSimilarity(word, w.toLowerCase()) < 2
                    && (diff < 2 && (l - wl) < 2) && l > 4) {
                String m1 = meta.doubleMetaphone(w);
                String m2 = meta.doubleMetaphone(word);
                int lev = LevenshteinDistance.getLevenshteinDistance(m1, m2);
                if (lev < 2) {
                    addWordMeaning(i, spellCheckList);
                } else {
                    m1 = meta.doubleMetaphone(w, true);
                    m2 = meta.doubleMetaphone(word, true);
                    lev = LevenshteinDistance.getLevenshteinDistance(m1, m2);
                    if (lev < 2) {
                        addWordMeaning(i, spellCheckList);
                    }
                }

            }
        }
    }

    /**
     * Stores the list position, not the word; Search later uses it as a LANG_INDEX value.
     */
    private static void addWordMeaning(int _index, ArrayList<Integer> list) {
        // The four slices add to the same list.
        synchronized (list) {
            list.add(_index);
        }
    }
}
