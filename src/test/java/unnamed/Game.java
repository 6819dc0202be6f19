package unnamed;

import static org.junit.Assert.assertEquals;

import game2.HG;

import java.io.File;

import org.microemu.MIDletBridge;

import server.ContentServer;

/** Starts the game as the phone does, through the wrapper's trial, and presses its keys. */
public class Game {

	/** The loading progress seen at the start. */
	public static int loaded;

	/**
	 * Negative codes for the navigation and soft keys; digit keys are passed as their character
	 * codes, as with key('0').
	 */
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	/**
	 * Starts JJMIDlet on a new phone, buys the full licence with billing switched to paid by
	 * this test's own call, plays, and answers the game's sound prompt with yes.
	 */
	public static void start() throws Exception {
		Phone.start();
		// Empty storage, so nothing saved by an earlier run changes what start() goes through.
		Phone.clearStorage();
		// Up before the MIDlet starts, so it is listening when the wrapper's purchase runs;
		// setPaid makes that purchase succeed.
		new ContentServer(new File("stubs/server/content.properties")).start(18080);
		ContentServer.setPaid(true);
		JJMIDlet m = new JJMIDlet();
		MIDletBridge.getMIDletAccess(m).startApp();
		WrapperJobsTest.press(-6, 1);
		WrapperJobsTest.choose("Buy", 3);
		WrapperJobsTest.choose("Full", 4);
		WrapperJobsTest.press(-6, 8);
		WrapperJobsTest.press(-6, 1);
		WrapperJobsTest.choose("Play", -1);
		// Polls every 5 ms rather than 20 so loaded catches the loader's progress; it keeps the
		// highest value seen, and the wait is 20 s at most.
		for (long end = System.currentTimeMillis() + 20000; menu() != 15 && System.currentTimeMillis() < end;) {
			if (HG.loader != null) loaded = Math.max(loaded, HG.loader.progress);
			Thread.sleep(5);
		}
		// A zero wait asserts that the loop above ended on menu 15 rather than timing out.
		waitMenu(15, 0);
		// FIRE answers the sound prompt with yes.
		key(FIRE);
		waitMenu(0, 5000);
	}

	/** Whether the top menu shows an item with the text. */
	public static boolean menuShows(String text) {
		MenuScreen m = HG.topScreen();
		for (int i = 0; i < m.itemCount; i++) {
			int[] it = m.getItem(i);
			// Items with fewer than four entries carry no text and are skipped.
			if (it.length > 3 && GameUtil.getText(it[3]).indexOf(text) >= 0) return true;
		}
		return false;
	}

	/** Back to the game's main menu. */
	public static void mainMenu() throws Exception {
		if (menu() != 0) {
			HG.setScreen(0);
			HG.navigate(0);
		}
		waitMenu(0, 5000);
	}

	public static int menu() {
		MenuScreen m = HG.stack == null ? null : HG.topScreen();
		// -1 when there is no menu on top, as during play.
		return m == null ? -1 : m.screen;
	}

	/** Presses a key once the game takes keys: not while it loads or changes screens. */
	public static void key(int code) throws InterruptedException {
		// Waits at most 250 × 20 ms = 5 s, then presses anyway.
		for (int i = 0; i < 250 && (HG.state < 0 || HG.state > 2 || HG.loader != null); i++) {
			Thread.sleep(20);
		}
		HG.setKeyState(code, true);
		// Held down for 60 ms, then 90 ms before returning, so the press and release are not
		// merged with the next key.
		Thread.sleep(60);
		HG.setKeyState(code, false);
		Thread.sleep(90);
	}

	public static void keys(int code, int times) throws InterruptedException {
		for (int i = 0; i < times; i++) key(code);
	}

	public static void waitMenu(int id, long millis) throws InterruptedException {
		// With millis 0 the state is checked once and asserted at once.
		for (long end = System.currentTimeMillis() + millis; menu() != id && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		assertEquals(id, menu());
	}

	public static void waitScreen(int id, long millis) throws InterruptedException {
		for (long end = System.currentTimeMillis() + millis; HG.getScreenId() != id && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		assertEquals(id, HG.getScreenId());
	}

	/** Moves the focus to the item whose text starts so, then fires it. */
	public static void choose(String text) throws Exception {
		// selectedIndex is private, so it is read by reflection.
		java.lang.reflect.Field focus = MenuScreen.class.getDeclaredField("selectedIndex");
		focus.setAccessible(true);
		MenuScreen m = HG.topScreen();
		// At most 12 DOWN presses; if the text is never focused, the assertion below fails.
		for (int i = 0; i < 12 && !GameUtil.getText(m.getItem(focus.getInt(m))[3]).startsWith(text); i++) {
			key(DOWN);
		}
		assertEquals(text, GameUtil.getText(m.getItem(focus.getInt(m))[3]).substring(0, text.length()));
		key(FIRE);
	}
}
