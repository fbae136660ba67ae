package fi.selbenix.maggio.library.util

import java.io.File

/** The file's file:// URL, for loading it in a web view. */
fun File.toFileUrl(): String = toURI().toString()
