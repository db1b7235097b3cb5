// Stand-in (replacement) for the Baidu location SDK's Poi (the stand-in finds no POIs: getPoiList() is null).
package com.baidu.location;

public class Poi {
    private String id;
    private String name;
    private double rank;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getRank() {
        return rank;
    }
}
