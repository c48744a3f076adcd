package unnamed;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends Canvas implements CommandListener, Runnable
{
    public  Display    display;
    public double graphScale;
    public  boolean active2 = true;
    public  boolean dirty2 = false;
    public  boolean dirty3;
    public  boolean editable = false;
    public  boolean degreeMode = false;
    public int cursorPos;
    public boolean editing = false;
    public boolean ready;
    public boolean boldFont = false;
    public boolean dirty4 = false;
    public int cursorX3;
    public boolean aborted2 = false;
    public int lineStart2;
    public boolean fileLoaded = false;
    public boolean extendedMode = false;
    public boolean blinkDisabled = false;
    public boolean showHelp = false;
    public boolean showResult = false;
    public boolean cursorMode = false;
    public boolean animating = false;
    public int errorPos;
    public double lastValue;
    public boolean complexMode = false;
    public boolean dirty5 = false;
    public boolean calculating = false;
    public int cursorPos3;
    public int labelX2;
    public int labelY2;
    public boolean editMode = false;
    private int cursorX2;
    private int gridX;
    private int gridSpan;
    private int clipWidth;
    private int cursorIndex = 0;
    private int depth = 0;
    private int cellHeight;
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
    public boolean dialogOpen = false;
    public char delimiter;
    public boolean conditionFalse;
    public int argEnd;
    public String identifier;
    public int[] argIndices;
    public boolean returnFlag;
    public double leftValue;
    public double rightValue;
    public int fieldIndex;
    public double result;
    public boolean active;
    public boolean drawPreview;
    public int bodyStart;
    public char[] expression;
    public char[] digitBuf;
    public char[] funcName;
    public char[] assignLine;
    public int lineIndex;
    public Font font;
    public int bufferSize2;
    public char[] assignBuf;
    public boolean hasDecimal;
    public String assignSource;
    public char[] argBuf;
    public char[] exprBuf;
    public char[] editLine;
    public String editExpr;
    public String errorMessage;
    public char[] codeBuf;
    public String nameText;
    public char[] outputBuffer2;
    public int lineStart;
    public int valueStart;
    public int boxHeight;
    public int errorIndexMain;
    public boolean drawing;
    public boolean allowDefine;
    public int labelWidth;
    public int contentTop;
    public char assignChar;
    public char spaceChar;
    public char separatorChar;
    // text buffers: '\r' ends a line, '\f' ends the buffer
    public char[] inputBuffer;
    public char[] lineBuffer;
    public char[] sourceBuffer;
    public char[] fnBuf;
    public char[] echoBuffer;
    public char[] axisChars;
    public int pos;
    public int index;
    public int assignEnd;
    public int drawX;
    public int lineBeginIndex;

    /**
     * dialogOpen and editMode return before inputBuffer is refreshed, as do the exits after
     * processResult and solveAllRows. Every other path ends by copying sourceBuffer into it.
     */
    private void paintFrame(Graphics g)
    {
        labelX2 = 0;
        labelY2 = 150;
        labelWidth = 2;
        if(dialogOpen)
        {
            refreshBuffer(g);
            dialogOpen = false;
            return;
        }
        // Suppresses result drawing for one frame only; the buffer copy below still runs.
        if(skipResult)
        {
            skipResult = false;
        } else
        {
            if(drawing)
            {
                processResult(g);
                if(ready && fileLoaded)
                {
                    ready = false;
                    return;
                }
            } else
            if(showHelp)
                parseMatrix();
            else
            if(editMode)
            {
                evaluateRows(g);
                return;
            } else
            if(animating)
            {
                solveAllRows(g);
                if(aborted2)
                    return;
            } else
            if(fileLoaded)
                prepareRow();
            paintResult(g);
        }
        
        // sourceBuffer must contain '\f', and inputBuffer must have room for everything up to it.
        for(pos = 0; sourceBuffer[pos] != '\f'; pos++)
            inputBuffer[pos] = sourceBuffer[pos];

        inputBuffer[pos] = '\f';
    }

    /**
     * drawing marks an error result, drawn once in red and cleared here; other results are blue
     * (255). Anchor 20 is TOP|LEFT.
     */
    private void paintResult(Graphics g)
    {
        if(drawing)
        {
            drawing = false;
            g.setColor(0xff0000);
        } else
        {
            g.setColor(255);
        }
        if(dirty3 && showHelp)
        {
            g.drawString("no zero function", 2, contentTop, 20);
            return;
        }
        
        // outputBuffer2 must end with '\n'. Characters are placed one by one with no clipping at
        // the screen edge.
        for(pos = 0, drawX = 2; outputBuffer2[pos] != '\n'; pos++)
        {
            g.drawChar(outputBuffer2[pos], drawX, contentTop, 20);
            drawX += font.charWidth(outputBuffer2[pos]);
        }
    }

    /**
     * The first loop leaves i equal to line, so line acts as a buffer index. Returns the count of
     * characters from the preceding '\r' or '\t' up to and including it. In "\tab\rxy", index 5
     * gives 2, and an index holding '\r' gives 0.
     */
    private int getLineLength(int line)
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
     * early on an error (drawing) or a raised hasDecimal, which is cleared on the way out. It also
     * stops when allowDefine is set and active or drawPreview was raised; boxHeight then takes
     * bodyStart and returnFlag is set.
     */
    private void runStatements(Graphics g, int index)
    {
        returnFlag = false;
        active = false;
        drawPreview = false;
        errorIndexMain = index;
        parseStatement(g, errorIndexMain);
        if(allowDefine && (active || drawPreview))
        {
            boxHeight = bodyStart;
            drawPreview = false;
            active = false;
            returnFlag = true;
            return;
        }
        if(hasDecimal)
        {
            hasDecimal = false;
            return;
        }
        if(drawing)
            return;
        int scan = fieldIndex;
        for(; inputBuffer[scan] != delimiter && inputBuffer[scan] != '\r' && inputBuffer[scan] != '\f';)
        {
            // each pass scans again from the current statement position
            for(scan = fieldIndex; inputBuffer[scan] != delimiter && inputBuffer[scan] != '\r' && inputBuffer[scan] != separatorChar && inputBuffer[scan] != '\f' && inputBuffer[scan] != '{' && inputBuffer[scan] != '}'; scan++);
            // A brace ends the scan but is stepped over, so the next statement starts after it.
            if(inputBuffer[scan] == '{' || inputBuffer[scan] == '}')
                scan++;
            errorIndexMain = scan;
            if(inputBuffer[scan] == delimiter || inputBuffer[scan] == '\r' || inputBuffer[scan] == '\f')
                continue;
            // parseStatement must move fieldIndex past this statement; if it does not, the next
            // pass finds the same statement again.
            parseStatement(g, errorIndexMain);
            if(allowDefine && (active || drawPreview))
            {
                boxHeight = bodyStart;
                drawPreview = false;
                active = false;
                returnFlag = true;
                return;
            }
            if(drawing)
                return;
            if(hasDecimal)
            {
                hasDecimal = false;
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
                buildFormula();
                return;
            } else
            {
                rebuildFromDefaults();
            }

        processBrackets(g);
        if(drawing)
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
                    drawing = true;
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
                            drawing = true;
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
        if(drawing)
            return;
        // Saved now because the second evaluateExpression overwrites result.
        leftValue = result;
        // new String copies the whole array, including whatever follows the '\n'. A fresh array
        // keeps the left operand's characters out of the right one's tail.
        editLine = new char[bufferSize2];
        readParams(index);
        if(drawing)
            return;
        evaluateExpression(g);
        if(drawing)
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
                    if(drawing)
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
                    if(drawing)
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
                    if(drawing)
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
                    if(drawing)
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
                    if(drawing)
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
                if(drawing)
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
            drawing = true;
            return;
        }
    }

    /**
     * Depth starts at 1, so index must be just past an opening '{'. Nested pairs are counted, and
     * fieldIndex receives the closing brace's index. A block must close on its own line: reaching
     * '\r' or '\f' first reports "'}' expected" and sets drawing.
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
                    drawing = true;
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
            // With allowDefine, the old value after '=' is cleared before the body is evaluated.
            if(allowDefine)
                replaceAssignment(index);
            if(extractMatchedBody(g))
            {
                processFunctionDefinition(g);
                if(drawing)
                    return;
                int j;
                for(j = 0; outputBuffer2[j] != '\n'; j++)
                    fnBuf[j] = outputBuffer2[j];

                // The result goes into fnBuf as one line, its '\n' turned into '\r'.
                fnBuf[j] = '\r';
                if(allowDefine)
                    rebuildBuffer();
            } else
            {
                errorMessage = "  'Function does not exist";
                setErrorMessage();
                drawing = true;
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
     * Every step that sets drawing returns before replaceDefinition, so a failed line never stores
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
                buildFormula();
                return;
            } else
            {
                rebuildFromDefaults();
            }

        processBrackets(g);
        if(drawing)
            return;
        
        for(pos = 0, index = 0; expression[pos] != '\n'; pos++, index++)
            assignBuf[index] = expression[pos];

        // assignSource ends with '\t', not the '\n' the other buffers use.
        assignBuf[index] = '\t';
        assignSource = new String(assignBuf);
        evaluateEquation(g);
        if(drawing)
            return;
        runFunctionBody(g);
        if(drawing)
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
            
            // The tail from the end of the old value to '\f' is saved in axisChars first, because
            // a longer new value would overwrite it in place. Example: "\ta=12\rb=3\f" with argBuf
            // "7" becomes "\ta=7\rb=3\f".
            for(index = 0; echoBuffer[pos] != '\f';)
            {
                axisChars[index] = echoBuffer[pos];
                index++;
                pos++;
            }

            axisChars[index] = '\f';
            pos = valueStart;
            for(index = 0; argBuf[index] != '\n';)
            {
                echoBuffer[pos] = argBuf[index];
                index++;
                pos++;
            }

            for(index = 0; axisChars[index] != '\f';)
            {
                echoBuffer[pos] = axisChars[index];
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
     * findMatchInText. The first one that is not gets reported by name with drawing set, ending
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
            drawing = true;
            flag2 = false;
        }
    }
}
