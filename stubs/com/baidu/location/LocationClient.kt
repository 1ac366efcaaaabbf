// Stand-in for the Baidu location SDK: while started, LocationClient passes on fixes of Android's own
// GPS provider (last known fix at start, then updates every scanSpan ms on the main looper) as BDLocation.
package com.baidu.location

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import java.util.concurrent.CopyOnWriteArrayList

class LocationClientOption {
    enum class LocationMode { Hight_Accuracy }

    var locationMode: LocationMode = LocationMode.Hight_Accuracy
    var coorType: String? = null

    /** Milliseconds between fixes while started. */
    var scanSpan: Int = 0
    var isOpenGps: Boolean = false
    internal var needAddress: Boolean = false

    fun setIsNeedAddress(isNeedAddress: Boolean) {
        needAddress = isNeedAddress
    }
}

/** A fix. Address parts are null unless the option asked for an address; then they come from the
 *  Location's extras ("city", "district", "street") when present, else empty strings. */
class BDLocation {
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var city: String? = null
    var district: String? = null
    var street: String? = null
}

abstract class BDAbstractLocationListener {
    abstract fun onReceiveLocation(location: BDLocation?)
}

class LocationClient(context: Context) {
    private val locationManager =
        (context.applicationContext ?: context).getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val handler = Handler(Looper.getMainLooper())
    private val listeners = CopyOnWriteArrayList<BDAbstractLocationListener>()

    var locOption: LocationClientOption = LocationClientOption()
    var isStarted: Boolean = false
        private set

    private val gpsListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            if (isStarted) deliver(location)
        }

        override fun onProviderEnabled(provider: String) {}
        override fun onProviderDisabled(provider: String) {}

        @Deprecated("Deprecated in Java")
        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
    }

    fun registerLocationListener(listener: BDAbstractLocationListener?) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener)
    }

    /** Does nothing when already started. Without location permission (or without a GPS provider)
     *  it stays stopped, so a later start() can try again. */
    fun start() {
        if (isStarted) return
        try {
            locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER, locOption.scanSpan.coerceAtLeast(0).toLong(), 0f,
                gpsListener, Looper.getMainLooper()
            )
        } catch (e: SecurityException) {
            return
        } catch (e: IllegalArgumentException) {
            return
        }
        isStarted = true
        val last = try {
            locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
        } catch (e: SecurityException) {
            null
        }
        if (last != null) handler.post { if (isStarted) deliver(last) }
    }

    fun stop() {
        if (!isStarted) return
        isStarted = false
        locationManager.removeUpdates(gpsListener)
    }

    private fun deliver(location: Location) {
        val extras = location.extras
        val withAddress = locOption.needAddress
        val fix = BDLocation().apply {
            latitude = location.latitude
            longitude = location.longitude
            if (withAddress) {
                city = extras?.getString("city") ?: ""
                district = extras?.getString("district") ?: ""
                street = extras?.getString("street") ?: ""
            }
        }
        for (listener in listeners) listener.onReceiveLocation(fix)
    }
}
