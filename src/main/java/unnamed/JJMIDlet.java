package unnamed;

import game2.HG;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * The wrapper MIDlet that starts and stops the wrapped game.
 */
public class JJMIDlet extends HG implements CommandListener {

	/** The primary statistics URL from the string table. */
	public static String primaryUrl = null;

	/** The secondary statistics URL from the string table. */
	public static String secondaryUrl = null;

	/** The primary content URL from the string table. */
	public static String contentUrl = null;

	/** The secondary content URL from the string table. */
	public static String fallbackUrl = null;

	/** Setting member for this midlet. 0 is default. */
	public static int settingOne = 0;

	/** Setting member for this midlet. 0 is default. */
	public static int settingTwo = 0;

	/** Setting member for this midlet. 0 is default. */
	public static int settingThree = 0;

	/** Setting member for this midlet. 0 is default. */
	public static int settingFour = 0;

	/** Setting member for this midlet. 0 is default. */
	public static int settingFive = 0;

	/** Setting member for this midlet. 0 is default. */
	public static int settingSix = 0;

	/** The configuration title from the string table. */
	public static String configTitle = "";

	/** The time at which the current session started. */
	public static long sessionStartMillis = 0;

	/** The threads the game runs on. */
	public static Vector threads = new Vector();

	/** The displayable that was current when the midlet was paused. */
	public static Displayable lastDisplayable = null;

	/** The display controller for this midlet. */
	public static Display display = null;

	/** The singleton instance of this midlet. */
	public static JJMIDlet instance2 = null;

	/** The primary display canvas for this midlet. */
	public static MainCanvas2 gameScreen = null;

	/** The invite form. */
	public static InputForm inviteForm = null;

	/** Is the wrapped game running; has it been activated. */
	public static boolean gameRunning = false;

	/** Has the midlet been initialized. */
	public static boolean initialized = false;

	/** Is the midlet currently being destroyed. */
	public static boolean destroying = false;

	/** Has the midlet been destroyed. */
	public static boolean destroyed = false;

	/** The midlet icon, scaled down to fit the screen. */
	public static Image iconImage = null;

	/** The logo image. */
	public static Image logoImage = null;

	/** The promo image of the startup content. */
	public static Image promoImage = null;

	/** A property table. */
	public static Hashtable propertyTable = null;

	/** The resource path to the midlet icon. */
	public static String iconPath = null;

	/** The promo URL of the startup content. */
	public static String promoUrl = null;

	/**
	 * Starts the wrapped game when it is running; otherwise initializes the
	 * wrapper once. Does nothing after the midlet has been destroyed.
	 */
	public void startApp() {

		try {
			// Once hasScreens has marked the midlet destroyed, later startApp calls do nothing.
			if (!destroyed) {

				// Restore the displayable that was current when paused.

				if (lastDisplayable != null && display.getCurrent() != lastDisplayable) {
					setDisplayable(lastDisplayable);
					// Cleared so the saved displayable is restored only on the first resume after
					// a pause.
					lastDisplayable = null;
				}
				if (gameRunning) {
					// Exceptions from the game's startApp are swallowed so they do not escape the
					// platform callback.
					try {

						// Set running and call game startApp method.

						canStart = true;
						super.startApp();

					} catch (Exception e) {
					}
				} else if (!initialized) {

					// Set instance and display; and reference to current midlet.

					instance2 = this;
					// Must be set before setDisplayable and pauseApp are used, since both
					// dereference display.
					display = Display.getDisplay(this);

					// Create the main canvas.

					gameScreen = new MainCanvas2();
					gameScreen.setFullScreenMode(true);
					// Size is read after full-screen mode is set so it covers the whole display.
					MainCanvas2.screenWidth = gameScreen.getWidth();
					MainCanvas2.screenHeight = gameScreen.getHeight();

					AppUtils.loadConfig();
					// Any string table entry that fails to parse throws here; the outer catch then
					// skips the rest, leaving initialized false so the next startApp retries.
					readConfig();
					MainCanvas2.updateSizes();

					// Set default display to main canvas.

					setDisplayable(gameScreen);
					MainCanvas2.repaintScreen();

					// Start the background task.

					Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
					AppUtils.startBackgroundTask();

					// Read the application properties.

					refreshKeys();

					// Load the icon image.

					iconImage = loadImage(iconPath);

					// Load the logo image.

					logoImage = loadImage("/jj_logo.png");

					// Scale the icon down if needed.

					if (iconImage != null)
						scaleIcon();

					// Mark as initialized, not yet running and not being destroyed.

					gameRunning = false;
					destroying = false;
					// Set last, so only a fully completed initialization is skipped on later
					// calls.
					initialized = true;

					MenuItem.initItems();
					MenuItem.setSelectedIndex(0);
				}
			}
		} catch (Exception e) {
		}
	}

