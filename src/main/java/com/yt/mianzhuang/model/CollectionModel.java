/*
 * Adapts a collection record to BatchModel: setters named after the collection fields forward to
 * the BatchModel setters, so a filled-in instance reads like any other batch.
 */
package com.yt.mianzhuang.model;

/**
 * 收藏的批次，旧版字段名写入 BatchModel 对应的字段。
 */
public class CollectionModel extends BatchModel {

    /**
     * Kept only on this subclass; nothing here passes it on to BatchModel.
     */
    private String description;

    public void setDescription(String description) {
        this.description = description;
    }

    public void setInventoryStatusId(String inventoryStatusId) {
        setInventorySatus(inventoryStatusId);
    }

    public void setPriceType(String priceType) {
        setPrizeType(priceType);
    }

    public void setPrice(double price) {
        setDefaultPrice(price);
    }

    public void setWarehouseName(String warehouseName) {
        setWareHouseName(warehouseName);
    }

    public void setWeightGross(String weightGross) {
        // Converts the text to a number; null throws NullPointerException and non-numeric text
        // throws NumberFormatException.
        setWeightGross(Double.parseDouble(weightGross));
    }
}
