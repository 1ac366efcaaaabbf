// Stand-in for the Baidu biking route result (Java so the Java listener compiles without Kotlin output).
package com.baidu.mapapi.search.route;

import java.util.List;

public class BikingRouteResult {
    private final List<BikingRouteLine> routeLines;

    public BikingRouteResult(List<BikingRouteLine> routeLines) {
        this.routeLines = routeLines;
    }

    /** The found routes, or null when there is none. */
    public List<BikingRouteLine> getRouteLines() {
        return routeLines;
    }
}
