// Stand-in (replacement) for the Baidu location SDK's BDLocation: one fix taken from Android's LocationManager.
package com.baidu.location;

import java.util.List;

public class BDLocation {
    /**
     * These codes differ from the Baidu SDK's (61 GPS, 161 network, 62 criteria, 63 network
     * exception, 66 offline, 167 server error).
     */
    public static final int TypeGpsLocation = 1;
    public static final int TypeNetWorkLocation = 2;
    public static final int TypeOffLineLocation = 3;
    public static final int TypeServerError = 4;
    public static final int TypeNetWorkException = 5;
    public static final int TypeCriteriaException = 6;

    int locType;
    String time;
    double latitude;
    double longitude;
    float radius;
    float speed;
    int satelliteNumber;
    double altitude;
    float direction;
    String addrStr = "";

    public String getTime() {
        return time;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    /** km/h */
    public float getSpeed() {
        return speed;
    }

    public int getSatelliteNumber() {
        return satelliteNumber;
    }

    public double getAltitude() {
        return altitude;
    }

    public float getDirection() {
        return direction;
    }

    public String getAddrStr() {
        return addrStr;
    }

    /** the operator is unknown to the stand-in */
    public int getOperators() {
        return 0;
    }

    public String getLocationDescribe() {
        return addrStr;
    }

    /**
     * Always null here, even when POIs were requested; the Baidu SDK fills this list when the
     * option asks for POIs.
     */
    public List<Poi> getPoiList() {
        return null;
    }
}
