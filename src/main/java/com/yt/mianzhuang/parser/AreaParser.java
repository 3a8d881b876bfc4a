/*
 * Decodes area and warehouse responses into an Android SparseArray keyed by small integers. Every
 * method stores the raw responseMessage at key 0. On "success" the parsed list goes at a fixed
 * key: 2 in listParse, 1 in the other two. On any other message the errorMessage string goes at
 * key 1. listParse maps each area through itemParse. companyParse and warehouseParse flatten the
 * warehouseList of every area into one list of id/name entries.
 */
package com.yt.mianzhuang.parser;

import android.util.SparseArray;

import com.yt.mianzhuang.model.CompanyModel;
import com.yt.mianzhuang.model.WarehouseModel;
import com.yt.mianzhuang.model.view.MyBatchViewModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 区域下仓库信息解析
 */

public class AreaParser {

    /**
     * On success an empty list is still stored at key 2 when response is missing, null or "[]". On
     * failure key 2 is absent and key 1 holds the error text.
     */
    public static SparseArray<Object> listParse(String source)
            throws JSONException {
        SparseArray<Object> resultArray = new SparseArray<>();
        JSONObject jsonroot;
        jsonroot = new JSONObject(source);
        // A missing responseMessage makes getString throw JSONException before any parsing, so
        // every response must carry it.
        if ("success".equals(jsonroot.getString("responseMessage"))) {

            List<MyBatchViewModel> aeralist = new ArrayList<MyBatchViewModel>();
            if (!jsonroot.isNull("response") && !"[]".equals(jsonroot.getString("response"))) {
                JSONArray jsonArray = jsonroot.getJSONArray("response");
                for (int i = 0; i < jsonArray.length(); i++) {
                    MyBatchViewModel model = itemParse(jsonArray.getJSONObject(i));
                    aeralist.add(model);
                }
            }
            resultArray.put(2, aeralist);
        } else {
            // errorMessage is required on the failure path; if it is absent, the method throws
            // instead of returning an array.
            resultArray.put(1, jsonroot.getString("errorMessage"));
        }
        // Written on both branches, so key 0 is the one entry a caller can always read and test
        // before casting the others.
        resultArray.put(0, jsonroot.getString("responseMessage"));
        return resultArray;
    }

    /**
     * Builds one area model from its name and three status counts. Each warehouse in warehouseList
     * gets a name, three status counts and an overall count. There is no "[]" check here: an empty
     * warehouseList yields an empty list on the model, and only a missing or null key leaves it
     * unset. getInt throws if a count is not numeric.
     */
    public static MyBatchViewModel itemParse(JSONObject jsonobject) throws JSONException {
        MyBatchViewModel model = new MyBatchViewModel();
        if (!jsonobject.isNull("name")) model.setName(jsonobject.getString("name"));
        if (!jsonobject.isNull("countAvailable"))
            model.setActiveCount(jsonobject.getInt("countAvailable"));
        if (!jsonobject.isNull("countDeactivated"))
            model.setDeactiveCount(jsonobject.getInt("countDeactivated"));
        if (!jsonobject.isNull("countOnhold"))
            model.setHoldCount(jsonobject.getInt("countOnhold"));
        if (!jsonobject.isNull("warehouseList")) {
            JSONArray warehouseArray = jsonobject.getJSONArray("warehouseList");
            List<WarehouseModel> warehouselist = new ArrayList<WarehouseModel>();
            for (int i = 0; i < warehouseArray.length(); i++) {
                WarehouseModel warehouse = new WarehouseModel();
                JSONObject jsonWarehouse = warehouseArray.getJSONObject(i);
                if (!jsonWarehouse.isNull("name"))
                    warehouse.setFacilityName(jsonWarehouse.getString("name"));
                if (!jsonWarehouse.isNull("countOnhold"))
                    warehouse.setHoldCount(jsonWarehouse.getInt("countOnhold"));
                if (!jsonWarehouse.isNull("countDeactivated"))
                    warehouse.setDeactiveCount(jsonWarehouse.getInt("countDeactivated"));
                if (!jsonWarehouse.isNull("countAvailable"))
                    warehouse.setActiveCount(jsonWarehouse.getInt("countAvailable"));
                if (!jsonWarehouse.isNull("count"))
                    warehouse.setProductCount(jsonWarehouse.getInt("count"));
                warehouselist.add(warehouse);
            }
            model.setWareHouses(warehouselist);
        }
        return model;
    }

