/*
 * Leaf expression node that returns its stored number whatever the variable table holds.
 */
package unnamed;

import java.util.Hashtable;

public final class ConstantNode implements DClosure {
    public double value;
    public final double evaluate(Hashtable vars) {
        return value;
    }
	    public ConstantNode(ExpressionParser caller,double val) {
        value=val;
    }
}
