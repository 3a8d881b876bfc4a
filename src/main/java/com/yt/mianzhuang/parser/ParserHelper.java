/*
 * Two small helpers for JSON replies: one copies chosen top-level keys into a string map, the
 * other turns a year list reply into SortTypeModel entries.
 */
package com.yt.mianzhuang.parser;

import com.yt.mianzhuang.model.SortTypeModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserHelper {

	/**
	 * Keys that are missing or null are left out of the map rather than mapped to null; non-string
	 * values come back as their JSON text, e.g. 5 as "5".
	 */
	public static Map<String, String> ParserUnit(String source,
			String[] keys) throws JSONException {

		JSONObject jsonObject = new JSONObject(source);
		Map<String, String> values = new HashMap<String, String>();
		for (int i = 0; i < keys.length; i++) {
			if (!jsonObject.isNull(keys[i]))
				values.put(keys[i], jsonObject.getString(keys[i]));
		}
		return values;
	}
	/**
	 * 解析批次列表年份
	 * @param source
	 * @return
	 */
	public static List<SortTypeModel> yearCodeParse(String source) {
		List<SortTypeModel> yearlist = new ArrayList<SortTypeModel>();
		try {
			JSONObject jsonroot = new JSONObject(source);
			// Any reply whose message is not exactly "success" gives an empty list; a missing
			// message throws and is caught below, also giving an empty list.
			if(jsonroot.getString("responseMessage")
					.equals("success")){
				JSONArray jsonArray = jsonroot.getJSONArray("response");
				for (int i =0;i<jsonArray.length();i++) {
					JSONObject jsonYear = jsonArray.getJSONObject(i);
					SortTypeModel model = new SortTypeModel(jsonYear.getString("yearCode"), jsonYear.getString("displayName"), jsonYear.getBoolean("isDefault"));
					yearlist.add(model);
				}

			}
		} catch (JSONException e) {
			// Errors are only printed. Because models are appended one by one, an element lacking
			// yearCode, displayName or isDefault ends parsing, and the years read before it are
			// still returned.
			e.printStackTrace();
		}
    return yearlist;
	}
}
