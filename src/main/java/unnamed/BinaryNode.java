/*
 * Base for expression nodes that have two subexpressions, left and right, for subclasses to
 * evaluate.
 */
package unnamed;

import java.util.Hashtable;

public abstract class BinaryNode implements DClosure {
    public DClosure left,right;
    public abstract double evaluate(Hashtable vars);
}
