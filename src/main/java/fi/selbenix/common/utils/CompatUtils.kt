/*
 * Extension helpers: a Drawable lookup with an optional theme, and a Fragment accessor that
 * returns the parent FragmentManager only while the fragment is added, else null.
 */
@file:JvmName("CompatUtils")

package fi.selbenix.common.utils

import android.content.res.Resources
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

@JvmOverloads
public fun Resources.getDrawableCompat(@DrawableRes id: Int, theme: Resources.Theme? = null):
    Drawable? =
    this.getDrawable(id, theme)

public fun Fragment.getCompatFragmentManager(): FragmentManager? =
    if (isAdded) parentFragmentManager else null
