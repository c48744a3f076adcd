package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas holding the expression/statement parser and calculator logic.
 */
public final class MainCanvas extends Canvas implements CommandListener, Runnable {

    public Display display;
    public boolean drawing = false;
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
    public int cursorPos3;
    public boolean answerMode = false;
    private final String[] modeNames = {"Pro Calculator", "Equation Solver", "Integral Solver", "Function Solver",
            "System Solver", "Graph Plotter"};
    private final String[] keyTokens = {"+", "-", "*", "/", "^", ".", "()", "(", ")", "sqrt()", "exp()", "ln()",
            "log()", "sin()", "cos()", "tan()", "sinh()", "cosh()", "tanh()", "asin()", "acos()", "atan()", "ans",
            "fact()", "pi", "e", "cs", "R/D", "int()", "abs()"};
    public boolean trimToParen = false;
    public String identifier;
    /**
     * Depth of open repeat loops. argIndices[1..formatFlags] hold where each loop body starts.
     * Index 0 is never written, because the depth is raised before storing.
     */
    public short formatFlags;
    public int[] argIndices;
    public boolean dirtyGraph;
    public boolean calcRunning;
    public double leftValue;
    public double rightValue;
    public int fieldIndex;
    public boolean active;
    public boolean jumpBack;
    public int bodyStart;
    public int bufferSize;
    public char[] commandBuffer;
    public int lineIndex;
    public Font font;
    public int bufferSize2;
    public boolean hasDecimal;
    public char[] editLine;
    public String editExpr;
    public String errorMessage;
    /**
     * codeBuf, editLine and outputBuffer2 hold text ended by '\n'. Readers here ignore anything
     * after it.
     */
    public char[] codeBuf;
    public String nameText;
    public char[] buildBuf;
    public String errorMessage2;
    public char[] outputBuffer2;
    public String valueText;
    public int length;
    public int lineStart;
    public int valueStart;
    public int errorIndexMain;
    public int equalsPos;
    public int labelX;
    public boolean errorState;
    public boolean curveVisible;
    public int colonPos;
    public char assignChar;
    public char spaceChar;
    public char separatorChar;
    /**
     * Program text read by every scanner here: '\r' ends a line and '\f' ends the text. Scans stop
     * only at these characters, so the text must end in '\f'.
     */
    public char[] inputBuffer;
    /**
     * Stored definitions as "name=value" lines, each ending in '\r', with '\f' after the last
     * line.
     */
    public char[] altBuf1;
    public char[] axisChars;
    public int pos;
    public int index;
    public int drawX;
    public int matchIndex;

