/*
 * Holds an array of argument expressions; evaluating the node itself returns 0 without evaluating
 * them.
 */
package unnamed;

import java.util.Hashtable;

public final class ArgumentListNode implements DClosure {
    public DClosure[] arguments;
    public ArgumentListNode(DClosure[] args) {
        arguments=args;
    }
    public final double evaluate(Hashtable vars) {
        return 0;
    }
}
