package com.dalvoza.dictionary.spellcheck;

/**
 * Edit distance between two strings: the inserts, deletes and replacements that turn one into the
 * other, so 0 means equal.
 */
public class LevenshteinDistance {

    public static int getLevenshteinDistance(String a, String b) {
        // Example: "famly" to "family" is 1 (one insert), and "bad" to "bed" is 1 (one replace).
        return org.apache.commons.text.similarity.LevenshteinDistance.getDefaultInstance().apply(a, b);
    }
}
