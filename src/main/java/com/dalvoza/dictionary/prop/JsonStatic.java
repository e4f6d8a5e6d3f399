package com.dalvoza.dictionary.prop;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonStatic {

	public static String jsonGet(JSONObject json, String key){
		String value=null;
		try {
			value=json.getString(key);
		} catch (JSONException e) {
		}
		return value ;
	}
	
	public static int jsonGetInt(JSONObject json, String key){
		int value =-1;
		try {
			value=json.getInt(key);
		} catch (JSONException e) {
		}
		return value ;
	}
	
	public static String jsonGet(JSONArray json, int key){
		String value=null;
		try {
			value=json.getString(key);
		} catch (JSONException e) {
		}
		return value ;
	}
	
	public static JSONObject jsonGetJO(JSONArray json, int key){
		JSONObject value=null;
		try {
			value=json.getJSONObject(key);
		} catch (JSONException e) {
		}
		return value ;
	}
	
	public static JSONObject jsonGetJO(JSONObject json, String key){
		JSONObject value=null;
		try {
			value=json.getJSONObject(key);
		} catch (JSONException e) {
		}
		return value ;
	}
	
	public static void jsonAdd(JSONArray json, int index, Object object){
		 try {
			json.put(index, object);
		} catch (JSONException e) {
		}
	}
	
	public static JSONArray jsonGetJA(JSONObject json, String key){
		JSONArray value=null;
		try {
			value=json.getJSONArray(key);
		} catch (JSONException e) {
		}
		return value ;
	}
	
	public static JSONArray jsonGetJA(JSONArray json, int key){
		JSONArray value=null;
		try {
			value=json.getJSONArray(key);
		} catch (JSONException e) {
		}
		return value ;
	}
	
	public static void put(JSONObject json, String key, Object obj){
		try {
			json.put(key, obj);
		} catch (JSONException e) {
			
		}
	}
	
	
}
