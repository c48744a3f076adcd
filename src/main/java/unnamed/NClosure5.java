package unnamed;

import java.util.Hashtable;

/**
 * Holds an argument list, but evaluation ignores it and always gives 0.
 */
public final class NClosure5 implements DClosure {
    public DClosure[] arguments;
    public NClosure5(DClosure[] args) {
        arguments=args;
    }
    public final double evaluate(Hashtable vars) {
        return 0;
    }
}
