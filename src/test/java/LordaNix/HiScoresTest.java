/*
 * Checks the stored high-score table and the screens around it, on the one emulated phone that
 * Phone starts per JVM, with tests run in name order. One test inserts scores through fresh
 * HiScores objects and reads them back from the record store. The other sends SantaScreens into
 * GS_CHECK_SCORE with a chosen score, then steps the name editor's cursor and letters with key
 * presses.
 */
package LordaNix;

import static LordaNix.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The rules behind jobs 14 and 15: the stored top five, the fifth-place check and the name editor. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HiScoresTest
{
	@Test
	public void rulesTableKeepsFiveHighestFirst() throws Exception
	{
		start();
		// 700 outranks 600, so it lands third and pushes the lowest row out; 100 is below fifth
		// place and changes nothing.
		new HiScores().insertScore(700, "SEVEN");
		new HiScores().insertScore(100, "LOW");
		HiScores table = new HiScores();
		table.reloadScores();
		assertArrayEquals(new int[] { 1000, 800, 700, 600, 400 }, table.scores);
		assertArrayEquals(new String[] { "Max", "Maxima", "SEVEN", "Hans", "Mary" }, table.names);
		RecordStore store = RecordStore.openRecordStore("LordaNixHiscores", false);
		// The store holds exactly five records, so an insert replaces a row rather than adding
		// one.
		assertEquals(5, store.getNumRecords());
		store.closeRecordStore();
		assertEquals("fifth place", 400, new HiScores().loadScores());
	}

	@Test
	public void rulesFifthPlaceCheckAndNameEditor()
	{
		startAtMainMenu();
		int fifth = new HiScores().loadScores();
		// A score that only equals fifth place does not qualify: with 400 in fifth, 400 goes to
		// the table and 401 opens the editor on row 4.
		checkScore(fifth);
		waitFor("the table for a score that only ties fifth", () -> screens.state == SantaScreens.GS_HIGH_SCORES);
		press(FIRE, "the main menu", () -> screens.state == SantaScreens.GS_MAIN_MENU);
		checkScore(fifth + 1);
		waitFor("the name editor", () -> screens.state == SantaScreens.GS_HIGH_SCORE_ENTRY);
		assertEquals(4, screens.editRow);
		press(DOWN, "Z below a blank", () -> letter(0) == 'Z');
		press(UP, "A after Z", () -> letter(0) == 'A');
		// Cursor positions 0 to 7 are letter boxes, 8 is Clear and 9 is End; left from 0 wraps to
		// End and right from End wraps to 0.
		press(LEFT, "End, left of the first box", () -> screens.cursorPos == 9);
		press(RIGHT, "the first box, right of End", () -> screens.cursorPos == 0);
		press(RIGHT, "the second box", () -> screens.cursorPos == 1);
		press(UP, "A", () -> letter(1) == 'A');
		for(int position = 2; position <= 8; position++) {
			int next = position;
			press(RIGHT, "position " + next, () -> screens.cursorPos == next);
		}
		press(UP);
		// Names are eight characters padded with blanks; UP on Clear leaves them unchanged, and
		// each FIRE there blanks the last letter.
		assertEquals("letters stay on Clear", "AA      ", screens.names[4]);
		press(FIRE, "one letter cleared", () -> screens.names[4].equals("A       "));
		press(FIRE, "the first letter cleared", () -> screens.names[4].equals("        "));
	}

	/** Leaves a game with this score, as SantaScreens.beginGame does. */
	private static void checkScore(int score)
	{
		onUi(() -> {
			// Runs on the event thread through onUi, so the paint loop sees the score and the
			// state change together.
			SnowGame.score = score;
			screens.stateEntered = false;
			screens.setState(SantaScreens.GS_CHECK_SCORE);
		});
	}

	private static char letter(int box)
	{
		return screens.names[4].charAt(box);
	}
}
