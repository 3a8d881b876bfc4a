/*
 * Plain holder for one scan result: the scanned code text, the batch number and two nested objects
 * for package and batch-package data, each with a getter and setter.
 */
package com.yt.mianzhuang.model;

/**
 * 扫码结果：二维码、批号、包信息和检验数据。
 */
public class ScanModel {

    private String qrCode;
    private String batchNo;
    private CodeInfo packageInfo;
    private BatchPackage batchPackage;

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public CodeInfo getPackageInfo() {
        return packageInfo;
    }

    public void setPackageInfo(CodeInfo packageInfo) {
        this.packageInfo = packageInfo;
    }

    public BatchPackage getBatchPackage() {
        return batchPackage;
    }

    public void setBatchPackage(BatchPackage batchPackage) {
        this.batchPackage = batchPackage;
    }
}
