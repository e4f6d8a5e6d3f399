package com.dalvoza.dictionary.spellcheck;

import org.apache.commons.text.similarity.DamerauLevenshteinDistance;

/**
 * How far apart two spellings are: the edit distance where two swapped letters count as one edit,
 * so smaller is nearer.
 */
public class Matrix {

    private final DamerauLevenshteinDistance distance = new DamerauLevenshteinDistance();

    public int getSimilarity(String a, String b) {
        // Example: "ab" to "ba" is 1 here, but 2 under plain Levenshtein distance.
        return distance.apply(a, b);
    }
}
