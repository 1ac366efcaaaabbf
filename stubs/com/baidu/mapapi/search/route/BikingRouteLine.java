// Stand-in for one Baidu biking route line: its length in metres.
package com.baidu.mapapi.search.route;

public class BikingRouteLine {
    private final int distance;

    public BikingRouteLine(int distance) {
        this.distance = distance;
    }

    public int getDistance() {
        return distance;
    }
}
