package unnamed;

import java.util.Hashtable;
import LorneNor.TextInputMIDlet;

/**
 * Recursive-descent parser for one input line, from start up to the '\t' at end.
 */
public final class ExpressionParser {
    /** Built-in function names mapped to their BuiltinFunctionNode numbers. */
    public static Hashtable definitions=new Hashtable();
    static {
        String[] names={"sin","cos","abs","sqrt","sign","log","ln"};
        int[] codes={0,1,8,13,15,7,14};
        for(int i=0;i<7;i++) {
            definitions.put(names[i],new Integer(codes[i]));
        }
    }
    public TextInputMIDlet midlet;
    public double numericValue;
    private String src;
    private int pos,end;
    public ExpressionParser(String source,int end,int start) {
        src=source;
        this.end=end;
        pos=start;
    }
    public Expression parse(TextInputMIDlet midlet) {
        this.midlet=midlet;
        Expression e=statement();
        peek();
        if(pos<end) {
            throw error();
        }
        return e;
    }
    private Expression statement() {
        int start=pos;
        String n=name();
        if(n!=null) {
            if(accept('=')) {
                return bind(n,expr());
            }
            if(accept('(')) {
                if(n.equals("plot")) {
                    DClosure lower=expr();
                    expect(',');
                    DClosure upper=expr();
                    expect(',');
                    if(name()==null) {
                        throw error();
                    }
                    expect(')');
                    return new RangeExpression(lower,upper);
                }
                // A parameter name, ')' and '=' define a function; anything else is reparsed as expr.
                final String p=name();
                if(p!=null&&accept(')')&&accept('=')) {
                    final String f=n;
                    final DClosure body=expr();
                    return new Expression() {
                        public double evaluate(Hashtable vars) {
                            vars.put(f,new UserFunction(p,body));
                            return 0;
                        }
                    };
                }
            }
        }
        pos=start;
        return bind(null,expr());
    }
    /**
     * Wraps body; a non-null name is bound to the value each time it is evaluated.
     */
    private Expression bind(final String name,final DClosure body) {
        return new Expression() {
            public double evaluate(Hashtable vars) {
                double v=body.evaluate(vars);
                if(name!=null) {
                    vars.put(name,new ConstantNode(ExpressionParser.this,v));
                }
                return v;
            }
        };
    }
    private DClosure expr() {
        DClosure d=term();
        for(char c;(c=peek())=='+'||c=='-';) {
            pos++;
            d=new ArithmeticNode(c,d,term());
        }
        return d;
    }
    private DClosure term() {
        DClosure d=unary();
        for(char c;(c=peek())=='*'||c=='/';) {
            pos++;
            d=new ArithmeticNode(c,d,unary());
        }
        return d;
    }
    private DClosure unary() {
        if(accept('-')) {
            return new NegateNode(unary());
        }
        if(accept('+')) {
            return unary();
        }
        return primary();
    }
    private DClosure primary() {
        char c=peek();
        if(Character.isDigit(c)||c=='.') {
            return new ConstantNode(this,number());
        }
        if(accept('(')) {
            return group();
        }
        String n=name();
        if(n==null) {
            throw error();
        }
        if(accept('(')) {
            Integer f=(Integer)definitions.get(n);
            if(f==null) {
                return new UserFunction(n,group());
            }
            return new BuiltinFunctionNode(this,f.intValue(),group());
        }
        if(n.equals("pi")) {
            return new ConstantNode(this,Math.PI);
        }
        if(n.equals("e")) {
            return new ConstantNode(this,Math.E);
        }
        return new VariableNode(n);
    }
    private DClosure group() {
        DClosure d=expr();
        expect(')');
        return d;
    }
    /**
     * An 'e' or 'E' is an exponent only when a digit follows, maybe after a sign.
     */
    private double number() {
        int start=pos;
        digits();
        if(at(pos)=='.') {
            pos++;
            digits();
        }
        char c=at(pos);
        int p=pos+1;
        if(at(p)=='+'||at(p)=='-') {
            p++;
        }
        if((c=='e'||c=='E')&&Character.isDigit(at(p))) {
            pos=p;
            digits();
        }
        try {
            return Double.parseDouble(src.substring(start,pos));
        } catch(NumberFormatException x) {
            throw error();
        }
    }
    private void digits() {
        while(Character.isDigit(at(pos))) {
            pos++;
        }
    }
    /** Reads a letter followed by letters, digits or '_'; null if no letter is next. */
    private String name() {
        char c=peek();
        int start=pos;
        while(c>='a'&&c<='z'||c>='A'&&c<='Z'||pos>start&&(c=='_'||Character.isDigit(c))) {
            c=at(++pos);
        }
        return pos>start?src.substring(start,pos):null;
    }
    private boolean accept(char c) {
        if(peek()!=c) {
            return false;
        }
        pos++;
        return true;
    }
    private void expect(char c) {
        if(!accept(c)) {
            throw new ExpressionError("'"+c+"' expected");
        }
    }
    /** Skips spaces and returns the next char, or 0 at the end. */
    private char peek() {
        while(at(pos)==' ') {
            pos++;
        }
        return at(pos);
    }
    private char at(int i) {
        return i<end?src.charAt(i):0;
    }
    private static ExpressionError error() {
        return new ExpressionError("Syntax error");
    }
}

/**
 * Combines its two operands with '+', '-', '*' or '/'.
 */
final class ArithmeticNode extends BinaryNode {
    private char op;
    ArithmeticNode(char o,DClosure l,DClosure r) {
        op=o;
        left=l;
        right=r;
    }
    public final double evaluate(Hashtable vars) {
        double a=left.evaluate(vars),b=right.evaluate(vars);
        return op=='+'?a+b:op=='-'?a-b:op=='*'?a*b:a/b;
    }
}

/**
 * Stored under its name, it is a user function: param and body. Parsed from a call, name is
 * the function and node the argument; evaluation looks the function up in vars and runs its
 * body with param bound to the argument's value.
 */
final class UserFunction implements DClosure {
    private String name;
    private DClosure node;
    UserFunction(String n,DClosure d) {
        name=n;
        node=d;
    }
    public final double evaluate(Hashtable vars) {
        Object f=vars.get(name);
        if(!(f instanceof UserFunction)) {
            throw new ExpressionError(""+name+"' is not defined");
        }
        UserFunction def=(UserFunction)f;
        Object saved=vars.get(def.name);
        vars.put(def.name,new ConstantNode(null,node.evaluate(vars)));
        try {
            return def.node.evaluate(vars);
        } finally {
            if(saved!=null) {
                vars.put(def.name,saved);
            } else {
                vars.remove(def.name);
            }
        }
    }
}
