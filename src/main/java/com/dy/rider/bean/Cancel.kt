/*
 * Holds a cancelled order's text fields as nullable strings and makes them Parcelable for passing
 * between Android components; writeToParcel and the Parcel constructor, reached through CREATOR,
 * must handle the eleven fields in the same order.
 */
package com.dy.rider.bean

import android.os.Parcel
import android.os.Parcelable

data class Cancel(
    val accept_time: String?,
    val cancel_time: String?,
    val car_park_name: String?,
    val detail: String?,
    val direction_type: String?,
    val end_address: String?,
    val km_pick_up_distance: String?,
    val order_name: String?,
    val order_no: String?,
    val remark: String?,
    val start_address: String?
):Parcelable {
    /**
     * Reads fields in primary-constructor order; a null written string comes back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()) {
    }

    /**
     * Keep this order identical to the reads above, or values land in the wrong fields when
     * rebuilt.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(accept_time)
        parcel.writeString(cancel_time)
        parcel.writeString(car_park_name)
        parcel.writeString(detail)
        parcel.writeString(direction_type)
        parcel.writeString(end_address)
        parcel.writeString(km_pick_up_distance)
        parcel.writeString(order_name)
        parcel.writeString(order_no)
        parcel.writeString(remark)
        parcel.writeString(start_address)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this object by the name CREATOR to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<Cancel> {
        override fun createFromParcel(parcel: Parcel): Cancel {
            return Cancel(parcel)
        }

        override fun newArray(size: Int): Array<Cancel?> {
            return arrayOfNulls(size)
        }
    }
}
