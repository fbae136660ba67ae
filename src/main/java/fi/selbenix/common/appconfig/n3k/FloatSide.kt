/*
 * Sides a styling box can float to; unrecognised float text parses as LEFT.
 */
package fi.selbenix.common.appconfig.n3k

enum class FloatSide { LEFT, RIGHT }
