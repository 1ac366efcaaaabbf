/*
 * Finds which of two map apps are installed and opens a riding route in the chosen one through its
 * URI scheme. getMapApps supplies the names to offer. goToGaoDeMap expects GCJ-02 coordinates,
 * which bdToGaoDe can produce from BD-09 points, and goToBaiduMap expects BD-09. Both pin the
 * intent to the app's package, so no chooser appears.
 */
package com.dy.rider.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Route navigation through the installed external map apps (GaoDe, Baidu).
 */
object ExternalMapAppUtil {

    private const val GAODE_PACKAGE = "com.autonavi.minimap"
    private const val BAIDU_PACKAGE = "com.baidu.BaiduMap"

    /**
     * Display names of the installed map apps, or null when none is installed.
     */
    fun getMapApps(context: Context): MutableList<String>? {
        val apps = mutableListOf<String>()
        if (isInstalled(context, GAODE_PACKAGE)) apps.add("高德地图")
        if (isInstalled(context, BAIDU_PACKAGE)) apps.add("百度地图")
        // An empty result becomes null, so callers test for null to learn that no map app exists.
        return if (apps.isEmpty()) null else apps
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not found, and that maps
     * to false.
     */
    private fun isInstalled(context: Context, packageName: String): Boolean = try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    /**
     * BD-09 to GCJ-02. Returns [longitude, latitude].
     */
    fun bdToGaoDe(lat: Double, lng: Double): DoubleArray {
        val xPi = Math.PI * 3000.0 / 180.0
        val x = lng - 0.0065
        val y = lat - 0.006
        val z = sqrt(x * x + y * y) - 0.00002 * sin(y * xPi)
        val theta = atan2(y, x) - 0.000003 * cos(x * xPi)
        // The order is swapped: arguments come as (lat, lng), but index 0 of the result is the
        // longitude and index 1 the latitude.
        return doubleArrayOf(z * cos(theta), z * sin(theta))
    }

    /**
     * Riding route in GaoDe; coordinates are GCJ-02.
     */
    fun goToGaoDeMap(
        context: Context, sName: String, sLat: String, sLng: String,
        dName: String, dLat: String, dLng: String, appName: String
    ) {
        // Place names are URI-encoded because they may hold spaces or '&'; coordinate strings are
        // inserted exactly as given.
        val uri = "amapuri://route/plan/?sourceApplication=${Uri.encode(appName)}" +
                "&slat=$sLat&slon=$sLng&sname=${Uri.encode(sName)}" +
                "&dlat=$dLat&dlon=$dLng&dname=${Uri.encode(dName)}&dev=0&t=3"
        start(context, Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(GAODE_PACKAGE))
    }

    /**
     * Riding route in Baidu; coordinates are BD-09.
     */
    fun goToBaiduMap(
        context: Context, sName: String, sLat: String, sLng: String,
        dName: String, dLat: String, dLng: String
    ) {
        val uri = "baidumap://map/direction?origin=latlng:$sLat,$sLng|name:${Uri.encode(sName)}" +
                "&destination=latlng:$dLat,$dLng|name:${Uri.encode(dName)}&coord_type=bd09ll&mode=riding"
        start(context, Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(BAIDU_PACKAGE))
    }

    private fun start(context: Context, intent: Intent) {
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; if the
        // pinned package cannot handle the intent, startActivity throws ActivityNotFoundException.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
