/*
 * Converts batch data from server JSON responses and from React Native ReadableMaps into
 * BatchModel, ImprovementBatchModel and ApplyBatchModel objects through static methods that keep
 * no state between calls. listParse unwraps a response envelope and hands each element of its
 * response array to batchParse. batchParse fills a BatchModel plus a BatchSummary of quality
 * values, then sets comparison, fav and shop-cart flags by asking SearchDataHolder about the batch
 * number. collectionParse and itemParse read other key spellings (suffixed keys, upper-case keys)
 * into the same BatchModel. applyBatchParse reads a request record wrapping a nested product, and
 * batchParseFromReadableMap copies largely the same camel-case keys as batchParse but sets quality
 * values directly on the model. Most keys are guarded by isNull or hasKey checks, but a few are
 * read unguarded and must be present, so a malformed record makes the JSON methods throw
 * JSONException.
 */
package com.yt.mianzhuang.parser;

import android.text.TextUtils;
import android.util.SparseArray;

import com.facebook.react.bridge.ReadableMap;
import com.yt.mianzhuang.constants.SearchDataHolder;
import com.yt.mianzhuang.model.ApplyBatchModel;
import com.yt.mianzhuang.model.BatchModel;
import com.yt.mianzhuang.model.BatchSummary;
import com.yt.mianzhuang.model.improvement.ImprovementBatchModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares no fields; every method builds new model objects from its argument alone, apart from
 * the SearchDataHolder lookups inside batchParse.
 */
