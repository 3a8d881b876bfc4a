/*
 * Maps warehouse JSON from several response shapes into WarehouseModel lists packed in
 * integer-keyed SparseArrays. listParse reads a success envelope and uses itemParse, which accepts
 * both upper-case and camelCase field names. searchListParse and recentListParse read only name
 * and id from their own array keys. Key 1 carries the list in every method, but key 0 holds
 * responseMessage in listParse and an error string in the other two.
 */
package com.yt.mianzhuang.parser;

import android.util.SparseArray;

import com.yt.mianzhuang.model.WarehouseModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WarehouseParser {

    public static SparseArray<Object> listParse(String responseStr) throws JSONException {
        SparseArray<Object> resultArray = new SparseArray<Object>();
        JSONObject jsonroot=new JSONObject(responseStr);
        // On any other message only key 0 is set, with no error text and no list.
        if("success".equals(jsonroot.getString("responseMessage"))){
            List<WarehouseModel> warehouselist=new ArrayList<WarehouseModel>();
            // A non-empty facilityResult wins; response is read only when facilityResult is null,
            // missing or "[]". If both are empty, key 1 holds an empty list.
            if(!jsonroot.isNull("facilityResult")
                    && !"[]".equals(jsonroot.getString("facilityResult"))){
                JSONArray jsonArray=jsonroot.getJSONArray("facilityResult");
                for(int i=0; i<jsonArray.length(); i++){
                    warehouselist.add(itemParse(jsonArray.getJSONObject(i)));
                }
            }else if(!jsonroot.isNull("response")
                    && !"[]".equals(jsonroot.getString("response"))){
                JSONArray jsonArray=jsonroot.getJSONArray("response");
                for(int i=0; i<jsonArray.length(); i++){
                    warehouselist.add(itemParse(jsonArray.getJSONObject(i)));
                }
            }
            resultArray.put(1,warehouselist);
        }
        resultArray.put(0,jsonroot.getString("responseMessage"));
        return resultArray;
    }

    public static WarehouseModel itemParse(JSONObject jsonObject) throws JSONException {
        WarehouseModel warehouse = new WarehouseModel();
        // For both id and name the upper-case key takes precedence; the camelCase key is read only
        // when the upper-case one is missing or null. INFORMATION and PRODUCT_COUNT have no
        // camelCase fallback.
        if(!jsonObject.isNull("FACILITY_ID")){
            warehouse.setFacilityId(jsonObject.getString("FACILITY_ID"));
        }else if(!jsonObject.isNull("facilityId")) {
            warehouse.setFacilityId(jsonObject.getString("facilityId"));
        }
        if(!jsonObject.isNull("INFORMATION")){
            warehouse.setInformation(jsonObject.getString("INFORMATION"));
        }
        if(!jsonObject.isNull("FACILITY_NAME")){
            warehouse.setFacilityName(jsonObject.getString("FACILITY_NAME"));
        }else if(!jsonObject.isNull("facilityName")){
            warehouse.setFacilityName(jsonObject.getString("facilityName"));
        }
        if(!jsonObject.isNull("PRODUCT_COUNT")){
            warehouse.setProductCount(jsonObject.getInt("PRODUCT_COUNT"));
        }
        return warehouse;
    }

    /**
     * Reads the recommended warehouses. Key 1 is set only when the first option object has a
     * warehouseList key. Key 0 is set only when that section is absent or "[]" and an error key
     * exists; otherwise the result is empty.
     */
    public static SparseArray<Object> searchListParse(String json) throws JSONException {
        SparseArray<Object> arrayList = new SparseArray<Object>();
        JSONObject jsonroot = new JSONObject(json);
        if ((!jsonroot.isNull("warehousePromoteOptionList"))  //如果推荐仓库
                && (!"[]".equals(jsonroot.getString("warehousePromoteOptionList")))) { // 不为空
            JSONArray warehousePromoteOptionlistArray = jsonroot.getJSONArray("warehousePromoteOptionList");
            // Only the first option is read; any further options in the array are ignored.
            JSONObject warehouseListJsonObj = warehousePromoteOptionlistArray.getJSONObject(0);
            if (!warehouseListJsonObj.isNull("warehouseList")) {   //仓库列表
                List<WarehouseModel> warehouseList = new ArrayList<WarehouseModel>();
                // A "[]" warehouseList still puts an empty list under key 1, which callers can
                // tell apart from a missing key 1.
                if (!warehouseListJsonObj.getString("warehouseList").equals("[]")) { //不为空
                    JSONArray warehouseListObj = warehouseListJsonObj.getJSONArray("warehouseList");
                    for (int i = 0; i < warehouseListObj.length(); i++) {
                        JSONObject warehouseJsonObject = warehouseListObj.getJSONObject(i);
                        WarehouseModel warehouse = new WarehouseModel();
                        if(!warehouseJsonObject.isNull("name")){
                            warehouse.setFacilityName(warehouseJsonObject.getString("name"));
                        }
                        if(!warehouseJsonObject.isNull("id")){
                            warehouse.setFacilityId(warehouseJsonObject.getString("id"));
                        }
                        warehouseList.add(warehouse);
                    }
                }
                arrayList.put(1, warehouseList);
            }
        }else if(!jsonroot.isNull("error")){
            arrayList.put(0,jsonroot.getString("error"));
        }
        return arrayList;
    }

    /**
     * Same result layout as searchListParse, but the list comes straight from the top-level
     * itemList array, and each item gives only name and id. A missing itemList with no error key
     * returns an empty SparseArray.
     */
    public static SparseArray<Object> recentListParse(String responseStr) throws JSONException {
        SparseArray<Object> resultArray = new SparseArray<Object>();
        JSONObject jsonroot=new JSONObject(responseStr);
        if((!jsonroot.isNull("itemList"))
                && (!"[]".equals(jsonroot.getString("itemList")))){
            List<WarehouseModel> warehouselist=new ArrayList<WarehouseModel>();
            JSONArray jsonArray=jsonroot.getJSONArray("itemList");
            for(int i=0; i<jsonArray.length(); i++){
                JSONObject warehouseJsonObject = jsonArray.getJSONObject(i);
                WarehouseModel warehouse = new WarehouseModel();
                if(!warehouseJsonObject.isNull("name")){
                    warehouse.setFacilityName(warehouseJsonObject.getString("name"));
                }
                if(!warehouseJsonObject.isNull("id")){
                    warehouse.setFacilityId(warehouseJsonObject.getString("id"));
                }
                warehouselist.add(warehouse);
            }
            resultArray.put(1,warehouselist);
        }else if(!jsonroot.isNull("error")){
            resultArray.put(0,jsonroot.getString("error"));
        }
        return resultArray;
    }

}
