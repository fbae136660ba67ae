/*
 * Config text style that can travel in a Parcel. writeToParcel writes the fields in declaration
 * order and the Parcel constructor reads them back in the same order, so the two must change
 * together.
 */
package fi.selbenix.maggio.library.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A text style as the app config gives it: font name, size in sp, line height mode, ARGB color
 * and upper-casing.
 */
data class TextViewStyleConfiguration(
    val fontName: String,
    val fontSize: Float,
    val lineHeightMode: LineHeightMode,
    val color: Int,
    val uppercase: Boolean = false,
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readFloat(),
        LineHeightMode.values()[parcel.readInt()],
        parcel.readInt(),
        parcel.readInt() != 0,
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fontName)
        parcel.writeFloat(fontSize)
        // The enum is written by ordinal, so reordering LineHeightMode's constants changes how
        // existing parcels are read.
        parcel.writeInt(lineHeightMode.ordinal)
        parcel.writeInt(color)
        // The boolean is written as 1 or 0, and the reader treats any nonzero value as true.
        parcel.writeInt(if (uppercase) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<TextViewStyleConfiguration> {
        override fun createFromParcel(parcel: Parcel) = TextViewStyleConfiguration(parcel)

        override fun newArray(size: Int) = arrayOfNulls<TextViewStyleConfiguration>(size)
    }
}
