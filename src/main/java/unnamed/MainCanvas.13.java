package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends Canvas implements CommandListener, Runnable {
    public boolean active = true;
    public boolean editing = false;
    public boolean inserting = false;
    public int mode;
    public boolean shifted = false;
    public boolean capsLock = false;
    public boolean dirty = false;
    public boolean busy = false;
    public boolean paused = false;
    public boolean finished = false;
    public boolean hasError = false;
    public boolean menuShown = false;
    public boolean helpShown = false;
    public double[] coefficients = new double[10];
    public int selectedIndex;
    private int keyCursor;
    private final String[] keyLabels = {"+", "-", "*", "/", "^", ".", "()", "(", ")", "sqrt()", "exp()", "ln()", "log()",
            "sin()", "cos()", "tan()", "sinh()", "cosh()", "tanh()", "asin()", "acos()", "atan()", "ans", "fact()",
            "pi", "e", "cs", "R/D", "int()", "abs()"};
    /**
     * Parallel to keyLabels: entry i enables keyLabels[i], so both need the same length and order.
     */
    private boolean[] keyEnabled = {true, true, false, false, false, true, true, true, true, false, false, true, false, true,
            false, false, false, false, false, false, false, false, true, false, true, true, true, true, false, false};
    public String separator;
    public boolean scanning;
    public double lastValue;
    public int identEnd;
    public double result;
    public boolean isDefined;
    public char[] identBuf;
    public int matchEnd;
    public Font font;
    public int bufferSize;
    public char[] assignBuf;
    public String assignText;
    public String messagePrefix;
    public char[] exprBuf;
    public String expression;
    public String messageSuffix;
    public int suffixLength;
    public char[] nameBuf;
    public String nameText;
    public char[] messageBuf;
    public String message;
    public char[] resultBuf;
    public int messageLength;
    public int lineStart;
    public int valueStart;
    public int identLength;
    public int nameLength;
    public int matchStart;
    public boolean hasMessage;
    public boolean inlineMode;
    public int evalPos;
    public char evalMarker;
    public char spaceChar;
    public char lineBreakChar;
    /**
     * Ends at the first '\f', not the array length; lines end with '\r' or lineBreakChar.
     */
    public char[] text;
    public char[] tempBuf;
    /**
     * Entries end with '\r' and the store with '\f'.
     */
    public char[] variableStore;
    public char[] valueBuf;
    public char[] constantStore;
    /**
     * Entries have the form "name=value\r", and the list ends with '\f'.
     */
    public char[] varList;
    public char[] tailBuf;
    public int readPos;
    public int writePos;
    public int insertPos;
    public int textWidth;
    public int copyPos;
    public int matchPos;

    /** Stores the current name and result in the variable list, replacing the value of an existing entry. */
    private void storeVariable(Graphics graphics) {
        if (findListEntry()) {
            for (readPos = lineStart; varList[readPos] != '='; readPos++) {}
            readPos++;
            valueStart = readPos;
            // The old value ends at the entry's '\r', or at '\f' for an unterminated last entry.
            for (writePos = readPos; varList[writePos] != '\r' && varList[writePos] != '\f'; writePos++) {}
            readPos = writePos;
            writePos = 0;
            // keep everything after the old value
            while (varList[readPos] != '\f') {
                tailBuf[writePos] = varList[readPos];
                writePos++;
                readPos++;
            }
            tailBuf[writePos] = '\f';
            // The tail is saved first because a longer new value would overwrite it. Example: list
            // "a=1\rb=2\r", storing 10 for a, keeps "\rb=2\r" and gives "a=10\rb=2\r".
            readPos = valueStart;
            writePos = 0;
            while (resultBuf[writePos] != '\n') {
                varList[readPos] = resultBuf[writePos];
                writePos++;
                readPos++;
            }
            writePos = 0;
            while (tailBuf[writePos] != '\f') {
                varList[readPos] = tailBuf[writePos];
                writePos++;
                readPos++;
            }
        } else {
            // append "name=value\r" at the end of the list
            for (readPos = 0; varList[readPos] != '\f'; readPos++) {}
            for (writePos = 0; nameBuf[writePos] != '\n'; writePos++) {
                varList[readPos] = nameBuf[writePos];
                readPos++;
            }
            varList[readPos] = '=';
            readPos++;
            writePos = 0;
            while (resultBuf[writePos] != '\n') {
                varList[readPos] = resultBuf[writePos];
                writePos++;
                readPos++;
            }
            varList[readPos] = '\r';
            readPos++;
        }
        // Re-terminates the list, which also cuts off leftovers when the new value is shorter.
        varList[readPos] = '\f';
        readPos = 0;
        // textWidth becomes the pixel width of the whole list in the current font.
        textWidth = 0;
        while (varList[readPos] != '\f') {
            textWidth += font.charWidth(varList[readPos]);
            readPos++;
        }
    }

    /** Evaluates the expression of the line around the given position. */
    private void evaluateAt(Graphics graphics, int start) {
        // A '\r', '\t' or lineBreakChar must precede start, or the index goes below zero.
        for (; text[start] != '\r' && text[start] != '\t' && text[start] != lineBreakChar; start--) {}
        start++;
        int length = 0;
        exprBuf = new char[bufferSize];
        for (; text[start] != '\r' && text[start] != evalMarker && text[start] != '\f'; start++) {
            exprBuf[length] = text[start];
            length++;
        }
        exprBuf[length] = '\n';
        // Only a line containing evalMarker is evaluated; the expression is the text before it.
        if (text[start] == evalMarker) {
            this.evalPos = start;
            expression = new String(exprBuf);
            evaluate(graphics);
            // An error message from evaluate leaves the text unchanged.
            if (hasMessage) {
                return;
            }
            // A NaN result is never written.
            if (!Double.isNaN(result)) {
                readPos = 0;
                for (writePos = 0; resultBuf[writePos] != '\n'; writePos++) {
                    valueBuf[readPos] = resultBuf[writePos];
                    readPos++;
                }
                valueBuf[readPos] = '\r';
                if (inlineMode) {
                    insertPos = this.evalPos;
                    spliceValue(graphics);
                    return;
                }
                showResult(graphics);
            }
        }
    }

    /** Reads the identifier starting at the given position. */
    private void readIdentifier(Graphics graphics, int pos) {
        int length = 0;
        // Only lowercase letters and digits belong to an identifier.
        while (text[pos] >= '0' && text[pos] <= '9' || text[pos] >= 'a' && text[pos] <= 'z') {
            identBuf[length] = text[pos];
            pos++;
            length++;
        }
        identBuf[length] = '\n';
        // Outside inline mode isDefined keeps its previous value.
        if (inlineMode) {
            isDefined = lookupIdentifier(graphics);
        }
    }

    /** Inserts the value buffer into the text at the insert position. */
    private void insertValue() {
        int dst = 0;
        textWidth = 0;
        // Pure insertion: text from insertPos on is shifted right and nothing is replaced.
        for (; dst <= this.insertPos - 1; dst++) {
            tempBuf[dst] = text[dst];
        }
        writePos = 0;
        while (valueBuf[writePos] != '\r') {
            tempBuf[dst] = valueBuf[writePos];
            writePos++;
            dst++;
        }
        for (int src = this.insertPos; text[src] != '\f'; src++) {
            tempBuf[dst] = text[src];
            dst++;
        }
        tempBuf[dst] = '\f';
        int i;
        for (i = 0; tempBuf[i] != '\f'; i++) {
            text[i] = tempBuf[i];
        }
        text[i] = '\f';
    }

    /** Reads a call "name(number)" ending before the given position; false if the argument is not a number. */
    private boolean parseFunctionCall(int end) {
        int pos = end;
        do {
            // Walks back to a line start, tab, '<', '>' or '=', so the name is the text between it
            // and '('.
            pos--;
        } while (text[pos] != '\t' && text[pos] != '\r' && text[pos] != '<' && text[pos] != '>' && text[pos] != '='
                && text[pos] != lineBreakChar);
        pos++;
        int nameEnd = 0;
        nameLength = 0;
        for (; text[pos] != '('; pos++) {
            if (text[pos] != spaceChar) {
                nameBuf[nameEnd] = text[pos];
                nameLength++;
                nameEnd++;
            }
        }
        nameBuf[nameEnd] = '\n';
        int valueEnd = 0;
        do {
            pos++;
        } while (text[pos] == spaceChar);
        // Only an argument starting with a digit, '+' or '-' is accepted; nameBuf is overwritten
        // even when false is returned. Example: "y = f( 12 )" gives name f and value 12, spaces
        // dropped.
        if (text[pos] >= '0' && text[pos] <= '9' || text[pos] == '+' || text[pos] == '-') {
            for (; text[pos] != ')'; pos++) {
                if (text[pos] != spaceChar) {
                    valueBuf[valueEnd] = text[pos];
                    valueEnd++;
                }
            }
            valueBuf[valueEnd] = '\r';
            return true;
        }
        return false;
    }

    /** Returns the position of the last character of the line that contains the given position. */
    private int findLineEnd(int start) {
        int pos;
        for (pos = start; text[pos] != '\r' && text[pos] != lineBreakChar && text[pos] != '\f'; pos++) {}
        // Steps back off the terminator, so start - 1 is returned when start is already on it.
        pos--;
        return pos;
    }

    /** Reads the name at the given position and builds the message for it. */
    private void readNameAndReport(Graphics graphics, int start) {
        int pos = start;
        for (writePos = 0; text[pos] != '=' && text[pos] != '\r' && text[pos] != '\f' && text[pos] != spaceChar
                && text[pos] != lineBreakChar; writePos++) {
            nameBuf[writePos] = text[pos];
            pos++;
        }
        nameBuf[writePos] = '\n';
        buildMessage();
    }

    /** Builds the message: prefix, separator, name, separator, suffix. */
    private void buildMessage() {
        readPos = 0;
        for (writePos = 0; readPos <= messagePrefix.length() - 1; writePos++) {
            messageBuf[writePos] = messagePrefix.charAt(readPos);
            readPos++;
        }
        // Only the first character of separator is used.
        messageBuf[writePos] = separator.charAt(0);
        writePos++;
        readPos = 0;
        while (nameBuf[readPos] != '\n') {
            messageBuf[writePos] = nameBuf[readPos];
            readPos++;
            writePos++;
        }
        messageBuf[writePos] = separator.charAt(0);
        suffixLength = messageSuffix.length();
        writePos++;
        for (readPos = 0; readPos != suffixLength; readPos++) {
            messageBuf[writePos] = messageSuffix.charAt(readPos);
            writePos++;
        }
        messageBuf[writePos] = '\n';
        // The string spans the whole buffer, including '\n' and older characters past it, so
        // readers stop at '\n'.
        message = new String(messageBuf);
        hasMessage = true;
    }

    /** Builds "name=expression\t" and stores it. */
    private void buildAssignment(Graphics graphics) {
        int src = 0;
        int dst = 0;
        // nameText and expression must each contain '\n', or charAt runs past their end.
        while (nameText.charAt(src) != '\n') {
            assignBuf[dst] = nameText.charAt(src);
            src++;
            dst++;
        }
        assignBuf[dst] = '=';
        dst++;
        for (int exprPos = 0; expression.charAt(exprPos) != '\n'; exprPos++) {
            assignBuf[dst] = expression.charAt(exprPos);
            dst++;
        }
        // The entry ends with '\t', one of the boundaries the line scans accept.
        assignBuf[dst] = '\t';
        assignText = new String(assignBuf);
        storeAssignment(graphics);
    }

    /** Builds "name=expression\t" and stores it. */
    private void rebuildAssignment(Graphics graphics) {
        // Same steps as buildAssignment; a change to one applies to both.
        int src = 0;
        int dst = 0;
        while (nameText.charAt(src) != '\n') {
            assignBuf[dst] = nameText.charAt(src);
            src++;
            dst++;
        }
        assignBuf[dst] = '=';
        dst++;
        for (int exprPos = 0; expression.charAt(exprPos) != '\n'; exprPos++) {
            assignBuf[dst] = expression.charAt(exprPos);
            dst++;
        }
        assignBuf[dst] = '\t';
        assignText = new String(assignBuf);
        storeAssignment(graphics);
    }

    /** Copies the stored value of the found variable into the text at the evaluation position. */
    private void insertStoredValue(Graphics graphics) {
        // lineStart must come from a successful findVariable.
        for (readPos = lineStart; variableStore[readPos] != '='; readPos++) {}
        readPos++;
        valueStart = readPos;
        readPos = 0;
        for (writePos = valueStart; variableStore[writePos] != '\r' && variableStore[writePos] != '\f'; writePos++) {
            valueBuf[readPos] = variableStore[writePos];
            readPos++;
        }
        valueBuf[readPos] = '\r';
        insertPos = evalPos;
        spliceValue(graphics);
    }

    /** Reads the letters and digits of the expression from the given position. */
    private String readIdentifierAt(int pos) {
        String s = "";
        for (; expression.charAt(pos) != '\n' && expression.charAt(pos) >= 'a' && expression.charAt(pos) <= 'z'
                || expression.charAt(pos) != '\n' && expression.charAt(pos) >= '0' && expression.charAt(pos) <= '9'; pos++) {
            s = new StringBuffer().append(s).append(expression.charAt(pos)).toString();
        }
        this.identEnd = pos;
        return s;
    }

    /** Finds the first variable name in the expression and puts it into the name buffer. */
    private boolean findFreeVariable(int start) {
        scanning = true;
        String s = "";
        int pos = 0;
        while (scanning) {
            if (expression.charAt(pos) == '\n') {
                scanning = false;
            } else if (expression.charAt(pos) == 'e') {
                for (; expression.charAt(pos) >= 'a' && expression.charAt(pos) <= 'z' && expression.charAt(pos) != '\n'; pos++) {}
                scanning = true;
                pos--;
                s = "";
            } else if (expression.charAt(pos) >= 'a' && expression.charAt(pos) <= 'z') {
                scanning = false;
                matchStart = pos;
                String first = new StringBuffer().append(s).append(expression.charAt(pos)).toString();
                pos++;
                s = new StringBuffer().append(first).append(readIdentifierAt(pos)).toString();
                for (pos = identEnd; expression.charAt(pos) == spaceChar; pos++) {}
                // Only a name followed by an operator, a closing bracket or the end counts; a name
                // before '(' is a call. Example: "sin(x)+1" yields "x".
                if (expression.charAt(pos) == '+' || expression.charAt(pos) == '-' || expression.charAt(pos) == '*'
                        || expression.charAt(pos) == '/' || expression.charAt(pos) == ')' || expression.charAt(pos) == ']'
                        || expression.charAt(pos) == '\n') {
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
        s.getChars(0, identLength, nameBuf, 0);
        nameBuf[identLength] = '\n';
        return true;
    }

    /** Searches the expression from the given position for the whole name in the name buffer. */
    private boolean matchName(int pos) {
        int matched = 0;
        int namePos = 0;
        int matchLength = 0;
        for (; expression.charAt(pos) != '\n' && nameBuf[namePos] != '\n'; pos++) {
            if (expression.charAt(pos) == nameBuf[namePos]) {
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
        // Steps back onto the last compared character, so matchEnd is the name's last character.
        pos--;
        // Only the first complete occurrence is tried, and it is accepted only if no lowercase
        // letter or digit follows it; the character before it is not examined. Example: name "ab"
        // in "cab+1" gives matchStart 1 and matchEnd 2.
        if (matched == 1 && nameBuf[namePos] == '\n' && matchLength == nameLength
                && (expression.charAt(pos + 1) < '0' || expression.charAt(pos + 1) > '9')
                && (expression.charAt(pos + 1) < 'a' || expression.charAt(pos + 1) > 'z')) {
            matchStart = pos - nameLength + 1;
            this.matchEnd = pos;
            return true;
        }
        return false;
    }

    /** Looks up the name buffer in the variable store; sets the line start when found. */
    private boolean findVariable() {
        int matched = 0;
        this.readPos = 1;
        matchPos = 0;
        while (variableStore[this.readPos] != '\f' && nameBuf[matchPos] != '\n') {
            if (variableStore[this.readPos] == nameBuf[matchPos]) {
                matched = 1;
                matchPos++;
            } else {
                matched = 0;
            }
            if (matched == 0) {
                while (variableStore[this.readPos] != '\r' && variableStore[this.readPos] != '\f' && this.readPos <= bufferSize) {
                    this.readPos++;
                }
                if (variableStore[this.readPos] == '\f') {
                    return false;
                }
                matchPos = 0;
            }
            // A full name match counts only when the next stored character is evalMarker;
            // otherwise the entry is skipped, so a stored name that merely starts with the wanted
            // one is not taken.
            if (matched == 1 && nameBuf[matchPos] == '\n' && variableStore[this.readPos] != '\f'
                    && variableStore[this.readPos + 1] != evalMarker) {
                while (variableStore[this.readPos] != '\r' && variableStore[this.readPos] != '\f' && this.readPos <= bufferSize) {
                    this.readPos++;
                }
                if (variableStore[this.readPos] == '\f') {
                    return false;
                }
                matchPos = 0;
                matched = 0;
            }
            this.readPos++;
        }
        this.readPos--;
        if (matched == 1 && nameBuf[matchPos] == '\n') {
            // Walks back to the '\t' or '\r' before the entry; the search starts at index 1, so
            // index 0 must hold one of them for the first entry.
            while (variableStore[this.readPos] != '\t' && variableStore[this.readPos] != '\r') {
                this.readPos--;
            }
            this.readPos++;
            lineStart = this.readPos;
            return true;
        }
        return false;
    }

    /** Replaces the matched name in the expression with its value from the variable store. */
    private void substituteVariable() {
        // substituteConstant reuses tempBuf without allocating, so it depends on an earlier
        // allocation like this one.
        tempBuf = new char[2002];
        for (readPos = lineStart; variableStore[readPos] != '='; readPos++) {}
        readPos++;
        valueStart = readPos;
        readPos = 0;
        for (writePos = valueStart; variableStore[writePos] != '\r' && variableStore[writePos] != '\f'; writePos++) {
            valueBuf[readPos] = variableStore[writePos];
            readPos++;
        }
        valueBuf[readPos] = '\r';
        for (readPos = 0; readPos < matchStart; readPos++) {
            tempBuf[readPos] = expression.charAt(readPos);
        }
        for (writePos = 0; valueBuf[writePos] != '\r'; writePos++) {
            tempBuf[readPos] = valueBuf[writePos];
            readPos++;
        }
        // Resumes after the name. Example: "2*x+1" with matchStart 2, nameLength 1 and value 3.5
        // gives "2*3.5+1".
        for (writePos = matchStart + nameLength; expression.charAt(writePos) != '\n'; writePos++) {
            tempBuf[readPos] = expression.charAt(writePos);
            readPos++;
        }
        tempBuf[readPos] = '\r';
        for (readPos = 0; tempBuf[readPos] != '\r'; readPos++) {
            exprBuf[readPos] = tempBuf[readPos];
        }
        // exprBuf is reused, so characters of a longer earlier expression remain past the new
        // '\n'.
        exprBuf[readPos] = '\n';
        expression = new String(exprBuf);
    }

    /** Replaces the matched name in the expression with its value from the constant store. */
    private void substituteConstant() {
        // lineStart must point at the constant's entry in constantStore.
        for (readPos = lineStart; constantStore[readPos] != '='; readPos++) {}
        readPos++;
        valueStart = readPos;
        readPos = 0;
        for (writePos = valueStart; constantStore[writePos] != '\r' && constantStore[writePos] != '\f'; writePos++) {
            valueBuf[readPos] = constantStore[writePos];
            readPos++;
        }
        valueBuf[readPos] = '\r';
        for (readPos = 0; readPos < matchStart; readPos++) {
            tempBuf[readPos] = expression.charAt(readPos);
        }
        for (writePos = 0; valueBuf[writePos] != '\r'; writePos++) {
            tempBuf[readPos] = valueBuf[writePos];
            readPos++;
        }
        for (writePos = matchStart + nameLength; expression.charAt(writePos) != '\n'; writePos++) {
            tempBuf[readPos] = expression.charAt(writePos);
            readPos++;
        }
        tempBuf[readPos] = '\r';
        for (readPos = 0; tempBuf[readPos] != '\r'; readPos++) {
            exprBuf[readPos] = tempBuf[readPos];
        }
        exprBuf[readPos] = '\n';
        expression = new String(exprBuf);
    }

    /** Writes the value buffer into the text after the insert position, replacing the old value; at most 1998 characters. */
    private void spliceValue(Graphics graphics) {
        writePos = 0;
        this.readPos = insertPos;
        int copied = 0;
        // Copies up to and including insertPos, so the evaluation marker stays in front of the new
        // value.
        for (this.readPos = 0; text[this.readPos] != '\f' && this.readPos <= insertPos; this.readPos++) {
            if (copied < 1998) {
                tempBuf[writePos] = text[this.readPos];
                copied++;
            }
            writePos++;
        }
        // The value follows the marker, and the skip below drops everything up to the line end.
        // Example: a line with 2+3, the marker and an old 4 gets 5 in place of the 4, keeping the
        // line break.
        for (copyPos = 0; valueBuf[copyPos] != '\r'; copyPos++) {
            if (copied < 1998) {
                tempBuf[writePos] = valueBuf[copyPos];
                copied++;
            }
            writePos++;
        }
        // skip the old value
        while (text[this.readPos] != '\f' && text[this.readPos] != '\r' && text[this.readPos] != lineBreakChar) {
            this.readPos++;
        }
        for (; text[this.readPos] != '\f'; this.readPos++) {
            // Once 1998 characters are copied, the rest of the text is dropped and the text ends
            // here.
            if (copied >= 1998) {
                tempBuf[writePos] = '\f';
                copyBack();
                return;
            }
            tempBuf[writePos] = text[this.readPos];
            copied++;
            writePos++;
        }
        tempBuf[writePos] = '\f';
        copyBack();
    }

    /** Copies the temporary buffer back into the text. */
    private void copyBack() {
        this.writePos = 0;
        readPos = 0;
        while (tempBuf[this.writePos] != '\f') {
            text[readPos] = tempBuf[this.writePos];
            readPos++;
            this.writePos++;
        }
        text[readPos] = '\f';
    }

    /** Copies the message into the message buffer. */
    private void loadMessage() {
        messageLength = message.length();
        // messageBuf must have room for the message plus the '\n'.
        message.getChars(0, messageLength, messageBuf, 0);
        messageBuf[messageLength] = '\n';
        hasMessage = true;
    }
}
