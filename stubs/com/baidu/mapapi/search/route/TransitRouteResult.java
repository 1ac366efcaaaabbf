// Stand-in for a Baidu route result type the app only names in listener overrides; never produced.
package com.baidu.mapapi.search.route;

public class TransitRouteResult {
}
