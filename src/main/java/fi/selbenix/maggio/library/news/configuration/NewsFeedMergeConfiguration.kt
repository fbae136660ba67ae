/*
 * Holds a feed-merge setup, read from JSON under Gson field names and passed between Android
 * components as a Parcelable. writeToParcel writes the asset string, then a flagged optional
 * timeout, then a URL count with each URL serialized. CREATOR must read them back in that same
 * order.
 */
package fi.selbenix.maggio.library.news.configuration

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.net.URL

data class NewsFeedMergeConfiguration(
    @SerializedName("function_asset")
    val functionAsset: String,
    @SerializedName("timeout")
    val _timeout: Int?,
    @SerializedName("urls")
    val urls: List<URL>,
) : Parcelable {
    /**
     * Falls back to 5 when the source left the timeout out or null.
     */
    val timeout: Int
        get() = _timeout ?: 5

    override fun describeContents(): Int = 0

    override fun writeToParcel(
        out: Parcel,
        flags: Int,
    ) {
        out.writeString(functionAsset)
        // A leading 0 marks a missing timeout, 1 is followed by the value
        if (_timeout == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(_timeout)
        }
        // The count lets createFromParcel size the list before reading each URL.
        out.writeInt(urls.size)
        urls.forEach {
            out.writeSerializable(it)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NewsFeedMergeConfiguration> = object : Parcelable.Creator<NewsFeedMergeConfiguration> {
            // A flag of 0 restores a null timeout, so the default of 5 still applies after
            // unparcelling.
            override fun createFromParcel(parcel: Parcel): NewsFeedMergeConfiguration =
                NewsFeedMergeConfiguration(
                    parcel.readString()!!,
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    MutableList(parcel.readInt()) { parcel.readSerializable() as URL },
                )

            override fun newArray(size: Int): Array<out NewsFeedMergeConfiguration?> = arrayOfNulls(size)
        }
    }
}
