/*
 * Unary expression node returning the negated value of its operand.
 */
package unnamed;

import java.util.Hashtable;

public final class NegateNode extends UnaryNode{
    public final double evaluate(Hashtable vars) {
        return -operand.evaluate(vars);
	    }
	    public NegateNode(DClosure value) {
	        operand=value;
    }
}
