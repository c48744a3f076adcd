package unnamed;

import java.util.Hashtable;

/**
 * Result of plot(lower,upper,name): only holds the bounds, it has no value of its own.
 */
public final class RangeExpression extends Expression {
    public DClosure lower,upper;
    public RangeExpression(DClosure lower,DClosure upper) {
        this.lower=lower;
        this.upper=upper;
    }
    public final double evaluate(Hashtable vars) {
        return Double.NaN;
    }
}
