package unnamed;

import LorneNor.TextInputMIDlet;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;

/**
 * Full-screen text canvas that holds the built-in scripts as plain strings. Each script is a
 * series of lines separated by '\r' and closed by a '\f' end marker. luSolveText reads n, a[i,j]
 * and b[i] without assigning them, so the caller must set them first; it leaves the answer in
 * x[1..n], or jumps to et32 when a pivot or w[i,i] is 0.
 */
public final class MainCanvas extends Canvas implements CommandListener, Runnable {
    public Display display;
    public boolean editable = false;

    // Command buffers
    public char[] inputChars = new char[11];
    public String inputText = new String(inputChars);
    public char delimiter = 34; // double quote character
    public boolean conditionFalse = false;
    public boolean autoScale = true;
    public int[] argIndices = new int[20];

    public boolean optionFlag = false;

    // Script solving Ax=B by LU decomposition with row pivoting
    public final String luSolveText = new StringBuffer()

            .append("\r")
            .append("p=1").append("\r")
            .append("amax=abs(a[1,1])").append("\r")
            .append("j=2").append("\r")
            .append("repeat").append("\r")
            .append("if(abs(a[j,1])<amax){goto et2}").append("\r")
            .append("amax=a[j,1]").append("\r")
            .append("p=j").append("\r")
            .append("et2:").append("\r")
            .append("j=j+1").append("\r")
            .append("until j>n").append("\r")
            .append("if(amax=0){goto et32}").append("\r")
            .append("if(p!=1){j=1;repeat;t=a[1,j];a[1,j]=a[p,j];a[p,j]=t;j=j+1;until j>n;t=b[1];b[1]=b[p];b[p]=t}").append("\r")
            .append("w[1,1]=a[1,1]").append("\r")
            .append("j=2").append("\r")
            .append("repeat").append("\r")
            .append("w[1,j]=a[1,j]").append("\r")
            .append("w[j,1]=a[j,1]/w[1,1]").append("\r")
            .append("j=j+1").append("\r")
            .append("until j>n").append("\r")
            .append("i=2;repeat").append("\r")
            .append("j=i;repeat").append("\r")
            .append("amax=0;sum=0;k=1").append("\r")
            .append("repeat").append("\r")
            .append("sum=sum+w[j,k]*w[k,i]").append("\r")
            .append("k=k+1").append("\r")
            .append("until k>(i-1)").append("\r")
            .append("t=abs(a[j,i]-sum)").append("\r")
            .append("if(t<amax){goto et10}").append("\r")
            .append("amax=t;p=j").append("\r")
            .append("et10:").append("\r")
            .append("j=j+1").append("\r")
            .append("until j>n").append("\r")
            .append("et10:").append("\r")
            .append("if(amax=0){goto et32}").append("\r")
            .append("if(p!=i){j=1;repeat;t=a[i,j];a[i,j]=a[p,j];a[p,j]=t;t=w[i,j];w[i,j]=w[p,j];w[p,j]=t;j=j+1;until j>n;t=b[i];b[i]=b[p];b[p]=t}").append("\r")
            .append("sum=0;k=1").append("\r")
            .append("repeat").append("\r")
            .append("sum=sum+w[i,k]*w[k,i]").append("\r")
            .append("k=k+1").append("\r")
            .append("until k>(i-1)").append("\r")
            .append("w[i,i]=a[i,i]-sum").append("\r")
            .append("if(w[i,i]=0){goto et32}").append("\r")
            .append("j=i+1").append("\r")
            .append("if(j>n){j=n}").append("\r")
            .append("repeat").append("\r")
            .append("sum=0;k=1").append("\r")
            .append("repeat").append("\r")
            .append("sum=sum+w[i,k]*w[k,j]").append("\r")
            .append("k=k+1;until k >(i-1)").append("\r")
            .append("w[i,j]=a[i,j]-sum").append("\r")
            .append("sum=0;k=1").append("\r")
            .append("repeat").append("\r")
            .append("sum=sum+w[j,k]*w[k,i]").append("\r")
            .append("k=k+1;until k>(i-1)").append("\r")
            .append("w[j,i]=(a[j,i]-sum)/w[i,i]").append("\r")
            .append("j=j+1;until j>n").append("\r")
            .append("i=i+1;until i>(n-1)").append("\r")
            .append("sum=0;k=1").append("\r")
            .append("repeat").append("\r")
            .append("sum=sum+w[n,k]*w[k,n]").append("\r")
            .append("k=k+1;until k>(n-1)").append("\r")
            .append("w[n,n]=a[n,n]-sum").append("\r")
            .append("if(w[n,n]=0){goto et32}").append("\r")
            .append("z[1]=b[1];i=2").append("\r")
            .append("repeat").append("\r")
            .append("sum=0;k=1").append("\r")
            .append("repeat").append("\r")
            .append("sum=sum+w[i,k]*z[k]").append("\r")
            .append("k=k+1;until k>(i-1)").append("\r")
            .append("z[i]=b[i]-sum").append("\r")
            .append("i=i+1;until i>n").append("\r")
            .append("x[n]=z[n]/w[n,n]").append("\r")
            .append("i=n-1").append("\r")
            .append("repeat").append("\r")
            .append("sum=0;k=i+1").append("\r")
            .append("repeat").append("\r")
            .append("sum=sum+w[i,k]*x[k]").append("\r")
            .append("k=k+1;until k>n").append("\r")
            .append("x[i]=(z[i]-sum)/w[i,i]").append("\r")
            .append("i=i-1;until i<1").append("\r")
            .append("\r")
            .append(delimiter).append("solution:").append("\r")
            .append("goto exit").append("\r")
            .append("et32:").append("\r")
            .append("no=<no unique solution").append("\r")
            .append("no:=").append("\r")
            .append("exit:").append("\r")
            .append('\f')
            .append("").toString();

