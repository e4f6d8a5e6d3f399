package com.dalvoza.dictionary.objects;

public class SMS {
	public static String id="_id";
	public static String msg_id="msg_id";
	public static String seen="seen";
	public static String thread_id="thread_id";
	public static String address="address";
	public static String persorn="persorn";
	public static String date="date";
	public static String delivery_date="delivery_date";
	public static String subject="subject";
	public static String body="body";
	public static String status="status";
	public static String type="type";
	
}
