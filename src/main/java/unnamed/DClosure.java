/*
 * Common interface for expression nodes, each evaluated against a table of variable bindings.
 */
package unnamed;

import java.util.Hashtable;

public interface DClosure {
	public abstract double evaluate(Hashtable vars);
}
