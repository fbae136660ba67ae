/*
 * Only the text true, in any case, makes an alpha build; a missing property counts as false.
 */
package fi.selbenix.common

/**
 * An alpha (internal test) build is one started with the system property richie.alpha=true.
 */
object AlphaBuildSettings {
    fun isAlphaBuild(): Boolean = System.getProperty("richie.alpha", "false").toBoolean()
}
