/*
 * MIDlet entry point: the first start builds the display and game canvas, starts the game and
 * shows the canvas; later starts only make that same canvas current again.
 */
package LordaNix;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet
{
	private GameCanvas gameCanvas;
	private Display display;

	public GameMIDlet()
	{
	}

	public final void startApp()
	{
		if (display == null) {
			display = Display.getDisplay(this);
			gameCanvas = new GameCanvas(this, display);
			gameCanvas.midlet = this;
			gameCanvas.game.startApp();
			gameCanvas.showCanvas();
		}
		display.setCurrent(gameCanvas);
	}

	public final void pauseApp()
	{
	}

	public final void destroyApp(boolean unconditional)
	{
		notifyDestroyed();
	}
}
