/*
 * Drives each dice game from the main menu, through its option menus, and then through play until
 * the game-over menu, and checks the winner or the records left behind. The game is started once
 * for the class. Each test then returns to the main menu and sets the same line-up, so the tests
 * do not depend on their order. chooseGame walks the Play menus the games share, each test picks
 * its own options, and playToGameOver answers each screen or menu with a fixed key. The dice duel
 * test then calls the battle code directly to check how a miss shrinks a team.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Game.*;

import game2.HG;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each game played to its end from the game's main menu: a human rolling by keys (this phone
 * has no accelerometer) against a CPU player.
 */
public class GameModesTest {

	@BeforeClass
	public static void startGame() throws Exception {
		// Runs once for the whole class, so every test below relies on the game already running.
		Game.start();
		HG.setSaveByte(8, 0);
	}

	@Before
	public void humanAgainstCpu() throws Exception {
		// Each test first returns to the main menu, whatever screen the previous test ended on.
		Game.mainMenu();
		// All four slots are set each time so that no earlier line-up survives. Slots 0 and 1 take
		// the two players and slots 2 and 3 are set to -1.
		HG.playerTypes[0] = 0;
		HG.playerTypes[1] = 1;
		HG.playerTypes[2] = -1;
		HG.playerTypes[3] = -1;
	}

	/** Play, who plays, names, then the game. */
	private static void chooseGame(String game) throws Exception {
		choose("Play");
		// Menus 5 and 3 are each taken with FIRE on the highlighted entry, so their defaults are
		// accepted. Each wait allows up to three seconds.
		waitMenu(5, 3000);
		key(FIRE);
		waitMenu(3, 3000);
		key(FIRE);
		waitMenu(2, 3000);
		choose(game);
	}

	/** Plays the human's turns until the game-over menu: guesses higher, keeps what is rolled, rolls on. */
	private static void playToGameOver() throws Exception {
		int last = -1;
		long pressed = 0;
		// The loop is bounded to ten minutes so it ends even if menu 38 never comes. The 700000 ms
		// test timeout leaves room after it for the checks.
		for (long end = System.currentTimeMillis() + 600000; menu() != 38 && System.currentTimeMillis() < end;) {
			int s = HG.getScreenId();
			// Any open menu is answered with FIRE, which takes its highlighted entry.
			if (menu() >= 0) key(FIRE);
			else if (s == 259) {
				// On screen 259, UP then FIRE makes the higher guess.
				key(UP);
				key(FIRE);
			} else if (s == 525) key(SOFT_LEFT);
			else if (s == 262 || s == 523 || s == 772 || s == 1030) {
				// On these four screens FIRE is pressed on arrival and then at most once every
				// three seconds, not on every pass. For example, on screen 262 entered at t=0,
				// FIRE goes at 0, the next press comes no sooner than 3001 ms, and the loop polls
				// every 50 ms in between.
				if (s != last || System.currentTimeMillis() - pressed > 3000) {
					key(FIRE);
					pressed = System.currentTimeMillis();
				} else Thread.sleep(50);
			} else key(FIRE);
			// Keeping last lets a newly entered screen get its FIRE at once, even if three seconds
			// have not passed.
			last = s;
		}
		// A wait of 0 checks for menu 38 without waiting any further.
		waitMenu(38, 0);
		// clearRecords emptied slot 2 beforehand, so data here shows that the finished game wrote
		// it.
		assertNotNull("the records are saved", GameUtil.openInput(2));
	}

	private static void clearRecords() throws Exception {
		Phone.clearStorage();
		assertNull(GameUtil.openInput(2));
	}

	@Test(timeout = 700000)
	public void higherOrLowerToAWinnerThenPlayAgain() throws Exception {
		clearRecords();
		chooseGame("Higher or lower");
		waitMenu(8, 3000);
		choose("3 points");
		waitMenu(6, 3000);
		choose("1 die");
		playToGameOver();
		StatusPanel winner = GameScreen2.winner;
		// The winner either reached the 3 points chosen above or is the only panel left.
		assertTrue("a winner by points or the last one standing",
				winner.count >= 3 || StatusPanel.panels.size() == 1 && StatusPanel.panels.firstElement() == winner);
		choose("Play again");
		// Play again shows screen 258. SOFT_RIGHT then opens menu 14, and Main menu leads to menu
		// 37, where Yes returns to menu 0.
		waitScreen(258, 10000);
		key(SOFT_RIGHT);
		waitMenu(14, 3000);
		choose("Main menu");
		waitMenu(37, 3000);
		choose("Yes");
		waitMenu(0, 10000);
	}

