package unnamed;

import LorneNor.TextInputMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Main drawing surface. Each screen method repaints the whole canvas and leaves cursor, grid and
 * buffer fields set for the grid and input routines that follow.
 */
public final class MainCanvas extends Canvas implements CommandListener, Runnable{	
	

	/**
	 * Parallel to menuEnabled: the same index is the same menu cell, so both arrays must keep the
	 * same length and order.
	 */
	private final String menuItems2[]={
			"Pro Calculator", // 0
			"Equation Solver", // 1
			"Integral Solver", // 2
			"Function Solver", // 3
			"System Solver", // 4
			"Graph Plotter"};
	private boolean menuEnabled[]={
			true, // 0
			true, // 1
			true, // 2
			true, // 3
			true, // 4
			true
			};
				
	/**
	 * Parallel to keyEnabled, 30 entries each. Keys are laid out five per row, so index i sits at
	 * column i%5 and row i/5.
	 */
	private final String keyLabels[]={
			// key label strings for display key grid...
			"+", // 0
			"-", // 1
			"*", // 2
			"/", // 3
			"^", // 4
			".", // 5

			"()" ,// 6
			"(", // 7
			")", // 8

			"sqrt()", // 9
			"exp()" ,// 10
			"ln()" ,// 11
			"log()" ,// 12
			"sin()", // 13
			"cos()" ,// 14
			"tan()" ,// 15
			"sinh()", // 16
			"cosh()" ,// 17
			"tanh()" ,// 18
			"asin()", // 19
			"acos()" ,// 20
			"atan()" ,// 21

			"ans", // 22
			"fact()", // 23
			"pi", // 24
			"e", // 25
			"cs", // 26
			"R/D", // 27
			"int()", // 28
			"abs()", // 29

	};

	/**
	 * A disabled key is still drawn, but its label is painted in green instead of black or white.
	 */
	private boolean keyEnabled[]={
			// boolean array showing which keys are enabled
			true, // 0
			true, // 1
			false, // 2
			false, // 3
			false, // 4
			true, // 5

			true ,// 6
			true, // 7
			true, // 8

			false, // 9
			false ,// 10
			true ,// 11
			false ,// 12
			true, // 13
			false ,// 14
			false ,// 15
			false, // 16
			false ,// 17
			false ,// 18
			false, // 19
			false ,// 20
			false ,// 21

			true, // 22
			false, // 23
			true, // 24
			true, // 25
			true, // 26
			true, // 27
			false, // 28
			false, // 29


	};


	public boolean flagH=false;
	public int cursorPos3;
	/**
	 * Only the first three entries are reset by the form screens, one per input row.
	 */
	public int []columnStarts=new int[20]; 		// x-coordinate where each input line starts
	public int []columnFlags=new int[20];
	public int currentLine;
	private int cursorIndex = 0;
	private int cursorX2;

	private int cellWidth2, cellHeight,clipWidth,gridSpan;
	private int gridX;
	public boolean conditionFalse;
	public Font font;
	public int cursorX; 
	public int cursorY; 
	private boolean blinkOn;
	public int labelWidth; 
	public int contentTop; 
	public static final int[] fontStyles;
	public static final int[] fontSizes;
	public static final int[] fontFaces;

	public int faceIndex;
	public int styleIndex;
	public int sizeIndex;
	public int bufIndex;
	public char[] inputBuffer;
	public int gridTop; // top of current grid...
	public int bottomMargin; // bottom of current grid...
	public int lineSpacing=4; // 4 pixels between lines..
	public int bodyHeight;
	public int bottomY; 
	public int labelX2; 
	public int labelY2; 


	public int pos;
	public int index;

	public boolean autoRepeat=false;
	public boolean editable=false; 

	public boolean showHelp=false;
	public boolean dragging=false;



	public int assignEnd;
	public int drawY;
	public int drawX;

	public int minValue;

	public int baselineOffset;
	public int displayPos; 

	public boolean dirty2 = false;

