// Stand-in for the Baidu route search SDK: a biking search answers with one route line whose
// distance is the straight-line (haversine) distance in metres between the two nodes.
package com.baidu.mapapi.search.route

import android.os.Handler
import android.os.Looper
import com.baidu.mapapi.model.LatLng
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

class PlanNode private constructor(val location: LatLng?) {
    companion object {
        @JvmStatic
        fun withLocation(location: LatLng?): PlanNode = PlanNode(location)
    }
}

/** Each setter changes this option and returns it, so it works both chained and as statements. */
class BikingRoutePlanOption {
    var fromNode: PlanNode? = null
        private set
    var toNode: PlanNode? = null
        private set
    var ridingTypeValue: Int = 0
        private set

    fun from(node: PlanNode?): BikingRoutePlanOption = apply { fromNode = node }
    fun to(node: PlanNode?): BikingRoutePlanOption = apply { toNode = node }
    fun ridingType(type: Int): BikingRoutePlanOption = apply { ridingTypeValue = type }
}

class RoutePlanSearch private constructor() {
    private val handler = Handler(Looper.getMainLooper())
    private var listener: OnGetRoutePlanResultListener? = null
    private var destroyed = false

    fun setOnGetRoutePlanResultListener(listener: OnGetRoutePlanResultListener?) {
        this.listener = listener
    }

    /**
     * Answers later on the main looper, like a network search would. A missing node gives a
     * result without route lines (getRouteLines() == null).
     */
    fun bikingSearch(option: BikingRoutePlanOption?): Boolean {
        if (destroyed || option == null) return false
        val from = option.fromNode?.location
        val to = option.toNode?.location
        val result = BikingRouteResult(
            if (from == null || to == null) null else listOf(BikingRouteLine(haversineMetres(from, to)))
        )
        handler.post { if (!destroyed) listener?.onGetBikingRouteResult(result) }
        return true
    }

    fun destroy() {
        destroyed = true
        listener = null
        handler.removeCallbacksAndMessages(null)
    }

    companion object {
        private const val EARTH_RADIUS_M = 6371000.0

        @JvmStatic
        fun newInstance(): RoutePlanSearch = RoutePlanSearch()

        /** Great-circle distance on a sphere of radius 6 371 000 m, rounded to whole metres. */
        @JvmStatic
        fun haversineMetres(a: LatLng, b: LatLng): Int {
            val lat1 = Math.toRadians(a.latitude)
            val lat2 = Math.toRadians(b.latitude)
            val dLat = lat2 - lat1
            val dLng = Math.toRadians(b.longitude - a.longitude)
            val h = sin(dLat / 2) * sin(dLat / 2) + cos(lat1) * cos(lat2) * sin(dLng / 2) * sin(dLng / 2)
            return (2 * EARTH_RADIUS_M * asin(min(1.0, sqrt(h)))).roundToInt()
        }
    }
}
