/*
 * Reports evaluation failures; because it is an Error, evaluate needs no throws clause.
 */
package unnamed;

public final class ExpressionError extends Error {
    public ExpressionError(String s) {
        super(s);
    }
}
