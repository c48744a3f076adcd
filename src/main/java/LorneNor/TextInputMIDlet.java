/*
 * Serves as the application entry point. The constructor builds a full-screen MainCanvas and
 * starts a timer that runs TickTask against it every 500 ms. startApp loads the PNG resources into
 * static fields, which other classes can reach without an instance, and then starts the canvas.
 * exitApp stops the timer before it clears the display and tells the platform the application has
 * ended.
 */
package LorneNor;

import java.util.Timer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.MainCanvas;
import unnamed.TickTask;

public class TextInputMIDlet extends MIDlet {
    public Display display;
    public MainCanvas canvas;
    public Timer tickTimer;
    public Timer keyTimer;
    public static Image equationsolver=null;
    public static Image integral=null;
    public static Image calculator=null;
    public static Image Equation=null;
    public static Image Function=null;
    public static Image LinearSystem=null;
    public static Image LinearSystem2=null;
    public static Image Graph=null;
    public TextInputMIDlet() {
	//Construct application components.
	display=Display.getDisplay(this);
	canvas=new MainCanvas(this);
        canvas.setFullScreenMode(true);
        //Start ticker based redraws.
	tickTimer=new Timer();
        // Fixed-rate scheduling runs the first tick 500 ms after construction and then every 500
        // ms; late runs are caught up rather than shifting the schedule.
        tickTimer.scheduleAtFixedRate(new TickTask(canvas),500,500);
    }
    public void startApp() throws MIDletStateChangeException {
       	// The platform can call startApp again after a pause, so the images reload and
       	// canvas.start runs on each call. If one load throws, the loads after it are skipped and
       	// those fields keep their earlier value, which is null on the first start.
       	try { 
        equationsolver= Image.createImage("/EquationSolver.png");
        integral= Image.createImage("/Integral.png");
        calculator= Image.createImage("/Calculator.png");
        Equation= Image.createImage("/EquationSolver.png");
        Function= Image.createImage("/Function.png");
	LinearSystem= Image.createImage("/LinearSystem.png");
	LinearSystem2= Image.createImage("/LinearSystem2.png");
	Graph= Image.createImage("/Graph.png");
	 } catch (Exception E) {  }
        canvas.start();
    }
    public void pauseApp() {
    }
    public void destroyApp(boolean unconditional) {
        display.setCurrent((Displayable) null);
    }
    public final void exitApp() {
        // Cancelling first stops further tick calls on the canvas during teardown. destroyApp is
        // called directly because notifyDestroyed does not invoke it.
        tickTimer.cancel();
	destroyApp(true);
        notifyDestroyed();
    }
    public void commandAction(Command c, Displayable s) {
    }
}
