/*
 * Turns a JSON reply into a map holding the reply message and one BatchModel that describes a
 * bundle together with its batches. The single static parse method reads the "result" object in
 * two independent parts. The "batchList" array has each element handed to BatchParser.batchParse.
 * The "bundleInfo" object has its fields copied onto the same BatchModel, with quality figures
 * gathered into a BatchSummary that is attached at the end. Most fields are copied only when
 * present and not null, but a fixed set is read without a check, so a reply lacking any of them
 * makes parse throw JSONException.
 */
package com.yt.mianzhuang.parser;

import android.text.TextUtils;

import com.yt.mianzhuang.model.BatchModel;
import com.yt.mianzhuang.model.BatchSummary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BundleParser {
	/**
	 * Returns a map with at most two keys: "responseMessage" (a String) and "bundle" (a
	 * BatchModel). A key is absent when its JSON counterpart is missing or null, so callers check
	 * before casting. Malformed text, or a required field of the wrong type, throws JSONException
	 * instead of returning a map.
	 */
	public static Map<String, Object> parse(String source)
			throws JSONException {
		 
		Map<String, Object> resultMap = new HashMap<String, Object>();
		JSONObject jsonroot = new JSONObject(source);
		// isNull is true both for a missing key and for an explicit JSON null, so either case
		// skips the entry.
		if(!jsonroot.isNull("responseMessage")){
			resultMap.put("responseMessage", jsonroot.getString("responseMessage"));
		}
		if(!jsonroot.isNull("result"))
		{
			// The bundle is created before either part is read. A "result" object with neither a
			// batch list nor bundle info therefore still yields a BatchModel under "bundle", with
			// none of the setters below called.
			BatchModel bundle = new BatchModel();
			JSONObject jsonbundle = jsonroot.getJSONObject("result");
			// getString on a JSON array returns its text form, so comparing with "[]" skips an
			// empty array; in that case setBatchlist is never called.
			if(!jsonbundle.isNull("batchList")&&!jsonbundle.getString("batchList").equals("[]")){
				JSONArray jsonbatchlist = jsonbundle.getJSONArray("batchList");
				List<BatchModel> batchlist = new ArrayList<BatchModel>();
				for (int i = 0; i < jsonbatchlist.length(); i++) {
					BatchModel batch = new BatchModel();
					JSONObject jsonBatch = jsonbatchlist.getJSONObject(i);
					 // Each element is converted by BatchParser.batchParse and appended in array
					 // order; an element that is not an object makes getJSONObject throw and
					 // aborts the whole parse.
					 batch = BatchParser.batchParse(jsonBatch);
					batchlist.add(batch);
				}
				bundle.setBatchlist(batchlist);
			}
			if(!jsonbundle.isNull("bundleInfo")){
				JSONObject jsonBundleItem = jsonbundle.getJSONObject("bundleInfo");
				// Up to the default price, every key is read without a null check, so each one
				// must be present. getString also accepts numbers and returns their text, e.g. an
				// ownerId of 12 is stored as "12".
				bundle.setProductId(jsonBundleItem.getString("batchNo"));
				bundle.setOwnerName(jsonBundleItem.getString("ownerName"));
				bundle.setBatchNo(jsonBundleItem.getString("batchNo"));
				bundle.setOwnerId(jsonBundleItem.getString("ownerId"));
				bundle.setInventorySatus(jsonBundleItem.getString("inventoryStatusId"));
				bundle.setWareHouseName(jsonBundleItem.getString("warehouseName"));
				bundle.setWareHouseId(jsonBundleItem.getString("warehouseId"));
				bundle.setCompanyProduce(jsonBundleItem.getString("companyProduce"));
				bundle.setCompanyStorage(jsonBundleItem.getString("companyStorage"));
				bundle.setCompanyCheck(jsonBundleItem.getString("companyCheck"));
				bundle.setCottonType(jsonBundleItem.getString("cottonType"));
				bundle.setDefaultPrice(jsonBundleItem.getDouble("defaultPrice"));
				if(!jsonBundleItem.isNull("amount")){
					bundle.setAmount(jsonBundleItem.getDouble("amount"));
				}
				if(!jsonBundleItem.isNull("isBundle")){
					// Any non-empty value marks the model as a bundle, whatever the text says: "N"
					// or false both give true. Only an empty string, a missing key or null gives
					// false.
					if(TextUtils.isEmpty(jsonBundleItem.getString("isBundle"))){
						bundle.setBundle(false);
					}else{
						bundle.setBundle(true);

					}

				}else{
					bundle.setBundle(false);

				}
				if(!jsonBundleItem.isNull("bundleNo")){
					bundle.setBundleNo(jsonBundleItem.getString("bundleNo"));
				}
				if(!jsonBundleItem.isNull("category")){
					bundle.setCategory(jsonBundleItem.getString("category"));
				}
				if(!jsonBundleItem.isNull("type")){
					bundle.setType(jsonBundleItem.getString("type"));
				}
				if(!jsonBundleItem.isNull("displayType")){
					bundle.setDisplayType(jsonBundleItem.getString("displayType"));
				}
				if(!jsonBundleItem.isNull("batchSizeInBundle")){
					bundle.setBatchSizeInBundle(jsonBundleItem.getString("batchSizeInBundle"));
				}
				// "isChecked" must be present, or getString throws. An empty string leaves the
				// checked flag untouched. Any other value must be a boolean or the text
				// "true"/"false" in any case, or getBoolean throws.
				if(!jsonBundleItem.getString("isChecked").isEmpty())
				bundle.setChecked(jsonBundleItem.getBoolean("isChecked"));
				// These four weights are mandatory; getDouble accepts numbers or numeric strings,
				// so "12.5" becomes 12.5, while a missing key or non-numeric text throws.
				bundle.setWeightPublic(jsonBundleItem.getDouble("weightPublic"));
				bundle.setWeightGross(jsonBundleItem.getDouble("weightGross"));
				bundle.setWeightScale(jsonBundleItem.getDouble("weightScale"));
				bundle.setWeightTare(jsonBundleItem.getDouble("weightTare"));
				if(!jsonBundleItem.isNull("weightNetPackage")){
					bundle.setWeightNetPackage(jsonBundleItem.getDouble("weightNetPackage"));
				}
				if(!jsonBundleItem.isNull("packageSize")){
					// packageSize is read with getInt, so a fractional value is truncated toward
					// zero, e.g. 3.9 becomes 3.
					bundle.setPackageSize(jsonBundleItem.getInt("packageSize"));
				}
				if(!jsonBundleItem.isNull("percentWet")){
					bundle.setPrecentWet(jsonBundleItem.getDouble("percentWet"));
				}
				if(!jsonBundleItem.isNull("weightNoPackage")){
					// weightNoPackage is also read as an int and truncated the same way, unlike
					// the other weights, which keep their fractions.
					bundle.setWeightNoPackage(jsonBundleItem.getInt("weightNoPackage"));
				}
				if(!jsonBundleItem.isNull("weightTruck")){
					bundle.setWeightTrunk(jsonBundleItem.getDouble("weightTruck"));
				}
				if(!jsonBundleItem.isNull("priceType")){
					bundle.setPrizeType(jsonBundleItem.getString("priceType"));
				}
				if(!jsonBundleItem.isNull("checkDate")){
					// Both dates arrive as objects whose "time" member is stored as text, so a
					// bare number or string here makes getJSONObject throw.
					bundle.setCheckDate(jsonBundleItem.getJSONObject("checkDate").getString("time"));
				}
				if(!jsonBundleItem.isNull("releaseDate")){
					bundle.setReleaseDate(jsonBundleItem.getJSONObject("releaseDate").getString("time"));
				}
				if(!jsonBundleItem.isNull("yearCode")){
					bundle.setYearCode(jsonBundleItem.getString("yearCode"));
				}
				if(!jsonBundleItem.isNull("yearCode")){
					bundle.setYearCode(jsonBundleItem.getString("yearCode"));
				}
				// The summary is created whenever bundleInfo exists, so setSummary is reached even
				// when no quality field is present; the summary then keeps whatever values a new
				// BatchSummary has.
				BatchSummary summary = new BatchSummary();
				if(!jsonBundleItem.isNull("percentDust")){
					bundle.setPercentDust(jsonBundleItem.getDouble("percentDust"));
				}
				if(!jsonBundleItem.isNull("description")){
					summary.setQualityFlag(jsonBundleItem.getString("description"));
				}
				if(!jsonBundleItem.isNull("yellowLevel1")){
					summary.setYellowLevel1(jsonBundleItem.getDouble("yellowLevel1"));
				}
				if(!jsonBundleItem.isNull("yellowLevel2")){
					summary.setYellowLevel2(jsonBundleItem.getDouble("yellowLevel2"));
				}
				if(!jsonBundleItem.isNull("whiteLevel1")){
					summary.setWhiteLevel1(jsonBundleItem.getDouble("whiteLevel1"));
				}
				if(!jsonBundleItem.isNull("whiteLevel2")){
					summary.setWhiteLevel2(jsonBundleItem.getDouble("whiteLevel2"));
				}
				if(!jsonBundleItem.isNull("whiteLevel3")){
					summary.setWhiteLevel3(jsonBundleItem.getDouble("whiteLevel3"));
				}
				if(!jsonBundleItem.isNull("whiteLevel4")){
					summary.setWhiteLevel4(jsonBundleItem.getDouble("whiteLevel4"));
				}
				if(!jsonBundleItem.isNull("whiteLevel5")){
					summary.setWhiteLevel5(jsonBundleItem.getDouble("whiteLevel5"));
				}
				if(!jsonBundleItem.isNull("lightYelLevel1")){
					summary.setLightYelLevel1(jsonBundleItem.getDouble("lightYelLevel1"));
				}
				if(!jsonBundleItem.isNull("lightYelLevel2")){
					summary.setLightYelLevel2(jsonBundleItem.getDouble("lightYelLevel2"));
				}
				if(!jsonBundleItem.isNull("lightYelLevel3")){
					summary.setLightYelLevel3(jsonBundleItem.getDouble("lightYelLevel3"));
				}
				if(!jsonBundleItem.isNull("mm25Length")){
					summary.setMm25Length(jsonBundleItem.getDouble("mm25Length"));
				}
				if(!jsonBundleItem.isNull("mm26Length")){
					summary.setMm26Length(jsonBundleItem.getDouble("mm26Length"));
				}
				if(!jsonBundleItem.isNull("mm27Length")){
					summary.setMm27Length(jsonBundleItem.getDouble("mm27Length"));
				}
				if(!jsonBundleItem.isNull("mm28Length")){
					summary.setMm28Length(jsonBundleItem.getDouble("mm28Length"));
				}
				if(!jsonBundleItem.isNull("mm29Length")){
					summary.setMm29Length(jsonBundleItem.getDouble("mm29Length"));
				}
				if(!jsonBundleItem.isNull("mm30Length")){
					summary.setMm30Length(jsonBundleItem.getDouble("mm30Length"));
				}
				if(!jsonBundleItem.isNull("mm31Length")){
					summary.setMm31Length(jsonBundleItem.getDouble("mm31Length"));
				}
				if(!jsonBundleItem.isNull("mm32Length")){
					summary.setMm32Length(jsonBundleItem.getDouble("mm32Length"));
				}
				if(!jsonBundleItem.isNull("pctMaxLength")){
					summary.setPctMaxLength(jsonBundleItem.getDouble("pctMaxLength"));
				}
				if(!jsonBundleItem.isNull("numberChecked")){
					// numberChecked, like numberProduce below, goes through getInt and is
					// truncated if fractional. mainColorLevel and mainMicronaireLevel keep the raw
					// text, while mainLengthLevel is read as a number.
					summary.setNumberChecked(jsonBundleItem.getInt("numberChecked"));
				}
				if(!jsonBundleItem.isNull("pctAvgPlusB")){
					summary.setPctAvgPlusB(jsonBundleItem.getDouble("pctAvgPlusB"));
				}
				if(!jsonBundleItem.isNull("micronaireLevelC2")){
					summary.setMicronaireLevelC2(jsonBundleItem.getDouble("micronaireLevelC2"));
				}
				if(!jsonBundleItem.isNull("micronaireLevelC1")){
					summary.setMicronaireLevelC1(jsonBundleItem.getDouble("micronaireLevelC1"));
				}
				if(!jsonBundleItem.isNull("micronaireLevelA")){
					summary.setMicronaireLevelA(jsonBundleItem.getDouble("micronaireLevelA"));
				}
				if(!jsonBundleItem.isNull("micronaireLevelB1")){
					summary.setMicronaireLevelB1(jsonBundleItem.getDouble("micronaireLevelB1"));
				}
				if(!jsonBundleItem.isNull("micronaireLevelB2")){
					summary.setMicronaireLevelB2(jsonBundleItem.getDouble("micronaireLevelB2"));
				}
				if(!jsonBundleItem.isNull("pctMaxStrength")){
					summary.setPctMaxStrength(jsonBundleItem.getDouble("pctMaxStrength"));
				}
				if(!jsonBundleItem.isNull("mainColorLevel")){
					summary.setMainColorLevel(jsonBundleItem.getString("mainColorLevel"));
				}
				if(!jsonBundleItem.isNull("numberProduce")){
					summary.setNumberProduce(jsonBundleItem.getInt("numberProduce"));
				}
				if(!jsonBundleItem.isNull("percentAvgWet")){
					summary.setPercentAvgWet(jsonBundleItem.getDouble("percentAvgWet"));
				}
				if(!jsonBundleItem.isNull("lessDtyLevel1")){
					summary.setLessDtyLevel1(jsonBundleItem.getDouble("lessDtyLevel1"));
				}
				if(!jsonBundleItem.isNull("lessDtyLevel2")){
					summary.setLessDtyLevel2(jsonBundleItem.getDouble("lessDtyLevel2"));
				}
				if(!jsonBundleItem.isNull("lessDtyLevel3")){
					summary.setLessDtyLevel3(jsonBundleItem.getDouble("lessDtyLevel3"));
				}
				if(!jsonBundleItem.isNull("pctAvgRd")){
					summary.setPctAvgRd(jsonBundleItem.getDouble("pctAvgRd"));
				}
				if(!jsonBundleItem.isNull("pctAvgStrength")){
					summary.setPctAvgStrength(jsonBundleItem.getDouble("pctAvgStrength"));
				}
				if(!jsonBundleItem.isNull("qtySumNet")){
					summary.setQtySumNet(jsonBundleItem.getDouble("qtySumNet"));
				}
				if(!jsonBundleItem.isNull("avgMicronaireValue")){
					summary.setAvgMicronaireValue(jsonBundleItem.getDouble("avgMicronaireValue"));
				}
				if(!jsonBundleItem.isNull("pctMinStrength")){
					summary.setPctMinStrength(jsonBundleItem.getDouble("pctMinStrength"));
				}
				if(!jsonBundleItem.isNull("mainMicronaireLevel")){
					summary.setMainMicronaireLevel(jsonBundleItem.getString("mainMicronaireLevel"));
				}
				if(!jsonBundleItem.isNull("pctMinLength")){
					summary.setPctMinLength(jsonBundleItem.getDouble("pctMinLength"));
				}
				if(!jsonBundleItem.isNull("mainLengthLevel")){
					summary.setMainLengthLevel(jsonBundleItem.getDouble("mainLengthLevel"));
				}
				if(!jsonBundleItem.isNull("avgLength")){
					summary.setAvgLength(jsonBundleItem.getDouble("avgLength"));
				}
				if(!jsonBundleItem.isNull("pctAvgLength")){
					summary.setPctAvgLength(jsonBundleItem.getDouble("pctAvgLength"));
				}
				// The summary is attached only inside this branch, so a result without bundleInfo
				// produces a bundle with no summary set.
				bundle.setSummary(summary);
			}
			
			resultMap.put("bundle", bundle);
			
		}
		return resultMap;
	}

}
