/*
 * Hosts one n3k feed item; prepareForReuse resets translation, alpha and background so that a
 * pooled view shows nothing left over from its previous item.
 */
package fi.selbenix.maggio.library.news

import android.content.Context
import android.graphics.Color
import android.widget.FrameLayout

/** The container of one n3k feed item; its children come from the view pool. */
class NewsItemView(context: Context) : FrameLayout(context) {
    /** Clears what a previous item may have left: offset, fading and background. */
    fun prepareForReuse() {
        translationX = 0f
        translationY = 0f
        alpha = 1f
        setBackgroundColor(Color.TRANSPARENT)
    }
}
