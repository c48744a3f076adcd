package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text editor canvas. inputBuffer holds the text: '\t' marks the start, '\r' separates lines and
 * '\f' ends it. The cursor always sits just after inputBuffer[bufIndex]. Every scan below relies
 * on these markers being present; without them the loops run off the array.
 */
public final class MainCanvas extends Canvas implements CommandListener, Runnable {
   public Display display;
   public boolean dirty2 = false;
   public boolean dirty3;
   public boolean editable = false;
   public boolean degreeMode = false;
   public boolean editing = false;
   public boolean ready;
   public boolean degreeMode2 = false;
   public boolean stopRequested = false;
   public boolean hyperbolicMode = false;
   public boolean boldFont = false;
   public boolean blinkDisabled = false;
   public boolean cursorMode = false;
   public boolean dragging = false;
   public boolean animating = false;
   public boolean autoRepeat = false;
   public boolean enabled = true;
   public boolean arithmeticMode = false;
   /**
    * Horizontal start x of each line, shifted by scrollStep when the line scrolls. currentLine
    * must stay below 20.
    */
   public int[] columnStarts = new int[20];
   public int currentLine;
   public boolean changed = false;
   public boolean conditionFalse;
   public boolean cleared;
   public char[] attributes;
   public Font font;
   public char cursorChar;
   public int axisX;
   public int scrollStep;
   public int cursorX;
   public int lineStartX;
   public int lineStartY;
   public int cellWidth;
   public int cursorY;
   public int labelWidth;
   public int canvasWidth;
   public int wrapIndex;
   public int dragStartX;
   public int dragStartY;
   public int keyCode;
   public char spaceChar;
   /**
    * typeDigit indexes this with keyCode - 48 and inserts the first char of the entry, so it needs
    * one entry for each digit key that can reach it.
    */
   public static final String[] digitKeys;
   public int bufIndex;
   public char[] inputBuffer;
   public char[] lineBuffer;
   private boolean blinkOn;
   private boolean fullRedraw;
   public int pos;
   public int index;
   public int assignEnd;
   public int minValue;
   public int drawX;
   public int drawY;
   public int displayPos;
   public int lineBeginIndex;