    /**
     * Bisection script. It reads x0, x1 and calls f without defining them, so all three must exist
     * before it runs. It evaluates f(x1) first (kept as g1), then f(x0). If both have the same
     * sign, it goes to et3 and scans. Otherwise it halves the bracket until |f(x)| < eps (0.00001)
     * or the bracket is narrower than eta (10*eps = 0.0001). The et3 scan walks from x0 to the old
     * x1 in 200 steps. For x0=0 and x1=2 the step is 0.01. At the first sign change it narrows
     * x0/x1 and restarts at "rest"; with none it prints "no solution".
     */
    public final String bisectionText = new StringBuffer()

            .append("\r")
            .append("k=f(x0);si=sign(k)").append("\r")
            .append("rest:").append("\r")
            .append("i=1;j=1;k=1").append("\r")
            .append("eps=0.00001;eta=10*eps").append("\r")
            .append("x=x1").append("\r")
            .append("et1:").append("\r")
            .append("g=f(x)").append("\r")
            .append("if(abs(g)<eps){goto et2}").append("\r")
            .append("if(i=1){i=2;g1=g;x=x0;goto et1}").append("\r")
            .append("if(sign(g)=sign(g1)){if(j=1){goto et3};x1=x;goto et4}").append("\r")
            .append("if(k=1){j=2;k=2;goto et5}").append("\r")
            .append("x0=x").append("\r")
            .append("et4:").append("\r")
            .append("if(abs(x0-x1)<eta){goto et2}").append("\r")
            .append("et5:").append("\r")
            .append("x=(x0+x1)/2;goto et1").append("\r")
            .append("et2:").append("\r")
            .append("x:=").append("\r")
            .append("goto exit").append("\r")
            .append("et3:").append("\r")
            .append("x2=x1;pas=(x1-x0)/200;x1=x0").append("\r")
            .append("repeat").append("\r")
            .append("x1=x1+pas;m=(x0+x1)/2").append("\r")
            .append("if((f(x0)*f(m))<=0){x1=m;goto rest}").append("\r")
            .append("if((f(x1)*f(m))<=0){x0=m;goto rest}").append("\r")
            .append("x0=x1").append("\r")
            .append("until x1>=x2").append("\r")
            .append(delimiter).append("no solution:").append("\r")
            .append("nosol=<no solution>").append("\r")
            .append("nosol:=").append("\r")
            .append("exit:").append("\r")
            .append('\f')
            .append("").toString();

