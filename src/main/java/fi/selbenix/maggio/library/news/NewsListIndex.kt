/*
 * Holds a row and item index pair with data-class value equality.
 */
package fi.selbenix.maggio.library.news

data class NewsListIndex(val row: Int, val item: Int)
