package com.dalvoza.dictionary.objects;

import java.io.Serializable;

/**
 * One dictionary entry as the screens show it; Serializable so a fragment can keep it in a Bundle.
 */
public class WordMeaning implements Serializable {

    /**
     * Only word and meaning are set by the constructor; id, isFavorite and lang stay null until
     * set. The id and the favourite flag are Strings too.
     */
    private String word;
    private String meaning;
    private String id;
    private String isFavorite;
    private String lang;

    public WordMeaning(String word, String meaning) {
        this.word = word;
        this.meaning = meaning;
    }

    public String getWord() {
        return word;
    }

    public String getMeaning() {
        return meaning;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(String isFavorite) {
        this.isFavorite = isFavorite;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }
}
