/*
 * Describes a news photo read by Gson and lets it travel through Android Parcels. writeToParcel
 * and CREATOR must keep the same field order. The two booleans are stored as ints, written as 1 or
 * 0 and read back as true when nonzero.
 */
package fi.selbenix.maggio.library.news.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class NewsPhoto(
	@SerializedName("remote_url")
	val url: String,
	@SerializedName("caption")
	val caption: String?,
	@SerializedName("local_name")
	val localName: String?,
	@SerializedName("publisher_remote_url")
	val publisherUrl: String?,
	@SerializedName("required_by_html")
	val requiredByHtml: Boolean,
	@SerializedName("analytics_data")
	val analyticsData: String?,
	@SerializedName("scale_to_device_dimensions")
	val canScale: Boolean
) : Parcelable {

	/**
	 * True when the given URL equals the publisher URL or the local name; the main remote url is
	 * never compared.
	 */
	fun matchesUrl(url: String): Boolean {
		return if (this.publisherUrl == url) true
		else url == this.localName
	}

	override fun describeContents() = 0

	override fun writeToParcel(out: Parcel, flags: Int) {
		out.writeString(url)
		out.writeString(caption)
		out.writeString(localName)
		out.writeString(publisherUrl)
		out.writeInt(if (requiredByHtml) 1 else 0)
		out.writeString(analyticsData)
		out.writeInt(if (canScale) 1 else 0)
	}

	companion object {

		@JvmField
		val CREATOR: Parcelable.Creator<NewsPhoto> = object : Parcelable.Creator<NewsPhoto> {

			override fun createFromParcel(parcel: Parcel): NewsPhoto {
				// Reads fields in exactly the order they were written. url must be non-null, while
				// the other strings may come back null.
				return NewsPhoto(parcel.readString()!!, parcel.readString(), parcel.readString(), parcel.readString(), parcel.readInt() != 0, parcel.readString(), parcel.readInt() != 0)
			}

			override fun newArray(size: Int): Array<NewsPhoto?> {
				return arrayOfNulls(size)
			}
		}
	}
}
