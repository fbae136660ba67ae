/*
 * Holds the display names for accessible and inaccessible product groups. It can be read by Gson
 * and passed between components through a Parcel.
 */
package fi.selbenix.maggio.library.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ProductAccessGroupDisplay(
    @SerializedName("accessible_group_name")
    val accessibleGroupName: String,
    @SerializedName("inaccessible_group_name")
    val inaccessibleGroupName: String
) : Parcelable {

    /**
     * Reads in the same order that writeToParcel writes. A null string makes !! throw.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(accessibleGroupName)
        parcel.writeString(inaccessibleGroupName)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so the Parcelable machinery can find it.
     */
    companion object CREATOR : Parcelable.Creator<ProductAccessGroupDisplay> {
        override fun createFromParcel(parcel: Parcel): ProductAccessGroupDisplay {
            return ProductAccessGroupDisplay(parcel)
        }

        override fun newArray(size: Int): Array<ProductAccessGroupDisplay?> {
            return arrayOfNulls(size)
        }
    }
}
