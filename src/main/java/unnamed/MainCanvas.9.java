package unnamed;

import LorneNor.TextInputMIDlet;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The text buffers mark the start with '\t', line ends with '\r' and the end with '\f', and
 * scratch buffers end with '\n'. Scans stop on these markers, not on array bounds.
 */
public final class MainCanvas extends Canvas implements CommandListener, Runnable {

    public Display display;
    public Thread thread;
    // set when the scanned system has exactly one solution
    public boolean found;
    public boolean ready = false;
    public int firstRow;
    public int rowOffset;
    public boolean busy = false;
    public boolean fallbackEnabled;
    public boolean solving = false;
    public boolean stopRequested = false;
    public boolean pending = false;
    public boolean computing = false;
    public boolean changed = false;
    public boolean aborted = false;
    public int topLine;
    public boolean resultReady = false;
    public int variableCount;
    public boolean verifyResult = false;
    public boolean done = false;
    public boolean wrapMode = false;
    public int varIndex;
    public int lineSpacing = 4;
    public char[] digitChars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
    public int rowCount;
    public boolean editing = false;
    private int savedPos;
    private int savedIndex;
    private int savedRow;
    private int savedX;
    private int savedY;
    private int depth = 0;
    public Timer hintTimer;
    public char commentChar;
    public String resultText;
    public short statusCode;
    public int[] argOffsets;
    public int startRow;
    public String errorMarker;
    public boolean panelShown;
    public boolean scanning;
    public boolean inputLocked;
    public boolean menuShown;
    public boolean listShown;
    public int textStart;
    private TextInputMIDlet midlet;
    public Font font;
    public char[] codeBuf;
    public char[] resultChars;
    public char[] outputBuf;
    public String message;
    public int lineStart;
    public int valueStart;
    public int firstIndex;
    public int lastIndex;
    public int textLength;
    public int leftMargin;
    public boolean hasError;
    public boolean calcRunning;
    public int textBottom;
    public int labelWidth;
    public int contentTop;
    public int contentBottom;
    public int idleTicks;
    public int keyCode;
    public char spaceChar;
    public char separatorChar;
    public char[] inputBuffer;
    public char[] lineBuffer;
    public char[] sourceBuffer;
    public char[] templateChars;
    public char[] fnBuf;
    public char[] allBuf;
    public boolean keyHeld;
    public int pos;
    public int index;
    public int charPos;
    public int drawX;
    public int drawY;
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
            g.setColor(0xffffff);
            g.fillRect(0, contentTop, this.getWidth(), this.getHeight() - font.getHeight() - contentTop);
            for (pos = topLine; inputBuffer[pos] != '\r' && inputBuffer[pos] != '\t'; pos--) {}
            if (inputBuffer[pos] == '\t') {
                return;
            }
            do {
                pos--;
            } while (inputBuffer[pos] != '\r' && inputBuffer[pos] != '\t');
            // Step over the '\r' or '\t' so topLine lands on the first character of the line.
            pos++;
            topLine = pos;
            drawWrappedText(g);
        } else if (editing) {
            g.setColor(0xffffff);
            g.fillRect(0, contentTop, this.getWidth(), this.getHeight() - font.getHeight() - contentTop);
            for (pos = topLine; inputBuffer[pos] != '\r' && inputBuffer[pos] != '\t'; pos--) {}
            if (inputBuffer[pos] == '\t') {
                return;
            }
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
        } else if (editing) {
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

            // draw the preceding lines from the bottom upwards
            for (lineEnd -= 2; drawY >= contentTop;) {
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

    public final void onIdleTick() {
        idleTicks++;
        // A key press sets the count to 0. On the tenth tick the key counts as held, and the
        // decrement keeps the count hovering at 10, so every later tick repaints again.
        if (idleTicks == 10) {
            keyHeld = true;
            idleTicks--;
            repaint();
        }
    }

    public final void refresh() {
        repaint();
    }

    public final synchronized void keyPressed(int keyCode) {
        idleTicks = 0;
        if (midlet.keyTimer != null) {
            midlet.keyTimer.cancel();
        }

        this.keyCode = keyCode;
        // When busy, computing or inputLocked is set, control falls to the second switch, where
        // only -7 is acted on.
        if (!busy && !computing && !inputLocked) {
            if (calcRunning) {
                // while a calculation runs only the exit key is handled
                switch (this.keyCode) {
                    case -7:
                        stopRequested = true;
                        aborted = true;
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
                    keyHeld = true;
                    repaint();
                    return;
                case -4:
                    midlet.keyTimer = new Timer();
                    midlet.keyTimer.scheduleAtFixedRate(new RedrawTask(this), 100L, 100L);
                    keyHeld = true;
                    repaint();
                    return;
                case -3:
                    midlet.keyTimer = new Timer();
                    midlet.keyTimer.scheduleAtFixedRate(new RedrawTask(this), 100L, 100L);
                    keyHeld = true;
                    repaint();
                    return;
                case -1:
                    midlet.keyTimer = new Timer();
                    midlet.keyTimer.scheduleAtFixedRate(new RedrawTask(this), 100L, 100L);
                    keyHeld = true;
                    repaint();
                    return;
                default:
                    keyHeld = true;
                    repaint();
                    return;
            }
        }
        switch (this.keyCode) {
            // Clearing busy and computing lets keys be accepted again, while inputLocked is left
            // as it is. stopRequested and aborted stay set for the worker thread.
            case -7:
                stopRequested = true;
                busy = false;
                computing = false;
                aborted = true;
                repaint();
                break;
            default:
                break;
        }
    }

    public final synchronized void keyReleased(int keyCode) {
        this.keyCode = keyCode;
        // 20 is past the threshold of 10 in onIdleTick, so no held-key repaint happens until the
        // next keyPressed resets the count.
        idleTicks = 20;
        if (midlet.keyTimer != null) {
            midlet.keyTimer.cancel();
        }
        keyHeld = false;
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
     * The flags are reset before scanning. If scanInput sets hasError, done is set, a repaint is
     * requested and no thread starts. Otherwise the wait screen and cancel bar are drawn before
     * run() starts on a new thread.
     */
    private void startSolving(Graphics g) {
        done = false;
        solving = false;
        stopRequested = false;
        calcRunning = true;
        hasError = false;
        statusCode = 0;
        argOffsets = new int[20];
        firstIndex = 1;
        lastIndex = firstIndex;
        scanInput(g, firstIndex);
        if (hasError) {
            done = true;
            calcRunning = false;
            repaint();
            return;
        }
        startRow = firstIndex;
        firstRow = startRow;
        drawPleaseWait(g);
        drawCancelBar(g);
        thread = new Thread(this);
        thread.start();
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
        found = false;
        // look for the ':' that follows an 'x'
        scanning = true;
        while (scanning) {
            while (inputBuffer[pos] != ':') {
                pos++;
            }
            // Only a ':' directly after 'x' ends the search, and the loop has no other stop, so
            // the buffer must contain one. found is set only when the line ends two characters
            // after that ':'.
            if (inputBuffer[pos - 1] == 'x') {
                if (inputBuffer[pos + 2] == '\r') {
                    found = true;
                }
                scanning = false;
            } else {
                pos++;
            }
        }
        // outputBuf receives 'x' followed by the rest of the line after the ':', ended by '\n'.
        pos++;
        index = 0;
        outputBuf[index] = 'x';
        for (index++; inputBuffer[pos] != '\r'; pos++, index++) {
            outputBuf[index] = inputBuffer[pos];
        }
        outputBuf[index] = '\n';
    }

    private void solveAllRows(Graphics g) {
        resultReady = false;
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
            message.getChars(0, textLength, outputBuf, 0);
            outputBuf[textLength] = '\n';
            return;
        }
        drawY = contentTop;
        for (varIndex = 1; varIndex <= variableCount; varIndex++) {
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
        // inputBuffer is restored before resultReady is set, so the flag is raised only once the
        // text is back. The early "no unique solution" return skips this restore.
        for (pos = 0; sourceBuffer[pos] != '\f'; pos++) {
            inputBuffer[pos] = sourceBuffer[pos];
        }
        inputBuffer[pos] = '\f';
        resultReady = true;
    }

    private void processResult(Graphics g) {
        pos = 0;
        for (index = 0; resultChars[pos] != '\n'; pos++, index++) {
            outputBuf[index] = resultChars[pos];
        }
        outputBuf[index] = '\n';
        if (verifyResult) {
            resultText = "";
            for (index = 0; outputBuf[index] != '\n'; index++) {
                resultText += "" + outputBuf[index];
            }
            // Only the exact text "not a number", and only with fallbackEnabled, replaces the
            // input with the integration template and shows it.
            if (resultText.equals("not a number") && fallbackEnabled) {
                busy = false;
                buildTemplate();
                hasError = false;
                showTemplate(g);
                return;
            }
            return;
        }
    }

    // builds a numeric integration program from the bounds and the function in sourceBuffer
    private void buildTemplate() {
        // sourceBuffer is read from index 1: the lower bound up to the first '\r', the upper bound
        // up to the next '\r', then the function up to '\f'. outputBuf, lineBuffer and
        // templateChars stop at '\n', so none of these strings may contain '\n'.
        String s2 = "\tx0=";

        textLength = s2.length();
        s2.getChars(0, textLength, outputBuf, 0);
        outputBuf[textLength] = '\n';

        pos = 0;
        index = 0;
        while (outputBuf[pos] != '\n') {
            lineBuffer[index++] = outputBuf[pos++];
        }

        // lower bound
        for (charPos = 1; sourceBuffer[charPos] != '\r'; charPos++) {
            lineBuffer[index++] = sourceBuffer[charPos];
        }
        charPos++;

        String s3 = "\rx1=";

        textLength = s3.length();
        s3.getChars(0, textLength, outputBuf, 0);
        outputBuf[textLength] = '\n';
        for (pos = 0; outputBuf[pos] != '\n'; pos++) {
            lineBuffer[index++] = outputBuf[pos];
        }

        // upper bound
        while (sourceBuffer[charPos] != '\r') {
            lineBuffer[index++] = sourceBuffer[charPos];
            charPos++;
        }
        charPos++;

        String s4 = "\rf(x)=";

        textLength = s4.length();
        s4.getChars(0, textLength, outputBuf, 0);
        outputBuf[textLength] = '\n';
        for (pos = 0; outputBuf[pos] != '\n'; pos++) {
            lineBuffer[index++] = outputBuf[pos];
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
        s6.getChars(0, textLength, templateChars, 0);
        templateChars[textLength] = '\n';

        for (pos = 0; templateChars[pos] != '\n'; pos++) {
            lineBuffer[index++] = templateChars[pos];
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
        outputBuf[index] = 'I';
        for (index++; inputBuffer[pos] != '\f'; pos++, index++) {
            outputBuf[index] = inputBuffer[pos];
        }
        outputBuf[index] = '\n';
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
        // The result is processed and painted only when hasError is set. inputBuffer is restored
        // from sourceBuffer either way.
        if (hasError) {
            processResult(g);
            paintResult(g);
        }
        for (pos = 0; sourceBuffer[pos] != '\f'; pos++) {
            inputBuffer[pos] = sourceBuffer[pos];
        }
        inputBuffer[pos] = '\f';
    }
}
