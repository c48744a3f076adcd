/*
 * Looks its name up in the variable table and evaluates the bound expression with that same table,
 * so one binding may refer to other variables. An unbound name throws ExpressionError.
 */
package unnamed;

import java.util.Hashtable;

public final class VariableNode implements DClosure {
    public String name;
    public final double evaluate(Hashtable vars) {
        DClosure d=(DClosure)vars.get(name);
        if(d==null) {
            throw new ExpressionError(""+name+"' is not defined");
        }
        return d.evaluate(vars);
    }
    public VariableNode(String s) {
        name=s;
    }
	}
