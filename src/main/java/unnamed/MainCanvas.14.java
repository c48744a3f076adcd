package unnamed;

import LorneNor.TextInputMIDlet;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas for the calculator screens. Text lives in char arrays with sentinel characters rather
 * than lengths: '\f' ends a whole buffer, '\r' ends a line inside it, and '\n' ends scratch copies
 * such as codeBuf, editLine, expression and outputBuffer2. '\t' sits in slot 0 of a fresh buffer
 * and also ends assignSource. The shared fields pos, index and bufIndex serve as loop counters
 * across methods, so every call here overwrites them.
 */
public final class MainCanvas extends Canvas implements CommandListener, Runnable {
    public Display display;
    public Thread worker;
    public double graphScale;
    public boolean dirty2 = false;
    public boolean editable = false;
    public boolean stopRequested = false;
    public boolean boldFont = false;
    public boolean busy3 = false;
    public int lineStart2;
    public boolean showHelp = false;
    public boolean dragging = false;
    public boolean animating = false;
    public double lastValue;
    public boolean complexMode = false;
    public boolean dirty5 = false;
    public boolean calculating = false;
    public int cursorPos3;
    public int rowCount2;
    public boolean busy = false;
    private int cellWidth2;
    private int cellHeight;
    private int clipWidth;
    private int gridSpan;
    private int gridX;
    private int cursorIndex = 0;
    private int cursorX2;
    private final String[] menuItems2 = {"Pro Calculator", "Equation Solver", "Integral Solver", "Function Solver",
            "System Solver", "Graph Plotter"};
    /**
     * Each enabled-flag array runs parallel to its label array (6, 20 and 30 entries). Change both
     * together or the grid loops index past one of them.
     */
    private boolean[] menuEnabled = {true, true, true, true, true, true};
    private final String[] functionLabels = {"+", "-", "*", "/", "^", "x", "(", ")", "sqrt()", "exp()", "ln()", "log()", "sin()",
            "cos()", "tan()", "sinh()", "cosh()", "tanh()", "pi", "e"};
    private boolean[] functionEnabled = {true, true, false, false, false, true, true, true, true, false, false, true, false, true,
            false, false, false, false, false, false};
    private final String[] keyLabels = {"+", "-", "*", "/", "^", ".", "()", "(", ")", "sqrt()", "exp()", "ln()", "log()",
            "sin()", "cos()", "tan()", "sinh()", "cosh()", "tanh()", "asin()", "acos()", "atan()", "ans", "fact()",
            "pi", "e", "cs", "R/D", "int()", "abs()"};
    private boolean[] keyEnabled = {true, true, false, false, false, true, true, true, true, false, false, true, false, true,
            false, false, false, false, false, false, false, false, true, false, true, true, true, true, false, false};
    public double[] graphValues = new double[1000];
    public char delimiter;
    public int[] argIndices;
    public double parsedValue;
    public double leftValue;
    public double rightValue;
    public double originValue;
    public double endValue;
    public int columnIndex;
    public int cursorColumn;
    public boolean dirty;
    public boolean cleared;
    public double result;
    public int exprLength;
    public char[] expression;
    public char[] funcName;
    public char[] assignLine;
    public boolean cursorVisible;
    public int lineIndex;
    private TextInputMIDlet midlet;
    public Font font;
    public int bufferSize2;
    public char[] assignBuf;
    public String assignSource;
    public char[] editLine;
    public String editExpr;
    public char[] codeBuf;
    public String nameText;
    public char[] buildBuf;
    public String errorMessage2;
    public char[] outputBuffer2;
    public String valueText;
    public int lineStart;
    public int valueStart;
    public int labelX;
    public int axisY;
    public int gridStep;
    public int gridCount;
    public int exprOffset;
    public boolean drawing;
    public boolean curveVisible;
    public int labelWidth;
    public int contentTop;
    public char spaceChar;
    public char separatorChar;
    public int bufIndex;
    public char[] inputBuffer;
    public char[] lineBuffer;
    public char[] editBuffer;
    public char[] fnBuf;
    public char[] echoBuffer;
    public char[] coefficientChars;
    public char[] altBuf1;
    public char[] allBuf;
    public char[] axisChars;
    public int pos;
    public int index;
    public int assignEnd;
    public int minValue;
    public int drawX;
    public int lineBeginIndex;
    public int gridTop;
    public int bottomMargin;
    public Hashtable resultCache;
    public int bottomY;

