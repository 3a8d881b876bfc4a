/*
 * Plain holder for one filter option: a code, the text shown for it and whether it is selected.
 */
package com.yt.mianzhuang.model;

/**
 * 筛选条件的一项：代码、显示值和是否选中。
 */
public class FilterModel {

    /**
     * Left null by the sub-area parsing in SearchFragment, which fills in only filterValue.
     */
    private String filterCode;
    private String filterValue;
    /**
     * Selection flag; it defaults to false.
     */
    private boolean filterStatus;

    public String getFilterCode() {
        return filterCode;
    }

    public void setFilterCode(String filterCode) {
        this.filterCode = filterCode;
    }

    public String getFilterValue() {
        return filterValue;
    }

    public void setFilterValue(String filterValue) {
        this.filterValue = filterValue;
    }

    public boolean isFilterStatus() {
        return filterStatus;
    }

    public void setFilterStatus(boolean filterStatus) {
        this.filterStatus = filterStatus;
    }
}
