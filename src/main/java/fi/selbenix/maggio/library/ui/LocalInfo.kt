package fi.selbenix.maggio.library.ui

import android.graphics.drawable.Drawable

/** A tab's title and icon given as values, for tabs built from the app config. */
data class LocalInfo(val title: String, val icon: Drawable)
