/*
 * Opens the More games pages from the game's main menu, pages right and left with wrap-around,
 * then fires the portal link. It checks the URL handed to the phone and that the program was
 * destroyed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Game.*;


import org.junit.Test;

/** The game's "more games" pages. Quitting ends the phone's program, so this has a test class, and a JVM, of its own. */
public class MoreGamesTest {

	@Test
	public void pagesLinksAndALinkOpened() throws Exception {
		Game.start();
		choose("More games");
		waitScreen(1, 3000);
		assertEquals(0, MenuScreen.pageIndex);
		assertNotNull(MenuScreen.wrappedLines);
		key(RIGHT);
		assertEquals(1, MenuScreen.pageIndex);

		// subMenuCount is set to 0 for the wrap checks and restored before the last RIGHT, which
		// then reaches menu 40 instead of wrapping to page 0.
		int subMenus = MenuScreen.subMenuCount;
		MenuScreen.subMenuCount = 0;
		key(RIGHT);
		assertEquals("past the last page to the first, with no submenus", 0, MenuScreen.pageIndex);
		assertTrue("and the first page loaded", showsPage("Dice"));
		key(LEFT);
		assertEquals(1, MenuScreen.pageIndex);
		assertTrue("the last page loaded", showsPage("Card"));
		MenuScreen.subMenuCount = subMenus;
		key(RIGHT);
		waitMenu(40, 3000);
		assertTrue(menuShows("Games portal"));
		key(FIRE);
		assertEquals("http://127.0.0.1:18080/portal", Phone.requests.elementAt(0));
		assertTrue("then the program quits", JJMIDlet.destroyed);
	}

	private static boolean showsPage(final String text) throws InterruptedException {
		return Phone.waitFor(new Phone.Condition() {
			// The first wrapped line is polled for up to five seconds through Phone.waitFor.
			public boolean holds() { return MenuScreen.wrappedLines[0].startsWith(text); }
		});
	}
}
