package unnamed;

/**
 * The root of a parsed input line, as returned by ExpressionParser.
 */
public abstract class Expression implements DClosure {
}