    // Inserts the function buffer at the insertion point, keeping the input within its size limit.
    private void copyCurrentLine(Graphics graphics) {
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
            // the text inside the buffer.
            if (limit < 1998) {
                this.inputBuffer[this.pos] = this.lineBuffer[this.index];
                limit++;
            }
            this.pos++;
        }
        this.inputBuffer[this.pos] = '\f';
        drawCounter(graphics);
    }

    private boolean isConstantExpression() {
        // Scans one value from labelX to the end of the line, a separator or '}', and keeps its
        // non-space characters in editLine. The return value is true when any character other than
        // a digit, '.', '+', '-' or 'e' appears.
        this.pos = this.labelX;
        this.index = 0;
        this.curveVisible = false;
        while (this.inputBuffer[this.pos] != '\r' && this.inputBuffer[this.pos] != '\f'
                && this.inputBuffer[this.pos] != this.separatorChar && this.inputBuffer[this.pos] != '}') {
            if (this.inputBuffer[this.pos] != this.spaceChar) {
                if ((this.inputBuffer[this.pos] < '0' || this.inputBuffer[this.pos] > '9') && this.inputBuffer[this.pos] != '.'
                        && this.inputBuffer[this.pos] != '+' && this.inputBuffer[this.pos] != '-'
                        && this.inputBuffer[this.pos] != 'e') {
                    this.curveVisible = true;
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
        if (this.cursorVisible && this.curveVisible) {
            this.cursorVisible = false;
        }
        return this.curveVisible;
    }

    private String extractText(final int start, final int end) {
        // Copies inputBuffer[start..end], both ends inclusive, into codeBuf without spaces. The
        // returned String wraps the whole array, so read it only up to the first '\n'.
        this.lineBeginIndex = 0;
        for (this.minValue = start; this.minValue <= end; this.minValue++) {
            if (this.inputBuffer[this.minValue] != this.spaceChar) {
                this.codeBuf[this.lineBeginIndex] = this.inputBuffer[this.minValue];
                this.lineBeginIndex++;
            }
        }
        this.codeBuf[this.lineBeginIndex] = '\n';
        this.nameText = new String(this.codeBuf);
        return this.nameText;
    }

    private void replaceOrAppendDefinition(Graphics graphics) {
        // When the name already has an assignment, only the text between '=' and the line end is
        // replaced by outputBuffer2, and the tail is saved first in axisChars. For example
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
                this.axisChars[this.index] = this.editBuffer[this.pos];
            }
            this.axisChars[this.index] = '\f';
            this.pos = this.valueStart;
            for (this.index = 0; this.outputBuffer2[this.index] != '\n'; this.index++, this.pos++) {
                this.editBuffer[this.pos] = this.outputBuffer2[this.index];
            }
            for (this.index = 0; this.axisChars[this.index] != '\f'; this.index++, this.pos++) {
                this.editBuffer[this.pos] = this.axisChars[this.index];
            }
        } else {
            // Otherwise "<codeBuf>=<outputBuffer2>\r" is appended at the current '\f'.
            for (this.pos = 0; this.editBuffer[this.pos] != '\f'; this.pos++) {
            }
            for (this.index = 0; this.codeBuf[this.index] != '\n'; this.index++, this.pos++) {
                this.editBuffer[this.pos] = this.codeBuf[this.index];
            }
            this.editBuffer[this.pos] = '=';
            this.pos++;
            for (this.index = 0; this.outputBuffer2[this.index] != '\n'; this.index++, this.pos++) {
                this.editBuffer[this.pos] = this.outputBuffer2[this.index];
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

    public final void refreshDisplay() {
        this.display.setCurrent(this);
        this.repaint();
    }

    // Builds "plot(<from>,<to>,f)" from the two range assignments in the input.
    private void buildPlotFunction(Graphics graphics) {
        // Needs two ';'-terminated assignments after slot 0. For example "\ta=0;b=10;..." gives
        // "plot(0,10,f)\t". The scans have no bound, so a missing '=' or ';' runs off the array.
        this.dirty = true;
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
        // A full match covers the name plus '(', for example "sq(" for gridCount 2.
        int expectLen = this.gridCount + 1;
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
        // Splits a definition such as "f(x)=x^2" into the parameter "x" in codeBuf (gridCount 1,
        // spaces dropped) and the body "x^2" in editExpr. The body keeps its spaces.
        int open;
        for (open = 0; this.expression[open] != '('; open++) {
        }
        open++;
        this.gridCount = 0;
        int out = 0;
        while (this.expression[open] != ')') {
            if (this.expression[open] != this.spaceChar) {
                this.codeBuf[out] = this.expression[open];
                this.gridCount++;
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
        // Replaces the gridCount characters at exprOffset in editExpr with fnBuf. For example
        // "x^2" with offset 0, count 1 and fnBuf "(3)\r" gives "(3)^2".
        for (this.pos = 0; this.pos < this.exprOffset; this.pos++) {
            this.lineBuffer[this.pos] = this.editExpr.charAt(this.pos);
        }

        for (this.index = 0; this.fnBuf[this.index] != '\r';) {
            this.lineBuffer[this.pos] = this.fnBuf[this.index];
            this.pos++;
            this.index++;
        }

        for (this.index = this.exprOffset + this.gridCount; this.editExpr.charAt(this.index) != '\n';) {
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
        if (this.drawing) {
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

    private void copyEquationChars() {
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
            this.axisY = this.pos;
            ExpressionParser parser;
            Expression expr = (parser = new ExpressionParser(this.assignSource, this.axisY, 0)).parse(this.midlet);
            try {
                this.result = expr.evaluate(this.resultCache);
                // A range result sends the input to the plotter instead of printing a value.
                if (expr instanceof RangeExpression) {
                    this.cleared = false;
                    this.editable = true;
                    this.applyRange(graphics, (RangeExpression) expr);
                    return;
                }
                // A NaN result leaves outputBuffer2 untouched.
                if (!Double.isNaN(this.result)) {
                    this.parsedValue = parser.numericValue;
                    // When the parser's numeric value is NaN, that overrides the evaluated result
                    // and the text 'not a number' is shown.
                    if (Double.isNaN(this.parsedValue)) {
                        this.result = this.parsedValue;
                        this.valueText = "'not a number'";
                        this.gridStep = this.valueText.length();
                    } else {
                        this.valueText = Double.toString(this.result);
                        this.gridStep = this.valueText.length();
                    }

                    this.valueText.getChars(0, this.gridStep, this.outputBuffer2, 0);
                    this.outputBuffer2[this.gridStep] = '\n';
                }
                return;
            } catch (ExpressionError err) {
                // Parse and evaluation errors are handled alike. Only when cleared is set is the
                // message drawn at once, otherwise loadFormula is called.
                if (this.cleared) {
                    this.errorMessage2 = err.getMessage();
                    this.showError(graphics);
                    return;
                }
                this.errorMessage2 = err.getMessage();
                this.loadFormula();
            }
        } catch (ExpressionError err) {
            if (this.cleared) {
                this.errorMessage2 = err.getMessage();
                this.showError(graphics);
                return;
            }
            this.errorMessage2 = err.getMessage();
            this.loadFormula();
        }
    }

    private void showError(Graphics graphics) {
        this.loadFormula();
        this.drawing = false;
        int idx = 0;
        int px = this.labelWidth;
        // The message goes on the eighth text row below contentTop, red (0xFF0000) on a white
        // (0xFFFFFF) strip, with TOP|LEFT anchors. buildBuf must be '\n'-terminated.
        int py = this.contentTop + 7 * this.font.getHeight();
        graphics.setColor(16777215);
        graphics.fillRect(px, py, getWidth(), this.font.getHeight());
        graphics.setColor(16711680);
        for (; this.buildBuf[idx] != '\n'; idx++) {
            graphics.drawChar(this.buildBuf[idx], px, py, 20);
            px += this.font.charWidth(this.buildBuf[idx]);
        }
    }

    private void layoutMenuGrid(Graphics graphics) {
        // Small plain system font. The menu is 2 columns by 3 rows, for example a span of 150
        // gives rows 50 pixels high.
        graphics.setFont(Font.getFont(0, 0, 8));
        this.clipWidth = graphics.getClipWidth();
        this.gridSpan = this.bottomMargin - this.gridTop;
        this.cellHeight = this.gridSpan / 3;
        this.cellWidth2 = this.clipWidth / 2;
        this.gridX = 0;
        this.cursorX2 = this.cursorIndex;
    }

    private void drawMenuGrid(Graphics graphics) {
        graphics.setFont(Font.getFont(0, 0, 8));
        // Grid lines are green (0x00FF00).
        graphics.setColor(65280);

        for (int col = 0; col <= 2; col++) {
            graphics.drawLine(this.gridX + col * this.cellWidth2, this.gridTop, this.gridX + col * this.cellWidth2, this.gridTop + 3 * this.cellHeight);
        }

        for (int row = 0; row <= 2; row++) {
            graphics.drawLine(this.gridX, this.gridTop + this.cellHeight * row, this.gridX + 2 * this.cellWidth2, this.gridTop + row * this.cellHeight);
        }

        for (int item = 0; item < 6; item++) {
            // Item i sits at column i % 2 and row i / 2. The highlight is inset by one pixel so
            // the grid lines stay visible.
            if (item == this.cursorIndex) {
                graphics.setColor(16711935);
                graphics.fillRect(this.gridX + item % 2 * this.cellWidth2 + 1, this.gridTop + item / 2 * this.cellHeight + 1, this.cellWidth2 - 1, this.cellHeight - 1);
            }

            // Disabled items stay green. Enabled items are black, or white when selected on the
            // magenta highlight.
            graphics.setColor(65280);
            if (this.menuEnabled[item]) {
                graphics.setColor(0, 0, 0);
                if (item == this.cursorIndex) {
                    graphics.setColor(255, 255, 255);
                }
            }

            String label = new String(this.menuItems2[item]);
            graphics.setFont(Font.getFont(0, 0, 8));
            this.drawMenuIcon(graphics, item);
            // Anchor 17 is TOP|HCENTER, so the label is centred in its cell.
            graphics.drawString(label, this.gridX + item % 2 * this.cellWidth2 + this.cellWidth2 / 2 + 1, this.gridTop + item / 2 * this.cellHeight + 1 + 2, 17);
        }
    }

    private void layoutFunctionGrid(Graphics graphics) {
        graphics.setFont(Font.getFont(0, 0, 8));
        // The width from "TEMP" is replaced two lines below by a fifth of the clip width, giving a
        // 5-by-4 grid.
        this.cellWidth2 = graphics.getFont().stringWidth("TEMP") + 5;
        this.gridSpan = this.bottomMargin - this.gridTop;
        this.cellHeight = this.gridSpan / 4;
        this.clipWidth = graphics.getClipWidth();
        this.cellWidth2 = this.clipWidth / 5;
        this.gridX = 0;
        this.cursorX2 = this.cursorIndex;
    }

    private void drawFunctionGrid(Graphics graphics) {
        graphics.setFont(Font.getFont(0, 0, 8));
        graphics.setColor(65280);

        for (int col = 0; col <= 5; col++) {
            graphics.drawLine(this.gridX + col * this.cellWidth2, this.gridTop, this.gridX + col * this.cellWidth2, this.gridTop + 4 * this.cellHeight);
        }

        for (int row = 0; row <= 4; row++) {
            graphics.drawLine(this.gridX, this.gridTop + this.cellHeight * row, this.gridX + 5 * this.cellWidth2, this.gridTop + row * this.cellHeight);
        }

        for (int item = 0; item < 20; item++) {
            graphics.setColor(65280);
            if (this.functionEnabled[item]) {
                graphics.setColor(0, 0, 0);
            }

            String label;
            // A trailing "()" is dropped from the label, so "sqrt()" shows as "sqrt". Labels whose
            // '(' is at index 0, such as "(" and "()", keep their text.
            if ((label = new String(this.functionLabels[item])).lastIndexOf(40) > 0) {
                label = label.substring(0, label.lastIndexOf(40));
            }

            graphics.drawString(label, this.gridX + item % 5 * this.cellWidth2 + this.cellWidth2 / 2 + 1, this.gridTop + item / 5 * this.cellHeight + 1 + 2, 17);
        }
    }

    private void layoutKeyGrid(Graphics graphics) {
        graphics.setFont(Font.getFont(0, 0, 8));
        // The final layout is 5 columns by 6 rows for the 30 keys, and the width comes from the
        // clip as in the function grid.
        this.cellWidth2 = graphics.getFont().stringWidth("TEMP") + 5;
        this.gridSpan = this.bottomMargin - this.gridTop;
        this.cellHeight = this.gridSpan / 6;
        this.clipWidth = graphics.getClipWidth();
        this.cellWidth2 = this.clipWidth / 5;
        this.gridX = 0;
        this.cursorX2 = this.cursorIndex;
    }

    private void drawKeyGrid(Graphics graphics) {
        graphics.setFont(Font.getFont(0, 0, 8));
        graphics.setColor(65280);

        for (int col = 0; col <= 5; col++) {
            graphics.drawLine(this.gridX + col * this.cellWidth2, this.gridTop, this.gridX + col * this.cellWidth2, this.gridTop + 6 * this.cellHeight);
        }

        for (int row = 0; row <= 6; row++) {
            graphics.drawLine(this.gridX, this.gridTop + this.cellHeight * row, this.gridX + 5 * this.cellWidth2, this.gridTop + row * this.cellHeight);
        }

        for (int item = 0; item < 30; item++) {
            graphics.setColor(65280);
            if (this.keyEnabled[item]) {
                graphics.setColor(0, 0, 0);
            }

            String label;
            // As in the function grid, "ln()" shows as "ln" while "()" and "(" are drawn as they
            // are.
            if ((label = new String(this.keyLabels[item])).lastIndexOf(40) > 0) {
                label = label.substring(0, label.lastIndexOf(40));
            }

            graphics.drawString(label, this.gridX + item % 5 * this.cellWidth2 + this.cellWidth2 / 2 + 1, this.gridTop + item / 5 * this.cellHeight + 1 + 2, 17);
        }
    }
}
