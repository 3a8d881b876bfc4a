/*
 * Groups one owner, warehouse, price type, default price and saleable value with a list of product
 * ids, so that one object can describe the same change for many products. Callers fill the list
 * through its getter or setter and read every value back through plain accessors that do no
 * checks.
 */
package com.yt.mianzhuang.model.improvement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BatchUpdateModel implements Serializable {

    /**
     * The list starts empty and mutable, so callers can add ids through getProductIdList() without
     * a null check. The getter hands back this same list, so additions show up in the model.
     * setProductIdList can still replace it with null.
     */
    private List<String> productIdList = new ArrayList<String>();
    private String ownerId;
    private String warehouseId;
    private String priceType;
    /**
     * This is a boxed Double, so it is null after the no-argument constructor until a setter
     * stores a value.
     */
    private Double defaultPrice;
    private String isSaleable;

    public BatchUpdateModel() {
    }

    /**
     * The primitive defaultPrice is autoboxed into the Double field, so this constructor never
     * leaves the price null. Note the parameter is spelled wareHouseId, while the field is
     * warehouseId.
     */
    public BatchUpdateModel(String ownerId, String wareHouseId, String priceType, double defaultPrice, String isSaleable) {
        this.ownerId = ownerId;
        this.warehouseId = wareHouseId;
        this.priceType = priceType;
        this.defaultPrice = defaultPrice;
        this.isSaleable = isSaleable;
    }

    public List<String> getProductIdList() {
        return productIdList;
    }

    public void setProductIdList(List<String> productIdList) {
        this.productIdList = productIdList;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getWarehouseId() {
        return warehouseId;
    }

    public void setWarehouseId(String warehouseId) {
        this.warehouseId = warehouseId;
    }

    public String getPriceType() {
        return priceType;
    }

    public void setPriceType(String priceType) {
        this.priceType = priceType;
    }

    public Double getDefaultPrice() {
        return defaultPrice;
    }

    public void setDefaultPrice(Double defaultPrice) {
        this.defaultPrice = defaultPrice;
    }

    public String getIsSaleable() {
        return isSaleable;
    }

    public void setIsSaleable(String isSaleable) {
        this.isSaleable = isSaleable;
    }
}
