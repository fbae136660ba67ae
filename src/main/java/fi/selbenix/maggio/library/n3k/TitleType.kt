/*
 * Names three kinds of title: carousel, collection and small list group.
 */
package fi.selbenix.maggio.library.n3k

enum class TitleType { CAROUSEL, COLLECTION, SMALL_LIST_GROUP }
