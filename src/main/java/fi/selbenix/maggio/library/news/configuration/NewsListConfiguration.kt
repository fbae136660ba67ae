/*
 * Wraps one NewsListDisplayConfiguration, which Gson fills from the "display_config" JSON key, and
 * parcels it as a single nested parcelable.
 */
package fi.selbenix.maggio.library.news.configuration

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

public data class NewsListConfiguration(
    @SerializedName("display_config") val listDisplayConfig: NewsListDisplayConfiguration,
) : Parcelable {

    /**
     * Because of !!, a parcel that holds null for the display configuration throws here instead of
     * yielding an object.
     */
    @Suppress("DEPRECATION")
    constructor(parcel: Parcel) : this(
        listDisplayConfig = parcel.readParcelable(NewsListDisplayConfiguration::class.java.classLoader)!!,
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(listDisplayConfig, flags)
    }

    override fun describeContents(): Int = 0

    public companion object CREATOR : Parcelable.Creator<NewsListConfiguration> {
        override fun createFromParcel(parcel: Parcel): NewsListConfiguration = NewsListConfiguration(parcel)
        override fun newArray(size: Int): Array<NewsListConfiguration?> = arrayOfNulls(size)
    }
}
