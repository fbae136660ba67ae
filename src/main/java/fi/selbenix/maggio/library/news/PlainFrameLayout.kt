package fi.selbenix.maggio.library.news

import android.content.Context
import android.widget.FrameLayout

/** A pooled frame layout, told apart from other frame layouts when views go back to the pool. */
class PlainFrameLayout(context: Context) : FrameLayout(context)
