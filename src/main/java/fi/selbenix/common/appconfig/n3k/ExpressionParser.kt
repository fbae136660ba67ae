/*
 * A recursive-descent parser over a shared cursor. parse starts at coalesce, the lowest-precedence
 * rule, and each rule built on binary parses its operands with the next-higher rule. The chain
 * ends at unary and primary, which read atoms, parenthesized groups and reference chains. accept
 * and lookingAtOperator skip whitespace and move pos only past a match, and fail throws
 * IllegalArgumentException naming pos. An instance lives for one parse call, and parse requires
 * the whole text to be used.
 */
package fi.selbenix.common.appconfig.n3k

/**
 * Reads the spec's expression text, e.g. `self.article.title ?? "untitled"` or
 * `max(self.expectedMinimumWidth, 120pt) / 2`, into an expression tree. Precedence from low to
 * high: ??, ||, &&, comparisons, + -, * /. true and false are written as comparisons, as the tree
 * has no boolean atom; "#RRGGBB" is a color.
 */
class ExpressionParser private constructor(private val text: String) {
    /**
     * Index of the next unread character in text, shared by every rule.
     */
    private var pos = 0

    /**
     * Returning Nothing lets fail stand inside expressions, as after an elvis; the message gives
     * pos and the whole text.
     */
    private fun fail(message: String): Nothing =
        throw IllegalArgumentException("$message at $pos in expression: $text")

    private fun skipSpace() {
        while (pos < text.length && text[pos].isWhitespace()) pos++
    }

    /**
     * Whitespace is skipped even when the token does not match, so a failed accept can still move
     * pos past spaces.
     */
    private fun accept(token: String): Boolean {
        skipSpace()
        if (!text.startsWith(token, pos)) return false
        pos += token.length
        return true
    }

    private fun expect(token: String) {
        if (!accept(token)) fail("Expected '$token'")
    }

    /**
     * Folds a run of same-level operators to the left, e.g. 1 - 2 - 3 becomes (1 - 2) - 3;
     * operators are tried in the listed order and the first match wins.
     */
    private fun binary(next: () -> ExpressionTreeNode, vararg ops: Pair<String, ExpressionOperator>): ExpressionTreeNode {
        var left = next()
        while (true) {
            val op = ops.firstOrNull { (token, _) -> lookingAtOperator(token) } ?: return left
            pos += op.first.length
            left = ExpressionTreeNode.Operation(op.second, left, next())
        }
    }

    // "<" must not take the first character of "<=", nor "=" alone count as "==".
    private fun lookingAtOperator(token: String): Boolean {
        skipSpace()
        if (!text.startsWith(token, pos)) return false
        // Only the one-character tokens < and > are checked, e.g. at <= the token < is refused
        // because = follows.
        return !(token.length == 1 && token in "<>" && text.startsWith("=", pos + 1))
    }

    private fun coalesce() = binary(::or, "??" to ExpressionOperator.NIL_COALESCE)
    private fun or() = binary(::and, "||" to ExpressionOperator.OR)
    private fun and() = binary(::comparison, "&&" to ExpressionOperator.AND)
    /**
     * Two-character tokens come before < and >, so the longer token is the one that matches.
     */
    private fun comparison() = binary(
        ::additive,
        "==" to ExpressionOperator.EQUALS, "!=" to ExpressionOperator.NOT_EQUALS,
        "<=" to ExpressionOperator.LTE, ">=" to ExpressionOperator.GTE,
        "<" to ExpressionOperator.LT, ">" to ExpressionOperator.GT,
    )
    private fun additive() = binary(::multiplicative, "+" to ExpressionOperator.ADDITION, "-" to ExpressionOperator.SUBTRACTION)
    private fun multiplicative() = binary(::unary, "*" to ExpressionOperator.MULTIPLICATION, "/" to ExpressionOperator.DIVISION)

    private fun unary(): ExpressionTreeNode {
        // Unary minus becomes 0 minus the operand and can nest, e.g. --x is 0 - (0 - x). Because
        // it sits below multiplicative, -a * b is (0 - a) * b.
        if (accept("-")) return ExpressionTreeNode.Operation(ExpressionOperator.SUBTRACTION, number(0), unary())
        return primary()
    }