	/**
	 * Repaints only when the selection moved. The new cell gets the highlight colour and the old
	 * cell is cleared to white. setColor ignores the high byte, so 0xFFFF00FF paints as 0xFF00FF.
	 * Example: key 13 is at column 3, row 2.
	 */
	private void drawKeySelection(Graphics graphics) {
		if (cursorX2 != cursorIndex) {
			graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

			graphics.setColor(0xFFFF00FF);
			graphics.fillRect(gridX + (cursorX2 % 5) * cellWidth2 + 1, gridTop+((cursorX2/5)*cellHeight) + 1, cellWidth2 -1, cellHeight-1);
			graphics.setColor(255, 255, 255);
			graphics.fillRect(gridX + (cursorIndex % 5) * cellWidth2 + 1, gridTop+((cursorIndex/5)*cellHeight) + 1, cellWidth2-1, cellHeight-1);

			graphics.setColor(0x0000FF00);  

			// An enabled key gets a white label on the highlight. A disabled key keeps the green
			// set just above.
			if (keyEnabled[cursorX2]) {
				graphics.setColor(255, 255, 255);
			}

			String lab = new String(keyLabels[cursorX2]);
			// Text from the last '(' on is dropped, so "sin()" shows as "sin". "()" and "(" have
			// '(' at index 0 and stay whole.
			int pos = lab.lastIndexOf('(');
			if (pos>0) lab = lab.substring(0,lab.lastIndexOf('('));
			graphics.drawString(lab, gridX + (cursorX2 % 5) * 
					cellWidth2 + (cellWidth2 / 2) + 1,
					gridTop+((cursorX2/5)*cellHeight) + 1 + 2,
					Graphics.HCENTER | Graphics.TOP);

			graphics.setColor(0x0000FF00);
			if (keyEnabled[cursorIndex]) {
				graphics.setColor(0, 0, 0);
			}
			String lab2 = new String(keyLabels[cursorIndex]);
			int pos2 = lab2.lastIndexOf('(');
			if (pos2>0) lab2 = lab2.substring(0,lab2.lastIndexOf('('));
			graphics.drawString(lab2, gridX + (cursorIndex % 5) * cellWidth2 + (cellWidth2 / 2) + 1,
					gridTop + ((cursorIndex/5)*cellHeight) + 1 + 2,Graphics.HCENTER | Graphics.TOP);

			// Must come last: the next call compares against this. If cursorIndex equals cursorX2,
			// nothing is drawn.
			cursorIndex = cursorX2;
		}
	}


	/**
	 * Places the icon one font line below the cell top, under the label. Items 0 and 4 sit one
	 * pixel lower and item 5 half a line higher. Indices outside 0..5 draw nothing.
	 */
	private void drawMenuIcon(Graphics g, int menuIndex) {
		if (menuIndex==0){
			g.drawImage(TextInputMIDlet.calculator, gridX + (menuIndex % 2) *cellWidth2 + (cellWidth2 / 2) + 1,gridTop+((menuIndex/2)*cellHeight)+1+(font.getHeight()),Graphics.HCENTER | Graphics.TOP);
		} else if (menuIndex==1){
			g.drawImage(TextInputMIDlet.Equation, gridX + (menuIndex % 2) *cellWidth2 + (cellWidth2 / 2) + 1,gridTop+((menuIndex/2)*cellHeight)+(font.getHeight()),Graphics.HCENTER | Graphics.TOP);
		}else if (menuIndex==2){
			g.drawImage(TextInputMIDlet.integral, gridX + (menuIndex % 2) *cellWidth2 + (cellWidth2 / 2) + 1,gridTop+((menuIndex/2)*cellHeight)+(font.getHeight()),Graphics.HCENTER | Graphics.TOP);
		}else if (menuIndex==3){
			g.drawImage(TextInputMIDlet.Function, gridX + (menuIndex % 2) *cellWidth2 + (cellWidth2 / 2) + 1,gridTop+((menuIndex/2)*cellHeight)+(font.getHeight()),Graphics.HCENTER | Graphics.TOP);
		}else if (menuIndex==4){
			g.drawImage(TextInputMIDlet.LinearSystem, gridX + (menuIndex % 2) *cellWidth2 + (cellWidth2 / 2) + 1,gridTop+((menuIndex/2)*cellHeight)+1+(font.getHeight()),Graphics.HCENTER | Graphics.TOP);
		}else if (menuIndex==5){
			g.drawImage(TextInputMIDlet.Graph, gridX + (menuIndex % 2) *cellWidth2 + (cellWidth2 / 2) + 1,gridTop+((menuIndex/2)*cellHeight)+(font.getHeight()/2),Graphics.HCENTER | Graphics.TOP);
		}	
	}


