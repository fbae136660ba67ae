/*
 * Counts a value as zero when its magnitude is under one millionth: 5e-7 counts, 1e-6 does not.
 */
package fi.selbenix.common.extensions

import kotlin.math.abs

fun Double.isAlmostZero(): Boolean = abs(this) < 1e-6
