/*
 * Needs a JVM in which no other test has started the phone, because soundOn must be 0 before
 * start() launches the MIDlet and start() returns at once if a phone already runs. It then checks
 * that the title music, the chime and the jingle are each selected but not played. Finally it
 * turns Sound ON in the options and checks that the chime plays again.
 */
package LordaNix;

import static LordaNix.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 18 of shared/JOBS.md: nothing plays while Sound is OFF, and turning it ON brings it back. */
public class SoundTest
{
	@Test
	public void job18Sound()
	{
		// As if the options loaded at start held Sound OFF.
		SantaScreens.soundOn = 0;
		start();
		waitFor("the splash picture", () -> screens.splashPhase == 1);
		assertSame(screens.sound.bgmData, screens.sound.sound.data);
		assertFalse("no title music", screens.sound.sound.playing);
		startAtMainMenu();
		newGame();
		onUi(() -> {
			protect();
			placePresent();
		});
		waitFor("the present", () -> integer("presentsCollected") == 1);
		assertSame(screens.sound.chimeData, screens.sound.sound.data);
		assertFalse("no chime", screens.sound.sound.playing);
		onUi(() -> {
			protect();
			placePlatform();
		});
		waitFor("a jump", () -> integer("santaState") == 2);
		// ZERO during a jump starts the tumble, state 5, which selects the jingle.
		press(ZERO, "the tumble", () -> integer("santaState") == 5);
		assertSame(screens.sound.jingleData, screens.sound.sound.data);
		assertFalse("no jingle", screens.sound.sound.playing);
		exitGame();
		choose(1);
		press(DOWN, "the Sound row", () -> screens.scrollIndex == 1);
		press(FIRE, "Sound ON", () -> SantaScreens.soundOn == 1);
		press(SOFT_RIGHT, "the main menu", () -> screens.state == SantaScreens.GS_MAIN_MENU);
		// Sound is now 1, so the same present must set the chime playing.
		newGame();
		onUi(() -> {
			protect();
			placePresent();
		});
		waitFor("the present", () -> integer("presentsCollected") == 1);
		assertTrue("chime", screens.sound.sound.playing);
	}
}
