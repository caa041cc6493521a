/*
 * Static helpers that read and write typed values in one private SharedPreferences file. setParam
 * picks the editor method from the value's runtime class and commits at once. getParam finds the
 * key's default in the mParams table, and that default's class decides which typed getter runs, so
 * a stored value must have the same type as its default. clear wipes the file, after which reads
 * return the table defaults.
 */
package com.fenletro.cloud;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsUtils {

	public static final String FILE_NAME = "mipca_agent_sharedPrefs";
	public static final String PARAM_KEY_MANUAL_SERVER = "manual_server";
	public static final String PARAM_KEY_SERVER = "server";
	public static final String PARAM_KEY_SIGNAL_SERVER_CACHE = "signal_server_cache";
	public static final String PARAM_KEY_PROTO = "proto";
	public static final String PARAM_KEY_NEW_MIPCGW_SERVER_URL = "new_mipcgw_server_url";
	public static final String PARAM_KEY_NEW_MIPCGW_SERVER_TO = "new_mipcgw_server_to";
	public static final String PARAM_KEY_LID = "lid";
	public static final String PARAM_KEY_SHARE_KEY = "share_key";
	public static final String PARAM_KEY_ENCRYPTED = "encrypted";
	public static final String PARAM_KEY_USER = "user";
	public static final String PARAM_KEY_PASS = "pass";
	public static int mSeq;
	public static long mSid;
	/**
	 * Default for each key; its Java type fixes the type that getParam reads, e.g.
	 * PARAM_KEY_ENCRYPTED reads as an Integer.
	 */
	private static Object[][] mParams = {
		{PARAM_KEY_MANUAL_SERVER, ""},
		{PARAM_KEY_SERVER, ""},
		{PARAM_KEY_SIGNAL_SERVER_CACHE, ""},
		{PARAM_KEY_PROTO, "rtdp"},
		{PARAM_KEY_NEW_MIPCGW_SERVER_URL, ""},
		{PARAM_KEY_NEW_MIPCGW_SERVER_TO, ""},
		{PARAM_KEY_LID, ""},
		{PARAM_KEY_SHARE_KEY, ""},
		{PARAM_KEY_ENCRYPTED, 0},
		{PARAM_KEY_USER, "admin"},
		{PARAM_KEY_PASS, "admin"},
	};
	
	/**
	 * Private so the class is used only through its static methods.
	 */
	private SharedPrefsUtils(){
	}
	
	/** 
     * save data,support long,float,boolean,string data types
     * @param context
     * @param key
     * @param value
     */
	public static void setParam(Context context,String key, Object value){
		// A type outside the five handled here writes nothing, but the commit still runs.
		String type = value.getClass().getSimpleName();
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		if("String".equals(type)){			
			editor.putString(key, (String)value);
		}else if("Integer".equals(type)){
			editor.putInt(key, (Integer)value);
		}else if("Boolean".equals(type)){
			editor.putBoolean(key, (Boolean)value);
		}else if("Float".equals(type)){
			editor.putFloat(key, (Float)value);
		}else if("Long".equals(type)){
			editor.putLong(key, (Long)value);
		}
		// commit writes to storage synchronously before returning.
		editor.commit();
	}
	
	/** 
     * get data
     * @param context
     * @param param_key
     * @return
     */
	public static Object getParam(Context context,String param_key){
		// Stays null for a key not in mParams, and GetParam's getClass call then throws
		// NullPointerException.
		Object defaultObject = null;
		for(int i = 0;i < mParams.length;i++){
			// Linear search; the first matching row supplies the default.
			if(((String)mParams[i][0]).equals(param_key)){
				defaultObject = mParams[i][1];
				break;
			}
		}
		return GetParam(context, param_key, defaultObject);
	}
	
	private static Object GetParam(Context context,String key, Object defaultObject){
		String type = defaultObject.getClass().getSimpleName();
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		if("String".equals(type)){			
			return sp.getString(key, (String)defaultObject);
		}else if("Integer".equals(type)){
			// If the key holds a value of another type, SharedPreferences throws
			// ClassCastException.
			return sp.getInt(key, (Integer)defaultObject);
		}else if("Boolean".equals(type)){
			return sp.getBoolean(key, (Boolean)defaultObject);
		}else if("Float".equals(type)){
			return sp.getFloat(key, (Float)defaultObject);
		}else if("Long".equals(type)){
			return sp.getLong(key, (Long)defaultObject);
		}
		// Reached only if the default's type is not one of the five handled.
		return null;
	}
	
	public static void clear(Context context){
		SharedPreferences prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		// Removes every key in this file, not just those listed in mParams.
		prefs.edit().clear().commit();
	}
}