	/**
	 * Same scheme as drawKeySelection on a two-column grid. Example: item 5 is at column 1, row 2.
	 * The icon is drawn before the label, so the label stays on top.
	 */
	private void drawMenuSelection(Graphics graphics) {
		if (cursorX2 != cursorIndex) {
			graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			graphics.setColor(0xFFFF00FF);
			graphics.fillRect(gridX + (cursorX2 % 2) * cellWidth2+1, 
					gridTop+((cursorX2/2)*cellHeight)+1, cellWidth2-1, cellHeight-1);
			graphics.setColor(255, 255, 255);
			graphics.fillRect(gridX + (cursorIndex % 2) * cellWidth2+1, 
					gridTop+((cursorIndex/2)*cellHeight)+1, cellWidth2-1, cellHeight-1);
			graphics.setColor(0x0000FF00);  
			if (menuEnabled[cursorX2]) {
				graphics.setColor(255, 255, 255);
			}										
			String lab = new String(menuItems2[cursorX2]);
			graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			drawMenuIcon(graphics, cursorX2);
			graphics.drawString(lab, gridX + (cursorX2 % 2) * cellWidth2 + (cellWidth2 / 2) + 1,
					gridTop+((cursorX2/2)*cellHeight)+1+2,
					Graphics.HCENTER | Graphics.TOP);

			graphics.setColor(0x0000FF00);
			if (menuEnabled[cursorIndex]) {
				graphics.setColor(0, 0, 0);
			}

			String lab2 = new String(menuItems2[cursorIndex]);

			graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

			drawMenuIcon(graphics, cursorIndex);
			graphics.drawString(lab2,gridX + (cursorIndex % 2) * cellWidth2 + (cellWidth2 / 2) + 1, gridTop+((cursorIndex/2)*cellHeight)+1+2,Graphics.HCENTER | Graphics.TOP);
			cursorIndex = cursorX2;
		}
	}


	/**
	 * When flagH is true the typed input and cursor are kept. Only the frame and grid are
	 * repainted.
	 */
	private void drawPlotScreen(Graphics g) {		
		if (blinkOn) {toggleCaret(g);} 
		g.setColor(0x00FFFFFF);
		g.fillRect(0,0,getWidth(),getHeight());
		// ------------- draw header graphics
		g.setColor(0x00525252);    //  dark grey.
		
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		int headerHeight = g.getFont().getHeight()+2;
		g.fillRect(0,0,getWidth(),headerHeight);
		
		g.setColor(0x00C0C0C0);     // light grey.
		
		g.drawLine(0, headerHeight, getWidth(), headerHeight);
		g.setColor(0x00FFFFFF);
		g.drawString("Plot", getWidth()/2, 1, Graphics.TOP |Graphics.HCENTER);			 
		//-----------------------------------------------/
		contentTop=headerHeight+4;
		
		faceIndex=0; styleIndex=1; sizeIndex=1; 
		font = Font.getFont(fontFaces[faceIndex],fontStyles[styleIndex],fontSizes[sizeIndex]);
		g.setFont(font);

		//------ draw minX
		g.setColor(0); 		
		labelX2=3;
		labelY2=contentTop;
		
		// Measured from "maxX= " so that all three fields share one left edge.
		labelWidth = font.stringWidth("maxX= ");		
		g.setColor(0);
		g.drawString("minX=",3, contentTop,  Graphics.TOP | Graphics.LEFT); 
		g.setColor(0x00F0F000);		
		g.fillRect(labelWidth, contentTop,getWidth(), font.getHeight()); 

		//------ draw maxX
		g.setColor(0); 		
		g.drawString("maxX=",3, contentTop+font.getHeight()+lineSpacing,  Graphics.TOP | Graphics.LEFT);
		g.setColor(0x00F0F000);		
		g.fillRect(labelWidth, contentTop+font.getHeight()+lineSpacing, getWidth(), font.getHeight());

		//------ draw f(x)
		g.setColor(0); 		
		g.drawString("f(x)=",3, contentTop+2*font.getHeight()+2*lineSpacing,  Graphics.TOP | Graphics.LEFT);
		g.setColor(0x00F0F000);		
		g.fillRect(labelWidth, contentTop+2*font.getHeight()+2*lineSpacing, getWidth(), font.getHeight()); 
		// The grid starts below the third field. Example: contentTop 20, font height 14,
		// lineSpacing 4 gives 20+28+8+14 = 70.
		gridTop=contentTop+2*font.getHeight()+2*lineSpacing+font.getHeight();
		bottomMargin=getHeight()-font.getHeight();
		// Overrides the value set above. labelY2 ends one line above the bottom margin.
		labelY2 = bottomMargin-font.getHeight();
				
		// reset the input buffer and line starts

		if (flagH==false) {
        inputBuffer[0] = (char)9;
        inputBuffer[1] = (char)13;
        inputBuffer[2] = (char)13;
        inputBuffer[3] = (char)12;
        cursorX = labelWidth;
        cursorY = contentTop;
        bufIndex = 0;
        for (pos=0; pos<3; pos++) {columnStarts[pos]=labelWidth; 
			                        columnFlags[pos]=0;  // set to zero
								   }
        currentLine=0;
		}
				
	
		// Zeroed metrics make layoutFunctionGrid compute them afresh.
		cellWidth2= 0; cellHeight=0; clipWidth=0; gridSpan=0;
		// The two indices start equal, so the selection painters draw nothing until the cursor
		// moves.
		cursorIndex = 1;
		cursorX2 = 1;
		layoutFunctionGrid(g);
		drawFunctionGrid(g);
		
			
	}