    /**
     * This is two single-quote characters, not an empty string.
     */
    public String defaultInput="''";

    public boolean scanning=false;

    public double lastResult=0;

    public double maxValue=0;

    public boolean modeFlag=false;

    public boolean statusFlag=false;

    public boolean viewFlag=false;

    public boolean editFlag=false;

    public boolean runFlag=false;

    public boolean activationScreen=false;
 
    public boolean hasFooter=false;

        // Main command buffers
        public int bufferSize = 500;
        /**
         * These arrays are sized from bufferSize when the object is built, so each holds 500
         * chars. Changing bufferSize afterwards does not resize them.
         */
        public char[] commandBuffer = new char[bufferSize];
        public char[] expression = new char[bufferSize];
        public char[] lineBuf = new char[bufferSize];

        public char[] digitBuf = new char[bufferSize];

        // Output and error buffers
        public char[] outputBuffer = new char[bufferSize];
        public char[] errorBuffer = new char[bufferSize];

        public char[] attributes = new char[bufferSize];
        public char[] funcName = new char[bufferSize];
        public char[] assignLine = new char[bufferSize];

        // Cursor state
        public boolean cursorVisible = false;

        // Command execution buffers
        public int bufferSize2 = 500;
        /**
         * Sized from bufferSize2 at construction, 500 chars each; a later change to bufferSize2
         * does not resize them.
         */
        public char[] assignBuf = new char[bufferSize2];
        public boolean hasDecimal = false;
        public String altText = new String(assignBuf);

        /**
         * The leading single quote and the trailing space are both part of the value.
         */
        public String namePrefix = "'Variable ";
        public char[] argBuf = new char[bufferSize2];
        public char[] exprBuf = new char[bufferSize2];
        public char[] editLine = new char[bufferSize2];
        public String editExpr = new String(editLine);

        public char[] codeBuf = new char[bufferSize2];
        public String nameText = new String(codeBuf);

        public char[] buildBuf = new char[bufferSize2];
        public String errorMessage2 = new String(buildBuf);

        public char[] outputBuffer2 = new char[bufferSize2];
        public String valueText = new String(outputBuffer2);

        public String[] menuItems = new String[3];

            public int[] menuIndexes = new int[2];

            // Display state variables
            public int caretPos = 0;
            public int labelWidth;
            public int leftMargin,scrollStep;
            public int lineX = 0;
            public int cursorX, cursorY;
            public boolean drawing = false;
    public boolean allowDefine = false;

        public int cellPadding = 0;

        public int errorCode = 0;
        /**
         * The "= 0" binds only to fontIndexB; contentTop and baselineOffset get Java's default 0
         * until the constructor sets them.
         */
        public int contentTop, baselineOffset, fontIndexB = 0;
        public int fontIndexA = 0xff;
        /**
         * Only dragStartX is initialized here. canvasWidth is filled from getWidth() in the
         * constructor.
         */
        public int canvasWidth, dragStartX = 0;
        public int bottomY2, dragStartY = 0;
        public int dragMode = 0;

    public char assignChar = '=';
    public char spaceChar = ' ';
    /**
     * Matches the statement separator inside script lines, as in "i=1;j=1;k=1".
     */
    public char separatorChar = ';';
    public Font font;

    // Font configuration arrays
    public static final int[] fontStyles = {Font.STYLE_PLAIN, Font.STYLE_BOLD, Font.STYLE_ITALIC};
    public static final int[] fontSizes = {Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE};
    public static final int[] fontFaces = {Font.FACE_SYSTEM, Font.FACE_MONOSPACE, Font.FACE_PROPORTIONAL};
    /**
     * Indexes into fontFaces, fontStyles and fontSizes. Each must stay within 0-2, or
     * Font.getFont's arguments would index past the arrays. The defaults pick the system face,
     * bold and medium.
     */
    public int faceIndex = 0;
    public int styleIndex = 1;
        public int sizeIndex = 1;
        public int bufIndex = 0;