   /**
    * Inserts cursorChar just after the cursor, then redraws. Nothing is inserted while
    * blinkDisabled, cursorMode or enabled is set.
    */
   private void renderLine(Graphics graphics) {
        if (this.blinkDisabled || this.cursorMode || this.enabled) {
            return;
        }

        // While dragging (and below, while autoRepeat is set), insertion happens only into an
        // empty buffer. The count scans from index 1 to the '\f' marker, so any character already
        // present aborts the insert.
        if (this.dragging) {
            int count = 0;
            MainCanvas canvas = this;
            int next = 1;

            while(true) {
                canvas.pos = next;
                if (this.inputBuffer[this.pos] == '\f') {
                    break;
                }

                ++count;
                canvas = this;
                next = canvas.pos + 1;
            }

            if (count > 0) {
                return;
            }
        }

        if (this.autoRepeat) {
            int count = 0;
            MainCanvas canvas = this;
            int next = 1;

            while(true) {
                canvas.pos = next;
                if (this.inputBuffer[this.pos] == '\f') {
                    break;
                }

                ++count;
                canvas = this;
                next = canvas.pos + 1;
            }

            if (count > 0) {
                return;
            }
        }

        // Clearing dragStartY here is what lets typeChar's dragStartY == 1 branch run only once
        // per pending insert.
        this.dragStartY = 0;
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
        MainCanvas canvas = this;
        int next = this.pos;

        // Copy the rest of the buffer after the cursor, up to the end marker
        while(true) {
            canvas.pos = next;
            if (this.inputBuffer[this.pos] == '\f') {
                break;
            }

            this.lineBuffer[this.assignEnd] = this.inputBuffer[this.pos];
            ++this.assignEnd;
            canvas = this;
            next = canvas.pos + 1;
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
        this.minValue = this.lineBeginIndex;
        this.lineBuffer[0] = this.cursorChar;
        this.assignEnd = 0;
        // An inserted line break moves the cursor past it and restarts x at 0. The loop then
        // starts at lineBuffer[1], so the '\r' is written only once.
        if (this.lineBuffer[0] == '\r') {
            ++this.bufIndex;
            this.drawX = 0;
            this.assignEnd = 1;
            this.inputBuffer[this.minValue] = 13;
            ++this.minValue;
            this.wrapIndex = this.lineBeginIndex;
        }

        MainCanvas canvas = this;
        int next = this.assignEnd;

        while(true) {
            canvas.assignEnd = next;
            if (this.lineBuffer[this.assignEnd] == '\f') {
                break;
            }

            if (this.lineBuffer[this.assignEnd] == '\r') {
                if (this.cleared) {
                    this.attributes[this.minValue] = 13;
                    this.drawX = 0;
                } else {
                    this.inputBuffer[this.minValue] = 13;
                    this.drawX = 0;
                }
            } else {
                this.inputBuffer[this.minValue] = this.lineBuffer[this.assignEnd];
            }

            // Index 0 is the inserted char, so wrapIndex records where it landed. measureLine and
            // drawSegment start from that slot.
            if (this.assignEnd == 0) {
                this.wrapIndex = this.minValue;
            }

            ++this.minValue;
            canvas = this;
            next = canvas.assignEnd + 1;
        }

        // 12 is '\f', which re-terminates the lengthened text.
        this.inputBuffer[this.minValue] = 12;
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
        // cellWidth is the cursor x after the new char is drawn.
        this.cellWidth = this.cursorX + this.font.charWidth(this.inputBuffer[this.assignEnd]);
        if (this.cellWidth > this.getWidth()) {
            this.columnStarts[this.currentLine] -= this.scrollStep;
            if (this.animating) {
                graphics.setColor(16777215);
                graphics.fillRect(this.labelWidth, this.cursorY, this.getWidth(), this.font.getHeight());
            } else {
                graphics.setColor(15790080);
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
        MainCanvas canvas = this;
        int next = this.assignEnd;

        // Walk back to the start of the current line
        while(true) {
            canvas.assignEnd = next;
            if (this.inputBuffer[this.assignEnd] == '\r' || this.inputBuffer[this.assignEnd] == '\t') {
                break;
            }

            canvas = this;
            next = canvas.assignEnd - 1;
        }

        // Step off the '\r' or '\t' onto the first character. This also keeps
        // inputBuffer[assignEnd - 1] in range for the highlight checks below.
        ++this.assignEnd;
        this.drawX = this.columnStarts[this.currentLine];
        this.cursorX = this.drawX;
        // Clip keeps scrolled text out of the label area left of labelWidth and out of other rows.
        graphics.setClip(this.labelWidth, this.cursorY, this.getWidth(), this.font.getHeight());

        while(this.inputBuffer[this.assignEnd] != '\f' && this.inputBuffer[this.assignEnd] != '\r') {
            if (this.animating) {
                // In animating mode, ordinary characters get a highlighted cell. A separator ('x',
                // '=', spaceChar, or the char after 'x') gets no cell of its own. Instead, a
                // two-space-wide band goes left of a char followed by 'x', or right of the '='
                // before the line end. The + 1 look-ahead stays in bounds because the current char
                // is not '\f'.
                if (this.inputBuffer[this.assignEnd] != 'x' && this.inputBuffer[this.assignEnd] != '=' && this.inputBuffer[this.assignEnd] != this.spaceChar && this.inputBuffer[this.assignEnd - 1] != 'x') {
                    graphics.setColor(15790080);
                    graphics.fillRect(this.drawX, this.cursorY, this.font.charWidth(this.inputBuffer[this.assignEnd]), this.font.getHeight());
                } else if (this.inputBuffer[this.assignEnd + 1] == 'x') {
                    graphics.setColor(15790080);
                    graphics.fillRect(this.drawX - this.font.charWidth(' '), this.cursorY, 2 * this.font.charWidth(' '), this.font.getHeight());
                } else if (this.inputBuffer[this.assignEnd + 1] == '\r' || this.inputBuffer[this.assignEnd + 1] == '\f') {
                    graphics.setColor(15790080);
                    graphics.fillRect(this.drawX + this.font.charWidth('='), this.cursorY, 2 * this.font.charWidth(' '), this.font.getHeight());
                }
            }

            graphics.setColor(0);
            // Anchor 20 is Graphics.TOP | Graphics.LEFT.
            graphics.drawChar(this.inputBuffer[this.assignEnd], this.drawX, this.cursorY, 20);
            if (this.assignEnd == this.wrapIndex) {
                this.fullRedraw = true;
                this.dragStartY = 0;
                this.dragStartX = 0;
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
        if (this.animating) {
            graphics.setColor(16777215);
        } else {
            graphics.setColor(15790080);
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

            if (this.animating) {
                if (this.inputBuffer[this.assignEnd] != 'x' && this.inputBuffer[this.assignEnd] != '=' && this.inputBuffer[this.assignEnd] != this.spaceChar && this.inputBuffer[this.assignEnd - 1] != 'x') {
                    graphics.setColor(15790080);
                    graphics.fillRect(this.drawX, this.cursorY, this.font.charWidth(this.inputBuffer[this.assignEnd]), this.font.getHeight());
                } else if (this.inputBuffer[this.assignEnd + 1] == 'x') {
                    graphics.setColor(15790080);
                    graphics.fillRect(this.drawX - this.font.charWidth(' '), this.cursorY, 2 * this.font.charWidth(' '), this.font.getHeight());
                } else if (this.inputBuffer[this.assignEnd + 1] == '\r' || this.inputBuffer[this.assignEnd + 1] == '\f') {
                    graphics.setColor(15790080);
                    graphics.fillRect(this.drawX + this.font.charWidth('='), this.cursorY, 2 * this.font.charWidth(' '), this.font.getHeight());
                }
            }

            graphics.setColor(0);
            graphics.drawChar(this.inputBuffer[this.assignEnd], this.drawX, this.cursorY, 20);
        } while(true);
   }

   /**
    * keyCode - 48 maps '0'..'9' key codes to 0..9 for digitKeys.
    */
   private void typeDigit(Graphics graphics) {
        this.axisX = this.keyCode - 48;
        this.dragStartX = 0;
        this.cursorChar = digitKeys[this.axisX].charAt(this.dragStartX);
        // Hides the blinking caret before inserting, so it is not left painted at the old x.
        if (this.blinkOn) {
            this.toggleCaret(graphics);
        }

        this.fullRedraw = true;
        this.dragStartY = 0;
        this.renderLine(graphics);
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

        this.dragStartX = 0;
        MainCanvas canvas;
        // When dragStartY is 1, the pending cursorChar is inserted first, and the symbol is then
        // inserted after it.
        if (this.dragStartY == 1) {
            this.fullRedraw = true;
            this.renderLine(graphics);
            this.cursorChar = symbol;
            if (this.blinkOn) {
                this.toggleCaret(graphics);
            }

            canvas = this;
        } else {
            this.cursorChar = symbol;
            if (this.blinkOn) {
                this.toggleCaret(graphics);
            }

            canvas = this;
        }

        canvas.renderLine(graphics);
        this.fullRedraw = false;
   }

   /**
    * Runs after bufIndex has already moved back one, so the width of the char just passed
    * (bufIndex + 1) is subtracted from cursorX.
    */
   private void moveLeft(Graphics graphics) {
        MainCanvas canvas;
        if (this.animating) {
            // In animating mode, separators move as a unit. Passing '=' also skips the two chars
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
                canvas = this;
                canvas.cursorX -= this.font.charWidth(this.inputBuffer[this.bufIndex + 1]);
            }
        } else {
            canvas = this;
            canvas.cursorX -= this.font.charWidth(this.inputBuffer[this.bufIndex + 1]);
        }

        // When the cursor passes the label edge, the line scrolls right by scrollStep and is
        // redrawn. cursorX is recomputed as the x just after inputBuffer[bufIndex].
        if (this.cursorX < this.labelWidth) {
            if (this.animating) {
                graphics.setColor(16777215);
            } else {
                graphics.setColor(15790080);
            }

            graphics.fillRect(this.labelWidth, this.cursorY, this.getWidth(), this.font.getHeight());
            this.columnStarts[this.currentLine] += this.scrollStep;
            this.drawX = this.columnStarts[this.currentLine];
            this.assignEnd = this.bufIndex;
            MainCanvas lineCanvas = this;
            int next = this.assignEnd;

            // Walk back to the start of the current line
            while(true) {
                lineCanvas.assignEnd = next;
                if (this.inputBuffer[this.assignEnd] == '\r' || this.inputBuffer[this.assignEnd] == '\t') {
                    break;
                }

                lineCanvas = this;
                next = lineCanvas.assignEnd - 1;
            }

            ++this.assignEnd;
            graphics.setClip(this.labelWidth, this.cursorY, this.getWidth(), this.font.getHeight());

            // The loops exit only through the return at '\r' or '\f'.
            while(true) {
                do {
                    if (this.inputBuffer[this.assignEnd] == '\f' || this.inputBuffer[this.assignEnd] == '\r') {
                        return;
                    }

                    if (this.animating) {
                        if (this.inputBuffer[this.assignEnd] == 'x' || this.inputBuffer[this.assignEnd] == '=' || this.inputBuffer[this.assignEnd] == this.spaceChar || this.inputBuffer[this.assignEnd - 1] == 'x') {
                            if (this.inputBuffer[this.assignEnd + 1] == 'x') {
                                graphics.setColor(15790080);
                                graphics.fillRect(this.drawX - this.font.charWidth(' '), this.cursorY, 2 * this.font.charWidth(' '), this.font.getHeight());
                            } else if (this.inputBuffer[this.assignEnd + 1] == '\r' || this.inputBuffer[this.assignEnd + 1] == '\f') {
                                graphics.setColor(15790080);
                                graphics.fillRect(this.drawX + this.font.charWidth('='), this.cursorY, 2 * this.font.charWidth(' '), this.font.getHeight());
                            }
                        } else {
                            graphics.setColor(15790080);
                            graphics.fillRect(this.drawX, this.cursorY, this.font.charWidth(this.inputBuffer[this.assignEnd]), this.font.getHeight());
                        }
                    }

                    graphics.setColor(0);
                    graphics.drawChar(this.inputBuffer[this.assignEnd], this.drawX, this.cursorY, 20);
                    if (this.assignEnd == this.bufIndex) {
                        this.cursorX = this.drawX;
                        this.cursorX += this.font.charWidth(this.inputBuffer[this.assignEnd]);
                    }

                    this.drawX += this.font.charWidth(this.inputBuffer[this.assignEnd]);
                    ++this.assignEnd;
                } while(!this.animating);

            }
        }
   }

   /**
    * Scrolls the current line left by scrollStep and redraws it. cursorX is recomputed as the x
    * just after inputBuffer[bufIndex].
    */
   private void scrollLeft(Graphics graphics) {
        if (this.animating) {
            graphics.setColor(16777215);
        } else {
            graphics.setColor(15790080);
        }

        graphics.fillRect(this.labelWidth, this.cursorY, this.getWidth(), this.font.getHeight());
        this.columnStarts[this.currentLine] -= this.scrollStep;
        this.drawX = this.columnStarts[this.currentLine];
        this.assignEnd = this.bufIndex;
        MainCanvas canvas = this;
        int next = this.assignEnd;

        // Walk back to the start of the current line
        while(true) {
            canvas.assignEnd = next;
            if (this.inputBuffer[this.assignEnd] == '\r' || this.inputBuffer[this.assignEnd] == '\t') {
                break;
            }

            canvas = this;
            next = canvas.assignEnd - 1;
        }

        ++this.assignEnd;
        graphics.setClip(this.labelWidth, this.cursorY, this.getWidth(), this.font.getHeight());

        while(true) {
            do {
                if (this.inputBuffer[this.assignEnd] == '\f' || this.inputBuffer[this.assignEnd] == '\r') {
                    return;
                }

                if (this.animating) {
                    if (this.inputBuffer[this.assignEnd] == 'x' || this.inputBuffer[this.assignEnd] == '=' || this.inputBuffer[this.assignEnd] == this.spaceChar || this.inputBuffer[this.assignEnd - 1] == 'x') {
                        if (this.inputBuffer[this.assignEnd + 1] == 'x') {
                            graphics.setColor(15790080);
                            graphics.fillRect(this.drawX - this.font.charWidth(' '), this.cursorY, 2 * this.font.charWidth(' '), this.font.getHeight());
                        } else if (this.inputBuffer[this.assignEnd + 1] == '\r' || this.inputBuffer[this.assignEnd + 1] == '\f') {
                            graphics.setColor(15790080);
                            graphics.fillRect(this.drawX + this.font.charWidth('='), this.cursorY, 2 * this.font.charWidth(' '), this.font.getHeight());
                        }
                    } else {
                        graphics.setColor(15790080);
                        graphics.fillRect(this.drawX, this.cursorY, this.font.charWidth(this.inputBuffer[this.assignEnd]), this.font.getHeight());
                    }
                }

                graphics.setColor(0);
                graphics.drawChar(this.inputBuffer[this.assignEnd], this.drawX, this.cursorY, 20);
                if (this.assignEnd == this.bufIndex) {
                    this.cursorX = this.drawX;
                    this.cursorX += this.font.charWidth(this.inputBuffer[this.assignEnd]);
                }

                this.drawX += this.font.charWidth(this.inputBuffer[this.assignEnd]);
                ++this.assignEnd;
            } while(!this.animating);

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
                MainCanvas canvas;
                if (this.animating) {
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
                        canvas = this;
                        canvas.drawX = this.cursorX + this.font.charWidth(this.inputBuffer[this.bufIndex]);
                    }
                } else {
                    canvas = this;
                    canvas.drawX = this.cursorX + this.font.charWidth(this.inputBuffer[this.bufIndex]);
                }

                // Past canvasWidth the line scrolls left instead of moving cursorX. In both modes
                // the new cursorX equals drawX.
                if (this.drawX > this.canvasWidth) {
                    this.scrollLeft(graphics);
                } else {
                    int newX;
                    if (this.animating) {
                        canvas = this;
                        newX = this.drawX;
                    } else {
                        canvas = this;
                        newX = canvas.cursorX + this.font.charWidth(this.inputBuffer[this.bufIndex]);
                    }

                    canvas.cursorX = newX;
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
        if (this.animating && (this.inputBuffer[this.bufIndex] == this.spaceChar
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
}
