/*
 * Plays games on the shared emulated phone: before each test, startAtMainMenu and newGame open a
 * fresh game past its intro. Each test ends with exitGame or at the main menu, so the next one can
 * start. Most tests first set SnowGame's private fields on the event thread through Phone, so that
 * a chosen collision happens on the next frame. They then wait for its effect on state, score,
 * lives, sounds or the record stores. Saves are checked by reading the "LordaNix" store directly,
 * and loads by comparing map windows copied before and after.
 */
package LordaNix;

import static LordaNix.Phone.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 4 to 11 and 15 of shared/JOBS.md: playing, pausing, saving and loading a game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest
{
	@Before
	public void newGameFromMainMenu()
	{
		startAtMainMenu();
		newGame();
	}

	@Test
	public void job04NewGame()
	{
		// Blinking with a far-off timer keeps hazards from ending the run while lanes and speed
		// change.
		onUi(() -> {
			set("invulnerable", Boolean.TRUE);
			set("blinkTimer", -1000000);
		});
		press(LEFT, "lane 1", () -> integer("santaLane") == 1);
		press(RIGHT, "lane 2", () -> integer("santaLane") == 2);
		// Each DOWN raises the scroll speed by 1 px a frame from 3, up to 6; UP lowers it again,
		// down to 3.
		press(DOWN, "4 px a frame", () -> integer("scrollSpeed") == 4);
		press(DOWN, "5 px a frame", () -> integer("scrollSpeed") == 5);
		press(DOWN, "6 px a frame", () -> integer("scrollSpeed") == 6);
		press(DOWN);
		assertEquals("at most 6 px a frame", 6, integer("scrollSpeed"));
		int mapScroll = integer("mapScroll");
		waitFor("the next chunk of the course", () -> integer("mapScroll") != mapScroll);
		assertTrue("a point a second", SnowGame.score > 0);
		for(int speed = 5; speed >= 3; speed--) {
			int expected = speed;
			press(UP, expected + " px a frame", () -> integer("scrollSpeed") == expected);
		}
		press(UP);
		assertEquals("at least 3 px a frame", 3, integer("scrollSpeed"));
		exitGame();
	}

	@Test
	public void job05PresentsAndPowerups()
	{
		int[] score = new int[1];
		onUi(() -> {
			protect();
			placePresent();
			// The score is read in the same event-thread task, before any frame can collect the
			// present.
			score[0] = SnowGame.score;
		});
		waitFor("the present", () -> integer("presentsCollected") == 1);
		// A type-0 present adds 75 points, shows text kind 2 and makes the chime the current
		// sound.
		assertEquals(score[0] + 75, SnowGame.score);
		assertTrue("floating points", textShown(2));
		assertSame(screens.sound.chimeData, screens.sound.sound.data);
		assertTrue("chime", screens.sound.sound.playing);
		// Powerup type 1 stores a jump, which FIRE then spends to enter santaState 2.
		powerup(1, 11);
		assertEquals("a stored jump", Boolean.TRUE, get("storedJump"));
		press(FIRE, "the jump", () -> integer("santaState") == 2);
		exitGame();
	}

	@Test
	public void job06JumpsAndStunts()
	{
		int[] score = new int[1];
		onUi(() -> {
			protect();
			// The platform tile under Santa's feet sets off the jump; STAR during the jump starts
			// the flip, state 4.
			placePlatform();
			score[0] = SnowGame.score;
		});
		waitFor("a jump", () -> integer("santaState") == 2);
		press(STAR, "the flip", () -> integer("santaState") == 4);
		assertSame(screens.sound.jingleData, screens.sound.sound.data);
		assertTrue("jingle", screens.sound.sound.playing);
		assertTrue(textShown(13));
		assertEquals("scored when it ends", score[0], SnowGame.score);
		waitFor("the flip to end", () -> integer("santaState") != 4);
		// Stunt points arrive only as the flip ends: 25 + 50 + 20, so 95 above the score before
		// the jump.
		assertEquals(score[0] + 25 + 25 * 2 + 20, SnowGame.score);
		exitGame();
	}

	@Test
	public void job07HazardsAndLives()
	{
		onUi(() -> {
			protect();
			set("invulnerable", Boolean.FALSE);
			santa().setVisible(true);
			// With blinking off and Santa shown, the penguin at offset (7, 25) touches him on the
			// next frame.
			place((Sprite) get("penguin"), 7, 25);
		});
		waitFor("the crash", () -> integer("santaState") == 1);
		waitFor("a life lost", () -> integer("lives") == 2);
		// After a life is lost, Santa restarts in state 999 and blinks again.
		assertEquals("Santa restarts", 999, integer("santaState"));
		assertEquals("blinking", Boolean.TRUE, get("invulnerable"));
		exitGame();
	}

	@Test
	public void job08RedSign()
	{
		onUi(() -> {
			protect();
			// Santa moves to x 72, and the red sign's tiles are written into the ground layer from
			// column 3, its top row one above the tile row of Santa's y + 31.
			santa().setPosition(72, santa().getY());
			int[][] sign = LevelMaps.getRedSignTiles();
			int top = (santa().getY() + 31) / 10 - 1;
			for(int row = 0; row < sign.length; row++)
				for(int column = 0; column < sign[row].length; column++)
					layer("groundLayer").setCell(3 + column, top + row, sign[row][column]);
			int[] counts = (int[]) get("resultCounts");
			// Seeding the result counts with 1, 10, 100 and so on makes each row's multiplier a
			// separate digit of the final score.
			for(int i = 0; i < counts.length; i++)
				counts[i] = (int) Math.pow(10, i);
			SnowGame.score = 0;
		});
		waitFor("the results screen", () -> integer("gameState") == 10);
		for(int row = 1; row <= 6; row++) {
			int rows = row;
			press(FIRE, "result row " + row, () -> integer("resultIndex") == rows);
		}
		// The sum is 531351; read from the units digit up, it gives multipliers 1, 5, 3, 1, 3 and
		// 5 for the six rows.
		assertEquals(1 + 5 * 10 + 3 * 100 + 1 * 1000 + 3 * 10000 + 5 * 100000, SnowGame.score);
		// FIRE after the last row starts the next level in play, with levelNumber 1.
		press(FIRE, "the next level", () -> integer("gameState") == 2);
		assertEquals(1, integer("levelNumber"));
		exitGame();
	}

	@Test
	public void job09Pause()
	{
		press(SOFT_RIGHT, "the pause", () -> screens.paused);
		waitFor("the pause menu", () -> screens.pauseScreen.backgroundDrawn);
		// The pause menu's rows are Save (0), Resume (1) and Exit (2), and it opens on Save.
		assertEquals("Save first", 0, screens.pauseScreen.selectedIndex);
		press(DOWN, "Resume selected", () -> screens.pauseScreen.selectedIndex == 1);
		press(FIRE, "play again", () -> !screens.paused);
		// Showing another screen hides the canvas, which pauses the game; showing the canvas again
		// brings back the pause menu on Save.
		display.setCurrent(new Form("elsewhere"));
		waitFor("the pause on hiding", () -> screens.paused);
		display.setCurrent(canvas);
		waitFor("the pause menu", () -> screens.pauseScreen.backgroundDrawn);
		assertEquals(0, screens.pauseScreen.selectedIndex);
		exitGame();
	}

	@Test
	public void job10SaveGame() throws Exception
	{
		onUi(() -> {
			protect();
			SnowGame.score = 111;
		});
		press(SOFT_RIGHT, "the pause", () -> screens.paused);
		// Each save must leave exactly one record with the latest score, so the second save
		// replaces the first.
		save();
		assertEquals(111, savedScore());
		onUi(() -> SnowGame.score = 222);
		save();
		assertEquals(222, savedScore());
		// Near the end of the course, before scrollMap starts again at row 0.
		onUi(() -> {
			set("mapScroll", integer("mapLength") - GameCanvas.screenHeight / 10);
			SnowGame.score = 444;
		});
		save();
		assertEquals(444, savedScore());
		exitGame();
	}

	@Test
	public void job11LoadGame()
	{
		onUi(() -> {
			protect();
			SnowGame.score = 40000;
			set("frameCount", 40000);
			set("lives", 5);
			set("presentsCollected", 4);
		});
		press(SOFT_RIGHT, "the pause", () -> screens.paused);
		save();
		// Santa's x and two screens of tile and platform rows from mapScroll are copied before
		// leaving, to compare with what the load restores.
		int mapScroll = integer("mapScroll"), santaX = santa().getX();
		int[][] tiles = copy((int[][]) get("tileMap"), mapScroll);
		int[][] platforms = copy((int[][]) get("collisionMap"), mapScroll);
		exitGame();
		choose(0);
		press(DOWN, "Load Game selected", () -> screens.scrollIndex == 1);
		// Load Game is the second start-menu row and goes straight to GS_GAME.
		press(FIRE, "the saved game", () -> screens.state == SantaScreens.GS_GAME);
		assertEquals("no intro", 2, integer("gameState"));
		assertEquals(40000, SnowGame.score);
		// The frame count is restored and keeps running, so it only needs to exceed the saved
		// 40000.
		assertTrue("the frame count goes on", integer("frameCount") > 40000);
		assertEquals(5, integer("lives"));
		assertEquals(4, integer("presentsCollected"));
		assertEquals(santaX, santa().getX());
		assertArrayEquals(tiles, copy((int[][]) get("tileMap"), mapScroll));
		assertArrayEquals(platforms, copy((int[][]) get("collisionMap"), mapScroll));
		exitGame();
	}

	@Test
	public void job15HighScoreEntry()
	{
		onUi(() -> {
			protect();
			set("invulnerable", Boolean.FALSE);
			santa().setVisible(true);
			set("lives", 0);
			// With no lives left, the penguin crash ends the game and shows gameState 8. Since 700
			// falls between 800 and 600, the editor then opens on row 2, with Hans moved down to
			// row 3.
			SnowGame.score = 700;
			place((Sprite) get("penguin"), 7, 25);
		});
		waitFor("the game-over picture", () -> integer("gameState") == 8);
		waitFor("the name editor", () -> screens.state == SantaScreens.GS_HIGH_SCORE_ENTRY);
		assertEquals(2, screens.editRow);
		assertEquals("Hans", screens.names[3]);
		// From a blank box, UP gives A and then B, while DOWN gives Z.
		press(UP, "A", () -> screens.names[2].charAt(0) == 'A');
		press(UP, "B", () -> screens.names[2].charAt(0) == 'B');
		press(RIGHT, "the second box", () -> screens.cursorPos == 1);
		press(DOWN, "Z", () -> screens.names[2].charAt(1) == 'Z');
		press(LEFT, "the first box", () -> screens.cursorPos == 0);
		press(LEFT, "End", () -> screens.cursorPos == 9);
		// FIRE on End stores the name; stored names are padded, so it is trimmed to BZ before
		// comparing.
		press(FIRE, "the main menu", () -> screens.state == SantaScreens.GS_MAIN_MENU);
		HiScores table = new HiScores();
		table.reloadScores();
		assertArrayEquals(new int[] { 1000, 800, 700, 600, 400 }, table.scores);
		assertEquals("BZ", table.names[2].trim());
	}

	@Test
	public void rulesHazardsKillUnlessBlinking()
	{
		// Each call crashes Santa with one kind of hazard: the penguin, the yeti, the grinch, the
		// grinch's projectile with the grinch shown, a ground tile under his feet, and an obstacle
		// tile in column 1 with Santa at x 0.
		hazard(() -> place((Sprite) get("penguin"), 7, 25));
		hazard(() -> place((Sprite) get("yeti"), 1, 19));
		hazard(() -> place((Sprite) get("grinch"), 9, 24));
		hazard(() -> {
			((Sprite) get("grinch")).setVisible(true);
			place((Sprite) get("grinchProjectile"), 13, 30);
		});
		hazard(() -> layer("groundLayer").setCell((santa().getX() + 15) / 10, (santa().getY() + 33) / 10, 1));
		hazard(() -> {
			santa().setPosition(0, santa().getY());
			layer("obstacleLayer").setCell(1, (santa().getY() + 33) / 10, 1);
		});
		onUi(() -> {
			// protect leaves Santa blinking, so the penguin in the same spot must not crash him
			// within four frames.
			protect();
			set("santaState", 999);
			place((Sprite) get("penguin"), 7, 25);
		});
		for(int i = 0; i < 4; i++)
			frame();
		assertNotEquals("blinking Santa passes", 1, integer("santaState"));
		exitGame();
	}

	@Test
	public void rulesPowerupEffects()
	{
		// Nine lives is the cap, so powerup type 0 adds none at 9 and one at 3.
		onUi(() -> {
			set("lives", 9);
			SnowGame.score = 0;
		});
		powerup(0, 9);
		assertEquals("at most 9 lives", 9, integer("lives"));
		onUi(() -> set("lives", 3));
		powerup(0, 9);
		assertEquals(4, integer("lives"));
		// Type 2 adds 500 points and type 3 adds 250, starting from the score of 0 set above.
		powerup(2, 7);
		assertEquals(500, SnowGame.score);
		powerup(3, 6);
		assertEquals(750, SnowGame.score);
		// Type 4 leaves three presents counted.
		powerup(4, 10);
		assertEquals(3, integer("presentsCollected"));
		exitGame();
	}

	/** A hazard placed where visible Santa rides next frame must crash him. */
	private static void hazard(Runnable arrange)
	{
		onUi(() -> {
			protect();
			set("invulnerable", Boolean.FALSE);
			santa().setVisible(true);
			set("santaState", 999);
			set("santaFrameIndex", 0);
			// Every enemy is moved off screen first, so only the one arranged next can touch
			// Santa.
			for(String enemy : new String[] { "penguin", "yeti", "grinch", "grinchProjectile" })
				((Sprite) get(enemy)).setPosition(-200, -200);
			arrange.run();
		});
		// Either crash state counts, 1 or 6.
		waitFor("the crash", () -> integer("santaState") == 1 || integer("santaState") == 6);
	}

	private static void powerup(int type, int text)
	{
		onUi(() -> {
			protect();
			set("powerupType", type);
			set("powerupActive", Boolean.TRUE);
			set("powerupBottom", 10000);
			// Placed at offset (7, 20) so Santa takes it on the next frame; the powerup's text
			// kind appearing shows it was taken.
			place((Sprite) get("powerup"), 7, 20);
		});
		waitFor("powerup " + type, () -> textShown(text));
	}

	private static void save()
	{
		// Save is the pause menu's first row, so FIRE starts the saving animation; the record is
		// read only after saveFrames is back to 0.
		press(FIRE, "the saving animation", () -> screens.pauseScreen.saveFrames > 0);
		waitFor("the end of saving", () -> screens.pauseScreen.saveFrames == 0);
	}

	private static int savedScore() throws Exception
	{
		// The store is opened without being created, so a missing store fails here with an
		// exception.
		RecordStore store = RecordStore.openRecordStore("LordaNix", false);
		assertEquals("one record", 1, store.getNumRecords());
		DataInputStream record = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		store.closeRecordStore();
		// The score is the int that follows the first 26 bytes of the record.
		record.skipBytes(26);
		return record.readInt();
	}

	private static int[][] copy(int[][] map, int fromRow)
	{
		// Two screens of rows from fromRow are copied per column; for a screen height of 200 that
		// is 40 rows, and arraycopy throws if a column holds fewer than fromRow + 40.
		int rows = (GameCanvas.screenHeight / 10) * 2;
		int[][] part = new int[map.length][];
		for(int column = 0; column < map.length; column++) {
			part[column] = new int[rows];
			System.arraycopy(map[column], fromRow, part[column], 0, rows);
		}
		return part;
	}
}
