/*
 * Holds a facility's id, name, information text, product count, batch list and its active,
 * deactive and hold counts. Equality and hashing use only facilityName, so two instances with the
 * same name match in sets and maps regardless of their other fields.
 */
package com.yt.mianzhuang.model;

import java.util.ArrayList;
import java.util.List;

public class WarehouseModel extends BaseModel   {

    private String  facilityName;
    
    /**
     * facilityId starts as an empty string rather than null; facilityName has no default.
     */
    private String facilityId = "";

    private String  information;

    private int productCount;
    
    /**
     * Starts as an empty list, and the getter returns this same list rather than a copy.
     */
    private List<BatchModel> batchlist = new ArrayList<BatchModel>();
    
    private int     activeCount;
    private int     deactiveCount;
    private int     holdCount;
    
    public String getFacilityId() {
        return facilityId;
    }

    public void setFacilityId(String facilityId) {
        this.facilityId = facilityId;
    }

    public String getInformation() {
        return information;
    }

    public void setInformation(String information) {
        this.information = information;
    }

    public String getFacilityName() {
        return facilityName;
    }

    public void setFacilityName(String facilityName) {
        this.facilityName = facilityName;
    }

    public int getProductCount() {
        return productCount;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    public List<BatchModel> getBatchlist() {
        return batchlist;
    }

    public void setBatchlist(List<BatchModel> batchlist) {
        this.batchlist = batchlist;
    }

    public int getActiveCount() {
        return activeCount;
    }

    public void setActiveCount(int activeCount) {
        this.activeCount = activeCount;
    }

    public int getDeactiveCount() {
        return deactiveCount;
    }

    public void setDeactiveCount(int deactiveCount) {
        this.deactiveCount = deactiveCount;
    }

    public int getHoldCount() {
        return holdCount;
    }

    public void setHoldCount(int holdCount) {
        this.holdCount = holdCount;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof WarehouseModel) {
            return ((WarehouseModel) o).getFacilityName().equals(getFacilityName());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return getFacilityName().hashCode();
    }
    
    
    
}
