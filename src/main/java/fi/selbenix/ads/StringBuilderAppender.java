/*
 * Appends three values to the given builder in order and returns it for chaining.
 */
package fi.selbenix.ads;

public final class StringBuilderAppender {
    public static StringBuilder appendQuoted(StringBuilder sb, String first, char second, String third) {
        return sb.append(first).append(second).append(third);
    }
}
