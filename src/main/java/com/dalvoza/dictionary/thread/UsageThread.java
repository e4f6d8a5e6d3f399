/*
 * Keeps a short in-memory log of looked-up words in Statics.USAGE_WORDS, mirrored to local
 * storage, and uploads it to the server's usage endpoint from a background thread. addWord appends
 * or merges entries on the caller's thread. run reloads the saved log when memory is empty, posts
 * it with the user and device ids, and clears both copies only when the server answers ok. Any
 * other outcome leaves the log in place for the next run.
 */
package com.dalvoza.dictionary.thread;

import android.app.Activity;

import com.dalvoza.dictionary.activity.Main;
import com.dalvoza.dictionary.connect.HttpRequest;
import com.dalvoza.dictionary.db.AppManag;
import com.dalvoza.dictionary.prop.JsonStatic;
import com.dalvoza.dictionary.prop.Statics;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsageThread extends Thread
{
	private Activity activity;
	
	@Override
	public void run()
	{	
		String path = Statics.DOMAIN + "ws/core/usage";
        
		AppManag appManag = new AppManag(Statics.CURRENT_ACTIVITY);
		
		// An empty in-memory log may only mean the process restarted, so the saved copy is tried
		// before deciding there is nothing to send.
		if (Statics.USAGE_WORDS.length() == 0)
		{
			String jstring = appManag.getValues(AppManag.Keys.USAGE_SAVED);
			
			if (jstring != null && jstring.length() > 0)
			{
				try {
					Statics.USAGE_WORDS = new JSONArray(jstring);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// With nothing stored either, the log is reset to an empty array so that the later
			// length checks in addWord see a non-null log, and the request is skipped.
			if (Statics.USAGE_WORDS == null || Statics.USAGE_WORDS.length() == 0)
			{
				Statics.USAGE_WORDS = new JSONArray();
				return;
			}
		}
		
		String userid = appManag.getValues(AppManag.Keys.USER_ID);
		String device_id = appManag.getValues(AppManag.Keys.DEVICE_ID);
		
		JSONObject jo = new JSONObject();
		
		try {
			jo.put(AppManag.Keys.USER_ID, userid);
			jo.put(AppManag.Keys.DEVICE_ID, device_id);
			jo.put("usage", Statics.USAGE_WORDS);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String json = Statics.urlEncode(jo.toString());
    	String response = HttpRequest.Post(path, "data=" + json, false);
    	
    	if (response != null && response.length() > 0)
    	{
    		try
    		{
	    		JSONObject ja = new JSONObject(response);
	    		
	    		String status = JsonStatic.jsonGet(ja, AppManag.Keys.STATUS); 
	    		
	    		if (status != null && status.equalsIgnoreCase("ok"))
	    		{
	    			// Clearing storage as well as memory stops the same words from being reloaded
	    			// and sent again.
	    			appManag.updateOrInsert(AppManag.Keys.USAGE_SAVED, "");
	                
	                Statics.USAGE_WORDS = new JSONArray();
	    			
	    			return;
	    		}
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    	}
	}
	
    /**
     * Requires Statics.USAGE_WORDS to be non-null, since its length is read directly; null or
     * blank words are ignored.
     */
    public static void addWord(Activity activity, String word, String usage_activity, boolean found, boolean spellcheck) {
        if (word == null || word.trim().equals("")){return;}

        JSONArray entry = null;
        Date now = new Date();

        if (Statics.USAGE_WORDS.length() != 0)
            entry = JsonStatic.jsonGetJA(Statics.USAGE_WORDS, Statics.USAGE_WORDS.length() - 1);

        boolean added = false;

        // a word that continues the last one typed replaces that entry instead of adding a new one
        if (entry != null)
        {
            String prev_w = JsonStatic.jsonGet(entry, 0);

            // Example: the last entry holds hel and the user now types hello, so that entry is
            // rewritten instead of a second row being added. Its tab, time and activity keep the
            // values recorded for hel. An identical word also matches.
            if (word.startsWith(prev_w))
            {
                JsonStatic.jsonAdd(entry, 0, word);
                JsonStatic.jsonAdd(entry, 4, found ? "Y" : "N");
                JsonStatic.jsonAdd(entry, 5, spellcheck ? "Y" : "N");
                added = true;
            }
        }

        if (!added)
        {
            entry = new JSONArray();
        	// Entry layout by index: 0 word, 1 current tab, 2 time in epoch milliseconds as a
        	// string, 3 usage_activity, 4 found flag, 5 spellcheck flag, each flag Y or N.
        	entry.put(word).
        	put(Main.CURRENT_TAB).
        	put("" + now.getTime()).
        	put(usage_activity).
        	put(found ? "Y" : "N").
        	put(spellcheck ? "Y" : "N");

            Statics.USAGE_WORDS.put(entry);

            // Caps the log at 20 entries: the 21st append drops the oldest entry at index 0.
            if (Statics.USAGE_WORDS.length() > 20)
                Statics.USAGE_WORDS.remove(0);

    		AppManag appManag = new AppManag(Statics.CURRENT_ACTIVITY);
    		// Storage is rewritten only on this append path, and it holds the whole capped log as
    		// JSON text.
    		appManag.updateOrInsert(AppManag.Keys.USAGE_SAVED, Statics.USAGE_WORDS.toString());
        }
    }
}