	private void drawFunctionSolverScreen(Graphics g) {			

		if (blinkOn) {toggleCaret(g);}	

		g.setGrayScale(255);
		g.fillRect(0,0,getWidth(),getHeight());

		g.setColor(0x00525252);    //  dark grey.

		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		int headerHeight = g.getFont().getHeight()+2;
		g.fillRect(0,0,getWidth(),headerHeight);

		g.setColor(0x00C0C0C0);     // light grey.

		g.drawLine(0, headerHeight, getWidth(), headerHeight);
		g.setColor(0x00FFFFFF);
		g.drawString("Function Solver", getWidth()/2, 1, Graphics.TOP |Graphics.HCENTER);			 
		//-----------------------------------------------/
		contentTop=headerHeight+4;

		faceIndex=0; styleIndex=1; sizeIndex=1; 
		font = Font.getFont(fontFaces[faceIndex],fontStyles[styleIndex],fontSizes[sizeIndex]);
		g.setFont(font);

		//------ draw f(x)..
		g.setColor(0); 
		labelY2 = contentTop;
		g.drawString("f(x)=0",3, labelY2,  Graphics.TOP | Graphics.LEFT); 
		labelX2=3+font.stringWidth("f(x)=0, ");		

		// The fields move down one line to leave room for the caption row "f(x)=0, x1<x<x2, x=?".
		contentTop+=font.getHeight(); //------------------+ jump to next line
		g.drawString("x1<x<x2",labelX2, labelY2,  Graphics.TOP | Graphics.LEFT);

		g.setColor(255); 
		g.drawString("x=?",labelX2+font.stringWidth("x1<x<x2, "), labelY2,  Graphics.TOP | Graphics.LEFT);
		// After the caption, the label origin moves to the start of the line below it.
		labelX2=3;
		labelY2+= font.getHeight();
		//------ draw x1
		labelWidth = font.stringWidth("f(x)=")+3;
		g.setColor(0);
		g.drawString("x1  =",3, contentTop,  Graphics.TOP | Graphics.LEFT); 
		g.setColor(0x00F0F000);		
		g.fillRect(labelWidth, contentTop,getWidth(), font.getHeight()); 

		//------ draw x2
		g.setColor(0); 		
		g.drawString("x2  =",3, contentTop+font.getHeight()+lineSpacing,  Graphics.TOP | Graphics.LEFT); 
		g.setColor(0x00F0F000);		
		g.fillRect(labelWidth, contentTop+font.getHeight()+lineSpacing, getWidth(), font.getHeight());

		//------ draw f(x)
		g.setColor(0); 		
		g.drawString("f(x)=",3, contentTop+2*font.getHeight()+2*lineSpacing,  Graphics.TOP | Graphics.LEFT);
		g.setColor(0x00F0F000);		
		g.fillRect(labelWidth, contentTop+2*font.getHeight()+2*lineSpacing, getWidth(), font.getHeight());
		gridTop=contentTop+2*font.getHeight()+2*lineSpacing+font.getHeight();
		bottomMargin=getHeight()-font.getHeight();

		// reset the input buffer and line starts

        inputBuffer[0] = (char)9;
        inputBuffer[1] = (char)13;
        inputBuffer[2] = (char)13;
        inputBuffer[3] = (char)12;
        cursorX = labelWidth;
        cursorY = contentTop;
        bufIndex = 0;
        for (pos=0; pos<3; pos++) {columnStarts[pos]=labelWidth;
		columnFlags[pos]=0;
		}
        currentLine=0;



		cellWidth2= 0; cellHeight=0; clipWidth=0; gridSpan=0;
		cursorIndex = 1;
		cursorX2 = 1;
		layoutFunctionGrid(g);
		drawFunctionGrid(g);
	}

