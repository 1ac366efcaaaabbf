/*
 * Unit checks of two helpers: calcTimeDiff's count of whole minutes from a formatted time, and
 * bdToGaoDe's coordinate order and values.
 */
package com.dy.rider.ui.work

import com.dy.rider.utils.ExternalMapAppUtil
import com.dy.rider.utils.calcTimeDiff
import org.junit.Assert.assertEquals
import org.junit.Test
import java.text.SimpleDateFormat
import java.util.Date

class RulesTest {
    @Test
    fun calcTimeDiffCountsWholeMinutesForTheFiveMinuteCancelRule() {
        // Times are formatted to the minute only, with no year or seconds, and the counts of 5 and
        // 6 still come back exact.
        val fmt = SimpleDateFormat("MM-dd HH:mm")
        val now = System.currentTimeMillis()
        // cancel is refused only above 5
        assertEquals(5L, calcTimeDiff(fmt.format(Date(now - 5 * 60_000))))
        assertEquals(6L, calcTimeDiff(fmt.format(Date(now - 6 * 60_000))))
    }

    @Test
    fun bdToGaoDeGivesLongitudeThenLatitude() {
        val gcj = ExternalMapAppUtil.bdToGaoDe(39.915, 116.404)
        // Index 0 is the longitude and index 1 the latitude, each within 1e-6.
        assertEquals(116.397627, gcj[0], 1e-6)
        assertEquals(39.908657, gcj[1], 1e-6)
    }
}
