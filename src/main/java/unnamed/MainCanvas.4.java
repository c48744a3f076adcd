package unnamed;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas for the solver screens. Text buffers share one layout: '\t' opens the text, '\r'
 * separates rows and '\f' ends it, while '\n' only marks the end of a temporary copy. Many int
 * fields double as loop counters, so a helper call can overwrite a value its caller is still
 * using.
 */
public final class MainCanvas extends Canvas implements CommandListener, Runnable {
    public Timer timer;
    public Thread worker;
    public boolean cleared = false;
    public boolean editing = false;
    public boolean ready;
    public boolean conditionFalse = false;
    public int lineStart2;
    public boolean showHelp = false;
    public boolean showResult = false;
    public boolean hasDecimal = false;
    public boolean complexMode = false;
    public boolean dragging = false;
    public boolean animating = false;
    public int lineStart = 4;
    public double lastValue;
    public boolean editable = false;
    public boolean exiting = false;
    public boolean cursorMode = false;
    /**
     * Used as a, b, c of a*x^2 + b*x + c (indices 0, 1, 2).
     */
    public double[] coefficients = new double[10];
    /**
     * Indexed by row or unknown counts, so those counts must stay within 0..9.
     */
    public char[] digitChars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
    public boolean autoRepeat = false;
    public int rowCount2;
    public boolean editMode = false;
    private int cursorIndex = 0;
    private final String[] functionLabels = {"+", "-", "*", "/", "^", "x", "(", ")", "sqrt()", "exp()", "ln()", "log()",
            "sin()", "cos()", "tan()", "sinh()", "cosh()", "tanh()", "pi", "e"};
    public boolean highlighted = false;
    /**
     * Per-row horizontal offset of the first character; it goes below labelW2 when a long row
     * scrolls left.
     */
    public int[] columnStarts = new int[20];
    public int[] columnFlags = new int[20];
    public int currentLine;
    public boolean stopRequested;
    public final String initialText;
    public final String bisectionText;
    public boolean scanning;
    public boolean calculating;
    public Font font;
    public boolean redrawPending;
    public String assignSource;
    public char[] outputBuffer2;
    public int labelY;
    public int gridStep;
    public int leftMargin;
    public int scrollStep;
    public int cursorX;
    public boolean drawing;
    public int cursorY;
    public int labelW2;
    public int contentTop;
    public int bottomY2;
    public char spaceChar;
    public int bufIndex;
    public char[] inputBuffer;
    public char[] displayBuffer;
    public char[] matrixBuffer;
    public char[] equationBuffer;
    public char[] lineBuffer;
    public char[] sourceBuffer;
    private boolean blinkOn;
    public int pos;
    public int index;
    public int assignEnd;
    public int drawX;
    public int drawY;
    public int displayPos;

