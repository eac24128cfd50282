/*
 * Drives the menus with key presses on the shared emulated phone, started once for the class, and
 * checks SantaScreens' state, selector index and sound flags after each step. Tests run in name
 * order, so job01Start sees the splash before any other test leaves it. Each later test begins
 * with startAtMainMenu and returns to the main menu, which the next test relies on. Saved options
 * and high scores are also read back from their record stores.
 */
package LordaNix;

import static LordaNix.Phone.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 1, 2, 3, 12, 13, 14 and 16 of shared/JOBS.md: the splash and the menu screens. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusTest
{
	@BeforeClass
	public static void startPhone()
	{
		start();
	}

	@Test
	public void job01Start()
	{
		assertEquals(SantaScreens.GS_SPLASH, screens.state);
		// Phase 0 must still be showing, which holds only because this test runs first.
		assertEquals(0, screens.splashPhase);
		waitFor("the splash picture after the logo", () -> screens.splashPhase == 1);
		assertSame(screens.sound.bgmData, screens.sound.sound.data);
		assertTrue("title music", screens.sound.sound.playing);
		press(FIRE, "the main menu", () -> screens.state == SantaScreens.GS_MAIN_MENU);
		assertFalse("title music stops", screens.sound.sound.playing);
	}

	@Test
	public void job02MainMenu()
	{
		startAtMainMenu();
		// The six main-menu items wrap: UP from Play (0) reaches Quit (5), and DOWN from Quit
		// returns to Play.
		press(UP, "the selector to wrap to Quit", () -> screens.scrollIndex == 5);
		press(DOWN, "the selector to wrap to Play", () -> screens.scrollIndex == 0);
		press(DOWN, "Options selected", () -> screens.scrollIndex == 1);
		press(FIRE, "the options screen", () -> screens.state == SantaScreens.GS_OPTIONS);
		press(SOFT_RIGHT, "the main menu", () -> screens.state == SantaScreens.GS_MAIN_MENU);
	}

	@Test
	public void job03StartMenu()
	{
		startAtMainMenu();
		choose(0);
		assertEquals(SantaScreens.GS_LOAD_MENU, screens.state);
		// The start menu has three rows, so UP from the first wraps to Back at 2.
		press(UP, "Back selected", () -> screens.scrollIndex == 2);
		press(FIRE, "the main menu", () -> screens.state == SantaScreens.GS_MAIN_MENU);
	}

	@Test
	public void job12Options() throws Exception
	{
		startAtMainMenu();
		choose(1);
		// FIRE on the level row moves level from 0 to 1; DOWN then selects the Sound row, where
		// FIRE switches soundOn to 0.
		press(FIRE, "level MEDIUM", () -> screens.level == 1);
		press(DOWN, "the Sound row", () -> screens.scrollIndex == 1);
		press(FIRE, "Sound OFF", () -> SantaScreens.soundOn == 0);
		press(SOFT_RIGHT, "the main menu", () -> screens.state == SantaScreens.GS_MAIN_MENU);
		// Leaving the options writes one record of two ints, level then sound, read back in that
		// order below.
		RecordStore store = RecordStore.openRecordStore("LordaNixOPTIONS", false);
		assertEquals(1, store.getNumRecords());
		DataInputStream record = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		store.closeRecordStore();
		assertEquals(1, record.readInt());
		assertEquals(0, record.readInt());
		// The next start: fresh values, then startApp loads the options.
		onUi(() -> {
			screens.level = 0;
			SantaScreens.soundOn = 1;
			screens.startApp();
		});
		assertEquals(1, screens.level);
		assertEquals(0, SantaScreens.soundOn);
		// Brings the screens back to the main menu in case startApp left them elsewhere, for the
		// tests that follow.
		startAtMainMenu();
	}

	@Test
	public void job13Manual()
	{
		startAtMainMenu();
		choose(2);
		assertEquals(SantaScreens.GS_HELP, screens.state);
		assertEquals("THE AIM", screens.helpLines[0]);
		// DOWN scrolls by a page of lines, so any index above 0 shows the move.
		press(DOWN, "the next page", () -> screens.scrollIndex > 0);
		press(UP, "the first page", () -> screens.scrollIndex == 0);
		press(SOFT_RIGHT, "the main menu", () -> screens.state == SantaScreens.GS_MAIN_MENU);
	}

	@Test
	public void job14HiScore()
	{
		startAtMainMenu();
		choose(3);
		assertEquals(SantaScreens.GS_HIGH_SCORES, screens.state);
		// Rows come highest score first, with each name paired by index to its score.
		assertArrayEquals(new String[] { "Max", "Maxima", "Hans", "Mary", "Peter" }, screens.highScores.names);
		assertArrayEquals(new int[] { 1000, 800, 600, 400, 200 }, screens.highScores.scores);
		press(FIRE, "the main menu", () -> screens.state == SantaScreens.GS_MAIN_MENU);
	}

	@Test
	public void job16Credits()
	{
		startAtMainMenu();
		choose(4);
		assertEquals(SantaScreens.GS_CREDITS, screens.state);
		assertEquals(0, screens.creditIndex);
		// The credits page advances by itself, with no key pressed.
		waitFor("the second page", () -> screens.creditIndex == 1);
		press(FIRE, "the main menu", () -> screens.state == SantaScreens.GS_MAIN_MENU);
	}

	@Test
	public void rulesManualPagesStopAtBothEnds()
	{
		startAtMainMenu();
		choose(2);
		int lines = screens.helpLines.length;
		press(DOWN);
		int page = screens.scrollIndex;
		// One DOWN gives the page size; the check needs more than two pages, so the last page
		// starts beyond one page down.
		assertTrue(page > 0 && page < lines - page);
		for(int i = 0; i <= lines / page; i++)
			press(DOWN);
		assertEquals("the last page is full", lines - page, screens.scrollIndex);
		for(int i = 0; i <= lines / page; i++)
			press(UP);
		// UP stops at 0 in the same way.
		assertEquals(0, screens.scrollIndex);
		press(SOFT_RIGHT, "the main menu", () -> screens.state == SantaScreens.GS_MAIN_MENU);
	}
}
