/*
 * Sends the current Firebase messaging token, with the stored user and device ids, to the server's
 * token-refresh endpoint on a background thread, and records the token locally once the server
 * answers ok. The stored token acts as a cache: run exits early when it matches the current one.
 * Failures other than a reported connection error can re-enter run through reSendToken, which
 * shares the count field across attempts.
 */
package com.dalvoza.dictionary.thread;

import android.app.Activity;

import com.google.firebase.iid.FirebaseInstanceId;
import com.dalvoza.dictionary.connect.HttpRequest;
import com.dalvoza.dictionary.db.AppManag;
import com.dalvoza.dictionary.prop.JsonStatic;
import com.dalvoza.dictionary.prop.Statics;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseTokenRefresh extends Thread
{
	private Activity activity;
	/**
	 * When false, reSendToken gives up at once, so a failed send is tried only once.
	 */
	private boolean retry;
	/**
	 * Counts resend attempts for this thread object; it is never reset, so the cap holds across
	 * the recursive runs.
	 */
	private int count = 0;
	
	public FirebaseTokenRefresh(boolean retry)
	{
		this.retry = retry;
	}
	
	@Override
	public void run()
	{	    
	    String firebase_token = FirebaseInstanceId.getInstance().getToken();
	    
	    String path = Statics.DOMAIN + "ws/core/fbtokenrefresh";
        
		AppManag appManag = new AppManag(Statics.CURRENT_ACTIVITY);
		
		String saved_firebase_token = appManag.getValues(AppManag.Keys.FIREBASE_TOKEN);
		
		if (saved_firebase_token != null && saved_firebase_token.equals(firebase_token) )
		    return;
		
		String device_id = appManag.getValues(AppManag.Keys.DEVICE_ID);
		String userid = appManag.getValues(AppManag.Keys.USER_ID);
		
		JSONObject jo = new JSONObject();
		
		try {
			jo.put(AppManag.Keys.USER_ID, userid);
			jo.put(AppManag.Keys.DEVICE_ID, device_id);
			jo.put(AppManag.Keys.TOKEN, firebase_token);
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
	    			// Saving the token lets later runs skip the request while the token stays the
	    			// same.
	    			appManag.updateOrInsert(AppManag.Keys.FIREBASE_TOKEN, firebase_token);
	    		} else if (status != null && !status.equalsIgnoreCase(HttpRequest.CONNECTION_ERROR))
	    			reSendToken();
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    	}	else
    		reSendToken();
	}
	
	private void reSendToken()
	{
		count++;
		
		// count is raised first, so calls 1 to 10 proceed and the 11th stops: at most ten resends
		// after the first send.
		if (!retry || count > 10)
			return;
		
		try {Thread.sleep(5000);}catch(InterruptedException ie){}
		// Re-enters run on the same thread after a five-second pause instead of starting a new
		// thread.
		run();
	}
}