	private void drawIntegralScreen(Graphics g) {			

		if (blinkOn) {toggleCaret(g);}			
		g.setGrayScale(255);
		g.fillRect(0,0,getWidth(),getHeight());
		// ------------- draw header graphics
		g.setColor(0x00525252);    //  dark grey.
		
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		int headerHeight = g.getFont().getHeight()+2;
		g.fillRect(0,0,getWidth(),headerHeight);
		
		g.setColor(0x00C0C0C0);     // light grey.
		
		g.drawLine(0, headerHeight, getWidth(), headerHeight);
		g.setColor(0x00FFFFFF);
		g.drawString("Integral Solver", getWidth()/2, 1, Graphics.TOP |Graphics.HCENTER);			 
		//-----------------------------------------------/
		contentTop=headerHeight+4;
		
		faceIndex=0; styleIndex=1; sizeIndex=1; 
		font = Font.getFont(fontFaces[faceIndex],fontStyles[styleIndex],fontSizes[sizeIndex]);
		g.setFont(font);

		g.setColor(0); 
		// Centres a font line on the integral image. Example: contentTop 20, image height 32, font
		// height 14 gives 20+16-7 = 29.
		labelY2=(contentTop+TextInputMIDlet.integral.getHeight()/2)-font.getHeight()/2; // center image and y
		labelWidth = font.stringWidth("f(x)=")+3;
		//------ draw x1
		g.setColor(0);
		g.drawString("x1  =",3, contentTop,  Graphics.TOP | Graphics.LEFT); 
		g.setColor(0x00F0F000);		
		g.fillRect(labelWidth, contentTop,getWidth(), font.getHeight()); 		
		//------ draw x2
		g.setColor(0); 		
		g.drawString("x2  =",3, contentTop+font.getHeight()+lineSpacing,  Graphics.TOP | Graphics.LEFT); 
		g.setColor(0x00F0F000);		
		g.fillRect(labelWidth, contentTop+font.getHeight()+lineSpacing, getWidth(), font.getHeight());
		//------ draw f(x)
		g.setColor(0); 		
		g.drawString("f(x)=",3, contentTop+2*font.getHeight()+2*lineSpacing,  Graphics.TOP | Graphics.LEFT);
		g.setColor(0x00F0F000);		
		g.fillRect(labelWidth, contentTop+2*font.getHeight()+2*lineSpacing, getWidth(), font.getHeight());
		gridTop=contentTop+2*font.getHeight()+2*lineSpacing+font.getHeight();
		bottomMargin=getHeight()-font.getHeight();
		// reset the input buffer and line starts


        inputBuffer[0] = (char)9;
        inputBuffer[1] = (char)13;
        inputBuffer[2] = (char)13;
        inputBuffer[3] = (char)12;
		// The cursor starts in the x1 field. bufIndex 0 means the next input goes into the first
		// slot.
		cursorX = labelWidth;
        cursorY = contentTop;
        bufIndex = 0;
        for (pos=0; pos<3; pos++) {columnStarts[pos]=labelWidth;
		columnFlags[pos]=0;
		}
        currentLine=0;


		cellWidth2= 0; cellHeight=0; clipWidth=0; gridSpan=0;
		cursorIndex = 1;
		cursorX2 = 1;
		layoutFunctionGrid(g);
		drawFunctionGrid(g);

	}




