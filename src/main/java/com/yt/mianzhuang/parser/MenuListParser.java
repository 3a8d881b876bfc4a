/*
 * Builds the tab bar list from the "AppConfig" JSON and, as a side effect, refreshes shared search
 * state held in SearchDataHolder: the tag lists serchTags and huojiaTags and the needShowUpdate
 * text. parse returns the tabs in array order. evaludateValues rewrites a shared filter list in
 * place, so any code holding that list sees the new tags.
 */
package com.yt.mianzhuang.parser;

import com.yt.mianzhuang.constants.SearchDataHolder;
import com.yt.mianzhuang.model.FilterModel;
import com.yt.mianzhuang.model.MenuTabModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuListParser {

	public static List<MenuTabModel> parse(String source) throws JSONException {

		List<MenuTabModel> menulist = new ArrayList<MenuTabModel>();
		JSONObject jsonroot = new JSONObject(source);
		if (!jsonroot.isNull("AppConfig")) {
			JSONObject jsonObject = jsonroot.getJSONObject("AppConfig");
			if (!jsonObject.isNull("Tab")
					&& !jsonObject.getString("Tab").equals("[]")) {
				JSONArray jsonArray = jsonObject.getJSONArray("Tab");
				// Every array element yields a tab, even one with none of the keys, so the list
				// size matches the array length.
				for (int i = 0; i < jsonArray.length(); i++) {
					MenuTabModel menuItem = new MenuTabModel();
					if (!jsonArray.getJSONObject(i).isNull("type")) {
						menuItem.setType(jsonArray.getJSONObject(i).getString(
								"type"));
					}

					if (!jsonArray.getJSONObject(i).isNull("text")) {
						menuItem.setText(jsonArray.getJSONObject(i).getString(
								"text"));
					}

					if (!jsonArray.getJSONObject(i).isNull("iconSelected")) {
						menuItem.setIconSelected(jsonArray.getJSONObject(i)
								.getString("iconSelected"));
					}

					if (!jsonArray.getJSONObject(i).isNull("iconUnselected")) {
						menuItem.setIconUnselected(jsonArray.getJSONObject(i)
								.getString("iconUnselected"));
					}
					if (!jsonArray.getJSONObject(i).isNull("url")) {
						menuItem.setUrl(jsonArray.getJSONObject(i).getString(
								"url"));
					}
					menulist.add(menuItem);
				}
			}
			// Tag arrays are fetched as text through getString and split by hand in
			// evaludateValues instead of being walked as a JSONArray.
			if (!jsonObject.isNull("ProductSearchTags")) {
				String searchTagStr = jsonObject.getString("ProductSearchTags");
				evaludateValues(SearchDataHolder.serchTags, searchTagStr);
			}
			if (!jsonObject.isNull("HuojiaSearchTags")) {
				String searchTagStr = jsonObject.getString("HuojiaSearchTags");
				evaludateValues(SearchDataHolder.huojiaTags, searchTagStr);
			}
			// needShowUpdate keeps its previous value when the key is missing or null.
			if(!jsonObject.isNull("AppRequireUpdate")){
				SearchDataHolder.needShowUpdate = jsonObject.getString("AppRequireUpdate");
			}

		}
		return menulist;
	}

	/**
	 * 解析搜索内容
	 * 
	 * @param filters
	 * @param searchTagStr
	 */
	private static void evaludateValues(List<FilterModel> filters,
			String searchTagStr) {
		// A null string leaves the list untouched; otherwise the list is cleared first, so an
		// empty array "[]" empties it.
		if (searchTagStr != null) {
			searchTagStr = searchTagStr.replace("\"", "");
			CharSequence s = searchTagStr;
			filters.clear();
			// After all quotes are removed, the first and last characters (the brackets) are
			// dropped: ["a","b"] becomes [a,b], then a,b, then tags a and b. The text must be at
			// least two characters long or subSequence throws, and a tag containing a comma or a
			// quote would be split or altered.
			String[] tagArray = s.subSequence(1, s.length() - 1).toString()
					.split(",");
			// Splitting an empty string gives one empty element, which is how "[]" is detected
			// after the list was already cleared.
			if (tagArray.length == 1 && tagArray[0].length() == 0) {
				return;
			}
			for (int i = 0; i < tagArray.length; i++) {
				FilterModel filter = new FilterModel();
				// The tag text serves as both code and value, and every filter starts unselected.
				filter.setFilterCode(tagArray[i]);
				filter.setFilterValue(tagArray[i]);
				filter.setFilterStatus(false);
				filters.add(filter);
			}
		}
	}
}
