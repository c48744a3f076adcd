package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends Canvas
    implements CommandListener, Runnable
{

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
        g.drawString("Back", getWidth() - font.stringWidth("Back"), bottomY - font.getHeight(), 20);
        g.setColor(0x525252);
        g.setFont(Font.getFont(0, 1, 8));
        // Title bar is the small bold font's height plus 2 pixels, with a separator line under it.
        g.fillRect(0, 0, getWidth(), g.getFont().getHeight() + 2);
        g.setColor(0xc0c0c0);
        g.drawLine(0, g.getFont().getHeight() + 2, getWidth(), g.getFont().getHeight() + 2);
        g.setColor(0xffffff);
        g.drawString("Resulted Graph", getWidth() / 2, 1, 17);
        faceIndex = 0;
        styleIndex = 1;
        sizeIndex = 1;
        font = Font.getFont(fontFaces[faceIndex], fontStyles[styleIndex], fontSizes[sizeIndex]);
        g.setFont(font);
        // Indexes graphValues and graphPixelY up to getWidth()-1, so the screen must be no wider
        // than their 1000 entries.
        for(int i = 0; i < getWidth(); i++)
        {
            // Only finite values take part in the range. The scan starts from the current maxValue
            // and lastResult without resetting them, so both must hold suitable seeds before this
            // paint.
            if(maxValue < graphValues[i] && !Double.isNaN(graphValues[i]) && !Double.isInfinite(graphValues[i]))
                maxValue = graphValues[i];
            if(lastResult > graphValues[i] && !Double.isNaN(graphValues[i]) && !Double.isInfinite(graphValues[i]))
                lastResult = graphValues[i];
        }

        drawX = 0;
        drawY = 0;
        for(int i = 0; i < getWidth(); i++)
        {
            // Maps a value to a pixel row with 19-pixel margins top and bottom, using lastResult
            // as the minimum. With height 200, range -2..2: value 0 gives 181 - 2*162/4 = 100,
            // value 2 gives 19, value -2 gives 181. When lastResult equals maxValue this divides
            // by zero, and the rows are replaced further down.
            graphPixelY[i] = (int)((double)(getHeight() - 19) - (graphValues[i] - lastResult) * (double)(getHeight() - 38) / (maxValue - lastResult));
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
            if(lastResult == maxValue)
            {
                for(int i = 0; i < getWidth(); i++)
                    graphPixelY[i] = getHeight() / 2;

                if(lastResult > 0.0D)
                    drawY = getHeight() - 19;
                else
                    drawY = getHeight() / 2 - 19;
            } else
            if(lastResult > 0.0D)
                drawY = getHeight() - 19;
            else
                drawY = (int)((double)(getHeight() - 19) + lastResult * (double)(getHeight() - 38) / (maxValue - lastResult));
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
                g.drawString(Double.toString(endValue), (getWidth() - 1) - font.stringWidth(Double.toString(endValue)), contentTop, 20);
            else
            {
                g.drawString(Double.toString(originValue), 0, drawY - font.getHeight(), 20);
                g.drawString(Double.toString(endValue), (getWidth() - 1) - font.stringWidth(Double.toString(endValue)), drawY - font.getHeight(), 20);
            }
            // Reduces to originValue < 0 and endValue > 0. Then the y axis sits at the column
            // where x is zero, -originValue/graphScale; originValue -5 with graphScale 0.05 gives
            // column 100. Otherwise it sits at column 1.
            d = !(originValue >= 0.0D) && (!(originValue < 0.0D) || !(endValue <= 0.0D)) ? (double)(int)(-originValue / graphScale) : 1.0D;
            // The y axis runs between the 19-pixel margins, with its arrowhead at the top.
            g.drawLine((int)d, 19, (int)d, getHeight() - 19);
            g.drawLine((int)d - 4, 22, (int)d, 19);
            g.drawLine((int)d + 4, 22, (int)d, 19);
            g.drawLine((int)d - 4, 22, (int)d + 4, 22);
            if(lastResult != maxValue)
            {
                String s = Double.toString(maxValue);
                // Finds the decimal point. The next step keeps one digit after it, so "12.3456" is
                // shown as "12.3".
                for(pos = s.length(), index = 0; index < pos && s.charAt(index) != '.'; index++);
                if(s.charAt(index) == '.')
                    s = s.substring(0, index + 2);
                g.drawString(s, (int)d, 19, 20);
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
                        assignEnd = (int)((double)(getHeight() - 19) - (0.0D - lastResult) * (double)(getHeight() - 38) / (maxValue - lastResult));
                        double rise = graphPixelY[k] - assignEnd;
                        double crossX = (double)k - rise / (double)(graphPixelY[k] - graphPixelY[k - 1]);
                        Math.abs(crossX);
                        getWidth();
                    } else
                    if(graphPixelY[k] <= drawY && drawY <= graphPixelY[k - 1])
                    {
                        assignEnd = (int)((double)(getHeight() - 19) - (0.0D - lastResult) * (double)(getHeight() - 38) / (maxValue - lastResult));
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
            allowDefine = false;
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
        if(hyperbolicMode)
        {
            hyperbolicMode = false;
            processInput(g);
            return;
        }
        // Scans for the next line break '\r' or the end marker '\f'. There is no bound check, so
        // the buffer must hold '\f' at or after cursorPos.
        for(; inputBuffer[cursorPos] != '\f' && inputBuffer[cursorPos] != '\r'; cursorPos++);
        if(inputBuffer[cursorPos] == '\r')
        {
            // Steps past '\r' so the next call starts on the following line.
            cursorPos++;
            processInput(g);
            return;
        } else
        {
            inputFinished = true;
            allowDefine = false;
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
            allowDefine = false;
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
        g.drawString(s, getWidth() / 2 - font.stringWidth(s) / 2, getHeight() - font.getHeight(), 20);
    }

    /**
     * Checks the mode flags in a fixed order and serves the first that is set. Most flags are
     * cleared once handled, so each screen is drawn once per request. Reordering the checks
     * changes which screen wins.
     */
    public final void paint(Graphics g)
    {
        g.setFont(font);
        if(allowDefine)
        {
            if(boldFont)
            {
                drawPlotProgress(g);
                return;
            }
            stopInputAndRender(g);
            return;
        }
        if(dirty4)
        {
            dirty = false;
            dirty4 = false;
            // Marks the graph as shown; the graph is painted once per dirty4 request.
            busy3 = true;
            paintGraphArea(g);
            return;
        }
        if(aborted)
        {
            dirty = false;
            aborted = false;
            stopRequested = false;
            paintScreen(g);
            return;
        }
        if(hasSelection)
        {
            processKey(g);
            hasSelection = false;
        }
        if(showResult)
        {
            worker = null;
            showResult = false;
            editing = true;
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
        if(integralMode)
        {
            drawPlotScreen(g);
            drawBackEvalBar(g);
            integralMode = false;
            boldFont = true;
            cursorMode = false;
            dirty2 = true;
            return;
        }
        if(extendedMode)
        {
            drawFunctionSolverScreen(g);
            drawBackEvalBar(g);
            extendedMode = false;
            dragging = true;
            return;
        }
        if(calculating)
        {
            drawIntegralScreen(g);
            drawBackEvalBar(g);
            calculating = false;
            dirty2 = true;
            fileLoaded = true;
            cursorMode = false;
            return;
        }
        if(linearSystemPending)
        {
            drawLinearSystemScreen(g);
            drawBackEvalBar(g);
            linearSystemPending = false;
            dirty2 = true;
            linearSystemActive = true;
            cursorMode = false;
            return;
        }
        if(equationPending)
        {
            drawEquationScreen(g);
            drawBackEvalBar(g);
            equationPending = false;
            equationActive = true;
            return;
        }
        int i;
        int j;
        if(enabled)
        {
            if(complexMode)
            {
                if(active2)
                {
                    // The full redraw moves cursorIndex to depth and may change cursorX2, so both
                    // are saved here and restored afterwards.
                    i = cursorX2;
                    j = cursorIndex;
                    active2 = false;
                    g.setClip(0, 0, getWidth(), getHeight());
                    g.setColor(0xffffff);
                    g.fillRect(0, 0, getWidth(), getHeight());
                    bottomY = getHeight();
                    // Number of whole text rows that fit. With height 200 and font height 16:
                    // rowCount 12, bottomY2 160, bodyHeight 168.
                    rowCount = (short)(bottomY / font.getHeight());
                    bottomY2 = (rowCount - 2) * font.getHeight();
                    bodyHeight = bottomY - font.getHeight() * 2;
                    drawMainHeader(g);
                    drawSoftKeys(g);
                    cursorIndex = depth;
                    refreshKeypad(g);
                    complexMode = true;
                    cursorX2 = i;
                    cursorIndex = j;
                }
                drawMenuSelection(g);
                return;
            }
            g.setClip(0, 0, getWidth(), getHeight());
            g.setColor(0xffffff);
            g.fillRect(0, 0, getWidth(), getHeight());
            bottomY = getHeight();
            rowCount = (short)(bottomY / font.getHeight());
            bottomY2 = (rowCount - 2) * font.getHeight();
            bodyHeight = bottomY - font.getHeight() * 2;
            drawMainHeader(g);
            drawSoftKeys(g);
            cursorIndex = depth;
            refreshKeypad(g);
            // Later paints in this mode go straight to drawMenuSelection, without another full
            // redraw.
            complexMode = true;
            return;
        }
        if(changed)
        {
            drawFunctionCells(g);
            changed = false;
        }
        if(busy)
        {
            drawExtendedCells(g);
            busy = false;
        }
        if(arithmeticMode)
        {
            drawProCalculatorScreen(g);
            drawBackEvalBar(g);
            blinkDisabled = false;
            refreshMenuGrid(g);
            drawAngleMode(g);
            arithmeticMode = false;
            proCalculatorActive = true;
            return;
        }
        if(cursorMode)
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
        if(blinkDisabled)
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
        // A set dirty flag swallows exactly one paint.
        if(dirty)
        {
            dirty = false;
            return;
        }
        if(cleared || converged || busy2)
        {
            if(hasSelection)
            {
                processKey(g);
                hasSelection = false;
            }
            if(fullRedraw)
                handleCaretTick(g);
            if(cleared)
                toggleCaret(g);
            if(busy2)
                toggleCaret(g);
            // In converged state the caret blinks only while a footer is present.
            if(converged && hasFooter)
                toggleCaret(g);
        } else
        {
            if(hasSelection)
            {
                processKey(g);
                hasSelection = false;
            } else
            if(fullRedraw)
                handleCaretTick(g);
            // Outside these states the caret toggles on every paint, after any pending key has
            // been processed.
            toggleCaret(g);
        }
        if(autoScale)
        {
            autoScale = false;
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

    private void drawFunctionCells(Graphics g)
    {
        g.setFont(Font.getFont(0, 0, 8));
        g.setColor(255, 255, 255);
        // The grid has 5 columns: cell i is at column i%5, row i/5. Index 12 is column 2, row 2.
        g.fillRect(gridX + (cursorIndex % 5) * cellWidth2 + 1, gridTop + (cursorIndex / 5) * cellHeight + 1, cellWidth2 - 1, cellHeight - 1);
        g.setColor(0xff00);
        // cursorX2 and cursorIndex must stay below 20 here, the length of functionLabels.
        if(functionEnabled[cursorX2])
            g.setColor(0xffffff);
        String funcLabel = new String(functionLabels[cursorX2]);
        // Drops the argument brackets, so "sqrt()" shows as "sqrt". Because the test is i > 0, "("
        // and "()" keep their brackets.
        int i = funcLabel.lastIndexOf('(');
        if(i > 0)
            funcLabel = funcLabel.substring(0, funcLabel.lastIndexOf('('));
        g.drawString(funcLabel, gridX + (cursorX2 % 5) * cellWidth2 + cellWidth2 / 2 + 1, gridTop + (cursorX2 / 5) * cellHeight + 1 + 2, 17);
        g.setColor(0xff00);
        if(functionEnabled[cursorIndex])
            g.setColor(0, 0, 0);
        funcLabel = new String(functionLabels[cursorIndex]);
        i = funcLabel.lastIndexOf('(');
        if(i > 0)
            funcLabel = funcLabel.substring(0, funcLabel.lastIndexOf('('));
        g.drawString(funcLabel, gridX + (cursorIndex % 5) * cellWidth2 + cellWidth2 / 2 + 1, gridTop + (cursorIndex / 5) * cellHeight + 1 + 2, 17);
        faceIndex = 0;
        styleIndex = 1;
        sizeIndex = 1;
        font = Font.getFont(fontFaces[faceIndex], fontStyles[styleIndex], fontSizes[sizeIndex]);
        g.setFont(font);
    }

    private void drawExtendedCells(Graphics g)
    {
        g.setFont(Font.getFont(0, 0, 8));
        g.setColor(255, 255, 255);
        g.fillRect(gridX + (cursorIndex % 5) * cellWidth2 + 1, gridTop + (cursorIndex / 5) * cellHeight + 1, cellWidth2 - 1, cellHeight - 1);
        g.setColor(0xff00);
        // cursorX2 and cursorIndex must stay below 30 here, the length of keyLabels.
        if(keyEnabled[cursorX2])
            g.setColor(0xffffff);
        String keyLabel = new String(keyLabels[cursorX2]);
        int i = keyLabel.lastIndexOf('(');
        if(i > 0)
            keyLabel = keyLabel.substring(0, keyLabel.lastIndexOf('('));
        g.drawString(keyLabel, gridX + (cursorX2 % 5) * cellWidth2 + cellWidth2 / 2 + 1, gridTop + (cursorX2 / 5) * cellHeight + 1 + 2, 17);
        g.setColor(0xff00);
        if(keyEnabled[cursorIndex])
            g.setColor(0, 0, 0);
        keyLabel = new String(keyLabels[cursorIndex]);
        i = keyLabel.lastIndexOf('(');
        if(i > 0)
            keyLabel = keyLabel.substring(0, keyLabel.lastIndexOf('('));
        g.drawString(keyLabel, gridX + (cursorIndex % 5) * cellWidth2 + cellWidth2 / 2 + 1, gridTop + (cursorIndex / 5) * cellHeight + 1 + 2, 17);
        faceIndex = 0;
        styleIndex = 1;
        sizeIndex = 1;
        font = Font.getFont(fontFaces[faceIndex], fontStyles[styleIndex], fontSizes[sizeIndex]);
        g.setFont(font);
    }

    /**
     * Paints the newly selected cell magenta and clears the old one. It then records the
     * selection, so later calls do nothing until cursorX2 changes.
     */
    private void moveCursorHighlight(Graphics g)
    {
        if(cursorX2 != cursorIndex)
        {
            g.setFont(Font.getFont(0, 0, 8));
            g.setColor(0xff00ff);
            g.fillRect(gridX + (cursorX2 % 5) * cellWidth2 + 1, gridTop + (cursorX2 / 5) * cellHeight + 1, cellWidth2 - 1, cellHeight - 1);
            g.setColor(255, 255, 255);
            g.fillRect(gridX + (cursorIndex % 5) * cellWidth2 + 1, gridTop + (cursorIndex / 5) * cellHeight + 1, cellWidth2 - 1, cellHeight - 1);
            g.setColor(0xff00);
            if(functionEnabled[cursorX2])
                g.setColor(0xffffff);
            String funcLabel = new String(functionLabels[cursorX2]);
            int i = funcLabel.lastIndexOf('(');
            if(i > 0)
                funcLabel = funcLabel.substring(0, funcLabel.lastIndexOf('('));
            g.drawString(funcLabel, gridX + (cursorX2 % 5) * cellWidth2 + cellWidth2 / 2 + 1, gridTop + (cursorX2 / 5) * cellHeight + 1 + 2, 17);
            g.setColor(0xff00);
            if(keyEnabled[cursorIndex])
                g.setColor(0, 0, 0);
            funcLabel = new String(functionLabels[cursorIndex]);
            i = funcLabel.lastIndexOf('(');
            if(i > 0)
                funcLabel = funcLabel.substring(0, funcLabel.lastIndexOf('('));
            g.drawString(funcLabel, gridX + (cursorIndex % 5) * cellWidth2 + cellWidth2 / 2 + 1, gridTop + (cursorIndex / 5) * cellHeight + 1 + 2, 17);
            cursorIndex = cursorX2;
        }
    }

    public Thread worker;
    public double graphScale;
    public boolean active2 = true;
    public boolean dirty2 = false;
    public boolean editable = false;
    public boolean degreeMode = false;
    public int cursorPos;
    public boolean editing = false;
    public boolean inputFinished = false;
    public boolean stopRequested = false;
    public boolean hyperbolicMode = false;
    public boolean boldFont = false;
    public boolean busy3 = false;
    public boolean dirty4 = false;
    public boolean aborted = false;
    public boolean fileLoaded = false;
    public boolean extendedMode = false;
    public boolean blinkDisabled = false;
    public boolean linearSystemActive = false;
    public boolean showResult = false;
    public boolean cursorMode = false;
    public boolean linearSystemPending = false;
    public boolean dragging = false;
    public boolean complexMode = false;
    public boolean equationPending = false;
    public boolean calculating = false;
    public boolean equationActive = false;
    public boolean busy = false;
    public boolean enabled = true;
    private int cellWidth2;
    private int cellHeight;
    private int gridX;
    private int cursorIndex = 0;
    private int depth = 0;
    private int cursorX2;
    public boolean arithmeticMode = false;
    public boolean proCalculatorActive = false;
    /**
     * functionEnabled must keep one entry per label. With 5 columns the 20 labels fill 4 rows.
     */
    private final String functionLabels[] = {
        "+", "-", "*", "/", "^", "x", "(", ")", "sqrt()", "exp()", 
        "ln()", "log()", "sin()", "cos()", "tan()", "sinh()", "cosh()", "tanh()", "pi", "e"
    };
    private boolean functionEnabled[] = {
        true, true, false, false, false, true, true, true, true, false, 
        false, true, false, true, false, false, false, false, false, false
    };
    /**
     * keyEnabled must keep one entry per label. With 5 columns the 30 labels fill 6 rows.
     */
    private final String keyLabels[] = {
        "+", "-", "*", "/", "^", ".", "()", "(", ")", "sqrt()", 
        "exp()", "ln()", "log()", "sin()", "cos()", "tan()", "sinh()", "cosh()", "tanh()", "asin()", 
        "acos()", "atan()", "ans", "fact()", "pi", "e", "cs", "R/D", "int()", "abs()"
    };
    private boolean keyEnabled[] = {
        true, true, false, false, false, true, true, true, true, false, 
        false, true, false, true, false, false, false, false, false, false, 
        false, false, true, false, true, true, true, true, false, false
    };
    public boolean restoreInput = false;
    public double graphValues[] = new double[1000];
    private int graphPixelY[] = new int[1000];
    public boolean changed = false;
    public boolean dialogOpen = false;
    public boolean hasDecimal;
    public boolean autoScale;
    public boolean evaluateHintPending;
    public boolean drawing;
    public boolean curveVisible;
    public double lastResult;
    public double maxValue;
    public double originValue;
    public double endValue;
    public int columnIndex;
    public boolean dirty;
    public boolean integralMode;
    public boolean cleared;
    public boolean converged;
    public boolean busy2;
    public boolean activationScreen;
    public boolean hasFooter;
    private short rowCount;
    public Font font;
    public boolean dialogOpen2;
    public int cursorX;
    public boolean dirty5;
    public boolean redrawPending;
    public boolean allowDefine;
    public int cursorY;
    public int contentTop;
    public int bottomY2;
    public int keyCode;
    public int bottomMargin;
    public int lineCount;
    public int pageSize;
    public int scrollTop;
    public static final int fontStyles[];
    public static final int fontSizes[];
    public static final int fontFaces[];
    public int faceIndex;
    public int styleIndex;
    public int sizeIndex;
    public int colorIndex;
    public char inputBuffer[];
    public char sourceBuffer[];
    private boolean blinkOn;
    public boolean hasSelection;
    private boolean fullRedraw;
    public int bodyHeight;
    public int pos;
    public int index;
    public int assignEnd;
    public int offsetX;
    public int drawX;
    public int drawY;
    public int offsetY;
    public int gridTop;
    public int gridBottom;
    public int bottomY;
}
