package LordaNix;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: runs GameMIDlet once per test JVM in MicroEmulator's Headless, presses its keys on
 * the display's event thread (where the canvas paints, so no release is lost mid-frame), and
 * reads and arranges SnowGame's private fields.
 */
final class Phone
{
	static final int UP = Canvas.KEY_NUM2, DOWN = Canvas.KEY_NUM8, LEFT = Canvas.KEY_NUM4,
			RIGHT = Canvas.KEY_NUM6, FIRE = Canvas.KEY_NUM5, STAR = Canvas.KEY_STAR,
			ZERO = Canvas.KEY_NUM0, SOFT_RIGHT = -7;

	static MIDlet midlet;
	static Display display;
	static GameCanvas canvas;
	static SantaScreens screens;

	private Phone()
	{
	}

	static synchronized void start()
	{
		if(canvas != null)
			return;
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] { "--appclassloader", "system", "LordaNix.GameMIDlet" });
		waitFor("the canvas", () -> MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet
				&& Display.getDisplay((MIDlet) MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameCanvas);
		midlet = (MIDlet) MIDletBridge.getCurrentMIDlet();
		display = Display.getDisplay(midlet);
		canvas = (GameCanvas) display.getCurrent();
		screens = canvas.game;
	}

	/** Starts the MIDlet and leaves the splash picture with a key. */
	static void startAtMainMenu()
	{
		start();
		if(screens.state == SantaScreens.GS_GAME)
			exitGame();
		if(screens.state == SantaScreens.GS_MAIN_MENU)
			return;
		waitFor("the splash picture", () -> screens.splashPhase == 1);
		press(FIRE, "the main menu", () -> screens.state == SantaScreens.GS_MAIN_MENU);
	}

	static void onUi(Runnable task)
	{
		CountDownLatch done = new CountDownLatch(1);
		Throwable[] error = new Throwable[1];
		display.callSerially(() -> {
			try {
				task.run();
			} catch(Throwable t) {
				error[0] = t;
			}
			done.countDown();
		});
		try {
			assertTrue("event thread did not run the task", done.await(10, TimeUnit.SECONDS));
		} catch(InterruptedException e) {
			throw new RuntimeException(e);
		}
		if(error[0] != null)
			throw new AssertionError(error[0]);
	}

	static void waitFor(String what, BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 20000;
		while(!condition.getAsBoolean()) {
			if(System.currentTimeMillis() > end)
				fail("timed out waiting for " + what + " in state " + (screens == null ? -2 : screens.state));
			try {
				Thread.sleep(10);
			} catch(InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// Lets the frame that met the condition finish, while the MIDlet runs.
		if(display != null && MIDletBridge.getCurrentMIDlet() == midlet)
			onUi(() -> {
			});
	}

	/** Presses and releases a key, then waits for its effect. */
	static void press(int keyCode, String what, BooleanSupplier effect)
	{
		onUi(() -> {
			canvas.keyPressed(keyCode);
			canvas.keyReleased(keyCode);
		});
		waitFor(what, effect);
	}

	/** Presses and releases a key and waits for the frame that handles it. */
	static void press(int keyCode)
	{
		onUi(() -> {
			canvas.keyPressed(keyCode);
			canvas.keyReleased(keyCode);
		});
		frame();
	}

	/** Waits for the next whole frame: SantaScreens.paint clears stateEntered as it begins. */
	static void frame()
	{
		onUi(() -> screens.stateEntered = true);
		waitFor("a frame", () -> !screens.stateEntered);
	}

	/** Moves the main menu's selector down to item index and opens it. */
	static void choose(int index)
	{
		while(screens.scrollIndex != index) {
			int from = screens.scrollIndex;
			press(DOWN, "the selector to move", () -> screens.scrollIndex != from);
		}
		press(FIRE, "menu item " + index, () -> screens.state != SantaScreens.GS_MAIN_MENU);
	}

	/** Play, New Game, then a key past the intro. */
	static void newGame()
	{
		choose(0);
		press(FIRE, "a new game", () -> screens.state == SantaScreens.GS_GAME && integer("gameState") == 1);
		onUi(() -> {
			set("lastScoreTick", System.currentTimeMillis());
			set("blinkTimer", 0);
		});
		press(FIRE, "play", () -> integer("gameState") == 2);
	}

	/** Pauses if needed, then the pause menu's Exit. */
	static void exitGame()
	{
		if(!screens.paused)
			press(SOFT_RIGHT, "the pause", () -> screens.paused);
		press(UP, "Exit selected", () -> screens.pauseScreen.selectedIndex == 2);
		press(FIRE, "the main menu", () -> screens.state == SantaScreens.GS_MAIN_MENU);
	}

	static Object get(String name)
	{
		try {
			Field field = SnowGame.class.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(Modifier.isStatic(field.getModifiers()) ? null : screens.game);
		} catch(ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	static int integer(String name)
	{
		return ((Integer) get(name)).intValue();
	}

	static void set(String name, Object value)
	{
		try {
			Field field = SnowGame.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(Modifier.isStatic(field.getModifiers()) ? null : screens.game, value);
		} catch(ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	static Sprite santa()
	{
		return (Sprite) get("santa");
	}

	static TiledLayer layer(String name)
	{
		return (TiledLayer) get(name);
	}

	/**
	 * Call on the event thread. Santa blinks (so nothing harms him) with the score clock stopped,
	 * rides lane 2 at 3 px a frame, no present or powerup is out, and the next frame is odd, one
	 * on which blinking Santa is visible and so can touch things.
	 */
	static void protect()
	{
		set("invulnerable", Boolean.TRUE);
		set("blinkTimer", -1000000);
		set("lastScoreTick", Long.MAX_VALUE / 2);
		set("santaLane", 2);
		set("scrollSpeed", 3);
		boolean[] active = (boolean[]) get("pickupActive");
		Sprite[] pickups = (Sprite[]) get("pickups");
		for(int i = 0; i < active.length; i++) {
			active[i] = false;
			((LayerManager) get("layers")).remove(pickups[i]);
		}
		set("powerupActive", Boolean.FALSE);
		((Sprite) get("powerup")).setVisible(false);
		set("frameCount", (integer("frameCount") | 1) + 1);
		boolean[] texts = (boolean[]) get("textActive");
		for(int i = 0; i < texts.length; i++)
			texts[i] = false;
	}

	/** Call on the event thread: puts a sprite at an offset from Santa, shown. */
	static void place(Sprite sprite, int dx, int dy)
	{
		sprite.setPosition(santa().getX() + dx, santa().getY() + dy);
		sprite.setVisible(true);
	}

	/** Call on the event thread: a type-0 present on frame 0 where Santa is next frame. */
	static void placePresent()
	{
		Sprite present = ((Sprite[]) get("pickups"))[0];
		((int[]) get("pickupTypes"))[0] = 0;
		((int[]) get("pickupBottoms"))[0] = 10000;
		((boolean[]) get("pickupActive"))[0] = true;
		present.setFrame(0);
		place(present, 7, 25);
		((LayerManager) get("layers")).insert(present, 0);
	}

	/** Call on the event thread: a platform tile under Santa's feet next frame. */
	static void placePlatform()
	{
		layer("collisionLayer").setCell((santa().getX() + 15) / 10, (santa().getY() + 33) / 10, 1);
	}

	static boolean textShown(int kind)
	{
		int[] kinds = (int[]) get("textKinds");
		boolean[] active = (boolean[]) get("textActive");
		for(int i = 0; i < kinds.length; i++)
			if(active[i] && kinds[i] == kind)
				return true;
		return false;
	}
}
