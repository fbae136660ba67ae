/*
 * Maps a configuration gradient kind to its display gradient type, turning linear gradients into
 * axial ones.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.GradientKind

enum class DisplayGradientType {
    AXIAL;

    companion object {
        fun fromGradientKind(kind: GradientKind): DisplayGradientType =
            when (kind) {
                GradientKind.LINEAR -> AXIAL
            }
    }
}
