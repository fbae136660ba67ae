/*
 * TextViewStyleConfiguration parcels this by ordinal, so the constants must keep their order.
 */
package fi.selbenix.maggio.library.model

enum class LineHeightMode {
    DEFAULT,
    FONT,
}
