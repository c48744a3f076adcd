/*
 * Base for expression nodes that have a single operand subexpression.
 */
package unnamed;

import java.util.Hashtable;

public abstract class UnaryNode implements DClosure {
    public DClosure operand;
    public abstract double evaluate(Hashtable vars);
}