	/**
	 * Keeps the current selection (cursorX2 = cursorIndex) and lays out the grid again from zeroed
	 * metrics.
	 */
	private void refreshKeypad(Graphics g) {		
		g.setClip(0, 0, getWidth(), getHeight());
		cellWidth2= 0; cellHeight=0; clipWidth=0; gridSpan=0;
		cursorX2 = (cursorIndex);
		layoutMenuGrid(g);
		drawMenuGrid(g);
	}



	/**
	 * Unlike refreshKeypad, this moves the selection back to cell 1.
	 */
	private void refreshMenuGrid(Graphics g) {		
		g.setClip(0, 0, getWidth(), getHeight());
		cellWidth2= 0; cellHeight=0; clipWidth=0; gridSpan=0;
		cursorIndex=1;
		cursorX2 = (cursorIndex=1);
		layoutKeyGrid(g);
		drawKeyGrid(g);
	}




	private void drawMainHeader(Graphics g) {		
		g.setGrayScale(255);
		// Clears the body with the old contentTop, before it is reassigned below.
		g.fillRect(0,contentTop,getWidth(),bodyHeight);
		g.setColor(0x00525252);    //  dark grey.
		
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		int headerHeight = g.getFont().getHeight()+2;
		
		g.fillRect(0,0,getWidth(),headerHeight);
		
		g.setColor(0x00C0C0C0);     // light grey.
		
		g.drawLine(0, headerHeight, getWidth(), headerHeight);
		g.setColor(0x00FFFFFF);
		g.drawString("MathPackage v1.2", getWidth()/2, 1, Graphics.TOP |Graphics.HCENTER);
		// No 4-pixel gap here. The grid starts right under the header line.
		contentTop = headerHeight;
		gridTop=contentTop;
		// Reads the font field, so font must already be set before this runs.
		bottomMargin=bottomY-font.getHeight();
	}



	/**
	 * The bar is one font line high at the bottom edge. "Exit" is right-aligned by measuring its
	 * width.
	 */
	private void drawSoftKeys(Graphics g) {
		faceIndex=0; styleIndex=1; sizeIndex=1;
		font = Font.getFont(fontFaces[faceIndex],fontStyles[styleIndex],fontSizes[sizeIndex]);
		g.setFont(font);
		g.setColor(0x00FF0000);
		g.fillRect(0, getHeight()-font.getHeight(), getWidth(), font.getHeight());
		g.setColor(0);
		g.drawString("About", 0, getHeight()-font.getHeight(), Graphics.TOP | Graphics.LEFT);
		g.drawString("Exit", getWidth()-font.stringWidth("Exit"), getHeight()-font.getHeight(), Graphics.TOP | Graphics.LEFT);
	}






	private void drawLinearSystemScreen(Graphics g) {				
		labelWidth=0;
		g.setGrayScale(255);
		g.fillRect(0,0,getWidth(),getHeight());
		// ------------- draw header graphics
		g.setColor(0x00525252);    //  dark grey.
		
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		int headerHeight = g.getFont().getHeight()+2;
		g.fillRect(0,0,getWidth(),headerHeight);
		g.setColor(0x00C0C0C0);     // light grey.

		g.drawLine(0, headerHeight, getWidth(), headerHeight);
		g.setColor(0x00FFFFFF);
		g.drawString("Linear System Solver", getWidth()/2, 1, Graphics.TOP |Graphics.HCENTER);			 
		//-----------------------------------------------/
		contentTop=headerHeight+4;   // 4 pixels lower
		faceIndex=0; styleIndex=1; sizeIndex=1; 

		font = Font.getFont(fontFaces[faceIndex],fontStyles[styleIndex],fontSizes[sizeIndex]);
		g.setFont(font);

		g.setColor(0); 
		g.drawString("Numb. of Variables:",labelWidth, contentTop,  Graphics.TOP | Graphics.LEFT); 
		
		g.setColor(0x00F0F000);	
		cursorY = contentTop;
		cursorX = labelWidth+font.stringWidth("Numb. of Variables:");
		// labelWidth becomes the x where the input field starts, one label width from the left
		// edge.
		labelWidth=cursorX;
		g.fillRect(cursorX, cursorY,getWidth(), font.getHeight());
		dragging=true;

		inputBuffer[0] = (char)9;
		inputBuffer[1] = (char)12;           
		bufIndex = 0;
	}



