/*
 * Produces a Bitmap of the app's own icon for use as a large notification icon, reusing a
 * BitmapDrawable's bitmap or else painting the drawable onto a new ARGB_8888 bitmap.
 */
package fi.selbenix.maggio.library.notifications

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import fi.selbenix.common.tryCatch

private fun bitmapFromDrawable(drawable: Drawable): Bitmap {
    // The bitmap is sized from the drawable's intrinsic dimensions, and createBitmap throws for a
    // non-positive size, such as the -1 reported by a drawable with no intrinsic size.
    val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)

    val left = 0
    val top = 0
    val right = canvas.width
    val bottom = canvas.height

    drawable.setBounds(left, top, right, bottom)
    drawable.draw(canvas)

    return bitmap
}

fun largeNotificationIcon(context: Context): Bitmap? {
    val icon: Drawable = context.packageManager.getApplicationIcon(context.packageName)

    // Only the bitmap conversion is guarded; a missing package still throws
    return tryCatch {
        if (icon is BitmapDrawable) {
            icon.bitmap
        } else {
            bitmapFromDrawable(icon)
        }
    }
}
