/*
 * Runs the wrapper MIDlet on the emulated phone against a local ContentServer on port 18080. It
 * checks the screens, the values stored in RecordStorage slots, the links opened and the SMS sent.
 * Before each test, newPhone empties storage and the recorded requests and SMS, resets JJMIDlet's
 * static flags and starts a fresh server with a five-minute trial. The server is stopped after
 * each test. Tests move through screens by sending key codes straight to JJMIDlet.gameScreen and
 * waiting until MenuItem.getSelectedIndex shows the expected screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import server.ContentServer;

/** The wrapper's jobs, through JJMIDlet, MainCanvas2 and TaskThread as the MIDlet joins them. */
public class WrapperJobsTest {

	/**
	 * Key codes passed straight to keyPressed. They are local to this class.
	 */
	private static final int LEFT = -6, RIGHT = -7, DOWN = -2, FIRE = -5;
	private ContentServer server;

	@Before
	public void newPhone() throws Exception {
		Phone.start();
		Phone.clearStorage();
		Phone.requests.clear();
		org.microemu.cldc.sms.Connection.sent.clear();
		ContentServer.setPaid(false);
		// JJMIDlet keeps its state in static fields that outlive each MIDlet, so every flag is
		// reset by hand.
		JJMIDlet.initialized = false;
		JJMIDlet.destroyed = false;
		JJMIDlet.destroying = false;
		JJMIDlet.gameRunning = false;
		JJMIDlet.inviteForm = null;
		JJMIDlet.lastDisplayable = null;
		JJMIDlet.promoImage = null;
		MenuItem.fallbackScreen = 1;
		startServer(5);
	}

	@After
	public void stopServer() {
		if (server != null) server.stop();
		server = null;
	}

	private void startServer(int trialMinutes) throws Exception {
		stopServer();
		// promo.png is copied into the same directory as the properties file, which names it as
		// promoImage.
		File props = File.createTempFile("content", ".properties");
		props.deleteOnExit();
		File promo = new File(props.getParentFile(), "promo.png");
		java.nio.file.Files.copy(new File("stubs/server/promo.png").toPath(), promo.toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		FileWriter w = new FileWriter(props);
		w.write("trialMinutes=" + trialMinutes + "\nfullPrice=499\nrentPrice=199\naboPrice=99\nrentDays=7\naboDays=30\n"
				+ "promoLabel=Promo\npromoUrl=http://127.0.0.1:18080/promo\npromoImage=promo.png\n");
		w.close();
		server = new ContentServer(props);
		// Port 18080 matches the URLs the tests below expect.
		server.start(18080);
	}

	private static void startMidlet() throws Exception {
		JJMIDlet m = new JJMIDlet();
		MIDletBridge.getMIDletAccess(m).startApp();
		waitScreen(0);
	}

	private static void waitScreen(final int screen) throws Exception {
		waitScreen(screen, 5000);
	}

	/**
	 * Polls every 20 ms until the screen matches or time runs out, then asserts, so a wrong screen
	 * fails showing both ids.
	 */
	private static void waitScreen(int screen, long millis) throws Exception {
		for (long end = System.currentTimeMillis() + millis; MenuItem.getSelectedIndex() != screen
				&& System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		assertEquals(screen, MenuItem.getSelectedIndex());
	}

	private static void waitQuit() throws Exception {
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() { return JJMIDlet.destroyed; }
		});
		assertTrue("the program quits", JJMIDlet.destroyed);
	}

	static void press(int key, int thenScreen) throws Exception {
		JJMIDlet.gameScreen.keyPressed(key);
		waitScreen(thenScreen);
	}

	/** Moves the option list of the screen to the label, then presses fire. */
	static void choose(String label, int thenScreen) throws Exception {
		// Presses DOWN at most ten times until the selected label starts with label, then presses
		// FIRE. If nothing matches, the last selection is fired.
		ItemList list = MenuItem.items[MenuItem.getSelectedIndex()].optionList;
		for (int i = 0; i < 10 && !list.labels[list.selected].startsWith(label); i++) {
			JJMIDlet.gameScreen.keyPressed(DOWN);
		}
		press(FIRE, thenScreen);
	}

	private static void toMainMenu() throws Exception {
		startMidlet();
		// LEFT on the intro screen 0 leads to the main menu, screen 1.
		press(LEFT, 1);
	}