	/** 
	 * Pauses the midlet. It sets the last shown displayable. 
	 * Uses GameMidlet to handle the pause.
	 */
	public void pauseApp() {

		// Saved even when the game is not running, so startApp can restore it on resume.
		lastDisplayable = display.getCurrent();
		if (!destroyed && gameRunning)
			super.pauseApp();
	}

	/**
	 * Destroys this MIDlet.
	 * 
	 * @param forced flag to indicate forced destroy; not used.
	 */
	public void destroyApp(boolean forced) {

		// Prevent repeated destroy calls.

		if (!destroying) {
			// Set before any work so repeated calls, including those through exit, return at once.
			destroying = true;

			if (gameRunning) {
				try {
					// Clear running flag and add the session length to the stored usage time.

					gameRunning = false;

					// Record 8 holds the accumulated session time in milliseconds; -1 means no
					// stored value. Example: 60000 stored plus a 5000 ms session writes 65000.
					long value = RecordStorage.readLong(8);
					if (value == -1L)
						value = 0;
					RecordStorage.writeLong(8, value
							+ (System.currentTimeMillis() - sessionStartMillis));

					hasScreens();

				} catch (Exception e) {
				}
			} else
				hasScreens();
		}
	}

	/**
	 * Static method that destroys the singleton instance.
	 * 
	 * @param forced flag to indicate forced destroy.
	 */
	public static void exit(boolean forced) {
		// instance2 is only set by the first startApp, so this needs it to have run.
		instance2.destroyApp(forced);
	}

	/**
	 * A command listener. Not used.
	 * 
	 * @param c
	 * @param d 
	 */
	public void commandAction(Command c, Displayable d) {

		if (gameRunning) {

			// No commands used here.

		}
	}

	/**
	 * Finishes the background work, marks the midlet as destroyed and
	 * notifies the platform.
	 */
	public static void hasScreens() {

		try {
			AppUtils.isExpired();
			// Set before notifyDestroyed so startApp does nothing afterwards and PauseWatcher
			// leaves its loop.
			destroyed = true;
			instance2.notifyDestroyed();
		} catch (Exception e) {
		}
	}

	/**
	 * Starts the wrapped game; counts the launch and records the session
	 * start when it was not already running.
	 */
	public static void updateKeys() {

		MenuItem.setSelectedIndex(-1);

		if (!gameRunning) {
			// Record 7 counts launches, only on the change from not running, so repeated calls
			// while running count once; -1 means none yet, so the first launch writes 1.
			long value = RecordStorage.readLong(7);
			if (value == -1L)
				value = 0;
			RecordStorage.writeLong(7, value + 1);
			sessionStartMillis = System.currentTimeMillis();
		}

		// Set running and call game startApp method.

		gameRunning = true;

		System.gc();

		// With gameRunning now true, startApp takes the branch that calls the inherited startApp.
		instance2.startApp();
	}

	/**
	 * Reads the secure flag and the icon path from the application properties.
	 */
	private final static void refreshKeys() {

		String manifest = instance2.getAppProperty("JarJacket-SecureFlag");
		// A relative MIDlet-Icon value such as icon.png is prefixed to /icon.png below, making it
		// an absolute resource path.
		iconPath = instance2.getAppProperty("MIDlet-Icon");

		// Update icon path if necessary.

		if ((iconPath != null) && (iconPath.length() > 0) && (iconPath.charAt(0) != '/'))
			iconPath = "/" + iconPath;

		// Shut down when the secure flag is missing.

		if (manifest == null)
			hasScreens();
	}

	/**
	 * Loads the image from the given path.
	 * 
	 * @param path The file with which to load. 
	 * @return an image from the given filename, or null if it cannot be loaded.
	 */
	private final static Image loadImage(String path) {
		try {
			// A null path or missing resource yields null instead of an exception.
			return Image.createImage(path);
		} catch (Exception e1) {
			return null;
		}
	}

