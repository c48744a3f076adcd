package unnamed;

import LorneNor.TextInputMIDlet;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends Canvas implements CommandListener, Runnable
{
   public Display display;
   public Timer timer;
   public boolean active2 = true;
   public boolean dirty2 = false;
   public boolean busy3;
   public boolean ready = false;
   public boolean degreeMode = false;
   public boolean editing = false;
   public boolean stopRequested;
   public boolean aborted2 = false;
   public boolean degreeMode2 = false;
   public boolean active = false;
   public boolean boldFont = false;
   public boolean dirty3 = false;
   public boolean hyperbolicMode = false;
   public int cursorX3;
   public boolean dirty4 = false;
   public boolean fileLoaded = false;
   public boolean extendedMode = false;
   public boolean blinkDisabled = false;
   public boolean showHelp = false;
   public boolean editable = false;
   public boolean cursorMode = false;
   public boolean exiting = false;
   public boolean dragging = false;
   public boolean animating = false;
   public double lastValue;
   public boolean complexMode = false;
   public boolean dirty5 = false;
   public boolean calculating = false;
   public double[] coefficients = new double[10];
   public char[] digitChars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
   public boolean autoRepeat = false;
   public int rowCount2;
   public boolean editMode = false;
   public boolean busy = false;
   public boolean enabled = true;
   private int cursorIndex = 0;
   private int depth = 0;
   private int cursorX2;
   public boolean arithmeticMode = false;
   public boolean flagG = false;
   private boolean[] functionEnabled = {true, true, false, false, false, true, true, true, true, false, false, true, false, true,
         false, false, false, false, false, false};
   /**
    * keyLabels, keyEnabled and the 30-entry grid share one index. functionEnabled serves the
    * 20-entry grid.
    */
   private final String[] keyLabels = {"+", "-", "*", "/", "^", ".", "()", "(", ")", "sqrt()", "exp()", "ln()", "log()",
         "sin()", "cos()", "tan()", "sinh()", "cosh()", "tanh()", "asin()", "acos()", "atan()", "ans", "fact()",
         "pi", "e", "cs", "R/D", "int()", "abs()"};
   private boolean[] keyEnabled = {true, true, false, false, false, true, true, true, true, false, false, true, false, true,
         false, false, false, false, false, false, false, false, true, false, true, true, true, true, false, false};
   public boolean flagH = false;
   public int[] columnStarts = new int[20];
   public int currentLine;
   public boolean changed = false;
   public boolean dialogOpen = false;
   public boolean scanning;
   public boolean dirty;
   public boolean integralMode;
   private TextInputMIDlet midlet;
   public Font font;
   public int bufferSize2;
   public char[] assignBuf;
   public boolean showResult;
   public String assignSource;
   public char[] outputBuffer2;
   public int pendingCount;
   public int gridStep;
   public int scrollStep;
   public int lastKey;
   public int cursorX;
   public boolean drawing;
   public int cursorY;
   public int cellPadding;
   public int labelWidth;
   public int contentTop;
   public int keyCode;
   public char spaceChar;
   public static final int[] FONT_STYLES;
   public static final int[] FONT_SIZES;
   public static final int[] FONT_FACES;
   public int faceIndex;
   public int styleIndex;
   public int sizeIndex;
   public int bufIndex;
   /**
    * Layout: '\t' at index 0, lines separated by '\r', and '\f' ending the text. bufIndex is the
    * index of the character just left of the cursor.
    */
   public char[] inputBuffer;
   public char[] displayBuffer;
   public char[] matrixBuffer;
   public char[] equationBuffer;
   public char[] lineBuffer;
   public char[] sourceBuffer;
   public int pos;
   public int index;
   public int assignEnd;
   public int drawX;
   public int drawY;
   public int displayPos;
   public int gridTop;

   private void processKey(Graphics graphics)
   {
      if (keyCode > 0)
      {
         char ch = (char) keyCode;
         lastKey = keyCode;
         // Digits
         if (ch >= '0' && ch <= '9')
         {
            typeDigit(graphics);
            return;
         }
         // '#' and '*'
         else if (keyCode == '#' || keyCode == '*')
         {
            typeChar(graphics, ch);
            return;
         }
      }
      
      // Special keys
      if (keyCode < 0)
      {
         switch (keyCode)
         {
            // UP:
            case -1:
               if (autoRepeat) return;
               
               // Leaving a grid upward from its top row closes it and sets the same flag that FIRE
               // sets when it closes that grid.
               if (cursorMode && keyCode == -1)
               {
                  if (cursorIndex - 5 >= 0)
                  {
                     cursorX2 = cursorIndex - 5;
                  }
                  else
                  {
                     cursorMode = false;
                     changed = true;
                  }
                  repaint();
                  return;
               }
               
               if (blinkDisabled && keyCode == -1)
               {
                  if (cursorIndex - 5 >= 0)
                  {
                     cursorX2 = cursorIndex - 5;
                  }
                  else
                  {
                     blinkDisabled = false;
                     busy = true;
                  }
                  repaint();
                  return;
               }
               
               // Main menu
               if (enabled && keyCode == -1)
               {
                  if (cursorIndex - 2 >= 0)
                  {
                     cursorX2 = cursorIndex - 2;
                  }
                  repaint();
                  return;
               }
               
               layoutPreviousLine(graphics, font);
               return;
            
            // DOWN:
            case -2:
               if (cursorMode && keyCode == -2)
               {
                  // The cursorMode grid has 20 entries, matching functionEnabled.
                  if (cursorIndex + 5 < 20)
                  {
                     cursorX2 = cursorIndex + 5;
                  }
                  repaint();
                  return;
               }
               
               if (blinkDisabled && keyCode == -2)
               {
                  // The blinkDisabled grid has 30 entries, matching keyLabels and keyEnabled.
                  if (cursorIndex + 5 < 30)
                  {
                     cursorX2 = cursorIndex + 5;
                  }
                  repaint();
                  return;
               }
               
               // Main menu
               if (enabled && keyCode == -2)
               {
                  if (cursorIndex + 2 < 6)
                  {
                     cursorX2 = cursorIndex + 2;
                  }
                  repaint();
                  return;
               }
               
               // Opens the 30-entry key grid.
               if (flagG)
               {
                  cursorIndex = 3;
                  cursorX2 = 0;
                  blinkDisabled = true;
                  return;
               }
               
               if (dirty2)
               {
                  // The font is reset before measuring so that drawY uses the same font the lines
                  // are drawn with.
                  faceIndex = 0;
                  styleIndex = 1;
                  sizeIndex = 1;
                  font = Font.getFont(FONT_FACES[faceIndex], FONT_STYLES[styleIndex], FONT_SIZES[sizeIndex]);
                  graphics.setFont(font);
                  // The next line would sit two font heights below the cursor. Past gridTop, the
                  // function grid opens instead.
                  drawY = cursorY + 2 * font.getHeight();
                  
                  // Below the last line
                  if (drawY > gridTop)
                  {
                     cursorIndex = 3;
                     cursorX2 = 0;
                     cursorMode = true;
                     repaint();
                     return;
                  }
               }
               
               layoutLine(graphics, font);
               return;
            
            // LEFT:
            case -3:
               if ((!blinkDisabled && !cursorMode || keyCode != -3))
               {
                  // Main menu
                  if (enabled && keyCode == -3)
                  {
                     // A LEFT move stays on the same 2-column row. The cursorIndex > 0 guard is
                     // needed because Java's integer division gives (0-1)/2 == 0, which would move
                     // the cursor to -1.
                     if (cursorIndex / 2 == (cursorIndex - 1) / 2 && cursorIndex > 0)
                     {
                        cursorX2 = cursorIndex - 1;
                     }
                     repaint();
                     return;
                  }
                  
                  stepBackward(graphics);
                  return;
               }
               
               // Grid rows are 5 wide. Index 5 cannot go left because 5/5 is 1 and 4/5 is 0.
               if (cursorIndex / 5 == (cursorIndex - 1) / 5 && cursorIndex > 0)
               {
                  cursorX2 = cursorIndex - 1;
               }
               repaint();
               return;
            
            // RIGHT:
            case -4:
               if ((!blinkDisabled && !cursorMode || keyCode != -4))
               {
                  // Main menu
                  if (enabled && keyCode == -4)
                  {
                     // There is no upper bound check because the main menu has 6 entries, an even
                     // count. At index 5, 5/2 is 2 and 6/2 is 3, so the cursor stops.
                     if (cursorIndex / 2 == (cursorIndex + 1) / 2)
                     {
                        cursorX2 = cursorIndex + 1;
                     }
                     repaint();
                     return;
                  }
                  
                  stepForward(graphics);
                  return;
               }
               
               // Both grids (20 and 30 entries) are multiples of 5, so the row test also stops the
               // cursor at the last index.
               if (cursorIndex / 5 == (cursorIndex + 1) / 5)
               {
                  cursorX2 = cursorIndex + 1;
               }
               repaint();
               return;
            
            // FIRE:
            case -5:
               if (dirty2)
               {
                  if (boldFont)
                  {
                     calculate(graphics);
                     return;
                  }
                  solve(graphics);
                  return;
               }
               
               if (editMode)
               {
                  showOutput(graphics);
                  return;
               }
               
               if (animating)
               {
                  compileInput();
                  rebuildDocument(graphics);
                  return;
               }
               
               // Main menu: open the selected entry
               if (enabled)
               {
                  // Only one mode flag is left set after resetModes. depth records which menu
                  // entry was opened.
                  enabled = false;
                  complexMode = false;
                  depth = cursorIndex;
                  
                  if (cursorIndex == 0)
                  {
                     resetModes();
                     arithmeticMode = true;
                  }
                  else if (cursorIndex == 1)
                  {
                     resetModes();
                     dirty5 = true;
                  }
                  else if (cursorIndex == 2)
                  {
                     resetModes();
                     cursorX3 = 1;
                     calculating = true;
                  }
                  else if (cursorIndex == 3)
                  {
                     resetModes();
                     cursorX3 = 1;
                     exiting = true;
                  }
                  else if (cursorIndex == 4)
                  {
                     resetModes();
                     extendedMode = true;
                  }
                  else if (cursorIndex == 5)
                  {
                     resetModes();
                     cursorX3 = 1;
                     integralMode = true;
                  }
                  
                  repaint();
                  return;
               }
               
               if (dragging)
               {
                  cursorX3 = 1;
                  showTwoByTwo(graphics);
                  return;
               }
               
               if (autoRepeat)
               {
                  cursorX3 = 1;
                  showSystemInput(graphics);
                  return;
               }
               
               if (flagG)
               {
                  if (blinkDisabled)
                  {
                     blinkDisabled = false;
                     busy = true;
                     
                     // The grid closes even on a disabled entry; only enabled entries insert their
                     // label.
                     if (keyEnabled[cursorIndex]) insertToken(graphics);
                     
                     repaint();
                  }
                  else
                  {
                     drawAnswer(graphics);
                  }
                  return;
               }
               break;
            
            case -6:
               if (!(dirty2 || editMode || flagG || animating || autoRepeat || dragging))
               {
                  if (enabled)
                  {
                     active2 = false;
                     new AboutCanvas(midlet);
                  }
                  break;
               }
               else
               {
                  degreeMode = false;
                  resetAll();
                  return;
               }
            
            case -7:
               if (dirty2)
               {
                  if (boldFont)
                  {
                     calculate(graphics);
                     return;
                  }
                  solve(graphics);
                  return;
               }
               
               if (editMode)
               {
                  showOutput(graphics);
                  return;
               }
               
               if (animating)
               {
                  compileInput();
                  rebuildDocument(graphics);
                  return;
               }
               
               if (flagG)
               {
                  if (blinkDisabled)
                  {
                     blinkDisabled = false;
                     busy = true;
                     
                     if (keyEnabled[cursorIndex])
                     {
                        insertToken(graphics);
                     }
                     
                     repaint();
                  }
                  else
                  {
                     drawAnswer(graphics);
                  }
               }
               
               // Main menu
               if (enabled)
               {
                  midlet.exitApp();
               }
               
               if (inputBuffer[1] == '\f')
               {
                  return;
               }
               break;
            
            // CLEAR:
            case -8:
               if ((!blinkDisabled && !cursorMode))
               {
                  if (pendingCount != 0)
                  {
                     // pendingCount and cellPadding both end up as 0.
                     cellPadding = 0;
                     pendingCount = cellPadding;
                  }
                  
                  // Nothing to delete at the start of a line
                  if (dirty5 && inputBuffer[bufIndex] == '\r') return;
                  
                  backspace(graphics);
                  return;
               }
               break;
            
            default:
               break;
         }
      }
   }

   /**
    * Rewrites each line of inputBuffer, shaped like "2x1 3x2=7", into three statement streams. Row
    * 1 of that example gives equationBuffer "\ra[1,1]=2;a[1,2]=3;", displayBuffer
    * "\rw[1,1]=0;w[1,2]=0;" and matrixBuffer "b[1]=7;". Rows and columns are written as one
    * character from digitChars, so both must stay at 9 or below.
    */
   private void compileInput()
   {
      scanning = true;
      pos = 1;
      assignEnd = 0;
      displayPos = 0;
      drawX = 0;
      drawY = 1;
      
      // Parse line by line
      while (scanning)
      {
         int col = 1;
         
         // Parse characters until newline or end marker.
         while (inputBuffer[pos] != '\r' && inputBuffer[pos] != '\f')
         {
            // The text after 'x' is skipped up to a space or '='. A space means another term
            // follows on this line; '=' means the right-hand side follows.
            if (inputBuffer[pos] == 'x')
            {
               while (inputBuffer[pos] != spaceChar && inputBuffer[pos] != '=') pos++;
               
               if (inputBuffer[pos] == spaceChar)
               {
                  while (inputBuffer[pos] == spaceChar) pos++;
                  
                  col++;
                  
                  // Append a[row,col]= and w[row,col]=0
                  equationBuffer[assignEnd] = 'a';
                  displayBuffer[displayPos] = 'w';
                  assignEnd++;
                  displayPos++;
                  equationBuffer[assignEnd] = '[';
                  displayBuffer[displayPos] = '[';
                  assignEnd++;
                  displayPos++;
                  equationBuffer[assignEnd] = digitChars[drawY];
                  displayBuffer[displayPos] = digitChars[drawY];
                  assignEnd++;
                  displayPos++;
                  equationBuffer[assignEnd] = ',';
                  displayBuffer[displayPos] = ',';
                  assignEnd++;
                  displayPos++;
                  equationBuffer[assignEnd] = digitChars[col];
                  displayBuffer[displayPos] = digitChars[col];
                  assignEnd++;
                  displayPos++;
                  equationBuffer[assignEnd] = ']';
                  displayBuffer[displayPos] = ']';
                  assignEnd++;
                  displayPos++;
                  equationBuffer[assignEnd] = '=';
                  displayBuffer[displayPos] = '=';
                  assignEnd++;
                  displayPos++;
                  displayBuffer[displayPos] = '0';
                  displayPos++;
                  
                  // Copy the coefficient up to the next 'x'
                  while (inputBuffer[pos] != 'x')
                  {
                     equationBuffer[assignEnd] = inputBuffer[pos];
                     assignEnd++;
                     pos++;
                  }
                  
                  // Terminate statement
                  equationBuffer[assignEnd] = ';';
                  assignEnd++;
                  displayBuffer[displayPos] = ';';
                  displayPos++;
               }
               
               // Right-hand side after '='
               else
               {
                  pos++;
                  
                  // Append b[row]=
                  matrixBuffer[drawX] = 'b';
                  drawX++;
                  matrixBuffer[drawX] = '[';
                  drawX++;
                  matrixBuffer[drawX] = digitChars[drawY];
                  drawX++;
                  matrixBuffer[drawX] = ']';
                  drawX++;
                  matrixBuffer[drawX] = '=';
                  drawX++;
                  
                  // Copy the rest of the line
                  while (inputBuffer[pos] != '\r' && inputBuffer[pos] != '\f')
                  {
                     matrixBuffer[drawX] = inputBuffer[pos];
                     drawX++;
                     pos++;
                  }
                  matrixBuffer[drawX] = ';';
                  drawX++;
                  
                  // Resets the column so the first term of the next row is numbered 1 again.
                  col = 1;
               }
            }
            else
            {
               // This branch handles a coefficient that is not preceded by an 'x', which is the
               // first term of a row. It starts that row with '\r' in both streams.
               equationBuffer[assignEnd] = '\r';
               displayBuffer[displayPos] = '\r';
               assignEnd++;
               displayPos++;
               equationBuffer[assignEnd] = 'a';
               displayBuffer[displayPos] = 'w';
               assignEnd++;
               displayPos++;
               equationBuffer[assignEnd] = '[';
               displayBuffer[displayPos] = '[';
               assignEnd++;
               displayPos++;
               equationBuffer[assignEnd] = digitChars[drawY];
               displayBuffer[displayPos] = digitChars[drawY];
               assignEnd++;
               displayPos++;
               equationBuffer[assignEnd] = ',';
               displayBuffer[displayPos] = ',';
               assignEnd++;
               displayPos++;
               equationBuffer[assignEnd] = digitChars[col];
               displayBuffer[displayPos] = digitChars[col];
               assignEnd++;
               displayPos++;
               equationBuffer[assignEnd] = ']';
               displayBuffer[displayPos] = ']';
               assignEnd++;
               displayPos++;
               equationBuffer[assignEnd] = '=';
               displayBuffer[displayPos] = '=';
               assignEnd++;
               displayPos++;
               displayBuffer[displayPos] = '0';
               displayPos++;
               
               // Copy the coefficient up to the next 'x'
               while (inputBuffer[pos] != 'x')
               {
                  equationBuffer[assignEnd] = inputBuffer[pos];
                  assignEnd++;
                  pos++;
               }
               
               equationBuffer[assignEnd] = ';';
               assignEnd++;
               displayBuffer[displayPos] = ';';
               displayPos++;
            }
         }

         // Terminate all buffers at the end marker
         if (inputBuffer[pos] == '\f')
         {
            matrixBuffer[drawX] = '\r';
            drawX++;
            matrixBuffer[drawX] = '\f';
            equationBuffer[assignEnd] = '\r';
            assignEnd++;
            equationBuffer[assignEnd] = '\f';
            displayBuffer[displayPos] = '\r';
            displayPos++;
            displayBuffer[displayPos] = '\f';
            scanning = false;
         }

         // Next line
         if (inputBuffer[pos] == '\r')
         {
            // Only '\r' advances to the next row number; the row after the first becomes 2.
            drawY++;
            pos++;
         }
      }
   }

   private void showOutput(final Graphics graphics)
   {
      // Only rowCount2 == 2 is handled, reading three coefficients a[0] to a[2].
      switch (rowCount2)
      {
         case 2:
            parseCoefficients(rowCount2);
            
            // Check for input errors.
            if (drawing)
            {
               showInputError(graphics);
               return;
            }
            
            solveQuadratic(graphics);
            break;
         default:
            break;
      }
   }

   /**
    * Clears every mode flag but leaves enabled unchanged, so a caller that has just left the main
    * menu stays out of it.
    */
   private void resetModes()
   {
      dirty5 = false;
      calculating = false;
      exiting = false;
      complexMode = false;
      changed = false;
      busy = false;
      busy = false;
      arithmeticMode = false;
      flagG = false;
      blinkDisabled = false;
      cursorMode = false;
      autoRepeat = false;
      dirty2 = false;
      showHelp = false;
      fileLoaded = false;
      editMode = false;
      animating = false;
      dragging = false;
      boldFont = false;
      dialogOpen = false;
      flagH = false;
      dirty = false;
   }

   /**
    * Same as resetModes, but it also sets enabled and repaints, which brings back the main menu.
    */
   private void resetAll()
   {
      dirty5 = false;
      calculating = false;
      exiting = false;
      complexMode = false;
      changed = false;
      busy = false;
      busy = false;
      arithmeticMode = false;
      flagG = false;
      blinkDisabled = false;
      cursorMode = false;
      autoRepeat = false;
      dirty2 = false;
      showHelp = false;
      fileLoaded = false;
      editMode = false;
      animating = false;
      dragging = false;
      boldFont = false;
      dialogOpen = false;
      flagH = false;
      dirty = false;
      enabled = true;
      repaint();
   }

   public final void activate()
   {
      display.setCurrent(this);
      resetAll();
   }

   /**
    * Acts on the entry at cursorIndex in keyLabels. "R/D" flips the angle mode and "cs" empties
    * the input. Any other label is inserted into inputBuffer just after bufIndex.
    */
   private void insertToken(final Graphics graphics)
   {
      String str = new String(keyLabels[cursorIndex]);
      
      // Toggle radians / degrees
      if (str.equals("R/D"))
      {
         degreeMode = !degreeMode;
         str = (degreeMode ? "Deg" : "Rad");
         
         // Show the angle mode at the bottom of the screen.
         graphics.setColor(15790080);
         // 15790080 (0xF0F000) is the fill used to erase areas throughout. The angle mode label is
         // centred in the bottom font-height row.
         graphics.fillRect(((Displayable) this).getWidth()/2 - font.stringWidth(str)/2, ((Displayable) this).getHeight() - font.getHeight(), font.stringWidth(str), font.getHeight());
         graphics.setColor(0);
         graphics.drawString(str, ((Displayable) this).getWidth()/2 - font.stringWidth(str)/2, ((Displayable) this).getHeight() - font.getHeight(), Graphics.TOP | Graphics.LEFT);
      }

      // Clear the input.
      else if (str.equals("cs"))
      {
         graphics.setColor(15790080);
         graphics.fillRect(0, cursorY, ((Displayable) this).getWidth(), font.getHeight() * 2 + 2);
         columnStarts[currentLine] = labelWidth;
         // "\t\f" is the empty buffer: '\t' marks the start and '\f' the end.
         inputBuffer[0] = '\t';
         inputBuffer[1] = '\f';
         bufIndex = 0;
         cursorX = labelWidth;
      }

      // Insert token
      else
      {
         // outputBuffer2 must hold the label plus its '\n' terminator, which is 7 chars for
         // "sinh()".
         gridStep = str.length();
         str.getChars(0, gridStep, outputBuffer2, 0);
         outputBuffer2[gridStep] = '\n';
         
         assignEnd = 0;
         pos = 0;
         int newIndex = bufIndex;
         
         // Scan symbol
         while (outputBuffer2[pos] != '\n')
         {
            lineBuffer[assignEnd] = outputBuffer2[pos];
            newIndex++;
            cursorX += font.charWidth(outputBuffer2[pos++]);
            assignEnd++;
         }
         
         // Append the input that follows the cursor.
         pos = bufIndex;
         pos++;
         index = pos;
         while (inputBuffer[pos] != '\f')
         {
            lineBuffer[assignEnd] = inputBuffer[pos++];
            assignEnd++;
         }
         lineBuffer[assignEnd] = inputBuffer[pos];
         
         // Copy back to the input buffer.
         for (pos = 0; lineBuffer[pos] != '\f'; pos++)
         {
            inputBuffer[index++] = lineBuffer[pos];
         }
         inputBuffer[index] = lineBuffer[pos];
         
         bufIndex = newIndex;

         // One insert scrolls the line by only one scrollStep, even when the label is wider than
         // that.
         if (cursorX > ((Displayable) this).getWidth())
         {
            columnStarts[currentLine] -= scrollStep;
            graphics.setColor(15790080);
            graphics.fillRect(labelWidth, cursorY, ((Displayable) this).getWidth(), font.getHeight());
         }

         drawLine(graphics);
      }
   }

   /**
    * Redraws the current line of inputBuffer starting at columnStarts[currentLine], which is
    * negative once the line has scrolled. The clip keeps the text right of labelWidth.
    */
   private void drawLine(Graphics graphics)
   {
      graphics.setColor(15790080);
      graphics.fillRect(labelWidth, cursorY, ((Displayable) this).getWidth(), font.getHeight());
      
      // Find the start of the current line.
      for (assignEnd = bufIndex; 
           inputBuffer[assignEnd] != '\r' && inputBuffer[assignEnd] != '\t'; 
           assignEnd--);
      assignEnd++;
      graphics.setColor(0);
      graphics.setClip(labelWidth, cursorY, ((Displayable) this).getWidth(), font.getHeight());
      drawX = columnStarts[currentLine];
      
      while (inputBuffer[assignEnd] != '\r' && inputBuffer[assignEnd] != '\f')
      {
         graphics.drawChar(inputBuffer[assignEnd], drawX, cursorY, Graphics.TOP | Graphics.LEFT);
         drawX += font.charWidth(inputBuffer[assignEnd]);
         // cursorX becomes the right edge of the character at bufIndex, which is where the caret
         // sits.
         if (assignEnd == bufIndex) cursorX = drawX;
         assignEnd++;
      }
      graphics.setClip(0, 0, ((Displayable) this).getWidth(), ((Displayable) this).getHeight());
   }

   private void calculate(final Graphics graphics)
   {
      // With the function grid open, FIRE closes it and appends the selected operator if it is
      // enabled, instead of calculating.
      if (cursorMode)
      {
         cursorMode = false;
         changed = true;
         
         if (functionEnabled[cursorIndex]) appendOperatorLabel(graphics);
         
         repaint();
         return;
      }
      
      buildSystem(graphics);
      
      // Check for input errors.
      if (drawing) return;
      
      buildPlotFunction(graphics);
      dirty = false;
   }

   /**
    * Turns the three input lines into "\ta0=L1;a1=L2;f(x)=L3;\f". The names come from
    * digitChars[part], so the first two are a0 and a1. The input must hold at least three lines,
    * because src++ steps over each separator without checking for '\f'.
    */
   private void buildSystem(final Graphics graphics)
   {
      int src = 1;
      drawing = false;
      assignBuf = new char[bufferSize2];
      int part = 0;
      assignEnd = 0;
      
      equationBuffer[assignEnd] = '\t';
      assignEnd++;
      
      // Build a1=..., a2=... and f(x)=... from the three input lines
      while (part < 3)
      {
         if (part == 2)
         {
            equationBuffer[assignEnd++] = 'f';
            equationBuffer[assignEnd++] = '(';
            equationBuffer[assignEnd++] = 'x';
            equationBuffer[assignEnd] = ')';
         }
         else
         {
            equationBuffer[assignEnd++] = 'a';
            equationBuffer[assignEnd] = digitChars[part];
         }
         equationBuffer[++assignEnd] = '=';
         
         while (inputBuffer[src] != '\r' && inputBuffer[src] != '\f') equationBuffer[++assignEnd] = inputBuffer[src++];
         
         // Terminate statements
         equationBuffer[++assignEnd] = ';';
         // This '\f' is overwritten by the next part's first character, so only the last one stays
         // as the terminator.
         equationBuffer[++assignEnd] = '\f';
         part++;
         src++;
      }
      
      // Keep the original input and replace it with the statements.
      for (pos = 0; inputBuffer[pos] != '\f'; pos++) sourceBuffer[pos] = inputBuffer[pos];
      sourceBuffer[pos] = '\f';
      for (pos = 0; equationBuffer[pos] != '\f'; pos++) inputBuffer[pos] = equationBuffer[pos];
      inputBuffer[pos] = '\f';
      
      dialogOpen = true;
      drawing = false;
      initBuffers(graphics);
   }

   /**
    * The failed input is kept in sourceBuffer before the result screen is drawn over it. Anchor 20
    * is TOP | LEFT.
    */
   private void showInputError(final Graphics graphics)
   {
      for (pos = 0; inputBuffer[pos] != '\f'; pos++)
      {
         sourceBuffer[pos] = inputBuffer[pos];
      }
      sourceBuffer[pos] = '\f';
      drawResultScreen(graphics);
      editing = true;
      graphics.setColor(0xFF0000);
      graphics.drawString("Input Values Error", 2, contentTop, 20);
   }

   private void solve(final Graphics graphics)
   {
      if (cursorMode)
      {
         cursorMode = false;
         changed = true;
         
         if (functionEnabled[cursorIndex]) appendOperatorLabel(graphics);
         
         repaint();
         return;
      }
      
      parseInputs();
      
      // Check for input errors.
      if (drawing)
      {
         showInputError(graphics);
         return;
      }
      
      loadIntegrationRule(graphics);
   }

   /**
    * Checks the first two input lines, each wrapped in '\t' on both sides. Any return from
    * scanToken other than 48 sets drawing, the error flag. Checking stops at the first bad line.
    */
   private void parseInputs()
   {
      int src = 1;
      drawing = false;
      assignBuf = new char[bufferSize2];
      int part = 0;
      
      // Check that the first two input lines are valid values
      while (part < 2 && !drawing)
      {
         pos = 0;
         assignBuf[pos] = '\t';
         
         for (; inputBuffer[src] != '\r' && inputBuffer[src] != '\f'; src++)
         {
            assignBuf[pos] = inputBuffer[src];
            pos++;
         }
         
         assignBuf[pos] = '\t';
         assignSource = new String(assignBuf);

         if (scanToken() != 48) drawing = true;
         part++;
         src++;
      }
   }

   /**
    * Reads n+1 lines as "a[0]=...;a[1]=...;\f" and stores each value in coefficients[part]. Since
    * there is one digit per index and coefficients holds 10 values, n can be at most 9. Unlike
    * parseInputs, a bad line does not stop the loop.
    */
   private void parseCoefficients(final int n)
   {
      int src = 1;
      drawing = false;
      assignBuf = new char[bufferSize2];
      int part = 0;
      assignEnd = 0;
      
      // Read n + 1 coefficients and build a[i]=... statements
      while (part < n + 1)
      {
         pos = 0;
         assignBuf[pos] = '\t';
         equationBuffer[assignEnd++] = 'a';
         equationBuffer[assignEnd++] = '[';
         equationBuffer[assignEnd++] = digitChars[part];
         equationBuffer[assignEnd++] = ']';
         equationBuffer[assignEnd] = '=';
         
         while (inputBuffer[src] != '\r' && inputBuffer[src] != '\f')
         {
            assignBuf[pos] = inputBuffer[src];
            equationBuffer[++assignEnd] = inputBuffer[src];
            pos++;
            src++;
         }
         equationBuffer[++assignEnd] = ';';
         assignEnd++;
         
         assignBuf[pos] = '\t';
         assignSource = new String(assignBuf);
         
         if (scanToken() == 48)
         {
            coefficients[part] = lastValue;
         }
         else
         {
            drawing = true;
         }
         
         // The next part overwrites this '\f' with 'a', so only the last one ends the stream.
         equationBuffer[assignEnd] = '\f';
         
         part++;
         src++;
      }
   }
}
