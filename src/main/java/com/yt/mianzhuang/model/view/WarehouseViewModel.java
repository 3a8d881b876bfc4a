/*
 * Plain serializable holder for one party's stock figures: an identifier, a name and three integer
 * counts, each read and written through its own getter and setter with no checks or derived
 * values.
 */
package com.yt.mianzhuang.model.view;

import java.io.Serializable;

/**
 * 库存管理页面
 */

public class WarehouseViewModel implements Serializable {

    private String partyId;

    private String wareHouseName;

    /**
     * The counts are primitive ints, so a count that is never set reads as 0 rather than null; a
     * caller cannot tell an unset count from a real zero.
     */
    private int inSaleNum;

    private int hasSaledNum;

    private int unknowNum;

    public String getPartyId() {
        return partyId;
    }

    public void setPartyId(String partyId) {
        this.partyId = partyId;
    }

    public String getWareHouseName() {
        return wareHouseName;
    }

    public void setWareHouseName(String wareHouseName) {
        this.wareHouseName = wareHouseName;
    }

    public int getInSaleNum() {
        return inSaleNum;
    }

    public void setInSaleNum(int inSaleNum) {
        this.inSaleNum = inSaleNum;
    }

    public int getHasSaledNum() {
        return hasSaledNum;
    }

    public void setHasSaledNum(int hasSaledNum) {
        this.hasSaledNum = hasSaledNum;
    }

    public int getUnknowNum() {
        return unknowNum;
    }

    public void setUnknowNum(int unknowNum) {
        this.unknowNum = unknowNum;
    }
}