	@Test
	public void startShowsTheIntroWithLogoNameAndIcon() throws Exception {
		startMidlet();
		assertEquals("Welcome", MenuItem.items[0].title);
		assertEquals("Dice Games", JJMIDlet.configTitle);
		assertNotNull(JJMIDlet.logoImage);
		assertNotNull(JJMIDlet.iconImage);
		Image screen = Image.createImage(JJMIDlet.gameScreen.getWidth(), JJMIDlet.gameScreen.getHeight());
		JJMIDlet.gameScreen.paint(screen.getGraphics());
		int height = MainCanvas2.screenHeight;
		JJMIDlet.gameScreen.sizeChanged(MainCanvas2.screenWidth, height - 20);
		// sizeChanged with a new height updates screenHeight.
		assertEquals("only the height changed, and the size is kept", height - 20, MainCanvas2.screenHeight);
	}

	@Test
	public void startupContentFromTheServerElseStoredElseTheTable() throws Exception {
		toMainMenu();
		// From the server, rentPrice 199 becomes settingTwo, promoLabel fills label 5 and
		// trialMinutes 5 fills the Try label. The 199 is also stored in slot 10.
		assertEquals(199, JJMIDlet.settingTwo);
		assertEquals("Promo", MenuItem.items[1].optionList.labels[5]);
		assertEquals("Try (5 min)", MenuItem.items[1].optionList.labels[0]);
		assertEquals(199L, RecordStorage.readLong(10));
		// With the server stopped and 150 stored, the stored value is used, settingThree falls
		// back to 99 and label 5 reads "empty".
		stopServer();
		RecordStorage.writeLong(10, 150L);
		JJMIDlet.initialized = false;
		JJMIDlet.settingTwo = 0;
		toMainMenu();
		assertEquals("stored", 150, JJMIDlet.settingTwo);
		assertEquals("the table's own", 99, JJMIDlet.settingThree);
		assertEquals("no promo entry", "empty", MenuItem.items[1].optionList.labels[5]);
	}