    /**
     * Fixed 2002-char buffers; only inputBuffer gets the '\t','\f' start pair in the constructor.
     */
    public char[] inputBuffer = new char[2002];
        public char[] displayBuffer = new char[2002];
        public char[] matrixBuffer = new char[2002];
        public char[] equationBuffer = new char[2002];
        public char[] lineBuffer = new char[2002];
        public char[] sourceBuffer = new char[2002];
        public char[] hintChars = new char[2002];
        public char[] targetBuffer = new char[2002];

    public char[] constantChars = new char[2];

        /**
         * Fixed 4000-char buffers; fnBuf alone is 50. Five of these get the '\t','\f' start pair
         * in the constructor.
         */
        public char[] editBuffer = new char[4000];
        public char[] fnBuf = new char[50];
        public char[] echoBuffer = new char[4000];
        public char[] coefficientChars = new char[4000];
        public char[] altBuf1 = new char[4000];
        public char[] allBuf = new char[4000];
        public char[] axisChars = new char[4000];

        public boolean atLineBreak = false;
        private boolean blinkOn = false;
        public boolean hasSelection = false;
        private boolean fullRedraw = false;
        public boolean isBusy = false;

        public int gridTop;

        /**
         * java.util.Hashtable is synchronized and throws NullPointerException on a null key or
         * value, so nothing null can be cached.
         */
        public Hashtable resultCache=new Hashtable();


