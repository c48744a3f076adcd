/*
 * Applies one built-in function, chosen by an integer code, to the value of its operand
 * expression. Sine and cosine read degreeMode from the parser's MIDlet canvas to decide whether to
 * convert the argument to radians first. Undefined results are reported by throwing
 * ExpressionError instead of returning NaN.
 */
package unnamed;

import java.util.Hashtable;

public final class BuiltinFunctionNode implements DClosure {
    public DClosure operand;
    public int function;
    private final ExpressionParser parser;
    public final double evaluate(Hashtable vars) {
        double arg=operand.evaluate(vars);
        double d;
        switch(function) {
            case 0:
                if(parser.midlet.canvas.degreeMode) {
                    arg=Math.toRadians(arg);
                }
                // Math.sin gives NaN for an infinite or NaN argument, so such input becomes an
                // error here.
                if(Double.isNaN(d=Math.sin(arg))) {
                    throw new ExpressionError("not a number");
                }
                return d;
            case 1:
                if(parser.midlet.canvas.degreeMode) {
                    arg=Math.toRadians(arg);
                }
                if(Double.isNaN(d=Math.cos(arg))) {
                    throw new ExpressionError("not a number");
                }
                return d;
            case 15:
                return MathUtil.sign(arg);
            case 8:
                return Math.abs(arg);
            case 13:
                // Negative input is rejected before Math.sqrt, which would otherwise return NaN.
                if(arg<0) { throw new ExpressionError("not a number"); }
                return Math.sqrt(arg);
            // Code 7 uses the repeated-square-root approximation and code 14 uses the series; both
            // give NaN for non-positive input, which becomes an error here.
            case 7:
                if(Double.isNaN(d=MathUtil.logApprox(arg))) {
                    throw new ExpressionError("not a number");
                }
                return d;
            case 14:
                if(Double.isNaN(d=MathUtil.naturalLog(arg))) {
                    throw new ExpressionError("not a number");
                }
                return d;
            default:
                throw new ExpressionError("'Invalid builtin function");
        }
    }
    public BuiltinFunctionNode(ExpressionParser caller,int func,DClosure op) {
        parser=caller;
        function=func;
        operand=op;
    }
}
