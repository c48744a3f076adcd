/*
 * Shows a fixed block of text lines as a full-screen page that scrolls, with a grey title bar and
 * a red footer bar labelled Back. The constructor fills the lines, works out the layout heights
 * from the font and screen height, and makes itself the current screen. Up and down presses move
 * scrollOffset by one line and start a KeyRepeatTask, whose 100 ms calls to repeatKey keep
 * scrolling while the key is held; keyReleased cancels that task. paint, the key handlers and
 * repeatKey are synchronized, so the timer thread and the event thread do not run them at the same
 * time on one canvas.
 */
package unnamed;

import LorneNor.TextInputMIDlet;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class AboutCanvas extends Canvas implements CommandListener {
    //Holds references to the MIDlet so as to access its graphical
    //output's position.
    public TextInputMIDlet midlet=null;
    public Timer keyTimer;
    private short rows;
    /**
     * lineIndex, textX and textY are scratch positions that every drawLines call rewrites.
     */
    private int lineIndex;
    private int textX;
    private int textY;
    /**
     * Counts repeat-timer calls since the last press; held scrolling only moves once this reaches
     * 8.
     */
    public int keyHoldCount=0;
    /**
     * Set by the key handlers to mark that a scroll step is pending for the next paint.
     */
    public boolean scrolling=false;
    public int marginX;
    public int lineHeight;
    public int textAreaHeight;
    public int lastKey;
    /**
     * paint keeps scrollOffset within 0..maxScroll-1.
     */
    public int maxScroll;
    public int scrollOffset;
    public int bodyHeight;
    /**
     * Must equal the number of entries the constructor fills, because drawLines reads every index
     * below lineCount and a null entry would throw.
     */
    public int lineCount=61;
    public String[] lines=new String[lineCount];
    public Font font;
    /**
     * These tables are indexed by faceIndex, styleIndex and sizeIndex; the indices 0, 1, 1 used
     * throughout select the system face, bold style and medium size.
     */
    public static final int[] fontStyles= {
        Font.STYLE_PLAIN,
        Font.STYLE_BOLD,
        Font.STYLE_ITALIC
    };
    public static final int[] fontSizes = {
        Font.SIZE_SMALL,
        Font.SIZE_MEDIUM,
        Font.SIZE_LARGE
    };
    public static final int[] fontFaces = {
        Font.FACE_SYSTEM,
        Font.FACE_MONOSPACE,
        Font.FACE_PROPORTIONAL
    };
    public int faceIndex=0;
    public int styleIndex=1;
    public int sizeIndex=1;
    public boolean firstPaint=true;
    public AboutCanvas(TextInputMIDlet parent) {
        midlet=parent;
        setFullScreenMode(true);
     //Initialise the text to show, each line ends with a tab.
        lines[0] = "MathPack v1.2"+'\t';
        lines[1] = "Made by NumeroSoft"+'\t';
        lines[2] = "www.numerosoft.example"+'\t';
        lines[3] = " "+'\t';
        lines[4] = "NumeroSoft.example"+'\t';
        lines[5] = "reserves all rights to this"+'\t';
        lines[6] = "Software."+'\t';
        lines[7] = "  "+'\t';
        lines[8] = "This package contains:"+'\t';
        lines[9] = "-Professional calculator"+'\t';
        lines[10] = "-Equation solver"+'\t';
        lines[11] = "-Definite Integration "+'\t';
        lines[12] = "-Function solver"+'\t';
        lines[13] = "-Linear system solver"+'\t';
        lines[14] = "-Graph Plotter"+'\t';
        lines[15] = "  "+'\t';
        lines[16] = "Equation solver:"+'\t';
        lines[17] = "to solve any equation"+'\t';
        lines[18] = "of degre n"+'\t';
        lines[19] = "a0x^n+a1x^(n-1)+..+a0=0"+'\t';
        lines[20] = "  "+'\t';
        lines[21] = "Definite Integration:"+'\t';
        lines[22] = "solve numerically"+'\t';
        lines[23] = "the integral of f(x)."+'\t';
        lines[24] = "The function f(x)"+'\t';
        lines[25] = "must be continued"+'\t';
        lines[26] = "and derivable within"+'\t';
        lines[27] = "the interval [x1..x2]."+'\t';
        lines[28] = "  "+'\t';
        lines[29] = "Function solver:"+'\t';
        lines[30] = "find numerically"+'\t';
        lines[31] = "the solution of "+'\t';
        lines[32] = "f(x)=0 within"+'\t';
        lines[33] = "interval of [x1..x2]."+'\t';
        lines[34] = "The function f(x)"+'\t';
        lines[35] = "must be continued"+'\t';
        lines[36] = "and derivable within"+'\t';
        lines[37] = " [x1..x2]."+'\t';
        lines[38] = "  "+'\t';
        lines[39] = "Linear system solver:"+'\t';
        lines[40] = "solve linear system "+'\t';
        lines[41] = "of degree n"+'\t';
        lines[42] = "numerically."+'\t';
	lines[43] = "  "+'\t';
        lines[44] = "If you are"+'\t';
        lines[45] = "interested in "+'\t';
        lines[46] = "using this program"+'\t';
        lines[47] = "please visit our"+'\t';
        lines[48] = "site to purchase"+'\t';
        lines[49] = "the full version."+'\t';
        lines[50] = "  "+'\t';
        lines[51] = "If you have any"+'\t';
        lines[52] = "comments or feedback "+'\t';
        lines[53] = " or would like"+'\t';
        lines[54] = " to report a bug,"+'\t';
        lines[55] = "please send an  "+'\t';
        lines[56] = "e-mail to us."+'\t';
        lines[57] = "  "+'\t';
        lines[58] = "Thank you for"+'\t';
        lines[59] = "using our products."+'\t';
        lines[60] = "NumeroSoft"+'\t';
	scrollOffset=0;
        //Initialise graphical rendering variables.
        font = Font.getFont(AboutCanvas.fontFaces[faceIndex], 
	AboutCanvas.fontStyles[styleIndex], 
			AboutCanvas.fontSizes[sizeIndex]);
	// With 61 lines this is 58, so the top visible line ranges over indices 0..57.
	maxScroll =lineCount-3;
	lineHeight = font.getHeight();
	int height = getHeight();
	// Example for a 320-pixel screen and a 20-pixel font: rows = 16, textAreaHeight = 14*20 - 5 =
	// 275, and bodyHeight = 320 - 40 - 5 = 275. The two heights match whenever the screen height
	// is a multiple of the font height.
	rows = (short)(height/font.getHeight());
	textAreaHeight = (rows-2)*font.getHeight()-
			font.getHeight()/4;
	bodyHeight=height-2*font.getHeight()-
			font.getHeight()/4;
        //Show this screen on the phone.
        Display.getDisplay(midlet).setCurrent(this);
    }
    public synchronized final void paint(Graphics g) {
        //Initialise to a white background on the first run and draw the
        //header and the Back bar on top of it.
        if (firstPaint) {
	g.setGrayScale(255);
	g.fillRect(0, 0, getWidth(), midlet.canvas.bottomY);
	g.setColor(0x525252);
	g.fillRect(0, 0, getWidth(), lineHeight-2);
		faceIndex=0;
		styleIndex=1;
		sizeIndex=1;
	font=Font.getFont(AboutCanvas.fontFaces[faceIndex],
	AboutCanvas.fontStyles[styleIndex], 
			AboutCanvas.fontSizes[sizeIndex]);
	g.setFont(font);
	g.setColor(0xff0000);
	g.fillRect(0,midlet.canvas.bottomY-font.getHeight() , 
	getWidth(), font.getHeight());
	g.setColor(0x000000);
	g.drawString("Back", getWidth()-
	font.stringWidth("Back"), midlet.canvas.bottomY-
	font.getHeight(), Graphics.TOP | Graphics.LEFT);
	g.setColor(0xFFFFFF);
	g.drawString("NumeroSoft", getWidth()/2, 1,
	Graphics.TOP | Graphics.HCENTER);
        firstPaint = false;
        } 
        g.setFont(font);
        //Simple bounding code to avoid reading out of the lines.
        if (scrollOffset < 0) {
            scrollOffset++;
            return;
        } else if (scrollOffset >= maxScroll) {
            scrollOffset--;
            return;
        }
        if (scrolling) {
	drawLines(g);
            scrolling = false;
   	  } 
	// The header is drawn before the lines because its fill whitens the text area starting at
	// lineHeight.
	drawHeader(g);
	drawLines(g);
    }
/**
 * Whitens the text area, repaints the full-height title bar, and resets the font to system, bold,
 * medium before drawing the centred title.
 */
private void drawHeader(Graphics g) {
	g.setGrayScale(255);
	g.fillRect(0, lineHeight, getWidth(), textAreaHeight);
	g.setColor(0x525252);
	g.fillRect(0, 0, getWidth(), lineHeight);
	faceIndex=0;
	styleIndex=1;
	sizeIndex=1;
	font=Font.getFont(AboutCanvas.fontFaces[faceIndex], 
	AboutCanvas.fontStyles[styleIndex], 
			AboutCanvas.fontSizes[sizeIndex]);
	g.setFont(font);
	g.setColor(0xFFFFFF);
	g.drawString("NumeroSoft", getWidth()/2, 1,
	Graphics.TOP | Graphics.HCENTER);
	}
   /**
    * Whitens bodyHeight pixels starting just below the title bar, covering where drawLines places
    * text.
    */
   private void clearBody(Graphics g) {
	g.setGrayScale(255);
	g.fillRect(0, lineHeight, getWidth(), bodyHeight);
   }
	/**
	 * Draws lines starting at index scrollOffset, one character at a time. x advances by each
	 * character's width, and y advances one font height per line, until y passes textAreaHeight or
	 * the lines run out. With lineHeight 20 and textAreaHeight 275, lines land at y = 20, 40, ...,
	 * 260, so 13 lines show.
	 */
	private void drawLines(Graphics g){
	// Clearing first removes the glyphs drawn at the previous offset.
	clearBody(g);
		lineIndex = scrollOffset;
		textY = lineHeight;
		textX = marginX+2;
		g.setColor(0, 0, 0);
       		 while ((textY <= textAreaHeight) 
		&& (lineIndex < lineCount)&&(lineIndex>=0)) {
			textX = marginX+2;
		int i=0;
		while(lines[lineIndex].charAt(i)!='\t')
		{
			g.drawChar(lines[lineIndex].charAt(i), textX,
			textY,Graphics.TOP | Graphics.LEFT);
			textX+=font.charWidth(lines[lineIndex].charAt(i));
		i++;
			}
			textY+=font.getHeight();
			lineIndex++;
		}
	}
    public final void hideNotify() {
    }
    public synchronized final void keyPressed(int code) {
        // Stored so that repeatKey knows which direction to keep scrolling.
        lastKey = code;
	switch (code) {
	   case -7: //right soft key
              // Stopping the repeat timer before leaving keeps it from calling repeatKey on this
              // canvas afterwards.
              if(keyTimer!=null) { keyTimer.cancel(); }
              midlet.canvas.goBack();
              break;
            case -1: //up key
                // A new repeat timer starts on every press, in place of any that still runs, so
                // keyReleased always cancels the running one.
                if(keyTimer!=null) { keyTimer.cancel(); }
                keyTimer=new Timer();
                keyTimer.scheduleAtFixedRate(new KeyRepeatTask(this),100,100);
                // The first line moves at once; the repeat timer only adds movement once the key
                // has been held.
                scrollOffset--;
                scrolling = true;
                keyHoldCount = 0;
                repaint();
                break;
            case -2: //down key
                if(keyTimer!=null) { keyTimer.cancel(); }
                keyTimer=new Timer();
                keyTimer.scheduleAtFixedRate(new KeyRepeatTask(this),100,100);
                scrollOffset++;
                scrolling = true;
                keyHoldCount = 0;
                repaint();
		break;
        }
    }
    public final void commandAction(Command c, Displayable disp) {
    }
    /**
     * Called every 100 ms by KeyRepeatTask while a key is held. The count reaches 8 on the eighth
     * call, about 800 ms after the press. Dropping it back to 7 makes every later call reach 8
     * again, so held scrolling then moves one line per 100 ms.
     */
    public synchronized final void repeatKey() {
        keyHoldCount++;
        if (keyHoldCount == 8) {
            scrolling = true;
            keyHoldCount--;
            switch (lastKey) {
		case -1:
                    scrollOffset--;
                    repaint();
                    break;
                case -2:
                    scrollOffset++;
                    repaint();
                    break;
            }
        }
    }
    public synchronized final void keyReleased(int code) {
        lastKey = code;
        // A cancelled Timer cannot be scheduled again, which is why keyPressed always creates a
        // new one.
        if(keyTimer!=null) { keyTimer.cancel(); }
        scrolling = false;
        repaint();
    }
}
