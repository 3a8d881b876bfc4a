/*
 * Reads the profile page setup under "AppConfig"/"AppProfileConfig" into a SparseArray keyed by
 * position: key 0 holds the background picture text and key i + 1 holds the MenuItemModel list
 * built from group i's "items" array.
 */
package com.yt.mianzhuang.parser;

import android.util.SparseArray;

import com.yt.mianzhuang.model.MenuItemModel;

import cz.msebera.android.httpclient.util.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuItemParser {
	/**
	 * Values are stored as Object, so callers cast by key: a String at 0, a List of MenuItemModel
	 * from 1 up. A missing AppConfig or profile yields an empty array.
	 */
	public static SparseArray<Object> parse(String source) throws JSONException {
		SparseArray<Object> profileConfig = new SparseArray<Object>();
		JSONObject jsonroot = new JSONObject(source);
		if (!jsonroot.isNull("AppConfig")) {
			JSONObject jsonObject = jsonroot.getJSONObject("AppConfig");
			if (!jsonObject.isNull("AppProfileConfig")) {
				JSONObject jsonprofile = jsonObject
						.getJSONObject("AppProfileConfig");
				if (!jsonprofile.isNull("bgPic")) {
					profileConfig.put(0, jsonprofile.getString("bgPic"));
				}
				if (!jsonprofile.isNull("groups")
						&& !jsonprofile.getString("groups").equals("[]")) {
					JSONArray jsonArray = jsonprofile.getJSONArray("groups");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonGroup = jsonArray.getJSONObject(i);
						if (!jsonGroup.isNull("items")
								&& !jsonGroup.getString("items")
										.equals("[]")) {
							JSONArray jsonItems = jsonGroup
									.getJSONArray("items");
							List<MenuItemModel> itemlist = new ArrayList<MenuItemModel>();
							for (int j = 0; j < jsonItems.length(); j++) {
								JSONObject jItem = jsonItems.getJSONObject(j);
								MenuItemModel item = new MenuItemModel();
								if (!jItem.isNull("title")) {
									item.title = jItem.getString("title");
								}
								if (!jItem.isNull("type")) {
									item.type = jItem.getString("type");
								}
								if (!jItem.isNull("icon")) {
									item.icon = jItem.getString("icon");
								}
								if (!jItem.isNull("url")) {
									item.url = jItem.getString("url");
								}
								if (!jItem.isNull("value")) {
									item.value = jItem.getString("value");
								}
								// needAuth is true only for the exact text "Y"; "y", "yes", an
								// empty string, null or a missing key all give false.
								if (!jItem.isNull("needAuth")&&!TextUtils.isEmpty(jItem.getString("needAuth"))&&jItem.getString("needAuth").equals("Y")) {
									item.needAuth = true;
								}else{
									item.needAuth =false;
								}
								itemlist.add(item);
							}
							// Groups with a missing, null or empty items array get no key, so keys
							// can have gaps: groups [{items:[a]}, {items:[]}, {items:[b,c]}] yield
							// keys 1 and 3 only.
							profileConfig.put(i + 1, itemlist);
						}
					}
				}
			}
		}
		return profileConfig;
	}
}
