// Stand-in for Baidu location's LocationClient: a desktop JVM has no GPS and no Baidu server. After
// start() it posts one result on the main looper to the registered listeners: a GPS fix (type 61)
// at the place setMockLocation() gave, or "no fix" (type 62) when none was given.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private static Double mockLatitude;
    private static Double mockLongitude;

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;

    private final Runnable deliverLocation = new Runnable() {
        @Override
        public void run() {
            BDLocation location = mockLatitude == null
                    ? new BDLocation(62, 0, 0)
                    : new BDLocation(61, mockLatitude, mockLongitude);
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
    }

    /** Where the device is from now on. */
    public static void setMockLocation(double latitude, double longitude) {
        mockLatitude = latitude;
        mockLongitude = longitude;
    }

    /** The device can no longer locate itself. */
    public static void clearMockLocation() {
        mockLatitude = null;
        mockLongitude = null;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(deliverLocation);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(deliverLocation);
    }

    public boolean isStarted() {
        return started;
    }
}
