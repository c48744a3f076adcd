package unnamed;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends Canvas implements CommandListener, Runnable {
    public Display display;
    public Timer timer;
    public double graphScale;
    public boolean hyperbolicMode = false;
    public boolean boldFont = false;
    public int firstRow;
    public boolean editing = false;
    public boolean menuOpen = false;
    public boolean helpShown = false;
    public boolean busy3 = false;
    public int cursorX3;
    public boolean blinkDisabled = false;
    public boolean cursorMode = false;
    public boolean animating = false;
    public int lineSpacing = 4;
    public boolean busy = false;
    public boolean enabled = true;
    public boolean arithmeticMode = false;
    public boolean dialogOpen = false;
    public boolean redrawPending = false;
    public int[] columnStarts = new int[20];
    public int[] columnFlags = new int[20];
    public int currentLine;
    public boolean changed = false;
    public boolean resultShown = false;
    public boolean graphShown = false;
    public boolean editable = false;
    public String inputText;
    public boolean caretHidden;
    public boolean conditionFalse;
    public boolean autoScale;
    public int historyIndex;
    public boolean dirtyGraph;
    public boolean calcRunning;
    public boolean activated;
    public boolean scanning;
    public boolean cleared;
    public boolean converged;
    public boolean busy2;
    public boolean activationScreen;
    public char[] outputBuffer;
    public char[] errorBuffer;
    public char[] attributes;
    public int inputLength;
    public Font font;
    public int scrollStep;
    public int lineX;
    public int cursorX;
    public int lineStartX;
    public int lineStartY;
    public int cursorY;
    public int labelWidth;
    public int contentTop;
    public int bottomY2;
    public int errorCode;
    public int fontIndexA;
    public int fontIndexB;
    public int dragStartX;
    public int dragStartY;
    public char spaceChar;
    public static final int[] fontStyles;
    public static final int[] fontSizes;
    public static final int[] fontFaces;
    public int faceIndex;
    public int styleIndex;
    public int sizeIndex;
    public int bufIndex;
    public char[] inputBuffer;
    public char[] lineBuffer;
    public boolean atLineBreak;
    private boolean blinkOn;
    private boolean fullRedraw;
    public boolean isBusy;
    public int bodyHeight;
    public int pos;
    public int index;
    public int assignEnd;
    public int minValue;
    public int drawX;
    public int drawY;
    public int displayPos;
    public int lineBeginIndex;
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
        graphics.setColor(15790080);
        graphics.fillRect(this.getWidth() - 5 * this.font.charWidth('W') - 1, 3,
                5 * this.font.charWidth('W'), this.font.getHeight() - 1);
        int i = this.documentLength();
        graphics.setColor(255);
        // Anchor 20 is TOP | LEFT, so the string's top-left corner sits at the given point.
        graphics.drawString(new StringBuffer().append(Integer.toString(i))
                .append("/").append(Integer.toString(2000)).toString(),
                this.getWidth() - 5 * this.font.charWidth('W'), 4, 20);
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
        this.minValue = this.lineBeginIndex - 1;
        this.assignEnd = 0;
        while (true) {
            if (this.lineBuffer[this.assignEnd] == '\f') {
                this.minValue = this.minValue + 1;
                this.inputBuffer[this.minValue] = '\f';
                this.drawTextFrom(graphics, this.lineBeginIndex);
                return;
            }
            ++this.minValue;
            this.inputBuffer[this.minValue] = this.lineBuffer[this.assignEnd];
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
        this.minValue = this.lineBeginIndex - 1;
        this.assignEnd = 0;
        while (true) {
            if (this.lineBuffer[this.assignEnd] == '\f') {
                this.minValue = this.minValue + 1;
                this.inputBuffer[this.minValue] = '\f';
                this.displayPos = this.bufIndex;
                this.drawY = this.cursorY;
                // columnStarts holds the x at which each row's first character is drawn. Adding
                // scrollStep shifts the whole row, and the clip set below hides anything pushed
                // left of labelWidth.
                this.columnStarts[this.currentLine] += this.scrollStep;
                if (!this.animating) {
                    graphics.setColor(15790080);
                } else {
                    graphics.setColor(16777215);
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
                    // In animating mode, every character except 'x', '=', spaceChar and the one
                    // right after an 'x' gets a 15790080 cell on the 16777215 background. Reading
                    // assignEnd - 1 stays in range because the row start follows a marker.
                    if (this.animating) {
                        if (this.inputBuffer[this.assignEnd] != 'x') {
                            if (this.inputBuffer[this.assignEnd] != '=') {
                                if (this.inputBuffer[this.assignEnd] != this.spaceChar) {
                                    if (this.inputBuffer[this.assignEnd - 1] != 'x') {
                                        graphics.setColor(15790080);
                                        graphics.fillRect(this.drawX, this.cursorY, this.font.charWidth(this.inputBuffer[this.assignEnd]), this.font.getHeight());
                                    }
                                }
                            }
                        }
                    }
                    graphics.setColor(0);
                    graphics.drawChar(this.inputBuffer[this.assignEnd], this.drawX, this.cursorY, 20);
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
            ++this.minValue;
            this.inputBuffer[this.minValue] = this.lineBuffer[this.assignEnd];
            ++this.assignEnd;
        }
    }

    private void clearLine(Graphics graphics) {
        this.drawX = this.lineStartX;
        this.assignEnd = this.lineBeginIndex;
        if (!this.animating) {
            graphics.setColor(15790080);
        } else {
            graphics.setColor(16777215);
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
        // In animating mode, a two-space-wide cell follows each '=' and precedes any 'x' that
        // comes after a space. This check repaints that cell when the redraw starts at a line
        // break right after '='.
        if (this.animating) {
            if (this.inputBuffer[this.assignEnd] == '\r') {
                if (this.inputBuffer[this.assignEnd - 1] == '=') {
                    graphics.setColor(15790080);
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
            if (this.animating) {
                if (this.inputBuffer[this.assignEnd] == '=') {
                    graphics.setColor(15790080);
                    graphics.fillRect(this.drawX + this.font.charWidth(this.inputBuffer[this.assignEnd]), this.drawY, 2 * this.font.charWidth(' '), this.font.getHeight());
                } else if (this.inputBuffer[this.assignEnd] == 'x' && this.inputBuffer[this.assignEnd - 1] == ' ') {
                    graphics.setColor(15790080);
                    graphics.fillRect(this.drawX - 2 * this.font.charWidth(' '), this.drawY, 2 * this.font.charWidth(' '), this.font.getHeight());
                }
                if (this.inputBuffer[this.assignEnd] != 'x') {
                    if (this.inputBuffer[this.assignEnd] != '=') {
                        if (this.inputBuffer[this.assignEnd] != this.spaceChar) {
                            if (this.inputBuffer[this.assignEnd - 1] != 'x') {
                                graphics.setColor(15790080);
                                graphics.fillRect(this.drawX, this.drawY, this.font.charWidth(this.inputBuffer[this.assignEnd]), this.font.getHeight());
                            }
                        }
                    }
                }
            }
            graphics.setColor(0);
            graphics.drawChar(this.inputBuffer[this.assignEnd], this.drawX, this.drawY, 20);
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
        graphics.setColor(16711680);
        graphics.fillRect(0, bottomY - font.getHeight(), this.getWidth(), font.getHeight());
        graphics.setColor(0);
        graphics.drawString("Back", 0, bottomY - font.getHeight(), 20);
        graphics.setColor(0);
        graphics.drawString("Eval", this.getWidth() - font.stringWidth("Eval"), bottomY - font.getHeight(), 20);
    }

    /**
     * Draws the character at assignEnd, not bufIndex, at the caret. The source buffer is chosen in
     * the fixed order attributes, outputBuffer, errorBuffer, inputBuffer by the flags cleared,
     * converged and busy2.
     */
    private void drawCharAtCursor(Graphics graphics) {
        // Without fullRedraw this path only highlights. It fills a cell in gray errorCode, draws
        // the glyph in gray fontIndexA, leaves gray fontIndexB as the current colour, and never
        // advances the caret.
        if (!this.fullRedraw) {
            if (!this.isBusy) {
                graphics.setGrayScale(this.errorCode);
                if (this.cleared) {
                    graphics.fillRect(this.cursorX, this.cursorY, this.font.charWidth(this.attributes[this.assignEnd]), this.font.getHeight());
                } else if (this.converged) {
                    graphics.fillRect(this.cursorX, this.cursorY, this.font.charWidth(this.outputBuffer[this.assignEnd]), this.font.getHeight());
                } else if (this.busy2) {
                    graphics.fillRect(this.cursorX, this.cursorY, this.font.charWidth(this.errorBuffer[this.assignEnd]), this.font.getHeight());
                } else {
                    graphics.fillRect(this.cursorX, this.cursorY, this.font.charWidth(this.inputBuffer[this.assignEnd]), this.font.getHeight());
                }
                graphics.setColor(this.fontIndexA, this.fontIndexA, this.fontIndexA);
                if (this.cleared) {
                    graphics.drawChar(this.attributes[this.assignEnd], this.cursorX, this.cursorY, 20);
                } else if (this.converged) {
                    graphics.drawChar(this.outputBuffer[this.assignEnd], this.cursorX, this.cursorY, 20);
                } else if (this.busy2) {
                    graphics.drawChar(this.errorBuffer[this.assignEnd], this.cursorX, this.cursorY, 20);
                } else {
                    graphics.drawChar(this.inputBuffer[this.assignEnd], this.cursorX, this.cursorY, 20);
                }
                graphics.setColor(this.fontIndexB, this.fontIndexB, this.fontIndexB);
                return;
            } else {
                this.isBusy = false;
                return;
            }
        }
        if (this.cleared) {
            graphics.setColor(0);
            graphics.drawChar(this.attributes[this.assignEnd], this.cursorX, this.cursorY, 20);
        } else if (this.converged) {
            graphics.setColor(0);
            graphics.drawChar(this.outputBuffer[this.assignEnd], this.cursorX, this.cursorY, 20);
        } else if (this.busy2) {
            graphics.setColor(0);
            graphics.drawChar(this.errorBuffer[this.assignEnd], this.cursorX, this.cursorY, 20);
        } else {
            if (this.animating) {
                graphics.setColor(15790080);
                graphics.fillRect(this.cursorX, this.cursorY, this.font.charWidth(this.inputBuffer[this.assignEnd]), this.font.getHeight());
            }
            graphics.setColor(0);
            graphics.drawChar(this.inputBuffer[this.assignEnd], this.cursorX, this.cursorY, 20);
        }
        // Only the full-redraw path advances bufIndex and cursorX by the drawn character's width.
        this.dragStartY = 0;
        this.dragStartX = 0;
        ++this.bufIndex;
        if (this.cleared) {
            this.cursorX = this.cursorX + this.font.charWidth(this.attributes[this.assignEnd]);
        } else if (this.converged) {
            this.cursorX = this.cursorX + this.font.charWidth(this.outputBuffer[this.assignEnd]);
        } else if (this.busy2) {
            this.cursorX = this.cursorX + this.font.charWidth(this.errorBuffer[this.assignEnd]);
        } else {
            this.cursorX = this.cursorX + this.font.charWidth(this.inputBuffer[this.assignEnd]);
        }
    }

    /**
     * Moves the caret down one row. It stores getLineLength(bufIndex) for the row being left, then
     * places bufIndex at getLineStart plus the value stored for the new row, so each row keeps its
     * own caret offset.
     */
    private void layoutLine(Graphics graphics, Font font) {
        this.historyIndex = this.getLineLength(this.bufIndex);
        this.lineX = this.columnStarts[this.currentLine];
        this.columnFlags[this.currentLine] = this.historyIndex;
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
        // currentLine indexes the 20-entry columnStarts and columnFlags arrays, so it must stay
        // below 20.
        ++this.currentLine;
        this.lineX = this.columnStarts[this.currentLine];
        this.bufIndex = this.getLineStart(this.currentLine) + this.columnFlags[this.currentLine];
        // drawTextUp runs with the advanced cursorY, after which the caret is pulled back onto the
        // last visible row.
        if (this.cursorY > this.bottomY2) {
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
     * Repaints row 0 at contentTop on a 16777215 background with a two-space 15790080 margin on
     * the left. Drawing starts at index 1, past the opening marker.
     */
    private void drawTopLine(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.fillRect(0, this.contentTop, this.getWidth(), this.font.getHeight());
        graphics.setColor(15790080);
        graphics.fillRect(0, this.contentTop, 2 * this.font.charWidth(' '), this.font.getHeight());
        this.pos = 1;
        this.index = 0;
        this.drawX = this.columnStarts[this.index];
        while (this.inputBuffer[this.pos] != '\r' && this.inputBuffer[this.pos] != '\f') {
            if (this.inputBuffer[this.pos] != 'x' && this.inputBuffer[this.pos] != '='
                    && this.inputBuffer[this.pos] != this.spaceChar && this.inputBuffer[this.pos - 1] != 'x') {
                graphics.setColor(15790080);
                graphics.fillRect(this.drawX, this.contentTop + this.index * (this.font.getHeight() + this.lineSpacing), this.font.charWidth(this.inputBuffer[this.pos]), this.font.getHeight());
            } else if (this.inputBuffer[this.pos + 1] == 'x') {
                graphics.setColor(15790080);
                graphics.fillRect(this.drawX - this.font.charWidth(' '), this.contentTop + this.index * (this.font.getHeight() + this.lineSpacing), 2 * this.font.charWidth(' '), this.font.getHeight());
            } else if (this.inputBuffer[this.pos + 1] == '\r' || this.inputBuffer[this.pos + 1] == '\f') {
                graphics.setColor(15790080);
                graphics.fillRect(this.drawX + this.font.charWidth('='), this.contentTop + this.index * (this.font.getHeight() + this.lineSpacing), 2 * this.font.charWidth(' '), this.font.getHeight());
            }
            graphics.setColor(0);
            graphics.drawChar(this.inputBuffer[this.pos], this.drawX, this.contentTop + this.index * (this.font.getHeight() + this.lineSpacing), 20);
            this.drawX = this.drawX + this.font.charWidth(this.inputBuffer[this.pos]);
            ++this.pos;
        }
    }

    /**
     * Moves the caret up one row. On the first row, which opens with '\t', it instead jumps to the
     * row's start and undoes any horizontal scroll.
     */
    private void layoutPreviousLine(Graphics graphics, Font font) {
        this.historyIndex = this.getLineLength(this.bufIndex);
        this.lineX = this.columnStarts[this.currentLine];
        this.columnFlags[this.currentLine] = this.historyIndex;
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
                if (this.animating) {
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
        this.bufIndex = this.getLineStart(this.currentLine) + this.columnFlags[this.currentLine];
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
        graphics.setColor(15790080);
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
            graphics.drawChar(this.inputBuffer[this.assignEnd], this.drawX, this.cursorY, 20);
            this.drawX = this.drawX + this.font.charWidth(this.inputBuffer[this.assignEnd]);
            ++this.assignEnd;
        }
    }

    /**
     * Acts only when dragStartY is 1, running renderLine while fullRedraw is true. A cancelled
     * java.util.Timer cannot schedule again, so later ticks need a new Timer.
     */
    private void handleCaretTick(Graphics graphics) {
        if (this.dragStartY == 1) {
            this.fullRedraw = true;
            this.renderLine(graphics);
            this.dragStartY = 0;
            this.dragStartX = 0;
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
        if (this.blinkDisabled) {
            return;
        }
        if (this.cursorMode) {
            return;
        }
        if (this.editing) {
            return;
        }
        if (this.busy3) {
            return;
        }
        if (this.blinkOn) {
            graphics.setColor(15790080);
            graphics.drawLine(this.cursorX - 1, this.cursorY, this.cursorX - 1, this.cursorY + this.font.getHeight() - 2);
            this.blinkOn = !this.blinkOn;
        } else {
            graphics.setColor(0);
            graphics.drawLine(this.cursorX - 1, this.cursorY, this.cursorX - 1, this.cursorY + this.font.getHeight() - 2);
            this.blinkOn = !this.blinkOn;
        }
    }

    private void drawBackButton(Graphics graphics) {
        graphics.setColor(16711680);
        graphics.fillRect(0, bottomY - font.getHeight(), this.getWidth(), font.getHeight());
        graphics.setColor(0);
        graphics.drawString("Back", this.getWidth() - font.stringWidth("Back"), bottomY - font.getHeight(), 20);
    }

    /**
     * inputText must hold at least 10 characters, or charAt throws. Setting busy2 makes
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
        graphics.drawString("Activation", 0, 0, 20);
        this.activationScreen = false;
        this.busy2 = true;
        graphics.setColor(0);
        graphics.drawString("Serial Number:", this.labelWidth, this.contentTop + this.font.getHeight(), 20);
        graphics.setColor(255);
        graphics.drawRect(this.labelWidth, this.contentTop + 2 * this.font.getHeight() - 1, this.getWidth(), this.font.getHeight() + 1);
        String string = "";
        for (int i = 0; i < 10; ++i) {
            string = new StringBuffer().append(string).append(this.inputText.charAt(i)).toString();
        }
        graphics.drawString(new StringBuffer().append(string).append("").toString(), this.labelWidth + 1, this.contentTop + 2 * this.font.getHeight() - 1, 20);
        graphics.setColor(0);
        graphics.drawString("Type Password", this.labelWidth, this.contentTop + 4 * this.font.getHeight(), 20);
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
     * Sets firstRow to the row number of the line starting at index cursorX3, counting '\t' and
     * '\r' markers from the start. Example: "\tab\rcd\f" with cursorX3 = 4 gives 1. If cursorX3 is
     * never a line start, counting stops at '\f' and firstRow ends as the marker count minus one.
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
            if (i == this.cursorX3) {
                this.scanning = false;
            }
        }
    }

    /**
     * Draws rows from index cursorX3 downward, each at its own columnStarts offset. It stops at
     * '\f' or once the next row's top would pass bottomY2.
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
        this.pos = this.cursorX3;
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
                    graphics.drawChar(this.inputBuffer[this.pos], this.drawX, this.contentTop + this.index * (this.font.getHeight() + this.lineSpacing), 20);
                }
                this.drawX = this.drawX + this.font.charWidth(this.inputBuffer[this.pos]);
                ++this.pos;
            }
            if (this.inputBuffer[this.pos] == '\f') {
                this.scanning = false;
            } else {
                ++this.pos;
                ++this.index;
                if (this.contentTop + this.index * (this.font.getHeight() + this.lineSpacing) > bottomY2) {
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
        Font primaryFont = Font.getFont(0, 1, 8);
        graphics.setFont(primaryFont);
        lineHeight = graphics.getFont().getHeight();
        this.drawY = lineHeight + 2;
        this.drawY = drawY + 4;
        this.contentTop = drawY;
    }
}
