/*
 * Holds one group in the my-batches view: its id, name, type and location, the batch count for
 * each status, and the warehouses in the group, all through simple accessors.
 */
package com.yt.mianzhuang.model.view;

import com.yt.mianzhuang.model.WarehouseModel;

import java.util.List;

/**
 * 我的批次中的一个仓库分组或地区分组，带各状态的批次数。
 */
public class MyBatchViewModel {

    private String id;
    private String name;
    private String type;
    /**
     * Can be set here but has no getter.
     */
    private String location;
    /**
     * Counts of active, deactive and hold batches; all start at 0.
     */
    private int activeCount;
    private int deactiveCount;
    private int holdCount;
    /**
     * The setter stores and the getter returns the list itself, so changes made on either side are
     * shared.
     */
    private List<WarehouseModel> wareHouses;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setLocation(String location) {
        this.location = location;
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

    public List<WarehouseModel> getWareHouses() {
        return wareHouses;
    }

    public void setWareHouses(List<WarehouseModel> wareHouses) {
        this.wareHouses = wareHouses;
    }
}
