/*
 * A view's width is 0 until it is laid out, so the display width stands in until the list has real
 * pixels to convert.
 */
package fi.selbenix.maggio.library.news

import android.app.Activity
import android.view.View
import fi.selbenix.common.Helpers
import fi.selbenix.maggio.library.ui.ImageLoading

/** The list view's width, or the display width while the list is not laid out yet. */
class AvailableWidthProvider(private val activity: Activity, private val listView: View) : ContentWidthProvider {
    override fun contentWidthDP(): Int =
        if (listView.width > 0) Helpers.convertPixelsToDp(activity, listView.width.toFloat()).toInt()
        else ImageLoading.displaySizeDP(activity).width
}
