package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas that draws the solver screens (equation, linear system, function, integral, plot, result)
 * and runs a repaint loop on a worker thread.
 */
public final class MainCanvas extends Canvas
implements CommandListener, Runnable {
    public Thread worker;
    public double graphScale;
    public boolean dirty2 = false;
    public boolean dirty3;
    public boolean editable = false;
    public int cursorPos;
    public boolean stopRequested = false;
    public boolean cancelRequested = false;
    public boolean jumpPending = false;
    public boolean boldFont = false;
    public boolean dirty4 = false;
    public boolean aborted = false;
    public int cursorX3;
    public boolean fileLoaded = false;
    public boolean showHelp = false;
    public boolean animating = false;
    public int lineSpacing = 4;
    public int rowCount2;
    public int labelX2;
    public int labelY2;
    public boolean editMode = false;
    private int cellWidth2,  cellHeight,  clipWidth,  gridSpan;
    public boolean flagH = false;
    /**
     * One value per plot column, indexed by columnIndex.
     */
    public double[] graphValues = new double[1000];
    /**
     * Indexed by rowIndex in drawWrappedText, one start x per text line, 20 lines at most.
     */
    public int[] columnStarts = new int[20];
    public boolean calcRunning;
    public boolean rewindPending;
    public boolean scanning;
    public double lastResult;
    public double maxValue;
    public double originValue; // plot routine
    public int columnIndex;
    public int cursorColumn;
    public boolean dirty;
    public boolean integralMode;
    public boolean cleared;
    public boolean converged;
    public boolean busy2;
    public double result;
    public int maxIterations;
    public boolean active;
    public boolean drawPreview;
    public int bodyStart;
    public boolean activationScreen;
    public boolean hasFooter;
    public boolean cursorVisible;
    public Font font;
    public boolean hasDecimal;
    public String valueText;
    public int boxHeight;
    public int gridStep;
    public boolean drawing;
    public boolean allowDefine;
    public int labelWidth;
    public int contentTop;
    public char spaceChar;
    public static final int fontStyles[];
    public static final int fontSizes[];
    public static final int fontFaces[];
    // consolidated font parameters
    public int faceIndex;
    public int styleIndex;
    public int sizeIndex;
    public char inputBuffer[];
    public char sourceBuffer[];
    public char[] fnBuf;
    public int pos;
    public int index;
    public int assignEnd;
    public int drawX;
    public int drawY;
    public int bottomY;

    private void drawHeader(Graphics g) {
        // clear background
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());

        // dark gray header bar
        g.setColor(0x525252);
        // Face 0, style 1, size 8 are the MIDP system face, bold style and small size. The header
        // height is that font's height plus 2 pixels.
        g.setFont(Font.getFont(0, 1, 8));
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
        // The bound is inclusive, so rowCount2 + 1 coefficient rows are drawn, one per term of the
        // equation above.
        for (pos = 0; pos <= rowCount2; ++pos) {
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
     * For example, rowCount2 = 2 draws "a0x^2+a1x+a2=0". The loop emits rowCount2 power terms, the
     * last as plain "x+", and the constant a{rowCount2} follows.
     */
    private void drawEquation(Graphics g) {
        // draw the static equation itself
        assignEnd = rowCount2;
        drawX = 0;
        drawY = contentTop;
        g.setColor(0x000000);
        // powers portion: a0 x^n + a1 x^(n-1) + ... + a_{n-1} x
        while (assignEnd > 0) {
            pos = rowCount2 - assignEnd;
            String coefLabel = "a" + Integer.toString(pos);
            g.drawString(coefLabel, drawX, drawY, Graphics.TOP | Graphics.LEFT);
            drawX += font.stringWidth(coefLabel);
            String exponentPart = (assignEnd == 1) ? "x+" : ("x^" + Integer.toString(assignEnd) + '+');
            g.drawString(exponentPart, drawX, drawY, Graphics.TOP | Graphics.LEFT);
            drawX += font.stringWidth(exponentPart);
            assignEnd--;
        }
        // final constant term and equals line
        String constLabel = "a" + Integer.toString(rowCount2);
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
        if (!editMode) {
            if (animating) {
                // linear system solver screen
                drawTitleBar(g);
                g.setFont(Font.getFont(0, 1, 8));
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
            } else if (dirty2) {
                // plot and integral solver screens
                if (fileLoaded || boldFont) {
                    drawTitleBar(g);
                    g.setFont(Font.getFont(0, 1, 8));
                    g.setColor(0xffffff);
                    g.drawString(boldFont ? "Plot" : "Integral Solver", getWidth() / 2, 1, Graphics.TOP | Graphics.HCENTER);
                    faceIndex = 0;
                    styleIndex = 1;
                    sizeIndex = 1;
                    font = Font.getFont(fontFaces[faceIndex], fontStyles[styleIndex], fontSizes[sizeIndex]);
                    g.setFont(font);
                    if (boldFont) {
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
                } else if (showHelp) {
                    // function solver screen
                    drawTitleBar(g);
                    g.setFont(Font.getFont(0, 1, 8));
                    g.setColor(0xffffff);
                    g.drawString("Function Solver", getWidth() / 2, 1, Graphics.TOP | Graphics.HCENTER);
                    faceIndex = 0;
                    styleIndex = 1;
                    sizeIndex = 1;
                    font = Font.getFont(fontFaces[faceIndex], fontStyles[styleIndex], fontSizes[sizeIndex]);
                    g.setFont(font);
                    labelWidth = font.stringWidth("f(x)=") + 3;
                    g.setColor(0x0);
                    labelY2 = contentTop;
                    g.drawString("f(x)=0", 3, labelY2, Graphics.TOP | Graphics.LEFT);
                    labelX2 = 3 + font.stringWidth("f(x)=0, ");
                    g.drawString("x1<x<x2", labelX2, labelY2, Graphics.TOP | Graphics.LEFT);
                    g.setColor(0x0000ff);
                    g.drawString("x=?", labelX2 + font.stringWidth("x1<x<x2, "), labelY2, Graphics.TOP | Graphics.LEFT);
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
            drawTitleBar(g);
            g.setFont(Font.getFont(0, 1, 8));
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
        // the scan stops early when a line starts exactly at cursorX3, so columnStarts must be
        // valid at the resulting index.
        for (pos = cursorX3; scanning;) {
            // skip to the end of the current line
            for (; (inputBuffer[lineIndex] != '\t') && (inputBuffer[lineIndex] != '\r') && (inputBuffer[lineIndex] != '\f'); lineIndex++) {
                ;
            }
            if ((inputBuffer[lineIndex] == '\t') || (inputBuffer[lineIndex] == '\r')) {
                lineIndex++;
                rowIndex++;
                if (lineIndex == cursorX3) {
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
                    if ((inputBuffer[pos] != 'x') && (inputBuffer[pos] != '=') && (inputBuffer[pos] != spaceChar) && (inputBuffer[pos - 1] != 'x')) {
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
        cellWidth2 = 0;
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
        // boxHeight and the cursor are taken before runStatements. On rewind the cursor jumps to
        // bodyStart, and a jump is flagged unless that line is empty (starts with '\r'). Otherwise
        // cursorPos is put back to its value before the call.
        boxHeight = cursorPos;
        int savedPos = cursorPos;
        runStatements(g, boxHeight);
        if (rewindPending) {
            cursorPos = bodyStart;
            rewindPending = false;
            boxHeight = cursorPos;
            if (inputBuffer[cursorPos] != '\r') {
                jumpPending = true;
            }
        } else {
            cursorPos = savedPos;
        }
        // When drawing is set, the worker loop in run is told to stop.
        if (drawing) {
            stopRequested = true;
        }
    }



    public final void run() {
        // Repaints are requested back to back until stop or cancel is set. Clearing worker
        // afterwards marks that no loop is running.
        while (!stopRequested && !cancelRequested) {
            repaint();
        }

        worker = null;

    }

    private void drawResultHeader(Graphics g) {
        // header bar
        g.setColor(0x525252);
        g.setFont(Font.getFont(0, 1, 8));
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

    private void drawBackButton2(Graphics g) {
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
        drawBackButton2(g);
    }

    private void drawPlotProgress(Graphics g) {
        int y_0;
        // The editable branch draws the full progress screen once, then clears editable so later
        // calls take the per-column branch. Its early return skips the cancel check below.
        if (editable) {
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
            g.setFont(Font.getFont(0, 1, 8));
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
            editable = false;
            return;
        } else {
            // x value of the current plot column, as text
            valueText = Double.toString(originValue + graphScale * columnIndex);
            gridStep = valueText.length();
            valueText.getChars(0, gridStep, fnBuf, 0);
            fnBuf[gridStep] = '\r';
            buildDefinitionText(g);
            evaluateEquation(g);
            // store result in plot buffer if in range
            if (columnIndex < getWidth()) {
                graphValues[columnIndex] = result;
                // maxValue and lastResult both receive the latest finite value. NaN and infinite
                // results are stored in graphValues but leave both fields untouched.
                if (!Double.isNaN(graphValues[columnIndex]) && !Double.isInfinite(graphValues[columnIndex])) {
                    maxValue = graphValues[columnIndex];
                    lastResult = graphValues[columnIndex];
                }
            }
            // Percent of columns done, for example column 120 of width 240 gives 50. The bar fill
            // is then 50 * (240 - 38) / 100 = 101 pixels inside the 202-wide outline.
            maxIterations = columnIndex * 100 / getWidth();
            y_0 = bottomY / 2;
            g.setColor(0xffffff);
            g.fillRect(16, y_0 - 3, getWidth(), 25);
            g.setColor(0x0000FF);
            g.drawRect(18, y_0 - 1, getWidth() - 38, 20);
            g.setColor(0xd3dcff);
            g.fillRect(19, y_0, maxIterations * (getWidth() - 38) / 100, 19);
            // next column / line position
            columnIndex++;
            cursorColumn++;
            // stop once every column is done
            if (columnIndex >= getWidth()) {
                stopRequested = true;
                allowDefine = false;
                dirty4 = true;
            }
        }
        // Cancel is checked after the column is computed, so the current column is still stored
        // and counted.
        if (cancelRequested) {
            allowDefine = false;
            aborted = true;
        }
    }

}
