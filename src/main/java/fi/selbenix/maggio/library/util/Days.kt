package fi.selbenix.maggio.library.util

import java.util.concurrent.TimeUnit

/** The length of the given number of days in milliseconds. */
fun days(count: Int): Long = TimeUnit.DAYS.toMillis(count.toLong())
