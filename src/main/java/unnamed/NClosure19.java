package unnamed;

import java.util.Hashtable;

/**
 * Negates its single operand.
 */
public final class NClosure19 extends NClosure21{
    public final double evaluate(Hashtable vars) {
        return -operand.evaluate(vars);
	    }
	    public NClosure19(DClosure value) {
	        operand=value;
    }
}
