// Stand-in for Baidu location's LocationClientOption (the SDK locates through native code and
// Baidu's servers): how a client should locate, which does not change the stand-in's result.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    public void setOpenGps(boolean openGps) {
    }

    public void setTimeOut(int timeOut) {
    }

    public void setLocationMode(LocationMode locationMode) {
    }

    public void setCoorType(String coorType) {
    }
}
