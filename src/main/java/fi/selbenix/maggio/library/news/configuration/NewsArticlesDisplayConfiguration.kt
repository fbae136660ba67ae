/*
 * Carries the colors and flags used to show news articles as an Android Parcelable, so the object
 * can travel in Intents or saved state. The Parcel constructor and writeToParcel must handle the
 * fields in exactly the same order, with each Boolean stored as one byte: 1 for true and 0 for
 * false. CREATOR is the hook Android calls to rebuild instances and arrays from a Parcel.
 */
package fi.selbenix.maggio.library.news.configuration

import android.os.Parcel
import android.os.Parcelable
import fi.selbenix.maggio.library.model.ArticleCloseMode

data class NewsArticlesDisplayConfiguration(
    val articleBrowserTintColor: Int,
    val articleBrowserForegroundColor: Int,
    val articleBrowserDividerColor: Int,
    val showArticleCounter: Boolean,
    val paymeterBackgroundColor: Int,
    val paymeterTextColor: Int,
    val articleCloseModeRawValue: String,
    val allowWebViewUserZoom: Boolean
) : Parcelable {

    /**
     * The raw string is upper-cased before the enum lookup, so any casing of a constant's name
     * matches it. A value that matches no constant makes valueOf throw IllegalArgumentException
     * each time this is read.
     */
    val articleCloseMode: ArticleCloseMode
        get() = ArticleCloseMode.valueOf(articleCloseModeRawValue.uppercase())

    constructor(input: Parcel) : this(
        articleBrowserTintColor = input.readInt(),
        articleBrowserForegroundColor = input.readInt(),
        articleBrowserDividerColor = input.readInt(),
        showArticleCounter = input.readByte() != 0.toByte(),
        paymeterBackgroundColor = input.readInt(),
        paymeterTextColor = input.readInt(),
        articleCloseModeRawValue = input.readString()!!,
        allowWebViewUserZoom = input.readByte() != 0.toByte()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(articleBrowserTintColor)
        dest.writeInt(articleBrowserForegroundColor)
        dest.writeInt(articleBrowserDividerColor)
        dest.writeByte((if (showArticleCounter) 1 else 0).toByte())
        dest.writeInt(paymeterBackgroundColor)
        dest.writeInt(paymeterTextColor)
        dest.writeString(articleCloseModeRawValue)
        dest.writeByte((if (allowWebViewUserZoom) 1 else 0).toByte())
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<NewsArticlesDisplayConfiguration> {
        override fun createFromParcel(source: Parcel) = NewsArticlesDisplayConfiguration(source)
        override fun newArray(size: Int) = arrayOfNulls<NewsArticlesDisplayConfiguration>(size)
    }
}
