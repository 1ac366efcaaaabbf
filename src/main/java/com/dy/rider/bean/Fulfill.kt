/*
 * Holds nineteen nullable strings and one Int, and lets the record pass between Android components
 * as a Parcelable. writeToParcel writes all twenty fields in declaration order, and the secondary
 * constructor reads them back in that same order. CREATOR's createFromParcel calls that
 * constructor, so the write list, the read list and the property list must always change together.
 */
package com.dy.rider.bean

import android.os.Parcel
import android.os.Parcelable

data class Fulfill(
    val car_park_name:String?,
    val consume_time:String?,
    val direction_type:String?,
    val end_address:String?,
    val end_address_lat:String?,
    val end_address_lng:String?,
    val flow_driver_type:Int,
    val km_driver_accept_order_time:String?,
    val accept_time:String?,
    val km_driver_pickup_time_end:String?,
    val km_driver_pickup_time_start:String?,
    val km_pick_up_distance:String?,
    val order_name:String?,
    val order_no:String?,
    val plan_arrival_time:String?,
    val remark:String?,
    val start_address:String?,
    val start_address_lat:String?,
    val start_address_lng:String?,
    val start_time:String?
):Parcelable {
    /**
     * Values are read by position, with the Int as the seventh value to match writeToParcel.
     * Adding, removing or reordering a field here without the same change there shifts every later
     * value into the wrong property.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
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
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(car_park_name)
        parcel.writeString(consume_time)
        parcel.writeString(direction_type)
        parcel.writeString(end_address)
        parcel.writeString(end_address_lat)
        parcel.writeString(end_address_lng)
        // This field is written as an Int rather than a string, so the constructor must call
        // readInt at this same position or every later read falls out of step.
        parcel.writeInt(flow_driver_type)
        parcel.writeString(km_driver_accept_order_time)
        parcel.writeString(accept_time)
        parcel.writeString(km_driver_pickup_time_end)
        parcel.writeString(km_driver_pickup_time_start)
        parcel.writeString(km_pick_up_distance)
        parcel.writeString(order_name)
        parcel.writeString(order_no)
        parcel.writeString(plan_arrival_time)
        parcel.writeString(remark)
        parcel.writeString(start_address)
        parcel.writeString(start_address_lat)
        parcel.writeString(start_address_lng)
        parcel.writeString(start_time)
    }

    /**
     * Returns 0 because no field is a file descriptor that needs special marshalling.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android's Parcelable contract looks up a static field named CREATOR to rebuild instances, so
     * this companion's name must stay as it is.
     */
    companion object CREATOR : Parcelable.Creator<Fulfill> {
        override fun createFromParcel(parcel: Parcel): Fulfill {
            return Fulfill(parcel)
        }

        override fun newArray(size: Int): Array<Fulfill?> {
            // Returns an array of the requested size whose slots all start as null.
            return arrayOfNulls(size)
        }
    }

}
