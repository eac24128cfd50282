/*
 * Runs the game on a full-screen canvas: the constructor records the screen size, creates the
 * SantaScreens game and starts a thread that repaints in a loop. Painting and key events go to the
 * game, with key codes mapped to game actions where one exists.
 */
package LordaNix;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
	
	public SantaScreens game;
    boolean pendingShow;
    Display display;

    public static int screenWidth;
    public static int screenHeight;

    long frameTime;

    GameMIDlet midlet;

    public GameCanvas(GameMIDlet midlet, Display display) {
        this.midlet = midlet;
        this.display = display;

        setFullScreenMode(true);

        screenWidth = getWidth();
        screenHeight = getHeight();

        game = new SantaScreens(this);
        pendingShow = true;

		// The thread runs before the canvas is shown; showCanvas makes it current once.
		new Thread(this).start();
	}

    protected final void paint(Graphics g) {
        game.paint(g);
	}

    protected final void hideNotify() {
		if (game.state == SantaScreens.GS_GAME) {
			game.paused = true;
            game.pause();
        }
    }

	public final void run() {
		// Any exception, such as an interrupted sleep, ends the loop.
		try {
			for (;;) {
                long time = System.currentTimeMillis();
                repaint();
                serviceRepaints();
                // frameTime covers the blocking serviceRepaints too, so a 30 ms frame then sleeps
                // 70 ms.
                frameTime = System.currentTimeMillis() - time;
                // Keep each frame at least 100 ms long
                if (frameTime < 100L) {
					Thread.currentThread().sleep(100L - frameTime);
                } else {
                    Thread.yield();
                }
			}
		} catch (Exception e) {
		}
	}

    public final void keyPressed(int keycode) {
        // Key code -7 is passed on as 120
        if (keycode == -7)
            game.pressKey(120);
        else if (getGameAction(keycode) != 0) {
            game.pressKey(getGameAction(keycode));
		} else if (keycode > 0) {
            game.pressKey(keycode);
		}
	}

    public final void keyReleased(int keycode) {
        if (keycode == -7) {
            game.releaseKey(120);
        } else if (getGameAction(keycode) != 0) {
            game.releaseKey(getGameAction(keycode));
		} else if (keycode > 0) {
            game.releaseKey(keycode);
		}
	}

    public final void showCanvas() {
        if (pendingShow) {
			pendingShow = false;
            display.setCurrent(this);
        }
    }
}
