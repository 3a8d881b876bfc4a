/*
 * Gives process-wide access to one private SharedPreferences file holding login details, user
 * models, a device id and filter strings, all stored as strings. getInstance creates the single
 * instance on its first call with the given context. Later calls reuse that instance and ignore
 * their context. Values are written through the save methods and read back through getValue with
 * an empty default.
 */
package com.yt.mianzhuang.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SharedPreferencesTools {
	//SharedPreferences 的名字 
	public final static String SHARED_CONTENT_NAME = "Cutton_APP_SAHRED";
	/**
	 * Created lazily in getInstance and kept for the rest of the process lifetime.
	 */
	private static SharedPreferencesTools unshuSharedTool = null;
	private SharedPreferences unshuShared = null;
	public static final String USERNAME = "userName";
	public static final String PASSWORD = "password";
	public static final String USERID = "userId";
	public static final String UNLOGIN = "unlogin"; //未登陆
	public static final String USERLOGIN_ID = "userLoginId";
	public static final String USERMODEL = "userModel";//用户model
	public static final String IMPROVEMENT_USERMODEL = "improvementuserModel";//用户model
	public static final String UUID = "uuid";//设备唯一id
	public static final String SUBADDRESS_KEY = "subaddress";
	public static final String MENUS_KEY = "user_menus";
	public static final String SEARCHFILTERSTRING = "searchfilterString";
	public static final String QUALITYFILTERSTRING = "qualityfilterString";
	private SharedPreferencesTools(Context context) {

		if(null==unshuShared){
			unshuShared = context.getSharedPreferences(SHARED_CONTENT_NAME,Context.MODE_PRIVATE);
		}
	}
	
	/**
	 * 单例
	 * @param context
	 * @return
	 */
	public static SharedPreferencesTools getInstance(Context context){
		if(unshuSharedTool==null){
			unshuSharedTool = new SharedPreferencesTools(context);
		}
		return unshuSharedTool;
	}
	
	/**
	 * 保存字符信息到SharedPreferences中
	 * @param name 要保存数据的key
	 * @param value 对应 key 的value
	 */
	public void saveStringValueForShared(String name,String value){
		SharedPreferences.Editor edit = unshuShared.edit();
		edit.putString(name, value);
		// apply writes to disk asynchronously, while the other save and clear methods use commit,
		// which writes synchronously.
		edit.apply();
	}
	
	/**
	 * map 保存字符信息到SharedPreferences中
	 * @param map
	 */
	public void saveStringValuesForShared(Map<String,String> map){
		SharedPreferences.Editor edit = unshuShared.edit();
		// Every entry goes into one editor, so the single commit writes them all together; an
		// empty map writes nothing new.
		for(Map.Entry<String, String> entity:map.entrySet()){
			edit.putString(entity.getKey(), entity.getValue());
		}
		edit.commit();
	}
	
	/**
	 * 根据key值获取指定内容
	 * @param key
	 * @return
	 */
	public String  getValue(String key){
		
		// A missing key yields "" rather than null, so callers cannot tell an absent key from a
		// stored empty value.
		return unshuShared.getString(key, "");
	}
	
	/**
	 * 清空Share信息
	 */
	public void clear(){
		SharedPreferences.Editor editor = unshuShared.edit();
		// Removes every key in this preferences file, not only the ones named by the constants
		// above.
		editor.clear(); 
		editor.commit();
	}
}
