/*
 * Applies all edits from one block, then saves them asynchronously with apply().
 */
package fi.selbenix.common.extensions

import android.content.SharedPreferences

fun SharedPreferences.editAndApply(editBlock: SharedPreferences.Editor.() -> Unit) = edit().apply(editBlock).apply()