    // Returns 48 for a number (value in lastValue), 97 for a name, -1 at the end, else the character itself.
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
        // labelY is the only cursor left for the caller: the token start here, then the position
        // just past the token.
        labelY = idx;
        if (idx == length) {
            return -1;
        }
        // A leading '-' stays inside labelY..idx, so a number comes back already negative.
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
                    // lastValue is -12500.0 and labelY moves to 9, on the '+'.
                    lastValue = Double.parseDouble(assignSource.substring(labelY, idx));
                    labelY = idx;
                    return 48;
                }
                // Any other character is its own token and is consumed.
                labelY = idx + 1;
                return c;
            }
            char charAt2;
            // Only the first character of a name may be upper case; an upper-case letter later
            // ends the name.
            while (++idx < length && ((charAt2 = assignSource
                    .charAt(idx)) >= 'a' && charAt2 <= 'z' || charAt2 >= '0' && charAt2 <= '9' || charAt2 == '_')) {
            }
            labelY = idx;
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
        lineBuffer[3] = digitChars[lineStart2];
        lineBuffer[4] = '\r';
        pos = 5;
        MainCanvas cv = this;
        int i1 = 0;
        while (true) {
            cv.assignEnd = i1;
            if (displayBuffer[assignEnd] == '\f') break;
            lineBuffer[pos] = displayBuffer[assignEnd];
            pos++;
            cv = this;
            i1 = cv.assignEnd + 1;
        }
        MainCanvas cv2 = this;
        int i2 = 0;
        while (true) {
            cv2.assignEnd = i2;
            if (equationBuffer[assignEnd] == '\f') break;
            lineBuffer[pos] = equationBuffer[assignEnd];
            pos++;
            cv2 = this;
            i2 = cv2.assignEnd + 1;
        }
        MainCanvas cv3 = this;
        int i3 = 0;
        while (true) {
            cv3.assignEnd = i3;
            if (matrixBuffer[assignEnd] == '\f') break;
            lineBuffer[pos] = matrixBuffer[assignEnd];
            pos++;
            cv3 = this;
            i3 = cv3.assignEnd + 1;
        }
        // sourceBuffer is used for initialText first and is overwritten below. initialText must
        // therefore be copied into lineBuffer before the old input is saved.
        gridStep = initialText.length();
        initialText.getChars(0, gridStep, sourceBuffer, 0);
        sourceBuffer[gridStep] = '\n';
        for (index = 0; sourceBuffer[index] != '\n'; ++pos) {
            lineBuffer[pos] = sourceBuffer[index];
            ++index;
        }
        lineBuffer[pos] = '\n';
        MainCanvas cv4 = this;
        // The current input goes to sourceBuffer before lineBuffer replaces it. Reversing these
        // two copies would lose it.
        int i4 = 0;
        while (true) {
            cv4.pos = i4;
            if (inputBuffer[pos] == '\f') break;
            sourceBuffer[pos] = inputBuffer[pos];
            cv4 = this;
            i4 = cv4.pos + 1;
        }
        sourceBuffer[pos] = '\f';
        MainCanvas cv5 = this;
        int i5 = 0;
        while (true) {
            cv5.pos = i5;
            if (lineBuffer[pos] == '\n') break;
            inputBuffer[pos] = lineBuffer[pos];
            cv5 = this;
            i5 = cv5.pos + 1;
        }
        drawing = false;
        initBuffers(graphics);
    }

    /**
     * Builds "\tx0=<row 1>\rx1=<row 2>\rf(x)=<rest>", then appends the rule left in sourceBuffer
     * up to its '\n'. Example: "\t0\r1\rx*x\f" becomes "\tx0=0\rx1=1\rf(x)=x*x" plus the rule. The
     * rule's own '\f' becomes the terminator of the new input.
     */
    private void buildIntegralText() {
        final String s = "\tx0=";
        gridStep = s.length();
        s.getChars(0, gridStep, outputBuffer2, 0);
        outputBuffer2[gridStep] = '\n';
        pos = 0;
        index = 0;
        while (outputBuffer2[pos] != '\n') {
            lineBuffer[index] = outputBuffer2[pos];
            ++index;
            ++pos;
        }
        MainCanvas cv = this;
        // Starts at 1 to skip the opening '\t'.
        int i = 1;
        while (true) {
            cv.assignEnd = i;
            if (inputBuffer[assignEnd] == '\r') break;
            lineBuffer[index] = inputBuffer[assignEnd];
            ++index;
            cv = this;
            i = cv.assignEnd + 1;
        }
        // Steps over the '\r' that ended the row.
        ++assignEnd;
        final String s2 = "\rx1=";
        gridStep = s2.length();
        s2.getChars(0, gridStep, outputBuffer2, 0);
        outputBuffer2[gridStep] = '\n';
        MainCanvas cv2 = this;
        int i2 = 0;
        while (true) {
            cv2.pos = i2;
            if (outputBuffer2[pos] == '\n') break;
            lineBuffer[index] = outputBuffer2[pos];
            ++index;
            cv2 = this;
            i2 = cv2.pos + 1;
        }
        while (inputBuffer[assignEnd] != '\r') {
            lineBuffer[index] = inputBuffer[assignEnd];
            ++index;
            ++assignEnd;
        }
        ++assignEnd;
        final String s3 = "\rf(x)=";
        gridStep = s3.length();
        s3.getChars(0, gridStep, outputBuffer2, 0);
        outputBuffer2[gridStep] = '\n';
        MainCanvas cv3 = this;
        int j3 = 0;
        while (true) {
            cv3.pos = j3;
            if (outputBuffer2[pos] == '\n') break;
            lineBuffer[index] = outputBuffer2[pos];
            ++index;
            cv3 = this;
            j3 = cv3.pos + 1;
        }
        while (inputBuffer[assignEnd] != '\f') {
            lineBuffer[index] = inputBuffer[assignEnd];
            ++index;
            ++assignEnd;
        }
        MainCanvas cv4 = this;
        int i4 = 0;
        while (true) {
            cv4.pos = i4;
            if (sourceBuffer[pos] == '\n') break;
            lineBuffer[index] = sourceBuffer[pos];
            ++index;
            cv4 = this;
            i4 = cv4.pos + 1;
        }
        lineBuffer[index] = '\n';
        // The old input is saved to sourceBuffer only after the rule in sourceBuffer has been
        // copied out.
        MainCanvas cv5 = this;
        int i5 = 0;
        while (true) {
            cv5.pos = i5;
            if (inputBuffer[pos] == '\f') break;
            sourceBuffer[pos] = inputBuffer[pos];
            cv5 = this;
            i5 = cv5.pos + 1;
        }
        sourceBuffer[pos] = '\f';
        MainCanvas cv6 = this;
        int i6 = 0;
        while (true) {
            cv6.pos = i6;
            if (lineBuffer[pos] == '\n') {
                return;
            }
            inputBuffer[pos] = lineBuffer[pos];
            cv6 = this;
            i6 = cv6.pos + 1;
        }
    }

    /**
     * Skips the x0 and x1 rows and looks in the f(x) row for a word that is exactly "sin" or
     * "cos". "sinh" or "asin" do not match. Letters count from 'a' up to but not including 'z'.
     */
    private boolean containsTrig() {
        boolean found = false;
        MainCanvas cv = this;
        int i1 = 1;
        while (true) {
            cv.pos = i1;
            if (inputBuffer[pos] == '\r') {
                break;
            }
            cv = this;
            i1 = cv.pos + 1;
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
        if (showHelp) {
            gridStep = bisectionText.length();
            rule = bisectionText;
        } else if (containsTrig()) {
            ready = false;
            gridStep = "\rh=(x1-x0)/12\rr=f(x0)+3*f(x0+h)+3*f(x0+2*h)+2*f(x0+3*h)\rr=r+3*f(x0+4*h)+3*f(x0+5*h)+2*f(x0+6*h)+3*f(x0+7*h)\rr=r+3*f(x0+8*h)+2*f(x0+9*h)+3*f(x0+10*h)+3*f(x0+11*h)+f(x0+12*h)\rr=((x1-x0)/32)*r\rr:=\r\f"
                    .length();
            rule = "\rh=(x1-x0)/12\rr=f(x0)+3*f(x0+h)+3*f(x0+2*h)+2*f(x0+3*h)\rr=r+3*f(x0+4*h)+3*f(x0+5*h)+2*f(x0+6*h)+3*f(x0+7*h)\rr=r+3*f(x0+8*h)+2*f(x0+9*h)+3*f(x0+10*h)+3*f(x0+11*h)+f(x0+12*h)\rr=((x1-x0)/32)*r\rr:=\r\f";
        } else {
            // This rule samples f at x0-2h, x0-h, x1+h and x1+2h, so f must be defined slightly
            // outside [x0, x1]. With n=15 the inner loop adds f(x0+i*h) for i = 3..12.
            ready = true;
            gridStep = "\rn=15;h=(x1-x0)/n\rr=11*(f(x0-2*h)+f(x1+2*h))\rr=r-82*(f(x0-h)+f(x1+h))\rr=r+1522*(f(x0+h)+f(x1-h))\rr=r+1429*(f(x0+2*h)+f(x1-2*h))\rr=r/1440\rr=r+0.5*(f(x0)+f(x1))\ri=3\rrepeat\rr=r+f(x0+i*h)\ri=i+1\runtil i>(n-3)\rr=r*h\rr:=\r\f"
                    .length();
            rule = "\rn=15;h=(x1-x0)/n\rr=11*(f(x0-2*h)+f(x1+2*h))\rr=r-82*(f(x0-h)+f(x1+h))\rr=r+1522*(f(x0+h)+f(x1-h))\rr=r+1429*(f(x0+2*h)+f(x1-2*h))\rr=r/1440\rr=r+0.5*(f(x0)+f(x1))\ri=3\rrepeat\rr=r+f(x0+i*h)\ri=i+1\runtil i>(n-3)\rr=r*h\rr:=\r\f";
        }
        rule.getChars(0, gridStep, sourceBuffer, 0);
        sourceBuffer[gridStep] = '\n';
        buildIntegralText();
        drawing = false;
        initBuffers(graphics);
    }

    private void drawTitleScreen(final Graphics graphics) {
        labelW2 = 10;
        cursorX = labelW2;
        drawHeader(graphics);
        // Font constants: system face, bold, small. Anchor 17 is HCENTER|TOP.
        graphics.setFont(Font.getFont(0, 1, 8));
        graphics.setColor(16777215);
        graphics.drawString("Linear System Solver", this.getWidth() / 2, 1, 17);
        drawBackEvalBar(graphics);
        cursorY = contentTop;
        dragging = false;
    }

    private void showTwoByTwo(final Graphics graphics) {
        switch (inputBuffer[1]) {
            // 50 is '2'.
            case 50: {
                drawTitleScreen(graphics);
                lineStart2 = 2;
                dragging = false;
                drawLinearSystem(graphics);
                break;
            }
        }
    }

    private void showSystemInput(final Graphics graphics) {
        new StringBuffer().append("").append(inputBuffer[1]).toString();
        switch (inputBuffer[1]) {
            // 49 is '1'.
            case 49: {
                return;
            }
            case 50: {
                labelW2 = 2;
                cursorX = labelW2;
                rowCount2 = 2;
                autoRepeat = false;
                drawEquationEditor(graphics);
                break;
            }
        }
    }

    private void drawEquationEditor(final Graphics graphics) {
        final MainCanvas this2 = this;
        if (this.blinkOn) {
            this2.toggleCaret(graphics);
        }
        graphics.setColor(16777215);
        graphics.fillRect(0, this.contentTop, this.getWidth(), this.font.getHeight());
        drawEquation(graphics);
        final MainCanvas cv = this;
        // pos keeps the old contentTop. contentTop then moves down one line plus lineStart, so
        // each call shifts the editor lower.
        cv.pos = this.contentTop;
        this.contentTop = this.pos + this.font.getHeight() + this.lineStart;
        this.labelW2 = this.font.stringWidth("a1= ");
        this.bottomY2 = this.getHeight() - this.font.getHeight() - this.pos;
        MainCanvas cv2 = this;
        int i1 = 0;
        while (true) {
            cv2.pos = i1;
            final MainCanvas cv3 = this;
            // Row r sits at contentTop + r*(font height + lineStart). Labels stop at a<rowCount2>
            // or at bottomY2, whichever comes first.
            cv3.drawY = this.contentTop + this.pos * (this.font.getHeight() + this.lineStart);
            if (this.pos > this.rowCount2 || this.drawY >= this.bottomY2) {
                break;
            }
            graphics.setColor(0);
            graphics.drawString(new StringBuffer().append("a").append(Integer.toString(this.pos)).append("= ")
                    .toString(), 0, this.contentTop + this.pos * (this.font.getHeight() + this.lineStart), 20);
            graphics.setColor(15790080);
            graphics.fillRect(this.labelW2, this.contentTop + this.pos * (this.font.getHeight() + this.lineStart),
                    this.getWidth(), this.font.getHeight());
            cv2 = this;
            i1 = cv2.pos + 1;
        }
        pos = 0;
        char[] buf = inputBuffer;
        int i2 = 0;
        int c = 9;
        // '\t' opens the text, each following row starts with '\r'
        while (true) {
            buf[i2] = (char) c;
            ++pos;
            if (pos > rowCount2) {
                break;
            }
            buf = inputBuffer;
            i2 = pos;
            c = 13;
        }
        inputBuffer[pos] = '\f';
        cursorX = labelW2;
        cursorY = contentTop;
        bufIndex = 0;
        leftMargin = labelW2;
        editMode = true;
        MainCanvas cv4 = this;
        int i3 = 0;
        while (true) {
            cv4.pos = i3;
            if (this.pos >= this.rowCount2 + 1) {
                break;
            }
            // Every row starts unscrolled at the label width.
            columnStarts[pos] = labelW2;
            columnFlags[pos] = 0;
            cv4 = this;
            i3 = cv4.pos + 1;
        }
        currentLine = 0;
    }

    private void drawLinearSystem(final Graphics graphics) {
        if (blinkOn) {
            toggleCaret(graphics);
        }
        // Row gap used by this screen's layout.
        lineStart = 10;
        pos = 0;
        inputBuffer[0] = '\t';
        ++pos;
        MainCanvas cv = this;
        // One row per equation, lineStart2 of them. Each row is "x1" + two spaceChar + "+" ...
        // "x<lineStart2>=". Example with 2 unknowns: "\tx1<sp><sp>+x2=\rx1<sp><sp>+x2=\f".
        int i1 = 1;
        while (true) {
            cv.assignEnd = i1;
            if (assignEnd > lineStart2) {
                break;
            }
            MainCanvas cv2 = this;
            int ix = 1;
            while (true) {
                cv2.index = ix;
                if (index >= lineStart2) {
                    break;
                }
                inputBuffer[pos] = 'x';
                ++pos;
                inputBuffer[pos] = digitChars[index];
                ++pos;
                MainCanvas cv3 = this;
                int i2 = 0;
                while (true) {
                    cv3.displayPos = i2;
                    if (displayPos >= 2) {
                        break;
                    }
                    inputBuffer[pos] = spaceChar;
                    ++pos;
                    cv3 = this;
                    i2 = cv3.displayPos + 1;
                }
                inputBuffer[pos] = '+';
                ++pos;
                cv2 = this;
                ix = cv2.index + 1;
            }
            inputBuffer[pos] = 'x';
            ++pos;
            // index equals lineStart2 here, so the last unknown gets the highest digit.
            inputBuffer[pos] = digitChars[index];
            ++pos;
            inputBuffer[pos] = '=';
            ++pos;
            inputBuffer[pos] = '\r';
            ++pos;
            cv = this;
            i1 = cv.assignEnd + 1;
        }
        // The '\r' after the last row becomes the terminator.
        inputBuffer[pos - 1] = '\f';
        cursorX = labelW2;
        cursorY = contentTop;
        bufIndex = 0;
        leftMargin = labelW2;
        drawY = contentTop;
        // Rows are drawn only while they fit above two font heights from the bottom.
        bottomY2 = this.getHeight() - 2 * this.font.getHeight();
        displayPos = 1;
        while (drawY <= bottomY2 && inputBuffer[displayPos] != '\f') {
            drawX = leftMargin;
            MainCanvas cv2 = this;
            int ix = displayPos;
            while (true) {
                cv2.displayPos = ix;
                if (inputBuffer[displayPos] == '\r' || inputBuffer[displayPos] == '\f') {
                    break;
                }
                graphics.setColor(0);
                graphics.drawChar(inputBuffer[displayPos], drawX, drawY, 20);
                drawX += font.charWidth(inputBuffer[displayPos]);
                cv2 = this;
                ix = cv2.displayPos + 1;
            }
            if (inputBuffer[displayPos] != '\f') {
                ++displayPos;
                drawY += font.getHeight() + lineStart;
            }
        }
        drawY = contentTop;
        bottomY2 = getHeight() - 2 * this.font.getHeight();
        displayPos = 1;
        // second pass: input fields in front of each variable and after '='
        while (drawY <= bottomY2 && inputBuffer[displayPos] != '\f') {
            drawX = leftMargin;
            MainCanvas cv2 = this;
            int ix = displayPos;
            while (true) {
                cv2.displayPos = ix;
                if (inputBuffer[displayPos] == '\r' || inputBuffer[displayPos] == '\f') {
                    break;
                }
                // The 10-pixel field in front of each variable covers the preceding '+', so the
                // '+' is drawn again on top.
                if (inputBuffer[displayPos] == 'x') {
                    graphics.setColor(15790080);
                    graphics.fillRect(drawX - 10, drawY, 10, font.getHeight());
                    if (inputBuffer[displayPos - 1] == '+') {
                        graphics.setColor(0);
                        graphics.drawChar(inputBuffer[displayPos - 1],
                                drawX - font.charWidth(inputBuffer[displayPos - 1]), drawY, 20);
                    }
                } else if (inputBuffer[displayPos] == '=') {
                    graphics.setColor(15790080);
                    graphics.fillRect(drawX + font.charWidth(inputBuffer[displayPos]), drawY, 10, font.getHeight());
                }
                drawX += font.charWidth(inputBuffer[displayPos]);
                cv2 = this;
                ix = cv2.displayPos + 1;
            }
            if (inputBuffer[displayPos] != '\f') {
                ++displayPos;
                drawY += font.getHeight() + lineStart;
            }
        }
        animating = true;
        MainCanvas cv4 = this;
        int i4 = 0;
        while (true) {
            cv4.pos = i4;
            if (pos >= lineStart2 + 1) {
                break;
            }
            columnStarts[pos] = labelW2;
            columnFlags[pos] = 0;
            cv4 = this;
            i4 = cv4.pos + 1;
        }
        currentLine = 0;
    }

    private void solveQuadratic(Graphics graphics) {
        MainCanvas cv = this;
        int i = 0;
        while (true) {
            // The input is saved before results replace the screen.
            cv.pos = i;
            if (inputBuffer[pos] == '\f') {
                break;
            }
            sourceBuffer[pos] = inputBuffer[pos];
            cv = this;
            i = cv.pos + 1;
        }
        sourceBuffer[pos] = '\f';
        showResult = false;
        editing = true;
        drawResultScreen(graphics);
        final double disc = (coefficients[1] * coefficients[1] - 4.0 * coefficients[0] * coefficients[2]);
        // Only reached with a non-zero a. When a == 0 the discriminant is b*b and never negative.
        if (disc < 0.0) {
            graphics.setColor(16711680);
            graphics.drawString("no solutions", 0, contentTop, 20);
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
        graphics.drawString(new StringBuffer().append("x1=").append(Double.toString(x1)).toString(), 0, contentTop, 20);
        graphics.drawString(new StringBuffer().append("x2=").append(Double.toString(x2Final)).toString(), 0, contentTop + font.getHeight(),
                20);
    }

    /**
     * Inserts functionLabels[cursorIndex] right after bufIndex. lineBuffer holds the label
     * followed by the rest of the input, and this is copied back from bufIndex+1 onward. bufIndex
     * and cursorX advance by the label's length and width, so "sin()" moves bufIndex by 5.
     */
    private void appendOperatorLabel(final Graphics graphics) {
        final String s = new String(this.functionLabels[this.cursorIndex]);
        gridStep = s.length();
        s.getChars(0, gridStep, outputBuffer2, 0);
        outputBuffer2[gridStep] = '\n';
        assignEnd = 0;
        pos = 0;
        int bi = bufIndex;
        while (outputBuffer2[pos] != '\n') {
            lineBuffer[assignEnd] = outputBuffer2[pos];
            ++bi;
            cursorX += font.charWidth(outputBuffer2[pos]);
            MainCanvas cv = this;
            ++cv.assignEnd;
            ++pos;
        }
        pos = bufIndex;
        ++pos;
        index = pos;
        MainCanvas cv2 = this;
        int i1 = pos;
        while (true) {
            cv2.pos = i1;
            if (inputBuffer[pos] == '\f') {
                break;
            }
            lineBuffer[assignEnd] = inputBuffer[pos];
            ++assignEnd;
            cv2 = this;
            i1 = cv2.pos + 1;
        }
        // Copies the '\f' as well, so the text stays terminated.
        lineBuffer[assignEnd] = inputBuffer[pos];
        MainCanvas cv3 = this;
        int i2 = 0;
        while (true) {
            cv3.pos = i2;
            if (lineBuffer[pos] == '\f') {
                break;
            }
            inputBuffer[index] = lineBuffer[pos];
            ++index;
            cv3 = this;
            i2 = cv3.pos + 1;
        }
        inputBuffer[index] = lineBuffer[pos];
        bufIndex = bi;
        // When the caret passes the right edge the row scrolls left by scrollStep, and its field
        // is cleared before the redraw.
        if (cursorX > getWidth()) {
            columnStarts[currentLine] -= scrollStep;
            graphics.setColor(15790080);
            graphics.fillRect(labelW2, cursorY, getWidth(), font.getHeight());
        }
        drawInputLine(graphics);
    }

    private void drawInputLine(final Graphics graphics) {
        graphics.setColor(15790080);
        graphics.fillRect(labelW2, cursorY, getWidth(), font.getHeight());
        MainCanvas cv = this;
        // Walks back to the row's opening '\t' or '\r'. Drawing starts one past it, shifted by the
        // row's columnStarts offset.
        int i = bufIndex;
        while (true) {
            cv.assignEnd = i;
            if (inputBuffer[assignEnd] == '\r' || inputBuffer[assignEnd] == '\t') {
                break;
            }
            cv = this;
            i = cv.assignEnd - 1;
        }
        ++assignEnd;
        graphics.setColor(0);
        graphics.setClip(labelW2, cursorY, getWidth(), font.getHeight());
        for (drawX = columnStarts[currentLine]; inputBuffer[assignEnd] != '\r'
                && inputBuffer[assignEnd] != '\f'; ++assignEnd) {
            graphics.drawChar(inputBuffer[assignEnd], drawX, cursorY, 20);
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

}
