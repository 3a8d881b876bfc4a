/*
 * Turns JSON response text into ApplyModel objects. listParse builds one model per entry of the
 * productPropertyRequestList array. detailparse builds a single model from the root object and
 * attaches its request items, batch files and certification files. Both copy a field only when its
 * key is present and not JSON null, so absent keys leave the model's own defaults. Timestamps are
 * read as longs and turned into display strings by MianzhuangAppUtils.stampToDate, and request
 * items are handed to BatchParser.applyBatchParse.
 */
package com.yt.mianzhuang.parser;

import android.text.TextUtils;

import com.yt.mianzhuang.model.ApplyBatchModel;
import com.yt.mianzhuang.model.ApplyFile;
import com.yt.mianzhuang.model.ApplyModel;
import com.yt.mianzhuang.utils.MianzhuangAppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请批次解析
 */

public class ApplyParser {

    /**
     * fill the applylistitems list and return.
     *
     * @param source String
     * @return List
     * @throws JSONException
     */
    public static List<ApplyModel> listParse(String source)
            throws JSONException {
        // Returned even when nothing is added, so a missing, null or "[]" list key gives the
        // caller an empty list, never null.
        List<ApplyModel> dataArray = new ArrayList<ApplyModel>();
        JSONObject jsonroot;
        jsonroot = new JSONObject(source);
        // The key's string form is compared with "[]" so an empty array is skipped before any
        // element is read.
        if (!jsonroot.isNull("productPropertyRequestList")
                && !jsonroot.getString("productPropertyRequestList")
                .equals("[]")) {
            JSONArray jsonArray;
            JSONObject object;
            jsonArray = jsonroot
                    .getJSONArray("productPropertyRequestList");
            for (int i = 0; i < jsonArray.length(); i++) {
                object = jsonArray.getJSONObject(i);
                ApplyModel apply = new ApplyModel();
                if (!object.isNull("requestNumber"))
                    apply.applyNo = object.getString("requestNumber");
                if (!object.isNull("requestNumberDisplay"))
                    apply.applyNoDisplay = object.getString("requestNumberDisplay");
                if (!object.isNull("status"))
                    apply.status = object.getString("status");
                if (!object.isNull("statusDisplay"))
                    apply.statusDisPlay = object.getString("statusDisplay");
                // The emptiness check keeps an empty-string timestamp away from getLong, which
                // cannot convert it; a non-empty, non-numeric value still throws JSONException.
                if (!object.isNull("requestTime") && !TextUtils.isEmpty(object.getString("requestTime")))
                    apply.applyTime = MianzhuangAppUtils.stampToDate(object.getLong("requestTime"));
                if (!object.isNull("lastModifyTime") && !TextUtils.isEmpty(object.getString("lastModifyTime")))
                    apply.finishTime = MianzhuangAppUtils.stampToDate(object.getLong("lastModifyTime"));
                // List entries take their remark from "comments", while detailparse reads the
                // "comment" key.
                if (!object.isNull("comments"))
                    apply.remark = object.getString("comments");
                dataArray.add(apply);
            }
        }
        return dataArray;
    }

    /**
     * Reads one request detail from the root of source, with no wrapping array. The returned model
     * is never null, but its lists stay unset when their keys are missing or "[]".
     */
    public static ApplyModel detailparse(String source)
            throws JSONException {
        ApplyModel apply = new ApplyModel();
        JSONObject jsonroot;
        jsonroot = new JSONObject(source);
        if (!jsonroot.isNull("requestNumber"))
            apply.applyNo = jsonroot.getString("requestNumber");
        if (!jsonroot.isNull("requestNumberDisplay"))
            apply.applyNoDisplay = jsonroot.getString("requestNumberDisplay");
        if (!jsonroot.isNull("status"))
            apply.status = jsonroot.getString("status");
        if (!jsonroot.isNull("statusDisplay"))
            apply.statusDisPlay = jsonroot.getString("statusDisplay");
        if (!jsonroot.isNull("requestTime") && !TextUtils.isEmpty(jsonroot.getString("requestTime")))
            apply.applyTime = MianzhuangAppUtils.stampToDate(jsonroot.getLong("requestTime"));
        if (!jsonroot.isNull("lastModifyTime") && !TextUtils.isEmpty(jsonroot.getString("lastModifyTime")))
            apply.finishTime = MianzhuangAppUtils.stampToDate(jsonroot.getLong("lastModifyTime"));
        if (!jsonroot.isNull("comment"))
            apply.remark = jsonroot.getString("comment");

        // Each item object is parsed by BatchParser.applyBatchParse in response order, and the
        // resulting list replaces batchList only when at least one entry exists.
        if (!jsonroot.isNull("requestItemList") && !jsonroot.getString("requestItemList").equals("[]")) {
            JSONArray jsonBatchlist = jsonroot.getJSONArray("requestItemList");
            List<ApplyBatchModel> batchlist = new ArrayList<ApplyBatchModel>();
            for (int i = 0; i < jsonBatchlist.length(); i++) {
                JSONObject jsonBatch = jsonBatchlist.getJSONObject(i);
                batchlist.add(BatchParser.applyBatchParse(jsonBatch));
            }
            apply.batchList = batchlist;
        }
        // batchFileList and certificationFileList share the same path/fileType shape. Both become
        // ApplyFile lists, stored in picList and certificateList respectively.
        if (!jsonroot.isNull("batchFileList") && !jsonroot.getString("batchFileList").equals("[]")) {
            JSONArray jsonFileList = jsonroot.getJSONArray("batchFileList");
            List<ApplyFile> filelist = new ArrayList<ApplyFile>();
            for (int i = 0; i < jsonFileList.length(); i++) {
                JSONObject jsonFile = jsonFileList.getJSONObject(i);
                ApplyFile file = new ApplyFile();
                if (!jsonFile.isNull("path")) file.path = jsonFile.getString("path");
                if (!jsonFile.isNull("fileType")) file.type = jsonFile.getString("fileType");
                filelist.add(file);
            }
            apply.picList = filelist;
        }
        // Same path/fileType copying as the batch files. A file entry with neither key still adds
        // an ApplyFile with both fields unset.
        if (!jsonroot.isNull("certificationFileList") && !jsonroot.getString("certificationFileList").equals("[]")) {
            JSONArray jsonCertificationList = jsonroot.getJSONArray("certificationFileList");
            List<ApplyFile> certificationlist = new ArrayList<ApplyFile>();
            for (int i = 0; i < jsonCertificationList.length(); i++) {
                JSONObject jsonCertification = jsonCertificationList.getJSONObject(i);
                ApplyFile certification = new ApplyFile();
                if (!jsonCertification.isNull("path")) certification.path = jsonCertification.getString("path");
                if (!jsonCertification.isNull("fileType"))
                    certification.type = jsonCertification.getString("fileType");
                certificationlist.add(certification);
            }
            apply.certificateList = certificationlist;
        }
        return apply;
    }
}
