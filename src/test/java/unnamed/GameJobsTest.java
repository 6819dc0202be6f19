/*
 * End-to-end checks of the game's start, menus, options, records, help and pause. The game is
 * started once for the class, and each test first returns to the main menu, so tests share one
 * running game and its save slot. Keys go through Game.key, which waits until the game accepts
 * input. The checks read HG fields and save bytes directly.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Game.*;

import game2.HG;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The game's start and its menus, through HG and MenuScreen as the game joins them. */
public class GameJobsTest {

	@BeforeClass
	public static void startGame() throws Exception {
		Game.start();
	}

	@Before
	public void atTheMainMenu() throws Exception {
		Game.mainMenu();
	}

	@Test
	public void startLoadsThenAsksForSoundThenShowsTheMainMenu() throws Exception {
		// Game.start records the highest loader progress it polled, so 100 shows that loading
		// finished.
		assertEquals(100, Game.loaded);
		assertEquals("sound prompt answered yes", 0, HG.getSaveByte(0));
		// playSound treats save byte 2 as the effects switch (byte 1 for music), so 1 means sound
		// effects are on.
		assertEquals(1, HG.getSaveByte(2));
		assertTrue("the /mi entry is in the main menu", menuShows("More games"));
		Image screen = Image.createImage(GameUtil.screenWidth, GameUtil.screenHeight);
		HG.paint(screen.getGraphics());
		for (int i = 0; i < JJMIDlet.threads.size(); i++) {
			// indexOf returns the first match, so it equals i only when the element appears
			// earlier nowhere; a paint must not add a thread entry again.
			assertEquals("each thread listed once, not each frame", i, JJMIDlet.threads.indexOf(JJMIDlet.threads.elementAt(i)));
		}
	}

	@Test
	public void whoPlaysAndNamesAreSavedAndReadBack() throws Exception {
		choose("Play");
		waitMenu(5, 3000);
		keys(DOWN, 4);
		// The loop is bounded at five RIGHT presses, so a seat that never reaches -1 fails the
		// assert instead of hanging.
		for (int i = 0; i < 5 && HG.playerTypes[3] != -1; i++) key(RIGHT);
		assertEquals("seat 4 off", -1, HG.playerTypes[3]);
		keys(UP, 4);
		key(FIRE);
		waitMenu(3, 3000);
		key(DOWN);
		key(FIRE);
		waitMenu(4, 3000);
		key(UP);
		key(SOFT_LEFT);
		waitMenu(3, 3000);
		String edited = HG.playerNames[0];
		assertEquals("the last letter one back, the others kept", "Hugg", edited);
		key(DOWN);
		key(FIRE);
		waitMenu(4, 3000);
		key(SOFT_LEFT);
		waitMenu(3, 3000);
		assertEquals("a default name saved with no change", "Eve", HG.playerNames[1]);
		HG.playerNames[0] = "x";
		HG.playerTypes[3] = 3;
		// The fields are overwritten first, so matching values afterwards can only have come from
		// the stored data.
		HG.handleMenuAction(0, 0);
		assertEquals("read back as after a restart", edited, HG.playerNames[0]);
		assertEquals(-1, HG.playerTypes[3]);
	}

	@Test
	public void optionsAreKeptByLeftAndUndoneByRight() throws Exception {
		choose("Options");
		waitMenu(16, 3000);
		key(LEFT);
		assertEquals("music volume", 90, HG.getSaveByte(4));
		keys(DOWN, 2);
		key(FIRE);
		key(DOWN);
		key(FIRE);
		key(DOWN);
		key(RIGHT);
		key(SOFT_LEFT);
		waitMenu(0, 3000);
		assertEquals("key rolling on", 0, HG.getSaveByte(8));
		assertEquals("sensor off", 1, HG.getSaveByte(9));
		assertEquals("sensitivity", 11, HG.getSaveByte(11));
		DataInputStream saved = GameUtil.openInput(0);
		assertEquals(12, saved.readByte());
		// After the first byte, four bytes are skipped, so the sixth byte of slot 0 holds the
		// music volume of 90.
		saved.skipBytes(4);
		assertEquals(90, saved.readByte());

		choose("Options");
		waitMenu(16, 3000);
		key(LEFT);
		keys(DOWN, 2);
		key(FIRE);
		// SOFT_RIGHT leaves this visit, and the asserts show that the LEFT change was not stored.
		key(SOFT_RIGHT);
		waitMenu(0, 3000);
		assertEquals(90, HG.getSaveByte(4));
		assertEquals(0, HG.getSaveByte(8));
	}

	@Test
	public void recordsAreShownAndReset() throws Exception {
		HG.bestStreak = 4;
		HG.bestStreakName = "Eve";
		HG.saveRecords();
		HG.bestStreak = 0;
		// This reloads the saved streak after the in-memory value was cleared.
		HG.handleMenuAction(0, 0);
		choose("Records");
		waitMenu(17, 3000);
		assertTrue(menuShows("Eve (4)"));
		key(SOFT_LEFT);
		assertTrue(menuShows("No record yet"));
		HG.handleMenuAction(0, 0);
		assertEquals("the reset is saved", 0, HG.bestStreak);
	}

	@Test
	public void helpAndAbout() throws Exception {
		choose("Help");
		waitMenu(18, 3000);
		assertEquals("Up, 2: Higher \n", HG.describeAction(2, 8));
		key(SOFT_RIGHT);
		waitMenu(0, 3000);
		choose("About");
		waitMenu(35, 3000);
		assertTrue(menuShows("Five games of dice"));
		assertTrue("the version from the JAD", menuShows("v2.2.0"));
	}

	@Test
	public void pauseResumeAndThePauseMenuInAGame() throws Exception {
		choose("Dice roller");
		waitMenu(7, 3000);
		choose("Roll");
		waitScreen(3330, 10000);
		// The same key toggles pause, and a paint is done while paused.
		key('0');
		assertTrue(HG.paused);
		Image screen = Image.createImage(GameUtil.screenWidth, GameUtil.screenHeight);
		HG.paint(screen.getGraphics());
		key('0');
		assertFalse(HG.paused);
		key(SOFT_RIGHT);
		waitMenu(14, 3000);
		choose("Continue");
		waitMenu(-1, 3000);
		assertEquals(3330, HG.getScreenId());
	}
}
