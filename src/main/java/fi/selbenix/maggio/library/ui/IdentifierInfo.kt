package fi.selbenix.maggio.library.ui

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/** A tab's title and icon given as resource ids. */
data class IdentifierInfo(@StringRes val titleId: Int, @DrawableRes val iconId: Int)