	/**
	 * Scales the icon image down to at most 20% of the screen width and height.
	 */
	private final static void scaleIcon() {

		// Example: a 240x320 screen gives a limit of 48x64 pixels.
		int maxWidth = (MainCanvas2.screenWidth * 20) / 100;
		int maxHeight = (MainCanvas2.screenHeight * 20) / 100;

		// Reduce icon image.

		while ((iconImage.getWidth() > maxWidth) || (iconImage.getHeight() > maxHeight)) {
			// Each pass shrinks width then height, keeping the aspect ratio; integer division can
			// leave a side over the limit, so the loop repeats. Example: a 100x100 icon becomes
			// 48x48.
			if (iconImage.getWidth() > maxWidth)
				iconImage = AppUtils.scaleImage(iconImage, maxWidth, (iconImage.getHeight() * maxWidth) / iconImage.getWidth());
			if (iconImage.getHeight() > maxHeight)
				iconImage = AppUtils.scaleImage(iconImage, (iconImage.getWidth() * maxHeight) / iconImage.getHeight(), maxHeight);
		}

	}

	/**
	 * Reads the settings, URLs and canvas values from the string table.
	 */
	private final static void readConfig() {

		// Retrieve configuration title.

		configTitle = StringTable.getString(11);

		// Setting members.
		settingOne = Integer.parseInt(StringTable.getString(1));
		settingTwo = Integer.parseInt(StringTable.getString(2));
		settingThree = Integer.parseInt(StringTable.getString(3));
		settingFour = Integer.parseInt(StringTable.getString(4));
		settingFive = Integer.parseInt(StringTable.getString(5));
		settingSix = Integer.parseInt(StringTable.getString(6));

		// Read the URLs.

		primaryUrl = StringTable.getString(7);
		secondaryUrl = StringTable.getString(8);
		contentUrl = StringTable.getString(9);
		fallbackUrl = StringTable.getString(10);

		// Replace macros for URLs.

		contentUrl = AppUtils.replaceAll(contentUrl, "{contentid}", "207171");
		fallbackUrl = AppUtils.replaceAll(fallbackUrl, "{contentid}", "207171");

		// Parse hexadecimal values from configuration string table.

		MainCanvas2.brandColor = Integer.parseInt(StringTable.getString(108), 16);
		// Color entries are plain hexadecimal without prefix, e.g. FF0000 gives 0xFF0000; a # or
		// 0x prefix throws.
		MainCanvas2.footerTextColor = Integer.parseInt(StringTable.getString(109), 16);
		MainCanvas2.sideTextColor = Integer.parseInt(StringTable.getString(110), 16);
		MainCanvas2.titleTextColor = Integer.parseInt(StringTable.getString(111), 16);
		MainCanvas2.panelTextColor = Integer.parseInt(StringTable.getString(112), 16);
		MainCanvas2.bgColor = Integer.parseInt(StringTable.getString(113), 16);
		MainCanvas2.headerTopColor = Integer.parseInt(StringTable.getString(114), 16);
		MainCanvas2.headerBottomColor = Integer.parseInt(StringTable.getString(115), 16);
		MainCanvas2.footerTopColor = Integer.parseInt(StringTable.getString(116), 16);
		MainCanvas2.footerBottomColor = Integer.parseInt(StringTable.getString(117), 16);
		MainCanvas2.bodyUpperColor = Integer.parseInt(StringTable.getString(118), 16);
		MainCanvas2.bodyColor = Integer.parseInt(StringTable.getString(119), 16);
		MainCanvas2.selectionTopColor = Integer.parseInt(StringTable.getString(120), 16);
		MainCanvas2.selectionBottomColor = Integer.parseInt(StringTable.getString(121), 16);
		MainCanvas2.selectionMiddleColor = Integer.parseInt(StringTable.getString(122), 16);
		MainCanvas2.messageColor = Integer.parseInt(StringTable.getString(123), 16);
		MainCanvas2.arrowColor = Integer.parseInt(StringTable.getString(124), 16);
		MainCanvas2.focusedOptionColor = Integer.parseInt(StringTable.getString(125), 16);
		MainCanvas2.optionColor = Integer.parseInt(StringTable.getString(126), 16);
		MainCanvas2.headerLineColor = Integer.parseInt(StringTable.getString(127), 16);
		MainCanvas2.bodyLineColor = Integer.parseInt(StringTable.getString(128), 16);
		MainCanvas2.bodyBorderColor = Integer.parseInt(StringTable.getString(129), 16);
		MainCanvas2.footerLineColor = Integer.parseInt(StringTable.getString(130), 16);
	}

	/**
	 * Sets the given displayable as current.
	 * 
	 * @param e Displayable to set as current.
	 */
	public final static void setDisplayable(Displayable e) {
		display.setCurrent(e);
	}
}
