/*
 * Parses a batch summary response into a string-keyed map whose entries exist only for keys found
 * in the JSON. "total", "guochu" and "feiguochu" each become a map of three count strings, with
 * missing or empty counts set to "0". "producer" becomes one WarehouseModel per party. "area"
 * becomes a list of MyBatchViewModel, each with its own warehouse list. responseMessage and
 * errorMessage are copied through as strings; the method never branches on them, so callers judge
 * success from the map.
 */
package com.yt.mianzhuang.parser;

import com.yt.mianzhuang.model.WarehouseModel;
import com.yt.mianzhuang.model.view.MyBatchViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 批次汇总
 */

public class BatchSummaryParser {


    /**
     * No key is required. An input of {} yields an empty map, so every get on the result may
     * return null and must be checked.
     */
    public static Map<String, Object> parse(String source)
            throws JSONException {
        Map<String, Object> resultMap = new HashMap<String, Object>();
        JSONObject jsonroot = new JSONObject(source);
        if (!jsonroot.isNull("responseMessage")) {
            resultMap.put("responseMessage", jsonroot.getString("responseMessage"));
        }

        // Unlike guochu and feiguochu, there is no "[]" check here, so total must be an object
        // when present; getJSONObject throws for any other value.
        if (!jsonroot.isNull("total")) {
            Map<String, String> totalMap = new HashMap<String, String>();
            JSONObject jsonTotal = jsonroot.getJSONObject("total");
            // Counts stay as strings, never parsed. A JSON 12 becomes "12", and only a null,
            // missing or empty value falls back to "0", so the three keys are always present in
            // the map.
            if (!jsonTotal.isNull("countAvailable") && !jsonTotal.getString("countAvailable").isEmpty())
                totalMap.put("countAvailable", jsonTotal.getString("countAvailable"));
            else {
                totalMap.put("countAvailable", "0");
            }
            if (!jsonTotal.isNull("countDeactivated") && !jsonTotal.getString("countDeactivated").isEmpty())
                totalMap.put("countDeactivated", jsonTotal.getString("countDeactivated"));
            else
                totalMap.put("countDeactivated", "0");
            if (!jsonTotal.isNull("countOnhold") && !jsonTotal.getString("countOnhold").isEmpty())
                totalMap.put("countOnhold", jsonTotal.getString("countOnhold"));
            else
                totalMap.put("countOnhold", "0");
            resultMap.put("total", totalMap);
        }


        // An empty array "[]" in place of the object is treated as absent, and the key is left out
        // of the result. Any other non-object value makes getJSONObject throw.
        if (!jsonroot.isNull("guochu") && !jsonroot.getString("guochu").equals("[]")) {
            Map<String, String> guochuMap = new HashMap<String, String>();
            JSONObject jsonGuochu = jsonroot.getJSONObject("guochu");
            if (!jsonGuochu.isNull("countAvailable") && !jsonGuochu.getString("countAvailable").isEmpty())
                guochuMap.put("countAvailable", jsonGuochu.getString("countAvailable"));
            else {
                guochuMap.put("countAvailable", "0");
            }
            if (!jsonGuochu.isNull("countDeactivated") && !jsonGuochu.getString("countDeactivated").isEmpty())
                guochuMap.put("countDeactivated", jsonGuochu.getString("countDeactivated"));
            else
                guochuMap.put("countDeactivated", "0");
            if (!jsonGuochu.isNull("countOnhold") && !jsonGuochu.getString("countOnhold").isEmpty())
                guochuMap.put("countOnhold", jsonGuochu.getString("countOnhold"));
            else
                guochuMap.put("countOnhold", "0");
            resultMap.put("guochu", guochuMap);
        }

        // Same three-count defaulting as guochu. For example, {"countAvailable":"5"} yields
        // countAvailable "5", countDeactivated "0" and countOnhold "0".
        if (!jsonroot.isNull("feiguochu") && !jsonroot.getString("feiguochu").equals("[]")) {
            Map<String, String> feiguochuMap = new HashMap<String, String>();
            JSONObject jsonFeiguochu = jsonroot.getJSONObject("feiguochu");
            if (!jsonFeiguochu.isNull("countAvailable") && !jsonFeiguochu.getString("countAvailable").isEmpty())
                feiguochuMap.put("countAvailable", jsonFeiguochu.getString("countAvailable"));
            else {
                feiguochuMap.put("countAvailable", "0");
            }
            if (!jsonFeiguochu.isNull("countDeactivated") && !jsonFeiguochu.getString("countDeactivated").isEmpty())
                feiguochuMap.put("countDeactivated", jsonFeiguochu.getString("countDeactivated"));
            else
                feiguochuMap.put("countDeactivated", "0");
            if (!jsonFeiguochu.isNull("countOnhold") && !jsonFeiguochu.getString("countOnhold").isEmpty())
                feiguochuMap.put("countOnhold", jsonFeiguochu.getString("countOnhold"));
            else
                feiguochuMap.put("countOnhold", "0");
            resultMap.put("feiguochu", feiguochuMap);
        }

        //生产方
        if (!jsonroot.isNull("producer") && !jsonroot.getString("producer").equals("[]")) {
            // Producer entries use Batch-prefixed count keys and map partyId/storeName onto
            // facility id and name, whereas area warehouses below use id/name.
            JSONArray jsonPeoducer = jsonroot.getJSONArray("producer");
            List<WarehouseModel> producerList = new ArrayList<WarehouseModel>();
            for (int i = 0; i < jsonPeoducer.length(); i++) {
                JSONObject jsonItem = jsonPeoducer.getJSONObject(i);
                WarehouseModel model = new WarehouseModel();
                // Producer counts are read with getInt and stored as ints, unlike the string
                // counts above; a non-numeric value throws JSONException.
                if (!jsonItem.isNull("countBatchAvailable"))
                    model.setActiveCount(jsonItem.getInt("countBatchAvailable"));
                if (!jsonItem.isNull("countBatchDeactivated"))
                    model.setDeactiveCount(jsonItem.getInt("countBatchDeactivated"));
                if (!jsonItem.isNull("countBatchOnHold"))
                    model.setHoldCount(jsonItem.getInt("countBatchOnHold"));
                if (!jsonItem.isNull("partyId")) model.setFacilityId(jsonItem.getString("partyId"));
                if (!jsonItem.isNull("storeName")) model.setFacilityName(jsonItem.getString("storeName"));
                producerList.add(model);
            }
            resultMap.put("producer", producerList);
        }

        //区域
        if (!jsonroot.isNull("area") && !jsonroot.getString("area").equals("[]")) {
            // Each area carries its own counts and a nested warehouseList in response order.
            JSONArray jsonPeoducer = jsonroot.getJSONArray("area");
            List<MyBatchViewModel> areaList = new ArrayList<MyBatchViewModel>();
            for (int i = 0; i < jsonPeoducer.length(); i++) {
                JSONObject jsonItem = jsonPeoducer.getJSONObject(i);
                MyBatchViewModel area = new MyBatchViewModel();
                if (!jsonItem.isNull("countAvailable")) area.setActiveCount(jsonItem.getInt("countAvailable"));
                if (!jsonItem.isNull("countDeactivated"))
                    area.setDeactiveCount(jsonItem.getInt("countDeactivated"));
                if (!jsonItem.isNull("countOnhold")) area.setHoldCount(jsonItem.getInt("countOnhold"));
                if (!jsonItem.isNull("name")) area.setName(jsonItem.getString("name"));
                // An empty nested warehouseList leaves the area's warehouse list unset rather than
                // empty, unlike AreaParser.itemParse, which stores an empty list.
                if (!jsonItem.isNull("warehouseList") && !jsonItem.getString("warehouseList").equals("[]")) {
                    List<WarehouseModel> warehouseList = new ArrayList<WarehouseModel>();
                    JSONArray jsonAreas = jsonItem.getJSONArray("warehouseList");
                    for (int j = 0; j < jsonAreas.length(); j++) {
                        JSONObject jsonHouse = jsonAreas.getJSONObject(j);
                        WarehouseModel house = new WarehouseModel();
                        if (!jsonHouse.isNull("countAvailable")) house.setActiveCount(jsonHouse.getInt("countAvailable"));
                        if (!jsonHouse.isNull("countDeactivated"))
                            house.setDeactiveCount(jsonHouse.getInt("countDeactivated"));
                        if (!jsonHouse.isNull("countOnhold")) house.setHoldCount(jsonHouse.getInt("countOnhold"));
                        // Area warehouses keep their id, so entries here can be matched against
                        // the id/name lists from AreaParser.
                        if (!jsonHouse.isNull("id")) house.setFacilityId(jsonHouse.getString("id"));
                        if (!jsonHouse.isNull("name")) house.setFacilityName(jsonHouse.getString("name"));
                        warehouseList.add(house);
                    }
                    area.setWareHouses(warehouseList);
                }
                areaList.add(area);
            }
            resultMap.put("area", areaList);
        }
        //附带服务端返回的错误信息
        if (!jsonroot.isNull("errorMessage")) {
            // Copied regardless of responseMessage, so a map can hold both a responseMessage and
            // an errorMessage.
            resultMap.put("errorMessage", jsonroot.getString("errorMessage"));
        }
        return resultMap;
    }
}
