package unnamed;

import java.util.Hashtable;

/**
 * Applies one built-in function, chosen by number, to its operand.
 */
public final class NClosure18 implements DClosure {
    public DClosure operand;
    public int function;
    private final ExpressionParser parser;
    public final double evaluate(Hashtable vars) {
        double load=operand.evaluate(vars);
        double d;
        switch(function) {
            case 0:
                // Degree mode is read at each evaluation, so changing it affects already-parsed
                // expressions.
                if(parser.midlet.canvas.degreeMode) {
                    load=Math.toRadians(load);
                }
                if(Double.isNaN(d=Math.sin(load))) {
                    throw new ExpressionError("not a number");
                }
                return d;
            case 1:
                if(parser.midlet.canvas.degreeMode) {
                    load=Math.toRadians(load);
                }
                if(Double.isNaN(d=Math.cos(load))) {
                    throw new ExpressionError("not a number");
                }
                return d;
            case 15:
                // sign gives -1 for zero and for NaN, never 0.
                return MathUtil.sign(load);
            case 8:
                return Math.abs(load);
            case 13:
                // Negative roots fail here instead of returning NaN.
                if(load<0) { throw new ExpressionError("not a number"); }
                return Math.sqrt(load);
            case 7:
                // Function 7 uses the square-root approximation, function 14 the series log; both
                // return NaN for inputs at or below zero.
                if(Double.isNaN(d=MathUtil.logApprox(load))) {
                    throw new ExpressionError("not a number");
                }
                return d;
            case 14:
                if(Double.isNaN(d=MathUtil.naturalLog(load))) {
                    throw new ExpressionError("not a number");
                }
                return d;
            default:
                throw new ExpressionError("'Invalid builtin function");
        }
    }
    /**
     * The parser reference is kept only to read the degree setting.
     */
    public NClosure18(ExpressionParser caller,int func,DClosure op) {
        parser=caller;
        function=func;
        operand=op;
    }
}
