/*
 * The label is created and added to the frame at construction; callers style it through label.
 */
package fi.selbenix.maggio.library.news

import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView

/** A text label in a frame, so the label can sit inset in the item's padding. */
class LabelWrapper(context: Context) : FrameLayout(context) {
    val label = TextView(context)

    init {
        addView(label)
    }
}
