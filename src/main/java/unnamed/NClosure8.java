package unnamed;

import java.util.Hashtable;

/**
 * A constant node; vars is not read.
 */
public final class NClosure8 implements DClosure {
    public double value;
    public final double evaluate(Hashtable vars) {
        return value;
    }
	    public NClosure8(ExpressionParser caller,double val) {
        value=val;
    }
}