    /**
     * Flattens warehouses across all areas. For example, two areas with 3 and 2 warehouses yield
     * one list of 5 CompanyModel entries at key 1, in response order. On success with a missing or
     * "[]" response, nothing is stored at key 1, so only key 0 is present.
     */
    public static SparseArray<Object> companyParse(String source)
            throws JSONException {
        SparseArray<Object> resultArray = new SparseArray<>();
        JSONObject jsonroot;
        jsonroot = new JSONObject(source);
        if ("success".equals(jsonroot.getString("responseMessage"))) {

            if (!jsonroot.isNull("response") && !"[]".equals(jsonroot.getString("response"))) {
                List<CompanyModel> companylist = new ArrayList<CompanyModel>();
                JSONArray jsonArray = jsonroot.getJSONArray("response");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonobject = jsonArray.getJSONObject(i);
                    // An area without warehouseList adds nothing and does not stop the loop over
                    // later areas.
                    if (!jsonobject.isNull("warehouseList")) {
                        JSONArray companyArray = jsonobject.getJSONArray("warehouseList");
                        for (int j = 0; j < companyArray.length(); j++) {
                            CompanyModel company = new CompanyModel();
                            JSONObject jsonWarehouse = companyArray.getJSONObject(j);
                            if (!jsonWarehouse.isNull("name"))
                                company.setFacilityName(jsonWarehouse.getString("name"));
                            if (!jsonWarehouse.isNull("id"))
                                company.setFacilityId(jsonWarehouse.getString("id"));
                            companylist.add(company);
                        }
                    }
                }
                resultArray.put(1, companylist);
            }
        } else {
            // Key 1 holds either the company list or an error string, so callers must check key 0
            // before casting.
            resultArray.put(1, jsonroot.getString("errorMessage"));
        }
        resultArray.put(0, jsonroot.getString("responseMessage"));
        return resultArray;
    }

    /**
     * Walks the response the same way as companyParse but produces WarehouseModel entries with
     * only id and name set; no count setters are called.
     */
    public static SparseArray<Object> warehouseParse(String source)
            throws JSONException {
        SparseArray<Object> resultArray = new SparseArray<>();
        JSONObject jsonroot;
        jsonroot = new JSONObject(source);
        if ("success".equals(jsonroot.getString("responseMessage"))) {

            if (!jsonroot.isNull("response") && !"[]".equals(jsonroot.getString("response"))) {
                List<WarehouseModel> warehouselist = new ArrayList<WarehouseModel>();
                JSONArray jsonArray = jsonroot.getJSONArray("response");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonobject = jsonArray.getJSONObject(i);
                    if (!jsonobject.isNull("warehouseList")) {
                        JSONArray companyArray = jsonobject.getJSONArray("warehouseList");
                        for (int j = 0; j < companyArray.length(); j++) {
                            WarehouseModel warehouse = new WarehouseModel();
                            JSONObject jsonWarehouse = companyArray.getJSONObject(j);
                            if (!jsonWarehouse.isNull("name"))
                                warehouse.setFacilityName(jsonWarehouse.getString("name"));
                            if (!jsonWarehouse.isNull("id"))
                                warehouse.setFacilityId(jsonWarehouse.getString("id"));
                            warehouselist.add(warehouse);
                        }
                    }
                }
                resultArray.put(1, warehouselist);
            }
        } else {
            // As in companyParse, key 1 is shared between the success list and the error text.
            resultArray.put(1, jsonroot.getString("errorMessage"));
        }
        resultArray.put(0, jsonroot.getString("responseMessage"));
        return resultArray;
    }
}
