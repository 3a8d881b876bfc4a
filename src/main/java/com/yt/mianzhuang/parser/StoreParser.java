/*
 * Turns a JSON store-list response into a SparseArray keyed by small integers, mapping each store
 * entry to a MyBatchViewModel. listParse reads the envelope and hands each element of the
 * "response" array to itemParse. Key 0 always holds responseMessage. On "success", key 1 holds
 * numFound and key 2 the list; otherwise key 1 holds errorMessage.
 */
package com.yt.mianzhuang.parser;

import android.util.SparseArray;

import com.yt.mianzhuang.model.view.MyBatchViewModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreParser {

    public static SparseArray<Object> listParse(String responseStr) throws JSONException {
        SparseArray<Object> resultArray = new SparseArray<Object>();
        JSONObject jsonroot=new JSONObject(responseStr);
        // Only the exact, case-sensitive string "success" takes this branch; a missing
        // responseMessage throws JSONException before any key is set.
        if("success".equals(jsonroot.getString("responseMessage"))){
            resultArray.put(1,jsonroot.getInt("numFound"));
            List<MyBatchViewModel> storelist=new ArrayList<MyBatchViewModel>();
            // A null or "[]" response still puts an empty list under key 2, so on success key 2 is
            // always a list.
            if(!jsonroot.isNull("response") && !"[]".equals(jsonroot.getString("response"))){
                JSONArray jsonArray=jsonroot.getJSONArray("response");
                for(int i=0; i<jsonArray.length(); i++){
                    storelist.add(itemParse(jsonArray.getJSONObject(i)));
                }
            }
            resultArray.put(2,storelist);
        }else{
            resultArray.put(1,jsonroot.getString("errorMessage"));
        }
        resultArray.put(0,jsonroot.getString("responseMessage"));

        return resultArray;
    }

    /**
     * Copies each field only when its key is present and not JSON null, so absent fields keep
     * whatever defaults MyBatchViewModel has.
     */
    public static MyBatchViewModel itemParse(JSONObject jsonObject) throws JSONException {
        MyBatchViewModel storeViewModel = new MyBatchViewModel();
        if(!jsonObject.isNull("partyId")){
            storeViewModel.setId(jsonObject.getString("partyId"));
        }
        if(!jsonObject.isNull("storeName")){
            storeViewModel.setName(jsonObject.getString("storeName"));
        }
        if(!jsonObject.isNull("storeType")){
            storeViewModel.setType(jsonObject.getString("storeType"));
        }
        if(!jsonObject.isNull("location")){
            storeViewModel.setLocation(jsonObject.getString("location"));
        }
        if(!jsonObject.isNull("countBatchAvailable")){
            storeViewModel.setActiveCount(jsonObject.getInt("countBatchAvailable"));
        }
        if(!jsonObject.isNull("countBatchOnhold")){
            storeViewModel.setHoldCount(jsonObject.getInt("countBatchOnhold"));
        }
        if(!jsonObject.isNull("countBatchDeactivated")){
            storeViewModel.setDeactiveCount(jsonObject.getInt("countBatchDeactivated"));
        }
        return  storeViewModel;
    }
}
