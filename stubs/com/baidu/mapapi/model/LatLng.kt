// Stand-in for the Baidu map SDK's coordinate pair (degrees).
package com.baidu.mapapi.model

class LatLng(val latitude: Double, val longitude: Double)
