package unnamed;

import LorneNor.TextInputMIDlet;
import java.util.Hashtable;
import java.util.Timer;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The app's one canvas: the main menu, the tools' screens (calculator, equation, integral,
 * function, linear system, plot, result), their text editor and the interpreter that runs the
 * built-in scripts, with a repaint loop on a worker thread. Each screen method repaints the whole
 * canvas and leaves cursor, grid and buffer fields set for the grid and input routines that follow.
 *
 * Text lives in char arrays with sentinel characters rather than lengths: '\t' sits in slot 0 of a
 * fresh buffer (and also ends assignSource), '\r' ends a line or table row, '\f' ends a whole
 * buffer, and '\n' ends names, expressions and scratch copies such as codeBuf, editLine,
 * expression and valueChars. Every scan stops on these markers, not on array bounds; without
 * them the loops run off the array. The cursor always sits just after inputBuffer[bufIndex].
 *
 * The built-in scripts are plain strings in the same layout. luSolveText reads n, a[i,j] and b[i]
 * without assigning them, so the caller must set them first; it leaves the answer in x[1..n], or
 * jumps to et32 when a pivot or w[i,i] is 0.
 *
 * Many int fields (pos, index, bufIndex, textPointerPos, parseStart, lineBeginIndex, lineStart)
 * double as loop counters and scratch positions across methods, so a helper call can overwrite a
 * value its caller is still using. errorRaised aborts a run: each step checks it after a call and
 * returns once it is set.
 */
public final class MainCanvas extends Canvas implements CommandListener, Runnable {
    public Display display;
    public boolean plotProgressFirstFrame = false;

    // Command buffers
    public char[] inputChars = new char[11];
    public String inputText = new String(inputChars);
    public char delimiter = 34; // double quote character
    public boolean conditionFalse = false;
    public boolean firstCaretPaint = true;
    public int[] repeatStarts = new int[20];

    public boolean optionFlag = false;

    // Script solving Ax=B by LU decomposition with row pivoting
    public final String luSolveText = new StringBuffer()

            .append("\r")
            .append("p=1").append("\r")
            .append("amax=abs(a[1,1])").append("\r")
            .append("j=2").append("\r")
            .append("repeat").append("\r")
            .append("if(abs(a[j,1])<amax){goto et2}").append("\r")
            .append("amax=abs(a[j,1])").append("\r")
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
            .append("j=i;amax=0;repeat").append("\r")
            .append("sum=0;k=1").append("\r")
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

    public double graphMin=0;

    public double graphMax=0;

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
        public boolean endOfStatements = false;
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

        public char[] errorChars = new char[bufferSize2];
        public String errorText = new String(errorChars);

        public char[] valueChars = new char[bufferSize2];
        public String valueText = new String(valueChars);

        public String[] evalLabels = new String[3];

            public int[] resultColors = new int[2];

            // Display state variables
            public int caretPos = 0;
            public int labelWidth;
            public int leftMargin,scrollStep;
            public int lineX = 0;
            public int cursorX, cursorY;
            public boolean errorRaised = false;
    public boolean scriptRunning = false;

        public int cellPadding = 0;

        public int highlightGray = 0;
        /**
         * The "= 0" binds only to restoreGray; contentTop and baselineOffset get Java's default 0
         * until the constructor sets them.
         */
        public int contentTop, baselineOffset, restoreGray = 0;
        public int glyphGray = 0xff;
        /**
         * Only tapIndex is initialized here. canvasWidth is filled from getWidth() in the
         * constructor.
         */
        public int canvasWidth, tapIndex = 0;
        public int rowLimitY, pendingInsert = 0;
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
        public char[] tailBuf = new char[4000];

        public boolean atLineBreak = false;
        private boolean blinkOn = false;
        public boolean keyPending = false;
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

        String[] fileNames = {"File1", "File2", "File3"};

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
        evalLabels[0] = "N.Eval.";
        evalLabels[1] = "Eval.";
        evalLabels[2] = "Error";
        // Colours in 0xRRGGBB form: 0xFF0000 is red, 0x0000FF is blue.
        resultColors[0] = 0xFF0000; // red
        resultColors[1] = 0x00FF; // blue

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
        // rowLimitY is still 0 at this point, so gridTop is half a font height, e.g. 8 for a
        // 16-pixel font.
        gridTop = rowLimitY + font.getHeight() / 2;
        // Horizontal scroll moves half a screen width at a time, e.g. 120 pixels on a
        // 240-pixel-wide canvas.
        scrollStep=this.getWidth()/2;


    }
   public boolean fieldFormActive = false;
   public boolean noZeroFound = false;
   public boolean degreeMode = false;
   public boolean resultDrawn = false;
   public boolean nanRetryAllowed = false;
   public boolean degreeMode2 = false;
   public boolean stopRequested = false;
   public boolean rerunJumpLine = false;
   public boolean plotActive = false;
   public boolean keyGridOpen = false;
   public boolean functionGridOpen = false;
   public boolean systemSizePrompt = false;
   public boolean systemMatrixEditor = false;
   public boolean equationOrderPrompt = false;
   public boolean mainMenuActive = true;
   public boolean calculatorScreenRequested = false;
   /**
    * Horizontal start x of each line, shifted by scrollStep when the line scrolls. currentLine
    * must stay below 20.
    */
   public int[] columnStarts = new int[20];
   public int currentLine;
   public boolean functionGridClosed = false;
    public boolean cleared = false;
   public char cursorChar;
   public int digitKey;
   public int lineStartX;
   public int lineStartY;
   public int nextCaretX;
   public int wrapIndex;
   public int keyCode;
   /**
    * typeDigit indexes this with keyCode - KEY_NUM0 and inserts the first char of the entry, so it needs
    * one entry for each digit key that can reach it.
    */
   public static final String[] digitKeys = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
   public int pos;
   public int index;
   public int assignEnd;
   public int writeIndex;
   public int drawX;
   public int drawY;
   public int displayPos;
   public int lineBeginIndex;

   /**
    * Inserts cursorChar just after the cursor, then redraws. Nothing is inserted while
    * keyGridOpen, functionGridOpen or mainMenuActive is set.
    */
   private void insertCursorChar(Graphics graphics) {
        if (this.keyGridOpen || this.functionGridOpen || this.mainMenuActive) {
            return;
        }

        // While systemSizePrompt (and below, while equationOrderPrompt) is set, insertion happens
        // only into an empty buffer. The count scans from index 1 to the '\f' marker, so any character already
        // present aborts the insert.
        if (this.systemSizePrompt) {
            int count = 0;
            int next = 1;

            while(true) {
                this.pos = next;
                if (this.inputBuffer[this.pos] == '\f') {
                    break;
                }

                ++count;
                next = this.pos + 1;
            }

            if (count > 0) {
                return;
            }
        }

        if (this.equationOrderPrompt) {
            int count = 0;
            int next = 1;

            while(true) {
                this.pos = next;
                if (this.inputBuffer[this.pos] == '\f') {
                    break;
                }

                ++count;
                next = this.pos + 1;
            }

            if (count > 0) {
                return;
            }
        }

        // Clearing pendingInsert here is what lets typeChar's pendingInsert == 1 branch run only
        // once per pending insert.
        this.pendingInsert = 0;
        this.fullRedraw = true;
        this.lineStartX = this.cursorX;
        this.lineStartY = this.cursorY;
        this.clearWriteBuffer();
        this.pos = this.bufIndex;
        ++this.pos;
        this.lineBeginIndex = this.pos;
        // lineBuffer becomes the new char followed by the old tail. For example "\tab\f" with
        // bufIndex 1 and cursorChar 'x' gives lineBuffer "xb\f".
        this.lineBuffer[0] = this.cursorChar;
        this.assignEnd = 1;
        int next = this.pos;

        // Copy the rest of the buffer after the cursor, up to the end marker
        while(true) {
            this.pos = next;
            if (this.inputBuffer[this.pos] == '\f') {
                break;
            }

            this.lineBuffer[this.assignEnd] = this.inputBuffer[this.pos];
            ++this.assignEnd;
            next = this.pos + 1;
        }

        // Copies the '\f' too, so copyLine's loop has its terminator.
        this.lineBuffer[this.assignEnd] = this.inputBuffer[this.pos];
        this.copyLine(graphics);
   }

   /**
    * Writes lineBuffer back into inputBuffer from lineBeginIndex, which shifts the tail right by
    * one. With the example above, inputBuffer becomes "\taxb\f" and wrapIndex becomes 2, the slot
    * of 'x'. Each insert needs one more free slot in inputBuffer.
    */
   private void copyLine(Graphics graphics) {
        this.drawX = this.lineStartX;
        this.writeIndex = this.lineBeginIndex;
        this.lineBuffer[0] = this.cursorChar;
        this.assignEnd = 0;
        // An inserted line break moves the cursor past it and restarts x at 0. The loop then
        // starts at lineBuffer[1], so the '\r' is written only once.
        if (this.lineBuffer[0] == '\r') {
            ++this.bufIndex;
            this.drawX = 0;
            this.assignEnd = 1;
            this.inputBuffer[this.writeIndex] = '\r';
            ++this.writeIndex;
            this.wrapIndex = this.lineBeginIndex;
        }

        int next = this.assignEnd;

        while(true) {
            this.assignEnd = next;
            if (this.lineBuffer[this.assignEnd] == '\f') {
                break;
            }

            if (this.lineBuffer[this.assignEnd] == '\r') {
                if (this.cleared) {
                    this.attributes[this.writeIndex] = '\r';
                    this.drawX = 0;
                } else {
                    this.inputBuffer[this.writeIndex] = '\r';
                    this.drawX = 0;
                }
            } else {
                this.inputBuffer[this.writeIndex] = this.lineBuffer[this.assignEnd];
            }

            // Index 0 is the inserted char, so wrapIndex records where it landed. measureLine and
            // drawSegment start from that slot.
            if (this.assignEnd == 0) {
                this.wrapIndex = this.writeIndex;
            }

            ++this.writeIndex;
            next = this.assignEnd + 1;
        }

        // 12 is '\f', which re-terminates the lengthened text.
        this.inputBuffer[this.writeIndex] = '\f';
        this.measureLine(graphics);
   }

   /**
    * Decides whether the inserted char still fits in the row. If it does not, the line scrolls
    * left by scrollStep and is fully redrawn. Otherwise only the part from the cursor onward is
    * repainted.
    */
   private void measureLine(Graphics graphics) {
        this.drawY = this.lineStartY;
        this.drawX = this.lineStartX;
        this.assignEnd = this.wrapIndex;
        this.displayPos = this.assignEnd;
        this.index = this.cursorY;
        // nextCaretX is the cursor x after the new char is drawn.
        this.nextCaretX = this.cursorX + this.font.charWidth(this.inputBuffer[this.assignEnd]);
        if (this.nextCaretX > this.getWidth()) {
            this.columnStarts[this.currentLine] -= this.scrollStep;
            if (this.systemMatrixEditor) {
                graphics.setColor(0xffffff);
                graphics.fillRect(this.labelWidth, this.cursorY, this.getWidth(), this.font.getHeight());
            } else {
                graphics.setColor(0xf0f000);
                graphics.fillRect(this.labelWidth, this.cursorY, this.getWidth(), this.font.getHeight());
            }

            this.drawSegment(graphics);
        } else {
            this.drawRemainder(graphics);
        }
   }

   /**
    * Redraws the whole current line from its scrolled start x, clipped to the row. When the
    * inserted char (wrapIndex) is reached, the cursor moves past it and lineStartX/lineStartY
    * follow it.
    */
   private void drawSegment(Graphics graphics) {
        int next = this.assignEnd;

        // Walk back to the start of the current line
        while(true) {
            this.assignEnd = next;
            if (this.inputBuffer[this.assignEnd] == '\r' || this.inputBuffer[this.assignEnd] == '\t') {
                break;
            }

            next = this.assignEnd - 1;
        }

        // Step off the '\r' or '\t' onto the first character. This also keeps
        // inputBuffer[assignEnd - 1] in range for the highlight checks below.
        ++this.assignEnd;
        this.drawX = this.columnStarts[this.currentLine];
        this.cursorX = this.drawX;
        // Clip keeps scrolled text out of the label area left of labelWidth and out of other rows.
        graphics.setClip(this.labelWidth, this.cursorY, this.getWidth(), this.font.getHeight());

        while(this.inputBuffer[this.assignEnd] != '\f' && this.inputBuffer[this.assignEnd] != '\r') {
            if (this.systemMatrixEditor) {
                // In the system matrix editor, ordinary characters get a highlighted cell. A separator ('x',
                // '=', spaceChar, or the char after 'x') gets no cell of its own. Instead, a
                // two-space-wide band goes left of a char followed by 'x', or right of the '='
                // before the line end. The + 1 look-ahead stays in bounds because the current char
                // is not '\f'.
                if (this.inputBuffer[this.assignEnd] != 'x' && this.inputBuffer[this.assignEnd] != '=' && this.inputBuffer[this.assignEnd] != this.spaceChar && this.inputBuffer[this.assignEnd - 1] != 'x') {
                    graphics.setColor(0xf0f000);
                    graphics.fillRect(this.drawX, this.cursorY, this.font.charWidth(this.inputBuffer[this.assignEnd]), this.font.getHeight());
                } else if (this.inputBuffer[this.assignEnd + 1] == 'x') {
                    graphics.setColor(0xf0f000);
                    graphics.fillRect(this.drawX - this.font.charWidth(' '), this.cursorY, 2 * this.font.charWidth(' '), this.font.getHeight());
                } else if (this.inputBuffer[this.assignEnd + 1] == '\r' || this.inputBuffer[this.assignEnd + 1] == '\f') {
                    graphics.setColor(0xf0f000);
                    graphics.fillRect(this.drawX + this.font.charWidth('='), this.cursorY, 2 * this.font.charWidth(' '), this.font.getHeight());
                }
            }

            graphics.setColor(0);
            graphics.drawChar(this.inputBuffer[this.assignEnd], this.drawX, this.cursorY, Graphics.TOP | Graphics.LEFT);
            if (this.assignEnd == this.wrapIndex) {
                this.fullRedraw = true;
                this.pendingInsert = 0;
                this.tapIndex = 0;
                ++this.bufIndex;
                this.cursorX = this.drawX + this.font.charWidth(this.inputBuffer[this.assignEnd]);
                this.lineStartY = this.cursorY;
                this.lineStartX = this.cursorX;
            }

            this.drawX += this.font.charWidth(this.inputBuffer[this.assignEnd]);
            ++this.assignEnd;
        }

   }

   /**
    * No scroll is needed, so only the row is cleared from cursorX rightward. The char at the
    * cursor is drawn first, then each following char up to the line end.
    */
   private void drawRemainder(Graphics graphics) {
        if (this.systemMatrixEditor) {
            graphics.setColor(0xffffff);
        } else {
            graphics.setColor(0xf0f000);
        }

        graphics.fillRect(this.cursorX, this.cursorY, this.getWidth(), this.font.getHeight());
        this.drawCharAtCursor(graphics);
        graphics.setColor(0);

        // drawX advances by the previous char's width before each draw, so the cursor char's width
        // is counted even though drawCharAtCursor drew it.
        do {
            this.drawX += this.font.charWidth(this.inputBuffer[this.assignEnd]);
            ++this.assignEnd;
            if (this.inputBuffer[this.assignEnd] == '\r' || this.inputBuffer[this.assignEnd] == '\f') {
                return;
            }

            if (this.systemMatrixEditor) {
                if (this.inputBuffer[this.assignEnd] != 'x' && this.inputBuffer[this.assignEnd] != '=' && this.inputBuffer[this.assignEnd] != this.spaceChar && this.inputBuffer[this.assignEnd - 1] != 'x') {
                    graphics.setColor(0xf0f000);
                    graphics.fillRect(this.drawX, this.cursorY, this.font.charWidth(this.inputBuffer[this.assignEnd]), this.font.getHeight());
                } else if (this.inputBuffer[this.assignEnd + 1] == 'x') {
                    graphics.setColor(0xf0f000);
                    graphics.fillRect(this.drawX - this.font.charWidth(' '), this.cursorY, 2 * this.font.charWidth(' '), this.font.getHeight());
                } else if (this.inputBuffer[this.assignEnd + 1] == '\r' || this.inputBuffer[this.assignEnd + 1] == '\f') {
                    graphics.setColor(0xf0f000);
                    graphics.fillRect(this.drawX + this.font.charWidth('='), this.cursorY, 2 * this.font.charWidth(' '), this.font.getHeight());
                }
            }

            graphics.setColor(0);
            graphics.drawChar(this.inputBuffer[this.assignEnd], this.drawX, this.cursorY, Graphics.TOP | Graphics.LEFT);
        } while(true);
   }

   /**
    * keyCode - KEY_NUM0 maps '0'..'9' key codes to 0..9 for digitKeys.
    */
   private void typeDigit(Graphics graphics) {
        this.digitKey = this.keyCode - KEY_NUM0;
        this.tapIndex = 0;
        this.cursorChar = digitKeys[this.digitKey].charAt(this.tapIndex);
        // Hides the blinking caret before inserting, so it is not left painted at the old x.
        if (this.blinkOn) {
            this.toggleCaret(graphics);
        }

        this.fullRedraw = true;
        this.pendingInsert = 0;
        this.insertCursorChar(graphics);
   }

   /**
    * '#' inserts '-'; every other key inserts '.'.
    */
   private void typeChar(Graphics graphics, char ch) {
        char symbol;
        if (this.keyCode == '#') {
            symbol = '-';
        } else {
            symbol = '.';
        }

        this.tapIndex = 0;
        // When pendingInsert is 1, the pending cursorChar is inserted first, and the symbol is then
        // inserted after it.
        if (this.pendingInsert == 1) {
            this.fullRedraw = true;
            this.insertCursorChar(graphics);
            this.cursorChar = symbol;
            if (this.blinkOn) {
                this.toggleCaret(graphics);
            }

        } else {
            this.cursorChar = symbol;
            if (this.blinkOn) {
                this.toggleCaret(graphics);
            }

        }

        this.insertCursorChar(graphics);
        this.fullRedraw = false;
   }

   /**
    * Runs after bufIndex has already moved back one, so the width of the char just passed
    * (bufIndex + 1) is subtracted from cursorX.
    */
   private void moveLeft(Graphics graphics) {
        if (this.systemMatrixEditor) {
            // In the system matrix editor, separators move as a unit. Passing '=' also skips the two chars
            // before it. Passing spaceChar skips back through the run to and over 'x'. This
            // matches the grouping stepForward skips going right.
            if (this.inputBuffer[this.bufIndex + 1] == '=') {
                this.cursorX -= this.font.charWidth(this.inputBuffer[this.bufIndex + 1]);
                this.cursorX -= this.font.charWidth(this.inputBuffer[this.bufIndex]);
                this.bufIndex += -1;
                this.cursorX -= this.font.charWidth(this.inputBuffer[this.bufIndex]);
                this.bufIndex += -1;
            } else if (this.inputBuffer[this.bufIndex + 1] == this.spaceChar) {
                this.cursorX -= this.font.charWidth(this.inputBuffer[this.bufIndex + 1]);

                while(this.inputBuffer[this.bufIndex] != 'x') {
                    this.cursorX -= this.font.charWidth(this.inputBuffer[this.bufIndex]);
                    this.bufIndex += -1;
                }

                this.cursorX -= this.font.charWidth(this.inputBuffer[this.bufIndex]);
                this.bufIndex += -1;
            } else {
                this.cursorX -= this.font.charWidth(this.inputBuffer[this.bufIndex + 1]);
            }
        } else {
            this.cursorX -= this.font.charWidth(this.inputBuffer[this.bufIndex + 1]);
        }

        // When the cursor passes the label edge, the line scrolls right by scrollStep and is
        // redrawn. cursorX is recomputed as the x just after inputBuffer[bufIndex].
        if (this.cursorX < this.labelWidth) {
            if (this.systemMatrixEditor) {
                graphics.setColor(0xffffff);
            } else {
                graphics.setColor(0xf0f000);
            }

            graphics.fillRect(this.labelWidth, this.cursorY, this.getWidth(), this.font.getHeight());
            this.columnStarts[this.currentLine] += this.scrollStep;
            this.drawX = this.columnStarts[this.currentLine];
            this.assignEnd = this.bufIndex;
            int next = this.assignEnd;

            // Walk back to the start of the current line
            while(true) {
                this.assignEnd = next;
                if (this.inputBuffer[this.assignEnd] == '\r' || this.inputBuffer[this.assignEnd] == '\t') {
                    break;
                }

                next = this.assignEnd - 1;
            }

            ++this.assignEnd;
            graphics.setClip(this.labelWidth, this.cursorY, this.getWidth(), this.font.getHeight());

            // The loops exit only through the return at '\r' or '\f'.
            while(true) {
                do {
                    if (this.inputBuffer[this.assignEnd] == '\f' || this.inputBuffer[this.assignEnd] == '\r') {
                        return;
                    }

                    if (this.systemMatrixEditor) {
                        if (this.inputBuffer[this.assignEnd] == 'x' || this.inputBuffer[this.assignEnd] == '=' || this.inputBuffer[this.assignEnd] == this.spaceChar || this.inputBuffer[this.assignEnd - 1] == 'x') {
                            if (this.inputBuffer[this.assignEnd + 1] == 'x') {
                                graphics.setColor(0xf0f000);
                                graphics.fillRect(this.drawX - this.font.charWidth(' '), this.cursorY, 2 * this.font.charWidth(' '), this.font.getHeight());
                            } else if (this.inputBuffer[this.assignEnd + 1] == '\r' || this.inputBuffer[this.assignEnd + 1] == '\f') {
                                graphics.setColor(0xf0f000);
                                graphics.fillRect(this.drawX + this.font.charWidth('='), this.cursorY, 2 * this.font.charWidth(' '), this.font.getHeight());
                            }
                        } else {
                            graphics.setColor(0xf0f000);
                            graphics.fillRect(this.drawX, this.cursorY, this.font.charWidth(this.inputBuffer[this.assignEnd]), this.font.getHeight());
                        }
                    }

                    graphics.setColor(0);
                    graphics.drawChar(this.inputBuffer[this.assignEnd], this.drawX, this.cursorY, Graphics.TOP | Graphics.LEFT);
                    if (this.assignEnd == this.bufIndex) {
                        this.cursorX = this.drawX;
                        this.cursorX += this.font.charWidth(this.inputBuffer[this.assignEnd]);
                    }

                    this.drawX += this.font.charWidth(this.inputBuffer[this.assignEnd]);
                    ++this.assignEnd;
                } while(!this.systemMatrixEditor);

            }
        }
   }

   /**
    * Scrolls the current line left by scrollStep and redraws it. cursorX is recomputed as the x
    * just after inputBuffer[bufIndex].
    */
   private void scrollLeft(Graphics graphics) {
        if (this.systemMatrixEditor) {
            graphics.setColor(0xffffff);
        } else {
            graphics.setColor(0xf0f000);
        }

        graphics.fillRect(this.labelWidth, this.cursorY, this.getWidth(), this.font.getHeight());
        this.columnStarts[this.currentLine] -= this.scrollStep;
        this.drawX = this.columnStarts[this.currentLine];
        this.assignEnd = this.bufIndex;
        int next = this.assignEnd;

        // Walk back to the start of the current line
        while(true) {
            this.assignEnd = next;
            if (this.inputBuffer[this.assignEnd] == '\r' || this.inputBuffer[this.assignEnd] == '\t') {
                break;
            }

            next = this.assignEnd - 1;
        }

        ++this.assignEnd;
        graphics.setClip(this.labelWidth, this.cursorY, this.getWidth(), this.font.getHeight());

        while(true) {
            do {
                if (this.inputBuffer[this.assignEnd] == '\f' || this.inputBuffer[this.assignEnd] == '\r') {
                    return;
                }

                if (this.systemMatrixEditor) {
                    if (this.inputBuffer[this.assignEnd] == 'x' || this.inputBuffer[this.assignEnd] == '=' || this.inputBuffer[this.assignEnd] == this.spaceChar || this.inputBuffer[this.assignEnd - 1] == 'x') {
                        if (this.inputBuffer[this.assignEnd + 1] == 'x') {
                            graphics.setColor(0xf0f000);
                            graphics.fillRect(this.drawX - this.font.charWidth(' '), this.cursorY, 2 * this.font.charWidth(' '), this.font.getHeight());
                        } else if (this.inputBuffer[this.assignEnd + 1] == '\r' || this.inputBuffer[this.assignEnd + 1] == '\f') {
                            graphics.setColor(0xf0f000);
                            graphics.fillRect(this.drawX + this.font.charWidth('='), this.cursorY, 2 * this.font.charWidth(' '), this.font.getHeight());
                        }
                    } else {
                        graphics.setColor(0xf0f000);
                        graphics.fillRect(this.drawX, this.cursorY, this.font.charWidth(this.inputBuffer[this.assignEnd]), this.font.getHeight());
                    }
                }

                graphics.setColor(0);
                graphics.drawChar(this.inputBuffer[this.assignEnd], this.drawX, this.cursorY, Graphics.TOP | Graphics.LEFT);
                if (this.assignEnd == this.bufIndex) {
                    this.cursorX = this.drawX;
                    this.cursorX += this.font.charWidth(this.inputBuffer[this.assignEnd]);
                }

                this.drawX += this.font.charWidth(this.inputBuffer[this.assignEnd]);
                ++this.assignEnd;
            } while(!this.systemMatrixEditor);

        }
   }

   /**
    * Does nothing at the buffer start.
    */
   private void stepBackward(Graphics graphics) {
        if (this.inputBuffer[this.bufIndex] != '\t') {
            if (this.blinkOn) {
                this.toggleCaret(graphics);
            }

            this.bufIndex += -1;
            // The cursor never moves back across a line break; the decrement is undone.
            if (this.inputBuffer[this.bufIndex + 1] == '\r') {
                ++this.bufIndex;
            } else {
                this.moveLeft(graphics);
            }

        }
   }

   /**
    * Does nothing at the end marker. The cursor also never moves forward onto a '\r'.
    */
   private void stepForward(Graphics graphics) {
        if (this.inputBuffer[this.bufIndex + 1] != '\f') {
            if (this.blinkOn) {
                this.toggleCaret(graphics);
            }

            ++this.bufIndex;
            if (this.inputBuffer[this.bufIndex] == '\r') {
                this.bufIndex += -1;
            } else {
                if (this.systemMatrixEditor) {
                    // Skips 'x' and the two chars after it, plus any run of spaceChar. bufIndex
                    // lands on the last skipped char, and drawX gets all their widths. For "x2=
                    // 5" from before 'x', the cursor ends after the second space.
                    if (this.inputBuffer[this.bufIndex] == 'x') {
                        this.drawX = this.cursorX + this.font.charWidth(this.inputBuffer[this.bufIndex]);
                        ++this.bufIndex;
                        this.drawX += this.font.charWidth(this.inputBuffer[this.bufIndex]);
                        ++this.bufIndex;
                        this.drawX += this.font.charWidth(this.inputBuffer[this.bufIndex]);
                        ++this.bufIndex;
                        if (this.inputBuffer[this.bufIndex] == this.spaceChar) {
                            while(this.inputBuffer[this.bufIndex] == this.spaceChar) {
                                this.drawX += this.font.charWidth(this.inputBuffer[this.bufIndex]);
                                ++this.bufIndex;
                            }

                            this.bufIndex += -1;
                        } else {
                            this.bufIndex += -1;
                        }
                    } else {
                        this.drawX = this.cursorX + this.font.charWidth(this.inputBuffer[this.bufIndex]);
                    }
                } else {
                    this.drawX = this.cursorX + this.font.charWidth(this.inputBuffer[this.bufIndex]);
                }

                // Past canvasWidth the line scrolls left instead of moving cursorX. In both modes
                // the new cursorX equals drawX.
                if (this.drawX > this.canvasWidth) {
                    this.scrollLeft(graphics);
                } else {
                    int newX;
                    if (this.systemMatrixEditor) {
                        newX = this.drawX;
                    } else {
                        newX = this.cursorX + this.font.charWidth(this.inputBuffer[this.bufIndex]);
                    }

                    this.cursorX = newX;
                }
            }
        }
   }

   private void backspace(Graphics graphics) {
        // Don't backspace past the start of the buffer
        if (this.inputBuffer[this.bufIndex] == '\t') {
            return;
        }

        // Don't backspace past the start of a line
        if (this.inputBuffer[this.bufIndex] == '\r') {
            return;
        }

        // In this mode the separator characters can't be deleted
        if (this.systemMatrixEditor && (this.inputBuffer[this.bufIndex] == this.spaceChar
                || this.inputBuffer[this.bufIndex] == '=')) {
            return;
        }

        // Perform the backspace
        if (this.blinkOn) {
            this.toggleCaret(graphics);
        }

        this.clearWriteBuffer();
        // drawX is the cursor x after the char at bufIndex is removed. Below labelWidth, that char
        // is scrolled out of view.
        this.drawX = this.cursorX - this.font.charWidth(this.inputBuffer[this.bufIndex]);
        if (this.drawX < this.labelWidth) {
            this.drawCurrentLine(graphics);
        } else {
            this.reflowPreviousLine(graphics);
        }

   }
   public Timer timer;
   public boolean menuRedrawPending = true;
    public boolean resultScreenShowing = false;
   public boolean aborted2 = false;
   public boolean gotoLabelFound = false;
   public int firstLineStart;
   public boolean graphPaintPending = false;
   public boolean integralSolverActive = false;
   public boolean systemScreenRequested = false;
   public boolean functionSolverActive = false;
   public boolean functionSolverScreenRequested = false;
   public double tokenValue;
   public boolean menuDrawn = false;
   public boolean equationSolverActive = false;
   public boolean integralScreenRequested = false;
   public double[] coefficients = new double[10];
   public char[] digitChars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
   public int equationOrder;
   public boolean equationCoefficientEditor = false;
   public boolean keyGridClosed = false;
   private int cursorIndex = 0;
   private int toolIndex = 0;
   private int nextCell;
   public boolean calculatorActive = false;
   private boolean[] functionEnabled = {true, true, false, false, false, true, true, true, true, false, false, true, false, true,
         false, false, false, false, false, false};
   /**
    * keyLabels, keyEnabled and the 30-entry grid share one index. functionEnabled serves the
    * 20-entry grid.
    */
   private final String[] keyLabels = {"+", "-", "*", "/", "^", ".", "()", "(", ")", "sqrt()", "exp()", "ln()", "log()",
         "sin()", "cos()", "tan()", "sinh()", "cosh()", "tanh()", "asin()", "acos()", "atan()", "ans", "fact()",
         "pi", "e", "cs", "R/D", "int()", "abs()"};
   private boolean[] keyEnabled = {true, true, false, false, false, true, true, true, true, false, false, true, false, true,
         false, false, false, false, false, false, false, false, true, false, true, true, true, true, false, false};
   public boolean flagH = false;
   public boolean plotRunPending = false;
    public boolean skipNextPaint = false;
   public boolean plotScreenRequested;
    public boolean showResult = false;
   public String assignSource;
   public int pendingCount;
   public int copyLength;
   public int lastKey;

   private void processKey(Graphics graphics)
   {
      if (keyCode > 0)
      {
         char ch = (char) keyCode;
         lastKey = keyCode;
         // Digits
         if (ch >= '0' && ch <= '9')
         {
            typeDigit(graphics);
            return;
         }
         // '#' and '*'
         else if (keyCode == '#' || keyCode == '*')
         {
            typeChar(graphics, ch);
            return;
         }
      }
      
      // Special keys
      if (keyCode < 0)
      {
         switch (keyCode)
         {
            // UP:
            case -1:
               if (equationOrderPrompt) return;
               
               // Leaving a grid upward from its top row closes it and sets the same flag that FIRE
               // sets when it closes that grid.
               if (functionGridOpen && keyCode == -1)
               {
                  if (cursorIndex - 5 >= 0)
                  {
                     nextCell = cursorIndex - 5;
                  }
                  else
                  {
                     functionGridOpen = false;
                     functionGridClosed = true;
                  }
                  repaint();
                  return;
               }
               
               if (keyGridOpen && keyCode == -1)
               {
                  if (cursorIndex - 5 >= 0)
                  {
                     nextCell = cursorIndex - 5;
                  }
                  else
                  {
                     keyGridOpen = false;
                     keyGridClosed = true;
                  }
                  repaint();
                  return;
               }
               
               // Main menu
               if (mainMenuActive && keyCode == -1)
               {
                  if (cursorIndex - 2 >= 0)
                  {
                     nextCell = cursorIndex - 2;
                  }
                  repaint();
                  return;
               }
               
               layoutPreviousLine(graphics, font);
               return;
            
            // DOWN:
            case -2:
               if (functionGridOpen && keyCode == -2)
               {
                  // The function grid has 20 entries, matching functionEnabled.
                  if (cursorIndex + 5 < 20)
                  {
                     nextCell = cursorIndex + 5;
                  }
                  repaint();
                  return;
               }
               
               if (keyGridOpen && keyCode == -2)
               {
                  // The key grid has 30 entries, matching keyLabels and keyEnabled.
                  if (cursorIndex + 5 < 30)
                  {
                     nextCell = cursorIndex + 5;
                  }
                  repaint();
                  return;
               }
               
               // Main menu
               if (mainMenuActive && keyCode == -2)
               {
                  if (cursorIndex + 2 < 6)
                  {
                     nextCell = cursorIndex + 2;
                  }
                  repaint();
                  return;
               }
               
               // Opens the 30-entry key grid.
               if (calculatorActive)
               {
                  cursorIndex = 3;
                  nextCell = 0;
                  keyGridOpen = true;
                  return;
               }
               
               if (fieldFormActive)
               {
                  // The font is reset before measuring so that drawY uses the same font the lines
                  // are drawn with.
                  faceIndex = 0;
                  styleIndex = 1;
                  sizeIndex = 1;
                  font = Font.getFont(fontFaces[faceIndex], fontStyles[styleIndex], fontSizes[sizeIndex]);
                  graphics.setFont(font);
                  // The next line would sit two font heights below the cursor. Past gridTop, the
                  // function grid opens instead.
                  drawY = cursorY + 2 * font.getHeight();
                  
                  // Below the last line
                  if (drawY > gridTop)
                  {
                     cursorIndex = 3;
                     nextCell = 0;
                     functionGridOpen = true;
                     repaint();
                     return;
                  }
               }
               
               layoutLine(graphics, font);
               return;
            
            // LEFT:
            case -3:
               if ((!keyGridOpen && !functionGridOpen || keyCode != -3))
               {
                  // Main menu
                  if (mainMenuActive && keyCode == -3)
                  {
                     // A LEFT move stays on the same 2-column row. The cursorIndex > 0 guard is
                     // needed because Java's integer division gives (0-1)/2 == 0, which would move
                     // the cursor to -1.
                     if (cursorIndex / 2 == (cursorIndex - 1) / 2 && cursorIndex > 0)
                     {
                        nextCell = cursorIndex - 1;
                     }
                     repaint();
                     return;
                  }
                  
                  stepBackward(graphics);
                  return;
               }
               
               // Grid rows are 5 wide. Index 5 cannot go left because 5/5 is 1 and 4/5 is 0.
               if (cursorIndex / 5 == (cursorIndex - 1) / 5 && cursorIndex > 0)
               {
                  nextCell = cursorIndex - 1;
               }
               repaint();
               return;
            
            // RIGHT:
            case -4:
               if ((!keyGridOpen && !functionGridOpen || keyCode != -4))
               {
                  // Main menu
                  if (mainMenuActive && keyCode == -4)
                  {
                     // There is no upper bound check because the main menu has 6 entries, an even
                     // count. At index 5, 5/2 is 2 and 6/2 is 3, so the cursor stops.
                     if (cursorIndex / 2 == (cursorIndex + 1) / 2)
                     {
                        nextCell = cursorIndex + 1;
                     }
                     repaint();
                     return;
                  }
                  
                  stepForward(graphics);
                  return;
               }
               
               // Both grids (20 and 30 entries) are multiples of 5, so the row test also stops the
               // cursor at the last index.
               if (cursorIndex / 5 == (cursorIndex + 1) / 5)
               {
                  nextCell = cursorIndex + 1;
               }
               repaint();
               return;
            
            // FIRE:
            case -5:
               if (fieldFormActive)
               {
                  if (plotActive)
                  {
                     calculate(graphics);
                     return;
                  }
                  solve(graphics);
                  return;
               }
               
               if (equationCoefficientEditor)
               {
                  showOutput(graphics);
                  return;
               }
               
               if (systemMatrixEditor)
               {
                  compileInput();
                  rebuildDocument(graphics);
                  return;
               }
               
               // Main menu: open the selected entry
               if (mainMenuActive)
               {
                  // Only one mode flag is left set after resetModes. toolIndex records which menu
                  // entry was opened.
                  mainMenuActive = false;
                  menuDrawn = false;
                  toolIndex = cursorIndex;
                  
                  if (cursorIndex == 0)
                  {
                     resetModes();
                     calculatorScreenRequested = true;
                  }
                  else if (cursorIndex == 1)
                  {
                     resetModes();
                     equationPending = true;
                  }
                  else if (cursorIndex == 2)
                  {
                     resetModes();
                     firstLineStart = 1;
                     integralScreenRequested = true;
                  }
                  else if (cursorIndex == 3)
                  {
                     resetModes();
                     firstLineStart = 1;
                     functionSolverScreenRequested = true;
                  }
                  else if (cursorIndex == 4)
                  {
                     resetModes();
                     systemScreenRequested = true;
                  }
                  else if (cursorIndex == 5)
                  {
                     resetModes();
                     firstLineStart = 1;
                     plotScreenRequested = true;
                  }
                  
                  repaint();
                  return;
               }
               
               if (systemSizePrompt)
               {
                  firstLineStart = 1;
                  showTwoByTwo(graphics);
                  return;
               }
               
               if (equationOrderPrompt)
               {
                  firstLineStart = 1;
                  showSystemInput(graphics);
                  return;
               }
               
               if (calculatorActive)
               {
                  if (keyGridOpen)
                  {
                     keyGridOpen = false;
                     keyGridClosed = true;
                     
                     // The grid closes even on a disabled entry; only enabled entries insert their
                     // label.
                     if (keyEnabled[cursorIndex]) insertToken(graphics);
                     
                     repaint();
                  }
                  else
                  {
                     drawAnswer(graphics);
                  }
                  return;
               }
               break;
            
            case -6:
               if (!(fieldFormActive || equationCoefficientEditor || calculatorActive || systemMatrixEditor || equationOrderPrompt || systemSizePrompt))
               {
                  if (mainMenuActive)
                  {
                     menuRedrawPending = false;
                     new AboutCanvas(midlet);
                  }
                  break;
               }
               else
               {
                  degreeMode = false;
                  resetAll();
                  return;
               }
            
            case -7:
               if (fieldFormActive)
               {
                  if (plotActive)
                  {
                     calculate(graphics);
                     return;
                  }
                  solve(graphics);
                  return;
               }
               
               if (equationCoefficientEditor)
               {
                  showOutput(graphics);
                  return;
               }
               
               if (systemMatrixEditor)
               {
                  compileInput();
                  rebuildDocument(graphics);
                  return;
               }
               
               if (calculatorActive)
               {
                  if (keyGridOpen)
                  {
                     keyGridOpen = false;
                     keyGridClosed = true;
                     
                     if (keyEnabled[cursorIndex])
                     {
                        insertToken(graphics);
                     }
                     
                     repaint();
                  }
                  else
                  {
                     drawAnswer(graphics);
                  }
               }
               
               // Main menu
               if (mainMenuActive)
               {
                  midlet.exitApp();
               }
               
               if (inputBuffer[1] == '\f')
               {
                  return;
               }
               break;
            
            // CLEAR:
            case -8:
               if ((!keyGridOpen && !functionGridOpen))
               {
                  if (pendingCount != 0)
                  {
                     // pendingCount and cellPadding both end up as 0.
                     cellPadding = 0;
                     pendingCount = cellPadding;
                  }
                  
                  // Nothing to delete at the start of a line
                  if (equationSolverActive && inputBuffer[bufIndex] == '\r') return;
                  
                  backspace(graphics);
                  return;
               }
               break;
            
            default:
               break;
         }
      }
   }

   /**
    * Rewrites each line of inputBuffer, shaped like "2x1 3x2=7", into three statement streams. Row
    * 1 of that example gives equationBuffer "\ra[1,1]=2;a[1,2]=3;", displayBuffer
    * "\rw[1,1]=0;w[1,2]=0;" and matrixBuffer "b[1]=7;". Rows and columns are written as one
    * character from digitChars, so both must stay at 9 or below.
    */
   private void compileInput()
   {
      scanning = true;
      pos = 1;
      assignEnd = 0;
      displayPos = 0;
      drawX = 0;
      drawY = 1;
      
      // Parse line by line
      while (scanning)
      {
         int col = 1;
         
         // Parse characters until newline or end marker.
         while (inputBuffer[pos] != '\r' && inputBuffer[pos] != '\f')
         {
            // The text after 'x' is skipped up to a space or '='. A space means another term
            // follows on this line; '=' means the right-hand side follows.
            if (inputBuffer[pos] == 'x')
            {
               while (inputBuffer[pos] != spaceChar && inputBuffer[pos] != '=') pos++;
               
               if (inputBuffer[pos] == spaceChar)
               {
                  while (inputBuffer[pos] == spaceChar) pos++;
                  
                  col++;
                  
                  // Append a[row,col]= and w[row,col]=0
                  equationBuffer[assignEnd] = 'a';
                  displayBuffer[displayPos] = 'w';
                  assignEnd++;
                  displayPos++;
                  equationBuffer[assignEnd] = '[';
                  displayBuffer[displayPos] = '[';
                  assignEnd++;
                  displayPos++;
                  equationBuffer[assignEnd] = digitChars[drawY];
                  displayBuffer[displayPos] = digitChars[drawY];
                  assignEnd++;
                  displayPos++;
                  equationBuffer[assignEnd] = ',';
                  displayBuffer[displayPos] = ',';
                  assignEnd++;
                  displayPos++;
                  equationBuffer[assignEnd] = digitChars[col];
                  displayBuffer[displayPos] = digitChars[col];
                  assignEnd++;
                  displayPos++;
                  equationBuffer[assignEnd] = ']';
                  displayBuffer[displayPos] = ']';
                  assignEnd++;
                  displayPos++;
                  equationBuffer[assignEnd] = '=';
                  displayBuffer[displayPos] = '=';
                  assignEnd++;
                  displayPos++;
                  displayBuffer[displayPos] = '0';
                  displayPos++;
                  
                  // Copy the coefficient up to the next 'x'
                  while (inputBuffer[pos] != 'x')
                  {
                     equationBuffer[assignEnd] = inputBuffer[pos];
                     assignEnd++;
                     pos++;
                  }
                  
                  // Terminate statement
                  equationBuffer[assignEnd] = ';';
                  assignEnd++;
                  displayBuffer[displayPos] = ';';
                  displayPos++;
               }
               
               // Right-hand side after '='
               else
               {
                  pos++;
                  
                  // Append b[row]=
                  matrixBuffer[drawX] = 'b';
                  drawX++;
                  matrixBuffer[drawX] = '[';
                  drawX++;
                  matrixBuffer[drawX] = digitChars[drawY];
                  drawX++;
                  matrixBuffer[drawX] = ']';
                  drawX++;
                  matrixBuffer[drawX] = '=';
                  drawX++;
                  
                  // Copy the rest of the line
                  while (inputBuffer[pos] != '\r' && inputBuffer[pos] != '\f')
                  {
                     matrixBuffer[drawX] = inputBuffer[pos];
                     drawX++;
                     pos++;
                  }
                  matrixBuffer[drawX] = ';';
                  drawX++;
                  
                  // Resets the column so the first term of the next row is numbered 1 again.
                  col = 1;
               }
            }
            else
            {
               // This branch handles a coefficient that is not preceded by an 'x', which is the
               // first term of a row. It starts that row with '\r' in both streams.
               equationBuffer[assignEnd] = '\r';
               displayBuffer[displayPos] = '\r';
               assignEnd++;
               displayPos++;
               equationBuffer[assignEnd] = 'a';
               displayBuffer[displayPos] = 'w';
               assignEnd++;
               displayPos++;
               equationBuffer[assignEnd] = '[';
               displayBuffer[displayPos] = '[';
               assignEnd++;
               displayPos++;
               equationBuffer[assignEnd] = digitChars[drawY];
               displayBuffer[displayPos] = digitChars[drawY];
               assignEnd++;
               displayPos++;
               equationBuffer[assignEnd] = ',';
               displayBuffer[displayPos] = ',';
               assignEnd++;
               displayPos++;
               equationBuffer[assignEnd] = digitChars[col];
               displayBuffer[displayPos] = digitChars[col];
               assignEnd++;
               displayPos++;
               equationBuffer[assignEnd] = ']';
               displayBuffer[displayPos] = ']';
               assignEnd++;
               displayPos++;
               equationBuffer[assignEnd] = '=';
               displayBuffer[displayPos] = '=';
               assignEnd++;
               displayPos++;
               displayBuffer[displayPos] = '0';
               displayPos++;
               
               // Copy the coefficient up to the next 'x'
               while (inputBuffer[pos] != 'x')
               {
                  equationBuffer[assignEnd] = inputBuffer[pos];
                  assignEnd++;
                  pos++;
               }
               
               equationBuffer[assignEnd] = ';';
               assignEnd++;
               displayBuffer[displayPos] = ';';
               displayPos++;
            }
         }

         // Terminate all buffers at the end marker
         if (inputBuffer[pos] == '\f')
         {
            matrixBuffer[drawX] = '\r';
            drawX++;
            matrixBuffer[drawX] = '\f';
            equationBuffer[assignEnd] = '\r';
            assignEnd++;
            equationBuffer[assignEnd] = '\f';
            displayBuffer[displayPos] = '\r';
            displayPos++;
            displayBuffer[displayPos] = '\f';
            scanning = false;
         }

         // Next line
         if (inputBuffer[pos] == '\r')
         {
            // Only '\r' advances to the next row number; the row after the first becomes 2.
            drawY++;
            pos++;
         }
      }
   }

   private void showOutput(final Graphics graphics)
   {
      // Only equationOrder == 2 is handled, reading three coefficients a[0] to a[2].
      switch (equationOrder)
      {
         case 2:
            parseCoefficients(equationOrder);
            
            // Check for input errors.
            if (errorRaised)
            {
               showInputError(graphics);
               return;
            }
            
            solveQuadratic(graphics);
            break;
         default:
            break;
      }
   }

   /**
    * Clears every mode flag but leaves mainMenuActive unchanged, so a caller that has just left the main
    * menu stays out of it.
    */
   private void resetModes()
   {
      equationSolverActive = false;
      integralScreenRequested = false;
      functionSolverScreenRequested = false;
      menuDrawn = false;
      functionGridClosed = false;
      keyGridClosed = false;
      keyGridClosed = false;
      calculatorScreenRequested = false;
      calculatorActive = false;
      keyGridOpen = false;
      functionGridOpen = false;
      equationOrderPrompt = false;
      fieldFormActive = false;
      functionSolverActive = false;
      integralSolverActive = false;
      equationCoefficientEditor = false;
      systemMatrixEditor = false;
      systemSizePrompt = false;
      plotActive = false;
      plotRunPending = false;
      flagH = false;
      skipNextPaint = false;
   }

   /**
    * Same as resetModes, but it also sets mainMenuActive and repaints, which brings back the main menu.
    */
   private void resetAll()
   {
      equationSolverActive = false;
      integralScreenRequested = false;
      functionSolverScreenRequested = false;
      menuDrawn = false;
      functionGridClosed = false;
      keyGridClosed = false;
      keyGridClosed = false;
      calculatorScreenRequested = false;
      calculatorActive = false;
      keyGridOpen = false;
      functionGridOpen = false;
      equationOrderPrompt = false;
      fieldFormActive = false;
      functionSolverActive = false;
      integralSolverActive = false;
      equationCoefficientEditor = false;
      systemMatrixEditor = false;
      systemSizePrompt = false;
      plotActive = false;
      plotRunPending = false;
      flagH = false;
      skipNextPaint = false;
      mainMenuActive = true;
      repaint();
   }

   public final void goBack()
   {
      display.setCurrent(this);
      resetAll();
   }

   /**
    * Acts on the entry at cursorIndex in keyLabels. "R/D" flips the angle mode and "cs" empties
    * the input. Any other label is inserted into inputBuffer just after bufIndex.
    */
   private void insertToken(final Graphics graphics)
   {
      String str = keyLabels[cursorIndex];
      
      // Toggle radians / degrees
      if (str.equals("R/D"))
      {
         degreeMode = !degreeMode;
         str = (degreeMode ? "Deg" : "Rad");
         
         // Show the angle mode at the bottom of the screen.
         graphics.setColor(0xf0f000);
         // 0xf0f000 is the fill used to erase areas throughout. The angle mode label is
         // centred in the bottom font-height row.
         graphics.fillRect(getWidth()/2 - font.stringWidth(str)/2, getHeight() - font.getHeight(), font.stringWidth(str), font.getHeight());
         graphics.setColor(0);
         graphics.drawString(str, getWidth()/2 - font.stringWidth(str)/2, getHeight() - font.getHeight(), Graphics.TOP | Graphics.LEFT);
      }

      // Clear the input.
      else if (str.equals("cs"))
      {
         graphics.setColor(0xf0f000);
         graphics.fillRect(0, cursorY, getWidth(), font.getHeight() * 2 + 2);
         columnStarts[currentLine] = labelWidth;
         // "\t\f" is the empty buffer: '\t' marks the start and '\f' the end.
         inputBuffer[0] = '\t';
         inputBuffer[1] = '\f';
         bufIndex = 0;
         cursorX = labelWidth;
      }

      // Insert token
      else
      {
         // valueChars must hold the label plus its '\n' terminator, which is 7 chars for
         // "sinh()".
         copyLength = str.length();
         str.getChars(0, copyLength, valueChars, 0);
         valueChars[copyLength] = '\n';
         
         assignEnd = 0;
         pos = 0;
         int newIndex = bufIndex;
         
         // Scan symbol
         while (valueChars[pos] != '\n')
         {
            lineBuffer[assignEnd] = valueChars[pos];
            newIndex++;
            cursorX += font.charWidth(valueChars[pos++]);
            assignEnd++;
         }
         
         // Append the input that follows the cursor.
         pos = bufIndex;
         pos++;
         index = pos;
         while (inputBuffer[pos] != '\f')
         {
            lineBuffer[assignEnd] = inputBuffer[pos++];
            assignEnd++;
         }
         lineBuffer[assignEnd] = inputBuffer[pos];
         
         // Copy back to the input buffer.
         for (pos = 0; lineBuffer[pos] != '\f'; pos++)
         {
            inputBuffer[index++] = lineBuffer[pos];
         }
         inputBuffer[index] = lineBuffer[pos];
         
         bufIndex = newIndex;

         // One insert scrolls the line by only one scrollStep, even when the label is wider than
         // that.
         if (cursorX > getWidth())
         {
            columnStarts[currentLine] -= scrollStep;
            graphics.setColor(0xf0f000);
            graphics.fillRect(labelWidth, cursorY, getWidth(), font.getHeight());
         }

         drawLine(graphics);
      }
   }

   /**
    * Redraws the current line of inputBuffer starting at columnStarts[currentLine], which is
    * negative once the line has scrolled. The clip keeps the text right of labelWidth.
    */
   private void drawLine(Graphics graphics)
   {
      graphics.setColor(0xf0f000);
      graphics.fillRect(labelWidth, cursorY, getWidth(), font.getHeight());
      
      // Find the start of the current line.
      for (assignEnd = bufIndex; 
           inputBuffer[assignEnd] != '\r' && inputBuffer[assignEnd] != '\t'; 
           assignEnd--);
      assignEnd++;
      graphics.setColor(0);
      graphics.setClip(labelWidth, cursorY, getWidth(), font.getHeight());
      drawX = columnStarts[currentLine];
      
      while (inputBuffer[assignEnd] != '\r' && inputBuffer[assignEnd] != '\f')
      {
         graphics.drawChar(inputBuffer[assignEnd], drawX, cursorY, Graphics.TOP | Graphics.LEFT);
         drawX += font.charWidth(inputBuffer[assignEnd]);
         // cursorX becomes the right edge of the character at bufIndex, which is where the caret
         // sits.
         if (assignEnd == bufIndex) cursorX = drawX;
         assignEnd++;
      }
      graphics.setClip(0, 0, getWidth(), getHeight());
   }

   private void calculate(final Graphics graphics)
   {
      // With the function grid open, FIRE closes it and appends the selected operator if it is
      // enabled, instead of calculating.
      if (functionGridOpen)
      {
         functionGridOpen = false;
         functionGridClosed = true;
         
         if (functionEnabled[cursorIndex]) appendOperatorLabel(graphics);
         
         repaint();
         return;
      }
      
      buildSystem(graphics);
      
      // Check for input errors.
      if (errorRaised) return;
      
      buildPlotFunction(graphics);
      skipNextPaint = false;
   }

   /**
    * Turns the three input lines into "\ta0=L1;a1=L2;f(x)=L3;\f". The names come from
    * digitChars[part], so the first two are a0 and a1. The input must hold at least three lines,
    * because src++ steps over each separator without checking for '\f'.
    */
   private void buildSystem(final Graphics graphics)
   {
      int src = 1;
      errorRaised = false;
      assignBuf = new char[bufferSize2];
      int part = 0;
      assignEnd = 0;
      
      equationBuffer[assignEnd] = '\t';
      assignEnd++;
      
      // Build a1=..., a2=... and f(x)=... from the three input lines
      while (part < 3)
      {
         if (part == 2)
         {
            equationBuffer[assignEnd++] = 'f';
            equationBuffer[assignEnd++] = '(';
            equationBuffer[assignEnd++] = 'x';
            equationBuffer[assignEnd] = ')';
         }
         else
         {
            equationBuffer[assignEnd++] = 'a';
            equationBuffer[assignEnd] = digitChars[part];
         }
         equationBuffer[++assignEnd] = '=';
         
         while (inputBuffer[src] != '\r' && inputBuffer[src] != '\f') equationBuffer[++assignEnd] = inputBuffer[src++];
         
         // Terminate statements
         equationBuffer[++assignEnd] = ';';
         // This '\f' is overwritten by the next part's first character, so only the last one stays
         // as the terminator.
         equationBuffer[++assignEnd] = '\f';
         part++;
         src++;
      }
      
      // Keep the original input and replace it with the statements.
      for (pos = 0; inputBuffer[pos] != '\f'; pos++) sourceBuffer[pos] = inputBuffer[pos];
      sourceBuffer[pos] = '\f';
      for (pos = 0; equationBuffer[pos] != '\f'; pos++) inputBuffer[pos] = equationBuffer[pos];
      inputBuffer[pos] = '\f';
      
      plotRunPending = true;
      errorRaised = false;
      initBuffers(graphics);
   }

   /**
    * The failed input is kept in sourceBuffer before the result screen is drawn over it.
    */
   private void showInputError(final Graphics graphics)
   {
      for (pos = 0; inputBuffer[pos] != '\f'; pos++)
      {
         sourceBuffer[pos] = inputBuffer[pos];
      }
      sourceBuffer[pos] = '\f';
      drawResultScreen(graphics);
      resultDrawn = true;
      graphics.setColor(0xFF0000);
      graphics.drawString("Input Values Error", 2, contentTop, Graphics.TOP | Graphics.LEFT);
   }

   private void solve(final Graphics graphics)
   {
      if (functionGridOpen)
      {
         functionGridOpen = false;
         functionGridClosed = true;
         
         if (functionEnabled[cursorIndex]) appendOperatorLabel(graphics);
         
         repaint();
         return;
      }
      
      parseInputs();
      
      // Check for input errors.
      if (errorRaised)
      {
         showInputError(graphics);
         return;
      }
      
      loadIntegrationRule(graphics);
   }

   /**
    * Checks the first two input lines, each wrapped in '\t' on both sides. Any return from
    * scanToken other than 48 sets errorRaised, the error flag. Checking stops at the first bad line.
    */
   private void parseInputs()
   {
      int src = 1;
      errorRaised = false;
      assignBuf = new char[bufferSize2];
      int part = 0;
      
      // Check that the first two input lines are valid values
      while (part < 2 && !errorRaised)
      {
         pos = 0;
         assignBuf[pos] = '\t';
         
         for (; inputBuffer[src] != '\r' && inputBuffer[src] != '\f'; src++)
         {
            assignBuf[pos] = inputBuffer[src];
            pos++;
         }
         
         assignBuf[pos] = '\t';
         assignSource = new String(assignBuf);

         if (scanToken() != 48) errorRaised = true;
         part++;
         src++;
      }
   }

   /**
    * Reads n+1 lines as "a[0]=...;a[1]=...;\f" and stores each value in coefficients[part]. Since
    * there is one digit per index and coefficients holds 10 values, n can be at most 9. Unlike
    * parseInputs, a bad line does not stop the loop.
    */
   private void parseCoefficients(final int n)
   {
      int src = 1;
      errorRaised = false;
      assignBuf = new char[bufferSize2];
      int part = 0;
      assignEnd = 0;
      
      // Read n + 1 coefficients and build a[i]=... statements
      while (part < n + 1)
      {
         pos = 0;
         assignBuf[pos] = '\t';
         equationBuffer[assignEnd++] = 'a';
         equationBuffer[assignEnd++] = '[';
         equationBuffer[assignEnd++] = digitChars[part];
         equationBuffer[assignEnd++] = ']';
         equationBuffer[assignEnd] = '=';
         
         while (inputBuffer[src] != '\r' && inputBuffer[src] != '\f')
         {
            assignBuf[pos] = inputBuffer[src];
            equationBuffer[++assignEnd] = inputBuffer[src];
            pos++;
            src++;
         }
         equationBuffer[++assignEnd] = ';';
         assignEnd++;
         
         assignBuf[pos] = '\t';
         assignSource = new String(assignBuf);
         
         if (scanToken() == 48)
         {
            coefficients[part] = tokenValue;
         }
         else
         {
            errorRaised = true;
         }
         
         // The next part overwrites this '\f' with 'a', so only the last one ends the stream.
         equationBuffer[assignEnd] = '\f';
         
         part++;
         src++;
      }
   }
    public Thread worker;
    public int unknownCount;
    public int lineSpacing = 4;
    private final String[] functionLabels = {"+", "-", "*", "/", "^", "x", "(", ")", "sqrt()", "exp()", "ln()", "log()",
            "sin()", "cos()", "tan()", "sinh()", "cosh()", "tanh()", "pi", "e"};
    public boolean highlighted = false;
    public int[] caretColumns = new int[20];
    public boolean redrawPending = false;
    public int tokenPos;

    // Returns 48 for a number (value in tokenValue), 97 for a name, -1 at the end, else the
    // character itself.
    private int scanToken() {
        char c = '\0';
        int idx = 0;
        int length = assignSource.length();
        // A text that starts with the opening '\t' gives no tokens at all.
        if (assignSource.charAt(0) == '\t') {
            return -1;
        }
        for (; idx < length && ((c = assignSource.charAt(idx)) == ' ' || c == '\t'); idx++)
            ;
        // tokenPos is the only cursor left for the caller: the token start here, then the position
        // just past the token.
        tokenPos = idx;
        if (idx == length) {
            return -1;
        }
        // A leading '-' stays inside tokenPos..idx, so a number comes back already negative.
        if (c == '-') {
            idx++;
            c = assignSource.charAt(idx);
        }
        if (c != '\t' && c != '.') {
            if ((c < 'a' || c > 'z') && (c < 'A' || c > 'Z') && c != '_') {
                if (c >= '0' && c <= '9') {
                    while (++idx < length && (c = assignSource.charAt(idx)) >= '0' && c <= '9')
                        ;
                    if (c == '.') {
                        while (++idx < length && (c = assignSource.charAt(idx)) >= '0' && c <= '9')
                            ;
                    }
                    if (c == 'e' || c == 'E') {
                        if (idx + 1 < length && (c = assignSource.charAt(idx + 1)) == '+' || c == '-') {
                            idx++;
                        }
                        char charAt;
                        while (++idx < length && (charAt = assignSource.charAt(idx)) >= '0' && charAt <= '9') {
                        }
                    }
                    // Example: "  -12.5e3+x" gives the substring from index 2 to 9, "-12.5e3", so
                    // tokenValue is -12500.0 and tokenPos moves to 9, on the '+'.
                    tokenValue = Double.parseDouble(assignSource.substring(tokenPos, idx));
                    tokenPos = idx;
                    return 48;
                }
                // Any other character is its own token and is consumed.
                tokenPos = idx + 1;
                return c;
            }
            char charAt2;
            // Only the first character of a name may be upper case; an upper-case letter later
            // ends the name.
            while (++idx < length && ((charAt2 = assignSource
                    .charAt(idx)) >= 'a' && charAt2 <= 'z' || charAt2 >= '0' && charAt2 <= '9' || charAt2 == '_')) {
            }
            tokenPos = idx;
            return 97;
        }
        return 97;
    }

    private void rebuildDocument(final Graphics graphics) {
        // Header row "\tn=<digit>\r", followed by the display, equation and matrix texts, each
        // copied up to its '\f'.
        lineBuffer[0] = '\t';
        lineBuffer[1] = 'n';
        lineBuffer[2] = '=';
        lineBuffer[3] = digitChars[unknownCount];
        lineBuffer[4] = '\r';
        pos = 5;
        int i1 = 0;
        while (true) {
            this.assignEnd = i1;
            if (displayBuffer[assignEnd] == '\f') break;
            lineBuffer[pos] = displayBuffer[assignEnd];
            pos++;
            i1 = this.assignEnd + 1;
        }
        int i2 = 0;
        while (true) {
            this.assignEnd = i2;
            if (equationBuffer[assignEnd] == '\f') break;
            lineBuffer[pos] = equationBuffer[assignEnd];
            pos++;
            i2 = this.assignEnd + 1;
        }
        int i3 = 0;
        while (true) {
            this.assignEnd = i3;
            if (matrixBuffer[assignEnd] == '\f') break;
            lineBuffer[pos] = matrixBuffer[assignEnd];
            pos++;
            i3 = this.assignEnd + 1;
        }
        // sourceBuffer is used for luSolveText first and is overwritten below. luSolveText must
        // therefore be copied into lineBuffer before the old input is saved.
        copyLength = luSolveText.length();
        luSolveText.getChars(0, copyLength, sourceBuffer, 0);
        sourceBuffer[copyLength] = '\n';
        for (index = 0; sourceBuffer[index] != '\n'; ++pos) {
            lineBuffer[pos] = sourceBuffer[index];
            ++index;
        }
        lineBuffer[pos] = '\n';
        // The current input goes to sourceBuffer before lineBuffer replaces it. Reversing these
        // two copies would lose it.
        int i4 = 0;
        while (true) {
            this.pos = i4;
            if (inputBuffer[pos] == '\f') break;
            sourceBuffer[pos] = inputBuffer[pos];
            i4 = this.pos + 1;
        }
        sourceBuffer[pos] = '\f';
        int i5 = 0;
        while (true) {
            this.pos = i5;
            if (lineBuffer[pos] == '\n') break;
            inputBuffer[pos] = lineBuffer[pos];
            i5 = this.pos + 1;
        }
        errorRaised = false;
        initBuffers(graphics);
    }

    /**
     * Builds "\tx0=<row 1>\rx1=<row 2>\rf(x)=<rest>", then appends the rule left in sourceBuffer
     * up to its '\n'. Example: "\t0\r1\rx*x\f" becomes "\tx0=0\rx1=1\rf(x)=x*x" plus the rule. The
     * rule's own '\f' becomes the terminator of the new input.
     */
    private void buildIntegralText() {
        final String s = "\tx0=";
        copyLength = s.length();
        s.getChars(0, copyLength, valueChars, 0);
        valueChars[copyLength] = '\n';
        pos = 0;
        index = 0;
        while (valueChars[pos] != '\n') {
            lineBuffer[index] = valueChars[pos];
            ++index;
            ++pos;
        }
        // Starts at 1 to skip the opening '\t'.
        int i = 1;
        while (true) {
            this.assignEnd = i;
            if (inputBuffer[assignEnd] == '\r') break;
            lineBuffer[index] = inputBuffer[assignEnd];
            ++index;
            i = this.assignEnd + 1;
        }
        // Steps over the '\r' that ended the row.
        ++assignEnd;
        final String s2 = "\rx1=";
        copyLength = s2.length();
        s2.getChars(0, copyLength, valueChars, 0);
        valueChars[copyLength] = '\n';
        int i2 = 0;
        while (true) {
            this.pos = i2;
            if (valueChars[pos] == '\n') break;
            lineBuffer[index] = valueChars[pos];
            ++index;
            i2 = this.pos + 1;
        }
        while (inputBuffer[assignEnd] != '\r') {
            lineBuffer[index] = inputBuffer[assignEnd];
            ++index;
            ++assignEnd;
        }
        ++assignEnd;
        final String s3 = "\rf(x)=";
        copyLength = s3.length();
        s3.getChars(0, copyLength, valueChars, 0);
        valueChars[copyLength] = '\n';
        int j3 = 0;
        while (true) {
            this.pos = j3;
            if (valueChars[pos] == '\n') break;
            lineBuffer[index] = valueChars[pos];
            ++index;
            j3 = this.pos + 1;
        }
        while (inputBuffer[assignEnd] != '\f') {
            lineBuffer[index] = inputBuffer[assignEnd];
            ++index;
            ++assignEnd;
        }
        int i4 = 0;
        while (true) {
            this.pos = i4;
            if (sourceBuffer[pos] == '\n') break;
            lineBuffer[index] = sourceBuffer[pos];
            ++index;
            i4 = this.pos + 1;
        }
        lineBuffer[index] = '\n';
        // The old input is saved to sourceBuffer only after the rule in sourceBuffer has been
        // copied out.
        int i5 = 0;
        while (true) {
            this.pos = i5;
            if (inputBuffer[pos] == '\f') break;
            sourceBuffer[pos] = inputBuffer[pos];
            i5 = this.pos + 1;
        }
        sourceBuffer[pos] = '\f';
        int i6 = 0;
        while (true) {
            this.pos = i6;
            if (lineBuffer[pos] == '\n') {
                return;
            }
            inputBuffer[pos] = lineBuffer[pos];
            i6 = this.pos + 1;
        }
    }

    /**
     * Skips the x0 and x1 rows and looks in the f(x) row for a word that is exactly "sin" or
     * "cos". "sinh" or "asin" do not match. Letters count from 'a' up to but not including 'z'.
     */
    private boolean containsTrig() {
        boolean found = false;
        int i1 = 1;
        while (true) {
            this.pos = i1;
            if (inputBuffer[pos] == '\r') {
                break;
            }
            i1 = this.pos + 1;
        }
        do {
            ++pos;
        } while (inputBuffer[pos] != '\r');
        ++pos;
        scanning = true;
        String word = "";
        while (scanning && inputBuffer[pos] != '\f') {
            while (inputBuffer[pos] >= 'a' && inputBuffer[pos] < 'z') {
                word = new StringBuffer().append(word).append(inputBuffer[pos]).toString();
                ++pos;
            }
            if (word != "") {
                // Steps back so the increment below lands again on the character that ended the
                // word.
                --pos;
                if (word.equals("sin") || word.equals("cos")) {
                    scanning = false;
                    found = true;
                } else {
                    word = "";
                }
            }
            ++pos;
        }
        return found;
    }

    /**
     * The selected text is copied into sourceBuffer with a '\n' after it, which buildIntegralText
     * needs as its stop mark. Each rule ends in "\f" so that the rebuilt input gets its
     * terminator.
     */
    private void loadIntegrationRule(final Graphics graphics) {
        String rule;
        if (functionSolverActive) {
            copyLength = bisectionText.length();
            rule = bisectionText;
        } else if (containsTrig()) {
            nanRetryAllowed = false;
            copyLength = "\rh=(x1-x0)/12\rr=f(x0)+3*f(x0+h)+3*f(x0+2*h)+2*f(x0+3*h)\rr=r+3*f(x0+4*h)+3*f(x0+5*h)+2*f(x0+6*h)+3*f(x0+7*h)\rr=r+3*f(x0+8*h)+2*f(x0+9*h)+3*f(x0+10*h)+3*f(x0+11*h)+f(x0+12*h)\rr=((x1-x0)/32)*r\rr:=\r\f"
                    .length();
            rule = "\rh=(x1-x0)/12\rr=f(x0)+3*f(x0+h)+3*f(x0+2*h)+2*f(x0+3*h)\rr=r+3*f(x0+4*h)+3*f(x0+5*h)+2*f(x0+6*h)+3*f(x0+7*h)\rr=r+3*f(x0+8*h)+2*f(x0+9*h)+3*f(x0+10*h)+3*f(x0+11*h)+f(x0+12*h)\rr=((x1-x0)/32)*r\rr:=\r\f";
        } else {
            // This rule samples f at x0-2h, x0-h, x1+h and x1+2h, so f must be defined slightly
            // outside [x0, x1]. With n=15 the inner loop adds f(x0+i*h) for i = 3..12.
            nanRetryAllowed = true;
            copyLength = "\rn=15;h=(x1-x0)/n\rr=11*(f(x0-2*h)+f(x1+2*h))\rr=r-82*(f(x0-h)+f(x1+h))\rr=r+1522*(f(x0+h)+f(x1-h))\rr=r+1429*(f(x0+2*h)+f(x1-2*h))\rr=r/1440\rr=r+0.5*(f(x0)+f(x1))\ri=3\rrepeat\rr=r+f(x0+i*h)\ri=i+1\runtil i>(n-3)\rr=r*h\rr:=\r\f"
                    .length();
            rule = "\rn=15;h=(x1-x0)/n\rr=11*(f(x0-2*h)+f(x1+2*h))\rr=r-82*(f(x0-h)+f(x1+h))\rr=r+1522*(f(x0+h)+f(x1-h))\rr=r+1429*(f(x0+2*h)+f(x1-2*h))\rr=r/1440\rr=r+0.5*(f(x0)+f(x1))\ri=3\rrepeat\rr=r+f(x0+i*h)\ri=i+1\runtil i>(n-3)\rr=r*h\rr:=\r\f";
        }
        rule.getChars(0, copyLength, sourceBuffer, 0);
        sourceBuffer[copyLength] = '\n';
        buildIntegralText();
        errorRaised = false;
        initBuffers(graphics);
    }

    private void drawTitleScreen(final Graphics graphics) {
        labelWidth = 10;
        cursorX = labelWidth;
        drawHeader(graphics);
        // Font constants: system face, bold, small. Anchor 17 is HCENTER|TOP.
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        graphics.setColor(0xffffff);
        graphics.drawString("Linear System Solver", this.getWidth() / 2, 1, Graphics.TOP | Graphics.HCENTER);
        drawBackEvalBar(graphics);
        cursorY = contentTop;
        systemSizePrompt = false;
    }

    private void showTwoByTwo(final Graphics graphics) {
        switch (inputBuffer[1]) {
            case '2': {
                drawTitleScreen(graphics);
                unknownCount = 2;
                systemSizePrompt = false;
                drawLinearSystem(graphics);
                break;
            }
        }
    }

    private void showSystemInput(final Graphics graphics) {
        switch (inputBuffer[1]) {
            case '1': {
                return;
            }
            case '2': {
                labelWidth = 2;
                cursorX = labelWidth;
                equationOrder = 2;
                equationOrderPrompt = false;
                drawEquationEditor(graphics);
                break;
            }
        }
    }

    private void drawEquationEditor(final Graphics graphics) {
        if (this.blinkOn) {
            this.toggleCaret(graphics);
        }
        graphics.setColor(0xffffff);
        graphics.fillRect(0, this.contentTop, this.getWidth(), this.font.getHeight());
        drawEquation(graphics);
        // pos keeps the old contentTop. contentTop then moves down one line plus lineSpacing, so
        // each call shifts the editor lower.
        this.pos = this.contentTop;
        this.contentTop = this.pos + this.font.getHeight() + this.lineSpacing;
        this.labelWidth = this.font.stringWidth("a1= ");
        this.rowLimitY = this.getHeight() - this.font.getHeight() - this.pos;
        int i1 = 0;
        while (true) {
            this.pos = i1;
            // Row r sits at contentTop + r*(font height + lineSpacing). Labels stop at
            // a<equationOrder> or at rowLimitY, whichever comes first.
            this.drawY = this.contentTop + this.pos * (this.font.getHeight() + this.lineSpacing);
            if (this.pos > this.equationOrder || this.drawY >= this.rowLimitY) {
                break;
            }
            graphics.setColor(0);
            graphics.drawString(new StringBuffer().append("a").append(Integer.toString(this.pos)).append("= ")
                    .toString(), 0, this.contentTop + this.pos * (this.font.getHeight() + this.lineSpacing), Graphics.TOP | Graphics.LEFT);
            graphics.setColor(0xf0f000);
            graphics.fillRect(this.labelWidth, this.contentTop + this.pos * (this.font.getHeight() + this.lineSpacing),
                    this.getWidth(), this.font.getHeight());
            i1 = this.pos + 1;
        }
        pos = 0;
        char[] buf = inputBuffer;
        int i2 = 0;
        int c = 9;
        // '\t' opens the text, each following row starts with '\r'
        while (true) {
            buf[i2] = (char) c;
            ++pos;
            if (pos > equationOrder) {
                break;
            }
            buf = inputBuffer;
            i2 = pos;
            c = 13;
        }
        inputBuffer[pos] = '\f';
        cursorX = labelWidth;
        cursorY = contentTop;
        bufIndex = 0;
        leftMargin = labelWidth;
        equationCoefficientEditor = true;
        int i3 = 0;
        while (true) {
            this.pos = i3;
            if (this.pos >= this.equationOrder + 1) {
                break;
            }
            // Every row starts unscrolled at the label width.
            columnStarts[pos] = labelWidth;
            caretColumns[pos] = 0;
            i3 = this.pos + 1;
        }
        currentLine = 0;
    }

    private void drawLinearSystem(final Graphics graphics) {
        if (blinkOn) {
            toggleCaret(graphics);
        }
        // Row gap used by this screen's layout.
        lineSpacing = 10;
        pos = 0;
        inputBuffer[0] = '\t';
        ++pos;
        // One row per equation, unknownCount of them. Each row is "x1" + two spaceChar + "+" ...
        // "x<unknownCount>=". Example with 2 unknowns: "\tx1<sp><sp>+x2=\rx1<sp><sp>+x2=\f".
        int i1 = 1;
        while (true) {
            this.assignEnd = i1;
            if (assignEnd > unknownCount) {
                break;
            }
            int ix = 1;
            while (true) {
                this.index = ix;
                if (index >= unknownCount) {
                    break;
                }
                inputBuffer[pos] = 'x';
                ++pos;
                inputBuffer[pos] = digitChars[index];
                ++pos;
                int i2 = 0;
                while (true) {
                    this.displayPos = i2;
                    if (displayPos >= 2) {
                        break;
                    }
                    inputBuffer[pos] = spaceChar;
                    ++pos;
                    i2 = this.displayPos + 1;
                }
                inputBuffer[pos] = '+';
                ++pos;
                ix = this.index + 1;
            }
            inputBuffer[pos] = 'x';
            ++pos;
            // index equals unknownCount here, so the last unknown gets the highest digit.
            inputBuffer[pos] = digitChars[index];
            ++pos;
            inputBuffer[pos] = '=';
            ++pos;
            inputBuffer[pos] = '\r';
            ++pos;
            i1 = this.assignEnd + 1;
        }
        // The '\r' after the last row becomes the terminator.
        inputBuffer[pos - 1] = '\f';
        cursorX = labelWidth;
        cursorY = contentTop;
        bufIndex = 0;
        leftMargin = labelWidth;
        drawY = contentTop;
        // Rows are drawn only while they fit above two font heights from the bottom.
        rowLimitY = this.getHeight() - 2 * this.font.getHeight();
        displayPos = 1;
        while (drawY <= rowLimitY && inputBuffer[displayPos] != '\f') {
            drawX = leftMargin;
            int ix = displayPos;
            while (true) {
                this.displayPos = ix;
                if (inputBuffer[displayPos] == '\r' || inputBuffer[displayPos] == '\f') {
                    break;
                }
                graphics.setColor(0);
                graphics.drawChar(inputBuffer[displayPos], drawX, drawY, Graphics.TOP | Graphics.LEFT);
                drawX += font.charWidth(inputBuffer[displayPos]);
                ix = this.displayPos + 1;
            }
            if (inputBuffer[displayPos] != '\f') {
                ++displayPos;
                drawY += font.getHeight() + lineSpacing;
            }
        }
        drawY = contentTop;
        rowLimitY = getHeight() - 2 * this.font.getHeight();
        displayPos = 1;
        // second pass: input fields in front of each variable and after '='
        while (drawY <= rowLimitY && inputBuffer[displayPos] != '\f') {
            drawX = leftMargin;
            int ix = displayPos;
            while (true) {
                this.displayPos = ix;
                if (inputBuffer[displayPos] == '\r' || inputBuffer[displayPos] == '\f') {
                    break;
                }
                // The 10-pixel field in front of each variable covers the preceding '+', so the
                // '+' is drawn again on top.
                if (inputBuffer[displayPos] == 'x') {
                    graphics.setColor(0xf0f000);
                    graphics.fillRect(drawX - 10, drawY, 10, font.getHeight());
                    if (inputBuffer[displayPos - 1] == '+') {
                        graphics.setColor(0);
                        graphics.drawChar(inputBuffer[displayPos - 1],
                                drawX - font.charWidth(inputBuffer[displayPos - 1]), drawY, Graphics.TOP | Graphics.LEFT);
                    }
                } else if (inputBuffer[displayPos] == '=') {
                    graphics.setColor(0xf0f000);
                    graphics.fillRect(drawX + font.charWidth(inputBuffer[displayPos]), drawY, 10, font.getHeight());
                }
                drawX += font.charWidth(inputBuffer[displayPos]);
                ix = this.displayPos + 1;
            }
            if (inputBuffer[displayPos] != '\f') {
                ++displayPos;
                drawY += font.getHeight() + lineSpacing;
            }
        }
        systemMatrixEditor = true;
        int i4 = 0;
        while (true) {
            this.pos = i4;
            if (pos >= unknownCount + 1) {
                break;
            }
            columnStarts[pos] = labelWidth;
            caretColumns[pos] = 0;
            i4 = this.pos + 1;
        }
        currentLine = 0;
    }

    private void solveQuadratic(Graphics graphics) {
        int i = 0;
        while (true) {
            // The input is saved before results replace the screen.
            this.pos = i;
            if (inputBuffer[pos] == '\f') {
                break;
            }
            sourceBuffer[pos] = inputBuffer[pos];
            i = this.pos + 1;
        }
        sourceBuffer[pos] = '\f';
        showResult = false;
        resultDrawn = true;
        drawResultScreen(graphics);
        final double disc = (coefficients[1] * coefficients[1] - 4.0 * coefficients[0] * coefficients[2]);
        // Only reached with a non-zero a. When a == 0 the discriminant is b*b and never negative.
        if (disc < 0.0) {
            graphics.setColor(0xff0000);
            graphics.drawString("no solutions", 0, contentTop, Graphics.TOP | Graphics.LEFT);
            return;
        }
        double x1;
        double x2;
        double den;
        // Example: a=1, b=-3, c=2 gives disc 1, so x1 = 2 and x2 = 1.
        if (coefficients[0] != 0.0) {
            x1 = (-coefficients[1] + Math.sqrt(disc)) / (2.0 * coefficients[0]);
            x2 = -coefficients[1] - Math.sqrt(disc);
            den = 2.0 * coefficients[0];
        } else {
            x1 = -coefficients[2] / coefficients[1];
            x2 = -coefficients[2];
            den = coefficients[1];
        }
        double x2Final = x2 / den;
        graphics.setColor(255);
        graphics.drawString(new StringBuffer().append("x1=").append(Double.toString(x1)).toString(), 0, contentTop, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(new StringBuffer().append("x2=").append(Double.toString(x2Final)).toString(), 0, contentTop + font.getHeight(),
                Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Inserts functionLabels[cursorIndex] right after bufIndex. lineBuffer holds the label
     * followed by the rest of the input, and this is copied back from bufIndex+1 onward. bufIndex
     * and cursorX advance by the label's length and width, so "sin()" moves bufIndex by 5.
     */
    private void appendOperatorLabel(final Graphics graphics) {
        final String s = new String(this.functionLabels[this.cursorIndex]);
        copyLength = s.length();
        s.getChars(0, copyLength, valueChars, 0);
        valueChars[copyLength] = '\n';
        assignEnd = 0;
        pos = 0;
        int bi = bufIndex;
        while (valueChars[pos] != '\n') {
            lineBuffer[assignEnd] = valueChars[pos];
            ++bi;
            cursorX += font.charWidth(valueChars[pos]);
            ++this.assignEnd;
            ++pos;
        }
        pos = bufIndex;
        ++pos;
        index = pos;
        int i1 = pos;
        while (true) {
            this.pos = i1;
            if (inputBuffer[pos] == '\f') {
                break;
            }
            lineBuffer[assignEnd] = inputBuffer[pos];
            ++assignEnd;
            i1 = this.pos + 1;
        }
        // Copies the '\f' as well, so the text stays terminated.
        lineBuffer[assignEnd] = inputBuffer[pos];
        int i2 = 0;
        while (true) {
            this.pos = i2;
            if (lineBuffer[pos] == '\f') {
                break;
            }
            inputBuffer[index] = lineBuffer[pos];
            ++index;
            i2 = this.pos + 1;
        }
        inputBuffer[index] = lineBuffer[pos];
        bufIndex = bi;
        // When the caret passes the right edge the row scrolls left by scrollStep, and its field
        // is cleared before the redraw.
        if (cursorX > getWidth()) {
            columnStarts[currentLine] -= scrollStep;
            graphics.setColor(0xf0f000);
            graphics.fillRect(labelWidth, cursorY, getWidth(), font.getHeight());
        }
        drawInputLine(graphics);
    }

    private void drawInputLine(final Graphics graphics) {
        graphics.setColor(0xf0f000);
        graphics.fillRect(labelWidth, cursorY, getWidth(), font.getHeight());
        // Walks back to the row's opening '\t' or '\r'. Drawing starts one past it, shifted by the
        // row's columnStarts offset.
        int i = bufIndex;
        while (true) {
            this.assignEnd = i;
            if (inputBuffer[assignEnd] == '\r' || inputBuffer[assignEnd] == '\t') {
                break;
            }
            i = this.assignEnd - 1;
        }
        ++assignEnd;
        graphics.setColor(0);
        graphics.setClip(labelWidth, cursorY, getWidth(), font.getHeight());
        for (drawX = columnStarts[currentLine]; inputBuffer[assignEnd] != '\r'
                && inputBuffer[assignEnd] != '\f'; ++assignEnd) {
            graphics.drawChar(inputBuffer[assignEnd], drawX, cursorY, Graphics.TOP | Graphics.LEFT);
            drawX += font.charWidth(inputBuffer[assignEnd]);
            // The caret ends at the right edge of the character at bufIndex. If bufIndex is the
            // row marker itself, cursorX keeps its old value.
            if (assignEnd == bufIndex) {
                cursorX = drawX;
            }
        }
        // The clip is reset so that later drawing is not confined to this row.
        graphics.setClip(0, 0, getWidth(), getHeight());
    }

    public final void commandAction(final Command command, final Displayable d) {
    }
    public double graphScale;
    public int firstRow;
    public boolean menuOpen = false;
    public boolean helpShown = false;
    public boolean resultShown = false;
    public boolean graphShown = false;
    public boolean caretHidden;
    public int caretColumn;
    public boolean swapStoredValue;
    public boolean assigningElement;
    public boolean activated;
    public boolean converged;
    public boolean passwordEntry;
    public int inputLength;
    public int bodyHeight;
    public int dragOriginX;
    public int bottomY;

    /**
     * Shows the character count as "n/2000" in a box five 'W' widths wide at the top right. It
     * uses size index 0 and then restores size index 1, which the other drawing code sets as well.
     */
    private void drawCounter(Graphics graphics) {
        faceIndex = 0;
        styleIndex = 1;
        sizeIndex = 0;
        font = Font.getFont(fontFaces[faceIndex], fontStyles[styleIndex], fontSizes[sizeIndex]);
        graphics.setFont(font);
        graphics.setColor(0xf0f000);
        graphics.fillRect(this.getWidth() - 5 * this.font.charWidth('W') - 1, 3,
                5 * this.font.charWidth('W'), this.font.getHeight() - 1);
        int i = this.documentLength();
        graphics.setColor(255);
        graphics.drawString(new StringBuffer().append(Integer.toString(i))
                .append("/").append(Integer.toString(2000)).toString(),
                this.getWidth() - 5 * this.font.charWidth('W'), 4, Graphics.TOP | Graphics.LEFT);
        faceIndex = 0;
        styleIndex = 1;
        sizeIndex = 1;
        font = Font.getFont(fontFaces[faceIndex], fontStyles[styleIndex], fontSizes[sizeIndex]);
        graphics.setFont(font);
    }

    // Counts the characters before the form-feed end marker.
    private int documentLength() {
        int i = 0;
        // Index 0 is counted too. Without a '\f' in the buffer this runs past the end and throws.
        while (this.inputBuffer[i] != '\f') {
            ++i;
        }
        return i;
    }

    /**
     * Deletes the character at bufIndex by shifting everything after it, end marker included, one
     * slot left, then repaints the row from there. Example: "\tabc\f" with bufIndex 2 ('b')
     * becomes "\tac\f\f" with bufIndex 1, and the slot past the new end marker keeps its old '\f'.
     * Here bufIndex is the character just left of the caret.
     */
    private void reflowPreviousLine(Graphics graphics) {
        // A line break has no drawn width, so the caret steps back only for a visible character.
        if (this.inputBuffer[this.bufIndex] != '\r') {
            this.cursorX = this.cursorX - this.font.charWidth(this.inputBuffer[this.bufIndex]);
        }
        --this.bufIndex;
        this.lineBeginIndex = this.bufIndex + 1;
        this.lineStartX = this.cursorX;
        this.lineStartY = this.cursorY;
        this.clearLine(graphics);
        this.index = this.lineBeginIndex + 1;
        this.assignEnd = 0;
        this.drawX = this.lineStartX;
        while (this.inputBuffer[this.index] != '\f') {
            this.lineBuffer[this.assignEnd] = this.inputBuffer[this.index];
            ++this.assignEnd;
            ++this.index;
        }
        // The end marker is copied too, so the write-back loop below knows where to stop.
        this.lineBuffer[this.assignEnd] = this.inputBuffer[this.index];
        this.drawX = this.lineStartX;
        this.writeIndex = this.lineBeginIndex - 1;
        this.assignEnd = 0;
        while (true) {
            if (this.lineBuffer[this.assignEnd] == '\f') {
                this.writeIndex = this.writeIndex + 1;
                this.inputBuffer[this.writeIndex] = '\f';
                this.drawTextFrom(graphics, this.lineBeginIndex);
                return;
            }
            ++this.writeIndex;
            this.inputBuffer[this.writeIndex] = this.lineBuffer[this.assignEnd];
            ++this.assignEnd;
        }
    }

    /**
     * Performs the same one-slot deletion as reflowPreviousLine, but does not move the caret
     * first. Instead the row scrolls horizontally by scrollStep and is repainted from its own
     * start column.
     */
    private void drawCurrentLine(Graphics graphics) {
        --this.bufIndex;
        this.lineBeginIndex = this.bufIndex + 1;
        this.lineStartX = this.cursorX;
        this.lineStartY = this.cursorY;
        this.index = this.lineBeginIndex + 1;
        this.assignEnd = 0;
        this.drawX = this.lineStartX;
        while (this.inputBuffer[this.index] != '\f') {
            this.lineBuffer[this.assignEnd] = this.inputBuffer[this.index];
            ++this.assignEnd;
            ++this.index;
        }
        this.lineBuffer[this.assignEnd] = this.inputBuffer[this.index];
        this.drawX = this.lineStartX;
        this.writeIndex = this.lineBeginIndex - 1;
        this.assignEnd = 0;
        while (true) {
            if (this.lineBuffer[this.assignEnd] == '\f') {
                this.writeIndex = this.writeIndex + 1;
                this.inputBuffer[this.writeIndex] = '\f';
                this.displayPos = this.bufIndex;
                this.drawY = this.cursorY;
                // columnStarts holds the x at which each row's first character is drawn. Adding
                // scrollStep shifts the whole row, and the clip set below hides anything pushed
                // left of labelWidth.
                this.columnStarts[this.currentLine] += this.scrollStep;
                if (!this.systemMatrixEditor) {
                    graphics.setColor(0xf0f000);
                } else {
                    graphics.setColor(0xffffff);
                }
                graphics.fillRect(this.labelWidth, this.cursorY, this.getWidth(), this.font.getHeight());
                this.drawX = this.columnStarts[this.currentLine];
                this.assignEnd = this.bufIndex;
                // Walks back to the row's opening '\r' or '\t'. One of them must precede bufIndex,
                // or the index runs below zero.
                while (true) {
                    if (this.inputBuffer[this.assignEnd] == '\r') {
                        break;
                    }
                    if (this.inputBuffer[this.assignEnd] == '\t') {
                        break;
                    }
                    --this.assignEnd;
                }
                ++this.assignEnd;
                graphics.setClip(this.labelWidth, this.cursorY, this.getWidth(), this.font.getHeight());
                while (true) {
                    if (this.inputBuffer[this.assignEnd] == '\f') {
                        break;
                    }
                    if (this.inputBuffer[this.assignEnd] == '\r') {
                        break;
                    }
                    // In the system matrix editor, every character except 'x', '=', spaceChar and the one
                    // right after an 'x' gets a 0xf0f000 cell on the 0xffffff background. Reading
                    // assignEnd - 1 stays in range because the row start follows a marker.
                    if (this.systemMatrixEditor) {
                        if (this.inputBuffer[this.assignEnd] != 'x') {
                            if (this.inputBuffer[this.assignEnd] != '=') {
                                if (this.inputBuffer[this.assignEnd] != this.spaceChar) {
                                    if (this.inputBuffer[this.assignEnd - 1] != 'x') {
                                        graphics.setColor(0xf0f000);
                                        graphics.fillRect(this.drawX, this.cursorY, this.font.charWidth(this.inputBuffer[this.assignEnd]), this.font.getHeight());
                                    }
                                }
                            }
                        }
                    }
                    graphics.setColor(0);
                    graphics.drawChar(this.inputBuffer[this.assignEnd], this.drawX, this.cursorY, Graphics.TOP | Graphics.LEFT);
                    // The caret goes on the right edge of the character at bufIndex, matching the
                    // layout methods.
                    if (this.assignEnd == this.bufIndex) {
                        this.cursorX = this.drawX;
                        this.cursorX = this.cursorX + this.font.charWidth(this.inputBuffer[this.assignEnd]);
                    }
                    this.drawX = this.drawX + this.font.charWidth(this.inputBuffer[this.assignEnd]);
                    ++this.assignEnd;
                }
                return;
            }
            ++this.writeIndex;
            this.inputBuffer[this.writeIndex] = this.lineBuffer[this.assignEnd];
            ++this.assignEnd;
        }
    }

    private void clearLine(Graphics graphics) {
        this.drawX = this.lineStartX;
        this.assignEnd = this.lineBeginIndex;
        if (!this.systemMatrixEditor) {
            graphics.setColor(0xf0f000);
        } else {
            graphics.setColor(0xffffff);
        }
        graphics.fillRect(this.drawX, this.cursorY, this.getWidth(), this.font.getHeight());
    }

    private void drawTextFrom(Graphics graphics, int lineIndex) {
        graphics.setColor(0, 0, 0);
        this.drawY = this.lineStartY;
        this.drawX = this.lineStartX;
        this.assignEnd = lineIndex;
        this.drawX = this.cursorX;
        this.drawY = this.cursorY;
        // In the system matrix editor, a two-space-wide cell follows each '=' and precedes any 'x' that
        // comes after a space. This check repaints that cell when the redraw starts at a line
        // break right after '='.
        if (this.systemMatrixEditor) {
            if (this.inputBuffer[this.assignEnd] == '\r') {
                if (this.inputBuffer[this.assignEnd - 1] == '=') {
                    graphics.setColor(0xf0f000);
                    graphics.fillRect(this.drawX, this.drawY, 2 * this.font.charWidth(' '), this.font.getHeight());
                }
            }
        }
        while (true) {
            if (this.inputBuffer[this.assignEnd] == '\f') {
                return;
            }
            if (this.inputBuffer[this.assignEnd] == '\r') {
                return;
            }
            if (this.systemMatrixEditor) {
                if (this.inputBuffer[this.assignEnd] == '=') {
                    graphics.setColor(0xf0f000);
                    graphics.fillRect(this.drawX + this.font.charWidth(this.inputBuffer[this.assignEnd]), this.drawY, 2 * this.font.charWidth(' '), this.font.getHeight());
                } else if (this.inputBuffer[this.assignEnd] == 'x' && this.inputBuffer[this.assignEnd - 1] == ' ') {
                    graphics.setColor(0xf0f000);
                    graphics.fillRect(this.drawX - 2 * this.font.charWidth(' '), this.drawY, 2 * this.font.charWidth(' '), this.font.getHeight());
                }
                if (this.inputBuffer[this.assignEnd] != 'x') {
                    if (this.inputBuffer[this.assignEnd] != '=') {
                        if (this.inputBuffer[this.assignEnd] != this.spaceChar) {
                            if (this.inputBuffer[this.assignEnd - 1] != 'x') {
                                graphics.setColor(0xf0f000);
                                graphics.fillRect(this.drawX, this.drawY, this.font.charWidth(this.inputBuffer[this.assignEnd]), this.font.getHeight());
                            }
                        }
                    }
                }
            }
            graphics.setColor(0);
            graphics.drawChar(this.inputBuffer[this.assignEnd], this.drawX, this.drawY, Graphics.TOP | Graphics.LEFT);
            this.drawX = this.drawX + this.font.charWidth(this.inputBuffer[this.assignEnd]);
            ++this.assignEnd;
        }
    }

    /**
     * Writes 2002 slots, so lineBuffer must be at least that long.
     */
    private void clearWriteBuffer() {
        for (this.assignEnd = 0; this.assignEnd < 2002; ++this.assignEnd) {
            this.lineBuffer[this.assignEnd] = '0';
        }
    }

    private void drawBackEvalBar(Graphics graphics) {
        faceIndex = 0;
        styleIndex = 1;
        sizeIndex = 1;
        font = Font.getFont(fontFaces[faceIndex], fontStyles[styleIndex], fontSizes[sizeIndex]);
        graphics.setFont(font);
        graphics.setColor(0xff0000);
        graphics.fillRect(0, bottomY - font.getHeight(), this.getWidth(), font.getHeight());
        graphics.setColor(0);
        graphics.drawString("Back", 0, bottomY - font.getHeight(), Graphics.TOP | Graphics.LEFT);
        graphics.setColor(0);
        graphics.drawString("Eval", this.getWidth() - font.stringWidth("Eval"), bottomY - font.getHeight(), Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the character at assignEnd, not bufIndex, at the caret. The source buffer is chosen in
     * the fixed order attributes, outputBuffer, errorBuffer, inputBuffer by the flags cleared,
     * converged and passwordEntry.
     */
    private void drawCharAtCursor(Graphics graphics) {
        // Without fullRedraw this path only highlights. It fills a cell in gray highlightGray,
        // draws the glyph in gray glyphGray, leaves gray restoreGray as the current colour, and
        // never advances the caret.
        if (!this.fullRedraw) {
            if (!this.isBusy) {
                graphics.setGrayScale(this.highlightGray);
                if (this.cleared) {
                    graphics.fillRect(this.cursorX, this.cursorY, this.font.charWidth(this.attributes[this.assignEnd]), this.font.getHeight());
                } else if (this.converged) {
                    graphics.fillRect(this.cursorX, this.cursorY, this.font.charWidth(this.outputBuffer[this.assignEnd]), this.font.getHeight());
                } else if (this.passwordEntry) {
                    graphics.fillRect(this.cursorX, this.cursorY, this.font.charWidth(this.errorBuffer[this.assignEnd]), this.font.getHeight());
                } else {
                    graphics.fillRect(this.cursorX, this.cursorY, this.font.charWidth(this.inputBuffer[this.assignEnd]), this.font.getHeight());
                }
                graphics.setColor(this.glyphGray, this.glyphGray, this.glyphGray);
                if (this.cleared) {
                    graphics.drawChar(this.attributes[this.assignEnd], this.cursorX, this.cursorY, Graphics.TOP | Graphics.LEFT);
                } else if (this.converged) {
                    graphics.drawChar(this.outputBuffer[this.assignEnd], this.cursorX, this.cursorY, Graphics.TOP | Graphics.LEFT);
                } else if (this.passwordEntry) {
                    graphics.drawChar(this.errorBuffer[this.assignEnd], this.cursorX, this.cursorY, Graphics.TOP | Graphics.LEFT);
                } else {
                    graphics.drawChar(this.inputBuffer[this.assignEnd], this.cursorX, this.cursorY, Graphics.TOP | Graphics.LEFT);
                }
                graphics.setColor(this.restoreGray, this.restoreGray, this.restoreGray);
                return;
            } else {
                this.isBusy = false;
                return;
            }
        }
        if (this.cleared) {
            graphics.setColor(0);
            graphics.drawChar(this.attributes[this.assignEnd], this.cursorX, this.cursorY, Graphics.TOP | Graphics.LEFT);
        } else if (this.converged) {
            graphics.setColor(0);
            graphics.drawChar(this.outputBuffer[this.assignEnd], this.cursorX, this.cursorY, Graphics.TOP | Graphics.LEFT);
        } else if (this.passwordEntry) {
            graphics.setColor(0);
            graphics.drawChar(this.errorBuffer[this.assignEnd], this.cursorX, this.cursorY, Graphics.TOP | Graphics.LEFT);
        } else {
            if (this.systemMatrixEditor) {
                graphics.setColor(0xf0f000);
                graphics.fillRect(this.cursorX, this.cursorY, this.font.charWidth(this.inputBuffer[this.assignEnd]), this.font.getHeight());
            }
            graphics.setColor(0);
            graphics.drawChar(this.inputBuffer[this.assignEnd], this.cursorX, this.cursorY, Graphics.TOP | Graphics.LEFT);
        }
        // Only the full-redraw path advances bufIndex and cursorX by the drawn character's width.
        this.pendingInsert = 0;
        this.tapIndex = 0;
        ++this.bufIndex;
        if (this.cleared) {
            this.cursorX = this.cursorX + this.font.charWidth(this.attributes[this.assignEnd]);
        } else if (this.converged) {
            this.cursorX = this.cursorX + this.font.charWidth(this.outputBuffer[this.assignEnd]);
        } else if (this.passwordEntry) {
            this.cursorX = this.cursorX + this.font.charWidth(this.errorBuffer[this.assignEnd]);
        } else {
            this.cursorX = this.cursorX + this.font.charWidth(this.inputBuffer[this.assignEnd]);
        }
    }

    /**
     * Moves the caret down one row. It stores columnOf(bufIndex) for the row being left, then
     * places bufIndex at getLineStart plus the value stored for the new row, so each row keeps its
     * own caret offset.
     */
    private void layoutLine(Graphics graphics, Font font) {
        this.caretColumn = this.columnOf(this.bufIndex);
        this.lineX = this.columnStarts[this.currentLine];
        this.caretColumns[this.currentLine] = this.caretColumn;
        if (this.blinkOn) {
            this.toggleCaret(graphics);
        }
        // Standing on a '\r' puts the caret at a row boundary. The step past it lets the end
        // search start inside the row, and it is undone below when there is no next row.
        if (this.inputBuffer[this.bufIndex] == '\r') {
            ++this.bufIndex;
            this.atLineBreak = true;
        }
        int lineEnd;
        for (lineEnd = this.bufIndex; this.inputBuffer[lineEnd] != '\f' && this.inputBuffer[lineEnd] != '\r'; ++lineEnd) {
        }
        // On the last row the caret stays where it was.
        if (this.inputBuffer[lineEnd] == '\f') {
            if (this.atLineBreak) {
                --this.bufIndex;
            }
            return;
        }
        this.atLineBreak = false;
        this.bufIndex = lineEnd;
        ++this.bufIndex;
        this.inputLength = this.bufIndex;
        this.cursorY += font.getHeight() + this.lineSpacing;
        // currentLine indexes the 20-entry columnStarts and caretColumns arrays, so it must stay
        // below 20.
        ++this.currentLine;
        this.lineX = this.columnStarts[this.currentLine];
        this.bufIndex = this.getLineStart(this.currentLine) + this.caretColumns[this.currentLine];
        // drawTextUp runs with the advanced cursorY, after which the caret is pulled back onto the
        // last visible row.
        if (this.cursorY > this.rowLimitY) {
            this.drawTextUp(graphics);
            this.cursorY -= font.getHeight() + this.lineSpacing;
        }
        // Sums the widths from bufIndex back to the row marker, marker excluded, so cursorX lands
        // on the right edge of the character at bufIndex. Example: with start column 10 and three
        // 5-pixel characters, bufIndex on the third gives cursorX = 25.
        for (int i = this.bufIndex; this.inputBuffer[i] != '\r' && this.inputBuffer[i] != '\t'; --i) {
            this.lineX += font.charWidth(this.inputBuffer[i]);
        }
        this.cursorX = this.lineX;
    }

    /**
     * Repaints row 0 at contentTop on a 0xffffff background with a two-space 0xf0f000 margin on
     * the left. Drawing starts at index 1, past the opening marker.
     */
    private void drawTopLine(Graphics graphics) {
        graphics.setColor(0xffffff);
        graphics.fillRect(0, this.contentTop, this.getWidth(), this.font.getHeight());
        graphics.setColor(0xf0f000);
        graphics.fillRect(0, this.contentTop, 2 * this.font.charWidth(' '), this.font.getHeight());
        this.pos = 1;
        this.index = 0;
        this.drawX = this.columnStarts[this.index];
        while (this.inputBuffer[this.pos] != '\r' && this.inputBuffer[this.pos] != '\f') {
            if (this.inputBuffer[this.pos] != 'x' && this.inputBuffer[this.pos] != '='
                    && this.inputBuffer[this.pos] != this.spaceChar && this.inputBuffer[this.pos - 1] != 'x') {
                graphics.setColor(0xf0f000);
                graphics.fillRect(this.drawX, this.contentTop + this.index * (this.font.getHeight() + this.lineSpacing), this.font.charWidth(this.inputBuffer[this.pos]), this.font.getHeight());
            } else if (this.inputBuffer[this.pos + 1] == 'x') {
                graphics.setColor(0xf0f000);
                graphics.fillRect(this.drawX - this.font.charWidth(' '), this.contentTop + this.index * (this.font.getHeight() + this.lineSpacing), 2 * this.font.charWidth(' '), this.font.getHeight());
            } else if (this.inputBuffer[this.pos + 1] == '\r' || this.inputBuffer[this.pos + 1] == '\f') {
                graphics.setColor(0xf0f000);
                graphics.fillRect(this.drawX + this.font.charWidth('='), this.contentTop + this.index * (this.font.getHeight() + this.lineSpacing), 2 * this.font.charWidth(' '), this.font.getHeight());
            }
            graphics.setColor(0);
            graphics.drawChar(this.inputBuffer[this.pos], this.drawX, this.contentTop + this.index * (this.font.getHeight() + this.lineSpacing), Graphics.TOP | Graphics.LEFT);
            this.drawX = this.drawX + this.font.charWidth(this.inputBuffer[this.pos]);
            ++this.pos;
        }
    }

    /**
     * Moves the caret up one row. On the first row, which opens with '\t', it instead jumps to the
     * row's start and undoes any horizontal scroll.
     */
    private void layoutPreviousLine(Graphics graphics, Font font) {
        this.caretColumn = this.columnOf(this.bufIndex);
        this.lineX = this.columnStarts[this.currentLine];
        this.caretColumns[this.currentLine] = this.caretColumn;
        if (this.blinkOn) {
            this.toggleCaret(graphics);
        }
        int lineStart;
        for (lineStart = this.bufIndex; this.inputBuffer[lineStart] != '\t' && this.inputBuffer[lineStart] != '\r'; --lineStart) {
        }
        this.bufIndex = lineStart;
        // On the first row a repaint happens only if the row was scrolled. Animating mode repaints
        // with drawTopLine, which always draws row 0 at contentTop.
        if (this.inputBuffer[this.bufIndex] == '\t') {
            this.cursorX = this.labelWidth;
            if (this.columnStarts[this.currentLine] != this.labelWidth) {
                this.columnStarts[this.currentLine] = this.labelWidth;
                this.displayPos = this.bufIndex;
                this.drawY = this.cursorY;
                if (this.systemMatrixEditor) {
                    this.drawTopLine(graphics);
                    return;
                } else {
                    this.drawCurrentLineOnly(graphics);
                }
            }
            return;
        }
        // Moving above contentTop scrolls the text down through drawTextDown and clamps the caret
        // to the top row.
        this.cursorY = this.cursorY - (font.getHeight() + this.lineSpacing);
        if (this.cursorY < this.contentTop) {
            this.drawTextDown(graphics);
            this.cursorY = this.contentTop;
        }
        --this.currentLine;
        this.lineX = this.columnStarts[this.currentLine];
        this.bufIndex = this.getLineStart(this.currentLine) + this.caretColumns[this.currentLine];
        for (int i = this.bufIndex; this.inputBuffer[i] != '\r' && this.inputBuffer[i] != '\t'; --i) {
            this.lineX += font.charWidth(this.inputBuffer[i]);
        }
        this.cursorX = this.lineX;
    }

    /**
     * Always redraws the text from index 1, that is the first row, on the caret's row. It leaves
     * bufIndex at 0 and the caret at the row's start column.
     */
    private void drawCurrentLineOnly(Graphics graphics) {
        graphics.setColor(0xf0f000);
        graphics.fillRect(this.labelWidth, this.cursorY, this.getWidth(), this.font.getHeight());
        graphics.setColor(0);
        this.drawX = this.columnStarts[this.currentLine];
        this.assignEnd = 1;
        graphics.setClip(this.labelWidth, this.cursorY, this.getWidth(), this.font.getHeight());
        while (true) {
            if (this.inputBuffer[this.assignEnd] == '\f') {
                this.cursorX = this.columnStarts[this.currentLine];
                this.bufIndex = 0;
                return;
            }
            if (this.inputBuffer[this.assignEnd] == '\r') {
                this.cursorX = this.columnStarts[this.currentLine];
                this.bufIndex = 0;
                return;
            }
            graphics.drawChar(this.inputBuffer[this.assignEnd], this.drawX, this.cursorY, Graphics.TOP | Graphics.LEFT);
            this.drawX = this.drawX + this.font.charWidth(this.inputBuffer[this.assignEnd]);
            ++this.assignEnd;
        }
    }

    /**
     * Acts only when pendingInsert is 1, running insertCursorChar while fullRedraw is true. A
     * cancelled java.util.Timer cannot schedule again, so later ticks need a new Timer.
     */
    private void handleCaretTick(Graphics graphics) {
        if (this.pendingInsert == 1) {
            this.fullRedraw = true;
            this.insertCursorChar(graphics);
            this.pendingInsert = 0;
            this.tapIndex = 0;
            this.timer.cancel();
            this.fullRedraw = false;
        }
    }

    /**
     * Each call flips the caret, a vertical line one pixel left of cursorX and one pixel shorter
     * than the font. It is drawn in the background colour when shown and in black when hidden. The
     * layout methods call this before cursorX moves so the old caret is erased. Any of the guard
     * flags leaves both the caret and blinkOn unchanged.
     */
    private void toggleCaret(Graphics graphics) {
        if (this.keyGridOpen) {
            return;
        }
        if (this.functionGridOpen) {
            return;
        }
        if (this.resultDrawn) {
            return;
        }
        if (this.resultScreenShowing) {
            return;
        }
        if (this.blinkOn) {
            graphics.setColor(0xf0f000);
            graphics.drawLine(this.cursorX - 1, this.cursorY, this.cursorX - 1, this.cursorY + this.font.getHeight() - 2);
            this.blinkOn = !this.blinkOn;
        } else {
            graphics.setColor(0);
            graphics.drawLine(this.cursorX - 1, this.cursorY, this.cursorX - 1, this.cursorY + this.font.getHeight() - 2);
            this.blinkOn = !this.blinkOn;
        }
    }

    private void drawBackButton(Graphics graphics) {
        graphics.setColor(0xff0000);
        graphics.fillRect(0, bottomY - font.getHeight(), this.getWidth(), font.getHeight());
        graphics.setColor(0);
        graphics.drawString("Back", this.getWidth() - font.stringWidth("Back"), bottomY - font.getHeight(), Graphics.TOP | Graphics.LEFT);
    }

    /**
     * inputText must hold at least 10 characters, or charAt throws. Setting passwordEntry makes
     * drawCharAtCursor read from errorBuffer.
     */
    private void drawActivationScreen(Graphics graphics) {
        graphics.setGrayScale(255);
        graphics.fillRect(0, 0, this.getWidth(), this.bodyHeight + this.contentTop);
        graphics.setColor(13884671);
        graphics.fillRect(0, 0, this.getWidth(), this.contentTop - 2);
        this.drawBackButton(graphics);
        this.faceIndex = 0;
        this.styleIndex = 1;
        this.sizeIndex = 1;
        this.font = Font.getFont(fontFaces[this.faceIndex], fontStyles[this.styleIndex], fontSizes[this.sizeIndex]);
        graphics.setFont(this.font);
        graphics.setColor(0);
        graphics.drawString("Activation", 0, 0, Graphics.TOP | Graphics.LEFT);
        this.activationScreen = false;
        this.passwordEntry = true;
        graphics.setColor(0);
        graphics.drawString("Serial Number:", this.labelWidth, this.contentTop + this.font.getHeight(), Graphics.TOP | Graphics.LEFT);
        graphics.setColor(255);
        graphics.drawRect(this.labelWidth, this.contentTop + 2 * this.font.getHeight() - 1, this.getWidth(), this.font.getHeight() + 1);
        String string = "";
        for (int i = 0; i < 10; ++i) {
            string = new StringBuffer().append(string).append(this.inputText.charAt(i)).toString();
        }
        graphics.drawString(new StringBuffer().append(string).append("").toString(), this.labelWidth + 1, this.contentTop + 2 * this.font.getHeight() - 1, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(0);
        graphics.drawString("Type Password", this.labelWidth, this.contentTop + 4 * this.font.getHeight(), Graphics.TOP | Graphics.LEFT);
        graphics.setColor(255);
        graphics.drawRect(this.labelWidth, this.contentTop + 5 * this.font.getHeight() - 1, this.getWidth(), this.font.getHeight() + 1);
    }

    private void initActivationScreen(Graphics graphics) {
        this.drawActivationScreen(graphics);
        this.cursorX = this.labelWidth + 2;
        this.cursorY = this.contentTop + 5 * this.font.getHeight();
        this.bufIndex = 0;
        // errorBuffer starts as empty text: the '\t' opener followed directly by the '\f' end
        // marker, the same layout inputBuffer uses.
        this.errorBuffer[0] = '\t';
        this.errorBuffer[1] = '\f';
    }

    /**
     * Sets firstRow to the row number of the line starting at index firstLineStart, counting '\t'
     * and '\r' markers from the start. Example: "\tab\rcd\f" with firstLineStart = 4 gives 1. If
     * firstLineStart is never a line start, counting stops at '\f' and firstRow ends as the marker
     * count minus one.
     */
    private void countLines() {
        this.scanning = true;
        this.firstRow = -1;
        int i = 0;
        while (this.scanning) {
            while (this.inputBuffer[i] != '\t' && this.inputBuffer[i] != '\r' && this.inputBuffer[i] != '\f') {
                ++i;
            }
            if (this.inputBuffer[i] != '\t' && this.inputBuffer[i] != '\r') {
                this.scanning = false;
                continue;
            }
            ++i;
            ++this.firstRow;
            if (i == this.firstLineStart) {
                this.scanning = false;
            }
        }
    }

    /**
     * Draws rows from index firstLineStart downward, each at its own columnStarts offset. It stops
     * at '\f' or once the next row's top would pass rowLimitY.
     */
    private void drawTextFromLine(Graphics graphics) {
        this.countLines();
        this.scanning = true;
        this.faceIndex = 0;
        this.styleIndex = 1;
        this.sizeIndex = 1;
        this.font = Font.getFont(fontFaces[this.faceIndex], fontStyles[this.styleIndex], fontSizes[this.sizeIndex]);
        graphics.setFont(this.font);
        graphics.setColor(0);
        this.pos = this.firstLineStart;
        this.index = 0;
        this.drawX = this.columnStarts[this.firstRow];
        while (this.scanning) {
            while (this.inputBuffer[this.pos] != '\r') {
                if (this.inputBuffer[this.pos] == '\f') {
                    this.scanning = false;
                    break;
                }
                // Only a character's left edge is tested, so one straddling labelWidth is not
                // drawn. Skipped characters still advance drawX.
                if (this.drawX >= this.labelWidth) {
                    graphics.drawChar(this.inputBuffer[this.pos], this.drawX, this.contentTop + this.index * (this.font.getHeight() + this.lineSpacing), Graphics.TOP | Graphics.LEFT);
                }
                this.drawX = this.drawX + this.font.charWidth(this.inputBuffer[this.pos]);
                ++this.pos;
            }
            if (this.inputBuffer[this.pos] == '\f') {
                this.scanning = false;
            } else {
                ++this.pos;
                ++this.index;
                if (this.contentTop + this.index * (this.font.getHeight() + this.lineSpacing) > rowLimitY) {
                    this.scanning = false;
                }
                ++this.firstRow;
                this.drawX = this.columnStarts[this.firstRow];
            }
        }
    }

    /**
     * contentTop becomes the height of the bold small system font plus 6. For example, a 14-pixel
     * font gives 20.
     */
    private void initLayout(Graphics graphics) {
        int lineHeight;
        // Set up the font used for the initial layout calculations.
        Font primaryFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        graphics.setFont(primaryFont);
        lineHeight = graphics.getFont().getHeight();
        this.drawY = lineHeight + 2;
        this.drawY = drawY + 4;
        this.contentTop = drawY;
    }
    public int runPos;
    public boolean inputFinished = false;
    public boolean inputScreenRequested = false;
    public int captionX;
    public int captionY;
    private int gridCellWidth,  cellHeight,  clipWidth,  gridSpan;
    /**
     * One value per plot column, indexed by columnIndex.
     */
    public double[] graphValues = new double[1000];
    public boolean jumpTaken;
    public double originValue; // plot routine
    public int columnIndex;
    public int cursorColumn;
    public double result;
    public int progressPercent;
    public boolean repeatJump;
    public int bodyStart;
    public int runStart;

    private void drawHeader(Graphics g) {
        // clear background
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());

        // dark gray header bar
        g.setColor(0x525252);
        // Face 0, style 1, size 8 are the MIDP system face, bold style and small size. The header
        // height is that font's height plus 2 pixels.
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        int headerH = g.getFont().getHeight() + 2;
        g.fillRect(0, 0, getWidth(), headerH);

        // Light gray border under header
        g.setColor(0xC0C0C0);
        g.drawLine(0, headerH, getWidth(), headerH);

        // set drawY for the first row below the header
        drawY = headerH + 4;
        // White is left as the current color so the title drawn by the caller shows on the gray
        // bar.
        g.setColor(0xffffff);
        contentTop = drawY;

        // font setup
        faceIndex = 0;
        styleIndex = 1;
        sizeIndex = 1;
        font = Font.getFont(fontFaces[faceIndex], fontStyles[styleIndex], fontSizes[sizeIndex]);
        g.setFont(font);
    }

    private void drawCancelBar(Graphics g) {
        // red bar along the bottom
        g.setColor(0xff0000);
        g.fillRect(0, getHeight() - font.getHeight(),
                getWidth(), font.getHeight());
        g.setColor(0x000000);
        // Right-aligned by starting at width minus text width. This uses the current font field,
        // so font must be set before the call.
        g.drawString("Cancel", getWidth() - font.stringWidth("Cancel"),
                getHeight() - font.getHeight(), Graphics.TOP | Graphics.LEFT);


    }

    private void drawCoefficientRows(Graphics g) {
        // The bound is inclusive, so equationOrder + 1 coefficient rows are drawn, one per term of
        // the equation above.
        for (pos = 0; pos <= equationOrder; ++pos) {
            // draw the row label "a{pos}="
            g.setColor(0);
            g.drawString("a" + Integer.toString(pos) + "= ", 0,
                    contentTop + pos * (font.getHeight() + lineSpacing),
                    Graphics.TOP | Graphics.LEFT);
            // input field background for this coefficient
            g.setColor(0xf0f000);
            g.fillRect(labelWidth,
                    contentTop + pos * (font.getHeight() + lineSpacing),
                    getWidth(), font.getHeight());
        }
    }

    /**
     * For example, equationOrder = 2 draws "a0x^2+a1x+a2=0". The loop emits equationOrder power
     * terms, the last as plain "x+", and the constant a{equationOrder} follows.
     */
    private void drawEquation(Graphics g) {
        // draw the static equation itself
        assignEnd = equationOrder;
        drawX = 0;
        drawY = contentTop;
        g.setColor(0x000000);
        // powers portion: a0 x^n + a1 x^(n-1) + ... + a_{n-1} x
        while (assignEnd > 0) {
            pos = equationOrder - assignEnd;
            String coefLabel = "a" + Integer.toString(pos);
            g.drawString(coefLabel, drawX, drawY, Graphics.TOP | Graphics.LEFT);
            drawX += font.stringWidth(coefLabel);
            String exponentPart = (assignEnd == 1) ? "x+" : ("x^" + Integer.toString(assignEnd) + '+');
            g.drawString(exponentPart, drawX, drawY, Graphics.TOP | Graphics.LEFT);
            drawX += font.stringWidth(exponentPart);
            assignEnd--;
        }
        // final constant term and equals line
        String constLabel = "a" + Integer.toString(equationOrder);
        g.drawString(constLabel, drawX, drawY, Graphics.TOP | Graphics.LEFT);
        drawX += font.stringWidth(constLabel);
        g.drawString("=0", drawX, drawY, Graphics.TOP | Graphics.LEFT);
    }

    private void paintScreen(Graphics g) {


        // clear whole canvas background
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());

        // header bar for the app title
        drawHeader(g);

        // high-level mode: equation editor vs other states
        if (!equationCoefficientEditor) {
            if (systemMatrixEditor) {
                // linear system solver screen
                drawHeader(g);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                g.setColor(0xffffff);
                g.drawString("Linear System Solver", getWidth() / 2, 1, Graphics.TOP | Graphics.HCENTER);
                faceIndex = 0;
                styleIndex = 1;
                sizeIndex = 1;
                font = Font.getFont(fontFaces[faceIndex], fontStyles[styleIndex], fontSizes[sizeIndex]);
                g.setFont(font);
                labelWidth = 10;
                // copy from source into display buffer
                for (pos = 0; sourceBuffer[pos] != '\f'; ++pos) {
                    inputBuffer[pos] = sourceBuffer[pos];
                }
                inputBuffer[pos] = '\f';
                drawWrappedText(g);
            } else if (fieldFormActive) {
                // plot and integral solver screens
                if (integralSolverActive || plotActive) {
                    drawHeader(g);
                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                    g.setColor(0xffffff);
                    g.drawString(plotActive ? "Plot" : "Integral Solver", getWidth() / 2, 1, Graphics.TOP | Graphics.HCENTER);
                    faceIndex = 0;
                    styleIndex = 1;
                    sizeIndex = 1;
                    font = Font.getFont(fontFaces[faceIndex], fontStyles[styleIndex], fontSizes[sizeIndex]);
                    g.setFont(font);
                    if (plotActive) {
                        labelWidth = font.stringWidth("maxX= ");
                        g.setColor(0x0);
                        g.drawString("minX=", 3, contentTop, Graphics.TOP | Graphics.LEFT);
                        g.setColor(0xf0f000);
                        g.fillRect(labelWidth, contentTop, getWidth(), font.getHeight());
                        g.setColor(0x0);
                        g.drawString("maxX=", 3, contentTop + font.getHeight() + lineSpacing, Graphics.TOP | Graphics.LEFT);
                    } else {
                        labelWidth = font.stringWidth("f(x)=") + 3;
                        g.setColor(0x0);
                        g.drawString("x1  =", 3, contentTop, Graphics.TOP | Graphics.LEFT);
                        g.setColor(0xf0f000);
                        g.fillRect(labelWidth, contentTop, getWidth(), font.getHeight());
                        g.setColor(0x0);
                        g.drawString("x2  =", 3, contentTop + font.getHeight() + lineSpacing, Graphics.TOP | Graphics.LEFT);
                    }
                    g.setColor(0xf0f000);
                    g.fillRect(labelWidth, contentTop + font.getHeight() + lineSpacing, getWidth(), font.getHeight());
                    g.setColor(0x0);
                    g.drawString("f(x)=", 3, contentTop + 2 * font.getHeight() + 2 * lineSpacing, Graphics.TOP | Graphics.LEFT);
                    g.setColor(0xf0f000);
                    g.fillRect(labelWidth, contentTop + 2 * font.getHeight() + 2 * lineSpacing, getWidth(), font.getHeight());
                    resetInputState(g);
                    for (pos = 0; sourceBuffer[pos] != '\f'; ++pos) {
                        inputBuffer[pos] = sourceBuffer[pos];
                    }
                    inputBuffer[pos] = '\f';
                    drawTextFromLine(g);
                } else if (functionSolverActive) {
                    // function solver screen
                    drawHeader(g);
                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                    g.setColor(0xffffff);
                    g.drawString("Function Solver", getWidth() / 2, 1, Graphics.TOP | Graphics.HCENTER);
                    faceIndex = 0;
                    styleIndex = 1;
                    sizeIndex = 1;
                    font = Font.getFont(fontFaces[faceIndex], fontStyles[styleIndex], fontSizes[sizeIndex]);
                    g.setFont(font);
                    labelWidth = font.stringWidth("f(x)=") + 3;
                    g.setColor(0x0);
                    captionY = contentTop;
                    g.drawString("f(x)=0", 3, captionY, Graphics.TOP | Graphics.LEFT);
                    captionX = 3 + font.stringWidth("f(x)=0, ");
                    g.drawString("x1<x<x2", captionX, captionY, Graphics.TOP | Graphics.LEFT);
                    g.setColor(0x0000ff);
                    g.drawString("x=?", captionX + font.stringWidth("x1<x<x2, "), captionY, Graphics.TOP | Graphics.LEFT);
                    // Fields move down one row below the "f(x)=0, x1<x<x2, x=?" line. drawHeader
                    // resets contentTop on every paint, so this shift does not accumulate.
                    contentTop += font.getHeight();
                    g.setColor(0x0);
                    g.drawString("x1  =", 3, contentTop, Graphics.TOP | Graphics.LEFT);
                    g.setColor(0xf0f000);
                    g.fillRect(labelWidth, contentTop, getWidth(), font.getHeight());
                    g.setColor(0x0);
                    g.drawString("x2  =", 3, contentTop + font.getHeight() + lineSpacing, Graphics.TOP | Graphics.LEFT);
                    g.setColor(0xf0f000);
                    g.fillRect(labelWidth, contentTop + font.getHeight() + lineSpacing, getWidth(), font.getHeight());
                    g.setColor(0x0);
                    g.drawString("f(x)=", 3, contentTop + 2 * font.getHeight() + 2 * lineSpacing, Graphics.TOP | Graphics.LEFT);
                    g.setColor(0xf0f000);
                    g.fillRect(labelWidth, contentTop + 2 * font.getHeight() + 2 * lineSpacing, getWidth(), font.getHeight());
                    resetInputState(g);
                    for (pos = 0; sourceBuffer[pos] != '\f'; ++pos) {
                        inputBuffer[pos] = sourceBuffer[pos];
                    }
                    inputBuffer[pos] = '\f';
                    drawTextFromLine(g);
                }
            }
        } else {
            // equation editor screen
            drawHeader(g);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            g.setColor(0xffffff);
            g.drawString("Equation Solver", getWidth() / 2, 1, Graphics.TOP | Graphics.HCENTER);
            faceIndex = 0;
            styleIndex = 1;
            sizeIndex = 1;
            font = Font.getFont(fontFaces[faceIndex], fontStyles[styleIndex], fontSizes[sizeIndex]);
            g.setFont(font);
            // draw read-only equation template line
            drawEquation(g);
            // reserve space for the editable coefficient rows
            contentTop += font.getHeight() + lineSpacing;
            labelWidth = font.stringWidth("a1= ");
            drawCoefficientRows(g);
            // copy the edited fields from source buffer
            for (pos = 0; sourceBuffer[pos] != '\f'; ++pos) {
                inputBuffer[pos] = sourceBuffer[pos];
            }
            inputBuffer[pos] = '\f';
            drawTextFromLine(g);
        }

        drawBackEvalBar(g);

    }

    private void drawWrappedText(Graphics g) {
        // rowIndex counts the line breaks up to the cursor line
        int lineIndex = 0, rowIndex = -1;
        scanning = true;
        // This first pass finds which line the cursor starts on. Both '\t' and '\r' count as line
        // breaks, and '\f' ends the buffer. rowIndex stays -1 until the first break is passed, and
        // the scan stops early when a line starts exactly at firstLineStart, so columnStarts must
        // be valid at the resulting index.
        for (pos = firstLineStart; scanning;) {
            // skip to the end of the current line
            for (; (inputBuffer[lineIndex] != '\t') && (inputBuffer[lineIndex] != '\r') && (inputBuffer[lineIndex] != '\f'); lineIndex++) {
                ;
            }
            if ((inputBuffer[lineIndex] == '\t') || (inputBuffer[lineIndex] == '\r')) {
                lineIndex++;
                rowIndex++;
                if (lineIndex == firstLineStart) {
                    scanning = false;
                }
            } else {
                scanning = false;
            }
        }
        scanning = true;
        drawX = columnStarts[rowIndex];
        index = 0;
        startTextLoop:
        while (true) {
            // draw the background for the line we are about to render
            g.setColor(0xf0f000);
            g.fillRect(0, contentTop + index * (font.getHeight() + lineSpacing),
                    2 * font.charWidth(' '), font.getHeight());

            // per-character rendering loop
            for (; scanning; pos++) {
                // continue drawing the current line until we hit CR/FF
                if ((inputBuffer[pos] != '\r') && (inputBuffer[pos] != '\f')) {
                    // field background behind the character
                    if ((inputBuffer[pos] != 'x') && (inputBuffer[pos] != '=') && (inputBuffer[pos] != spaceChar) && (pos == 0 || inputBuffer[pos - 1] != 'x')) {
                        g.setColor(0xf0f000);
                        g.fillRect(drawX, contentTop + index * (font.getHeight() + lineSpacing),
                                font.charWidth(inputBuffer[pos]), font.getHeight());
                    } else if (inputBuffer[pos + 1] == 'x') {
                        g.setColor(0xf0f000);
                        g.fillRect(drawX - font.charWidth(' '), contentTop + index * (font.getHeight() + lineSpacing),
                                2 * font.charWidth(' '), font.getHeight());
                    } else if ((inputBuffer[pos + 1] == '\r') || (inputBuffer[pos + 1] == '\f')) {
                        g.setColor(0xf0f000);
                        g.fillRect(drawX + font.charWidth('='), contentTop + index * (font.getHeight() + lineSpacing),
                                2 * font.charWidth(' '), font.getHeight());
                    }
                    // draw the character itself
                    g.setColor(0x0);
                    g.drawChar(inputBuffer[pos], drawX, contentTop + index * (font.getHeight() + lineSpacing),
                            Graphics.TOP | Graphics.LEFT);
                    drawX += font.charWidth(inputBuffer[pos]);
                    continue;
                }
                // hit end-of-line; decide whether to keep scanning
                if (inputBuffer[pos] == '\f') {
                    scanning = false;
                    break;
                }
                // Skip past the '\r' and move to the next screen row (index) and the next
                // columnStarts entry (rowIndex). Drawing continues only while that row's top stays
                // at least two font heights above the bottom, which leaves room for the bottom
                // bar.
                pos++;
                index++;
                rowIndex++;
                if (contentTop + index * (font.getHeight() + lineSpacing)
                        <= getHeight() - 2 * font.getHeight()) {
                    drawX = columnStarts[rowIndex];
                    // Re-entering the outer loop repaints the left margin patch for the new row
                    // before its characters are drawn.
                    continue startTextLoop;
                }
                scanning = false;
                break;

            }
            return;
        }
    }

    // reset state before the input fields are drawn
    private void resetInputState(Graphics g) {
        gridCellWidth = 0;
        cellHeight = 0;
        clipWidth = 0;
        gridSpan = 0;
        // The four grid fields are zeroed on every paint before the grid is laid out and drawn.
        layoutFunctionGrid(g);
        drawFunctionGrid(g);
    }

    private void drawPleaseWait(Graphics g) {
        g.setColor(0xf0f000);
        g.fillRect(0, getHeight() / 3, getWidth(), getHeight() / 3);
        g.setColor(0x0000FF);
        g.drawRect(0, getHeight() / 3, getWidth(), getHeight() / 3);

        g.setColor(0x0);
        String txt = "Please Wait...";
        // Text is centered in the middle third. For example, height 300 and font height 15 give
        // 100 + (100 - 15) / 2 = 142.
        drawY = getHeight() / 3 + (getHeight() / 3 - font.getHeight()) / 2;
        drawX = (getWidth() - font.stringWidth(txt)) / 2;
        g.drawString(txt, drawX, drawY, Graphics.TOP | Graphics.LEFT);

    }

    private void processInput(Graphics g) {
        // runStart and the cursor are taken before runStatements. On rewind the cursor jumps to
        // bodyStart, and a jump is flagged unless that line is empty (starts with '\r'). Otherwise
        // runPos is put back to its value before the call.
        runStart = runPos;
        int savedPos = runPos;
        runStatements(g, runStart);
        if (jumpTaken) {
            runPos = bodyStart;
            jumpTaken = false;
            runStart = runPos;
            if (inputBuffer[runPos] != '\r') {
                rerunJumpLine = true;
            }
        } else {
            runPos = savedPos;
        }
        // When errorRaised is set, the worker loop in run is told to stop.
        if (errorRaised) {
            inputFinished = true;
        }
    }



    public final void run() {
        // Repaints are requested back to back until stop or cancel is set. Clearing worker
        // afterwards marks that no loop is running.
        while (!inputFinished && !stopRequested) {
            repaint();
        }

        worker = null;

    }

    private void drawResultHeader(Graphics g) {
        // header bar
        g.setColor(0x525252);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        int headerH = g.getFont().getHeight() + 2;
        g.fillRect(0, 0, getWidth(), headerH);
        g.setColor(0xC0C0C0);
        g.drawLine(0, headerH, getWidth(), headerH);
        drawY = headerH + 4;
        contentTop = drawY;
        g.setColor(0xffffff);

        g.setColor(0xffffff);
        g.drawString("Result", getWidth() / 2, 1, Graphics.HCENTER | Graphics.TOP);
    }

    private void drawResultBackBar(Graphics g) {
        faceIndex = 0;
        styleIndex = 1;
        sizeIndex = 1;
        font = Font.getFont(fontFaces[faceIndex], fontStyles[styleIndex], fontSizes[sizeIndex]);
        g.setFont(font);
        g.setColor(0xff0000);
        g.fillRect(0, getHeight() - font.getHeight(),
                getWidth(), font.getHeight());

        g.setColor(0x000000);
        g.drawString("Back", getWidth() - font.stringWidth("Back"),
                getHeight() - font.getHeight(), Graphics.TOP | Graphics.LEFT);

    }

    private void drawResultScreen(Graphics g) {
        // clear background
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        // header + back button
        drawResultHeader(g);
        drawResultBackBar(g);
    }

    private void drawPlotProgress(Graphics g) {
        int y_0;
        // The plotProgressFirstFrame branch draws the full progress screen once, then clears the
        // flag so later calls take the per-column branch. Its early return skips the cancel check below.
        if (plotProgressFirstFrame) {
            g.setGrayScale(255);
            g.fillRect(0, 0, getWidth(), bottomY);
            g.setColor(0xd3dcff);
            g.fillRect(0, 0, getWidth(), contentTop - 2);
            faceIndex = 0;
            styleIndex = 1;
            sizeIndex = 1;
            font = Font.getFont(fontFaces[faceIndex], fontStyles[styleIndex], fontSizes[sizeIndex]);
            g.setFont(font);
            g.setColor(0xff0000);
            g.fillRect(0, bottomY - font.getHeight(), getWidth(), font.getHeight());
            g.setColor(0x000000);
            g.drawString("Cancel", getWidth() - font.stringWidth("Cancel"), bottomY - font.getHeight(), Graphics.TOP | Graphics.LEFT);
            faceIndex = 0;
            styleIndex = 1;
            sizeIndex = 1;
            font = Font.getFont(fontFaces[faceIndex], fontStyles[styleIndex], fontSizes[sizeIndex]);
            g.setFont(font);
            g.setColor(0x0000FF);
            g.drawString("   Please wait...", 0, bottomY / 2 - font.getHeight(), Graphics.TOP | Graphics.LEFT);
            // draw the header bar for Plot
            g.setColor(0x525252);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            int headerH = g.getFont().getHeight() + 2;
            g.fillRect(0, 0, getWidth(), headerH);
            g.setColor(0xC0C0C0);
            g.drawLine(0, headerH, getWidth(), headerH);
            g.setColor(0xffffff);
            g.drawString("Plot", getWidth() / 2, 1, Graphics.HCENTER | Graphics.TOP);
            faceIndex = 0;
            styleIndex = 1;
            sizeIndex = 2;
            font = Font.getFont(fontFaces[faceIndex], fontStyles[styleIndex], fontSizes[sizeIndex]);
            g.setFont(font);
            plotProgressFirstFrame = false;
            return;
        } else {
            // x value of the current plot column, as text
            valueText = Double.toString(originValue + graphScale * columnIndex);
            copyLength = valueText.length();
            valueText.getChars(0, copyLength, fnBuf, 0);
            fnBuf[copyLength] = '\r';
            buildDefinitionText(g);
            evaluateEquation(g);
            // store result in plot buffer if in range
            if (columnIndex < getWidth()) {
                graphValues[columnIndex] = result;
                // graphMax and graphMin both receive the latest finite value. NaN and infinite
                // results are stored in graphValues but leave both fields untouched.
                if (!Double.isNaN(graphValues[columnIndex]) && !Double.isInfinite(graphValues[columnIndex])) {
                    graphMax = graphValues[columnIndex];
                    graphMin = graphValues[columnIndex];
                }
            }
            // Percent of columns done, for example column 120 of width 240 gives 50. The bar fill
            // is then 50 * (240 - 38) / 100 = 101 pixels inside the 202-wide outline.
            progressPercent = columnIndex * 100 / getWidth();
            y_0 = bottomY / 2;
            g.setColor(0xffffff);
            g.fillRect(16, y_0 - 3, getWidth(), 25);
            g.setColor(0x0000FF);
            g.drawRect(18, y_0 - 1, getWidth() - 38, 20);
            g.setColor(0xd3dcff);
            g.fillRect(19, y_0, progressPercent * (getWidth() - 38) / 100, 19);
            // next column / line position
            columnIndex++;
            cursorColumn++;
            // stop once every column is done
            if (columnIndex >= getWidth()) {
                inputFinished = true;
                scriptRunning = false;
                graphPaintPending = true;
            }
        }
        // Cancel is checked after the column is computed, so the current column is still stored
        // and counted.
        if (stopRequested) {
            scriptRunning = false;
            inputScreenRequested = true;
        }
    }

    private void paintGraphArea(Graphics g)
    {
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        faceIndex = 0;
        styleIndex = 1;
        sizeIndex = 1;
        font = Font.getFont(fontFaces[faceIndex], fontStyles[styleIndex], fontSizes[sizeIndex]);
        g.setFont(font);
        g.setColor(0xff0000);
        // Bottom bar sized to one text row, with "Back" right-aligned. bottomY must already be set
        // by an earlier full redraw.
        g.fillRect(0, bottomY - font.getHeight(), getWidth(), font.getHeight());
        g.setColor(0);
        g.drawString("Back", getWidth() - font.stringWidth("Back"), bottomY - font.getHeight(), Graphics.TOP | Graphics.LEFT);
        g.setColor(0x525252);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        // Title bar is the small bold font's height plus 2 pixels, with a separator line under it.
        g.fillRect(0, 0, getWidth(), g.getFont().getHeight() + 2);
        g.setColor(0xc0c0c0);
        g.drawLine(0, g.getFont().getHeight() + 2, getWidth(), g.getFont().getHeight() + 2);
        g.setColor(0xffffff);
        g.drawString("Resulted Graph", getWidth() / 2, 1, Graphics.TOP | Graphics.HCENTER);
        faceIndex = 0;
        styleIndex = 1;
        sizeIndex = 1;
        font = Font.getFont(fontFaces[faceIndex], fontStyles[styleIndex], fontSizes[sizeIndex]);
        g.setFont(font);
        // Indexes graphValues and graphPixelY up to getWidth()-1, so the screen must be no wider
        // than their 1000 entries.
        for(int i = 0; i < getWidth(); i++)
        {
            // Only finite values take part in the range. The scan starts from the current graphMax
            // and graphMin without resetting them, so both must hold suitable seeds before this
            // paint.
            if(graphMax < graphValues[i] && !Double.isNaN(graphValues[i]) && !Double.isInfinite(graphValues[i]))
                graphMax = graphValues[i];
            if(graphMin > graphValues[i] && !Double.isNaN(graphValues[i]) && !Double.isInfinite(graphValues[i]))
                graphMin = graphValues[i];
        }

        drawX = 0;
        drawY = 0;
        for(int i = 0; i < getWidth(); i++)
        {
            // Maps a value to a pixel row with 19-pixel margins top and bottom, using graphMin
            // as the minimum. With height 200, range -2..2: value 0 gives 181 - 2*162/4 = 100,
            // value 2 gives 19, value -2 gives 181. When graphMin equals graphMax this divides
            // by zero, and the rows are replaced further down.
            graphPixelY[i] = (int)((getHeight() - 19) - (graphValues[i] - graphMin) * (getHeight() - 38) / (graphMax - graphMin));
            // Lays out the value texts one after another and wraps at the screen width, counting
            // the rows they need in drawX/drawY.
            drawX += font.stringWidth((new StringBuffer()).append(Double.toString(graphValues[i])).append(" ").toString());
            if(drawX > getWidth())
            {
                drawX = 0;
                drawY += font.getHeight();
            }
        }

        // Axes and curve are drawn only once every column has a value, that is, when columnIndex
        // reaches the screen width.
        if(columnIndex == getWidth())
        {
            g.setColor(255);
            // A flat result makes the scale divide by zero, so every column is drawn at mid-height
            // instead.
            if(graphMin == graphMax)
            {
                for(int i = 0; i < getWidth(); i++)
                    graphPixelY[i] = getHeight() / 2;

                if(graphMin > 0.0D)
                    drawY = getHeight() - 19;
                else
                    drawY = getHeight() / 2 - 19;
            } else
            if(graphMin > 0.0D)
                drawY = getHeight() - 19;
            else
                drawY = (int)((getHeight() - 19) + graphMin * (getHeight() - 38) / (graphMax - graphMin));
            double d = originValue;
            // When the x range straddles zero, the axis starts at originValue itself, which is
            // zero or negative, so the line begins at or left of the screen edge. In every other
            // case it starts at column 1.
            if(originValue > 0.0D || originValue < 0.0D && endValue < 0.0D)
                d = 1.0D;
            // When the whole x range is negative, the x axis is pinned to the bottom margin
            // whatever the y values are.
            if(originValue < 0.0D && endValue < 0.0D)
                drawY = getHeight() - 19;
            g.drawLine((int)d, drawY, getWidth() - 1, drawY);
            // Arrowhead: two strokes 4 pixels back and 3 pixels to either side, closed by a
            // vertical stroke.
            g.drawLine((getWidth() - 1) - 4, drawY - 3, getWidth() - 1, drawY);
            g.drawLine((getWidth() - 1) - 4, drawY + 3, getWidth() - 1, drawY);
            g.drawLine((getWidth() - 1) - 4, drawY - 3, (getWidth() - 1) - 4, drawY + 3);
            // If labels above the axis would overlap the title area, only endValue is drawn, at
            // contentTop.
            if(drawY - font.getHeight() < contentTop)
                g.drawString(Double.toString(endValue), (getWidth() - 1) - font.stringWidth(Double.toString(endValue)), contentTop, Graphics.TOP | Graphics.LEFT);
            else
            {
                g.drawString(Double.toString(originValue), 0, drawY - font.getHeight(), Graphics.TOP | Graphics.LEFT);
                g.drawString(Double.toString(endValue), (getWidth() - 1) - font.stringWidth(Double.toString(endValue)), drawY - font.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
            // Reduces to originValue < 0 and endValue > 0. Then the y axis sits at the column
            // where x is zero, -originValue/graphScale; originValue -5 with graphScale 0.05 gives
            // column 100. Otherwise it sits at column 1.
            d = !(originValue >= 0.0D) && (!(originValue < 0.0D) || !(endValue <= 0.0D)) ? (int)(-originValue / graphScale) : 1.0D;
            // The y axis runs between the 19-pixel margins, with its arrowhead at the top.
            g.drawLine((int)d, 19, (int)d, getHeight() - 19);
            g.drawLine((int)d - 4, 22, (int)d, 19);
            g.drawLine((int)d + 4, 22, (int)d, 19);
            g.drawLine((int)d - 4, 22, (int)d + 4, 22);
            if(graphMin != graphMax)
            {
                String s = Double.toString(graphMax);
                // Finds the decimal point. The next step keeps one digit after it and any exponent,
                // so "12.3456" is shown as "12.3" and "1.2345E8" as "1.2E8".
                for(pos = s.length(), index = 0; index < pos && s.charAt(index) != '.'; index++);
                if(s.charAt(index) == '.')
                    s = s.substring(0, index + 2) + (s.indexOf('E') < 0 ? "" : s.substring(s.indexOf('E')));
                g.drawString(s, (int)d, 19, Graphics.TOP | Graphics.LEFT);
            }
            // Uses the same condition as the y axis, so the curve is shifted one pixel right
            // exactly when the axis is pinned at column 1.
            d = !(originValue >= 0.0D) && (!(originValue < 0.0D) || !(endValue <= 0.0D)) ? 0.0D : 1.0D;
            // A segment is drawn only between two finite neighbours, so NaN or infinite results
            // leave a gap in the curve.
            for(int k = 1; k < getWidth(); k++)
                if(!Double.isNaN(graphValues[k]) && !Double.isNaN(graphValues[k - 1]) && !Double.isInfinite(graphValues[k]) && !Double.isInfinite(graphValues[k - 1]))
                {
                    g.setColor(0xff0000);
                    // Crossing of the x axis; the result is not used
                    if(graphPixelY[k - 1] <= drawY && drawY <= graphPixelY[k])
                    {
                        assignEnd = (int)((getHeight() - 19) - (0.0D - graphMin) * (getHeight() - 38) / (graphMax - graphMin));
                        double rise = graphPixelY[k] - assignEnd;
                        double crossX = (double)k - rise / (double)(graphPixelY[k] - graphPixelY[k - 1]);
                        Math.abs(crossX);
                        getWidth();
                    } else
                    if(graphPixelY[k] <= drawY && drawY <= graphPixelY[k - 1])
                    {
                        assignEnd = (int)((getHeight() - 19) - (0.0D - graphMin) * (getHeight() - 38) / (graphMax - graphMin));
                        double rise = graphPixelY[k] - assignEnd;
                        double crossX = (double)k - rise / (double)(graphPixelY[k] - graphPixelY[k - 1]);
                        Math.abs(crossX);
                        getWidth();
                    }
                    g.drawLine((int)d + k - 1, graphPixelY[k - 1], (int)d + k, graphPixelY[k]);
                }

        }
    }

    private void advanceInput(Graphics g)
    {
        if(inputFinished || stopRequested)
        {
            scriptRunning = false;
            if(stopRequested)
            {
                // A stop drops the worker reference and suppresses the result screen. Normal
                // completion shows it instead.
                worker = null;
                showResult = false;
                return;
            } else
            {
                showResult = true;
                return;
            }
        }
        // Set for a single pass: it is cleared, and the input is processed again without moving
        // the cursor.
        if(rerunJumpLine)
        {
            rerunJumpLine = false;
            processInput(g);
            return;
        }
        // Scans for the next line break '\r' or the end marker '\f'. There is no bound check, so
        // the buffer must hold '\f' at or after runPos.
        for(; inputBuffer[runPos] != '\f' && inputBuffer[runPos] != '\r'; runPos++);
        if(inputBuffer[runPos] == '\r')
        {
            // Steps past '\r' so the next call starts on the following line.
            runPos++;
            processInput(g);
            return;
        } else
        {
            inputFinished = true;
            scriptRunning = false;
            showResult = true;
            return;
        }
    }

    private void stopInputAndRender(Graphics g)
    {
        advanceInput(g);
        // Repeats the stop cleanup in case processInput raised stopRequested during this pass.
        if(stopRequested)
        {
            scriptRunning = false;
            worker = null;
            showResult = false;
        }
    }

    private void drawAngleMode(Graphics g)
    {
        faceIndex = 0;
        styleIndex = 1;
        sizeIndex = 1;
        font = Font.getFont(fontFaces[faceIndex], fontStyles[styleIndex], fontSizes[sizeIndex]);
        g.setFont(font);
        String s = degreeMode ? "Deg" : "Rad";
        g.setColor(0xf0f000);
        // Yellow box, centred at the bottom edge, showing the angle unit.
        g.fillRect(getWidth() / 2 - font.stringWidth(s) / 2, getHeight() - font.getHeight(), font.stringWidth(s), font.getHeight());
        g.setColor(0);
        g.drawString(s, getWidth() / 2 - font.stringWidth(s) / 2, getHeight() - font.getHeight(), Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Checks the mode flags in a fixed order and serves the first that is set. Most flags are
     * cleared once handled, so each screen is drawn once per request. Reordering the checks
     * changes which screen wins.
     */
    public final void paint(Graphics g)
    {
        g.setFont(font);
        if(scriptRunning)
        {
            if(plotActive)
            {
                drawPlotProgress(g);
                return;
            }
            stopInputAndRender(g);
            return;
        }
        if(graphPaintPending)
        {
            skipNextPaint = false;
            graphPaintPending = false;
            // Marks the graph as shown; the graph is painted once per graphPaintPending request.
            resultScreenShowing = true;
            paintGraphArea(g);
            return;
        }
        if(inputScreenRequested)
        {
            skipNextPaint = false;
            inputScreenRequested = false;
            stopRequested = false;
            paintScreen(g);
            return;
        }
        if(keyPending)
        {
            processKey(g);
            keyPending = false;
        }
        if(showResult)
        {
            worker = null;
            showResult = false;
            resultScreenShowing = true;
            drawResultScreen(g);
            paintFrame(g);
            return;
        }
        if(restoreInput)
        {
            drawPlotScreen(g);
            drawBackEvalBar(g);
            pos = 0;
            // Copies up to and including the '\f' terminator, which advanceInput relies on to stop
            // scanning. sourceBuffer must contain '\f', and inputBuffer must be at least as long
            // as the copied part.
            while(sourceBuffer[pos] != '\f') 
            {
                inputBuffer[pos] = sourceBuffer[pos];
                pos++;
            }
            inputBuffer[pos] = '\f';
            drawTextFromLine(g);
            restoreInput = false;
            return;
        }
        if(plotScreenRequested)
        {
            drawPlotScreen(g);
            drawBackEvalBar(g);
            plotScreenRequested = false;
            plotActive = true;
            functionGridOpen = false;
            fieldFormActive = true;
            return;
        }
        if(systemScreenRequested)
        {
            drawLinearSystemScreen(g);
            drawBackEvalBar(g);
            systemScreenRequested = false;
            systemSizePrompt = true;
            return;
        }
        if(integralScreenRequested)
        {
            drawIntegralScreen(g);
            drawBackEvalBar(g);
            integralScreenRequested = false;
            fieldFormActive = true;
            integralSolverActive = true;
            functionGridOpen = false;
            return;
        }
        if(functionSolverScreenRequested)
        {
            drawFunctionSolverScreen(g);
            drawBackEvalBar(g);
            functionSolverScreenRequested = false;
            fieldFormActive = true;
            functionSolverActive = true;
            functionGridOpen = false;
            return;
        }
        if(equationPending)
        {
            drawEquationScreen(g);
            drawBackEvalBar(g);
            equationPending = false;
            equationSolverActive = true;
            return;
        }
        int i;
        int j;
        if(mainMenuActive)
        {
            if(menuDrawn)
            {
                if(menuRedrawPending)
                {
                    // The full redraw moves cursorIndex to toolIndex and may change nextCell, so
                    // both are saved here and restored afterwards.
                    i = nextCell;
                    j = cursorIndex;
                    menuRedrawPending = false;
                    g.setClip(0, 0, getWidth(), getHeight());
                    g.setColor(0xffffff);
                    g.fillRect(0, 0, getWidth(), getHeight());
                    bottomY = getHeight();
                    // Number of whole text rows that fit. With height 200 and font height 16:
                    // rowCount 12, rowLimitY 160, bodyHeight 168.
                    rowCount = bottomY / font.getHeight();
                    rowLimitY = (rowCount - 2) * font.getHeight();
                    bodyHeight = bottomY - font.getHeight() * 2;
                    drawMainHeader(g);
                    drawSoftKeys(g);
                    cursorIndex = toolIndex;
                    redrawMenuGrid(g);
                    menuDrawn = true;
                    nextCell = i;
                    cursorIndex = j;
                }
                drawMenuSelection(g);
                return;
            }
            g.setClip(0, 0, getWidth(), getHeight());
            g.setColor(0xffffff);
            g.fillRect(0, 0, getWidth(), getHeight());
            bottomY = getHeight();
            rowCount = bottomY / font.getHeight();
            rowLimitY = (rowCount - 2) * font.getHeight();
            bodyHeight = bottomY - font.getHeight() * 2;
            drawMainHeader(g);
            drawSoftKeys(g);
            cursorIndex = toolIndex;
            redrawMenuGrid(g);
            // Later paints in this mode go straight to drawMenuSelection, without another full
            // redraw.
            menuDrawn = true;
            return;
        }
        if(functionGridClosed)
        {
            clearFunctionHighlight(g);
            functionGridClosed = false;
        }
        if(keyGridClosed)
        {
            clearKeyHighlight(g);
            keyGridClosed = false;
        }
        if(calculatorScreenRequested)
        {
            drawProCalculatorScreen(g);
            drawBackEvalBar(g);
            keyGridOpen = false;
            redrawKeyGrid(g);
            drawAngleMode(g);
            calculatorScreenRequested = false;
            calculatorActive = true;
            return;
        }
        if(functionGridOpen)
        {
            if(blinkOn)
            {
                // Overdraws the caret column in the bar colour and marks the caret as off before
                // the highlight moves.
                g.setColor(0xf0f000);
                g.drawLine(cursorX - 1, cursorY, cursorX - 1, (cursorY + font.getHeight()) - 2);
                blinkOn = false;
            }
            moveCursorHighlight(g);
            return;
        }
        if(keyGridOpen)
        {
            if(blinkOn)
            {
                g.setColor(0xf0f000);
                g.drawLine(cursorX - 1, cursorY, cursorX - 1, (cursorY + font.getHeight()) - 2);
                blinkOn = false;
            }
            drawKeySelection(g);
            return;
        }
        // A set skipNextPaint flag swallows exactly one paint.
        if(skipNextPaint)
        {
            skipNextPaint = false;
            return;
        }
        if(cleared || converged || passwordEntry)
        {
            if(keyPending)
            {
                processKey(g);
                keyPending = false;
            }
            if(fullRedraw)
                handleCaretTick(g);
            if(cleared)
                toggleCaret(g);
            if(passwordEntry)
                toggleCaret(g);
            // In converged state the caret blinks only while a footer is present.
            if(converged && hasFooter)
                toggleCaret(g);
        } else
        {
            if(keyPending)
            {
                processKey(g);
                keyPending = false;
            } else
            if(fullRedraw)
                handleCaretTick(g);
            // Outside these states the caret toggles on every paint, after any pending key has
            // been processed.
            toggleCaret(g);
        }
        if(firstCaretPaint)
        {
            firstCaretPaint = false;
            return;
        }
        if(evaluateHintPending)
        {
            evaluateHintPending = false;
            drawBackEvalBar(g);
            showEvaluateHint(g);
            return;
        }
        if(activationScreen)
            initActivationScreen(g);
    }

    private void clearFunctionHighlight(Graphics g)
    {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(255, 255, 255);
        // The grid has 5 columns: cell i is at column i%5, row i/5. Index 12 is column 2, row 2.
        g.fillRect(gridX + (cursorIndex % 5) * gridCellWidth + 1, gridTop + (cursorIndex / 5) * cellHeight + 1, gridCellWidth - 1, cellHeight - 1);
        g.setColor(0xff00);
        // nextCell and cursorIndex must stay below 20 here, the length of functionLabels.
        if(functionEnabled[nextCell])
            g.setColor(0xffffff);
        String funcLabel = functionLabels[nextCell];
        // Drops the argument brackets, so "sqrt()" shows as "sqrt". Because the test is i > 0, "("
        // and "()" keep their brackets.
        int i = funcLabel.lastIndexOf('(');
        if(i > 0)
            funcLabel = funcLabel.substring(0, funcLabel.lastIndexOf('('));
        g.drawString(funcLabel, gridX + (nextCell % 5) * gridCellWidth + gridCellWidth / 2 + 1, gridTop + (nextCell / 5) * cellHeight + 1 + 2, Graphics.TOP | Graphics.HCENTER);
        g.setColor(0xff00);
        if(functionEnabled[cursorIndex])
            g.setColor(0, 0, 0);
        funcLabel = functionLabels[cursorIndex];
        i = funcLabel.lastIndexOf('(');
        if(i > 0)
            funcLabel = funcLabel.substring(0, funcLabel.lastIndexOf('('));
        g.drawString(funcLabel, gridX + (cursorIndex % 5) * gridCellWidth + gridCellWidth / 2 + 1, gridTop + (cursorIndex / 5) * cellHeight + 1 + 2, Graphics.TOP | Graphics.HCENTER);
        faceIndex = 0;
        styleIndex = 1;
        sizeIndex = 1;
        font = Font.getFont(fontFaces[faceIndex], fontStyles[styleIndex], fontSizes[sizeIndex]);
        g.setFont(font);
    }

    private void clearKeyHighlight(Graphics g)
    {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(255, 255, 255);
        g.fillRect(gridX + (cursorIndex % 5) * gridCellWidth + 1, gridTop + (cursorIndex / 5) * cellHeight + 1, gridCellWidth - 1, cellHeight - 1);
        g.setColor(0xff00);
        // nextCell and cursorIndex must stay below 30 here, the length of keyLabels.
        if(keyEnabled[nextCell])
            g.setColor(0xffffff);
        String keyLabel = keyLabels[nextCell];
        int i = keyLabel.lastIndexOf('(');
        if(i > 0)
            keyLabel = keyLabel.substring(0, keyLabel.lastIndexOf('('));
        g.drawString(keyLabel, gridX + (nextCell % 5) * gridCellWidth + gridCellWidth / 2 + 1, gridTop + (nextCell / 5) * cellHeight + 1 + 2, Graphics.TOP | Graphics.HCENTER);
        g.setColor(0xff00);
        if(keyEnabled[cursorIndex])
            g.setColor(0, 0, 0);
        keyLabel = keyLabels[cursorIndex];
        i = keyLabel.lastIndexOf('(');
        if(i > 0)
            keyLabel = keyLabel.substring(0, keyLabel.lastIndexOf('('));
        g.drawString(keyLabel, gridX + (cursorIndex % 5) * gridCellWidth + gridCellWidth / 2 + 1, gridTop + (cursorIndex / 5) * cellHeight + 1 + 2, Graphics.TOP | Graphics.HCENTER);
        faceIndex = 0;
        styleIndex = 1;
        sizeIndex = 1;
        font = Font.getFont(fontFaces[faceIndex], fontStyles[styleIndex], fontSizes[sizeIndex]);
        g.setFont(font);
    }

    /**
     * Paints the newly selected cell magenta and clears the old one. It then records the
     * selection, so later calls do nothing until nextCell changes.
     */
    private void moveCursorHighlight(Graphics g)
    {
        if(nextCell != cursorIndex)
        {
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            g.setColor(0xff00ff);
            g.fillRect(gridX + (nextCell % 5) * gridCellWidth + 1, gridTop + (nextCell / 5) * cellHeight + 1, gridCellWidth - 1, cellHeight - 1);
            g.setColor(255, 255, 255);
            g.fillRect(gridX + (cursorIndex % 5) * gridCellWidth + 1, gridTop + (cursorIndex / 5) * cellHeight + 1, gridCellWidth - 1, cellHeight - 1);
            g.setColor(0xff00);
            if(functionEnabled[nextCell])
                g.setColor(0xffffff);
            String funcLabel = functionLabels[nextCell];
            int i = funcLabel.lastIndexOf('(');
            if(i > 0)
                funcLabel = funcLabel.substring(0, funcLabel.lastIndexOf('('));
            g.drawString(funcLabel, gridX + (nextCell % 5) * gridCellWidth + gridCellWidth / 2 + 1, gridTop + (nextCell / 5) * cellHeight + 1 + 2, Graphics.TOP | Graphics.HCENTER);
            g.setColor(0xff00);
            if(keyEnabled[cursorIndex])
                g.setColor(0, 0, 0);
            funcLabel = functionLabels[cursorIndex];
            i = funcLabel.lastIndexOf('(');
            if(i > 0)
                funcLabel = funcLabel.substring(0, funcLabel.lastIndexOf('('));
            g.drawString(funcLabel, gridX + (cursorIndex % 5) * gridCellWidth + gridCellWidth / 2 + 1, gridTop + (cursorIndex / 5) * cellHeight + 1 + 2, Graphics.TOP | Graphics.HCENTER);
            cursorIndex = nextCell;
        }
    }
    public boolean equationPending = false;
    public boolean equationActive = false;
    private int gridX;
    public boolean restoreInput = false;
    private int graphPixelY[] = new int[1000];
    public boolean evaluateHintPending;
    public boolean nonNumericValue;
    public double endValue;
    public int rowCount;
    public boolean dialogOpen2;
    public int bottomMargin;
    public int lineCount;
    public int pageSize;
    public int scrollTop;
    public int colorIndex;
    public int offsetX;
    public int offsetY;
    public int gridBottom;	
	

	/**
	 * Parallel to menuEnabled: the same index is the same menu cell, so both arrays must keep the
	 * same length and order.
	 */
	private final String toolNames[]={
			"Pro Calculator", // 0
			"Equation Solver", // 1
			"Integral Solver", // 2
			"Function Solver", // 3
			"System Solver", // 4
			"Graph Plotter"};
	private boolean menuEnabled[]={
			true, // 0
			true, // 1
			true, // 2
			true, // 3
			true, // 4
			true
			};
	public int answerY;

	/**
	 * Repaints only when the selection moved. The new cell gets the highlight colour and the old
	 * cell is cleared to white. setColor ignores the high byte, so 0xFFFF00FF paints as 0xFF00FF.
	 * Example: key 13 is at column 3, row 2.
	 */
	private void drawKeySelection(Graphics graphics) {
		if (nextCell != cursorIndex) {
			graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

			graphics.setColor(0xFFFF00FF);
			graphics.fillRect(gridX + (nextCell % 5) * gridCellWidth + 1, gridTop+((nextCell/5)*cellHeight) + 1, gridCellWidth -1, cellHeight-1);
			graphics.setColor(255, 255, 255);
			graphics.fillRect(gridX + (cursorIndex % 5) * gridCellWidth + 1, gridTop+((cursorIndex/5)*cellHeight) + 1, gridCellWidth-1, cellHeight-1);

			graphics.setColor(0x0000FF00);  

			// An enabled key gets a white label on the highlight. A disabled key keeps the green
			// set just above.
			if (keyEnabled[nextCell]) {
				graphics.setColor(255, 255, 255);
			}

			String lab = keyLabels[nextCell];
			// Text from the last '(' on is dropped, so "sin()" shows as "sin". "()" and "(" have
			// '(' at index 0 and stay whole.
			int pos = lab.lastIndexOf('(');
			if (pos>0) lab = lab.substring(0,lab.lastIndexOf('('));
			graphics.drawString(lab, gridX + (nextCell % 5) * 
					gridCellWidth + (gridCellWidth / 2) + 1,
					gridTop+((nextCell/5)*cellHeight) + 1 + 2,
					Graphics.HCENTER | Graphics.TOP);

			graphics.setColor(0x0000FF00);
			if (keyEnabled[cursorIndex]) {
				graphics.setColor(0, 0, 0);
			}
			String lab2 = keyLabels[cursorIndex];
			int pos2 = lab2.lastIndexOf('(');
			if (pos2>0) lab2 = lab2.substring(0,lab2.lastIndexOf('('));
			graphics.drawString(lab2, gridX + (cursorIndex % 5) * gridCellWidth + (gridCellWidth / 2) + 1,
					gridTop + ((cursorIndex/5)*cellHeight) + 1 + 2,Graphics.HCENTER | Graphics.TOP);

			// Must come last: the next call compares against this. If cursorIndex equals nextCell,
			// nothing is drawn.
			cursorIndex = nextCell;
		}
	}


	/**
	 * Places the icon one font line below the cell top, under the label. Items 0 and 4 sit one
	 * pixel lower and item 5 half a line higher. Indices outside 0..5 draw nothing.
	 */
	private void drawMenuIcon(Graphics g, int menuIndex) {
		if (menuIndex==0){
			g.drawImage(TextInputMIDlet.calculator, gridX + (menuIndex % 2) *gridCellWidth + (gridCellWidth / 2) + 1,gridTop+((menuIndex/2)*cellHeight)+1+(font.getHeight()),Graphics.HCENTER | Graphics.TOP);
		} else if (menuIndex==1){
			g.drawImage(TextInputMIDlet.Equation, gridX + (menuIndex % 2) *gridCellWidth + (gridCellWidth / 2) + 1,gridTop+((menuIndex/2)*cellHeight)+(font.getHeight()),Graphics.HCENTER | Graphics.TOP);
		}else if (menuIndex==2){
			g.drawImage(TextInputMIDlet.integral, gridX + (menuIndex % 2) *gridCellWidth + (gridCellWidth / 2) + 1,gridTop+((menuIndex/2)*cellHeight)+(font.getHeight()),Graphics.HCENTER | Graphics.TOP);
		}else if (menuIndex==3){
			g.drawImage(TextInputMIDlet.Function, gridX + (menuIndex % 2) *gridCellWidth + (gridCellWidth / 2) + 1,gridTop+((menuIndex/2)*cellHeight)+(font.getHeight()),Graphics.HCENTER | Graphics.TOP);
		}else if (menuIndex==4){
			g.drawImage(TextInputMIDlet.LinearSystem, gridX + (menuIndex % 2) *gridCellWidth + (gridCellWidth / 2) + 1,gridTop+((menuIndex/2)*cellHeight)+1+(font.getHeight()),Graphics.HCENTER | Graphics.TOP);
		}else if (menuIndex==5){
			g.drawImage(TextInputMIDlet.Graph, gridX + (menuIndex % 2) *gridCellWidth + (gridCellWidth / 2) + 1,gridTop+((menuIndex/2)*cellHeight)+(font.getHeight()/2),Graphics.HCENTER | Graphics.TOP);
		}	
	}


	/**
	 * Same scheme as drawKeySelection on a two-column grid. Example: item 5 is at column 1, row 2.
	 * The icon is drawn before the label, so the label stays on top.
	 */
	private void drawMenuSelection(Graphics graphics) {
		if (nextCell != cursorIndex) {
			graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			graphics.setColor(0xFFFF00FF);
			graphics.fillRect(gridX + (nextCell % 2) * gridCellWidth+1, 
					gridTop+((nextCell/2)*cellHeight)+1, gridCellWidth-1, cellHeight-1);
			graphics.setColor(255, 255, 255);
			graphics.fillRect(gridX + (cursorIndex % 2) * gridCellWidth+1, 
					gridTop+((cursorIndex/2)*cellHeight)+1, gridCellWidth-1, cellHeight-1);
			graphics.setColor(0x0000FF00);  
			if (menuEnabled[nextCell]) {
				graphics.setColor(255, 255, 255);
			}										
			String lab = new String(toolNames[nextCell]);
			graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			drawMenuIcon(graphics, nextCell);
			graphics.drawString(lab, gridX + (nextCell % 2) * gridCellWidth + (gridCellWidth / 2) + 1,
					gridTop+((nextCell/2)*cellHeight)+1+2,
					Graphics.HCENTER | Graphics.TOP);

			graphics.setColor(0x0000FF00);
			if (menuEnabled[cursorIndex]) {
				graphics.setColor(0, 0, 0);
			}

			String lab2 = new String(toolNames[cursorIndex]);

			graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

			drawMenuIcon(graphics, cursorIndex);
			graphics.drawString(lab2,gridX + (cursorIndex % 2) * gridCellWidth + (gridCellWidth / 2) + 1, gridTop+((cursorIndex/2)*cellHeight)+1+2,Graphics.HCENTER | Graphics.TOP);
			cursorIndex = nextCell;
		}
	}


	/**
	 * When flagH is true the typed input and cursor are kept. Only the frame and grid are
	 * repainted.
	 */
	private void drawPlotScreen(Graphics g) {		
		if (blinkOn) {toggleCaret(g);} 
		g.setColor(0x00FFFFFF);
		g.fillRect(0,0,getWidth(),getHeight());
		// ------------- draw header graphics
		g.setColor(0x00525252);    //  dark grey.
		
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		int headerHeight = g.getFont().getHeight()+2;
		g.fillRect(0,0,getWidth(),headerHeight);
		
		g.setColor(0x00C0C0C0);     // light grey.
		
		g.drawLine(0, headerHeight, getWidth(), headerHeight);
		g.setColor(0x00FFFFFF);
		g.drawString("Plot", getWidth()/2, 1, Graphics.TOP |Graphics.HCENTER);			 
		//-----------------------------------------------/
		contentTop=headerHeight+4;
		
		faceIndex=0; styleIndex=1; sizeIndex=1; 
		font = Font.getFont(fontFaces[faceIndex],fontStyles[styleIndex],fontSizes[sizeIndex]);
		g.setFont(font);

		//------ draw minX
		g.setColor(0); 		
		captionX=3;
		captionY=contentTop;
		
		// Measured from "maxX= " so that all three fields share one left edge.
		labelWidth = font.stringWidth("maxX= ");		
		g.setColor(0);
		g.drawString("minX=",3, contentTop,  Graphics.TOP | Graphics.LEFT); 
		g.setColor(0x00F0F000);		
		g.fillRect(labelWidth, contentTop,getWidth(), font.getHeight()); 

		//------ draw maxX
		g.setColor(0); 		
		g.drawString("maxX=",3, contentTop+font.getHeight()+lineSpacing,  Graphics.TOP | Graphics.LEFT);
		g.setColor(0x00F0F000);		
		g.fillRect(labelWidth, contentTop+font.getHeight()+lineSpacing, getWidth(), font.getHeight());

		//------ draw f(x)
		g.setColor(0); 		
		g.drawString("f(x)=",3, contentTop+2*font.getHeight()+2*lineSpacing,  Graphics.TOP | Graphics.LEFT);
		g.setColor(0x00F0F000);		
		g.fillRect(labelWidth, contentTop+2*font.getHeight()+2*lineSpacing, getWidth(), font.getHeight()); 
		// The grid starts below the third field. Example: contentTop 20, font height 14,
		// lineSpacing 4 gives 20+28+8+14 = 70.
		gridTop=contentTop+2*font.getHeight()+2*lineSpacing+font.getHeight();
		bottomMargin=getHeight()-font.getHeight();
		// Overrides the value set above. captionY ends one line above the bottom margin.
		captionY = bottomMargin-font.getHeight();
				
		// reset the input buffer and line starts

		if (flagH==false) {
        inputBuffer[0] = '\t';
        inputBuffer[1] = '\r';
        inputBuffer[2] = '\r';
        inputBuffer[3] = '\f';
        cursorX = labelWidth;
        cursorY = contentTop;
        bufIndex = 0;
        for (pos=0; pos<3; pos++) {columnStarts[pos]=labelWidth; 
			                        caretColumns[pos]=0;  // set to zero
								   }
        currentLine=0;
		}
				
	
		// Zeroed metrics make layoutFunctionGrid compute them afresh.
		gridCellWidth= 0; cellHeight=0; clipWidth=0; gridSpan=0;
		// The two indices start equal, so the selection painters draw nothing until the cursor
		// moves.
		cursorIndex = 1;
		nextCell = 1;
		layoutFunctionGrid(g);
		drawFunctionGrid(g);
		
			
	}


	private void drawFunctionSolverScreen(Graphics g) {			

		if (blinkOn) {toggleCaret(g);}	

		g.setGrayScale(255);
		g.fillRect(0,0,getWidth(),getHeight());

		g.setColor(0x00525252);    //  dark grey.

		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		int headerHeight = g.getFont().getHeight()+2;
		g.fillRect(0,0,getWidth(),headerHeight);

		g.setColor(0x00C0C0C0);     // light grey.

		g.drawLine(0, headerHeight, getWidth(), headerHeight);
		g.setColor(0x00FFFFFF);
		g.drawString("Function Solver", getWidth()/2, 1, Graphics.TOP |Graphics.HCENTER);			 
		//-----------------------------------------------/
		contentTop=headerHeight+4;

		faceIndex=0; styleIndex=1; sizeIndex=1; 
		font = Font.getFont(fontFaces[faceIndex],fontStyles[styleIndex],fontSizes[sizeIndex]);
		g.setFont(font);

		//------ draw f(x)..
		g.setColor(0); 
		captionY = contentTop;
		g.drawString("f(x)=0",3, captionY,  Graphics.TOP | Graphics.LEFT); 
		captionX=3+font.stringWidth("f(x)=0, ");		

		// The fields move down one line to leave room for the caption row "f(x)=0, x1<x<x2, x=?".
		contentTop+=font.getHeight(); //------------------+ jump to next line
		g.drawString("x1<x<x2",captionX, captionY,  Graphics.TOP | Graphics.LEFT);

		g.setColor(255); 
		g.drawString("x=?",captionX+font.stringWidth("x1<x<x2, "), captionY,  Graphics.TOP | Graphics.LEFT);
		// After the caption, the label origin moves to the start of the line below it.
		captionX=3;
		captionY+= font.getHeight();
		//------ draw x1
		labelWidth = font.stringWidth("f(x)=")+3;
		g.setColor(0);
		g.drawString("x1  =",3, contentTop,  Graphics.TOP | Graphics.LEFT); 
		g.setColor(0x00F0F000);		
		g.fillRect(labelWidth, contentTop,getWidth(), font.getHeight()); 

		//------ draw x2
		g.setColor(0); 		
		g.drawString("x2  =",3, contentTop+font.getHeight()+lineSpacing,  Graphics.TOP | Graphics.LEFT); 
		g.setColor(0x00F0F000);		
		g.fillRect(labelWidth, contentTop+font.getHeight()+lineSpacing, getWidth(), font.getHeight());

		//------ draw f(x)
		g.setColor(0); 		
		g.drawString("f(x)=",3, contentTop+2*font.getHeight()+2*lineSpacing,  Graphics.TOP | Graphics.LEFT);
		g.setColor(0x00F0F000);		
		g.fillRect(labelWidth, contentTop+2*font.getHeight()+2*lineSpacing, getWidth(), font.getHeight());
		gridTop=contentTop+2*font.getHeight()+2*lineSpacing+font.getHeight();
		bottomMargin=getHeight()-font.getHeight();

		// reset the input buffer and line starts

        inputBuffer[0] = '\t';
        inputBuffer[1] = '\r';
        inputBuffer[2] = '\r';
        inputBuffer[3] = '\f';
        cursorX = labelWidth;
        cursorY = contentTop;
        bufIndex = 0;
        for (pos=0; pos<3; pos++) {columnStarts[pos]=labelWidth;
		caretColumns[pos]=0;
		}
        currentLine=0;



		gridCellWidth= 0; cellHeight=0; clipWidth=0; gridSpan=0;
		cursorIndex = 1;
		nextCell = 1;
		layoutFunctionGrid(g);
		drawFunctionGrid(g);
	}

	private void drawIntegralScreen(Graphics g) {			

		if (blinkOn) {toggleCaret(g);}			
		g.setGrayScale(255);
		g.fillRect(0,0,getWidth(),getHeight());
		// ------------- draw header graphics
		g.setColor(0x00525252);    //  dark grey.
		
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		int headerHeight = g.getFont().getHeight()+2;
		g.fillRect(0,0,getWidth(),headerHeight);
		
		g.setColor(0x00C0C0C0);     // light grey.
		
		g.drawLine(0, headerHeight, getWidth(), headerHeight);
		g.setColor(0x00FFFFFF);
		g.drawString("Integral Solver", getWidth()/2, 1, Graphics.TOP |Graphics.HCENTER);			 
		//-----------------------------------------------/
		contentTop=headerHeight+4;
		
		faceIndex=0; styleIndex=1; sizeIndex=1; 
		font = Font.getFont(fontFaces[faceIndex],fontStyles[styleIndex],fontSizes[sizeIndex]);
		g.setFont(font);

		g.setColor(0); 
		// Centres a font line on the integral image. Example: contentTop 20, image height 32, font
		// height 14 gives 20+16-7 = 29.
		captionY=(contentTop+TextInputMIDlet.integral.getHeight()/2)-font.getHeight()/2; // center image and y
		labelWidth = font.stringWidth("f(x)=")+3;
		//------ draw x1
		g.setColor(0);
		g.drawString("x1  =",3, contentTop,  Graphics.TOP | Graphics.LEFT); 
		g.setColor(0x00F0F000);		
		g.fillRect(labelWidth, contentTop,getWidth(), font.getHeight()); 		
		//------ draw x2
		g.setColor(0); 		
		g.drawString("x2  =",3, contentTop+font.getHeight()+lineSpacing,  Graphics.TOP | Graphics.LEFT); 
		g.setColor(0x00F0F000);		
		g.fillRect(labelWidth, contentTop+font.getHeight()+lineSpacing, getWidth(), font.getHeight());
		//------ draw f(x)
		g.setColor(0); 		
		g.drawString("f(x)=",3, contentTop+2*font.getHeight()+2*lineSpacing,  Graphics.TOP | Graphics.LEFT);
		g.setColor(0x00F0F000);		
		g.fillRect(labelWidth, contentTop+2*font.getHeight()+2*lineSpacing, getWidth(), font.getHeight());
		gridTop=contentTop+2*font.getHeight()+2*lineSpacing+font.getHeight();
		bottomMargin=getHeight()-font.getHeight();
		// reset the input buffer and line starts


        inputBuffer[0] = '\t';
        inputBuffer[1] = '\r';
        inputBuffer[2] = '\r';
        inputBuffer[3] = '\f';
		// The cursor starts in the x1 field. bufIndex 0 means the next input goes into the first
		// slot.
		cursorX = labelWidth;
        cursorY = contentTop;
        bufIndex = 0;
        for (pos=0; pos<3; pos++) {columnStarts[pos]=labelWidth;
		caretColumns[pos]=0;
		}
        currentLine=0;


		gridCellWidth= 0; cellHeight=0; clipWidth=0; gridSpan=0;
		cursorIndex = 1;
		nextCell = 1;
		layoutFunctionGrid(g);
		drawFunctionGrid(g);

	}




	/**
	 * Keeps the current selection (nextCell = cursorIndex) and lays out the grid again from zeroed
	 * metrics.
	 */
	private void redrawMenuGrid(Graphics g) {		
		g.setClip(0, 0, getWidth(), getHeight());
		gridCellWidth= 0; cellHeight=0; clipWidth=0; gridSpan=0;
		nextCell = (cursorIndex);
		layoutMenuGrid(g);
		drawMenuGrid(g);
	}



	/**
	 * Unlike redrawMenuGrid, this moves the selection back to cell 1.
	 */
	private void redrawKeyGrid(Graphics g) {		
		g.setClip(0, 0, getWidth(), getHeight());
		gridCellWidth= 0; cellHeight=0; clipWidth=0; gridSpan=0;
		cursorIndex=1;
		nextCell = (cursorIndex=1);
		layoutKeyGrid(g);
		drawKeyGrid(g);
	}




	private void drawMainHeader(Graphics g) {		
		g.setGrayScale(255);
		// Clears the body with the old contentTop, before it is reassigned below.
		g.fillRect(0,contentTop,getWidth(),bodyHeight);
		g.setColor(0x00525252);    //  dark grey.
		
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		int headerHeight = g.getFont().getHeight()+2;
		
		g.fillRect(0,0,getWidth(),headerHeight);
		
		g.setColor(0x00C0C0C0);     // light grey.
		
		g.drawLine(0, headerHeight, getWidth(), headerHeight);
		g.setColor(0x00FFFFFF);
		g.drawString("MathPackage v1.2", getWidth()/2, 1, Graphics.TOP |Graphics.HCENTER);
		// No 4-pixel gap here. The grid starts right under the header line.
		contentTop = headerHeight;
		gridTop=contentTop;
		// Reads the font field, so font must already be set before this runs.
		bottomMargin=bottomY-font.getHeight();
	}



	/**
	 * The bar is one font line high at the bottom edge. "Exit" is right-aligned by measuring its
	 * width.
	 */
	private void drawSoftKeys(Graphics g) {
		faceIndex=0; styleIndex=1; sizeIndex=1;
		font = Font.getFont(fontFaces[faceIndex],fontStyles[styleIndex],fontSizes[sizeIndex]);
		g.setFont(font);
		g.setColor(0x00FF0000);
		g.fillRect(0, getHeight()-font.getHeight(), getWidth(), font.getHeight());
		g.setColor(0);
		g.drawString("About", 0, getHeight()-font.getHeight(), Graphics.TOP | Graphics.LEFT);
		g.drawString("Exit", getWidth()-font.stringWidth("Exit"), getHeight()-font.getHeight(), Graphics.TOP | Graphics.LEFT);
	}






	private void drawLinearSystemScreen(Graphics g) {				
		labelWidth=0;
		g.setGrayScale(255);
		g.fillRect(0,0,getWidth(),getHeight());
		// ------------- draw header graphics
		g.setColor(0x00525252);    //  dark grey.
		
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		int headerHeight = g.getFont().getHeight()+2;
		g.fillRect(0,0,getWidth(),headerHeight);
		g.setColor(0x00C0C0C0);     // light grey.

		g.drawLine(0, headerHeight, getWidth(), headerHeight);
		g.setColor(0x00FFFFFF);
		g.drawString("Linear System Solver", getWidth()/2, 1, Graphics.TOP |Graphics.HCENTER);			 
		//-----------------------------------------------/
		contentTop=headerHeight+4;   // 4 pixels lower
		faceIndex=0; styleIndex=1; sizeIndex=1; 

		font = Font.getFont(fontFaces[faceIndex],fontStyles[styleIndex],fontSizes[sizeIndex]);
		g.setFont(font);

		g.setColor(0); 
		g.drawString("Numb. of Variables:",labelWidth, contentTop,  Graphics.TOP | Graphics.LEFT); 
		
		g.setColor(0x00F0F000);	
		cursorY = contentTop;
		cursorX = labelWidth+font.stringWidth("Numb. of Variables:");
		// labelWidth becomes the x where the input field starts, one label width from the left
		// edge.
		labelWidth=cursorX;
		g.fillRect(cursorX, cursorY,getWidth(), font.getHeight());
		systemSizePrompt=true;

		inputBuffer[0] = '\t';
		inputBuffer[1] = '\f';           
		bufIndex = 0;
	}



	private void drawEquationScreen(Graphics g) {				
		labelWidth=0;
		g.setGrayScale(255);
		g.fillRect(0,0,getWidth(),getHeight());
		// ------------- draw header graphics
		g.setColor(0x00525252);    //  dark grey.
		
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		int headerHeight = g.getFont().getHeight()+2;
		g.fillRect(0,0,getWidth(),headerHeight);
		g.setColor(0x00C0C0C0);     // light grey.

		g.drawLine(0, headerHeight, getWidth(), headerHeight);
		g.setColor(0x00FFFFFF);
		g.drawString("Equation Solver", getWidth()/2, 1, Graphics.TOP |Graphics.HCENTER);			 
		//-----------------------------------------------/
		contentTop=headerHeight+4;   // 4 pixels lower
		faceIndex=0; styleIndex=1; sizeIndex=1; 

		font = Font.getFont(fontFaces[faceIndex],fontStyles[styleIndex],fontSizes[sizeIndex]);
		g.setFont(font);

		g.setColor(0); 
		g.drawString("Type the order n: ",labelWidth, contentTop,  Graphics.TOP | Graphics.LEFT); 
		
		g.setColor(0x00F0F000);	
		cursorY = contentTop;
		// labelWidth stays 0 here. Only cursorX marks the field start.
		cursorX = labelWidth+font.stringWidth("Type the order n: ");
		g.fillRect(cursorX, cursorY,getWidth(), font.getHeight());
		equationOrderPrompt=true;

		inputBuffer[0] = '\t';
		inputBuffer[1] = '\f';           
		bufIndex = 0;
	}

	private void drawProCalculatorScreen(Graphics g) {							
		g.setGrayScale(255);
		g.fillRect(0,0,getWidth(),getHeight());
		currentLine=0;  
		labelWidth = 1;
        cursorX = labelWidth;
        // The Pro Calculator uses one line starting at x=1, with no label column.
        columnStarts[currentLine] = labelWidth;

		bufIndex = 0;
        inputBuffer[0] = '\t';
        inputBuffer[1] = '\f';   
		
		// ------------- draw header graphics
		g.setColor(0x00525252);    //  dark grey.
		
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		int headerHeight = g.getFont().getHeight()+2;
		g.fillRect(0,0,getWidth(),headerHeight);
		g.setColor(0x00C0C0C0);     // light grey.

		g.drawLine(0, headerHeight, getWidth(), headerHeight);
		g.setColor(0x00FFFFFF);
		g.drawString("PRO CALCULATOR", getWidth()/2, 1, Graphics.TOP |Graphics.HCENTER);			 
		//-----------------------------------------------/
		contentTop=headerHeight+4;
		cursorY = contentTop;
		// Three pixels above contentTop, so the yellow band frames the first text line.
		displayPos = contentTop-3;
		faceIndex=0; styleIndex=1; sizeIndex=1;
		font = Font.getFont(fontFaces[faceIndex],fontStyles[styleIndex],fontSizes[sizeIndex]);
		g.setFont(font);
		
		answerY = contentTop+g.getFont().getHeight()+2;
		// The band covers two text lines plus gaps. Example: header 16, so contentTop 20 and
		// displayPos 17. With font height 14, answerY 36 and gridTop 52 give a band 35 high.
		gridTop=answerY+g.getFont().getHeight()+2;
		                      
		g.setColor(0x00F0F000);
		g.fillRect(0, displayPos,getWidth(), gridTop-displayPos);
		bottomMargin=bottomY-font.getHeight();
	}
    public int rowOffset;
    public boolean pending = false;
    public int topLine;
    public boolean solutionsListed = false;
    public boolean wrapMode = false;
    public int varIndex;
    private int savedPos;
    private int savedIndex;
    private int savedRow;
    private int savedX;
    private int savedY;
    public Timer hintTimer;
    public char commentChar;
    public String resultText;
    public short repeatDepth;
    public String errorMarker;
    public boolean panelShown;
    public boolean inputLocked;
    public boolean menuShown = false;
    public boolean listShown;
    public int textStart;
    public String message;
    public int lineStart;
    public int valueStart;
    public int textLength;
    public int textBottom;
    public int contentBottom;
    public int idleTicks;
    public int charPos;
    public int lineEnd;
    public int lineBegin;
    public int scratchPos;
    public int scratchIndex;
    public int scratchRow;
    public int scratchCol;
    public int areaHeight;

    private void drawRowLabels(Graphics g) {
        countLines();
        // The row pitch is the font height plus lineSpacing: a 12-pixel font with spacing 4 puts
        // rows at contentTop, +16 and +32. Rows run from rowOffset to rowCount inclusive while
        // they start above contentBottom.
        for (pos = rowOffset, index = 0; (drawY = contentTop + (index * (font.getHeight() + lineSpacing))) < contentBottom
                && pos <= rowCount; pos++, index++) {
            g.setColor(0);
            g.drawString("a" + Integer.toString(pos) + "= ", 0, contentTop + (index * (font.getHeight() + lineSpacing)), Graphics.TOP | Graphics.LEFT);
            g.setColor(0xF0F000);
            g.fillRect(labelWidth, contentTop + (index * (font.getHeight() + lineSpacing)), this.getWidth(), font.getHeight());
        }
    }

    /**
     * Moves topLine back to the start of the preceding line and redraws. It returns without change
     * when the backward scan reaches the leading '\t', because the current line is already the
     * first.
     */
    private void drawTextDown(Graphics g) {
        if (wrapMode) {
            for (pos = topLine; inputBuffer[pos] != '\r' && inputBuffer[pos] != '\t'; pos--) {}
            if (inputBuffer[pos] == '\t') {
                return;
            }
            g.setColor(0xffffff);
            g.fillRect(0, contentTop, this.getWidth(), this.getHeight() - font.getHeight() - contentTop);
            do {
                pos--;
            } while (inputBuffer[pos] != '\r' && inputBuffer[pos] != '\t');
            // Step over the '\r' or '\t' so topLine lands on the first character of the line.
            pos++;
            topLine = pos;
            drawWrappedText(g);
        } else if (resultDrawn) {
            for (pos = topLine; inputBuffer[pos] != '\r' && inputBuffer[pos] != '\t'; pos--) {}
            if (inputBuffer[pos] == '\t') {
                return;
            }
            g.setColor(0xffffff);
            g.fillRect(0, contentTop, this.getWidth(), this.getHeight() - font.getHeight() - contentTop);
            // If the character before the '\r' is another '\r', the preceding line is empty and
            // topLine is left on that '\r'.
            pos--;
            if (inputBuffer[pos] != '\r') {
                for (; inputBuffer[pos] != '\r' && inputBuffer[pos] != '\t'; pos--) {}
                pos++;
            }
            topLine = pos;
            drawRowLabels(g);
            drawTextFromLine(g);
        } else {
            // Lines are drawn one font height apart until the end marker or until drawY passes
            // contentBottom. A line may still start exactly at contentBottom.
            for (drawY = contentTop, drawX = leftMargin, charPos = textStart; inputBuffer[charPos] != '\f'
                    && drawY <= contentBottom; drawY += font.getHeight(), drawX = leftMargin, charPos++) {
                for (; inputBuffer[charPos] != '\f' && inputBuffer[charPos] != '\r'; charPos++) {
                    chooseTokenColor(g);
                    g.drawChar(inputBuffer[charPos], drawX, drawY, Graphics.TOP | Graphics.LEFT);
                    drawX += font.charWidth(inputBuffer[charPos]);
                }
                if (inputBuffer[charPos] == '\f') {
                    break;
                }
            }
        }
    }

    /**
     * Moves topLine forward to the next line. The check comes before the clear, so the screen is
     * not blanked when the current line is the last.
     */
    private void drawTextUp(Graphics g) {
        if (wrapMode) {
            for (pos = topLine; inputBuffer[pos] != '\r' && inputBuffer[pos] != '\f'; pos++) {}
            if (inputBuffer[pos] == '\f') {
                return;
            }
            g.setColor(0xffffff);
            g.fillRect(0, contentTop, this.getWidth(), this.getHeight() - font.getHeight() - contentTop);
            pos++;
            topLine = pos;
            drawWrappedText(g);
        } else if (resultDrawn) {
            for (pos = topLine; inputBuffer[pos] != '\r' && inputBuffer[pos] != '\f'; pos++) {}
            if (inputBuffer[pos] == '\f') {
                return;
            }
            g.setColor(0xffffff);
            g.fillRect(0, contentTop, this.getWidth(), this.getHeight() - font.getHeight() - contentTop);
            pos++;
            topLine = pos;
            drawRowLabels(g);
            drawTextFromLine(g);
        } else {
            lineEnd = textStart;
            drawY = textBottom - font.getHeight();
            drawX = leftMargin;
            for (charPos = lineEnd; inputBuffer[charPos] != '\f'
                    && inputBuffer[charPos] != '\r'; charPos++) {
                chooseTokenColor(g);
                g.drawChar(inputBuffer[charPos], drawX, contentBottom, Graphics.TOP | Graphics.LEFT);
                drawX += font.charWidth(inputBuffer[charPos]);
            }
            drawY -= font.getHeight();

            // draw the preceding lines from the bottom upwards, stopping after the first line,
            // which follows the '\t' at index 0
            for (lineEnd -= 2; drawY >= contentTop && lineEnd >= 0;) {
                drawX = leftMargin;

                for (lineBegin = lineEnd; inputBuffer[lineBegin] != '\t'
                        && inputBuffer[lineBegin] != '\r'; lineBegin--) {
                }

                // lineEnd moves to the '\r' before this line, ready for the next line up.
                lineEnd = lineBegin - 1;
                for (lineBegin++, charPos = lineBegin; inputBuffer[charPos] != '\f'
                        && inputBuffer[charPos] != '\r'; charPos++) {
                    chooseTokenColor(g);
                    g.drawChar(inputBuffer[charPos], drawX, drawY, Graphics.TOP | Graphics.LEFT);
                    drawX += font.charWidth(inputBuffer[charPos]);
                }
                drawY -= font.getHeight();
                lineBegin = lineEnd;
            }
        }
    }

    /**
     * This picks the colour for the character at charPos. Green means commentChar comes earlier on
     * the line with no separatorChar or ':' between. Blue means a ':' followed by optional spaces
     * and '='. Red means the first character of errorMarker appears anywhere on the line.
     * Otherwise it is black. The scans stop only at '\t' before the text and '\f' after it.
     */
    private void chooseTokenColor(Graphics g) {
        for (pos = charPos; inputBuffer[pos] != commentChar && inputBuffer[pos] != '\r' && inputBuffer[pos] != '\t'
                && inputBuffer[pos] != separatorChar && inputBuffer[pos] != ':'; pos--) {}
        if (inputBuffer[pos] == commentChar) {
            g.setColor(0xff00);
            return;
        } else if (inputBuffer[pos] == ':') {
            do {
                pos++;
            } while (inputBuffer[pos] == spaceChar);
            if (inputBuffer[pos] == '=') {
                g.setColor(0xff);
                return;
            }
        }
        // error marker earlier on the same line
        for (pos = charPos; inputBuffer[pos] != errorMarker.charAt(0) && inputBuffer[pos] != '\r' && inputBuffer[pos] != '\t'; pos--) {}
        if (inputBuffer[pos] == errorMarker.charAt(0)) {
            g.setColor(255, 0, 0);
            return;
        }
        // error marker later on the same line
        for (pos = charPos; inputBuffer[pos] != errorMarker.charAt(0) && inputBuffer[pos] != '\r' && inputBuffer[pos] != '\f'; pos++) {}
        if (inputBuffer[pos] == errorMarker.charAt(0)) {
            g.setColor(0xff0000);
            return;
        }

        g.setColor(0);
    }

    public final void redraw() {
        idleTicks++;
        // A key press sets the count to 0. On the tenth tick the key counts as held, and the
        // decrement keeps the count hovering at 10, so every later tick repaints again.
        if (idleTicks == 10) {
            keyPending = true;
            idleTicks--;
            repaint();
        }
    }

    public final void tick() {
        repaint();
    }

    public final synchronized void keyPressed(int keyCode) {
        idleTicks = 0;
        if (midlet.keyTimer != null) {
            midlet.keyTimer.cancel();
        }

        this.keyCode = keyCode;
        // When keyGridClosed, resultScreenShowing or inputLocked is set, control falls to the second switch, where
        // only -7 is acted on.
        if (!keyGridClosed && !resultScreenShowing && !inputLocked) {
            if (scriptRunning) {
                // while a calculation runs only the exit key is handled
                switch (this.keyCode) {
                    case -7:
                        stopRequested = true;
                        inputScreenRequested = true;
                        break;
                    default:
                        break;
                }
                return;
            }
            switch (this.keyCode) {
                case -2:
                    // The previous timer was cancelled above, so only one 100 ms repeat timer runs
                    // at a time. keyReleased or the next keyPressed cancels it.
                    midlet.keyTimer = new Timer();
                    midlet.keyTimer.scheduleAtFixedRate(new RedrawTask(this), 100L, 100L);
                    keyPending = true;
                    repaint();
                    return;
                case -4:
                    midlet.keyTimer = new Timer();
                    midlet.keyTimer.scheduleAtFixedRate(new RedrawTask(this), 100L, 100L);
                    keyPending = true;
                    repaint();
                    return;
                case -3:
                    midlet.keyTimer = new Timer();
                    midlet.keyTimer.scheduleAtFixedRate(new RedrawTask(this), 100L, 100L);
                    keyPending = true;
                    repaint();
                    return;
                case -1:
                    midlet.keyTimer = new Timer();
                    midlet.keyTimer.scheduleAtFixedRate(new RedrawTask(this), 100L, 100L);
                    keyPending = true;
                    repaint();
                    return;
                default:
                    keyPending = true;
                    repaint();
                    return;
            }
        }
        switch (this.keyCode) {
            // Clearing keyGridClosed and resultScreenShowing lets keys be accepted again, while inputLocked is left
            // as it is. stopRequested and inputScreenRequested stay set for the worker.
            case -7:
                stopRequested = true;
                keyGridClosed = false;
                resultScreenShowing = false;
                inputScreenRequested = true;
                repaint();
                break;
            default:
                break;
        }
    }

    public final synchronized void keyReleased(int keyCode) {
        this.keyCode = keyCode;
        // 20 is past the threshold of 10 in redraw, so no held-key repaint happens until the
        // next keyPressed resets the count.
        idleTicks = 20;
        if (midlet.keyTimer != null) {
            midlet.keyTimer.cancel();
        }
        keyPending = false;
        repaint();
    }

    private void drawCenteredBox(Graphics g, String hint) {
        g.setColor(0xD3DCFF);
        // The box is centred horizontally: a 176-pixel canvas and an 80-pixel hint give x = 48.
        // Its top edge, not its centre, sits at areaHeight/2.
        g.fillRect((this.getWidth() - font.stringWidth(hint)) / 2, areaHeight / 2, font.stringWidth(hint), font.getHeight());
        g.setColor(0xff);
        g.drawRect((this.getWidth() - font.stringWidth(hint)) / 2, areaHeight / 2, font.stringWidth(hint), font.getHeight());
        g.setColor(0xff);
        g.drawString(hint, (this.getWidth() - font.stringWidth(hint)) / 2, areaHeight / 2, Graphics.TOP | Graphics.LEFT);
    }

    private void showEvaluateHint(Graphics g) {
        drawCenteredBox(g, "Evaluate first");
        hintTimer = new Timer();
        hintTimer.schedule(new EmptyTask(this), 1000L);
    }

    /**
     * The flags are reset before scanning. If runStatements sets errorRaised, showResult is set, a repaint is
     * requested and no worker starts. Otherwise the wait screen and cancel bar are drawn before
     * run() starts on a new worker.
     */
    private void startSolving(Graphics g) {
        showResult = false;
        inputFinished = false;
        stopRequested = false;
        scriptRunning = true;
        errorRaised = false;
        repeatDepth = 0;
        repeatStarts = new int[20];
        runStart = 1;
        runPos = runStart;
        runStatements(g, runStart);
        if (errorRaised) {
            showResult = true;
            scriptRunning = false;
            repaint();
            return;
        }
        runPos = runStart;
        firstRow = runPos;
        drawPleaseWait(g);
        drawCancelBar(g);
        worker = new Thread(this);
        worker.start();
    }

    /**
     * fnBuf must end with '\r', as extractRow writes it. varIndex 2 gives the prefix "x2=", and
     * drawY advances one font height per row.
     */
    private void drawSolutionRow(Graphics g) {
        pos = 0;
        g.setColor(0xff);
        drawX = 0;
        String s = "x" + varIndex + '=';
        g.drawString(s, drawX, drawY, Graphics.TOP | Graphics.LEFT);
        drawX += font.stringWidth(s);
        for (; fnBuf[pos] != '\r'; pos++) {
            g.drawChar(fnBuf[pos], drawX, drawY, Graphics.TOP | Graphics.LEFT);
            drawX += font.charWidth(fnBuf[pos]);
        }
        drawY += font.getHeight();
    }

    private void extractRow() {
        // lineStart must be on a line containing '='. The value runs from just after the first '='
        // to '\r' or '\f'.
        for (pos = lineStart; allBuf[pos] != '='; pos++) {}
        pos++;
        valueStart = pos;
        // copy the value after '=' up to the end of the line
        for (pos = 0, index = valueStart; allBuf[index] != '\r' && allBuf[index] != '\f'; index++, pos++) {
            fnBuf[pos] = allBuf[index];
        }
        fnBuf[pos] = '\r';
    }

    private void parseMatrix() {
        pos = 0;
        noZeroFound = false;
        // look for the ':' that follows an 'x'
        scanning = true;
        while (scanning) {
            while (inputBuffer[pos] != ':') {
                pos++;
            }
            // Only a ':' directly after 'x' ends the search, and the loop has no other stop, so
            // the buffer must contain one. noZeroFound is set only when the line ends two characters
            // after that ':'.
            if (inputBuffer[pos - 1] == 'x') {
                if (inputBuffer[pos + 2] == '\r') {
                    noZeroFound = true;
                }
                scanning = false;
            } else {
                pos++;
            }
        }
        // valueChars receives 'x' followed by the rest of the line after the ':', ended by '\n'.
        pos++;
        index = 0;
        valueChars[index] = 'x';
        for (index++; inputBuffer[pos] != '\r'; pos++, index++) {
            valueChars[index] = inputBuffer[pos];
        }
        valueChars[index] = '\n';
    }

    private void solveAllRows(Graphics g) {
        solutionsListed = false;
        for (pos = 0; inputBuffer[pos] != '\f'; pos++) {
        }
        for (; inputBuffer[pos] != ':'; pos--) {
        }
        // step back to the second to last ':'
        pos--;
        while (inputBuffer[pos] != ':') {
            pos--;
        }
        // These two steps skip the ':' and the character after it. Only when the line ends right
        // there are solutions listed, as in "...:=\r".
        pos++;
        pos++;
        drawX = labelWidth;
        drawY = contentTop;
        if (inputBuffer[pos] != '\r') {
            message = "no unique solution";
            textLength = message.length();
            message.getChars(0, textLength, valueChars, 0);
            valueChars[textLength] = '\n';
            return;
        }
        drawY = contentTop;
        for (varIndex = 1; varIndex <= unknownCount; varIndex++) {
            index = 0;
            codeBuf[index] = 'x';
            codeBuf[++index] = '[';
            // digitChars has ten entries, so this works only for varIndex 1 to 9; a tenth variable
            // throws ArrayIndexOutOfBoundsException. The key written is "x[n.0]" followed by the
            // '\n' terminator.
            codeBuf[++index] = digitChars[varIndex];
            codeBuf[++index] = '.';
            codeBuf[++index] = digitChars[0];
            codeBuf[++index] = ']';
            codeBuf[++index] = '\n';
            if (findParamMatch()) {
                extractRow();
                drawSolutionRow(g);
            }
        }
        // inputBuffer is restored before solutionsListed is set, so the flag is raised only once the
        // text is back. The early "no unique solution" return skips this restore.
        for (pos = 0; sourceBuffer[pos] != '\f'; pos++) {
            inputBuffer[pos] = sourceBuffer[pos];
        }
        inputBuffer[pos] = '\f';
        solutionsListed = true;
    }

    private void processResult(Graphics g) {
        pos = 0;
        for (index = 0; errorChars[pos] != '\n'; pos++, index++) {
            valueChars[index] = errorChars[pos];
        }
        valueChars[index] = '\n';
        if (integralSolverActive) {
            resultText = "";
            for (index = 0; valueChars[index] != '\n'; index++) {
                resultText += "" + valueChars[index];
            }
            // Only the exact text "not a number", and only with nanRetryAllowed, replaces the
            // input with the integration template and shows it.
            if (resultText.equals("not a number") && nanRetryAllowed) {
                keyGridClosed = false;
                buildTemplate();
                errorRaised = false;
                initBuffers(g);
                return;
            }
            return;
        }
    }

    // builds a numeric integration program from the bounds and the function in sourceBuffer
    private void buildTemplate() {
        // sourceBuffer is read from index 1: the lower bound up to the first '\r', the upper bound
        // up to the next '\r', then the function up to '\f'. valueChars, lineBuffer and
        // hintChars stop at '\n', so none of these strings may contain '\n'.
        String s2 = "\tx0=";

        textLength = s2.length();
        s2.getChars(0, textLength, valueChars, 0);
        valueChars[textLength] = '\n';

        pos = 0;
        index = 0;
        while (valueChars[pos] != '\n') {
            lineBuffer[index++] = valueChars[pos++];
        }

        // lower bound
        for (charPos = 1; sourceBuffer[charPos] != '\r'; charPos++) {
            lineBuffer[index++] = sourceBuffer[charPos];
        }
        charPos++;

        String s3 = "\rx1=";

        textLength = s3.length();
        s3.getChars(0, textLength, valueChars, 0);
        valueChars[textLength] = '\n';
        for (pos = 0; valueChars[pos] != '\n'; pos++) {
            lineBuffer[index++] = valueChars[pos];
        }

        // upper bound
        while (sourceBuffer[charPos] != '\r') {
            lineBuffer[index++] = sourceBuffer[charPos];
            charPos++;
        }
        charPos++;

        String s4 = "\rf(x)=";

        textLength = s4.length();
        s4.getChars(0, textLength, valueChars, 0);
        valueChars[textLength] = '\n';
        for (pos = 0; valueChars[pos] != '\n'; pos++) {
            lineBuffer[index++] = valueChars[pos];
        }

        // function
        while (sourceBuffer[charPos] != '\f') {
            lineBuffer[index++] = sourceBuffer[charPos];
            charPos++;
        }
        // The weights 1,3,3,2,3,3,2,3,3,2,3,3,1 sum to 32 and h is a twelfth of the interval. This
        // is the composite 3/8 rule over 12 steps, since 3h/8 equals (x1-x0)/32, so for f(x)=1 r
        // comes out as x1-x0. The text ends in "\r\f", so the copy below leaves inputBuffer
        // terminated.
        String s6 = "\rh=(x1-x0)/12\rr=f(x0)+3*f(x0+h)+3*f(x0+2*h)+2*f(x0+3*h)\rr=r+3*f(x0+4*h)+3*f(x0+5*h)+2*f(x0+6*h)+3*f(x0+7*h)\rr=r+3*f(x0+8*h)+2*f(x0+9*h)+3*f(x0+10*h)+3*f(x0+11*h)+f(x0+12*h)\rr=((x1-x0)/32)*r\rr:=\r\f";
        textLength = s6.length();
        s6.getChars(0, textLength, hintChars, 0);
        hintChars[textLength] = '\n';

        for (pos = 0; hintChars[pos] != '\n'; pos++) {
            lineBuffer[index++] = hintChars[pos];
        }

        lineBuffer[index] = '\n';
        for (pos = 0; lineBuffer[pos] != '\n'; pos++) {
            inputBuffer[pos] = lineBuffer[pos];
        }
    }

    private void prepareRow() {
        pos = 0;
        while (inputBuffer[pos] != ':') {
            pos++;
        }
        pos++;
        index = 0;
        // Copies everything after the first ':' up to the end marker, including any '\r', behind
        // an 'I' prefix. inputBuffer must contain a ':'.
        valueChars[index] = 'I';
        for (index++; inputBuffer[pos] != '\f'; pos++, index++) {
            valueChars[index] = inputBuffer[pos];
        }
        valueChars[index] = '\n';
    }

    private void evaluateRows(Graphics g) {
        drawY = contentTop;
        for (varIndex = 1; varIndex <= rowCount; varIndex++) {
            index = 0;
            codeBuf[index] = 'x';
            codeBuf[++index] = '[';
            // The same 1 to 9 limit applies here: a rowCount above 9 runs past digitChars.
            codeBuf[++index] = digitChars[varIndex];
            codeBuf[++index] = '.';
            codeBuf[++index] = digitChars[0];
            codeBuf[++index] = ']';
            codeBuf[++index] = '\n';
            if (findParamMatch()) {
                extractRow();
                drawSolutionRow(g);
            }
        }
        for (pos = 0; sourceBuffer[pos] != '\f'; pos++) {
            inputBuffer[pos] = sourceBuffer[pos];
        }
        inputBuffer[pos] = '\f';
    }

    private void refreshBuffer(Graphics g) {
        // The result is processed and painted only when errorRaised is set. inputBuffer is restored
        // from sourceBuffer either way.
        if (errorRaised) {
            processResult(g);
            paintResult(g);
        }
        for (pos = 0; sourceBuffer[pos] != '\f'; pos++) {
            inputBuffer[pos] = sourceBuffer[pos];
        }
        inputBuffer[pos] = '\f';
    }
    public int errorPos;
    /**
     * Its 20 entries equal the first 20 of tokenFlags.
     */
    private boolean[] menuFlags = {true, true, false, false, false, true, true, true, true, false, false, true, false, true,
            false, false, false, false, false, false};
    // operator and function tokens offered for input
    private final String[] tokens = {"+", "-", "*", "/", "^", ".", "()", "(", ")", "sqrt()", "exp()", "ln()", "log()",
            "sin()", "cos()", "tan()", "sinh()", "cosh()", "tanh()", "asin()", "acos()", "atan()", "ans", "fact()",
            "pi", "e", "cs", "R/D", "int()", "abs()"};
    /**
     * 30 entries, one per entry of tokens; keep both arrays the same length.
     */
    private boolean[] tokenFlags = {true, true, false, false, false, true, true, true, true, false, false, true, false, true,
            false, false, false, false, false, false, false, false, true, false, true, true, true, true, false, false};
    public Timer blinkTimer;
    public boolean skipResult = false;
    public int argEnd;
    public String identifier;
    public double leftValue;
    public double rightValue;
    public int fieldIndex;
    public int lineIndex;
    public String errorMessage;
    public int statementStart;

    /**
     * plotRunPending and equationCoefficientEditor return before inputBuffer is refreshed, as do the exits after
     * processResult and solveAllRows. Every other path ends by copying sourceBuffer into it.
     */
    private void paintFrame(Graphics g)
    {
        captionX = 0;
        captionY = 150;
        labelWidth = 2;
        if(plotRunPending)
        {
            refreshBuffer(g);
            plotRunPending = false;
            return;
        }
        // Suppresses result drawing for one frame only; the buffer copy below still runs.
        if(skipResult)
        {
            skipResult = false;
        } else
        {
            if(errorRaised)
            {
                processResult(g);
                if(nanRetryAllowed && integralSolverActive && !errorRaised)
                {
                    nanRetryAllowed = false;
                    return;
                }
            } else
            if(functionSolverActive)
                parseMatrix();
            else
            if(equationCoefficientEditor)
            {
                evaluateRows(g);
                return;
            } else
            if(systemMatrixEditor)
            {
                solveAllRows(g);
                if(solutionsListed)
                    return;
            } else
            if(integralSolverActive)
                prepareRow();
            paintResult(g);
        }
        
        // sourceBuffer must contain '\f', and inputBuffer must have room for everything up to it.
        for(pos = 0; sourceBuffer[pos] != '\f'; pos++)
            inputBuffer[pos] = sourceBuffer[pos];

        inputBuffer[pos] = '\f';
    }

    /**
     * errorRaised marks an error result, drawn once in red and cleared here; other results are blue
     * (255).
     */
    private void paintResult(Graphics g)
    {
        if(errorRaised)
        {
            errorRaised = false;
            g.setColor(0xff0000);
        } else
        {
            g.setColor(255);
        }
        if(noZeroFound && functionSolverActive)
        {
            g.drawString("no zero function", 2, contentTop, Graphics.TOP | Graphics.LEFT);
            return;
        }
        
        // valueChars must end with '\n'. Characters are placed one by one with no clipping at
        // the screen edge.
        for(pos = 0, drawX = 2; valueChars[pos] != '\n'; pos++)
        {
            g.drawChar(valueChars[pos], drawX, contentTop, Graphics.TOP | Graphics.LEFT);
            drawX += font.charWidth(valueChars[pos]);
        }
    }

    /**
     * The first loop leaves i equal to line, so line acts as a buffer index. Returns the count of
     * characters from the preceding '\r' or '\t' up to and including it. In "\tab\rxy", index 5
     * gives 2, and an index holding '\r' gives 0.
     */
    private int columnOf(int line)
    {
        int i = 0;
        for(; i <= line; i++);
        i--;
        int k = 0;
        while(inputBuffer[i] != '\r' && inputBuffer[i] != '\t')
        {
            i--;
            k++;
        }

        return k;
    }

    private int getLineStart(int line)
    {
        int i;
        for(i = 0; line > 0; i++)
            if(inputBuffer[i] == '\r')
                line--;

        if(--i < 0)
            i = 0;
        return i;
    }

    /**
     * Runs the statement at index, then each following one until delimiter, '\r' or '\f'. It stops
     * early on an error (errorRaised) or a raised endOfStatements, which is cleared on the way out.
     * It also stops when scriptRunning is set and gotoLabelFound or repeatJump was raised; runStart
     * then takes bodyStart and jumpTaken is set.
     */
    private void runStatements(Graphics g, int index)
    {
        jumpTaken = false;
        gotoLabelFound = false;
        repeatJump = false;
        statementStart = index;
        parseStatement(g, statementStart);
        if(scriptRunning && (gotoLabelFound || repeatJump))
        {
            runStart = bodyStart;
            repeatJump = false;
            gotoLabelFound = false;
            jumpTaken = true;
            return;
        }
        if(endOfStatements)
        {
            endOfStatements = false;
            return;
        }
        if(errorRaised)
            return;
        int scan = fieldIndex;
        for(; inputBuffer[scan] != delimiter && inputBuffer[scan] != '\r' && inputBuffer[scan] != '\f';)
        {
            // each pass scans again from the current statement position
            for(scan = fieldIndex; inputBuffer[scan] != delimiter && inputBuffer[scan] != '\r' && inputBuffer[scan] != separatorChar && inputBuffer[scan] != '\f' && inputBuffer[scan] != '{' && inputBuffer[scan] != '}'; scan++);
            // A brace ends the scan but is stepped over, so the next statement starts after it.
            if(inputBuffer[scan] == '{' || inputBuffer[scan] == '}')
                scan++;
            statementStart = scan;
            if(inputBuffer[scan] == delimiter || inputBuffer[scan] == '\r' || inputBuffer[scan] == '\f')
                continue;
            // parseStatement must move fieldIndex past this statement; if it does not, the next
            // pass finds the same statement again.
            parseStatement(g, statementStart);
            if(scriptRunning && (gotoLabelFound || repeatJump))
            {
                runStart = bodyStart;
                repeatJump = false;
                gotoLabelFound = false;
                jumpTaken = true;
                return;
            }
            if(errorRaised)
                return;
            if(endOfStatements)
            {
                endOfStatements = false;
                return;
            }
        }

    }

    /**
     * Deletes the value after the first '=' at or after index, keeping the '=' and everything from
     * the statement's terminator on. Example: "x=5\ry\f" with index 0 becomes "x=\ry\f", and
     * assignEnd is 2.
     */
    private void replaceAssignment(int index)
    {
        for(; inputBuffer[index] != '='; index++);
        int i;
        for(i = 0; i <= index; i++)
            lineBuffer[i] = inputBuffer[i];

        assignEnd = i;
        for(; inputBuffer[index] != '\r' && inputBuffer[index] != '\f' && inputBuffer[index] != separatorChar; index++);
        
        for(; inputBuffer[index] != '\f'; index++)
        {
            lineBuffer[i] = inputBuffer[index];
            i++;
        }

        lineBuffer[i] = '\f';
        
        for(i = 0; lineBuffer[i] != '\f'; i++)
            inputBuffer[i] = lineBuffer[i];

        inputBuffer[i] = '\f';
    }

    /**
     * Tests each ':' up to '\f' and stops at the first match, leaving bodyStart set. A definition
     * on the first line needs a '\r' or '\t' at position 0 for matchFunctionName's backward walk.
     */
    private boolean findFunction(Graphics g)
    {
        boolean flag = false;
        int j = 1;
        boolean flag2 = true;
        for(; flag2;)
        {
            for(; inputBuffer[j] != ':' && inputBuffer[j] != '\f'; j++);
            if(inputBuffer[j] == '\f')
                flag2 = false;
            else
            if(matchFunctionName(j))
            {
                flag2 = false;
                flag = true;
            }
            j++;
        }

        if(flag)
            return true;
        else
            return false;
    }

    /**
     * Compares the name before the ':' at index (after its line marker and leading spaces) with
     * the '\n'-terminated name in digitBuf. Lengths are compared first so that a prefix does not
     * match. On success bodyStart is the index just after the ':' or space ending the name: for
     * "\tsq:x*x" with digitBuf "sq" it is 4.
     */
    private boolean matchFunctionName(int index)
    {
        for(; inputBuffer[index] != '\r' && inputBuffer[index] != '\t'; index--);
        do
            index++;
        while(inputBuffer[index] == spaceChar);
        boolean flag = true;
        int k = index;
        int j;
        for(j = 0; digitBuf[j] != '\n'; j++);

        int l = j;
        int i1;
        for(i1 = 0; inputBuffer[index] != ':' && inputBuffer[index] != spaceChar; i1++)
            index++;

        if(i1 != l)
            return false;
        
        for(i1 = 0; inputBuffer[k] != ':' && flag && inputBuffer[k] != spaceChar;)
            if(digitBuf[i1] != inputBuffer[k])
            {
                flag = false;
            } else
            {
                k++;
                i1++;
            }

        if(l != i1)
            return false;
        
        k++;
        bodyStart = k;
        return true;
    }

    private void evaluateExpression(Graphics g)
    {
        for(; findVariable(lineIndex);)
            if(findAssignment())
                rebuildExpression();
            else
            if(!matchParamInEquation())
            {
                errorMessage = " not defined";
                buildNameError();
                return;
            } else
            {
                rebuildFromDefaults();
            }

        processBrackets(g);
        if(errorRaised)
            return;
        codeBuf[0] = 'v';
        codeBuf[1] = 'a';
        codeBuf[2] = '\n';
        nameText = new String(codeBuf);
        composeLabel(g);
    }

    /**
     * Copies the rest of a condition, from just after its operator, into editExpr up to the ')'
     * that closes the condition. Depth starts at 1 because the condition's '(' was consumed
     * earlier, and inner parentheses are kept. After spaces, that ')' must be followed by '{'.
     * Example: for "if(a<b) {" it starts at 'b' and yields "b".
     */
    private void readParams(int index)
    {
        int i = 1;
        int j = 0;
        do
        {
            if(inputBuffer[index] == ')' || inputBuffer[index] == '(' || inputBuffer[index] == '\r' || inputBuffer[index] == '\f')
            {
                if(inputBuffer[index] == '\r' || inputBuffer[index] == '\f')
                {
                    errorMessage = "  ')' expected";
                    setErrorMessage();
                    errorRaised = true;
                    return;
                }
                if(inputBuffer[index] == '(')
                {
                    editLine[j] = inputBuffer[index];
                    j++;
                    i++;
                } else
                {
                    i--;
                    if(i != 0)
                    {
                        editLine[j] = inputBuffer[index];
                        j++;
                    } else
                    {
                        do
                            index++;
                        while(inputBuffer[index] == spaceChar);
                        if(inputBuffer[index] != '{')
                        {
                            errorMessage = "  '{' expected";
                            setErrorMessage();
                            errorRaised = true;
                            return;
                        }
                        editLine[j] = '\n';
                        editExpr = new String(editLine);
                        return;
                    }
                }
            } else
            {
                editLine[j] = inputBuffer[index];
                j++;
            }
            index++;
        } while(true);
    }

    /**
     * Evaluates both sides of a comparison into leftValue and rightValue. The left side runs from
     * after the first '(' up to terminator, so it cannot contain that character. One '=' after the
     * terminator is skipped, so with ">=", "<=", "!=" and "==" the right side starts after the
     * second character.
     */
    private void evalOperand(Graphics g, int index, char terminator)
    {
        for(; inputBuffer[index] != '('; index++);
        index++;
        int i = 0;
        while(inputBuffer[index] != terminator)
        {
            editLine[i] = inputBuffer[index];
            index++;
            i++;
        }
        index++;
        if(inputBuffer[index] == '=')
            index++;
        editLine[i] = '\n';
        editExpr = new String(editLine);
        evaluateExpression(g);
        if(errorRaised)
            return;
        // Saved now because the second evaluateExpression overwrites result.
        leftValue = result;
        // new String copies the whole array, including whatever follows the '\n'. A fresh array
        // keeps the left operand's characters out of the right one's tail.
        editLine = new char[bufferSize2];
        readParams(index);
        if(errorRaised)
            return;
        evaluateExpression(g);
        if(errorRaised)
            return;
        rightValue = result;
    }

    /**
     * conditionFalse is consumed here. After a skipped if block, the else body runs; otherwise it
     * is skipped. index+1 must be just past the else's '{'.
     */
    private void skipElse(int index)
    {
        if(conditionFalse)
        {
            conditionFalse = false;
            return;
        }
        index++;
        findBlockEnd(index);
    }

    /**
     * When the condition holds, conditionFalse is cleared and execution goes on inside the block.
     * Otherwise fieldIndex moves to the matching '}' and conditionFalse is set for skipElse. The
     * '{' must be on the same line. Values are doubles, so if either side is NaN every test except
     * "!=" is false.
     */
    private void evalIf(Graphics g, int index)
    {
        int i = index;
        for(; inputBuffer[index] != '{' && inputBuffer[index] != '\r' && inputBuffer[index] != '\f'; index++);
        if(inputBuffer[index] == '{')
        {
            index++;
            int j;
            for(j = i; inputBuffer[j] != '>' && inputBuffer[j] != '<' && inputBuffer[j] != '!' && inputBuffer[j] != '\r' && inputBuffer[j] != '\f' && inputBuffer[j] != '='; j++);
            if(inputBuffer[j] == '>')
            {
                if(inputBuffer[j + 1] == '=')
                {
                    evalOperand(g, i, '>');
                    if(errorRaised)
                        return;
                    if(leftValue > rightValue || leftValue == rightValue)
                        conditionFalse = false;
                    else
                    {
                        findBlockEnd(index);
                        conditionFalse = true;
                    }
                } else
                {
                    evalOperand(g, i, '>');
                    if(errorRaised)
                        return;
                    if(!(leftValue > rightValue))
                    {
                        findBlockEnd(index);
                        conditionFalse = true;
                    } else
                    {
                        conditionFalse = false;
                    }
                }
            } else
            if(inputBuffer[j] == '<')
            {
                if(inputBuffer[j + 1] == '=')
                {
                    evalOperand(g, i, '<');
                    if(errorRaised)
                        return;
                    if(leftValue < rightValue || leftValue == rightValue)
                        conditionFalse = false;
                    else
                    {
                        findBlockEnd(index);
                        conditionFalse = true;
                    }
                } else
                {
                    evalOperand(g, i, '<');
                    if(errorRaised)
                        return;
                    if(leftValue < rightValue)
                    {
                        conditionFalse = false;
                    } else
                    {
                        findBlockEnd(index);
                        conditionFalse = true;
                    }
                }
            } else
            if(inputBuffer[j] == '!')
            {
                if(inputBuffer[j + 1] == '=')
                {
                    evalOperand(g, i, '!');
                    if(errorRaised)
                        return;
                    if(leftValue == rightValue)
                    {
                        findBlockEnd(index);
                        conditionFalse = true;
                    } else
                    {
                        conditionFalse = false;
                    }
                }
            } else
            if(inputBuffer[j] == '=')
            {
                evalOperand(g, i, '=');
                if(errorRaised)
                    return;
                if(leftValue == rightValue)
                {
                    conditionFalse = false;
                } else
                {
                    findBlockEnd(index);
                    conditionFalse = true;
                }
            }
        } else
        {
            errorMessage = "  '{' expected";
            setErrorMessage();
            errorRaised = true;
            return;
        }
    }

    /**
     * Depth starts at 1, so index must be just past an opening '{'. Nested pairs are counted, and
     * fieldIndex receives the closing brace's index. A block must close on its own line: reaching
     * '\r' or '\f' first reports "'}' expected" and sets errorRaised.
     */
    private void findBlockEnd(int index)
    {
        int i = 1;
        do
        {
            if(inputBuffer[index] == '}' || inputBuffer[index] == '{' || inputBuffer[index] == '\r' || inputBuffer[index] == '\f')
            {
                if(inputBuffer[index] == '\r' || inputBuffer[index] == '\f')
                {
                    errorMessage = "  '}' expected";
                    setErrorMessage();
                    errorRaised = true;
                    return;
                }
                if(inputBuffer[index] == '{')
                    i++;
                else
                {
                    i--;
                    if(i == 0)
                    {
                        fieldIndex = index;
                        return;
                    }
                }
            }
            index++;
        } while(true);
    }

    private void callFunction(Graphics g, int index)
    {
        if(parseFunctionHeader(index))
        {
            // With scriptRunning, the old value after '=' is cleared before the body is evaluated.
            if(scriptRunning)
                replaceAssignment(index);
            if(extractMatchedBody(g))
            {
                processFunctionDefinition(g);
                if(errorRaised)
                    return;
                int j;
                for(j = 0; valueChars[j] != '\n'; j++)
                    fnBuf[j] = valueChars[j];

                // The result goes into fnBuf as one line, its '\n' turned into '\r'.
                fnBuf[j] = '\r';
                if(scriptRunning)
                    rebuildBuffer();
            } else
            {
                errorMessage = "  'Function does not exist";
                setErrorMessage();
                errorRaised = true;
            }
        } else
        {
            runLine(g, index);
        }
    }

    /**
     * Takes the statement containing start-1 (after '\t', '\r' or separatorChar) into expression.
     * The text after its first '=' goes to argBuf and identifier to exprBuf, each ending in '\n'.
     * Example: "y=x+1" gives argBuf "x+1". extractText must return a string containing '\n', or
     * charAt throws.
     */
    private void loadLine(Graphics g, int start)
    {
        do
            start--;
        while(inputBuffer[start] != '\t' && inputBuffer[start] != '\r' && inputBuffer[start] != separatorChar);
        start++;
        int i = findLineEnd(start);
        nameText = extractText(start, i);
        
        for(pos = 0, index = 0; nameText.charAt(pos) != '\n'; pos++, index++)
            expression[index] = nameText.charAt(pos);

        expression[index] = '\n';
        
        for(index = 0; expression[index] != '='; index++);
        index++;
        for(pos = 0; expression[index] != '\n'; index++)
        {
            argBuf[pos] = expression[index];
            pos++;
        }

        argBuf[pos] = '\n';
        int j = identifier.length();
        identifier.getChars(0, j, exprBuf, 0);
        exprBuf[j] = '\n';
    }

    /**
     * Every step that sets errorRaised returns before replaceDefinition, so a failed line never stores
     * a value.
     */
    private void runLine(Graphics g, int start)
    {
        fnBuf[0] = '\001';
        fnBuf[1] = '\r';
        loadLine(g, start);
        lineIndex = 0;
        parseDefinition();
        for(; matchName(lineIndex); rebuildEquation());
        // Each rebuild must remove the name findVariable reported, or this loop never ends. An
        // unresolved name stops with " not defined".
        for(; findVariable(lineIndex);)
            if(findAssignment())
                rebuildExpression();
            else
            if(!matchParamInEquation())
            {
                errorMessage = " not defined";
                buildNameError();
                return;
            } else
            {
                rebuildFromDefaults();
            }

        processBrackets(g);
        if(errorRaised)
            return;
        
        for(pos = 0, index = 0; expression[pos] != '\n'; pos++, index++)
            assignBuf[index] = expression[pos];

        // assignSource ends with '\t', not the '\n' the other buffers use.
        assignBuf[index] = '\t';
        assignSource = new String(assignBuf);
        evaluateEquation(g);
        if(errorRaised)
            return;
        runFunctionBody(g);
        if(errorRaised)
        {
            return;
        } else
        {
            replaceDefinition(g);
            return;
        }
    }

    private void replaceDefinition(Graphics g)
    {
        if(findDefinitionSlot())
        {
            // overwrite the stored value, keeping the lines after it
            for(pos = lineStart; echoBuffer[pos] != '=';)
                pos++;

            pos++;
            valueStart = pos;
            
            for(index = pos; echoBuffer[index] != '\r' && echoBuffer[index] != '\f';)
                index++;

            pos = index;
            
            // The tail from the end of the old value to '\f' is saved in tailBuf first, because
            // a longer new value would overwrite it in place. Example: "\ta=12\rb=3\f" with argBuf
            // "7" becomes "\ta=7\rb=3\f".
            for(index = 0; echoBuffer[pos] != '\f';)
            {
                tailBuf[index] = echoBuffer[pos];
                index++;
                pos++;
            }

            tailBuf[index] = '\f';
            pos = valueStart;
            for(index = 0; argBuf[index] != '\n';)
            {
                echoBuffer[pos] = argBuf[index];
                index++;
                pos++;
            }

            for(index = 0; tailBuf[index] != '\f';)
            {
                echoBuffer[pos] = tailBuf[index];
                index++;
                pos++;
            }

        } else
        {
            // append "name=value" as a new line
            for(pos = 0; echoBuffer[pos] != '\f'; pos++);
            
            for(index = 0; exprBuf[index] != '\n';)
            {
                echoBuffer[pos] = exprBuf[index];
                pos++;
                index++;
            }

            echoBuffer[pos] = '=';
            pos++;
            for(index = 0; argBuf[index] != '\n';)
            {
                echoBuffer[pos] = argBuf[index];
                index++;
                pos++;
            }

            echoBuffer[pos] = '\r';
            pos++;
        }
        echoBuffer[pos] = '\f';
    }

    /**
     * Looks for a line that starts with the name in exprBuf followed directly by assignChar, and
     * on success sets lineStart to that line's first index. A mismatch skips to the next '\r', so
     * matches only begin at line starts. A full name not followed by assignChar is skipped too, so
     * "a" does not match a line "ab=2". The search begins at 1 and the final backward scan stops
     * at '\t' or '\r', so position 0 must hold one of them.
     */
    private boolean findDefinitionSlot()
    {
        boolean flag = false;
        pos = 1;
        lineBeginIndex = 0;
        do
        {
            if(echoBuffer[pos] == '\f' || exprBuf[lineBeginIndex] == '\n')
                break;
            if(echoBuffer[pos] == exprBuf[lineBeginIndex])
            {
                flag = true;
                lineBeginIndex++;
            } else
            {
                flag = false;
            }
            if(!flag)
            {
                
                for(; echoBuffer[pos] != '\r' && echoBuffer[pos] != '\f' && pos <= bufferSize2;)
                    pos++;

                if(echoBuffer[pos] == '\f')
                    return false;
                lineBeginIndex = 0;
            }
            if(flag && exprBuf[lineBeginIndex] == '\n' && echoBuffer[pos] != '\f' && echoBuffer[pos + 1] != assignChar)
            {
                
                for(; echoBuffer[pos] != '\r' && echoBuffer[pos] != '\f' && pos <= bufferSize2;)
                    pos++;

                if(echoBuffer[pos] == '\f')
                    return false;
                flag = false;
                lineBeginIndex = 0;
            }
            pos++;
        } while(true);
        pos--;
        if(flag && exprBuf[lineBeginIndex] == '\n')
        {
            
            for(; echoBuffer[pos] != '\t' && echoBuffer[pos] != '\r';)
                pos--;

            pos++;
            lineStart = pos;
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Each function name checkFunctionName finds after the '=' in assignLine must be resolved by
     * findMatchInText. The first one that is not gets reported by name with errorRaised set, ending
     * the loop.
     */
    private void runFunctionBody(Graphics g)
    {
        resetParse();
        
        for(argEnd = 0; assignLine[argEnd] != '=';)
            argEnd++;

        boolean flag2 = true;
        while(checkFunctionName(argEnd) && flag2)
        {
            if(findMatchInText())
                continue;
            errorMessage = "  'Function ";
            for(pos = 0; funcName[pos] != '\n';)
            {
                errorMessage += funcName[pos];
                pos++;
            }

            errorMessage += " does not exist";
            setErrorMessage();
            errorRaised = true;
            flag2 = false;
        }
    }
	public boolean started = false;
	public boolean menuVisible = false;
	public boolean shiftPressed = false;
	public boolean alphaMode;
	public boolean helpVisible = false;
	public boolean graphVisible = false;
	public boolean tableVisible = false;
	public int selectedIndex;
	public boolean resultVisible = false;
	public boolean errorVisible = false;
	public boolean scrolling = false;
	public int menuIndex;
	public int decimalPlaces = 4;
	public int scrollX;
	public int scrollY;
	private int lastKeyCode;
	private final String[] keyTokens = {"+", "-", "*", "/", "^", ".", "()", "(", ")", "sqrt()", "exp()", "ln()", "log()",
			"sin()", "cos()", "tan()", "sinh()", "cosh()", "tanh()", "asin()", "acos()", "atan()", "ans", "fact()",
			"pi", "e", "cs", "R/D", "int()", "abs()"};
	public boolean trimToParen = false;
	public int bracketEnd;
	public int varScanPos;
	public int exprStart;
	public int equalsPos;
	public int nameStart;
	public int colonPos;
	public int textPointerPos;
	public int parseStart;

	// Looks up funcName in echoBuffer; on success lineStart holds the start of the matching line.
	private boolean findMatchInText()
	{
		boolean flag = false;
		textPointerPos = 1;
		lineBeginIndex = 0;
		for(; echoBuffer[textPointerPos] != '\f' && funcName[lineBeginIndex] != '\n';)
		{
			if(echoBuffer[textPointerPos] == funcName[lineBeginIndex])
			{
				flag = true;
				lineBeginIndex++;
			} else
			{
				flag = false;
			}
			if(!flag)
			{
				// On a mismatch the rest of the line is skipped. The increment at the bottom of
				// the loop then lands on the next line's first character, so names match only at a
				// line start.
				for(textPointerPos = textPointerPos; echoBuffer[textPointerPos] != '\r' && echoBuffer[textPointerPos] != '\f' && textPointerPos <= bufferSize2; textPointerPos++) { }
				if(echoBuffer[textPointerPos] == '\f')
				{
					return false;
				}
				lineBeginIndex = 0;
			}
			// A full name match counts only when the next table character is assignChar. So
			// looking up "ab" skips a line starting "abc=" and goes on to the next line.
			if(flag && funcName[lineBeginIndex] == '\n' && echoBuffer[textPointerPos] != '\f' && echoBuffer[textPointerPos + 1] != assignChar)
			{
				for(textPointerPos = textPointerPos; echoBuffer[textPointerPos] != '\r' && echoBuffer[textPointerPos] != '\f' && textPointerPos <= bufferSize2; textPointerPos++) { }
				if(echoBuffer[textPointerPos] == '\f')
				{
					return false;
				}
				lineBeginIndex = 0;
				flag = false;
			}
			textPointerPos++;
		}

		// The loop has already stepped one past the last matched character, and stepping back
		// keeps the backward walk inside the matched line.
		textPointerPos--;
		if(flag && funcName[lineBeginIndex] == '\n')
		{
			// The walk back stops at '\t' or '\r', so index 0 of the table has to hold one of
			// them. The forward scan starts at 1 for the same reason.
			for(textPointerPos = textPointerPos; echoBuffer[textPointerPos] != '\t' && echoBuffer[textPointerPos] != '\r'; textPointerPos--) { }
			textPointerPos++;
			lineStart = textPointerPos;
			return true;
		} else
		{
			return false;
		}
	}

	// Returns true when a name followed by '(' is not a known function.
	private boolean checkFunctionName(int i)
	{
		for(; assignLine[i] != '\n';)
		{
			for(; assignLine[i] != '(' && assignLine[i] != '\n'; i++) { }
			if(assignLine[i] == '(')
			{
				// argEnd points just past the '(' under test, so on a true result it marks the
				// call of the unknown name.
				argEnd = i + 1;
				int j = i;
				j--;
				// A '(' not preceded by a digit or lowercase letter is plain grouping and is not
				// checked.
				if((assignLine[j] >= '0' && assignLine[j] <= '9') || (assignLine[j] >= 'a' && assignLine[j] <= 'z'))
				{
					for(; (assignLine[j] >= '0' && assignLine[j] <= '9') || (assignLine[j] >= 'a' && assignLine[j] <= 'z'); j--) { }
					j++;
					extractFunctionName(j);
					String s = new String(funcName);
					s = "";
					for(int k = 0; funcName[k] != '\n'; k++)
					{
						s = s + funcName[k];
					}

					Integer value;
					if((value = (Integer)ExpressionParser.definitions.get(s)) == null)
					{
						return true;
					}
				}
				i++;
			}
		}
		return false;
	}

	private void applyFirstDefinition(Graphics graphics)
	{
		// Relies on lineStart from a lookup that matched in altBuf1. Only the value after
		// '=' is copied, up to the line or table end.
		for(textPointerPos = lineStart; altBuf1[textPointerPos] != '='; textPointerPos++) { }
		textPointerPos++;
		valueStart = textPointerPos;
		textPointerPos = 0;
		for(parseStart = valueStart; altBuf1[parseStart] != '\r' && altBuf1[parseStart] != '\f'; parseStart++)
		{
			fnBuf[textPointerPos] = altBuf1[parseStart];
			textPointerPos++;
		}

		fnBuf[textPointerPos] = '\r';
		assignEnd = colonPos;
		rebuildLine(graphics);
	}

	private void applySecondDefinition(Graphics graphics)
	{
		// Relies on lineStart from a match in coefficientChars.
		for(textPointerPos = lineStart; coefficientChars[textPointerPos] != '='; textPointerPos++) { }
		textPointerPos++;
		valueStart = textPointerPos;
		textPointerPos = 0;
		for(parseStart = valueStart; coefficientChars[parseStart] != '\r' && coefficientChars[parseStart] != '\f'; parseStart++)
		{
			fnBuf[textPointerPos] = coefficientChars[parseStart];
			textPointerPos++;
		}

		fnBuf[textPointerPos] = '\r';
		assignEnd = colonPos;
		rebuildLine(graphics);
	}

	private void applyThirdDefinition(Graphics graphics)
	{
		// Relies on lineStart from a match in allBuf.
		for(textPointerPos = lineStart; allBuf[textPointerPos] != '='; textPointerPos++) { }
		textPointerPos++;
		valueStart = textPointerPos;
		textPointerPos = 0;
		for(parseStart = valueStart; allBuf[parseStart] != '\r' && allBuf[parseStart] != '\f'; parseStart++)
		{
			fnBuf[textPointerPos] = allBuf[parseStart];
			textPointerPos++;
		}

		fnBuf[textPointerPos] = '\r';
		assignEnd = colonPos;
		rebuildLine(graphics);
	}

	// Evaluates the index expressions inside each "[...]" and substitutes their values.
	private void processBrackets(Graphics graphics)
	{
		int i = 0;
		for(; editExpr.charAt(i) != '\n';)
		{
			for(; editExpr.charAt(i) != '[' && editExpr.charAt(i) != '\n'; i++) { }
			if(editExpr.charAt(i) == '[')
			{
				exprStart = i;
				int i1 = 0;
				// Each index is evaluated as the assignment "va=<index>" ending in '\t'; for
				// example "a[2+1]" gives "va=2+1".
				assignBuf[i1++] = 'v';
				assignBuf[i1++] = 'a';
				assignBuf[i1++] = '=';
				i++;
				for(; editExpr.charAt(i) != ']' && editExpr.charAt(i) != ',' && editExpr.charAt(i) != '\n'; i1++)
				{
					assignBuf[i1] = editExpr.charAt(i);
					i++;
				}

				assignBuf[i1] = '\t';
				if(editExpr.charAt(i) == '\n')
				{
					errorMessage = "  \']\' expected";
					setErrorMessage();
					errorRaised = true;
					return;
				}
				assignSource = new String(assignBuf);
				evaluateEquation(graphics);
				if(errorRaised)
				{
					return;
				}
				// Keeps the text up to and including the '[', puts the value in place of the first
				// index and keeps everything from the ']' or ',' on. With valueChars holding
				// "3", "a[2+1]" becomes "a[3]".
				rebuildAfterBracket(exprStart);
				if(errorRaised)
				{
					return;
				}
				// editExpr was rebuilt, so the ']' or ',' is found again starting from the '['.
				for(i = exprStart; editExpr.charAt(i) != ']' && editExpr.charAt(i) != ','; i++) { }
				if(editExpr.charAt(i) == ',')
				{
					int j1 = i;
					int k = 0;
					assignBuf[k++] = 'v';
					assignBuf[k++] = 'a';
					assignBuf[k++] = '=';
					i++;
					for(; editExpr.charAt(i) != ']'; k++)
					{
						assignBuf[k] = editExpr.charAt(i);
						i++;
					}

					assignBuf[k] = '\t';
					assignSource = new String(assignBuf);
					evaluateEquation(graphics);
					if(errorRaised)
					{
						return;
					}
					// j1 is the comma position, so the comma stays and only the second index is
					// replaced.
					rebuildExpr(j1);
				}
				if(!assigningElement)
				{
					parseParamName(graphics, exprStart);
					if(errorRaised)
					{
						return;
					}
				}
				// Without assigningElement, exprStart now holds nameStart, so scanning resumes at the
				// start of the substituted value and brackets inside it are handled too. Otherwise
				// it resumes just past the '['.
				i = exprStart;
			}
			if(editExpr.charAt(i) != '\n')
			{
				i++;
			}
		}

	}

	private void rebuildExpr(int i)
	{
		parseStart = 0;
		textPointerPos = 0;
		for(; parseStart <= i; parseStart++)
		{
			lineBuffer[textPointerPos] = editExpr.charAt(parseStart);
			textPointerPos++;
		}

		for(parseStart = 0; valueChars[parseStart] != '\n'; parseStart++)
		{
			lineBuffer[textPointerPos] = valueChars[parseStart];
			textPointerPos++;
		}

		parseStart = i;
		do
		{
			parseStart++;
		} while(editExpr.charAt(parseStart) != ']' && editExpr.charAt(parseStart) != ',');
		for(; editExpr.charAt(parseStart) != '\n'; parseStart++)
		{
			lineBuffer[textPointerPos] = editExpr.charAt(parseStart);
			textPointerPos++;
		}

		lineBuffer[textPointerPos] = '\r';
		textPointerPos = 0;
		editLine = new char[bufferSize];
		for(; lineBuffer[textPointerPos] != '\r'; textPointerPos++)
		{
			editLine[textPointerPos] = lineBuffer[textPointerPos];
		}

		editLine[textPointerPos] = '\n';
		editExpr = new String(editLine);
		// parseStart is left on the closing ']'.
		parseStart = i;
		do
		{
			parseStart++;
		} while(editExpr.charAt(parseStart) != ']');
	}

	private void parseParamName(Graphics graphics, int i)
	{
		int j = i;
		codeBuf = new char[bufferSize];
		// Walks back from the '[' to an operator, '(', '{', separatorChar or the start of the
		// text. j >= 0 ends the walk before index -1 when the name begins the expression.
		for(; j >= 0 && editExpr.charAt(j) != '=' && editExpr.charAt(j) != '+' && editExpr.charAt(j) != '-' && editExpr.charAt(j) != '/' && editExpr.charAt(j) != '*' && editExpr.charAt(j) != '(' && editExpr.charAt(j) != '{' && editExpr.charAt(j) != separatorChar; j--) { }
		nameStart = j + 1;
		textPointerPos = j + 1;
		parseStart = 0;
		for(; editExpr.charAt(textPointerPos) != ']'; textPointerPos++)
		{
			// Spaces are dropped, so "m [1, 2]" is compared as "m[1,2]".
			if(editExpr.charAt(textPointerPos) != spaceChar)
			{
				codeBuf[parseStart] = editExpr.charAt(textPointerPos);
				parseStart++;
			}
		}

		// bracketEnd is the first character after ']', and mergeDefinition keeps the text from
		// there on.
		bracketEnd = textPointerPos + 1;
		exprStart = nameStart;
		codeBuf[parseStart] = ']';
		parseStart++;
		codeBuf[parseStart] = '\n';
		if(findParamMatch())
		{
			mergeDefinition();
		} else
		{
			errorMessage = " is not defined";
			readName(graphics, statementStart);
			errorRaised = true;
		}
	}

	// Replaces the name at nameStart..bracketEnd in editExpr with its value from allBuf.
	private void mergeDefinition()
	{
		// lineStart has to come from a successful findParamMatch, which points it at a line of
		// allBuf.
		for(textPointerPos = lineStart; allBuf[textPointerPos] != '='; textPointerPos++) { }
		textPointerPos++;
		valueStart = textPointerPos;
		textPointerPos = 0;
		for(parseStart = valueStart; allBuf[parseStart] != '\r' && allBuf[parseStart] != '\f'; parseStart++)
		{
			fnBuf[textPointerPos] = allBuf[parseStart];
			textPointerPos++;
		}

		fnBuf[textPointerPos] = '\r';
		// The result is editExpr before nameStart, then the value, then editExpr from
		// bracketEnd. With m[1]=5, "2*m[1]+1" becomes "2*5+1".
		for(textPointerPos = 0; textPointerPos < nameStart; textPointerPos++)
		{
			lineBuffer[textPointerPos] = editExpr.charAt(textPointerPos);
		}

		for(parseStart = 0; fnBuf[parseStart] != '\r'; parseStart++)
		{
			lineBuffer[textPointerPos] = fnBuf[parseStart];
			textPointerPos++;
		}

		for(parseStart = bracketEnd; editExpr.charAt(parseStart) != '\n'; parseStart++)
		{
			lineBuffer[textPointerPos] = editExpr.charAt(parseStart);
			textPointerPos++;
		}

		lineBuffer[textPointerPos] = '\r';
		editLine = new char[bufferSize];
		for(textPointerPos = 0; lineBuffer[textPointerPos] != '\r'; textPointerPos++)
		{
			editLine[textPointerPos] = lineBuffer[textPointerPos];
		}

		editLine[textPointerPos] = '\n';
		editExpr = new String(editLine);
	}

	private boolean findParamMatch()
	{
		// Same line-start search as findMatchInText, over allBuf with codeBuf. lineStart
		// changes only on success.
		boolean flag = false;
		textPointerPos = 1;
		lineBeginIndex = 0;
		for(; allBuf[textPointerPos] != '\f' && codeBuf[lineBeginIndex] != '\n';)
		{
			if(allBuf[textPointerPos] == codeBuf[lineBeginIndex])
			{
				flag = true;
				lineBeginIndex++;
			} else
			{
				flag = false;
			}
			if(!flag)
			{
				for(textPointerPos = textPointerPos; allBuf[textPointerPos] != '\r' && allBuf[textPointerPos] != '\f' && textPointerPos <= bufferSize2; textPointerPos++) { }
				if(allBuf[textPointerPos] == '\f')
				{
					return false;
				}
				lineBeginIndex = 0;
			}
			if(flag && codeBuf[lineBeginIndex] == '\n' && allBuf[textPointerPos] != '\f' && allBuf[textPointerPos + 1] != assignChar)
			{
				for(textPointerPos = textPointerPos; allBuf[textPointerPos] != '\r' && allBuf[textPointerPos] != '\f' && textPointerPos <= bufferSize2; textPointerPos++) { }
				if(allBuf[textPointerPos] == '\f')
				{
					return false;
				}
				lineBeginIndex = 0;
				flag = false;
			}
			textPointerPos++;
		}

		textPointerPos--;
		if(flag && codeBuf[lineBeginIndex] == '\n')
		{
			for(textPointerPos = textPointerPos; allBuf[textPointerPos] != '\t' && allBuf[textPointerPos] != '\r'; textPointerPos--) { }
			textPointerPos++;
			lineStart = textPointerPos;
			return true;
		} else
		{
			return false;
		}
	}

	private void rebuildAfterBracket(int i)
	{
		parseStart = 0;
		textPointerPos = 0;
		for(; parseStart <= i; parseStart++)
		{
			lineBuffer[textPointerPos] = editExpr.charAt(parseStart);
			textPointerPos++;
		}

		for(parseStart = 0; valueChars[parseStart] != '\n'; parseStart++)
		{
			lineBuffer[textPointerPos] = valueChars[parseStart];
			textPointerPos++;
		}

		parseStart = i;
		do
		{
			parseStart++;
		} while(editExpr.charAt(parseStart) != ']' && editExpr.charAt(parseStart) != ',');
		for(; editExpr.charAt(parseStart) != '\n'; parseStart++)
		{
			lineBuffer[textPointerPos] = editExpr.charAt(parseStart);
			textPointerPos++;
		}

		lineBuffer[textPointerPos] = '\r';
		textPointerPos = 0;
		editLine = new char[bufferSize];
		for(; lineBuffer[textPointerPos] != '\r'; textPointerPos++)
		{
			editLine[textPointerPos] = lineBuffer[textPointerPos];
		}

		editLine[textPointerPos] = '\n';
		editExpr = new String(editLine);
		parseStart = i;
		do
		{
			parseStart++;
		} while(editExpr.charAt(parseStart) != ']' && editExpr.charAt(parseStart) != '[' && editExpr.charAt(parseStart) != '\n');
		if(editExpr.charAt(parseStart) == '\n' || editExpr.charAt(parseStart) == '[')
		{
			errorMessage = "  \']\' expected";
			setErrorMessage();
			errorRaised = true;
		}
	}

	// Looks the name up in each definition table in turn.
	private void dispatchDefinition(Graphics graphics)
	{

		// Tables are tried in a fixed order and the first one holding the name supplies its value.
		// Reordering these calls changes which definition wins when a name is stored in more than
		// one.
		if(findAssignment())
		{
			replaceValue(graphics);
		} else
		{
			if(matchParamInEquation())
			{
				applySecondDefinition(graphics);
			} else
			{
				if(findParamMatch())
				{
					applyThirdDefinition(graphics);
				} else
				{
					if(findPattern())
					{
						applyFirstDefinition(graphics);
					} else
					{
						errorMessage = " is not defined";
						readName(graphics, statementStart);
						errorRaised = true;
					}
				}
			}
		}
	}

	private void parseEquationTail(Graphics graphics, int i)
	{
		nonNumericValue = false;
		swapStoredValue = false;
		// A name followed directly by the end of its line has no right-hand side, so its stored
		// definition is used instead.
		if(inputBuffer[i + 1] == '\r' || inputBuffer[i + 1] == '\f')
		{
			dispatchDefinition(graphics);
			return;
		}
		if(scanValueIsSymbolic())
		{
			varScanPos = 0;
			while(findVariable(varScanPos))
			{
				if(findAssignment())
				{
					rebuildExpression();
				} else
				{
					if(matchParamInEquation())
					{
						rebuildFromDefaults();
					} else
					{
						errorMessage = " not defined";
						buildNameError();
						return;
					}
				}
			}
			processBrackets(graphics);
			if(errorRaised)
			{
				return;
			}
			composeLabel(graphics);
			nameText = extractText(statementStart, equalsPos);
			return;
		} else
		{
			nonNumericValue = false;
			if(findAssignment())
			{
				if(scriptRunning)
				{
					composeLabelCopy(graphics);
					if(errorRaised)
					{
						return;
					}
					nonNumericValue = true;
					return;
				} else
				{
					return;
				}
			} else
			{
				composeLabelCopy(graphics);
				if(errorRaised)
				{
					return;
				}
				swapStoredValue = true;
				return;
			}
		}
	}

	private boolean matchParamInEquation()
	{
		// Same line-start search, over coefficientChars with codeBuf.
		boolean flag = false;
		textPointerPos = 1;
		lineBeginIndex = 0;
		for(; coefficientChars[textPointerPos] != '\f' && codeBuf[lineBeginIndex] != '\n';)
		{
			if(coefficientChars[textPointerPos] == codeBuf[lineBeginIndex])
			{
				flag = true;
				lineBeginIndex++;
			} else
			{
				flag = false;
			}
			if(!flag)
			{
				for(textPointerPos = textPointerPos; coefficientChars[textPointerPos] != '\r' && coefficientChars[textPointerPos] != '\f' && textPointerPos <= bufferSize2; textPointerPos++) { }
				if(coefficientChars[textPointerPos] == '\f')
				{
					return false;
				}
				lineBeginIndex = 0;
			}
			if(flag && codeBuf[lineBeginIndex] == '\n' && coefficientChars[textPointerPos] != '\f' && coefficientChars[textPointerPos + 1] != assignChar)
			{
				for(textPointerPos = textPointerPos; coefficientChars[textPointerPos] != '\r' && coefficientChars[textPointerPos] != '\f' && textPointerPos <= bufferSize2; textPointerPos++) { }
				if(coefficientChars[textPointerPos] == '\f')
				{
					return false;
				}
				lineBeginIndex = 0;
				flag = false;
			}
			textPointerPos++;
		}

		textPointerPos--;
		if(flag && codeBuf[lineBeginIndex] == '\n')
		{
			for(textPointerPos = textPointerPos; coefficientChars[textPointerPos] != '\t' && coefficientChars[textPointerPos] != '\r'; textPointerPos--) { }
			textPointerPos++;
			lineStart = textPointerPos;
			return true;
		} else
		{
			return false;
		}
	}

	// Stores valueChars as the value of codeBuf in coefficientChars, replacing an existing value or
	// appending a new line.
	private void swapDefinitionPart(Graphics graphics)
	{
		if(matchParamInEquation())
		{
			for(textPointerPos = lineStart; coefficientChars[textPointerPos] != '='; textPointerPos++) { }
			textPointerPos++;
			valueStart = textPointerPos;
			// The rest of the table after the old value, starting with that line's '\r', is saved
			// in tailBuf and copied back after the new value. This lets a longer or shorter value
			// shift the following lines.
			for(parseStart = textPointerPos; coefficientChars[parseStart] != '\r' && coefficientChars[parseStart] != '\f'; parseStart++) { }
			textPointerPos = parseStart;
			parseStart = 0;
			for(; coefficientChars[textPointerPos] != '\f'; textPointerPos++)
			{
				tailBuf[parseStart] = coefficientChars[textPointerPos];
				parseStart++;
			}

			tailBuf[parseStart] = '\f';
			textPointerPos = valueStart;
			parseStart = 0;
			for(; valueChars[parseStart] != '\n'; textPointerPos++)
			{
				coefficientChars[textPointerPos] = valueChars[parseStart];
				parseStart++;
			}

			parseStart = 0;
			for(; tailBuf[parseStart] != '\f'; textPointerPos++)
			{
				coefficientChars[textPointerPos] = tailBuf[parseStart];
				parseStart++;
			}

		} else
		{
			// Name not yet stored: a line "name=value\r" is appended where the '\f' stood, and the
			// '\f' is written again after it.
			for(textPointerPos = 0; coefficientChars[textPointerPos] != '\f'; textPointerPos++) { }
			for(parseStart = 0; codeBuf[parseStart] != '\n'; parseStart++)
			{
				coefficientChars[textPointerPos] = codeBuf[parseStart];
				textPointerPos++;
			}

			coefficientChars[textPointerPos] = '=';
			textPointerPos++;
			parseStart = 0;
			for(; valueChars[parseStart] != '\n'; textPointerPos++)
			{
				coefficientChars[textPointerPos] = valueChars[parseStart];
				parseStart++;
			}

			coefficientChars[textPointerPos] = '\r';
			textPointerPos++;
		}
		coefficientChars[textPointerPos] = '\f';
	}

	private void skipBalancedParens(int onCursor)
	{
		// Depth starts at 1 because the caller has already stepped past the opening '('.
		int i = 1;
		int j = onCursor;
		boolean flag = true;
		for(; flag;)
		{
			// Only checks that the brackets close before the end of the line; the position reached
			// is not returned.
			for(; inputBuffer[j] != ')' && inputBuffer[j] != '(' && inputBuffer[j] != '\r' && inputBuffer[j] != '\f'; j++) { }
			if(inputBuffer[j] == '\r' || inputBuffer[j] == '\f')
			{
				errorMessage = "  \')\' expected";
				setErrorMessage();
				errorRaised = true;
				return;
			}
			if(inputBuffer[j++] == '(')
			{
				i++;
			} else
			{
				i--;
				if(i == 0)
				{
					flag = false;
				}
			}
		}

	}

	private void parseArgument(Graphics graphics, int i, char c)
	{
		trimToParen = false;
		if(inputBuffer[i] == '(')
		{
			i++;
			skipBalancedParens(i);
			if(errorRaised)
			{
				return;
			}
			trimToParen = true;
		}
		int j = 0;
		for(; inputBuffer[i] != c; j++)
		{
			editLine[j] = inputBuffer[i];
			i++;
		}

		i++;
		// A '=' right after the separator is skipped, so both c and c followed by '=' end the
		// first operand.
		if(inputBuffer[i] == '=')
		{
			i++;
		}
		editLine[j] = '\n';
		editExpr = new String(editLine);
		evaluateExpression(graphics);
		if(errorRaised)
		{
			return;
		}
		// The first operand's value becomes leftValue, and the second, read from i, becomes rightValue.
		leftValue = result;
		editLine = new char[bufferSize2];
		readSecondOperand(i);
		if(errorRaised)
		{
			return;
		}
		evaluateExpression(graphics);
		if(errorRaised)
		{
			return;
		}
		rightValue = result;
	}
    public boolean otonom = false;
    public boolean iszero = false;
    public boolean usevar = false;
    public boolean dfun = false;
    public boolean boz = false;
    public boolean inv = false;
    public boolean ench = false;
    public boolean cyl = false;
    public boolean graphBoz = false;
    public boolean burk = false;
    public boolean resume = false;
    public int choice = 4;
    public boolean answerMode = false;
    private final String[] modeNames = {"Pro Calculator", "Equation Solver", "Integral Solver", "Function Solver",
            "System Solver", "Graph Plotter"};
    public int length;
    public int rhsStart;
    public int matchIndex;

    /**
     * Copies the text from start up to a separator or line end into editLine and ends it with
     * '\n'. With trimToParen, the backward scan starts at the slot just past the copied text. The
     * last ')' it finds is replaced by '\n', so "d(x^2)" is kept as "d(x^2". trimToParen is reset,
     * so it affects a single call.
     */
    private void readSecondOperand(int start) {
        int count = 0;
        while (inputBuffer[start] != separatorChar && inputBuffer[start] != '\r' && inputBuffer[start] != '\f') {
            editLine[count] = inputBuffer[start];
            start++;
            count++;
        }
        if (trimToParen) {
            // cut the copied text back to its last closing parenthesis
            while (editLine[count] != ')') count--;
            trimToParen = false;
        }
        editLine[count] = '\n';
        editExpr = new String(editLine);
    }

    /**
     * Ends an "until" test of the innermost repeat. parseArgument gets the operator character, and
     * leftValue and rightValue are compared after it returns. A true test pops the loop
     * (repeatDepth--). A false one sets bodyStart to the stored loop start and raises repeatJump.
     * If no operator appears before the line end, nothing changes.
     */
    private void evaluateComparison(Graphics graphics, int start) {
        int i = start;

        while ((inputBuffer[start] != '>') && (inputBuffer[start] != '<') && (inputBuffer[start] != '!') &&
                (inputBuffer[start] != '\r') && (inputBuffer[start] != '\f') && (inputBuffer[start] != '=')) start++;

        if (inputBuffer[start] == '>') {
            if (inputBuffer[start + 1] == '=') {
                parseArgument(graphics, i, '>');
                if (errorRaised) {
                    return;
                }
                if (leftValue > rightValue || leftValue == rightValue) {
                    repeatDepth--;
                } else {
                    bodyStart = repeatStarts[repeatDepth];
                    repeatJump = true;
                }
            } else {
                parseArgument(graphics, i, '>');
                if (errorRaised) {
                    return;
                }
                if (leftValue > rightValue) {
                    repeatDepth--;
                } else {
                    bodyStart = repeatStarts[repeatDepth];
                    repeatJump = true;
                }
            }
        } else if (inputBuffer[start] == '<') {
            if (inputBuffer[start + 1] == '=') {
                parseArgument(graphics, i, '<');
                if (errorRaised) return;
                if (leftValue < rightValue || leftValue == rightValue) {
                    repeatDepth--;
                } else {
                    bodyStart = repeatStarts[repeatDepth];
                    repeatJump = true;
                }
            } else {
                parseArgument(graphics, i, '<');
                if (errorRaised) {
                    return;
                }
                if (leftValue < rightValue) {
                    repeatDepth--;
                } else {
                    bodyStart = repeatStarts[repeatDepth];
                    repeatJump = true;
                }
            }
        } else {
            if (inputBuffer[start] == '!') {
                if (inputBuffer[start + 1] == '=') {
                    parseArgument(graphics, i, '!');
                    if (errorRaised) {
                        return;
                    }
                    if (leftValue == rightValue) {
                        bodyStart = repeatStarts[repeatDepth];
                        repeatJump = true;
                    } else {
                        repeatDepth--;
                    }
                }
            } else {
                if (inputBuffer[start] == '=') {
                    parseArgument(graphics, i, '=');
                    if (errorRaised) {
                        return;
                    }
                    if (leftValue == rightValue) {
                        repeatDepth--;
                    } else {
                        bodyStart = repeatStarts[repeatDepth];
                        repeatJump = true;
                    }
                }
            }
        }
    }

    /**
     * Looks in altBuf1 for the line defining the name held in codeBuf, up to its '\n'. Returns
     * true with lineStart at that line's first character, and false on reaching '\f'. Scanning
     * begins at index 1, and a mismatch skips the rest of the line, so only names at a line start
     * can match.
     */
    private boolean findPattern() {
        boolean middle = false;
        pos = 1;
        matchIndex = 0;

        while (altBuf1[pos] != '\f' && codeBuf[matchIndex] != '\n') {
            if (altBuf1[pos] == codeBuf[matchIndex]) {
                middle = true;
                matchIndex++;
            } else {
                middle = false;
            }
            if (!middle) {
                while (altBuf1[pos] != '\r' && altBuf1[pos] != '\f' && pos <= bufferSize2) {
                    pos++;
                }
                if (altBuf1[pos] == '\f') {
                    return false;
                }
                matchIndex = 0;
            }
            // A full name match counts only when the next character is assignChar. Otherwise the
            // stored name merely starts with the wanted one, as "ab" against "abc=1", and the rest
            // of that line is skipped.
            if (middle && codeBuf[matchIndex] == '\n' && altBuf1[pos] != '\f' && altBuf1[pos + 1] != assignChar) {
                while (altBuf1[pos] != '\r' && altBuf1[pos] != '\f' && pos <= bufferSize2) {
                    pos++;
                }
                if (altBuf1[pos] == '\f') {
                    return false;
                }
                matchIndex = 0;
                middle = false;
            }
            pos++;
        }

        // The loop exits one step past the last matched character, so pos is moved back onto it
        // before scanning back to the start of the line.
        pos--;
        if (middle && codeBuf[matchIndex] == '\n') {
            // go back to the start of the matched line
            while (altBuf1[pos] != '\t' && altBuf1[pos] != '\r') {
                pos--;
            }
            pos++;
            lineStart = pos;
            return true;
        }
        return false;
    }

    /**
     * Stores valueChars as the value of the name in codeBuf. An existing line gets its value
     * replaced in place: the text after it is saved in tailBuf and copied back. Otherwise
     * "name=value\r" is appended at the '\f'. In both cases '\f' is rewritten at the new end, e.g.
     * "x=5\r" with "12\n" becomes "x=12\r". altBuf1 and tailBuf must have room for the longer
     * text, since no length is checked here.
     */
    private void storeLiteralVar(Graphics graphics) {
        if (findPattern()) {
            pos = lineStart;
            // The value starts after the first literal '=' of the line, not after assignChar.
            while (altBuf1[pos] != '=') {
                pos++;
            }
            pos++;
            valueStart = pos;
            index = pos;
            while (altBuf1[index] != '\r' && altBuf1[index] != '\f') {
                index++;
            }
            pos = index;
            index = 0;
            // keep the rest of the buffer after the old value
            while (altBuf1[pos] != '\f') {
                tailBuf[index] = altBuf1[pos];
                index++;
                pos++;
            }
            tailBuf[index] = '\f';
            pos = valueStart;

            index = 0;
            while (valueChars[index] != '\n') {
                altBuf1[pos] = valueChars[index];
                index++;
                pos++;
            }
            index = 0;
            while (tailBuf[index] != '\f') {
                altBuf1[pos] = tailBuf[index];
                index++;
                pos++;
            }
        } else {
            pos = 0;
            while (altBuf1[pos] != '\f') {
                pos++;
            }
            index = 0;

            while (codeBuf[index] != '\n') {
                altBuf1[pos] = codeBuf[index];
                pos++;
                index++;
            }
            altBuf1[pos] = '=';
            pos++;
            index = 0;

            while (valueChars[index] != '\n') {
                altBuf1[pos] = valueChars[index];
                index++;
                pos++;
            }
            altBuf1[pos] = '\r';
            pos++;
        }

        altBuf1[pos] = '\f';
    }

    /**
     * Evaluates the whole input, from index 1 to '\f', as one expression and draws the result on
     * the cursor row. Every variable reported by findVariable must have a definition. The first
     * one without a definition sets errorRaised, with the name in codeBuf and " not defined" shown in
     * red on a yellow band.
     */
    private void drawAnswer(Graphics graphics) {
        rhsStart = 1;
        codeBuf[0] = 'a';
        codeBuf[1] = 'n';
        codeBuf[2] = 's';
        codeBuf[3] = '\n';
        nameText = new String(codeBuf);
        lineIndex = 0;

        pos = 1;
        index = 0;

        while (inputBuffer[pos] != '\f') {
            editLine[index] = inputBuffer[pos];
            pos++;
            index++;
        }

        editLine[index] = '\n';
        editExpr = new String(editLine);

        while (findVariable(lineIndex)) {
            if (findAssignment()) {
                rebuildExpression();
                continue;
            }

            // the variable has no definition
            errorMessage = (" not defined");

            graphics.setColor(0xf0f000);
            graphics.fillRect(0, answerY, getWidth(), this.font.getHeight());

            graphics.setColor(0xff0000);
            drawX = 0;
            pos = 0;
            while (codeBuf[pos] != '\n') {
                graphics.drawChar(codeBuf[pos], drawX, answerY, Graphics.LEFT | Graphics.TOP);
                drawX += this.font.charWidth(codeBuf[pos]);
                pos++;
            }
            graphics.drawString(errorMessage, drawX, answerY, Graphics.LEFT | Graphics.TOP);
            return;
        }

        // Cleared here so that only an error from composeLabel is shown.
        errorRaised = false;
        composeLabel(graphics);
        graphics.setColor(0xf0f000);
        graphics.fillRect(0, answerY, getWidth(), this.font.getHeight());
        if (errorRaised) {
            graphics.setColor(0xff0000);
            graphics.drawString(errorText, 0, answerY, Graphics.LEFT | Graphics.TOP);
            return;
        }
        graphics.setColor(0x00ff);

        pos = 0;
        drawX = 0;
        while (valueChars[pos] != '\n') {
            drawX += this.font.charWidth(valueChars[pos]);
            pos++;
        }
        // A result wider than the screen keeps its exponent. Mantissa characters before 'E' are
        // dropped until the measured width fits, then the 'E' part is moved left, so digits are
        // cut, not rounded. Without an 'E', valueText is drawn as is and the screen clips it.
        if (drawX > getWidth()) {
            pos = 0;

            while (valueChars[pos] != '\n' && valueChars[pos] != 'E') pos++;
            index = pos - 1;
            if (valueChars[pos] == 'E') {
                // shorten the mantissa so the exponent still fits on screen
                while (drawX > getWidth()) {
                    drawX -= this.font.charWidth(valueChars[index]);
                    index--;
                }
                // The exponent goes after the last kept digit.
                index++;
                while (valueChars[pos] != '\n') {
                    valueChars[index] = valueChars[pos];
                    index++;
                    pos++;
                }
                valueChars[index] = '\n';
                index = 0;
                drawX = 0;
                while (valueChars[index] != '\n') {
                    graphics.drawChar(valueChars[index], drawX, answerY,
                            Graphics.LEFT | Graphics.TOP);
                    drawX += this.font.charWidth(valueChars[index]);
                    index++;
                }
            } else
                graphics.drawString(valueText, 0, answerY, Graphics.LEFT | Graphics.TOP);
        } else
            graphics.drawString(valueText, 0, answerY, Graphics.LEFT | Graphics.TOP);

        // Reached only when no error returned earlier.
        replaceOrAppendDefinition(graphics);
    }

    /*
     * Parses one statement starting at the given position and dispatches it
     * by the character that follows its leading identifier.
     */
    private void parseStatement(Graphics graphics, int start) {
        // In answerMode the whole input is one expression and no statement is parsed.
        if (answerMode) {
            drawAnswer(graphics);
            return;
        }

        int fx = start;
        if (inputBuffer[fx] == '\r') {
            endOfStatements = true;
            fieldIndex = fx;
            return;
        }
        while ((inputBuffer[fx] == spaceChar) || (inputBuffer[fx] == separatorChar)
                || (inputBuffer[fx] == '{')) fx++;
        int ix = fx;
        // Keeps the start of the identifier so later errors can point at it.
        statementStart = ix;
        int xFilled = 0;
        identifier = "";

        // Identifiers take only lowercase letters, digits and '_'. Any other character ends the
        // name and selects the statement kind in the switch below.
        while (((inputBuffer[fx] >= 'a') && (inputBuffer[fx] <= 'z')) ||
                ((inputBuffer[fx] >= '0') && (inputBuffer[fx] <= '9')) || (inputBuffer[fx] == '_')) {
            identifier = identifier + inputBuffer[fx];
            fx++;
        }

        while (inputBuffer[fx] == spaceChar) {
            fx++;
        }
        fieldIndex = fx;
        switch (inputBuffer[fx]) {
            case '\f':
                // An empty statement at the end of the text only sets endOfStatements. A name with
                // nothing after it is an error.
                if (identifier.equals("")) {
                    endOfStatements = true;
                    return;
                }
                errorMessage = (" missing assignement(=)");
                readName(graphics, ix);
                return;
            case '\r':
                if (identifier.equals("repeat")) {
                    while (inputBuffer[fx] == spaceChar) fx++;
                    if (inputBuffer[fx] != '\r') {
                        if (inputBuffer[fx] == '\f') {
                            return;
                        }
                        errorMessage = ("   'repeat should be alone");
                        setErrorMessage();
                        errorRaised = true;
                        return;
                    }
                    // Pushes the start of the following line as the loop body, which until jumps
                    // back to while its test fails.
                    repeatDepth++;
                    repeatStarts[repeatDepth] = fx + 1;
                    return;
                }
                // An empty line: fieldIndex is moved past its '\r'.
                if (identifier.equals("")) {
                    endOfStatements = true;
                    fieldIndex++;
                    return;
                }
                errorMessage = (" missing assignement(=)");
                readName(graphics, ix);
                return;
            case '"':
                endOfStatements = true;
                return;
            case '(':
                if (identifier.equals("")) {
                    errorMessage = "function's name not valid ";
                    readName(graphics, ix);
                    errorRaised = true;
                    return;
                } else if (identifier.equals("until")) {
                    if (repeatDepth > 0) evaluateComparison(graphics, fx);
                    else {
                        errorMessage = ("   'until without repeat");
                        setErrorMessage();
                        errorRaised = true;
                    }
                } else parseIdentifierStatement(graphics, fx);
                return;
            case '*':
            case '+':
            case '-':
            case '/':
                // A name followed by an operator, as in "x+=1". Any '=' later on the line passes
                // this check.
                if (lacksEquals(fx)) {
                    errorMessage = "missing assignement (=) ";
                    readName(graphics, ix);
                    errorRaised = true;
                    return;
                }
                parseValue(graphics, fx);
                return;
            case ':': {
                while (inputBuffer[++fx] == spaceChar) ;
                if (inputBuffer[fx] == assignChar) {
                    colonPos = fx;
                    int length = identifier.length();
                    codeBuf = new char[bufferSize];
                    identifier.getChars(0, length, codeBuf, 0);
                    codeBuf[length] = '\n';
                    nameText = new String(codeBuf);
                    dispatchDefinition(graphics);
                } else
                    parseStatement(graphics, ++fieldIndex);
                return;
            }
            case '=':
                if (identifier.equals("")) {
                    errorMessage = ("   'no variable or function to be assigned");
                    setErrorMessage();
                    errorRaised = true;
                    return;
                } else if ((identifier.charAt(0) >= 'a') && (identifier.charAt(0) <= 'z')) {
                    int valuePos = fx + 1;
                    while (inputBuffer[valuePos] == spaceChar) valuePos++;
                    // Text between '<' and '>' is stored as the value verbatim, without
                    // evaluation. Without a '>', the copy stops at a separator or at the line end.
                    if (inputBuffer[valuePos] == '<') {
                        // value given literally between '<' and '>'
                        valuePos++;
                        int outIndex = 0;
                        while (inputBuffer[valuePos] != separatorChar && inputBuffer[valuePos] != '\r'
                                && inputBuffer[valuePos] != '\f' && inputBuffer[valuePos] != '>') {
                            valueChars[outIndex] = inputBuffer[valuePos];
                            valuePos++;
                            outIndex++;
                        }
                        valueChars[outIndex] = '\n';
                        int length = identifier.length();
                        codeBuf = new char[bufferSize];
                        identifier.getChars(0, length, codeBuf, 0);
                        codeBuf[length] = '\n';
                        nameText = new String(codeBuf);
                        storeLiteralVar(graphics);
                        return;
                    }
                    // equalsPos is the character before '=', which may be a space. colonPos is the
                    // '=' itself and rhsStart the first character of the right side.
                    equalsPos = fx - 1;
                    colonPos = equalsPos + 1;
                    rhsStart = fx + 1;
                    nameText = extractText(ix, this.equalsPos);
                    parseEquationTail(graphics, fx);
                    if (errorRaised) return;
                    if (nonNumericValue) {
                        replaceOrAppendDefinition(graphics);
                        return;
                    }
                    if (swapStoredValue) {
                        swapDefinitionPart(graphics);
                    }
                } else {
                    errorMessage = ("should start with letter");
                    readName(graphics, ix);
                    errorRaised = true;
                }
                return;
            case '[': {
                if (lacksEquals(fx)) {
                    errorMessage = "missing assignement (=) ";
                    readName(graphics, ix);
                    errorRaised = true;
                    return;
                }
                assigningElement = true;
                int closePos = fx;
                // editLine gets the bracket text including '[', plus the closing ']', e.g.
                // "[i+1]". prepareAssignment appends it to the name.
                editLine = new char[bufferSize];
                pos = 0;
                while (inputBuffer[closePos] != ']' && inputBuffer[closePos] != '\r'
                        && inputBuffer[closePos] != '\f') {
                    editLine[pos] = inputBuffer[closePos];
                    closePos++;
                    pos++;
                }
                if (inputBuffer[closePos] != ']') {
                    errorMessage = ("  ']' expected");
                    setErrorMessage();
                    errorRaised = true;
                    return;
                }
                editLine[pos] = ']';
                pos++;
                editLine[pos] = '\n';
                editExpr = new String(editLine);
                int next = closePos + 1;
                while (inputBuffer[next] == spaceChar) next++;
                if (inputBuffer[next] == ':') {
                    do {
                        next++;
                    } while (inputBuffer[next] == spaceChar);
                    if (inputBuffer[next] != '=') {
                        errorMessage = ("   'Syntax Error");
                        setErrorMessage();
                        errorRaised = true;
                        return;
                    }
                    assigningElement = false;
                    prepareAssignment(fx);
                    dispatchDefinition(graphics);
                    return;
                }
                // Reaching here with neither ':' nor '=' after ']' means an operator assignment
                // such as "a[1]+=2", since an '=' on the line was already required above.
                if (inputBuffer[next] != '=') {
                    assigningElement = false;
                    parseValue(graphics, closePos);
                    return;
                }
                processBrackets(graphics);
                prepareAssignment(fx);
                while (inputBuffer[rhsStart] == spaceChar) {
                    rhsStart++;
                }
                // A non-empty right side is copied up to a separator, a line end or '}' and is
                // evaluated by parseVarStatement. An empty one goes to parseEquationTail.
                if (inputBuffer[rhsStart] != '\r' && inputBuffer[rhsStart] != '\f') {
                    editLine = new char[bufferSize];
                    pos = 0;
                    int src = rhsStart;
                    while (inputBuffer[src] != separatorChar && inputBuffer[src] != '\r'
                            && inputBuffer[src] != '\f' && inputBuffer[src] != '}') {
                        editLine[pos] = inputBuffer[src];
                        src++;
                        pos++;
                    }
                    editLine[pos] = '\n';
                    editExpr = new String(editLine);
                    parseVarStatement(graphics, fx);
                    return;
                }
                parseEquationTail(graphics, fx);
                return;
            }
            case '{':
                // Only "else" may be followed by '{'.
                if (identifier.equals("else")) skipElse(fx);
                else {
                    errorMessage = ("   'Syntax Error");
                    setErrorMessage();
                    errorRaised = true;
                }
                return;
            case '}':
                fieldIndex++;
                return;
            default:
                if ((identifier.equals("until"))) {
                    if (repeatDepth > 0) evaluateComparison(graphics, fx);
                    else {
                        errorMessage = ("   'until without repeat");
                        setErrorMessage();
                        errorRaised = true;
                    }
                    return;
                } else if ((identifier.equals("repeat"))) {
                    while (inputBuffer[fx] == spaceChar) fx++;
                    if (inputBuffer[fx] == ';') {
                        // Here the body starts right after the ';'.
                        repeatDepth++;
                        repeatStarts[repeatDepth] = fx + 1;
                    } else if (inputBuffer[fx] != '\f') {
                        errorMessage = ("   'repeat should be alone");
                        setErrorMessage();
                        errorRaised = true;
                    }
                    return;
                } else if ((identifier.equals("goto"))) {
                    this.readIdentifier(graphics, fx);
                    if (!this.gotoLabelFound) {
                        errorMessage = ("  'Etiket does not exist");
                        setErrorMessage();
                        errorRaised = true;
                    }
                } else {
                    errorMessage = ("   'Unexpected token");
                    setErrorMessage();
                    errorRaised = true;
                }
        }
    }

    /**
     * Builds the name of the assigned element from the identifier and the
     * bracket text, and moves to the '=' that follows it.
     */
    private void prepareAssignment(int index) {
        int bx;
        // Example: identifier "a" with editExpr "[2]" gives "a[2]" in commandBuffer and codeBuf.
        // codeBuf is written in place, so it must already be long enough. colonPos becomes the
        // first '=' from index, so for ":=" it is the '=' of that pair.
        int length = identifier.length();
        commandBuffer = new char[bufferSize];
        identifier.getChars(0, length, commandBuffer, 0);
        commandBuffer[length] = '\n';

        bx = 0;
        while (commandBuffer[bx] != '\n') bx++;
        pos = 0;
        while (editExpr.charAt(pos) != '\n') {
            commandBuffer[bx] = editExpr.charAt(pos);
            pos++;
            bx++;
        }
        commandBuffer[bx] = '\n';
        if (errorRaised) return;

        while (inputBuffer[index] != '=') index++;
        this.colonPos = index;
        rhsStart = index + 1;

        bx = 0;
        while (commandBuffer[bx] != '\n') {
            codeBuf[bx] = commandBuffer[bx];
            bx++;
        }
        codeBuf[bx] = '\n';
        nameText = new String(codeBuf);
    }

    /**
     * Returns true when no '=' appears before the next '\r' or '\f'.
     */
    private boolean lacksEquals(int index) {
        while (inputBuffer[index] != '=' && inputBuffer[index] != '\r' && inputBuffer[index] != '\f')
            index++;
        if (inputBuffer[index] != '=') {
            return true;
        }
        return false;
    }

    /**
     * Evaluates the right side under the temporary name "va", then restores the element name from
     * commandBuffer. prepareAssignment must therefore have filled commandBuffer first.
     */
    private void parseVarStatement(Graphics graphics, int index) {
        int bx;

        codeBuf = new char[bufferSize];

        codeBuf[0] = 'v';
        codeBuf[1] = 'a';
        codeBuf[2] = '\n';
        nameText = new String(codeBuf);
        assigningElement = false;
        parseEquationTail(graphics, index);

        if (errorRaised) return;
        bx = 0;
        while (commandBuffer[bx] != '\n') {
            codeBuf[bx] = commandBuffer[bx];
            bx++;
        }
        codeBuf[bx] = '\n';
        nameText = new String(codeBuf);

        storeElementVar(graphics);
    }

    /**
     * errorChars receives the message, its '\n', and a second '\n' at index length, so it must hold
     * length + 1 characters. errorRaised is set here as well.
     */
    private void setErrorMessage() {
        errorText = errorMessage + '\n';
        length = errorText.length();
        errorText.getChars(0, length, errorChars, 0);
        errorChars[length] = '\n';
        errorRaised = true;
    }

    /**
     * index is just past the opening '('. nesting counts nested pairs: "f(g(x))=" goes 1, 2, 1,
     * 0 at the last ')'. Both branches get bx, the position just after '('.
     */
    private void parseParenthesized(Graphics graphics, int index) {
        int nesting = 1;
        int bx = index;

        while (true) {
            if (inputBuffer[index] != ')' && inputBuffer[index] != '(' && inputBuffer[index] != '\r'
                    && inputBuffer[index] != '\f') {
                index++;
                continue;
            }
            if (inputBuffer[index] == '\r' || inputBuffer[index] == '\f') {
                errorMessage = ("  ')' expected");
                setErrorMessage();
                errorRaised = true;
                return;
            } else if (inputBuffer[index] == '(')
                nesting++;
            else if ((--nesting) == 0) {
                // matching ')' found: an '=' after it makes this a function definition
                do {
                    index++;
                } while (inputBuffer[index] == spaceChar);
                if (inputBuffer[index] == '=') callFunction(graphics, bx);
                else parseValue(graphics, bx);
                return;
            }
            index++;
        }
    }

    /**
     * "if" goes to evalIf. Any other name needs an '=' on its line.
     */
    private void parseIdentifierStatement(Graphics graphics, int index) {
        if (identifier.charAt(0) >= 'a' && identifier.charAt(0) <= 'z') {
            if (identifier.equals("if")) evalIf(graphics, index);
            else {
                if (lacksEquals(index)) {
                    errorMessage = ("  'missing assignement '='");
                    setErrorMessage();
                    return;
                }
                // Steps past the '(' because parseParenthesized starts at depth 1.
                index++;
                parseParenthesized(graphics, index);
            }
        } else {
            errorMessage = ("should start with leter");
            readName(graphics, statementStart);
            errorRaised = true;
        }
    }
    public boolean inserting = false;
    public int mode;
    public boolean shifted = false;
    public boolean capsLock = false;
    public boolean paused = false;
    public boolean finished = false;
    public boolean hasError = false;
    private int keyCursor;
    public int identEnd;
    public int suffixLength;
    public int messageLength;
    public int identLength;
    public int nameLength;
    public int exprOffset;
    public int readPos;
    public int writePos;
    public int textWidth;
    public int copyPos;
    public int matchPos;

    /** Stores the current name and result in the variable list, replacing the value of an existing entry. */
    private void storeElementVar(Graphics graphics) {
        if (findParamMatch()) {
            for (readPos = lineStart; allBuf[readPos] != '='; readPos++) {}
            readPos++;
            valueStart = readPos;
            // The old value ends at the entry's '\r', or at '\f' for an unterminated last entry.
            for (writePos = readPos; allBuf[writePos] != '\r' && allBuf[writePos] != '\f'; writePos++) {}
            readPos = writePos;
            writePos = 0;
            // keep everything after the old value
            while (allBuf[readPos] != '\f') {
                tailBuf[writePos] = allBuf[readPos];
                writePos++;
                readPos++;
            }
            tailBuf[writePos] = '\f';
            // The tail is saved first because a longer new value would overwrite it. Example: list
            // "a=1\rb=2\r", storing 10 for a, keeps "\rb=2\r" and gives "a=10\rb=2\r".
            readPos = valueStart;
            writePos = 0;
            while (valueChars[writePos] != '\n') {
                allBuf[readPos] = valueChars[writePos];
                writePos++;
                readPos++;
            }
            writePos = 0;
            while (tailBuf[writePos] != '\f') {
                allBuf[readPos] = tailBuf[writePos];
                writePos++;
                readPos++;
            }
        } else {
            // append "name=value\r" at the end of the list
            for (readPos = 0; allBuf[readPos] != '\f'; readPos++) {}
            for (writePos = 0; codeBuf[writePos] != '\n'; writePos++) {
                allBuf[readPos] = codeBuf[writePos];
                readPos++;
            }
            allBuf[readPos] = '=';
            readPos++;
            writePos = 0;
            while (valueChars[writePos] != '\n') {
                allBuf[readPos] = valueChars[writePos];
                writePos++;
                readPos++;
            }
            allBuf[readPos] = '\r';
            readPos++;
        }
        // Re-terminates the list, which also cuts off leftovers when the new value is shorter.
        allBuf[readPos] = '\f';
        readPos = 0;
        // textWidth becomes the pixel width of the whole list in the current font.
        textWidth = 0;
        while (allBuf[readPos] != '\f') {
            textWidth += font.charWidth(allBuf[readPos]);
            readPos++;
        }
    }

    /** Evaluates the editExpr of the line around the given position. */
    private void parseValue(Graphics graphics, int start) {
        // A '\r', '\t' or separatorChar must precede start, or the index goes below zero.
        for (; inputBuffer[start] != '\r' && inputBuffer[start] != '\t' && inputBuffer[start] != separatorChar; start--) {}
        start++;
        int length = 0;
        editLine = new char[bufferSize];
        for (; inputBuffer[start] != '\r' && inputBuffer[start] != assignChar && inputBuffer[start] != '\f'; start++) {
            editLine[length] = inputBuffer[start];
            length++;
        }
        editLine[length] = '\n';
        // Only a line containing assignChar is evaluated; the editExpr is the inputBuffer before it.
        if (inputBuffer[start] == assignChar) {
            this.colonPos = start;
            editExpr = new String(editLine);
            evaluateExpression(graphics);
            // An errorText from evaluateExpression leaves the inputBuffer unchanged.
            if (errorRaised) {
                return;
            }
            // A NaN result is never written.
            if (!Double.isNaN(result)) {
                readPos = 0;
                for (writePos = 0; valueChars[writePos] != '\n'; writePos++) {
                    fnBuf[readPos] = valueChars[writePos];
                    readPos++;
                }
                fnBuf[readPos] = '\r';
                if (scriptRunning) {
                    assignEnd = this.colonPos;
                    rebuildLine(graphics);
                    return;
                }
                insertFnBuf(graphics);
            }
        }
    }

    /** Reads the identifier starting at the given position. */
    private void readIdentifier(Graphics graphics, int pos) {
        int length = 0;
        // Only lowercase letters and digits belong to an identifier.
        while (inputBuffer[pos] >= '0' && inputBuffer[pos] <= '9' || inputBuffer[pos] >= 'a' && inputBuffer[pos] <= 'z') {
            digitBuf[length] = inputBuffer[pos];
            pos++;
            length++;
        }
        digitBuf[length] = '\n';
        // Outside inline mode gotoLabelFound keeps its previous value.
        if (scriptRunning) {
            gotoLabelFound = findFunction(graphics);
        }
    }

    /** Inserts the value buffer into the inputBuffer at the insert position. */
    private void rebuildBuffer() {
        int dst = 0;
        textWidth = 0;
        // Pure insertion: inputBuffer from assignEnd on is shifted right and nothing is replaced.
        for (; dst <= this.assignEnd - 1; dst++) {
            lineBuffer[dst] = inputBuffer[dst];
        }
        writePos = 0;
        while (fnBuf[writePos] != '\r') {
            lineBuffer[dst] = fnBuf[writePos];
            writePos++;
            dst++;
        }
        for (int src = this.assignEnd; inputBuffer[src] != '\f'; src++) {
            lineBuffer[dst] = inputBuffer[src];
            dst++;
        }
        lineBuffer[dst] = '\f';
        int i;
        for (i = 0; lineBuffer[i] != '\f'; i++) {
            inputBuffer[i] = lineBuffer[i];
        }
        inputBuffer[i] = '\f';
    }

    /** Reads a call "name(number)" ending before the given position; false if the argument is not a number. */
    private boolean parseFunctionHeader(int end) {
        int pos = end;
        do {
            // Walks back to a line start, tab, '<', '>' or '=', so the name is the inputBuffer between it
            // and '('.
            pos--;
        } while (inputBuffer[pos] != '\t' && inputBuffer[pos] != '\r' && inputBuffer[pos] != '<' && inputBuffer[pos] != '>' && inputBuffer[pos] != '='
                && inputBuffer[pos] != separatorChar);
        pos++;
        int nameEnd = 0;
        nameLength = 0;
        for (; inputBuffer[pos] != '('; pos++) {
            if (inputBuffer[pos] != spaceChar) {
                codeBuf[nameEnd] = inputBuffer[pos];
                nameLength++;
                nameEnd++;
            }
        }
        codeBuf[nameEnd] = '\n';
        int valueEnd = 0;
        do {
            pos++;
        } while (inputBuffer[pos] == spaceChar);
        // Only an argument starting with a digit, '+' or '-' is accepted; codeBuf is overwritten
        // even when false is returned. Example: "y = f( 12 )" gives name f and value 12, spaces
        // dropped.
        if (inputBuffer[pos] >= '0' && inputBuffer[pos] <= '9' || inputBuffer[pos] == '+' || inputBuffer[pos] == '-') {
            for (; inputBuffer[pos] != ')'; pos++) {
                if (inputBuffer[pos] != spaceChar) {
                    fnBuf[valueEnd] = inputBuffer[pos];
                    valueEnd++;
                }
            }
            fnBuf[valueEnd] = '\r';
            return true;
        }
        return false;
    }

    /** Returns the position of the last character of the line that contains the given position. */
    private int findLineEnd(int start) {
        int pos;
        for (pos = start; inputBuffer[pos] != '\r' && inputBuffer[pos] != separatorChar && inputBuffer[pos] != '\f'; pos++) {}
        // Steps back off the terminator, so start - 1 is returned when start is already on it.
        pos--;
        return pos;
    }

    /** Reads the name at the given position and builds the errorText for it. */
    private void readName(Graphics graphics, int start) {
        int pos = start;
        for (writePos = 0; inputBuffer[pos] != '=' && inputBuffer[pos] != '\r' && inputBuffer[pos] != '\f' && inputBuffer[pos] != spaceChar
                && inputBuffer[pos] != separatorChar; writePos++) {
            codeBuf[writePos] = inputBuffer[pos];
            pos++;
        }
        codeBuf[writePos] = '\n';
        buildNameError();
    }

    /** Builds errorText: prefix, defaultInput, name, defaultInput, suffix. */
    private void buildNameError() {
        readPos = 0;
        for (writePos = 0; readPos <= namePrefix.length() - 1; writePos++) {
            errorChars[writePos] = namePrefix.charAt(readPos);
            readPos++;
        }
        // Only the first character of defaultInput is used.
        errorChars[writePos] = defaultInput.charAt(0);
        writePos++;
        readPos = 0;
        while (codeBuf[readPos] != '\n') {
            errorChars[writePos] = codeBuf[readPos];
            readPos++;
            writePos++;
        }
        errorChars[writePos] = defaultInput.charAt(0);
        suffixLength = errorMessage.length();
        writePos++;
        for (readPos = 0; readPos != suffixLength; readPos++) {
            errorChars[writePos] = errorMessage.charAt(readPos);
            writePos++;
        }
        errorChars[writePos] = '\n';
        // The string spans the whole buffer, including '\n' and older characters past it, so
        // readers stop at '\n'.
        errorText = new String(errorChars);
        errorRaised = true;
    }

    /** Builds "name=editExpr\t" and stores it. */
    private void composeLabel(Graphics graphics) {
        int src = 0;
        int dst = 0;
        // nameText and editExpr must each contain '\n', or charAt runs past their end.
        while (nameText.charAt(src) != '\n') {
            assignBuf[dst] = nameText.charAt(src);
            src++;
            dst++;
        }
        assignBuf[dst] = '=';
        dst++;
        for (int exprPos = 0; editExpr.charAt(exprPos) != '\n'; exprPos++) {
            assignBuf[dst] = editExpr.charAt(exprPos);
            dst++;
        }
        // The entry ends with '\t', one of the boundaries the line scans accept.
        assignBuf[dst] = '\t';
        assignSource = new String(assignBuf);
        evaluateEquation(graphics);
    }

    /** Builds "name=editExpr\t" and stores it. */
    private void composeLabelCopy(Graphics graphics) {
        // Same steps as composeLabel; a change to one applies to both.
        int src = 0;
        int dst = 0;
        while (nameText.charAt(src) != '\n') {
            assignBuf[dst] = nameText.charAt(src);
            src++;
            dst++;
        }
        assignBuf[dst] = '=';
        dst++;
        for (int exprPos = 0; editExpr.charAt(exprPos) != '\n'; exprPos++) {
            assignBuf[dst] = editExpr.charAt(exprPos);
            dst++;
        }
        assignBuf[dst] = '\t';
        assignSource = new String(assignBuf);
        evaluateEquation(graphics);
    }

    /** Copies the stored value of the found variable into the inputBuffer at the evaluation position. */
    private void replaceValue(Graphics graphics) {
        // lineStart must come from a successful findAssignment.
        for (readPos = lineStart; editBuffer[readPos] != '='; readPos++) {}
        readPos++;
        valueStart = readPos;
        readPos = 0;
        for (writePos = valueStart; editBuffer[writePos] != '\r' && editBuffer[writePos] != '\f'; writePos++) {
            fnBuf[readPos] = editBuffer[writePos];
            readPos++;
        }
        fnBuf[readPos] = '\r';
        assignEnd = colonPos;
        rebuildLine(graphics);
    }

    /** Reads the letters and digits of the editExpr from the given position. */
    private String readIdentifierAt(int pos) {
        String s = "";
        for (; editExpr.charAt(pos) != '\n' && editExpr.charAt(pos) >= 'a' && editExpr.charAt(pos) <= 'z'
                || editExpr.charAt(pos) != '\n' && editExpr.charAt(pos) >= '0' && editExpr.charAt(pos) <= '9'; pos++) {
            s = new StringBuffer().append(s).append(editExpr.charAt(pos)).toString();
        }
        this.identEnd = pos;
        return s;
    }

    /** Finds the first variable name in the editExpr and puts it into the name buffer. */
    private boolean findVariable(int start) {
        scanning = true;
        String s = "";
        int pos = 0;
        while (scanning) {
            if (editExpr.charAt(pos) == '\n') {
                scanning = false;
            } else if (editExpr.charAt(pos) == 'e') {
                for (; editExpr.charAt(pos) >= 'a' && editExpr.charAt(pos) <= 'z' && editExpr.charAt(pos) != '\n'; pos++) {}
                scanning = true;
                pos--;
                s = "";
            } else if (editExpr.charAt(pos) >= 'a' && editExpr.charAt(pos) <= 'z') {
                scanning = false;
                exprOffset = pos;
                String first = new StringBuffer().append(s).append(editExpr.charAt(pos)).toString();
                pos++;
                s = new StringBuffer().append(first).append(readIdentifierAt(pos)).toString();
                for (pos = identEnd; editExpr.charAt(pos) == spaceChar; pos++) {}
                // Only a name followed by an operator, a closing bracket or the end counts; a name
                // before '(' is a call. Example: "sin(x)+1" yields "x".
                if (editExpr.charAt(pos) == '+' || editExpr.charAt(pos) == '-' || editExpr.charAt(pos) == '*'
                        || editExpr.charAt(pos) == '/' || editExpr.charAt(pos) == ')' || editExpr.charAt(pos) == ']'
                        || editExpr.charAt(pos) == '\n') {
                    if (s.equals("pi")) {
                        s = "";
                        scanning = true;
                        // Steps back so the character after pi, possibly the '\n' end, is examined
                        // next instead of skipped.
                        pos--;
                    }
                } else {
                    // followed by something else, e.g. a function call
                    s = "";
                    scanning = true;
                }
            } else {
                scanning = true;
            }
            pos++;
        }
        if (s.equals("")) {
            return false;
        }
        identLength = s.length();
        nameLength = identLength;
        s.getChars(0, identLength, codeBuf, 0);
        codeBuf[identLength] = '\n';
        return true;
    }

    /** Searches the editExpr from the given position for the whole name in the name buffer. */
    private boolean matchName(int pos) {
        int matched = 0;
        int namePos = 0;
        int matchLength = 0;
        for (; editExpr.charAt(pos) != '\n' && codeBuf[namePos] != '\n'; pos++) {
            if (editExpr.charAt(pos) == codeBuf[namePos]) {
                matched = 1;
                namePos++;
                matchLength++;
            } else {
                matched = 0;
                namePos = 0;
                // Restarts one past where this attempt began, since the loop's pos++ follows.
                pos -= matchLength;
                matchLength = 0;
            }
        }
        // Steps back onto the last compared character, so lineIndex is the name's last character.
        pos--;
        // Only the first complete occurrence is tried, and it is accepted only if no lowercase
        // letter or digit follows it; the character before it is not examined. Example: name "ab"
        // in "cab+1" gives exprOffset 1 and lineIndex 2.
        if (matched == 1 && codeBuf[namePos] == '\n' && matchLength == nameLength
                && (editExpr.charAt(pos + 1) < '0' || editExpr.charAt(pos + 1) > '9')
                && (editExpr.charAt(pos + 1) < 'a' || editExpr.charAt(pos + 1) > 'z')) {
            exprOffset = pos - nameLength + 1;
            this.lineIndex = pos;
            return true;
        }
        return false;
    }

    /** Looks up the name buffer in the variable store; sets the line start when found. */
    private boolean findAssignment() {
        int matched = 0;
        this.readPos = 1;
        matchPos = 0;
        while (editBuffer[this.readPos] != '\f' && codeBuf[matchPos] != '\n') {
            if (editBuffer[this.readPos] == codeBuf[matchPos]) {
                matched = 1;
                matchPos++;
            } else {
                matched = 0;
            }
            if (matched == 0) {
                while (editBuffer[this.readPos] != '\r' && editBuffer[this.readPos] != '\f' && this.readPos <= bufferSize) {
                    this.readPos++;
                }
                if (editBuffer[this.readPos] == '\f') {
                    return false;
                }
                matchPos = 0;
            }
            // A full name match counts only when the next stored character is assignChar;
            // otherwise the entry is skipped, so a stored name that merely starts with the wanted
            // one is not taken.
            if (matched == 1 && codeBuf[matchPos] == '\n' && editBuffer[this.readPos] != '\f'
                    && editBuffer[this.readPos + 1] != assignChar) {
                while (editBuffer[this.readPos] != '\r' && editBuffer[this.readPos] != '\f' && this.readPos <= bufferSize) {
                    this.readPos++;
                }
                if (editBuffer[this.readPos] == '\f') {
                    return false;
                }
                matchPos = 0;
                matched = 0;
            }
            this.readPos++;
        }
        this.readPos--;
        if (matched == 1 && codeBuf[matchPos] == '\n') {
            // Walks back to the '\t' or '\r' before the entry; the search starts at index 1, so
            // index 0 must hold one of them for the first entry.
            while (editBuffer[this.readPos] != '\t' && editBuffer[this.readPos] != '\r') {
                this.readPos--;
            }
            this.readPos++;
            lineStart = this.readPos;
            return true;
        }
        return false;
    }

    /** Replaces the matched name in the editExpr with its value from the variable store. */
    private void rebuildExpression() {
        // rebuildFromDefaults reuses lineBuffer without allocating, so it depends on an earlier
        // allocation like this one.
        lineBuffer = new char[2002];
        for (readPos = lineStart; editBuffer[readPos] != '='; readPos++) {}
        readPos++;
        valueStart = readPos;
        readPos = 0;
        for (writePos = valueStart; editBuffer[writePos] != '\r' && editBuffer[writePos] != '\f'; writePos++) {
            fnBuf[readPos] = editBuffer[writePos];
            readPos++;
        }
        fnBuf[readPos] = '\r';
        for (readPos = 0; readPos < exprOffset; readPos++) {
            lineBuffer[readPos] = editExpr.charAt(readPos);
        }
        for (writePos = 0; fnBuf[writePos] != '\r'; writePos++) {
            lineBuffer[readPos] = fnBuf[writePos];
            readPos++;
        }
        // Resumes after the name. Example: "2*x+1" with exprOffset 2, nameLength 1 and value 3.5
        // gives "2*3.5+1".
        for (writePos = exprOffset + nameLength; editExpr.charAt(writePos) != '\n'; writePos++) {
            lineBuffer[readPos] = editExpr.charAt(writePos);
            readPos++;
        }
        lineBuffer[readPos] = '\r';
        for (readPos = 0; lineBuffer[readPos] != '\r'; readPos++) {
            editLine[readPos] = lineBuffer[readPos];
        }
        // editLine is reused, so characters of a longer earlier editExpr remain past the new
        // '\n'.
        editLine[readPos] = '\n';
        editExpr = new String(editLine);
    }

    /** Replaces the matched name in the editExpr with its value from the constant store. */
    private void rebuildFromDefaults() {
        // lineStart must point at the constant's entry in coefficientChars.
        for (readPos = lineStart; coefficientChars[readPos] != '='; readPos++) {}
        readPos++;
        valueStart = readPos;
        readPos = 0;
        for (writePos = valueStart; coefficientChars[writePos] != '\r' && coefficientChars[writePos] != '\f'; writePos++) {
            fnBuf[readPos] = coefficientChars[writePos];
            readPos++;
        }
        fnBuf[readPos] = '\r';
        for (readPos = 0; readPos < exprOffset; readPos++) {
            lineBuffer[readPos] = editExpr.charAt(readPos);
        }
        for (writePos = 0; fnBuf[writePos] != '\r'; writePos++) {
            lineBuffer[readPos] = fnBuf[writePos];
            readPos++;
        }
        for (writePos = exprOffset + nameLength; editExpr.charAt(writePos) != '\n'; writePos++) {
            lineBuffer[readPos] = editExpr.charAt(writePos);
            readPos++;
        }
        lineBuffer[readPos] = '\r';
        for (readPos = 0; lineBuffer[readPos] != '\r'; readPos++) {
            editLine[readPos] = lineBuffer[readPos];
        }
        editLine[readPos] = '\n';
        editExpr = new String(editLine);
    }

    /** Writes the value buffer into the inputBuffer after the insert position, replacing the old value; at most 1998 characters. */
    private void rebuildLine(Graphics graphics) {
        writePos = 0;
        this.readPos = assignEnd;
        int copied = 0;
        // Copies up to and including assignEnd, so the evaluation marker stays in front of the new
        // value.
        for (this.readPos = 0; inputBuffer[this.readPos] != '\f' && this.readPos <= assignEnd; this.readPos++) {
            if (copied < 1998) {
                lineBuffer[writePos] = inputBuffer[this.readPos];
                copied++;
                writePos++;
            }
        }
        // The value follows the marker, and the skip below drops everything up to the line end.
        // Example: a line with 2+3, the marker and an old 4 gets 5 in place of the 4, keeping the
        // line break.
        for (copyPos = 0; fnBuf[copyPos] != '\r'; copyPos++) {
            if (copied < 1998) {
                lineBuffer[writePos] = fnBuf[copyPos];
                copied++;
                writePos++;
            }
        }
        // skip the old value
        while (inputBuffer[this.readPos] != '\f' && inputBuffer[this.readPos] != '\r' && inputBuffer[this.readPos] != separatorChar) {
            this.readPos++;
        }
        for (; inputBuffer[this.readPos] != '\f'; this.readPos++) {
            // Once 1998 characters are copied, the rest of the inputBuffer is dropped and the inputBuffer ends
            // here.
            if (copied >= 1998) {
                lineBuffer[writePos] = '\f';
                copyBack();
                return;
            }
            lineBuffer[writePos] = inputBuffer[this.readPos];
            copied++;
            writePos++;
        }
        lineBuffer[writePos] = '\f';
        copyBack();
    }

    /** Copies the temporary buffer back into the inputBuffer. */
    private void copyBack() {
        this.writePos = 0;
        readPos = 0;
        while (lineBuffer[this.writePos] != '\f') {
            inputBuffer[readPos] = lineBuffer[this.writePos];
            readPos++;
            this.writePos++;
        }
        inputBuffer[readPos] = '\f';
    }

    /** Copies errorText into errorChars. */
    private void loadErrorText() {
        messageLength = errorText.length();
        // errorChars must have room for the errorText plus the '\n'.
        errorText.getChars(0, messageLength, errorChars, 0);
        errorChars[messageLength] = '\n';
        errorRaised = true;
    }
    public double parsedValue;
    public int exprLength;
    public int parserOffset;

    // Inserts the function buffer at the insertion point, keeping the input within its size limit.
    private void insertFnBuf(Graphics graphics) {
        // Splices fnBuf (up to its '\r') into inputBuffer at assignEnd, shifting the rest of the
        // input right. bufIndex ends just after the inserted text, for example assignEnd 3 with
        // fnBuf "sin(\r" gives 7.
        this.bufIndex = this.assignEnd;
        for (this.index = 0; this.fnBuf[this.index] != '\r'; this.index++) {
            this.bufIndex++;
            this.lineBuffer[this.index] = this.fnBuf[this.index];
        }
        for (this.pos = this.assignEnd; this.inputBuffer[this.pos] != '\f'; this.pos++) {
            this.lineBuffer[this.index] = this.inputBuffer[this.pos];
            this.index++;
        }
        // Copies the '\f' terminator as well, so the loop below can stop on it.
        this.lineBuffer[this.index] = this.inputBuffer[this.pos];
        this.pos = this.assignEnd;
        int limit = this.assignEnd;
        for (this.index = 0; this.lineBuffer[this.index] != '\f'; this.index++) {
            // Characters are written only while the running position is below 1998, which keeps
            // the text and its terminator inside the buffer.
            if (limit < 1998) {
                this.inputBuffer[this.pos] = this.lineBuffer[this.index];
                limit++;
                this.pos++;
            }
        }
        this.inputBuffer[this.pos] = '\f';
        drawCounter(graphics);
    }

    private boolean scanValueIsSymbolic() {
        // Scans one value from rhsStart to the end of the line, a separator or '}', and keeps its
        // non-space characters in editLine. The return value is true when any character other than
        // a digit, '.', '+', '-' or 'e' appears.
        this.pos = this.rhsStart;
        this.index = 0;
        this.nonNumericValue = false;
        while (this.inputBuffer[this.pos] != '\r' && this.inputBuffer[this.pos] != '\f'
                && this.inputBuffer[this.pos] != this.separatorChar && this.inputBuffer[this.pos] != '}') {
            if (this.inputBuffer[this.pos] != this.spaceChar) {
                if ((this.inputBuffer[this.pos] < '0' || this.inputBuffer[this.pos] > '9') && this.inputBuffer[this.pos] != '.'
                        && this.inputBuffer[this.pos] != '+' && this.inputBuffer[this.pos] != '-'
                        && this.inputBuffer[this.pos] != 'e') {
                    this.nonNumericValue = true;
                } else if ((this.inputBuffer[this.pos] == '+' || this.inputBuffer[this.pos] == '-')
                        && this.inputBuffer[this.pos - 1] != '=') {
                    this.cursorVisible = true;
                }
                this.editLine[this.index] = this.inputBuffer[this.pos];
                this.index++;
            }
            this.pos++;
        }
        this.editLine[this.index] = '\n';
        this.editExpr = new String(this.editLine);
        if (this.cursorVisible && this.nonNumericValue) {
            this.cursorVisible = false;
        }
        return this.nonNumericValue;
    }

    private String extractText(final int start, final int end) {
        // Copies inputBuffer[start..end], both ends inclusive, into codeBuf without spaces. The
        // returned String wraps the whole array, so read it only up to the first '\n'.
        this.lineBeginIndex = 0;
        for (this.writeIndex = start; this.writeIndex <= end; this.writeIndex++) {
            if (this.inputBuffer[this.writeIndex] != this.spaceChar) {
                this.codeBuf[this.lineBeginIndex] = this.inputBuffer[this.writeIndex];
                this.lineBeginIndex++;
            }
        }
        this.codeBuf[this.lineBeginIndex] = '\n';
        this.nameText = new String(this.codeBuf);
        return this.nameText;
    }

    private void replaceOrAppendDefinition(Graphics graphics) {
        // When the name already has an assignment, only the text between '=' and the line end is
        // replaced by valueChars, and the tail is saved first in tailBuf. For example
        // "a=3\rb=4\f" with result "5.0" becomes "a=5.0\rb=4\f".
        if (this.findAssignment()) {
            for (this.pos = this.lineStart; this.editBuffer[this.pos] != '='; this.pos++) {
            }
            this.pos++;
            this.valueStart = this.pos;
            for (this.index = this.pos; this.editBuffer[this.index] != '\r' && this.editBuffer[this.index] != '\f'; this.index++) {
            }
            this.pos = this.index;
            for (this.index = 0; this.editBuffer[this.pos] != '\f'; this.index++, this.pos++) {
                this.tailBuf[this.index] = this.editBuffer[this.pos];
            }
            this.tailBuf[this.index] = '\f';
            this.pos = this.valueStart;
            for (this.index = 0; this.valueChars[this.index] != '\n'; this.index++, this.pos++) {
                this.editBuffer[this.pos] = this.valueChars[this.index];
            }
            for (this.index = 0; this.tailBuf[this.index] != '\f'; this.index++, this.pos++) {
                this.editBuffer[this.pos] = this.tailBuf[this.index];
            }
        } else {
            // Otherwise "<codeBuf>=<valueChars>\r" is appended at the current '\f'.
            for (this.pos = 0; this.editBuffer[this.pos] != '\f'; this.pos++) {
            }
            for (this.index = 0; this.codeBuf[this.index] != '\n'; this.index++, this.pos++) {
                this.editBuffer[this.pos] = this.codeBuf[this.index];
            }
            this.editBuffer[this.pos] = '=';
            this.pos++;
            for (this.index = 0; this.valueChars[this.index] != '\n'; this.index++, this.pos++) {
                this.editBuffer[this.pos] = this.valueChars[this.index];
            }
            this.editBuffer[this.pos] = '\r';
            this.pos++;
        }
        // Both branches leave pos on the new end, so the terminator is rewritten here.
        this.editBuffer[this.pos] = '\f';
    }

    private void initBuffers(Graphics graphics) {
        // Slot 1 being '\f' means the input is empty, and nothing is reset.
        if (this.inputBuffer[1] == '\f') {
            return;
        }
        this.editBuffer = new char[4000];
        // Each buffer starts empty as the '\t' marker followed by '\f'.
        this.editBuffer[0] = '\t';
        this.editBuffer[1] = '\f';
        this.coefficientChars = new char[4000];
        this.coefficientChars[0] = '\t';
        this.coefficientChars[1] = '\f';
        this.altBuf1 = new char[4000];
        this.altBuf1[0] = '\t';
        this.altBuf1[1] = '\f';
        this.allBuf = new char[4000];
        this.allBuf[0] = '\t';
        this.allBuf[1] = '\f';
        this.echoBuffer = new char[4000];
        this.echoBuffer[0] = '\t';
        this.echoBuffer[1] = '\f';
        startSolving(graphics);
    }

    public final void start() {
        this.display.setCurrent(this);
        this.repaint();
    }

    // Builds "plot(<from>,<to>,f)" from the two range assignments in the input.
    private void buildPlotFunction(Graphics graphics) {
        // Needs two ';'-terminated assignments after slot 0. For example "\ta=0;b=10;..." gives
        // "plot(0,10,f)\t". The scans have no bound, so a missing '=' or ';' runs off the array.
        this.skipNextPaint = true;
        this.assignBuf = new char[this.bufferSize2];
        this.assignBuf[0] = 'p';
        this.assignBuf[1] = 'l';
        this.assignBuf[2] = 'o';
        this.assignBuf[3] = 't';
        this.assignBuf[4] = '(';
        int dst = 5;
        int src;
        for (src = 1; this.inputBuffer[src] != '='; src++) {
        }
        src++;
        while (this.inputBuffer[src] != ';') {
            this.assignBuf[dst] = this.inputBuffer[src];
            src++;
            dst++;
        }
        do {
            src++;
        } while (this.inputBuffer[src] != '=');
        src++;

        // The first dst++ in the loop below steps past this comma before copying the upper bound.
        this.assignBuf[dst] = ',';
        while (true) {
            dst++;
            if (this.inputBuffer[src] == ';') {
                break;
            }
            this.assignBuf[dst] = this.inputBuffer[src];
            src++;
        }
        this.assignBuf[dst] = ',';
        dst++;
        this.assignBuf[dst] = 'f';
        dst++;
        this.assignBuf[dst] = ')';
        this.assignBuf[dst + 1] = '\t';
        this.assignSource = new String(this.assignBuf);
        this.evaluateEquation(graphics);
    }

    private void applyRange(Graphics graphics, RangeExpression range) {
        this.originValue = range.lower.evaluate(this.resultCache);
        this.endValue = range.upper.evaluate(this.resultCache);
        // The bounds are swapped so that originValue <= endValue. The plot then always runs left
        // to right.
        if (this.originValue > this.endValue) {
            double tmp = this.originValue;
            this.originValue = this.endValue;
            this.endValue = tmp;
        }
        this.startPlotThread();
    }

    private void startPlotThread() {
        int i = 0;
        this.pos = 0;
        // The plotted expression starts at the first 'f' in the input and runs to ';' or the
        // buffer end.
        while (this.inputBuffer[this.pos] != 'f') {
            this.pos++;
        }

        while (this.inputBuffer[this.pos] != '\f' && this.inputBuffer[this.pos] != ';') {
            this.expression[i] = this.inputBuffer[this.pos];
            i++;
            this.pos++;
        }
        this.expression[i] = '\n';
        this.cursorColumn = 0;
        this.columnIndex = 0;
        // Domain units per pixel column, for example 0..10 on a 101-pixel-wide canvas gives 0.1. A
        // width of 1 divides by zero.
        this.graphScale = (this.endValue - this.originValue) / (getWidth() - 1);
        // The flag is cleared before the worker starts, then run() executes on the new thread.
        this.stopRequested = false;
        this.worker = new Thread(this);
        this.worker.start();
    }

    private boolean isOperatorBoundary(int start) {
        // Walks back from start to the line start ('\r' or '\t'). It returns false only if the
        // delimiter is found first.
        for (; this.inputBuffer[start] != '\r' && this.inputBuffer[start] != '\t' && this.inputBuffer[start] != this.delimiter; start--) {
        }

        if (this.inputBuffer[start] == this.delimiter) {
            return false;
        }
        return true;
    }

    // Searches the input for "<name>(" where the name equals codeBuf, ignoring spaces.
    private boolean matchFunctionCall(Graphics graphics) {
        int matched = 0;
        // A full match covers the name plus '(', for example "sq(" for nameLength 2.
        int expectLen = this.nameLength + 1;
        char[] pattern = new char[this.bufferSize2];
        int len;
        for (len = 0; this.codeBuf[len] != '\n'; len++) {
            pattern[len] = this.codeBuf[len];
        }
        pattern[len] = '(';
        len++;
        pattern[len] = '\n';

        int pi = 0;
        int run = 0;
        int si;
        // Spaces in the input are skipped and not counted. On a mismatch the scan steps back by
        // the length of the partial run and restarts the pattern.
        for (si = 1; this.inputBuffer[si] != '\f' && pattern[pi] != '\n'; si++) {
            for (; this.inputBuffer[si] == this.spaceChar; si++) {
            }
            int currentMode;
            if (this.inputBuffer[si] == pattern[pi] && this.isOperatorBoundary(si)) {
                currentMode = 1;
                pi++;
                run++;
            } else {
                currentMode = 0;
                pi = 0;
                si -= run;
                run = 0;
            }
            matched = currentMode;
        }

        si--;
        // exprOffset becomes the index where the match begins, and lineIndex the index of its '('.
        if (matched == 1 && pattern[pi] == '\n' && run == expectLen) {
            this.exprOffset = si - expectLen + 1;
            this.lineIndex = si;
            int next;
            for (next = this.exprOffset; this.inputBuffer[next] != '('; next++) {
            }

            // Reports a match only when parseFunctionHeader returns false for the '(' position.
            if (this.parseFunctionHeader(next)) {
                return false;
            }
            return true;
        }
        return false;
    }

    private boolean extractMatchedBody(Graphics graphics) {
        int count = 0;
        if (this.matchFunctionCall(graphics)) {
            int out = 0;
            this.drawX = 0;
            // The body runs from the match to the end of its line or the separator.
            while (this.inputBuffer[this.exprOffset] != '\r' && this.inputBuffer[this.exprOffset] != '\f'
                    && this.inputBuffer[this.exprOffset] != this.separatorChar) {
                this.expression[out] = this.inputBuffer[this.exprOffset];
                this.exprOffset++;
                out++;
            }

            this.expression[out] = '\n';
            return true;
        }
        return false;
    }

    private void parseDefinition() {
        // Splits a definition such as "f(x)=x^2" into the parameter "x" in codeBuf (nameLength 1,
        // spaces dropped) and the body "x^2" in editExpr. The body keeps its spaces.
        int open;
        for (open = 0; this.expression[open] != '('; open++) {
        }
        open++;
        this.nameLength = 0;
        int out = 0;
        while (this.expression[open] != ')') {
            if (this.expression[open] != this.spaceChar) {
                this.codeBuf[out] = this.expression[open];
                this.nameLength++;
                out++;
            }
            open++;
        }

        this.codeBuf[out] = '\n';
        this.nameText = new String(this.codeBuf);

        int eqPos;
        for (eqPos = 0; this.expression[eqPos] != '='; eqPos++) {
        }
        eqPos++;

        int k = 0;
        while (this.expression[eqPos] != '\n') {
            this.editLine[k] = this.expression[eqPos];
            eqPos++;
            k++;
        }

        this.editLine[k] = '\n';
        this.editExpr = new String(this.editLine);
    }

    private void rebuildEquation() {
        // Replaces the nameLength characters at exprOffset in editExpr with fnBuf. For example
        // "x^2" with offset 0, count 1 and fnBuf "(3)\r" gives "(3)^2".
        for (this.pos = 0; this.pos < this.exprOffset; this.pos++) {
            this.lineBuffer[this.pos] = this.editExpr.charAt(this.pos);
        }

        for (this.index = 0; this.fnBuf[this.index] != '\r';) {
            this.lineBuffer[this.pos] = this.fnBuf[this.index];
            this.pos++;
            this.index++;
        }

        for (this.index = this.exprOffset + this.nameLength; this.editExpr.charAt(this.index) != '\n';) {
            this.lineBuffer[this.pos] = this.editExpr.charAt(this.index);
            this.pos++;
            this.index++;
        }

        this.lineBuffer[this.pos] = '\r';

        for (this.pos = 0; this.lineBuffer[this.pos] != '\r';) {
            this.editLine[this.pos] = this.lineBuffer[this.pos];
            this.pos++;
        }

        this.editLine[this.pos] = '\n';
        this.editExpr = new String(this.editLine);
    }

    private void processFunctionDefinition(Graphics graphics) {
        this.lineIndex = 0;
        this.parseDefinition();
        // Substitutes every occurrence that matchName reports, rescanning from lineIndex after
        // each rewrite.
        while (this.matchName(this.lineIndex)) {
            this.rebuildEquation();
        }

        this.evaluateExpression(graphics);
        if (this.errorRaised) {
            return;
        }
    }

    private void buildDefinitionText(Graphics graphics) {
        this.lineIndex = 0;
        this.parseDefinition();
        while (this.matchName(this.lineIndex)) {
            this.rebuildEquation();
        }

        // Produces "<nameText>=<substituted body>\t" for the parser.
        this.assignBuf = new char[this.bufferSize2];
        int src = 0;
        int dst = 0;
        while (this.nameText.charAt(src) != '\n') {
            this.assignBuf[dst] = this.nameText.charAt(src);
            src++;
            dst++;
        }

        this.assignBuf[dst] = '=';
        dst++;
        for (int k = 0; this.editExpr.charAt(k) != '\n'; k++) {
            this.assignBuf[dst] = this.editExpr.charAt(k);
            dst++;
        }

        this.assignBuf[dst] = '\t';
        this.assignSource = new String(this.assignBuf);
    }

    private void extractFunctionName(int start) {
        int src = start;
        int dst = 0;
        // Starts at 1 so the '(' is counted. For example " sin (" stores "sin" and gives 4.
        this.exprLength = 1;
        for (; this.assignLine[src] != '('; src++) {
            if (this.assignLine[src] != this.spaceChar) {
                this.funcName[dst] = this.assignLine[src];
                this.exprLength++;
                dst++;
            }
        }

        this.funcName[dst] = '\n';
    }

    private void resetParse() {
        int i;
        for (i = 0; this.expression[i] != '\n'; i++) {
            this.assignLine[i] = this.expression[i];
        }

        this.assignLine[i] = '\n';
    }

    private void evaluateEquation(Graphics graphics) {
        try {
            // assignSource must contain '\t'. Its index is the end position handed to the parser.
            for (this.pos = 0; this.assignSource.charAt(this.pos) != '\t'; this.pos++) {
            }
            this.parserOffset = this.pos;
            ExpressionParser parser;
            Expression expr = (parser = new ExpressionParser(this.assignSource, this.parserOffset, 0)).parse(this.midlet);
            try {
                this.result = expr.evaluate(this.resultCache);
                // A range result sends the input to the plotter instead of printing a value.
                if (expr instanceof RangeExpression) {
                    this.cleared = false;
                    this.plotProgressFirstFrame = true;
                    this.applyRange(graphics, (RangeExpression) expr);
                    return;
                }
                // A NaN result leaves valueChars untouched.
                if (!Double.isNaN(this.result)) {
                    this.parsedValue = parser.numericValue;
                    // When the parser's numeric value is NaN, that overrides the evaluated result
                    // and the text 'not a number' is shown.
                    if (Double.isNaN(this.parsedValue)) {
                        this.result = this.parsedValue;
                        this.valueText = "'not a number'";
                        this.copyLength = this.valueText.length();
                    } else {
                        this.valueText = Double.toString(this.result);
                        this.copyLength = this.valueText.length();
                    }

                    this.valueText.getChars(0, this.copyLength, this.valueChars, 0);
                    this.valueChars[this.copyLength] = '\n';
                }
                return;
            } catch (ExpressionError err) {
                // Parse and evaluation errors are handled alike. Only when cleared is set is the
                // message drawn at once, otherwise loadErrorText is called.
                if (this.cleared) {
                    this.errorText = err.getMessage();
                    this.showError(graphics);
                    return;
                }
                this.errorText = err.getMessage();
                this.loadErrorText();
            }
        } catch (ExpressionError err) {
            if (this.cleared) {
                this.errorText = err.getMessage();
                this.showError(graphics);
                return;
            }
            this.errorText = err.getMessage();
            this.loadErrorText();
        }
    }

    private void showError(Graphics graphics) {
        this.loadErrorText();
        this.errorRaised = false;
        int idx = 0;
        int px = this.labelWidth;
        // The message goes on the eighth text row below contentTop, red (0xFF0000) on a white
        // (0xFFFFFF) strip, with TOP|LEFT anchors. errorChars must be '\n'-terminated.
        int py = this.contentTop + 7 * this.font.getHeight();
        graphics.setColor(0xffffff);
        graphics.fillRect(px, py, getWidth(), this.font.getHeight());
        graphics.setColor(0xff0000);
        for (; this.errorChars[idx] != '\n'; idx++) {
            graphics.drawChar(this.errorChars[idx], px, py, Graphics.TOP | Graphics.LEFT);
            px += this.font.charWidth(this.errorChars[idx]);
        }
    }

    private void layoutMenuGrid(Graphics graphics) {
        // Small plain system font. The menu is 2 columns by 3 rows, for example a span of 150
        // gives rows 50 pixels high.
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        this.clipWidth = graphics.getClipWidth();
        this.gridSpan = this.bottomMargin - this.gridTop;
        this.cellHeight = this.gridSpan / 3;
        this.gridCellWidth = this.clipWidth / 2;
        this.gridX = 0;
        this.nextCell = this.cursorIndex;
    }

    private void drawMenuGrid(Graphics graphics) {
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        // Grid lines are green (0x00FF00).
        graphics.setColor(0xff00);

        for (int col = 0; col <= 2; col++) {
            graphics.drawLine(this.gridX + col * this.gridCellWidth, this.gridTop, this.gridX + col * this.gridCellWidth, this.gridTop + 3 * this.cellHeight);
        }

        for (int row = 0; row <= 3; row++) {
            graphics.drawLine(this.gridX, this.gridTop + this.cellHeight * row, this.gridX + 2 * this.gridCellWidth, this.gridTop + row * this.cellHeight);
        }

        for (int item = 0; item < 6; item++) {
            // Item i sits at column i % 2 and row i / 2. The highlight is inset by one pixel so
            // the grid lines stay visible.
            if (item == this.cursorIndex) {
                graphics.setColor(16711935);
                graphics.fillRect(this.gridX + item % 2 * this.gridCellWidth + 1, this.gridTop + item / 2 * this.cellHeight + 1, this.gridCellWidth - 1, this.cellHeight - 1);
            }

            // Disabled items stay green. Enabled items are black, or white when selected on the
            // magenta highlight.
            graphics.setColor(0xff00);
            if (this.menuEnabled[item]) {
                graphics.setColor(0, 0, 0);
                if (item == this.cursorIndex) {
                    graphics.setColor(255, 255, 255);
                }
            }

            String label = new String(this.toolNames[item]);
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            this.drawMenuIcon(graphics, item);
            // Anchor 17 is TOP|HCENTER, so the label is centred in its cell.
            graphics.drawString(label, this.gridX + item % 2 * this.gridCellWidth + this.gridCellWidth / 2 + 1, this.gridTop + item / 2 * this.cellHeight + 1 + 2, Graphics.TOP | Graphics.HCENTER);
        }
    }

    private void layoutFunctionGrid(Graphics graphics) {
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        // The width from "TEMP" is replaced two lines below by a fifth of the clip width, giving a
        // 5-by-4 grid.
        this.gridCellWidth = graphics.getFont().stringWidth("TEMP") + 5;
        this.gridSpan = this.bottomMargin - this.gridTop;
        this.cellHeight = this.gridSpan / 4;
        this.clipWidth = graphics.getClipWidth();
        this.gridCellWidth = this.clipWidth / 5;
        this.gridX = 0;
        this.nextCell = this.cursorIndex;
    }

    private void drawFunctionGrid(Graphics graphics) {
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        graphics.setColor(0xff00);

        for (int col = 0; col <= 5; col++) {
            graphics.drawLine(this.gridX + col * this.gridCellWidth, this.gridTop, this.gridX + col * this.gridCellWidth, this.gridTop + 4 * this.cellHeight);
        }

        for (int row = 0; row <= 4; row++) {
            graphics.drawLine(this.gridX, this.gridTop + this.cellHeight * row, this.gridX + 5 * this.gridCellWidth, this.gridTop + row * this.cellHeight);
        }

        for (int item = 0; item < 20; item++) {
            graphics.setColor(0xff00);
            if (this.functionEnabled[item]) {
                graphics.setColor(0, 0, 0);
            }

            String label;
            // A trailing "()" is dropped from the label, so "sqrt()" shows as "sqrt". Labels whose
            // '(' is at index 0, such as "(" and "()", keep their text.
            if ((label = new String(this.functionLabels[item])).lastIndexOf(40) > 0) {
                label = label.substring(0, label.lastIndexOf(40));
            }

            graphics.drawString(label, this.gridX + item % 5 * this.gridCellWidth + this.gridCellWidth / 2 + 1, this.gridTop + item / 5 * this.cellHeight + 1 + 2, Graphics.TOP | Graphics.HCENTER);
        }
    }

    private void layoutKeyGrid(Graphics graphics) {
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        // The final layout is 5 columns by 6 rows for the 30 keys, and the width comes from the
        // clip as in the function grid.
        this.gridCellWidth = graphics.getFont().stringWidth("TEMP") + 5;
        this.gridSpan = this.bottomMargin - this.gridTop;
        this.cellHeight = this.gridSpan / 6;
        this.clipWidth = graphics.getClipWidth();
        this.gridCellWidth = this.clipWidth / 5;
        this.gridX = 0;
        this.nextCell = this.cursorIndex;
    }

    private void drawKeyGrid(Graphics graphics) {
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        graphics.setColor(0xff00);

        for (int col = 0; col <= 5; col++) {
            graphics.drawLine(this.gridX + col * this.gridCellWidth, this.gridTop, this.gridX + col * this.gridCellWidth, this.gridTop + 6 * this.cellHeight);
        }

        for (int row = 0; row <= 6; row++) {
            graphics.drawLine(this.gridX, this.gridTop + this.cellHeight * row, this.gridX + 5 * this.gridCellWidth, this.gridTop + row * this.cellHeight);
        }

        for (int item = 0; item < 30; item++) {
            graphics.setColor(0xff00);
            if (this.keyEnabled[item]) {
                graphics.setColor(0, 0, 0);
            }

            String label;
            // As in the function grid, "ln()" shows as "ln" while "()" and "(" are drawn as they
            // are.
            if ((label = new String(this.keyLabels[item])).lastIndexOf(40) > 0) {
                label = label.substring(0, label.lastIndexOf(40));
            }

            graphics.drawString(label, this.gridX + item % 5 * this.gridCellWidth + this.gridCellWidth / 2 + 1, this.gridTop + item / 5 * this.cellHeight + 1 + 2, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
