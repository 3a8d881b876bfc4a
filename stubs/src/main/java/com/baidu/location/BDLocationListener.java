// Stand-in for Baidu location's BDLocationListener (the SDK locates through native code and
// Baidu's servers): told each location result.
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