	private void drawEquationScreen(Graphics g) {				
		labelWidth=0;
		g.setGrayScale(255);
		g.fillRect(0,0,getWidth(),getHeight());
		// ------------- draw header graphics
		g.setColor(0x00525252);    //  dark grey.
		
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		int headerHeight = g.getFont().getHeight()+2;
		g.fillRect(0,0,getWidth(),headerHeight);
		g.setColor(0x00C0C0C0);     // light grey.

		g.drawLine(0, headerHeight, getWidth(), headerHeight);
		g.setColor(0x00FFFFFF);
		g.drawString("Equation Solver", getWidth()/2, 1, Graphics.TOP |Graphics.HCENTER);			 
		//-----------------------------------------------/
		contentTop=headerHeight+4;   // 4 pixels lower
		faceIndex=0; styleIndex=1; sizeIndex=1; 

		font = Font.getFont(fontFaces[faceIndex],fontStyles[styleIndex],fontSizes[sizeIndex]);
		g.setFont(font);

		g.setColor(0); 
		g.drawString("Type the order n: ",labelWidth, contentTop,  Graphics.TOP | Graphics.LEFT); 
		
		g.setColor(0x00F0F000);	
		cursorY = contentTop;
		// labelWidth stays 0 here. Only cursorX marks the field start.
		cursorX = labelWidth+font.stringWidth("Type the order n: ");
		g.fillRect(cursorX, cursorY,getWidth(), font.getHeight());
		autoRepeat=true;

		inputBuffer[0] = (char)9;
		inputBuffer[1] = (char)12;           
		bufIndex = 0;
	}

	private void drawProCalculatorScreen(Graphics g) {							
		g.setGrayScale(255);
		g.fillRect(0,0,getWidth(),getHeight());
		currentLine=0;  
		labelWidth = 1;
        cursorX = labelWidth;
        // The Pro Calculator uses one line starting at x=1, with no label column.
        columnStarts[currentLine] = labelWidth;

		bufIndex = 0;
        inputBuffer[0] = (char)9;
        inputBuffer[1] = (char)12;   
		
		// ------------- draw header graphics
		g.setColor(0x00525252);    //  dark grey.
		
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		int headerHeight = g.getFont().getHeight()+2;
		g.fillRect(0,0,getWidth(),headerHeight);
		g.setColor(0x00C0C0C0);     // light grey.

		g.drawLine(0, headerHeight, getWidth(), headerHeight);
		g.setColor(0x00FFFFFF);
		g.drawString("PRO CALCULATOR", getWidth()/2, 1, Graphics.TOP |Graphics.HCENTER);			 
		//-----------------------------------------------/
		contentTop=headerHeight+4;
		cursorY = contentTop;
		// Three pixels above contentTop, so the yellow band frames the first text line.
		displayPos = contentTop-3;
		faceIndex=0; styleIndex=1; sizeIndex=1;
		font = Font.getFont(fontFaces[faceIndex],fontStyles[styleIndex],fontSizes[sizeIndex]);
		g.setFont(font);
		
		cursorPos3 = contentTop+g.getFont().getHeight()+2;
		// The band covers two text lines plus gaps. Example: header 16, so contentTop 20 and
		// displayPos 17. With font height 14, cursorPos3 36 and gridTop 52 give a band 35 high.
		gridTop=cursorPos3+g.getFont().getHeight()+2;
		                      
		g.setColor(0x00F0F000);
		g.fillRect(0, displayPos,getWidth(), gridTop-displayPos);
		bottomMargin=bottomY-font.getHeight();
	}

}
