/*
 * Holds product filter selections (string lists per attribute, a raw mic fragment, four min/max
 * quality ranges, sort, paging, search term, warehouse and owner) and turns them into an HTTP
 * query string. The getters return the live lists, so callers can add to or remove from them
 * directly. checkHasSelectedValue and getQueryCount report whether anything differs from the
 * defaults and how many values are active. generateQueryStr builds the request from the same
 * state. A range counts as active only when hasInterval or hasIntervalFordouble finds it away from
 * its constant bounds. Each active range adds 2 to the count and emits two query parameters.
 * clear() puts most selections back to their defaults in place.
 */
package com.yt.mianzhuang.model;

import android.content.Context;

import com.google.gson.Gson;
import com.yt.mianzhuang.MianzhuangApp;
import com.yt.mianzhuang.constants.MianzhuangConstants;
import com.yt.mianzhuang.dto.Areas;
import com.yt.mianzhuang.dto.GenerateDto;
import com.yt.mianzhuang.utils.HttpTools;
import com.yt.mianzhuang.utils.SharedPreferencesTools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class FilterCondition {

    private List<String>   years        = new ArrayList<String>();
    private List<String>   categorys    = new ArrayList<String>();
    private List<String>   types        = new ArrayList<String>();
    private List<String>   cottonTypes  = new ArrayList<String>();
    private List<String>   lengths      = new ArrayList<String>();
    private List<String>   colorLevels  = new ArrayList<String>();
    private List<String>   addresses    = new ArrayList<String>();
    /**
     * Sub-addresses under the area 北疆: generateQueryStr nests them as that area's children, and
     * getQueryCount counts them in place of the area itself.
     */
    private List<String>   northerAddress    = new ArrayList<String>();
    /**
     * Sub-addresses under the area 南疆, handled the same way as northerAddress.
     */
    private List<String>   sourthernAddress    = new ArrayList<String>();
    /**
     * Area names; each becomes one Areas entry in the JSON-encoded areas parameter.
     */
    private List<String>   areas    = new ArrayList<String>();
    private List<String>   status = new ArrayList<String>();
    /**
     * Public, unlike the other lists, and has no getter or setter; each entry is sent as a
     * province parameter.
     */
    public   List<String>   provinces = new ArrayList<String>();
    
    /**
     * An empty string means no mic filter. It must not be set to null, because
     * checkHasSelectedValue, getQueryCount and generateQueryStr call isEmpty() on it.
     */
    private String         micValue     = "";
    /**
     * Sent as the sort parameter only when it is non-null and non-empty.
     */
    private String         batchSort    = "";
    private String         priceSort    = "";
    /**
     * Sent UTF-8 URL-encoded as the searchTerm query parameter when it is non-null and non-empty.
     */
    private String         productId;
    private String         searchTerm;
    /**
     * Paging offset and page size; both go into every query.
     */
    private int            start        = 0;
    private int            rows         = MianzhuangConstants.ROWS;

    //品质指标
    private int[]           strangthInterval = new int[] {MianzhuangConstants.STRENGTH_MIN_VALUE, MianzhuangConstants.STRENGTH_MAX_VALUE};
    /**
     * Each range array holds {low, high} and is sent low first. This one holds doubles, so it uses
     * Java's double formatting: 1.5 appends "1.5" and 2 appends "2.0".
     */
    private double[]        dustInterval   = new double[] {MianzhuangConstants.DUST_MIN_VALUE, MianzhuangConstants.DUST_MAX_VALUE};
    private int[]           lengthInterval = new int[] {MianzhuangConstants.LENGTH_MIN_VALUE, MianzhuangConstants.LENGTH_MAX_VALUE};
    private int[]           wetInterval    = new int[] {MianzhuangConstants.WET_MIN_VALUE, MianzhuangConstants.WET_MAX_VALUE};
    
    //仓库和货权方
    private String          wareHouse;
    /**
     * When non-empty, sent as ownerName; wareHouse likewise goes out as warehouseName.
     */
    private String          partyGroup;
    
    public List<String> getYears() {
        return years;
    }

    public void setYears(List<String> years) {
        this.years = years;
    }

    public List<String> getCategorys() {
        return categorys;
    }

    public void setCategorys(List<String> categorys) {
        this.categorys = categorys;
    }

    public List<String> getTypes() {
        return types;
    }

    public void setTypes(List<String> types) {
        this.types = types;
    }
    
    

    
    public List<String> getNortherAddress() {
        return northerAddress;
    }

    public void setNortherAddress(List<String> northerAddress) {
        this.northerAddress = northerAddress;
    }

    public List<String> getSourthernAddress() {
        return sourthernAddress;
    }

    public void setSourthernAddress(List<String> sourthernAddress) {
        this.sourthernAddress = sourthernAddress;
    }

    public List<String> getCottonTypes() {
        return cottonTypes;
    }

    public void setCottonTypes(List<String> cottonTypes) {
        this.cottonTypes = cottonTypes;
    }

    public List<String> getLengths() {
        return lengths;
    }

    public void setLengths(List<String> lengths) {
        this.lengths = lengths;
    }

    public List<String> getStatus() {
        return status;
    }

    public void setStatus(List<String> status) {
        this.status = status;
    }

    public List<String> getColorLevels() {
        return colorLevels;
    }

    public void setColorLevels(List<String> colorLevels) {
        this.colorLevels = colorLevels;
    }

    public String getMicValue() {
        return micValue;
    }

    public void setMicValue(String micValue) {
        this.micValue = micValue;
    }

    public int[] getStrangthInterval() {
        return strangthInterval;
    }

    public void setStrangthInterval(int[] strangthInterval) {
        this.strangthInterval = strangthInterval;
    }

    public double[] getDustInterval() {
        return dustInterval;
    }

    public void setDustInterval(double[] dustInterval) {
        this.dustInterval = dustInterval;
    }

    public int[] getLengthInterval() {
        return lengthInterval;
    }

    public void setLengthInterval(int[] lengthInterval) {
        this.lengthInterval = lengthInterval;
    }

    public int[] getWetInterval() {
        return wetInterval;
    }

    public void setWetInterval(int[] wetInterval) {
        this.wetInterval = wetInterval;
    }

    public List<String> getAreas() {
        return areas;
    }

    public void setAreas(List<String> areas) {
        this.areas = areas;
    }

    public List<String> getAddresses() {
        return addresses;
    }

    public void setAddresses(List<String> addresses) {
        this.addresses = addresses;
    }

    /**
     * Empties the selection lists and micValue, and writes the constant bounds back into the
     * existing range arrays, so an array handed in through a setter is changed too. addresses,
     * wareHouse, partyGroup, productId, batchSort, start and rows keep their values.
     */
    public void clear() {
        status.clear();
        years.clear();
        categorys.clear();
        types.clear();
        cottonTypes.clear();
        lengths.clear();
        colorLevels.clear();
        northerAddress.clear();
        sourthernAddress.clear();
        areas.clear();
        provinces.clear();
        micValue = "";
        strangthInterval[0] = MianzhuangConstants.STRENGTH_MIN_VALUE;
        strangthInterval[1] = MianzhuangConstants.STRENGTH_MAX_VALUE;
        dustInterval[0] = MianzhuangConstants.DUST_MIN_VALUE;
        dustInterval[1] = MianzhuangConstants.DUST_MAX_VALUE;
        lengthInterval[0] = MianzhuangConstants.LENGTH_MIN_VALUE;
        lengthInterval[1] = MianzhuangConstants.LENGTH_MAX_VALUE;
        wetInterval[0] = MianzhuangConstants.WET_MIN_VALUE;
        wetInterval[1] = MianzhuangConstants.WET_MAX_VALUE;
    }
    
    /**
     * Returns true as soon as any list or micValue is non-empty. Otherwise it returns whether any
     * range counts as set under hasInterval. Warehouse, owner, productId and sort are not
     * consulted, so a filter holding only those reports false.
     */
    public boolean checkHasSelectedValue(){
        if (years.isEmpty() && categorys.isEmpty() && types.isEmpty() 
                && cottonTypes.isEmpty() && lengths.isEmpty() && colorLevels.isEmpty()
                && micValue.isEmpty() && provinces.isEmpty() && areas.isEmpty()
                && sourthernAddress.isEmpty() && northerAddress.isEmpty()
                && status.isEmpty()) {
            if (hasInterval(strangthInterval, MianzhuangConstants.STRENGTH_MIN_VALUE, MianzhuangConstants.STRENGTH_MAX_VALUE) || hasIntervalFordouble(dustInterval, MianzhuangConstants.DUST_MIN_VALUE, MianzhuangConstants.DUST_MAX_VALUE) 
                    || hasInterval(lengthInterval, MianzhuangConstants.LENGTH_MIN_VALUE, MianzhuangConstants.LENGTH_MAX_VALUE) || hasInterval(wetInterval, MianzhuangConstants.WET_MIN_VALUE, MianzhuangConstants.WET_MAX_VALUE)) {
               return true;
            }
            return false;
        }
        return true;
    }
    
    /**
     * Each area in areas adds the size of its child list for 南疆 or 北疆 (0 if none are chosen) and 1
     * for any other name. Each item in the other lists adds 1, a non-empty micValue adds 1, and
     * each active range adds 2. Example: areas {南疆, another name} with 3 southern children, 2
     * years and a changed wet range gives 3 + 1 + 2 + 2 = 8.
     */
    public int getQueryCount(){
        int count = 0;
        for (String area : areas) {
            if (area.equals("南疆")) {
                count += sourthernAddress.size();
            }else if(area.equals("北疆")){
                count += northerAddress.size();
            }else{
                count += 1;
            }
        }
        count += years.size();
        count += categorys.size();
        count += types.size();
        count += cottonTypes.size();
        count += lengths.size();
        count += colorLevels.size();
        count += provinces.size();
        
        if(!micValue.isEmpty()){
            count += 1;
        }
        
        if(hasInterval(strangthInterval, MianzhuangConstants.STRENGTH_MIN_VALUE, MianzhuangConstants.STRENGTH_MAX_VALUE)){
            count += 2;
        }
        
        if(hasIntervalFordouble(dustInterval, MianzhuangConstants.DUST_MIN_VALUE, MianzhuangConstants.DUST_MAX_VALUE)){
            count += 2;
        }
        
        if(hasInterval(lengthInterval, MianzhuangConstants.LENGTH_MIN_VALUE, MianzhuangConstants.LENGTH_MAX_VALUE)){
            count += 2;
        }
        
        if(hasInterval(wetInterval, MianzhuangConstants.WET_MIN_VALUE, MianzhuangConstants.WET_MAX_VALUE)){
            count += 2;
        }
        return count;
    }
    
    /**
     * Builds the string in a fixed order: client fields, paging, search term, areas JSON, sort,
     * list filters, the mic fragment, ranges, then warehouse and owner. Every parameter is
     * followed by '&', so a non-empty result ends with '&'. The context is used only to read the
     * stored client id.
     */
    public String generateQueryStr(Context context){
        Gson gson = new Gson();
        StringBuffer queryBuffer = new StringBuffer();

        queryBuffer.append("appVersion=3.2&");
        queryBuffer.append("deviceType=android&");
        // clientId is the value stored under "uuid", concatenated as returned and not encoded.
        queryBuffer.append("clientId=" +SharedPreferencesTools.getInstance(context).getValue("uuid")+"&");
        
        // partyId is added only when a login model exists and carries a non-null party id.
        if (MianzhuangApp.getInstance().getUserLoginModel() != null
                && MianzhuangApp.getInstance().getUserLoginModel().getPartyId() != null) {
            queryBuffer.append("partyId=")
                    .append(MianzhuangApp.getInstance().getUserLoginModel().getPartyId() + "&");
        }

        queryBuffer.append("start=" + start + "&");

        queryBuffer.append("rows=" + rows + "&");
        // If URL encoding throws, the catch appends productId raw.
        if(productId !=null && !productId.isEmpty()){
            try {
                queryBuffer
                        .append("searchTerm=" + URLEncoder.encode(productId, "utf-8") + "&");
            } catch (UnsupportedEncodingException e) {
                queryBuffer.append("searchTerm=" + productId + "&");
            }
        }

        // 南疆 and 北疆 get their selected sub-addresses as children; any other name gets an entry
        // with no children added here.
        List<Areas> generatedAreas = new ArrayList<Areas>();
        for (String area : areas) {
            Areas tempArea = new Areas();
            tempArea.setName(area);
            if(area.equals("南疆")){
                tempArea.getChildList().addAll(sourthernAddress);
            }else if(area.equals("北疆")){
                tempArea.getChildList().addAll(northerAddress);
            }
            generatedAreas.add(tempArea);
        }
        GenerateDto generateDto = new GenerateDto();
        generateDto.setAreas(generatedAreas);
        // The areas parameter is sent even when no area is selected, as the JSON of a GenerateDto
        // holding an empty list.
        String jsons = gson.toJson(generateDto);
        try {
            String gsonStr = URLEncoder.encode(jsons, "utf-8");
            queryBuffer.append("areas=" + gsonStr + "&");
        } catch (UnsupportedEncodingException e1) {
            // If encoding fails, the areas parameter is left out and the build carries on.
            e1.printStackTrace();
        }

        if(batchSort !=null && !batchSort.isEmpty()){
            queryBuffer.append("sort=" + batchSort + "&");
        }

        // Values from here on, except warehouse and owner names, are appended without URL encoding,
        // so they go in exactly as stored.
        for (String year : years) {
            queryBuffer.append("yearCode=" + year + "&");
        }

        for (String category : categorys) {
            queryBuffer.append("category=" + category + "&");
        }

        for (String type : types) {
            queryBuffer.append("type=" + type + "&");
        }

        for (String type : cottonTypes) {
            queryBuffer.append("cottonType=" + type + "&");
        }

        for (String length : lengths) {
            queryBuffer.append("mainLengthLevel=" + length + "&");
        }

        for (String color : colorLevels) {
            queryBuffer.append("mainColorLevel=" + color + "&");
        }

        for (String province : provinces) {
            queryBuffer.append("province=" + province + "&");
        }

        for (String inventoryStatus : status) {
            queryBuffer.append("inventoryStatusId=" + inventoryStatus + "&");
        }
        
        // micValue is appended with no key, so it must already hold a complete key=value fragment.
        if(!micValue.isEmpty()){
            queryBuffer.append(micValue + "&");
        }
        
        // An active range sends the same key twice, low then high. For example, a strength range
        // {28, 32} adds pctAvgStrength=28&pctAvgStrength=32&.
        if(hasInterval(strangthInterval, MianzhuangConstants.STRENGTH_MIN_VALUE, MianzhuangConstants.STRENGTH_MAX_VALUE)){
            queryBuffer.append("pctAvgStrength=" + strangthInterval[0] + "&");
            queryBuffer.append("pctAvgStrength=" + strangthInterval[1] + "&");
        }

        if(hasIntervalFordouble(dustInterval, MianzhuangConstants.DUST_MIN_VALUE, MianzhuangConstants.DUST_MAX_VALUE)){
            queryBuffer.append("percentDust=" + dustInterval[0] + "&");
            queryBuffer.append("percentDust=" + dustInterval[1] + "&");
        }
        
        if(hasInterval(lengthInterval, MianzhuangConstants.LENGTH_MIN_VALUE, MianzhuangConstants.LENGTH_MAX_VALUE)){
            queryBuffer.append("pctAvgLength=" + lengthInterval[0] + "&");
            queryBuffer.append("pctAvgLength=" + lengthInterval[1] + "&");
        }

        if(hasInterval(wetInterval, MianzhuangConstants.WET_MIN_VALUE, MianzhuangConstants.WET_MAX_VALUE)){
            queryBuffer.append("percentWet=" + wetInterval[0] + "&");
            queryBuffer.append("percentWet=" + wetInterval[1] + "&");
        }
        
        if(wareHouse !=null && !wareHouse.isEmpty()){
            queryBuffer.append("warehouseName=" + HttpTools.encodeParam(wareHouse) + "&");
        }

        if(partyGroup !=null && !partyGroup.isEmpty()){
            queryBuffer.append("ownerName=" + HttpTools.encodeParam(partyGroup) + "&");
        }
        return queryBuffer.toString();
    }
    
    
    /**
     * A range counts as set unless it equals {low, high}, {low, low} or {high, high}, so a range
     * collapsed onto either bound also counts as unset. With bounds 0 and 100, {0,100}, {0,0} and
     * {100,100} give false, while {0,60} and {60,60} give true. Indexes 0 and 1 are read, so the
     * array needs at least two elements.
     */
    private boolean hasInterval(int[] value, int lowValue, int highValue) {
        return (value[0] != lowValue || value[1] != highValue)
                && (value[0] != lowValue || value[1] != lowValue)
                && (value[0] != highValue || value[1] != highValue);
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * Same test as hasInterval for the double-valued dust range. It uses exact != comparison, so a
     * value differing from a bound by any fraction counts as set.
     */
    private boolean hasIntervalFordouble(double[] value, double lowValue, double highValue) {
        return (value[0] != lowValue || value[1] != highValue)
                && (value[0] != lowValue || value[1] != lowValue)
                && (value[0] != highValue || value[1] != highValue);
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public String getWareHouse() {
        return wareHouse;
    }

    public void setWareHouse(String wareHouse) {
        this.wareHouse = wareHouse;
    }

    public String getPartyGroup() {
        return partyGroup;
    }

    public void setPartyGroup(String partyGroup) {
        this.partyGroup = partyGroup;
    }

    public String getSearchTerm() {
        return searchTerm;
    }

    public void setSearchTerm(String searchTerm) {
        this.searchTerm = searchTerm;
    }

    public String getBatchSort() {
        return batchSort;
    }

    public void setBatchSort(String batchSort) {
        this.batchSort = batchSort;
    }
    
    
}
