package fi.selbenix.maggio.library.n3k

import java.util.UUID

/**
 * A layout constraint applied to the component backing an article.
 */
public sealed class StylingLayoutModifier {
    /** Pin the component backing `articleId` to exactly `height` points. */
    public data class ForceHeight(val articleId: UUID, val height: Double) : StylingLayoutModifier()

    /** Omit the `ArticlePlaceholder` backing `articleId`; it claims no height or space. */
    public data class OmitPlaceholder(val articleId: UUID) : StylingLayoutModifier()
}