    /**
     * Copies the text from start up to a separator or line end into editLine and ends it with
     * '\n'. With trimToParen, the backward scan starts at the slot just past the copied text. The
     * last ')' it finds is replaced by '\n', so "d(x^2)" is kept as "d(x^2". trimToParen is reset,
     * so it affects a single call.
     */
    private void expandDerivative(int start) {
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
     * (formatFlags--). A false one sets bodyStart to the stored loop start and raises jumpBack. If
     * no operator appears before the line end, nothing changes.
     */
    private void evaluateComparison(Graphics graphics, int start) {
        int i = start;

        while ((inputBuffer[start] != '>') && (inputBuffer[start] != '<') && (inputBuffer[start] != '!') &&
                (inputBuffer[start] != '\r') && (inputBuffer[start] != '\f') && (inputBuffer[start] != '=')) start++;

        if (inputBuffer[start] == '>') {
            if (inputBuffer[start + 1] == '=') {
                parseArgument(graphics, i, '>');
                if (errorState) {
                    return;
                }
                if (leftValue > rightValue || leftValue == rightValue) {
                    formatFlags--;
                } else {
                    bodyStart = argIndices[formatFlags];
                    jumpBack = true;
                }
            } else {
                parseArgument(graphics, i, '>');
                if (errorState) {
                    return;
                }
                if (leftValue > rightValue) {
                    formatFlags--;
                } else {
                    bodyStart = argIndices[formatFlags];
                    jumpBack = true;
                }
            }
        } else if (inputBuffer[start] == '<') {
            if (inputBuffer[start + 1] == '=') {
                parseArgument(graphics, i, '<');
                if (errorState) return;
                if (leftValue < rightValue || leftValue == rightValue) {
                    formatFlags--;
                } else {
                    bodyStart = argIndices[formatFlags];
                    jumpBack = true;
                }
            } else {
                parseArgument(graphics, i, '<');
                if (errorState) {
                    return;
                }
                if (leftValue < rightValue) {
                    formatFlags--;
                } else {
                    bodyStart = argIndices[formatFlags];
                    jumpBack = true;
                }
            }
        } else {
            if (inputBuffer[start] == '!') {
                if (inputBuffer[start + 1] == '=') {
                    parseArgument(graphics, i, '!');
                    if (errorState) {
                        return;
                    }
                    if (leftValue == rightValue) {
                        bodyStart = argIndices[formatFlags];
                        jumpBack = true;
                    } else {
                        formatFlags--;
                    }
                }
            } else {
                if (inputBuffer[start] == '=') {
                    parseArgument(graphics, i, '=');
                    if (errorState) {
                        return;
                    }
                    if (leftValue == rightValue) {
                        formatFlags--;
                    } else {
                        bodyStart = argIndices[formatFlags];
                        jumpBack = true;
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
     * Stores outputBuffer2 as the value of the name in codeBuf. An existing line gets its value
     * replaced in place: the text after it is saved in axisChars and copied back. Otherwise
     * "name=value\r" is appended at the '\f'. In both cases '\f' is rewritten at the new end, e.g.
     * "x=5\r" with "12\n" becomes "x=12\r". altBuf1 and axisChars must have room for the longer
     * text, since no length is checked here.
     */
    private void replaceLine(Graphics graphics) {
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
                axisChars[index] = altBuf1[pos];
                index++;
                pos++;
            }
            axisChars[index] = '\f';
            pos = valueStart;

            index = 0;
            while (outputBuffer2[index] != '\n') {
                altBuf1[pos] = outputBuffer2[index];
                index++;
                pos++;
            }
            index = 0;
            while (axisChars[index] != '\f') {
                altBuf1[pos] = axisChars[index];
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

            while (outputBuffer2[index] != '\n') {
                altBuf1[pos] = outputBuffer2[index];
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
     * one without a definition ends drawing, with the name in codeBuf and " not defined" shown in
     * red on a yellow band.
     */
    private void drawAnswer(Graphics graphics) {
        labelX = 1;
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
            graphics.fillRect(0, cursorPos3, getWidth(), this.font.getHeight());

            graphics.setColor(0xff0000);
            drawX = 0;
            pos = 0;
            while (codeBuf[pos] != '\n') {
                graphics.drawChar(codeBuf[pos], drawX, cursorPos3, Graphics.LEFT | Graphics.TOP);
                drawX += this.font.charWidth(codeBuf[pos]);
                pos++;
            }
            graphics.drawString(errorMessage, drawX, cursorPos3, Graphics.LEFT | Graphics.TOP);
            return;
        }

        // Cleared here so that only an error from composeLabel is shown.
        errorState = false;
        composeLabel(graphics);
        graphics.setColor(0xf0f000);
        graphics.fillRect(0, cursorPos3, getWidth(), this.font.getHeight());
        if (errorState) {
            graphics.setColor(0xff0000);
            graphics.drawString(errorMessage2, 0, cursorPos3, Graphics.LEFT | Graphics.TOP);
            return;
        }
        graphics.setColor(0x00ff);

        pos = 0;
        drawX = 0;
        while (outputBuffer2[pos] != '\n') {
            drawX += this.font.charWidth(outputBuffer2[pos]);
            pos++;
        }
        // A result wider than the screen keeps its exponent. Mantissa characters before 'E' are
        // dropped until the measured width fits, then the 'E' part is moved left, so digits are
        // cut, not rounded. Without an 'E', valueText is drawn as is and the screen clips it.
        if (drawX > getWidth()) {
            pos = 0;

            while (outputBuffer2[pos] != '\n' && outputBuffer2[pos] != 'E') pos++;
            index = pos - 1;
            if (outputBuffer2[pos] == 'E') {
                // shorten the mantissa so the exponent still fits on screen
                while (drawX > getWidth()) {
                    drawX -= this.font.charWidth(outputBuffer2[index]);
                    index--;
                }
                while (outputBuffer2[pos] != '\n') {
                    outputBuffer2[index] = outputBuffer2[pos];
                    index++;
                    pos++;
                }
                outputBuffer2[index] = '\n';
                index = 0;
                drawX = 0;
                while (outputBuffer2[index] != '\n') {
                    graphics.drawChar(outputBuffer2[index], drawX, cursorPos3,
                            Graphics.LEFT | Graphics.TOP);
                    drawX += this.font.charWidth(outputBuffer2[index]);
                    index++;
                }
            } else
                graphics.drawString(valueText, 0, cursorPos3, Graphics.LEFT | Graphics.TOP);
        } else
            graphics.drawString(valueText, 0, cursorPos3, Graphics.LEFT | Graphics.TOP);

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
            hasDecimal = true;
            fieldIndex = fx;
            return;
        }
        while ((inputBuffer[fx] == spaceChar) || (inputBuffer[fx] == separatorChar)
                || (inputBuffer[fx] == '{')) fx++;
        int ix = fx;
        // Keeps the start of the identifier so later errors can point at it.
        errorIndexMain = ix;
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
                // An empty statement at the end of the text only sets hasDecimal. A name with
                // nothing after it is an error.
                if (identifier.equals("")) {
                    hasDecimal = true;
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
                        errorState = true;
                        return;
                    }
                    // Pushes the start of the following line as the loop body, which until jumps
                    // back to while its test fails.
                    formatFlags++;
                    argIndices[formatFlags] = fx + 1;
                    return;
                }
                // An empty line: fieldIndex is moved past its '\r'.
                if (identifier.equals("")) {
                    hasDecimal = true;
                    fieldIndex++;
                    return;
                }
                errorMessage = (" missing assignement(=)");
                readName(graphics, ix);
                return;
            case '"':
                hasDecimal = true;
                return;
            case '(':
                if (identifier.equals("")) {
                    errorMessage = "function's name not valid ";
                    readName(graphics, ix);
                    errorState = true;
                    return;
                } else if (identifier.equals("until")) {
                    if (formatFlags > 0) evaluateComparison(graphics, fx);
                    else {
                        errorMessage = ("   'until without repeat");
                        setErrorMessage();
                        errorState = true;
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
                    errorState = true;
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
                    errorState = true;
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
                            outputBuffer2[outIndex] = inputBuffer[valuePos];
                            valuePos++;
                            outIndex++;
                        }
                        outputBuffer2[outIndex] = '\n';
                        int length = identifier.length();
                        codeBuf = new char[bufferSize];
                        identifier.getChars(0, length, codeBuf, 0);
                        codeBuf[length] = '\n';
                        nameText = new String(codeBuf);
                        replaceLine(graphics);
                        return;
                    }
                    // equalsPos is the character before '=', which may be a space. colonPos is the
                    // '=' itself and labelX the first character of the right side.
                    equalsPos = fx - 1;
                    colonPos = equalsPos + 1;
                    labelX = fx + 1;
                    nameText = extractText(ix, this.equalsPos);
                    parseEquationTail(graphics, fx);
                    if (errorState) return;
                    if (curveVisible) {
                        replaceOrAppendDefinition(graphics);
                        return;
                    }
                    if (dirtyGraph) {
                        swapDefinitionPart(graphics);
                    }
                } else {
                    errorMessage = ("should start with letter");
                    readName(graphics, ix);
                    errorState = true;
                }
                return;
            case '[': {
                if (lacksEquals(fx)) {
                    errorMessage = "missing assignement (=) ";
                    readName(graphics, ix);
                    errorState = true;
                    return;
                }
                calcRunning = true;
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
                    errorState = true;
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
                        errorState = true;
                        return;
                    }
                    calcRunning = false;
                    prepareAssignment(fx);
                    dispatchDefinition(graphics);
                    return;
                }
                // Reaching here with neither ':' nor '=' after ']' means an operator assignment
                // such as "a[1]+=2", since an '=' on the line was already required above.
                if (inputBuffer[next] != '=') {
                    calcRunning = false;
                    parseValue(graphics, closePos);
                    return;
                }
                processBrackets(graphics);
                prepareAssignment(fx);
                while (inputBuffer[labelX] == spaceChar) {
                    labelX++;
                }
                // A non-empty right side is copied up to a separator, a line end or '}' and is
                // evaluated by parseVarStatement. An empty one goes to parseEquationTail.
                if (inputBuffer[labelX] != '\r' && inputBuffer[labelX] != '\f') {
                    editLine = new char[bufferSize];
                    pos = 0;
                    int src = labelX;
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
                    errorState = true;
                }
                return;
            case '}':
                fieldIndex++;
                return;
            default:
                if ((identifier.equals("until"))) {
                    if (formatFlags > 0) evaluateComparison(graphics, fx);
                    else {
                        errorMessage = ("   'until without repeat");
                        setErrorMessage();
                        errorState = true;
                    }
                    return;
                } else if ((identifier.equals("repeat"))) {
                    while (inputBuffer[fx] == spaceChar) fx++;
                    if (inputBuffer[fx] == ';') {
                        // Here the body starts right after the ';'.
                        formatFlags++;
                        argIndices[formatFlags] = fx + 1;
                    } else if (inputBuffer[fx] != '\f') {
                        errorMessage = ("   'repeat should be alone");
                        setErrorMessage();
                        errorState = true;
                    }
                    return;
                } else if ((identifier.equals("goto"))) {
                    this.readIdentifier(graphics, fx);
                    if (!this.active) {
                        errorMessage = ("  'Etiket does not exist");
                        setErrorMessage();
                        errorState = true;
                    }
                } else {
                    errorMessage = ("   'Unexpected token");
                    setErrorMessage();
                    errorState = true;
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
        if (errorState) return;

        while (inputBuffer[index] != '=') index++;
        this.colonPos = index;
        labelX = index + 1;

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
        calcRunning = false;
        parseEquationTail(graphics, index);

        if (errorState) return;
        bx = 0;
        while (commandBuffer[bx] != '\n') {
            codeBuf[bx] = commandBuffer[bx];
            bx++;
        }
        codeBuf[bx] = '\n';
        nameText = new String(codeBuf);

        replaceLine2(graphics);
    }

    /**
     * buildBuf receives the message, its '\n', and a second '\n' at index length, so it must hold
     * length + 1 characters. errorState is set here as well.
     */
    private void setErrorMessage() {
        errorMessage2 = errorMessage + '\n';
        length = errorMessage2.length();
        errorMessage2.getChars(0, length, buildBuf, 0);
        buildBuf[length] = '\n';
        errorState = true;
    }

    /**
     * index is just past the opening '('. The depth counts nested pairs: "f(g(x))=" goes 1, 2, 1,
     * 0 at the last ')'. Both branches get bx, the position just after '('.
     */
    private void parseParenthesized(Graphics graphics, int index) {
        int dirty = 1;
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
                errorState = true;
                return;
            } else if (inputBuffer[index] == '(')
                dirty++;
            else if ((--dirty) == 0) {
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
            readName(graphics, errorIndexMain);
            errorState = true;
        }
    }
}
