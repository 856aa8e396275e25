/*
 * Vendor code and name made Parcelable so a Vendor can travel as an Intent extra. Fields are
 * written and read in the same order, code first. Reading throws if the parcel holds null where a
 * string is expected.
 */
package com.taltedex.pandora.verticals.data.api.model

import android.os.Parcel
import android.os.Parcelable

class Vendor(val code: String, val name: String) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(code)
        dest.writeString(name)
    }

    /**
     * Naming the companion CREATOR provides the static CREATOR field that Android looks up to
     * rebuild a Vendor.
     */
    companion object CREATOR : Parcelable.Creator<Vendor> {
        override fun createFromParcel(source: Parcel) = Vendor(source.readString()!!, source.readString()!!)

        override fun newArray(size: Int) = arrayOfNulls<Vendor>(size)
    }
}