    private fun primary(): ExpressionTreeNode {
        skipSpace()
        if (pos >= text.length) fail("Unexpected end")
        val c = text[pos]
        return when {
            // Parentheses restart at the lowest precedence, and then the closing parenthesis is
            // required.
            accept("(") -> coalesce().also { expect(")") }
            // A string runs to the next matching quote; there are no escapes.
            c == '"' || c == '\'' -> string(c)
            // Only a digit starts a number, so .5 fails as an unexpected character.
            c.isDigit() -> numberWithUnit()
            c == '#' -> colorLiteral()
            c.isLetter() || c == '_' -> {
                // true and false become 1 == 1 and 1 == 0; any other name becomes a reference
                // followed by its chain of links.
                when (val name = identifier()) {
                    "true" -> ExpressionTreeNode.Operation(ExpressionOperator.EQUALS, number(1), number(1))
                    "false" -> ExpressionTreeNode.Operation(ExpressionOperator.EQUALS, number(1), number(0))
                    else -> atom(ExpressionTreeAtom.Reference(ExpressionTreeReference(name, specifier())))
                }
            }
            else -> fail("Unexpected '$c'")
        }
    }

    private fun string(quote: Char): ExpressionTreeNode {
        // The value is the text between the quotes, and pos moves past the closing quote.
        val end = text.indexOf(quote, pos + 1).takeIf { it >= 0 } ?: fail("Unterminated string")
        val value = text.substring(pos + 1, end)
        pos = end + 1
        return atom(ExpressionTreeAtom.String(value))
    }

    // "#RRGGBB" or "#AARRGGBB" gives the color int, which counts as a color wherever one is read.
    private fun colorLiteral(): ExpressionTreeNode {
        // Reads # with the letters and digits after it and lets Color.parse judge them. A bad
        // color therefore throws the platform's IllegalArgumentException without this parser's
        // position. Opaque black, #FF000000, gives -16777216.
        val start = pos
        pos++
        while (pos < text.length && text[pos].isLetterOrDigit()) pos++
        return number(Color.parse(text.substring(start, pos)).asColorInt)
    }

    private fun numberWithUnit(): ExpressionTreeNode {
        val start = pos
        while (pos < text.length && (text[pos].isDigit() || text[pos] == '.')) pos++
        val digits = text.substring(start, pos)
        val unitStart = pos
        while (pos < text.length && text[pos].isLetter()) pos++
        val unit = text.substring(unitStart, pos)
        // e.g. 120pt gives NumberAndUnit(120.0, "pt"), 1.5 gives Number(1.5), and 12 gives Number
        // holding the Int 12.
        return when {
            unit.isNotEmpty() -> atom(ExpressionTreeAtom.NumberAndUnit(digits.toDouble(), unit))
            '.' in digits -> atom(ExpressionTreeAtom.Number(digits.toDouble()))
            else -> number(digits.toInt())
        }
    }

    private fun identifier(): String {
        skipSpace()
        val start = pos
        // A name is letters, digits and underscores, taken greedily.
        while (pos < text.length && (text[pos].isLetterOrDigit() || text[pos] == '_')) pos++
        if (start == pos) fail("Expected a name")
        return text.substring(start, pos)
    }

    /**
     * Reads one link and recurses for the rest, e.g. after a, the text ?.b(1)[0] gives Name(b,
     * optional), then Call([1]), then Index(0), then null.
     */
    private fun specifier(): ExpressionTreeReferenceSpecifier? {
        val save = pos
        // A ? followed by another ? begins ??, not an optional link, so pos goes back; in a ?? b,
        // the ?? is left for coalesce.
        val optional = accept("?") && !text.startsWith("?", pos)
        if (!optional) pos = save
        return when {
            accept(".") -> ExpressionTreeReferenceSpecifier.Name(identifier(), optional, specifier())
            accept("(") -> {
                val parameters = mutableListOf<ExpressionTreeNode>()
                if (!accept(")")) {
                    // Arguments are full expressions separated by commas. f() gives an empty list,
                    // and a trailing comma fails at the next primary.
                    do parameters += coalesce() while (accept(","))
                    expect(")")
                }
                ExpressionTreeReferenceSpecifier.Call(parameters, optional, specifier())
            }
            accept("[") -> {
                val index = coalesce()
                expect("]")
                ExpressionTreeReferenceSpecifier.Index(index, optional, specifier())
            }
            else -> {
                // With no link, pos goes back before any ? that was read, leaving it to be
                // reported as unexpected text.
                pos = save
                null
            }
        }
    }

    companion object {
        /**
         * e.g. for "a b", a is read and parsing stops at 2, so fail reports Unexpected text at 2.
         */
        fun parse(text: String): ExpressionTreeNode {
            val parser = ExpressionParser(text)
            val node = parser.coalesce()
            parser.skipSpace()
            if (parser.pos != text.length) parser.fail("Unexpected text")
            return node
        }

        /**
         * Takes any value; this parser passes Ints for whole numbers, colors, true and false, and
         * Doubles for numbers with a point.
         */
        fun number(value: Any): ExpressionTreeNode = atom(ExpressionTreeAtom.Number(value))

        private fun atom(atom: ExpressionTreeAtom) = ExpressionTreeNode.Atom(atom)
    }
}