    private TextInputMIDlet midlet;
    /**
     * Builds the canvas for the given MIDlet, which must not be null because Display.getDisplay
     * needs it. The order below matters: full-screen mode is set before any getWidth() call, and
     * the font is created before the layout values that read its height.
     */
    public MainCanvas(TextInputMIDlet midlet) {
        int[] initialIndices = {0, 0, 0};
        char[] symbolChars = {'1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k',
                'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z'};
        String[] charPairs = {"0b", "1a", "2l", "3h", "4m", "5j", "6x", "7w", "8p", "9c", "sa", "pb", "cc", "nd", "qe", "af",
                "tg", "uh", "oi", "zj", "qk", "ll", "lm", "on", "mo", "ip", "eq", "ur", "us", "pt", "mu", "vv", "fw",
                "ex", "oy", "hz"};
        // Same entries as mainMenu with "Activate" in front. Any option's index here is one more
        // than its index in mainMenu, e.g. "Exit" is 7 here and 6 there.
        String[] activationMenu = {"Activate", "New", "Open", "Save", "PLot", "Demos", "Help", "Exit"};
        String[] mainMenu = {"New", "Open", "Save", "PLot", "Demos", "Help", "Exit"};
        // 20 entries. Only indices 0-5 carry real titles; 6-19 are "DemoNameN", with N equal to
        // the index. Entry 4 keeps its trailing space.
        String[] demoNames = {"Solution of f(x)=0", "Determinant of Matrix", "Solution of Polynom", "Solution of Ax=B",
                "Integral of Function ", "differential system 1", "DemoName6", "DemoName7", "DemoName8", "DemoName9",
                "DemoName10", "DemoName11", "DemoName12", "DemoName13", "DemoName14", "DemoName15", "DemoName16",
                "DemoName17", "DemoName18", "DemoName19"};

        // Demo script: second-order differential system (built, not kept)
        new StringBuffer()
                .append("\t")
                .append(delimiter).append("solve differential systems").append(delimiter)
                .append("of second order").append("\r")
                .append("x0=0;h=0.1;m=10;n=2").append("\r")
                .append("q=4").append("\r")
                .append("teta[1]=1/2;teta[2]=1/2").append("\r")
                .append("teta[3]=1;teta[4]=1").append("\r")
                .append("y0[1]=1;y0[2]=0").append("\r")
                .append("yp0[1]=0;yp0[2]=0").append("\r")
                .append("b[1,0]=1/4;b[2,0]=1/4;b[2,1]=0;b[3,0]=0").append("\r")
                .append("b[3,1]=0;b[4,3]=0;b[3,2]=1;b[4,0]=1/3").append("\r")
                .append("b[4,1]=1/3;b[4,2]=1/3").append("\r")
                .append("a[1,0]=1/2;a[2,1]=1/2").append("\r")
                .append("a[2,0]=0;a[3,0]=0").append("\r")
                .append("a[3,1]=0").append("\r")
                .append("a[3,2]=1;a[4,0]=1/6").append("\r")
                .append("a[4,3]=1/6;a[4,1]=1/3").append("\r")
                .append("a[4,2]=1/3").append("\r")
                .append("y0[1]=0;y0[2]=0.1").append("\r")

                .append("j=0").append("\r")
                .append("repeat").append("\r")
                .append("i=0").append("\r")
                .append("repeat").append("\r")
                .append("if(j=0){if(i=0){goto proc1}}").append("\r")
                .append("goto proc2").append("\r")
                .append("proc1:").append("\r")
                .append("x[0]=x0").append("\r")
                .append("u[0]=x0").append("\r")
                .append("k=1").append("\r")
                .append("repeat").append("\r")
                .append("v[k,0]=y0[k]").append("\r")
                .append("y[k,0]=y0[k]").append("\r")
                .append("vp[k,0]=yp0[k]").append("\r")
                .append("yp[k,0]=yp0[k]").append("\r")
                .append("k=k+1").append("\r")
                .append("until k>n").append("\r")
                .append("goto procf").append("\r")
                .append("proc2:").append("\r")
                .append("if(i=0){goto proc3}").append("\r")
                .append("k=1").append("\r")
                .append("repeat").append("\r")
                .append("w[k]=y[k,i-1]").append("\r")
                .append("f[k]=w[k]").append("\r")
                .append("df[k]=yp[k,i-1]").append("\r")
                .append("k=k+1").append("\r")
                .append("until k>n").append("\r")
                .append("x=u[i-1]").append("\r")
                .append("g[1]=2*x*f[1]*f[1]+2*x*df[1]*df[1]-df[2]-cos(x)").append("\r")
                .append("g[2]=2*f[1]*f[1]+f[2]+2*df[1]*df[1]-x*df[2]/2").append("\r")
                .append("k=1").append("\r")
                .append("repeat").append("\r")
                .append("z[k,i-1]=g[k]").append("\r")
                .append("k=k+1").append("\r")
                .append("until k>n").append("\r")
                .append("u[i]=u[0]+h*teta[i]").append("\r")
                .append("k=1").append("\r")
                .append("repeat").append("\r")
                .append("y[k,i]=y[k,0]+h*teta[i]*yp[k,0]").append("\r")
                .append("r=0").append("\r")
                .append("repeat").append("\r")
                .append("if(b[i,r]!=0){y[k,i]=y[k,i]+((h*h*b[i,r]*z[k,r])/2)}").append("\r")
                .append("r=r+1").append("\r")
                .append("until r>(i-1)").append("\r")
                .append("yp[k,i]=yp[k,0]").append("\r")
                .append("r=0").append("\r")
                .append("repeat").append("\r")
                .append("if(a[i,r]!=0){yp[k,i]=yp[k,i]+h*a[i,r]*z[k,r]}").append("\r")
                .append("r=r+1").append("\r")
                .append("until r>(i-1)").append("\r")
                .append("k=k+1").append("\r")
                .append("until k>n").append("\r")
                .append("goto procf").append("\r")
                .append("proc3:").append("\r")
                .append("x[j]=u[q]").append("\r")
                .append("u[0]=u[q]").append("\r")
                .append("k=1").append("\r")
                .append("repeat").append("\r")
                .append("v[k,j]=y[k,q]").append("\r")
                .append("vp[k,j]=yp[k,q]").append("\r")
                .append("\r")
                .append("yp[k,0]=yp[k,q]").append("\r")
                .append("y[k,0]=y[k,q]").append("\r")
                .append("k=k+1").append("\r")
                .append("until k>n").append("\r")
                .append("if(j=m){goto etiq}").append("\r")
                .append("goto procf").append("\r")
                .append("procf:").append("\r")
                .append("i=i+1").append("\r")
                .append("until i>q").append("\r")
                .append("j=j+1").append("\r")
                .append("until j>m").append("\r")
                .append("etiq:").append("\r")
                .append("v[1,1]:=;v[2,1]:=").append("\r")
                .append('\f').append("").toString();

        // Demo script: first-order differential system (built, not kept)
        new StringBuffer()
                .append("\t")
                .append(delimiter).append("solve differential systems").append(delimiter)
                .append("of first order").append("\r")
                .append("x0=0;h=0.1;m=10;n=2").append("\r")
                .append("q=4").append("\r")
                .append("teta[1]=1/2;teta[2]=1/2").append("\r")
                .append("teta[3]=1;teta[4]=1").append("\r")
                .append("a[1,0]=1/2;a[2,1]=1/2").append("\r")
                .append("a[2,0]=0;a[3,0]=0").append("\r")
                .append("a[3,1]=0").append("\r")
                .append("a[3,2]=1;a[4,0]=1/6").append("\r")
                .append("a[4,3]=1/6;a[4,1]=1/3").append("\r")
                .append("a[4,2]=1/3").append("\r")
                .append("y0[1]=0;y0[2]=0.1").append("\r")
                .append("j=0").append("\r")
                .append("repeat").append("\r")
                .append("i=0").append("\r")
                .append("repeat").append("\r")
                .append("if(j=0){if(i=0){goto proc1}}").append("\r")
                .append("goto proc2").append("\r")
                .append("proc1:").append("\r")
                .append("x[0]=x0").append("\r")
                .append("u[0]=x0").append("\r")
                .append("k=1").append("\r")
                .append("repeat").append("\r")
                .append("v[k,0]=y0[k]").append("\r")
                .append("y[k,0]=y0[k]").append("\r")
                .append("k=k+1").append("\r")
                .append("until k>n").append("\r")
                .append("goto procf").append("\r")
                .append("proc2:").append("\r")
                .append("if(i=0){goto proc3}").append("\r")
                .append("k=1").append("\r")
                .append("repeat").append("\r")
                .append("w[k]=y[k,i-1]").append("\r")
                .append("f[k]=w[k]").append("\r")
                .append("k=k+1").append("\r")
                .append("until k>n").append("\r")
                .append("x=u[i-1]").append("\r")
                .append("g[1]=f[2]").append("\r")
                .append("g[2]=4*f[1]+0.1*x*x").append("\r")
                .append("k=1").append("\r")
                .append("repeat").append("\r")
                .append("z[k,i-1]=g[k]").append("\r")
                .append("k=k+1").append("\r")
                .append("until k>n").append("\r")
                .append("u[i]=u[0]+h*teta[i]").append("\r")
                .append("k=1").append("\r")
                .append("repeat").append("\r")
                .append("y[k,i]=y[k,0]").append("\r")
                .append("r=0").append("\r")
                .append("repeat").append("\r")
                .append("if(a[i,r]!=0){y[k,i]=y[k,i]+h*a[i,r]*z[k,r]}").append("\r")
                .append("r=r+1").append("\r")
                .append("until r>(i-1)").append("\r")
                .append("k=k+1").append("\r")
                .append("until k>n").append("\r")
                .append("goto procf").append("\r")
                .append("proc3:").append("\r")
                .append("x[j]=u[q]").append("\r")
                .append("u[0]=u[q]").append("\r")
                .append("k=1").append("\r")
                .append("repeat").append("\r")
                .append("v[k,j]=y[k,q]").append("\r")
                .append("y[k,0]=y[k,q]").append("\r")
                .append("k=k+1").append("\r")
                .append("until k>n").append("\r")
                .append("if(j=m){goto etiq}").append("\r")
                .append("goto procf").append("\r")
                .append("procf:").append("\r")
                .append("i=i+1").append("\r")
                .append("until i>q").append("\r")
                .append("j=j+1").append("\r")
                .append("until j>m").append("\r")
                .append("etiq:").append("\r")
                .append("v[1,1]:=;v[2,1]:=").append("\r")
                .append('\f').append("").toString();

        // Demo script: polynomial roots by Horner iteration (built, not kept)
        new StringBuffer()

                .append("\r")
                .append("eps=1e-4").append("\r")
                .append("maxiter=30").append("\r")
                .append("x[0]=6").append("\r")
                .append("if(n=0){goto end}").append("\r")
                .append("if(n=1){y[n]=-a[1]/a[0];goto end}").append("\r")
                .append("racnul:").append("\r")
                .append("if(a[n]=0){y[n]=0;n=n-1;goto racnul}").append("\r")
                .append("c[-1]=0;b[0]=a[0];x=x[0]").append("\r")
                .append("iterate:").append("\r")
                .append("eps1=eps;iter=0").append("\r")
                .append("loop:").append("\r")
                .append("iter=iter+1").append("\r")
                .append("i=1").append("\r")
                .append("repeat").append("\r")
                .append("b[i]=a[i]+x*b[i-1]").append("\r")
                .append("i=i+1").append("\r")
                .append("until (i>n)").append("\r")
                .append("i=0").append("\r")
                .append("et2:").append("\r")
                .append("if(i<=(n-1)){c[i]=b[i]+x*c[i-1];i=i+1;goto et2}").append("\r")
                .append("if(c[n-1]=0){if(b[n]!=0){x=x+0.5;goto loop}}").append("\r")
                .append("x1=x-b[n]/c[n-1]").append("\r")
                .append("if(abs(x1-x)<eps1){goto impresn}").append("\r")
                .append("if(iter>maxiter){eps1=10*eps1;w=0;iter=w;if(eps1>=0.1){goto impresn}}").append("\r")
                .append("x=x1;goto loop").append("\r")
                .append("impresn:").append("\r")
                .append("x[n]=x1;n=n-1").append("\r")
                .append("if(n=1){goto derzero}").append("\r")
                .append("i=0").append("\r")
                .append("et6:").append("\r")
                .append("if(i<=n){a[i]=b[i];i=i+1;goto et6}").append("\r")
                .append("goto iterate").append("\r")
                .append("derzero:").append("\r")
                .append("x=-b[1]/b[0];x[n]=x").append("\r")
                .append("\r")
                .append("end:").append("\r")
                .append(delimiter).append("results:").append("\r")
                .append("\f").toString();

        // Demo script: determinant by Gaussian elimination (built, not kept)
        new StringBuffer()

                .append("\t").append(delimiter).append("determinant of a square matrix").append("\r")
                .append(delimiter).append("of order n a[n,n]").append("\r")
                .append("\r")
                .append(delimiter).append("matrix elements input:").append("\r")
                .append("a[1,1]=1;a[1,2]=1;a[1,3]=1").append("\r")
                .append("a[1,4]=1;a[1,5]=1;a[1,6]=1").append("\r")
                .append("a[2,1]=1;a[2,2]=2;a[2,3]=4").append("\r")
                .append("a[2,4]=8;a[2,5]=16;a[2,6]=32").append("\r")
                .append("a[3,1]=1;a[3,2]=3;a[3,3]=9").append("\r")
                .append("a[3,4]=27;a[3,5]=81;a[3,6]=243").append("\r")
                .append("a[4,1]=1;a[4,2]=4;a[4,3]=16").append("\r")
                .append("a[4,4]=64;a[4,5]=256;a[4,6]=1024").append("\r")
                .append("a[5,1]=1;a[5,2]=5;a[5,3]=25").append("\r")
                .append("a[5,4]=125;a[5,5]=625;a[5,6]=3125").append("\r")
                .append("a[6,1]=1;a[6,2]=6;a[6,3]=36").append("\r")
                .append("a[6,4]=216;a[6,5]=1296;a[6,6]=7776").append("\r")
                .append("\r")
                .append(delimiter).append("matrix order:").append("\r")
                .append("n=6").append("\r")
                .append("\r")
                .append(delimiter).append("gaussian algorithm").append("\r")
                .append("deter1=1;signe=1").append("\r")
                .append("k=1").append("\r")
                .append("normal:").append("\r")
                .append("if(abs(a[k,k])=0){goto echange}").append("\r")
                .append("deter1=a[k,k]*deter1").append("\r")
                .append("i=k+1").append("\r")
                .append("repeat").append("\r")
                .append("r=a[i,k]/a[k,k]").append("\r")
                .append("j=k+1").append("\r")
                .append("repeat").append("\r")
                .append("a[i,j]=a[i,j]-r*a[k,j]").append("\r")
                .append("j=j+1").append("\r")
                .append("until (j>n)").append("\r")
                .append("i=i+1").append("\r")
                .append("until (i>n)").append("\r")
                .append("goto back").append("\r")
                .append("echange:").append("\r")
                .append("m=k+1").append("\r")
                .append("et4:").append("\r")
                .append("l=m").append("\r")
                .append("if(abs(a[l,k]=0{if(l<=n){m=m+1;goto et4}}").append("\r")
                .append("if(m=n+1){goto detnul}").append("\r")
                .append("j=k").append("\r")
                .append("repeat").append("\r")
                .append("r=a[k,j];a[k,j]=a[m,j];a[m,j]=r").append("\r")
                .append("j=j+1").append("\r")
                .append("until(j>=n)").append("\r")
                .append("signe=-1*signe").append("\r")
                .append("goto normal").append("\r")
                .append("back:").append("\r")
                .append("if(k<(n-1)){k=k+1;goto normal}").append("\r")
                .append("deter=a[n,n]*deter1*signe").append("\r")
                .append("end:").append("\r")
                .append("\r")
                .append(delimiter).append("resulat:").append("\r")
                .append("deter:=").append("\r")
                .append("goto exit").append("\r")
                .append("detnul:").append("\r")
                .append("deter=<0>").append("\r")
                .append("deter:=").append("\r")
                .append("exit:").append("\f")
                .toString();

        new String(digitBuf);
        new String(errorBuffer);
        new String(funcName);
        String[] fileNames = {"File1", "File2", "File3"};
        new String(sourceBuffer);
        new String(targetBuffer);
        new String(constantChars);

        this.midlet = midlet;
        display = Display.getDisplay(midlet);
        // Set before the getWidth() calls below, so the widths read describe the full-screen
        // canvas rather than one with title or ticker space.
        setFullScreenMode(true);
        // Initialize buffers
        echoBuffer[0] = '\t';
        // Each pair leaves a buffer holding an empty script: '\t' in slot 0, then at once the same
        // '\f' end marker that closes every built-in script.
        echoBuffer[1] = '\f';
        editBuffer[0] = '\t';
        editBuffer[1] = '\f';
        coefficientChars[0] = '\t';
        coefficientChars[1] = '\f';
        altBuf1[0] = '\t';
        altBuf1[1] = '\f';
        allBuf[0] = '\t';
        allBuf[1] = '\f';

        // Initialize menu items
        menuItems[0] = "N.Eval.";
        menuItems[1] = "Eval.";
        menuItems[2] = "Error";
        // Colours in 0xRRGGBB form: 0xFF0000 is red, 0x0000FF is blue.
        menuIndexes[0] = 0xFF0000; // red
        menuIndexes[1] = 0x00FF; // blue

        // Reset display state
        cellPadding = 0;
        caretPos = 0;
        // inputBuffer gets the same empty-script pair as the 4000-char buffers above.
        inputBuffer[0] = '\t';
        inputBuffer[1] = '\f';

        // Initialize font
        font = Font.getFont(fontFaces[faceIndex], fontStyles[styleIndex], fontSizes[sizeIndex]);

        // Calculate layout dimensions
        labelWidth = 2;
        leftMargin = labelWidth;
        // One text line high. A 16-pixel font gives contentTop 16, so the first line starts one
        // font height down.
        contentTop =font.getHeight();
        canvasWidth=this.getWidth();
        // Text starts 2 pixels in from the left edge, matching leftMargin.
        cursorX = labelWidth;
        cursorY =contentTop;
        // Two pixels above the line height. With a 16-pixel font this is 14.
        baselineOffset = contentTop - 2;
        this.getWidth();
        font.charWidth('.');
        // bottomY2 is still 0 at this point, so gridTop is half a font height, e.g. 8 for a
        // 16-pixel font.
        gridTop = bottomY2 + font.getHeight() / 2;
        // Horizontal scroll moves half a screen width at a time, e.g. 120 pixels on a
        // 240-pixel-wide canvas.
        scrollStep=this.getWidth()/2;


    }
}