	@Test(timeout = 120000)
	public void theTrialRunsOnceForItsMinutes() throws Exception {
		// A one-minute trial. The game must reach screen 13 no sooner than 59 s after Try, and
		// slot 0 then holds 0.
		startServer(1);
		toMainMenu();
		long started = System.currentTimeMillis();
		choose("Try", -1);
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() { return game2.HG.running; }
		});
		assertTrue("the game runs", game2.HG.running);
		waitScreen(13, 70000);
		assertTrue("stopped after the trial minutes", System.currentTimeMillis() - started >= 59000);
		assertEquals(0L, RecordStorage.readLong(0));
		press(LEFT, 3);
		// After a restart, Try leads to screen 2 instead of starting the game again.
		restartMidlet();
		press(LEFT, 1);
		choose("Try", 2);
	}

	@Test
	public void buyingAnswersUnpaidOrFailsWithoutTheServer() throws Exception {
		toMainMenu();
		// With billing unpaid, Full goes from screen 3 to 4 to 17. With no server, Rental goes
		// from 3 to 5 to 7.
		choose("Buy", 3);
		choose("Full", 4);
		press(LEFT, 17);
		press(LEFT, 1);
		stopServer();
		choose("Buy", 3);
		choose("Rental", 5);
		press(LEFT, 7);
		press(LEFT, 3);
	}

	@Test
	public void paidLicencesAreStoredAndShownAsLicenceInfo() throws Exception {
		// Offers, their licence-info screens and the value each stores in slot 0 are matched by
		// index.
		String[] offers = { "Rental", "Subscription", "Full" };
		int[] screens = { 9, 10, 8 };
		long[] states = { 2, 4, 3 };
		for (int i = 0; i < offers.length; i++) {
			newPhone();
			buy(offers[i], screens[i]);
			assertEquals(states[i], RecordStorage.readLong(0));
			// No '{' left means every template field in the text was filled.
			assertTrue("dates filled in", MenuItem.items[screens[i]].textPanel.text.indexOf('{') < 0);
			// Slots 3 and 4 differ by the server's rentDays of 7, in milliseconds.
			if (i == 0) assertEquals("a rental runs its days", 7L * 24 * 60 * 60000, RecordStorage.readLong(4) - RecordStorage.readLong(3));
			press(LEFT, 1);
			choose("Licence info", screens[i]);
		}
	}

	@Test
	public void subscriptionCheckAndClockCheck() throws Exception {
		buy("Subscription", 10);
		long day = 24L * 60 * 60000;
		// Slot 4 set just in the past, with the server unpaid, makes the restart pass through
		// screens 19 and 20 and clear slot 0.
		RecordStorage.writeLong(4, System.currentTimeMillis() - 1000L);
		ContentServer.setPaid(false);
		restartMidlet();
		press(LEFT, 19);
		press(LEFT, 20);
		assertEquals("ended: the server answered unpaid", 0L, RecordStorage.readLong(0));

		newPhone();
		buy("Rental", 9);
		long end = RecordStorage.readLong(4);
		// Slot 5 set a day ahead sends the restart to screen 16, where LEFT quits. Slot 6 ends at
		// 0 and slot 4 stays within a minute of its old value.
		RecordStorage.writeLong(5, System.currentTimeMillis() + day);
		restartMidlet();
		press(LEFT, 16);
		JJMIDlet.gameScreen.keyPressed(LEFT);
		waitQuit();
		assertEquals("the flag is cleared by the server's time", 0L, RecordStorage.readLong(6));
		assertEquals("the end kept on the server's clock", end, RecordStorage.readLong(4), 60000L);
	}

	/** Buys with billing switched to paid by this test's own call. */
	private void buy(String offer, int screen) throws Exception {
		ContentServer.setPaid(true);
		toMainMenu();
		choose("Buy", 3);
		// Each offer's screen is 4 below its licence-info screen; for example, Rental is 5 and 9.
		choose(offer, screen - 4);
		press(LEFT, screen);
	}

	/** Starts the MIDlet again on the same phone. */
	private static void restartMidlet() throws Exception {
		JJMIDlet.initialized = false;
		JJMIDlet.gameRunning = false;
		startMidlet();
	}

	@Test
	public void inviteAFriendBySms() throws Exception {
		toMainMenu();
		choose("Invite", -1);
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() { return JJMIDlet.inviteForm != null; }
		});
		InputForm form = JJMIDlet.inviteForm;
		// An empty number gives screen 14. "12a" gives screen 15 and clears the field. "+4912345"
		// sends one SMS and shows screen 11.
		form.commandAction(form.confirmCommand, form);
		waitScreen(14);
		waitInviteThreadEnded();
		press(LEFT, -1);
		form.phoneNumberField.setString("12a");
		form.commandAction(form.confirmCommand, form);
		waitScreen(15);
		waitInviteThreadEnded();
		assertEquals("", form.phoneNumberField.getString());
		press(LEFT, -1);
		form.phoneNumberField.setString("+4912345");
		form.commandAction(form.confirmCommand, form);
		waitScreen(11);
		String sms = (String) org.microemu.cldc.sms.Connection.sent.elementAt(0);
		assertTrue(sms, sms.startsWith("sms://+4912345 Try Dice Games"));
		assertTrue(sms, sms.endsWith("http://127.0.0.1:18080/friend?contentid=207171"));
	}

	/** The invite thread sets the screen before it clears the number: wait until it has ended. */
	private static void waitInviteThreadEnded() throws Exception {
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				// Eight spare slots leave room for threads started between activeCount and
				// enumerate.
				Thread[] all = new Thread[Thread.activeCount() + 8];
				for (int i = Thread.enumerate(all) - 1; i >= 0; i--) {
					if (all[i] instanceof RefreshThread) return false;
				}
				return true;
			}
		});
	}

	@Test
	public void portalAndPromoLinksOpenThenQuit() throws Exception {
		toMainMenu();
		choose("More games", 1);
		waitQuit();
		// More games opens the portal URL with the content id added, and the program quits.
		// newPhone resets everything before the promo link is tried.
		assertEquals("http://127.0.0.1:18080/portal?contentid=207171", Phone.requests.elementAt(0));
		newPhone();
		toMainMenu();
		choose("Promo", 1);
		waitQuit();
		assertEquals("http://127.0.0.1:18080/promo", Phone.requests.elementAt(0));
	}

	@Test
	public void exitQuits() throws Exception {
		toMainMenu();
		// RIGHT on the main menu quits the program.
		JJMIDlet.gameScreen.keyPressed(RIGHT);
		waitQuit();
	}
}