	@Test(timeout = 700000)
	public void dicePokerToAWinner() throws Exception {
		clearRecords();
		chooseGame("Dice poker");
		waitMenu(13, 3000);
		choose("8 chips");
		playToGameOver();
		assertEquals("one player keeps the chips", 1, StatusPanel.panels.size());
		StatusPanel winner = (StatusPanel) StatusPanel.panels.firstElement();
		// Two players with 8 chips each put 16 chips in play. Chips still being counted in sit in
		// winnings, so the sum of count and winnings is checked.
		assertEquals("all chips, some still being counted in", 16, winner.count + winner.winnings);
		choose("Main menu");
		waitMenu(0, 10000);
	}

	@Test(timeout = 700000)
	public void pushYourLuckToTheTarget() throws Exception {
		clearRecords();
		chooseGame("Push your luck");
		waitMenu(10, 3000);
		choose("Face 1");
		waitMenu(11, 3000);
		choose("20 points");
		waitMenu(12, 3000);
		choose("Off");
		waitMenu(6, 3000);
		choose("3 dice");
		playToGameOver();
		// The game ends with the player who reached the chosen 20 points still current.
		assertTrue(GameScreen.currentPlayer.count >= 20);
		choose("Main menu");
		waitMenu(0, 10000);
	}

	@Test(timeout = 700000)
	public void diceDuelToAWinner() throws Exception {
		clearRecords();
		chooseGame("Dice duel");
		waitMenu(9, 3000);
		choose("3 points");
		waitMenu(6, 3000);
		choose("3 dice");
		playToGameOver();
		StatusPanel winner = BattleScene.winner;
		assertTrue("the human lost all dice, or a winner by hits or the last one with dice",
				StatusPanel.noHumans() || winner.count >= 3 || StatusPanel.panels.size() == 1 && StatusPanel.panels.firstElement() == winner);
		choose("Main menu");
		waitMenu(0, 10000);

		// Three d6 are marked 0, 1 and 2 by spriteIndex, so the test can tell which one leaves the
		// team.
		Ball[] dice = { new Ball(6), new Ball(6), new Ball(6) };
		for (int i = 0; i < dice.length; i++) dice[i].spriteIndex = i;
		BattleScene.playerTeam.items = dice;
		BattleScene.gameOver = false;
		// Leaving state 1034 while the game is not over drops the struck die. The remaining
		// indexes 0 and 2 show that the middle one went and that the order was kept.
		BattleScene.leaveState(1034);
		assertEquals("a miss drops the struck die, the middle one", 2, BattleScene.playerTeam.items.length);
		assertEquals(0, BattleScene.playerTeam.items[0].spriteIndex);
		assertEquals(2, BattleScene.playerTeam.items[1].spriteIndex);
	}

	@Test
	public void diceRollerRollsAgainAndChangesDice() throws Exception {
		choose("Dice roller");
		waitMenu(7, 3000);
		key(SOFT_RIGHT);
		waitMenu(0, 3000);
		choose("Dice roller");
		waitMenu(7, 3000);
		// After leaving and reopening the roller, the selection is still 2 rather than counted
		// twice.
		assertEquals("the dice taken, counted once", 2, HG.selectedIndex);
		choose("Roll");
		waitScreen(3330, 10000);
		assertEquals("the two d6 of the roller", 2, Assets.dice.length);
		key(FIRE);
		waitScreen(3331, 20000);
		for (int i = 0; i < Assets.dice.length; i++) {
			assertTrue(Assets.dice[i].spriteIndex >= 0 && Assets.dice[i].spriteIndex < 6);
		}
		// SOFT_LEFT switches between screens 3330 and 3331 in either direction.
		key(SOFT_LEFT);
		waitScreen(3330, 3000);
		key(SOFT_LEFT);
		waitScreen(3331, 3000);
		key(SOFT_RIGHT);
		waitMenu(14, 3000);
		choose("Change dice");
		waitMenu(7, 3000);
		// One DOWN, then RIGHT, UP and FIRE add a d4, which brings the roller to three dice.
		keys(DOWN, 1);
		key(RIGHT);
		key(UP);
		key(FIRE);
		waitScreen(3330, 10000);
		assertEquals("a d4 added", 3, Assets.dice.length);
	}
}
