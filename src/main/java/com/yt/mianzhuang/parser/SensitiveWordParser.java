/*
 * Applies an incremental word update from a server reply to the local keyword store: each "words"
 * entry is inserted, updated or deleted by id according to its type, and the reply's timeStamp is
 * saved in SearchDataHolder.
 */
package com.yt.mianzhuang.parser;

import com.yt.mianzhuang.constants.SearchDataHolder;
import com.yt.mianzhuang.database.KeyWordDBManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SensitiveWordParser {
	public static void dataParse(String source, KeyWordDBManager dbManager) throws JSONException {
		JSONObject jsonroot = new JSONObject(source);
		// Nothing happens unless the message is exactly "success"; a missing message throws
		// JSONException to the caller.
		if ("success"
				.equals(jsonroot.getString("responseMessage"))) {
			if (!jsonroot.isNull("response")) {
				JSONObject jsonResponse = jsonroot.getJSONObject("response");
				// The timestamp is stored before any word is applied, so it changes even when the
				// list is empty or a later entry throws.
				SearchDataHolder.timeStamp = jsonResponse.getString("timeStamp");
				if(!jsonResponse.isNull("words") && !"[]".equals(jsonResponse.getString("words"))) {
					JSONArray jsonArray = jsonResponse.getJSONArray("words");
					for (int i = 0;i<jsonArray.length();i++) {
						JSONObject jsonItem = jsonArray.getJSONObject(i);
						// Types other than "U", "A" and "D" are skipped. Entries are applied in
						// array order, so an id added and then deleted in one reply ends deleted.
						if(jsonItem.getString("type").equals("U")) {
							dbManager.update(jsonItem.getString("id"),jsonItem.getString("value"));
						} else if(jsonItem.getString("type").equals("A")) {
							dbManager.insert(jsonItem.getString("id"),jsonItem.getString("value"));
						}
						else if(jsonItem.getString("type").equals("D")) {
							dbManager.delete(jsonItem.getString("id"));
						}

					}

				}
			}
		}


	}
}
