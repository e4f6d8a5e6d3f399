/*
 * Asks the server's user-check endpoint about the stored user and device ids and saves the status
 * it returns. run only delegates to serverCheck, which makes the blocking HTTP call on whatever
 * thread calls it, so calling serverCheck directly runs the request on the caller's thread.
 */
package com.dalvoza.dictionary.thread;

import android.app.Activity;

import com.dalvoza.dictionary.connect.HttpRequest;
import com.dalvoza.dictionary.db.AppManag;
import com.dalvoza.dictionary.prop.JsonStatic;
import com.dalvoza.dictionary.prop.Statics;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusCheckThread extends Thread
{
	private Activity activity;
	
	@Override
	public void run()
	{
		serverCheck();
	}
	
	public void serverCheck()
	{
		String path = Statics.DOMAIN + "ws/core/usercheck";
		
		AppManag appManag = new AppManag(Statics.CURRENT_ACTIVITY);
		
		String userid = appManag.getValues(AppManag.Keys.USER_ID);
		String device_id = appManag.getValues(AppManag.Keys.DEVICE_ID);
		appManag.getValues(AppManag.Keys.EMAIL);
		
		JSONObject jo = new JSONObject();
		
		try
		{
			jo.put(AppManag.Keys.USER_ID, userid);
			jo.put(AppManag.Keys.DEVICE_ID, device_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String json = Statics.urlEncode(jo.toString());
    	// The payload goes out as a single url-encoded form field named data.
    	String response = HttpRequest.Post(path, "data=" + json, false);
    	
    	if (response != null && response.length() > 0)
    	{
    		try
    		{
	    		JSONObject ja = new JSONObject(response);
	    		
	    		String status = JsonStatic.jsonGet(ja, AppManag.Keys.STATUS); 
	    		
	    		// Only the codes D and A are stored; any other status, a null status, an empty
	    		// response or unparsable JSON leaves the saved status unchanged.
	    		if (status != null && ( status.equals("D") || status.equals("A") ))
	    		{
	    			appManag.updateOrInsert(AppManag.Keys.STATUS, status);	    			
	    		}
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    	}
	}
}
