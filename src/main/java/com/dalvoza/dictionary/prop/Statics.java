package com.dalvoza.dictionary.prop;

import android.app.Activity;
import android.content.Context;

import com.dalvoza.dictionary.R;
import com.dalvoza.dictionary.db.AppManag;
import com.dalvoza.dictionary.service.ServerService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;

public class Statics {
	
	// The web service's address: the setting dalvoza.domain where it is set.
	public static String DOMAIN=System.getProperty("dalvoza.domain", "http://203.0.113.10:8080/ttk/");
	public static Thread SERVER_SERVICE;
	public static String APP_STATUS="D";
	public static JSONArray USAGE_WORDS=new JSONArray();
	public static Activity CURRENT_ACTIVITY;
	
	public static String urlEncode(String text){
		String encode=null;
		try {
			encode=URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		
		return encode;
		
	}
	
	public static void startServerService(){
		USAGE_WORDS= new JSONArray();
		if(SERVER_SERVICE==null || !SERVER_SERVICE.isAlive()){
			SERVER_SERVICE=new ServerService();
			SERVER_SERVICE.start();
		}
	}
	
	public static String getAppInfo(Context context){
		AppManag appManag=new AppManag(context);
		String activationCode=appManag.getValues(AppManag.Keys.ACTIVATION_CODE);
		String appInfo=context.getString(R.string.app_info);
		String quantity=appManag.getValues(AppManag.Keys.DICTIONARY_QUANTITY);
		if(activationCode==null){
			activationCode="Not activated";
		}
		
		appInfo=appInfo.replaceAll("#activation_code", activationCode);
		if(quantity==null){
			quantity="Not activated";
		}
		appInfo=appInfo.replaceAll("#quantity", quantity);
		return appInfo;
	}
}
