/*
 * Reads a whole input stream as text and returns it as a single string.
 */
package com.dalvoza.dictionary.db;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileRead {

    public FileRead(){

    }

    /**
     * Line breaks are dropped, so lines "ab" and "cd" return "abcd". An empty stream gives an
     * empty string and a read error gives null, and in both cases the stream is closed along with
     * the reader.
     */
    public String getText(InputStream file){
        String text = "";
        String line;
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(file));
            while ((line = bufferedReader.readLine()) != null) {
                text = text + line;
            }

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if(bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return text;
    }
}