public class BatchParser {
    /**
     * Returns a SparseArray keyed by position. Key 0 always holds responseMessage. Key 1 holds
     * numFound on success or errorMessage otherwise. Key 2 holds the List of BatchModel, but only
     * on success. For example, {"responseMessage":"success","numFound":2,"response":[a,b]} gives 0
     * -> "success", 1 -> "2", 2 -> [batchParse(a), batchParse(b)].
     */
    public static SparseArray<Object> listParse(String source) throws JSONException {
        SparseArray<Object> resultArray = new SparseArray<>();
        JSONObject jsonroot = new JSONObject(source);
        // getString throws JSONException when responseMessage is missing, so every envelope must
        // carry it. The comparison is case-sensitive, so any text other than exactly "success"
        // takes the error branch.
        if ("success".equals(jsonroot.getString("responseMessage"))) {
            // numFound is stored as text even when the server sends a number, because getString
            // converts it; 42 becomes "42". Callers must parse it themselves.
            resultArray.put(1, jsonroot.getString("numFound"));
            List<BatchModel> batchlist = new ArrayList<>();

            // isNull is true both for a missing key and for a JSON null. getString on an array
            // returns its JSON text, so an empty array matches "[]" and is skipped, leaving an
            // empty list rather than no list.
            if (!jsonroot.isNull("response") && !"[]".equals(jsonroot.getString("response"))) {
                // getJSONArray throws if response is present but is not an array, for instance a
                // plain string other than "[]".
                JSONArray jsonArray = jsonroot.getJSONArray("response");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each element must be a JSON object. Any exception from batchParse aborts the
                    // whole call, so no partial list is returned.
                    batchlist.add(batchParse(jsonArray.getJSONObject(i)));
                }
            }

            // The list is put even when it is empty, so on success key 2 is never absent.
            resultArray.put(2, batchlist);

        } else {
            // On failure errorMessage must be present or getString throws. Key 2 is never put on
            // this path, so a caller reading key 2 gets null from SparseArray.get.
            resultArray.put(1, jsonroot.getString("errorMessage"));
        }
        // Put after both branches so key 0 is set on every return path. Callers should compare it
        // with "success" before trusting keys 1 and 2.
        resultArray.put(0, jsonroot.getString("responseMessage"));
        return resultArray;
    }

    /**
     * Reads upper-case keys into a BatchModel. Unlike batchParse, it sets no bundle flag, no
     * weights and no SearchDataHolder flags. It creates a summary only when DESCRIPTION is
     * present, so otherwise the model's summary stays unset.
     */
    public static BatchModel itemParse(JSONObject object) throws JSONException {
        BatchModel batch = new BatchModel();
        // Keeps the whole record's JSON text before any field is read, so keys this method ignores
        // remain available from the model.
        batch.setOriginalSource(object.toString());
        if (!object.isNull("PRODUCT_ID")) {
            // PRODUCT_ID fills both productId and batchNo, so the two stay equal for records
            // parsed here.
            batch.setProductId(object.getString("PRODUCT_ID"));
            batch.setBatchNo(object.getString("PRODUCT_ID"));
        }
        if (!object.isNull("FACILITY_NAME")) {
            batch.setWareHouseName(object.getString("FACILITY_NAME"));
        }

        if (!object.isNull("STATUS_ID")) {
            batch.setInventorySatus(object.getString("STATUS_ID"));
        }

        if (!object.isNull("PRICETYPE_S")) {
            batch.setPrizeType(object.getString("PRICETYPE_S"));
        }

        if (!object.isNull("FACILITY_ID")) {
            batch.setWareHouseId(object.getString("FACILITY_ID"));
        }

        if (!object.isNull("DEFAULTPRICE")) {
            // getDouble converts a numeric string such as "12.5" to 12.5. Any other text throws
            // JSONException, because there is no blank-string check here.
            batch.setDefaultPrice(object.getDouble("DEFAULTPRICE"));
        }

        if (!object.isNull("DESCRIPTION")) {
            // The summary is built only here and carries just the quality flag taken from
            // DESCRIPTION.
            BatchSummary summary = new BatchSummary();
            summary.setQualityFlag(object.getString("DESCRIPTION"));
            batch.setSummary(summary);
        }


        return batch;
    }

    /**
     * Maps a React Native ReadableMap onto an ImprovementBatchModel. Every key except isChecked is
     * read only after hasKey. Quality values go straight onto the model instead of into a
     * BatchSummary, and no original source text or SearchDataHolder flags are set.
     */
    public static ImprovementBatchModel batchParseFromReadableMap(ReadableMap readableMap) {
        ImprovementBatchModel batchModel = new ImprovementBatchModel();
        if (readableMap.hasKey("batchNo")) {
            // batchNo doubles as the product id, matching batchParse, so either getter yields the
            // same value.
            batchModel.setProductId(readableMap.getString("batchNo"));
            batchModel.setBatchNo(readableMap.getString("batchNo"));
        }
        if (readableMap.hasKey("qualityLevelP1")) {
            // ReadableMap carries JavaScript numbers, so getDouble is used for every measured
            // value. Integer-valued fields further down use getInt instead.
            batchModel.setQualityLevelP1(readableMap.getDouble("qualityLevelP1"));
        }

        if (readableMap.hasKey("qualityLevelP2")) {
            batchModel.setQualityLevelP2(readableMap.getDouble("qualityLevelP2"));
        }
        if (readableMap.hasKey("qualityLevelP3")) {
            batchModel.setQualityLevelP3(readableMap.getDouble("qualityLevelP3"));
        }
        if (readableMap.hasKey("ownerName")) {
            batchModel.setOwnerName(readableMap.getString("ownerName"));
        }
        if (readableMap.hasKey("ownerId")) {
            batchModel.setOwnerId(readableMap.getString("ownerId"));
        }
        if (readableMap.hasKey("inventoryStatusId")) {
            batchModel.setInventorySatus(readableMap.getString("inventoryStatusId"));

        }
        if (readableMap.hasKey("warehouseName")) {
            batchModel.setWareHouseName(readableMap.getString("warehouseName"));
        }
        if (readableMap.hasKey("warehouseId")) {
            batchModel.setWareHouseId(readableMap.getString("warehouseId"));
        }
        if (readableMap.hasKey("companyProduce")) {
            batchModel.setCompanyProduce(readableMap.getString("companyProduce"));
        }
        if (readableMap.hasKey("companyStorage")) {
            batchModel.setCompanyStorage(readableMap.getString("companyStorage"));
        }
        if (readableMap.hasKey("companyCheck")) {
            batchModel.setCompanyCheck(readableMap.getString("companyCheck"));
        }
        if (readableMap.hasKey("cottonType")) {
            batchModel.setCottonType(readableMap.getString("cottonType"));
        }

        if (readableMap.hasKey("defaultPrice")) {
            batchModel.setDefaultPrice(readableMap.getDouble("defaultPrice"));
        }
        // Any non-empty isBundle string, whatever its text, sets bundle to true. An empty string
        // or a missing key sets it to false, so the flag is assigned on every call. For example,
        // "Y" gives true and "" gives false.
        if (readableMap.hasKey("isBundle")) {
            if (!TextUtils.isEmpty(readableMap.getString("isBundle"))) {
                batchModel.setBundle(true);
            } else {
                batchModel.setBundle(false);
            }
        } else {
            batchModel.setBundle(false);
        }
        if (readableMap.hasKey("bundleNo")) {
            batchModel.setBundleNo(readableMap.getString("bundleNo"));
        }
        if (readableMap.hasKey("category")) {
            batchModel.setCategory(readableMap.getString("category"));
        }

        if (readableMap.hasKey("type")) {
            batchModel.setType(readableMap.getString("type"));
        }
        if (readableMap.hasKey("displayType")) {
            batchModel.setDisplayType(readableMap.getString("displayType"));
        }
        if (readableMap.hasKey("batchSizeInBundle")) {
            // The int is turned into text, so 3 becomes "3". This matches the String field that
            // batchParse fills from JSON with getString.
            batchModel.setBatchSizeInBundle(String.valueOf(readableMap.getInt("batchSizeInBundle")));
        }
        // isChecked is read with no hasKey check, so callers must always supply it as a string. An
        // empty string leaves the checked flag at its default. Otherwise Boolean.valueOf yields
        // true only for "true", ignoring case, and false for any other text, such as "yes".
        if (!readableMap.getString("isChecked").isEmpty()) {
            batchModel.setChecked(Boolean.valueOf(readableMap.getString("isChecked")));
        }
        if (readableMap.hasKey("weightPublic")) {
            batchModel.setWeightPublic(readableMap.getDouble("weightPublic"));
        }
        if (readableMap.hasKey("weightGross")) {
            batchModel.setWeightGross(readableMap.getDouble("weightGross"));
        }
        if (readableMap.hasKey("weightScale")) {
            batchModel.setWeightScale(readableMap.getDouble("weightScale"));
        }
        if (readableMap.hasKey("weightTare")) {
            batchModel.setWeightTare(readableMap.getDouble("weightTare"));
        }
        if (readableMap.hasKey("weightNetPackage")) {
            batchModel.setWeightNetPackage(readableMap.getDouble("weightNetPackage"));
        }
        if (readableMap.hasKey("packageSize")) {
            batchModel.setPackageSize(readableMap.getInt("packageSize"));
        }
        if (readableMap.hasKey("percentWet")) {
            batchModel.setPercentWet(readableMap.getDouble("percentWet"));
        }
        if (readableMap.hasKey("weightNoPackage")) {
            batchModel.setWeightNoPackage(readableMap.getInt("weightNoPackage"));
        }
        if (readableMap.hasKey("weightTruck")) {
            // The key weightTruck feeds setWeightTrunk. A rename on either side must keep this
            // pairing.
            batchModel.setWeightTrunk(readableMap.getDouble("weightTruck"));
        }
        if (readableMap.hasKey("priceType")) {
            // The priceType key feeds setPrizeType, the same setter the other parsers use for
            // their price-type keys.
            batchModel.setPrizeType(readableMap.getString("priceType"));
        }

        if (readableMap.hasKey("percentDust")) {
            batchModel.setPercentDust(readableMap.getDouble("percentDust"));
        }


        if (readableMap.hasKey("description")) {
            // description becomes the quality flag on the model itself, whereas batchParse stores
            // it on the BatchSummary.
            batchModel.setQualityFlag(readableMap.getString("description"));
        }

        if (readableMap.hasKey("yellowLevel1")) {
            batchModel.setYellowLevel1(readableMap.getDouble("yellowLevel1"));
        }
        if (readableMap.hasKey("yellowLevel2")) {
            batchModel.setYellowLevel2(readableMap.getDouble("yellowLevel2"));
        }
        if (readableMap.hasKey("whiteLevel1")) {
            batchModel.setWhiteLevel1(readableMap.getDouble("whiteLevel1"));
        }
        if (readableMap.hasKey("whiteLevel2")) {
            batchModel.setWhiteLevel2(readableMap.getDouble("whiteLevel2"));
        }
        if (readableMap.hasKey("whiteLevel3")) {
            batchModel.setWhiteLevel3(readableMap.getDouble("whiteLevel3"));
        }
        if (readableMap.hasKey("whiteLevel4")) {
            batchModel.setWhiteLevel4(readableMap.getDouble("whiteLevel4"));
        }
        if (readableMap.hasKey("whiteLevel5")) {
            batchModel.setWhiteLevel5(readableMap.getDouble("whiteLevel5"));
        }
        if (readableMap.hasKey("lightYelLevel1")) {
            batchModel.setLightYelLevel1(readableMap.getDouble("lightYelLevel1"));
        }
        if (readableMap.hasKey("lightYelLevel2")) {
            batchModel.setLightYelLevel2(readableMap.getDouble("lightYelLevel2"));
        }
        if (readableMap.hasKey("lightYelLevel3")) {
            batchModel.setLightYelLevel3(readableMap.getDouble("lightYelLevel3"));
        }
        if (readableMap.hasKey("mm25Length")) {
            batchModel.setMm25Length(readableMap.getDouble("mm25Length"));
        }
        if (readableMap.hasKey("mm26Length")) {
            batchModel.setMm26Length(readableMap.getDouble("mm26Length"));
        }
        if (readableMap.hasKey("mm27Length")) {
            batchModel.setMm27Length(readableMap.getDouble("mm27Length"));
        }
        if (readableMap.hasKey("mm28Length")) {
            batchModel.setMm28Length(readableMap.getDouble("mm28Length"));
        }
        if (readableMap.hasKey("mm29Length")) {
            batchModel.setMm29Length(readableMap.getDouble("mm29Length"));
        }
        if (readableMap.hasKey("mm30Length")) {
            batchModel.setMm30Length(readableMap.getDouble("mm30Length"));
        }
        if (readableMap.hasKey("mm31Length")) {
            batchModel.setMm31Length(readableMap.getDouble("mm31Length"));
        }
        if (readableMap.hasKey("mm32Length")) {
            batchModel.setMm32Length(readableMap.getDouble("mm32Length"));
        }
        if (readableMap.hasKey("pctMaxLength")) {
            batchModel.setPctMaxLength(readableMap.getDouble("pctMaxLength"));
        }
        if (readableMap.hasKey("numberChecked")) {
            // numberChecked and numberProduce are read with getInt, unlike the neighbouring
            // double-valued measurements.
            batchModel.setNumberChecked(readableMap.getInt("numberChecked"));
        }
        if (readableMap.hasKey("pctAvgPlusB")) {
            batchModel.setPctAvgPlusB(readableMap.getDouble("pctAvgPlusB"));
        }
        if (readableMap.hasKey("micronaireLevelC2")) {
            batchModel.setMicronaireLevelC2(readableMap.getDouble("micronaireLevelC2"));
        }
        if (readableMap.hasKey("micronaireLevelC1")) {
            batchModel.setMicronaireLevelC1(readableMap.getDouble("micronaireLevelC1"));
        }
        if (readableMap.hasKey("micronaireLevelA")) {
            batchModel.setMicronaireLevelA(readableMap.getDouble("micronaireLevelA"));
        }
        if (readableMap.hasKey("micronaireLevelB1")) {
            batchModel.setMicronaireLevelB1(readableMap.getDouble("micronaireLevelB1"));
        }
        if (readableMap.hasKey("micronaireLevelB2")) {
            batchModel.setMicronaireLevelB2(readableMap.getDouble("micronaireLevelB2"));
        }
        if (readableMap.hasKey("pctMaxStrength")) {
            batchModel.setPctMaxStrength(readableMap.getDouble("pctMaxStrength"));
        }
        if (readableMap.hasKey("mainColorLevel")) {
            batchModel.setMainColorLevel(readableMap.getString("mainColorLevel"));
        }
        if (readableMap.hasKey("numberProduce")) {
            batchModel.setNumberProduce(readableMap.getInt("numberProduce"));
        }
        if (readableMap.hasKey("percentAvgWet")) {
            batchModel.setPercentAvgWet(readableMap.getDouble("percentAvgWet"));
        }
        if (readableMap.hasKey("lessDtyLevel1")) {
            batchModel.setLessDtyLevel1(readableMap.getDouble("lessDtyLevel1"));
        }
        if (readableMap.hasKey("lessDtyLevel2")) {
            batchModel.setLessDtyLevel2(readableMap.getDouble("lessDtyLevel2"));
        }
        if (readableMap.hasKey("lessDtyLevel3")) {
            batchModel.setLessDtyLevel3(readableMap.getDouble("lessDtyLevel3"));
        }
        if (readableMap.hasKey("pctAvgRd")) {
            batchModel.setPctAvgRd(readableMap.getDouble("pctAvgRd"));
        }
        if (readableMap.hasKey("pctAvgStrength")) {
            batchModel.setPctAvgStrength(readableMap.getDouble("pctAvgStrength"));
        }
        if (readableMap.hasKey("qtySumNet")) {
            batchModel.setQtySumNet(readableMap.getDouble("qtySumNet"));
        }
        if (readableMap.hasKey("avgMicronaireValue")) {
            batchModel.setAvgMicronaireValue(readableMap.getDouble("avgMicronaireValue"));
        }
        if (readableMap.hasKey("pctMinStrength")) {
            batchModel.setPctMinStrength(readableMap.getDouble("pctMinStrength"));
        }
        if (readableMap.hasKey("mainMicronaireLevel")) {
            batchModel.setMainMicronaireLevel(readableMap.getString("mainMicronaireLevel"));
        }
        if (readableMap.hasKey("pctMinLength")) {
            batchModel.setPctMinLength(readableMap.getDouble("pctMinLength"));
        }
        if (readableMap.hasKey("mainLengthLevel")) {
            // mainLengthLevel is read as a double here, while the colour and micronaire main
            // levels above are strings.
            batchModel.setMainLengthLevel(readableMap.getDouble("mainLengthLevel"));
        }
        if (readableMap.hasKey("avgLength")) {
            batchModel.setAvgLength(readableMap.getDouble("avgLength"));
        }
        if (readableMap.hasKey("pctAvgLength")) {
            batchModel.setPctAvgLength(readableMap.getDouble("pctAvgLength"));
        }

        if (readableMap.hasKey("yearCode")) {
            batchModel.setYearCode(readableMap.getString("yearCode"));
        }

        // Returns a model with only the keys present in the map set. Absent keys keep the model's
        // own defaults.
        return batchModel;
    }


    /**
     * Builds a BatchModel from one camel-case batch record. Plain fields go on the model and
     * quality measurements go on a BatchSummary, which is always attached at the end. It then
     * marks comparison, fav and shop-cart flags from SearchDataHolder. listParse calls it for each
     * row, and any JSONException it throws propagates to the caller.
     */
    public static BatchModel batchParse(JSONObject batchObject) throws JSONException {
        BatchModel batchModel = new BatchModel();
        // Stores the full record text first, so keys not mapped below can still be recovered from
        // the model later.
        batchModel.setOriginalSource(batchObject.toString());
        if (!batchObject.isNull("batchNo")) {
            // batchNo fills both productId and batchNo, and the later SearchDataHolder lookups key
            // on this batch number.
            batchModel.setProductId(batchObject.getString("batchNo"));
            batchModel.setBatchNo(batchObject.getString("batchNo"));
        }
        if (!batchObject.isNull("ownerName")) {
            batchModel.setOwnerName(batchObject.getString("ownerName"));
        }
        if (!batchObject.isNull("ownerId")) {
            batchModel.setOwnerId(batchObject.getString("ownerId"));
        }
        if (!batchObject.isNull("inventoryStatusId")) {
            batchModel.setInventorySatus(batchObject.getString("inventoryStatusId"));

        }
        if (!batchObject.isNull("warehouseName")) {
            batchModel.setWareHouseName(batchObject.getString("warehouseName"));
        }
        if (!batchObject.isNull("warehouseId")) {
            batchModel.setWareHouseId(batchObject.getString("warehouseId"));
        }
        if (!batchObject.isNull("companyProduce")) {
            batchModel.setCompanyProduce(batchObject.getString("companyProduce"));
        }
        if (!batchObject.isNull("companyStorage")) {
            batchModel.setCompanyStorage(batchObject.getString("companyStorage"));
        }
        if (!batchObject.isNull("companyCheck")) {
            batchModel.setCompanyCheck(batchObject.getString("companyCheck"));
        }
        if (!batchObject.isNull("cottonType")) {
            batchModel.setCottonType(batchObject.getString("cottonType"));
        }

        if (!batchObject.isNull("defaultPrice")) {
            // getDouble has no blank-string check here, so a present defaultPrice must be a number
            // or a numeric string.
            batchModel.setDefaultPrice(batchObject.getDouble("defaultPrice"));
        }
        // getString turns any JSON value into text before the emptiness test, so any non-empty
        // isBundle value sets bundle to true. An empty string, a JSON null or a missing key sets
        // false; the flag is always assigned.
        if (!batchObject.isNull("isBundle")) {
            if (!TextUtils.isEmpty(batchObject.getString("isBundle"))) {
                batchModel.setBundle(true);
            } else {
                batchModel.setBundle(false);
            }
        } else {
            batchModel.setBundle(false);
        }
        if (!batchObject.isNull("bundleNo")) {
            batchModel.setBundleNo(batchObject.getString("bundleNo"));
        }
        if (!batchObject.isNull("category")) {
            batchModel.setCategory(batchObject.getString("category"));
        }

        if (!batchObject.isNull("type")) {
            batchModel.setType(batchObject.getString("type"));
        }
        if (!batchObject.isNull("displayType")) {
            batchModel.setDisplayType(batchObject.getString("displayType"));
        }
        if (!batchObject.isNull("batchSizeInBundle")) {
            // Read as text, so a numeric 3 is stored as "3". The ReadableMap parser produces the
            // same form from an int.
            batchModel.setBatchSizeInBundle(batchObject.getString("batchSizeInBundle"));
        }
        // isChecked has no isNull guard, so getString throws when the key is missing. An empty
        // string skips it. Otherwise getBoolean accepts a boolean or the strings true or false,
        // and throws on any other value.
        if (!batchObject.getString("isChecked").isEmpty()) {
            batchModel.setChecked(batchObject.getBoolean("isChecked"));
        }
        // The four weights here must be present in every batch, since get throws when the key is
        // missing; a JSON null is skipped. The trim check skips blank strings, which getDouble
        // would reject. A numeric string such as "12.5" is parsed to 12.5.
        if (batchObject.get("weightPublic") != JSONObject.NULL && !batchObject.getString("weightPublic").trim().isEmpty()) {
            batchModel.setWeightPublic(batchObject.getDouble("weightPublic"));
        }
        if (batchObject.get("weightGross") != JSONObject.NULL && !batchObject.getString("weightGross").trim().isEmpty()) {
            batchModel.setWeightGross(batchObject.getDouble("weightGross"));
        }
        if (batchObject.get("weightScale") != JSONObject.NULL && !batchObject.getString("weightScale").trim().isEmpty()) {
            batchModel.setWeightScale(batchObject.getDouble("weightScale"));
        }
        if (batchObject.get("weightTare") != JSONObject.NULL && !batchObject.getString("weightTare").trim().isEmpty()) {
            batchModel.setWeightTare(batchObject.getDouble("weightTare"));
        }
        // Unlike the four weights above, weightNetPackage goes through isNull, so it may be absent
        // as well as null.
        if (!batchObject.isNull("weightNetPackage") && !batchObject.getString("weightNetPackage").trim().isEmpty()) {
            batchModel.setWeightNetPackage(batchObject.getDouble("weightNetPackage"));
        }
        if (!batchObject.isNull("packageSize")) {
            // packageSize has no blank-string check, so a present value must be numeric. getInt
            // truncates a decimal, turning 12.7 into 12.
            batchModel.setPackageSize(batchObject.getInt("packageSize"));
        }
        if (!batchObject.isNull("percentWet") && !batchObject.getString("percentWet").trim().isEmpty()) {
            // percentWet is passed to setPrecentWet, the spelling BatchModel uses. The ReadableMap
            // parser calls setPercentWet on its own model type.
            batchModel.setPrecentWet(batchObject.getDouble("percentWet"));
        }
        if (!batchObject.isNull("weightNoPackage")) {
            batchModel.setWeightNoPackage(batchObject.getInt("weightNoPackage"));
        }
        if (!batchObject.isNull("weightTruck") && !batchObject.getString("weightTruck").trim().isEmpty()) {
            batchModel.setWeightTrunk(batchObject.getDouble("weightTruck"));
        }
        if (!batchObject.isNull("priceType")) {
            batchModel.setPrizeType(batchObject.getString("priceType"));
        }
        if (!batchObject.isNull("checkDate")) {
            // checkDate is expected as a nested object whose time field is kept as text.
            // getJSONObject throws if checkDate is any non-object value.
            batchModel.setCheckDate(batchObject.getJSONObject("checkDate").getString("time"));
        }
        // The summary is created before the quality block and filled field by field. percentDust,
        // though read in between, is stored on the model, not the summary.
        BatchSummary summary = new BatchSummary();
        if (!batchObject.isNull("percentDust") && !batchObject.getString("percentDust").trim().isEmpty()) {
            batchModel.setPercentDust(batchObject.getDouble("percentDust"));
        }


        if (!batchObject.isNull("description")) {
            // description goes to the summary's quality flag. There is no trim check, so an empty
            // string is stored as is.
            summary.setQualityFlag(batchObject.getString("description"));
        }

        // Each quality value uses the same two-step guard. isNull skips a missing key or JSON
        // null, and the trim test skips blank text, because getDouble would throw on it. So "  "
        // is skipped and "3.5" is stored as 3.5, while non-numeric text such as "n/a" still
        // throws.
        if (!batchObject.isNull("yellowLevel1") && !batchObject.getString("yellowLevel1").trim().isEmpty()) {
            summary.setYellowLevel1(batchObject.getDouble("yellowLevel1"));
        }
        if (!batchObject.isNull("yellowLevel2") && !batchObject.getString("yellowLevel2").trim().isEmpty()) {
            summary.setYellowLevel2(batchObject.getDouble("yellowLevel2"));
        }
        if (!batchObject.isNull("whiteLevel1") && !batchObject.getString("whiteLevel1").trim().isEmpty()) {
            summary.setWhiteLevel1(batchObject.getDouble("whiteLevel1"));
        }
        if (!batchObject.isNull("whiteLevel2") && !batchObject.getString("whiteLevel2").trim().isEmpty()) {
            summary.setWhiteLevel2(batchObject.getDouble("whiteLevel2"));
        }
        if (!batchObject.isNull("whiteLevel3") && !batchObject.getString("whiteLevel3").trim().isEmpty()) {
            summary.setWhiteLevel3(batchObject.getDouble("whiteLevel3"));
        }
        if (!batchObject.isNull("whiteLevel4") && !batchObject.getString("whiteLevel4").trim().isEmpty()) {
            summary.setWhiteLevel4(batchObject.getDouble("whiteLevel4"));
        }
        if (!batchObject.isNull("whiteLevel5") && !batchObject.getString("whiteLevel5").trim().isEmpty()) {
            summary.setWhiteLevel5(batchObject.getDouble("whiteLevel5"));
        }
        if (!batchObject.isNull("lightYelLevel1") && !batchObject.getString("lightYelLevel1").trim().isEmpty()) {
            summary.setLightYelLevel1(batchObject.getDouble("lightYelLevel1"));
        }
        if (!batchObject.isNull("lightYelLevel2") && !batchObject.getString("lightYelLevel2").trim().isEmpty()) {
            summary.setLightYelLevel2(batchObject.getDouble("lightYelLevel2"));
        }
        if (!batchObject.isNull("lightYelLevel3") && !batchObject.getString("lightYelLevel3").trim().isEmpty()) {
            summary.setLightYelLevel3(batchObject.getDouble("lightYelLevel3"));
        }
        if (!batchObject.isNull("mm25Length") && !batchObject.getString("mm25Length").trim().isEmpty()) {
            summary.setMm25Length(batchObject.getDouble("mm25Length"));
        }
        if (!batchObject.isNull("mm26Length") && !batchObject.getString("mm26Length").trim().isEmpty()) {
            summary.setMm26Length(batchObject.getDouble("mm26Length"));
        }
        if (!batchObject.isNull("mm27Length") && !batchObject.getString("mm27Length").trim().isEmpty()) {
            summary.setMm27Length(batchObject.getDouble("mm27Length"));
        }
        if (!batchObject.isNull("mm28Length") && !batchObject.getString("mm28Length").trim().isEmpty()) {
            summary.setMm28Length(batchObject.getDouble("mm28Length"));
        }
        if (!batchObject.isNull("mm29Length") && !batchObject.getString("mm29Length").trim().isEmpty()) {
            summary.setMm29Length(batchObject.getDouble("mm29Length"));
        }
        if (!batchObject.isNull("mm30Length") && !batchObject.getString("mm30Length").trim().isEmpty()) {
            summary.setMm30Length(batchObject.getDouble("mm30Length"));
        }
        if (!batchObject.isNull("mm31Length") && !batchObject.getString("mm31Length").trim().isEmpty()) {
            summary.setMm31Length(batchObject.getDouble("mm31Length"));
        }
        if (!batchObject.isNull("mm32Length") && !batchObject.getString("mm32Length").trim().isEmpty()) {
            summary.setMm32Length(batchObject.getDouble("mm32Length"));
        }
        if (!batchObject.isNull("pctMaxLength") && !batchObject.getString("pctMaxLength").trim().isEmpty()) {
            summary.setPctMaxLength(batchObject.getDouble("pctMaxLength"));
        }
        if (!batchObject.isNull("numberChecked") && !batchObject.getString("numberChecked").trim().isEmpty()) {
            // getInt accepts a numeric string and truncates, so "12" and 12.9 both give 12.
            summary.setNumberChecked(batchObject.getInt("numberChecked"));
        }
        if (!batchObject.isNull("pctAvgPlusB") && !batchObject.getString("pctAvgPlusB").trim().isEmpty()) {
            summary.setPctAvgPlusB(batchObject.getDouble("pctAvgPlusB"));
        }
        if (!batchObject.isNull("micronaireLevelC2") && !batchObject.getString("micronaireLevelC2").trim().isEmpty()) {
            summary.setMicronaireLevelC2(batchObject.getDouble("micronaireLevelC2"));
        }
        if (!batchObject.isNull("micronaireLevelC1") && !batchObject.getString("micronaireLevelC1").trim().isEmpty()) {
            summary.setMicronaireLevelC1(batchObject.getDouble("micronaireLevelC1"));
        }
        if (!batchObject.isNull("micronaireLevelA") && !batchObject.getString("micronaireLevelA").trim().isEmpty()) {
            summary.setMicronaireLevelA(batchObject.getDouble("micronaireLevelA"));
        }
        if (!batchObject.isNull("micronaireLevelB1") && !batchObject.getString("micronaireLevelB1").trim().isEmpty()) {
            summary.setMicronaireLevelB1(batchObject.getDouble("micronaireLevelB1"));
        }
        if (!batchObject.isNull("micronaireLevelB2") && !batchObject.getString("micronaireLevelB2").trim().isEmpty()) {
            summary.setMicronaireLevelB2(batchObject.getDouble("micronaireLevelB2"));
        }
        if (!batchObject.isNull("pctMaxStrength") && !batchObject.getString("pctMaxStrength").trim().isEmpty()) {
            summary.setPctMaxStrength(batchObject.getDouble("pctMaxStrength"));
        }
        if (!batchObject.isNull("mainColorLevel")) {
            // The main colour and micronaire levels are kept as strings without a blank check, so
            // an empty string is stored unchanged.
            summary.setMainColorLevel(batchObject.getString("mainColorLevel"));
        }
        if (!batchObject.isNull("numberProduce") && !batchObject.getString("numberProduce").trim().isEmpty()) {
            summary.setNumberProduce(batchObject.getInt("numberProduce"));
        }
        if (!batchObject.isNull("percentAvgWet") && !batchObject.getString("percentAvgWet").trim().isEmpty()) {
            summary.setPercentAvgWet(batchObject.getDouble("percentAvgWet"));
        }
        if (!batchObject.isNull("lessDtyLevel1") && !batchObject.getString("lessDtyLevel1").trim().isEmpty()) {
            summary.setLessDtyLevel1(batchObject.getDouble("lessDtyLevel1"));
        }
        if (!batchObject.isNull("lessDtyLevel2") && !batchObject.getString("lessDtyLevel2").trim().isEmpty()) {
            summary.setLessDtyLevel2(batchObject.getDouble("lessDtyLevel2"));
        }
        if (!batchObject.isNull("lessDtyLevel3") && !batchObject.getString("lessDtyLevel3").trim().isEmpty()) {
            summary.setLessDtyLevel3(batchObject.getDouble("lessDtyLevel3"));
        }
        if (!batchObject.isNull("pctAvgRd") && !batchObject.getString("pctAvgRd").trim().isEmpty()) {
            summary.setPctAvgRd(batchObject.getDouble("pctAvgRd"));
        }
        if (!batchObject.isNull("pctAvgStrength") && !batchObject.getString("pctAvgStrength").trim().isEmpty()) {
            summary.setPctAvgStrength(batchObject.getDouble("pctAvgStrength"));
        }
        if (!batchObject.isNull("qtySumNet") && !batchObject.getString("qtySumNet").trim().isEmpty()) {
            summary.setQtySumNet(batchObject.getDouble("qtySumNet"));
        }
        if (!batchObject.isNull("avgMicronaireValue") && !batchObject.getString("avgMicronaireValue").trim().isEmpty()) {
            summary.setAvgMicronaireValue(batchObject.getDouble("avgMicronaireValue"));
        }
        if (!batchObject.isNull("pctMinStrength") && !batchObject.getString("pctMinStrength").trim().isEmpty()) {
            summary.setPctMinStrength(batchObject.getDouble("pctMinStrength"));
        }
        if (!batchObject.isNull("mainMicronaireLevel")) {
            summary.setMainMicronaireLevel(batchObject.getString("mainMicronaireLevel"));
        }
        if (!batchObject.isNull("pctMinLength") && !batchObject.getString("pctMinLength").trim().isEmpty()) {
            summary.setPctMinLength(batchObject.getDouble("pctMinLength"));
        }
        if (!batchObject.isNull("mainLengthLevel") && !batchObject.getString("mainLengthLevel").trim().isEmpty()) {
            // mainLengthLevel is numeric here, unlike the two other main levels, so it gets the
            // blank check and getDouble.
            summary.setMainLengthLevel(batchObject.getDouble("mainLengthLevel"));
        }
        if (!batchObject.isNull("avgLength") && !batchObject.getString("avgLength").trim().isEmpty()) {
            summary.setAvgLength(batchObject.getDouble("avgLength"));
        }
        if (!batchObject.isNull("pctAvgLength") && !batchObject.getString("pctAvgLength").trim().isEmpty()) {
            summary.setPctAvgLength(batchObject.getDouble("pctAvgLength"));
        }
        if (!batchObject.isNull("releaseDate")) {
            // releaseDate follows the same nested-object shape as checkDate, with its time field
            // kept as text.
            batchModel.setReleaseDate(batchObject.getJSONObject("releaseDate").getString("time"));
        }

        if (!batchObject.isNull("yearCode")) {
            batchModel.setYearCode(batchObject.getString("yearCode"));
        }

        // These lookups run after every field is read, so they see the parsed batch number. Each
        // flag is only ever set to true; a false answer leaves the model's default in place.
        if (SearchDataHolder.checkComparisonStatus(batchModel.getBatchNo())) {
            batchModel.setHasAddComparison(true);
        }
        if (SearchDataHolder.hasCollected(batchModel.getBatchNo())) {
            batchModel.setHasAddFav(true);
        }

        if (SearchDataHolder.hasShopCart(batchModel.getBatchNo())) {
            batchModel.setHasAddShopcart(true);
        }

        // The summary is attached even when no quality key was present, so every model from this
        // method carries a summary.
        batchModel.setSummary(summary);

        return batchModel;
    }

    /**
     * Parses a collection response into BatchModels using suffixed keys such as productId_s and
     * weightGross_d. Unlike listParse, it does not check responseMessage, and it returns only the
     * list. A missing, null or empty response yields an empty list.
     */
    public static List<BatchModel> collectionParse(String source) throws JSONException {
        List<BatchModel> collectionList = new ArrayList<>();
        JSONObject jsonroot = new JSONObject(source);

        // Same guard as listParse: getString on an empty array yields "[]", and getJSONArray
        // throws if response is some other non-array value.
        if (!jsonroot.isNull("response") && !jsonroot.getString("response").equals("[]")) {
            JSONArray array = jsonroot.getJSONArray("response");

            for (int i = 0; i < array.length(); i++) {
                JSONObject collectionObject = array.getJSONObject(i);
                BatchModel model = new BatchModel();
                BatchSummary summary = new BatchSummary();

                if (!collectionObject.isNull("productId_s")) {
                    // productId_s fills only batchNo here, so productId stays unset, unlike in
                    // batchParse and itemParse.
                    model.setBatchNo(collectionObject.getString("productId_s"));
                }

                if (!collectionObject.isNull("defaultPrice")) {
                    // These reads have no blank-string checks, so any present numeric field must
                    // hold a number or numeric text, or getDouble and getInt throw.
                    model.setDefaultPrice(collectionObject.getDouble("defaultPrice"));
                }

                if (!collectionObject.isNull("ownerId_s")) {
                    model.setOwnerId(collectionObject.getString("ownerId_s"));
                }

                if (!collectionObject.isNull("ownerName_s")) {
                    model.setOwnerName(collectionObject.getString("ownerName_s"));
                }
                if (!collectionObject.isNull("priceType_s")) {
                    model.setPrizeType(collectionObject.getString("priceType_s"));
                }

                if (!collectionObject.isNull("weightGross_d")) {
                    model.setWeightGross(collectionObject.getDouble("weightGross_d"));
                }

                if (!collectionObject.isNull("weightPublic_d")) {
                    model.setWeightPublic(collectionObject.getDouble("weightPublic_d"));
                }

                if (!collectionObject.isNull("packageSize_l")) {
                    // getInt truncates a decimal packageSize_l, so 40.0 becomes 40.
                    model.setPackageSize(collectionObject.getInt("packageSize_l"));
                }
                if (!collectionObject.isNull("companyCheck_zh")) {
                    model.setCompanyCheck(collectionObject.getString("companyCheck_zh"));
                }
                if (!collectionObject.isNull("companyStorage_zh")) {
                    model.setCompanyStorage(collectionObject.getString("companyStorage_zh"));
                }
                if (!collectionObject.isNull("inventoryStatusId_s")) {
                    model.setInventorySatus(collectionObject.getString("inventoryStatusId_s"));
                }
                if (!collectionObject.isNull("warehouseName_s")) {
                    model.setWareHouseName(collectionObject.getString("warehouseName_s"));
                }
                if (!collectionObject.isNull("companyProduce_zh")) {
                    model.setCompanyProduce(collectionObject.getString("companyProduce_zh"));
                }
                if (!collectionObject.isNull("colorLevelPctDetail")) {
                    // colorLevelPctDetail is kept as the raw string, whatever JSON value it holds.
                    model.setColorLevelPctDetail(collectionObject.getString("colorLevelPctDetail"));
                }
                if (!collectionObject.isNull("percentDust_d")) {
                    model.setPercentDust(collectionObject.getDouble("percentDust_d"));
                }
                if (!collectionObject.isNull("percentWet_d")) {
                    // percentWet_d feeds setPrecentWet, the same setter batchParse uses.
                    model.setPrecentWet(collectionObject.getDouble("percentWet_d"));
                }
                if (!collectionObject.isNull("cottonType_zh")) {
                    model.setCottonType(collectionObject.getString("cottonType_zh"));
                }
                if (!collectionObject.isNull("mainColorLevel_s")) {
                    // Only five quality values reach the summary here: the main colour level,
                    // average strength, micronaire, length and length percentage.
                    summary.setMainColorLevel(collectionObject.getString("mainColorLevel_s"));
                }
                if (!collectionObject.isNull("pctAvgStrength_d")) {
                    summary.setPctAvgStrength(collectionObject.getDouble("pctAvgStrength_d"));
                }

                if (!collectionObject.isNull("avgMicronaireValue_d")) {
                    summary.setAvgMicronaireValue(collectionObject.getDouble("avgMicronaireValue_d"));
                }

                if (!collectionObject.isNull("avgLength_d")) {
                    summary.setAvgLength(collectionObject.getDouble("avgLength_d"));
                }

                if (!collectionObject.isNull("pctAvgLength_d")) {
                    summary.setPctAvgLength(collectionObject.getDouble("pctAvgLength_d"));
                }

                if (!collectionObject.isNull("bundleNo_s")) {
                    model.setBundleNo(collectionObject.getString("bundleNo_s"));
                }
                if (!collectionObject.isNull("category_s")) {
                    model.setCategory(collectionObject.getString("category_s"));
                }
                if (!collectionObject.isNull("displayType")) {
                    model.setDisplayType(collectionObject.getString("displayType"));
                }

                // A fresh summary is attached to every model, even when none of its keys were
                // present.
                model.setSummary(summary);
                collectionList.add(model);
            }
        }
        return collectionList;
    }


    /**
     * Parses an application record. The request fields such as comment, status and requested price
     * sit on the outer object, while batch details come from its nested product object. Nothing is
     * filled unless product is present and non-empty.
     */
    public static ApplyBatchModel applyBatchParse(JSONObject batchObject) throws JSONException {
        ApplyBatchModel batchModel = new ApplyBatchModel();

        // getString returns an object's JSON text, so any product object, even {}, passes this
        // test. An empty string or a JSON null skips the whole body, returning a model with no
        // fields and no summary.
        if (!batchObject.isNull("product") && !TextUtils.isEmpty(batchObject.getString("product"))) {
            if (!batchObject.isNull("comment")) {
                // The outer comment, status and statusDisplay keys become the handle remark,
                // status and display status on the model.
                batchModel.setHandleRemark(batchObject.getString("comment"));
            }
            if (!batchObject.isNull("status")) {
                batchModel.setHandleStatus(batchObject.getString("status"));
            }
            if (!batchObject.isNull("statusDisplay")) {
                batchModel.setHandleStatusDisplay(batchObject.getString("statusDisplay"));
            }
            if (!batchObject.isNull("requestWarehouseName")) {
                batchModel.setRequestWarehouseName(batchObject.getString("requestWarehouseName"));
            }
            if (!batchObject.isNull("requestPriceType")) {
                batchModel.setRequestPriceType(batchObject.getString("requestPriceType"));
            }
            if (!batchObject.isNull("requestPrice")) {
                // getInt truncates, so a requestPrice of 1234.5 is stored as 1234.
                batchModel.setRequestPrice(batchObject.getInt("requestPrice"));
            }

            // Throws if product is a non-empty value that is not an object, for instance a plain
            // string.
            JSONObject jsonProduct = batchObject.getJSONObject("product");
            if (!jsonProduct.isNull("bundleNo")) {
                batchModel.setBundleNo(jsonProduct.getString("bundleNo"));
            }
            if (!jsonProduct.isNull("batchNo")) {
                // Only batchNo is set from the product; productId is not filled by this method.
                batchModel.setBatchNo(jsonProduct.getString("batchNo"));
            }
            // weightPublic must be present in product, since get throws on a missing key; a JSON
            // null is skipped.
            if (jsonProduct.get("weightPublic") != JSONObject.NULL && !jsonProduct.getString("weightPublic").trim().isEmpty()) {
                batchModel.setWeightPublic(jsonProduct.getDouble("weightPublic"));
            }
            if (!jsonProduct.isNull("cottonType")) {
                batchModel.setCottonType(jsonProduct.getString("cottonType"));
            }
            if (!jsonProduct.isNull("companyProduce")) {
                batchModel.setCompanyProduce(jsonProduct.getString("companyProduce"));
            }
            if (!jsonProduct.isNull("companyStorage")) {
                batchModel.setCompanyStorage(jsonProduct.getString("companyStorage"));
            }
            if (!jsonProduct.isNull("ownerName")) {
                batchModel.setOwnerName(jsonProduct.getString("ownerName"));
            }
            if (!jsonProduct.isNull("ownerId")) {
                batchModel.setOwnerId(jsonProduct.getString("ownerId"));
            }
            if (!jsonProduct.isNull("category")) {
                batchModel.setCategory(jsonProduct.getString("category"));
            }

            if (!jsonProduct.isNull("type")) {
                batchModel.setType(jsonProduct.getString("type"));
            }
            if (!jsonProduct.isNull("displayType")) {
                batchModel.setDisplayType(jsonProduct.getString("displayType"));
            }
            if (!jsonProduct.isNull("colorLevelPctDetail")) {
                batchModel.setColorLevelPctDetail(jsonProduct.getString("colorLevelPctDetail"));
            }
            // isChecked must exist in product, since getString throws on a missing key. An empty
            // string skips it. Otherwise getBoolean needs a boolean or the strings true or false.
            if (!jsonProduct.getString("isChecked").isEmpty()) {
                batchModel.setChecked(jsonProduct.getBoolean("isChecked"));
            }
            // These guards use TextUtils.isEmpty without trimming, unlike batchParse, so only an
            // exactly empty string is skipped.
            if (!jsonProduct.isNull("packageSize") && !TextUtils.isEmpty(jsonProduct.getString("packageSize"))) {
                batchModel.setPackageSize(jsonProduct.getInt("packageSize"));
            }
            if (!jsonProduct.isNull("percentWet") && !TextUtils.isEmpty(jsonProduct.getString("percentWet"))) {
                batchModel.setPrecentWet(jsonProduct.getDouble("percentWet"));
            }

            if (!jsonProduct.isNull("priceType")) {
                batchModel.setPrizeType(jsonProduct.getString("priceType"));
            }
            BatchSummary summary = new BatchSummary();
            if (!jsonProduct.isNull("percentDust") && !TextUtils.isEmpty(jsonProduct.getString("percentDust"))) {
                // percentDust is stored on the model itself, while the values below go to the
                // summary.
                batchModel.setPercentDust(jsonProduct.getDouble("percentDust"));
            }

            if (!jsonProduct.isNull("pctMaxStrength") && !TextUtils.isEmpty(jsonProduct.getString("pctMaxStrength"))) {
                summary.setPctMaxStrength(jsonProduct.getDouble("pctMaxStrength"));
            }
            if (!jsonProduct.isNull("mainColorLevel")) {
                summary.setMainColorLevel(jsonProduct.getString("mainColorLevel"));
            }
            if (!jsonProduct.isNull("numberProduce") && !TextUtils.isEmpty(jsonProduct.getString("numberProduce"))) {
                summary.setNumberProduce(jsonProduct.getInt("numberProduce"));
            }
            if (!jsonProduct.isNull("pctAvgStrength") && !TextUtils.isEmpty(jsonProduct.getString("pctAvgStrength"))) {
                summary.setPctAvgStrength(jsonProduct.getDouble("pctAvgStrength"));
            }
            if (!jsonProduct.isNull("avgMicronaireValue") && !TextUtils.isEmpty(jsonProduct.getString("avgMicronaireValue"))) {
                summary.setAvgMicronaireValue(jsonProduct.getDouble("avgMicronaireValue"));
            }
            if (!jsonProduct.isNull("mainMicronaireLevel")) {
                summary.setMainMicronaireLevel(jsonProduct.getString("mainMicronaireLevel"));
            }
            if (!jsonProduct.isNull("mainLengthLevel") && !TextUtils.isEmpty(jsonProduct.getString("mainLengthLevel"))) {
                summary.setMainLengthLevel(jsonProduct.getDouble("mainLengthLevel"));
            }
            if (!jsonProduct.isNull("avgLength") && !TextUtils.isEmpty(jsonProduct.getString("avgLength"))) {
                summary.setAvgLength(jsonProduct.getDouble("avgLength"));
            }
            if (!jsonProduct.isNull("pctAvgLength") && !TextUtils.isEmpty(jsonProduct.getString("pctAvgLength"))) {
                summary.setPctAvgLength(jsonProduct.getDouble("pctAvgLength"));
            }

            // The summary is attached only inside this branch, so a record without a product
            // leaves the model's summary unset.
            batchModel.setSummary(summary);
        }
        return batchModel;
    }
}
