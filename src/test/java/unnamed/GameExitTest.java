package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Game.*;


import org.junit.Test;

/** The game's exit. Quitting ends the phone's program, so this has a test class, and a JVM, of its own. */
public class GameExitTest {

	@Test
	public void exitAsksFirst() throws Exception {
		Game.start();
		choose("Exit");
		waitMenu(36, 3000);
		choose("No");
		waitMenu(0, 3000);
		// No must leave the program running.
		assertFalse(JJMIDlet.destroyed);
		choose("Exit");
		waitMenu(36, 3000);
		choose("Yes");
		// Checked right after choose() returns, with no extra wait.
		assertTrue(JJMIDlet.destroyed);
	}
}
