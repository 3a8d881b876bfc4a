/*
 * One comparison row: a label and a code fixed at construction, plus up to four per-batch values
 * that start null and are filled through setters.
 */
package com.yt.mianzhuang.constants;

/**
 * 对比表的一行：名称、字段代码和最多四个批次的值。
 */
public class ComparisonModel {

    /**
     * label and code have no setters, so they cannot change after construction.
     */
    private String label;
    private String code;
    /**
     * One value per compared batch column; a column that was never set reads as null.
     */
    private String v1;
    private String v2;
    private String v3;
    private String v4;

    public ComparisonModel(String label, String code) {
        this.label = label;
        this.code = code;
    }

    public String getLabel() {
        return label;
    }

    public String getCode() {
        return code;
    }

    public String getV1() {
        return v1;
    }

    public void setV1(String v1) {
        this.v1 = v1;
    }

    public String getV2() {
        return v2;
    }

    public void setV2(String v2) {
        this.v2 = v2;
    }

    public String getV3() {
        return v3;
    }

    public void setV3(String v3) {
        this.v3 = v3;
    }

    public String getV4() {
        return v4;
    }

    public void setV4(String v4) {
        this.v4 = v4;
    }
}
