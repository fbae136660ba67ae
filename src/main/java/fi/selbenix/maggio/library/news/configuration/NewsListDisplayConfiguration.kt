/*
 * Holds the settings for drawing a news list: a layout-type string, a background colour, two
 * boolean switches and a set of per-cell-kind style configurations, and carries them across
 * Android Parcels. Writing goes through writeToParcel and reading goes back through the CREATOR
 * companion into the Parcel constructor. Both walk the fields in the same fixed order. The layout
 * string is stored raw and is turned into a NewsListColumnsLayoutStyle only when
 * getListLayoutColumnsStyle is called.
 */
package fi.selbenix.maggio.library.news.configuration

import android.os.Parcel
import android.os.Parcelable
import fi.selbenix.maggio.library.news.styles.NewsListColumnsLayoutStyle

/**
 * The cell-style parameters are nested Parcelables, and their declaration order here is the order
 * both parcel methods rely on. listLayoutType stays private so callers reach it only through the
 * enum conversion.
 */
data class NewsListDisplayConfiguration(
    private val listLayoutType: String,
    val listBackgroundColor: Int,
    val showSectionTitles: Boolean,
    val compactCellStyle: NewsListCellStyleConfiguration,
    val regularCellStyle: NewsListCellStyleConfiguration,
    val bigSuperwideImageCellStyle: NewsListCellStyleConfiguration,
    val bigSuperwideNoImageCellStyle: NewsListCellStyleConfiguration,
    val bigRegularImageCellStyle: NewsListCellStyleConfiguration,
    val bigRegularNoImageCellStyle: NewsListCellStyleConfiguration,
    val bigCompactImageCellStyle: NewsListCellStyleConfiguration,
    val bigCompactNoImageCellStyle: NewsListCellStyleConfiguration,
    val smallCompactCellStyle: NewsListCellStyleConfiguration,
    val smallCompactNoImageCellStyle: NewsListCellStyleConfiguration,
    val smallRegularCellStyle: NewsListCellStyleConfiguration,
    val smallSuperwideCellStyle: NewsListCellStyleConfiguration,
    val featuredCompactCellStyle: NewsListCellStyleConfiguration,
    val featuredRegularCellStyle: NewsListCellStyleConfiguration,
    val featuredSuperwideCellStyle: NewsListCellStyleConfiguration,
    val smallGroupItemCompactCellStyle: NewsListCellStyleConfiguration,
    val smallGroupItemRegularCellStyle: NewsListCellStyleConfiguration,
    val smallGroupItemSuperwideCellStyle: NewsListCellStyleConfiguration,
    val fullWidthTextItemCompactCellStyle: NewsListCellStyleConfiguration,
    val fullWidthTextItemRegularCellStyle: NewsListCellStyleConfiguration,
    val fullWidthTextItemSuperwideCellStyle: NewsListCellStyleConfiguration,
    val smallLeftRightItemCompactStyle: NewsListCellStyleConfiguration,
    val smallLeftRightItemRegularStyle: NewsListCellStyleConfiguration,
    val smallLeftRightItemSuperwideStyle: NewsListCellStyleConfiguration,
    val displayFullWidthImagesInSmallItemsSingleColumn: Boolean
) : Parcelable {
    // The string is upper-cased before the enum lookup, so "abc", "Abc" and "ABC" all resolve to
    // the constant ABC. A string that matches no constant after upper-casing makes valueOf throw
    // IllegalArgumentException on each call, because nothing is cached or defaulted.
    fun getListLayoutColumnsStyle(): NewsListColumnsLayoutStyle {
        return NewsListColumnsLayoutStyle.valueOf(listLayoutType.uppercase())
    }

    // Reads values back in exactly the order writeToParcel wrote them. Parcel values are
    // positional, so adding, removing or reordering a field on one side without the other shifts
    // every later read onto the wrong data. Each !! turns a null string or null nested style into
    // a NullPointerException here, not later during display. The nested styles are loaded with
    // NewsListCellStyleConfiguration's own class loader.
    constructor(`in`: Parcel) : this(
        `in`.readString()!!,
        `in`.readInt(),
        `in`.readByte().toInt() != 0,
        `in`.readParcelable<NewsListCellStyleConfiguration>(NewsListCellStyleConfiguration::class.java.classLoader)!!,
        `in`.readParcelable<NewsListCellStyleConfiguration>(NewsListCellStyleConfiguration::class.java.classLoader)!!,
        `in`.readParcelable<NewsListCellStyleConfiguration>(NewsListCellStyleConfiguration::class.java.classLoader)!!,
        `in`.readParcelable<NewsListCellStyleConfiguration>(NewsListCellStyleConfiguration::class.java.classLoader)!!,
        `in`.readParcelable<NewsListCellStyleConfiguration>(NewsListCellStyleConfiguration::class.java.classLoader)!!,
        `in`.readParcelable<NewsListCellStyleConfiguration>(NewsListCellStyleConfiguration::class.java.classLoader)!!,
        `in`.readParcelable<NewsListCellStyleConfiguration>(NewsListCellStyleConfiguration::class.java.classLoader)!!,
        `in`.readParcelable<NewsListCellStyleConfiguration>(NewsListCellStyleConfiguration::class.java.classLoader)!!,
        `in`.readParcelable<NewsListCellStyleConfiguration>(NewsListCellStyleConfiguration::class.java.classLoader)!!,
        `in`.readParcelable<NewsListCellStyleConfiguration>(NewsListCellStyleConfiguration::class.java.classLoader)!!,
        `in`.readParcelable<NewsListCellStyleConfiguration>(NewsListCellStyleConfiguration::class.java.classLoader)!!,
        `in`.readParcelable<NewsListCellStyleConfiguration>(NewsListCellStyleConfiguration::class.java.classLoader)!!,
        `in`.readParcelable<NewsListCellStyleConfiguration>(NewsListCellStyleConfiguration::class.java.classLoader)!!,
        `in`.readParcelable<NewsListCellStyleConfiguration>(NewsListCellStyleConfiguration::class.java.classLoader)!!,
        `in`.readParcelable<NewsListCellStyleConfiguration>(NewsListCellStyleConfiguration::class.java.classLoader)!!,
        `in`.readParcelable<NewsListCellStyleConfiguration>(NewsListCellStyleConfiguration::class.java.classLoader)!!,
        `in`.readParcelable<NewsListCellStyleConfiguration>(NewsListCellStyleConfiguration::class.java.classLoader)!!,
        `in`.readParcelable<NewsListCellStyleConfiguration>(NewsListCellStyleConfiguration::class.java.classLoader)!!,
        `in`.readParcelable<NewsListCellStyleConfiguration>(NewsListCellStyleConfiguration::class.java.classLoader)!!,
        `in`.readParcelable<NewsListCellStyleConfiguration>(NewsListCellStyleConfiguration::class.java.classLoader)!!,
        `in`.readParcelable<NewsListCellStyleConfiguration>(NewsListCellStyleConfiguration::class.java.classLoader)!!,
        `in`.readParcelable<NewsListCellStyleConfiguration>(NewsListCellStyleConfiguration::class.java.classLoader)!!,
        `in`.readParcelable<NewsListCellStyleConfiguration>(NewsListCellStyleConfiguration::class.java.classLoader)!!,
        `in`.readParcelable<NewsListCellStyleConfiguration>(NewsListCellStyleConfiguration::class.java.classLoader)!!,
        `in`.readByte().toInt() != 0
    )

    // Serialises fields in declaration order, matching the Parcel constructor read for read. The
    // flags are passed unchanged to every nested style, so each one is written under the same
    // conditions as this object.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(listLayoutType)
        dest.writeInt(listBackgroundColor)
        // A boolean is stored as one byte, 1 or 0. The constructor treats any nonzero byte as
        // true, so a byte of 2 would also read back as true.
        dest.writeByte((if (showSectionTitles) 1 else 0).toByte())
        dest.writeParcelable(compactCellStyle, flags)
        dest.writeParcelable(regularCellStyle, flags)
        dest.writeParcelable(bigSuperwideImageCellStyle, flags)
        dest.writeParcelable(bigSuperwideNoImageCellStyle, flags)
        dest.writeParcelable(bigRegularImageCellStyle, flags)
        dest.writeParcelable(bigRegularNoImageCellStyle, flags)
        dest.writeParcelable(bigCompactImageCellStyle, flags)
        dest.writeParcelable(bigCompactNoImageCellStyle, flags)
        dest.writeParcelable(smallCompactCellStyle, flags)
        dest.writeParcelable(smallCompactNoImageCellStyle, flags)
        dest.writeParcelable(smallRegularCellStyle, flags)
        dest.writeParcelable(smallSuperwideCellStyle, flags)
        dest.writeParcelable(featuredCompactCellStyle, flags)
        dest.writeParcelable(featuredRegularCellStyle, flags)
        dest.writeParcelable(featuredSuperwideCellStyle, flags)
        dest.writeParcelable(smallGroupItemCompactCellStyle, flags)
        dest.writeParcelable(smallGroupItemRegularCellStyle, flags)
        dest.writeParcelable(smallGroupItemSuperwideCellStyle, flags)
        dest.writeParcelable(fullWidthTextItemCompactCellStyle, flags)
        dest.writeParcelable(fullWidthTextItemRegularCellStyle, flags)
        dest.writeParcelable(fullWidthTextItemSuperwideCellStyle, flags)
        dest.writeParcelable(smallLeftRightItemCompactStyle, flags)
        dest.writeParcelable(smallLeftRightItemRegularStyle, flags)
        dest.writeParcelable(smallLeftRightItemSuperwideStyle, flags)
        // The last value written must stay the last value read. Inserting a field before it
        // without changing the constructor would make the constructor read that new field's bytes
        // as this flag.
        dest.writeByte((if (displayFullWidthImagesInSmallItemsSingleColumn) 1 else 0).toByte())
    }

    // Returning 0 declares that no file descriptors are written, which is true for the fields
    // written above.
    override fun describeContents(): Int {
        return 0
    }

    // Naming the companion CREATOR gives the class the static CREATOR field that Android's Parcel
    // reading looks up, including when this object is nested inside another Parcelable.
    companion object CREATOR : Parcelable.Creator<NewsListDisplayConfiguration> {
        override fun createFromParcel(parcel: Parcel): NewsListDisplayConfiguration {
            return NewsListDisplayConfiguration(parcel)
        }

        /**
         * Supplies a typed array with every slot null, which Parcel array reading then fills in
         * entry by entry.
         */
        override fun newArray(size: Int): Array<NewsListDisplayConfiguration?> {
            return arrayOfNulls(size)
        }
    }
}
