package fi.selbenix.maggio.library.n3k

import java.util.UUID

/**
 * A possibly-empty collection of layout modifiers.
 */
public data class StylingLayoutModifiers(public val modifiers: List<StylingLayoutModifier>) {

    /** Returns a copy of this value containing `modifiers` appended to the existing ones. */
    public fun adding(modifiers: List<StylingLayoutModifier>): StylingLayoutModifiers {
        // Existing modifiers keep their order ahead of new ones. If two ForceHeight entries name
        // one article, forcedHeight returns the earlier one.
        return StylingLayoutModifiers(this.modifiers + modifiers)
    }

    /** The forced height for the component backing `articleId`, if any. */
    public fun forcedHeight(articleId: UUID): Double? =
        modifiers.filterIsInstance<StylingLayoutModifier.ForceHeight>()
            .firstOrNull { it.articleId == articleId }?.height

    /** Whether these modifiers force a height. */
    public val containsForceHeight: Boolean
        get() = modifiers.any { it is StylingLayoutModifier.ForceHeight }

    /** Whether these modifiers omit any placeholder at all. */
    public val containsOmitPlaceholder: Boolean
        get() = modifiers.any { it is StylingLayoutModifier.OmitPlaceholder }

    /** Whether the placeholder backing `articleId` should be omitted. */
    public fun shouldOmitPlaceholder(articleId: UUID): Boolean =
        modifiers.any { it is StylingLayoutModifier.OmitPlaceholder && it.articleId == articleId }

    /**
     * Adding always returns a new instance, so the shared empty value is never changed by it.
     */
    public companion object {
        /** A layout collection with no modifiers. */
        public val empty: StylingLayoutModifiers = StylingLayoutModifiers(emptyList())
    }
}
