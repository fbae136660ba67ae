/*
 * Holds the colors, top padding, text styles and optional asset name for news list cells, and
 * carries them across Android Parcel boundaries. The Parcel constructor reads fields in exactly
 * the order writeToParcel writes them: four ints, then twelve nested TextViewStyleConfiguration
 * parcelables, then a nullable string. CREATOR gives Android that constructor for rebuilding
 * instances and an array factory. Adding, removing or reordering a field means changing both
 * sequences together, or later values are read from the wrong positions.
 */
package fi.selbenix.maggio.library.news.configuration

import android.os.Parcel
import android.os.Parcelable
import fi.selbenix.maggio.library.model.TextViewStyleConfiguration

public data class NewsListCellStyleConfiguration(
    val backgroundColor: Int,
    val firstRowPaddingTop: Int,
    val sectionDividerBackgroundColor: Int,
    val featureBackgroundColor: Int,
    val feedTitleStyle: TextViewStyleConfiguration,
    val titleStyle: TextViewStyleConfiguration,
    val dateStyle: TextViewStyleConfiguration,
    val summaryStyle: TextViewStyleConfiguration,
    val kickerStyle: TextViewStyleConfiguration,
    val statusLabelStyle: TextViewStyleConfiguration,
    val statusLabelOverlayStyle: TextViewStyleConfiguration,
    val listGroupTitleStyle: TextViewStyleConfiguration,
    val listItemDateStyle: TextViewStyleConfiguration,
    val listItemTitleStyle: TextViewStyleConfiguration,
    val sectionDividerTitleStyle: TextViewStyleConfiguration,
    val bylineStyle: TextViewStyleConfiguration,
    val noAccessItemAsset: String?,
) : Parcelable {

    /**
     * The suppression covers the class-loader overload of readParcelable, which is deprecated on
     * newer API levels. Each style is forced non-null with !!, so a parcel holding null for any
     * style throws a NullPointerException here rather than building a partial object.
     */
    @Suppress("DEPRECATION")
    constructor(parcel: Parcel) : this(
        backgroundColor = parcel.readInt(),
        firstRowPaddingTop = parcel.readInt(),
        sectionDividerBackgroundColor = parcel.readInt(),
        featureBackgroundColor = parcel.readInt(),
        feedTitleStyle = parcel.readParcelable(TextViewStyleConfiguration::class.java.classLoader)!!,
        titleStyle = parcel.readParcelable(TextViewStyleConfiguration::class.java.classLoader)!!,
        dateStyle = parcel.readParcelable(TextViewStyleConfiguration::class.java.classLoader)!!,
        summaryStyle = parcel.readParcelable(TextViewStyleConfiguration::class.java.classLoader)!!,
        kickerStyle = parcel.readParcelable(TextViewStyleConfiguration::class.java.classLoader)!!,
        statusLabelStyle = parcel.readParcelable(TextViewStyleConfiguration::class.java.classLoader)!!,
        statusLabelOverlayStyle = parcel.readParcelable(TextViewStyleConfiguration::class.java.classLoader)!!,
        listGroupTitleStyle = parcel.readParcelable(TextViewStyleConfiguration::class.java.classLoader)!!,
        listItemDateStyle = parcel.readParcelable(TextViewStyleConfiguration::class.java.classLoader)!!,
        listItemTitleStyle = parcel.readParcelable(TextViewStyleConfiguration::class.java.classLoader)!!,
        sectionDividerTitleStyle = parcel.readParcelable(TextViewStyleConfiguration::class.java.classLoader)!!,
        bylineStyle = parcel.readParcelable(TextViewStyleConfiguration::class.java.classLoader)!!,
        noAccessItemAsset = parcel.readString(),
    )

    /**
     * Write order must mirror the Parcel constructor one to one. The flags are passed unchanged to
     * every nested style.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(backgroundColor)
        parcel.writeInt(firstRowPaddingTop)
        parcel.writeInt(sectionDividerBackgroundColor)
        parcel.writeInt(featureBackgroundColor)
        parcel.writeParcelable(feedTitleStyle, flags)
        parcel.writeParcelable(titleStyle, flags)
        parcel.writeParcelable(dateStyle, flags)
        parcel.writeParcelable(summaryStyle, flags)
        parcel.writeParcelable(kickerStyle, flags)
        parcel.writeParcelable(statusLabelStyle, flags)
        parcel.writeParcelable(statusLabelOverlayStyle, flags)
        parcel.writeParcelable(listGroupTitleStyle, flags)
        parcel.writeParcelable(listItemDateStyle, flags)
        parcel.writeParcelable(listItemTitleStyle, flags)
        parcel.writeParcelable(sectionDividerTitleStyle, flags)
        parcel.writeParcelable(bylineStyle, flags)
        // writeString accepts null and readString gives null back, so a missing asset survives the
        // round trip.
        parcel.writeString(noAccessItemAsset)
    }

    /**
     * Zero means none of the contents carry file descriptors.
     */
    override fun describeContents(): Int = 0

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Android looks up
     * when unparcelling this type.
     */
    public companion object CREATOR : Parcelable.Creator<NewsListCellStyleConfiguration> {
        override fun createFromParcel(parcel: Parcel): NewsListCellStyleConfiguration = NewsListCellStyleConfiguration(parcel)
        /**
         * Gives Android an array of the requested size filled with nulls.
         */
        override fun newArray(size: Int): Array<NewsListCellStyleConfiguration?> = arrayOfNulls(size)
    }
}
