/*
 * Runs the game's MIDlet: each 20 ms frame picks a state, turns key events into actions through
 * lookup tables, and sends each screen id to a scene class chosen by its 0xF00 bits. Commands are
 * ints whose top nibble selects how they act (load, switch screen, replace or push a menu) and
 * whose low 12 bits carry the argument; handleCommand decodes them for transitions, loaders, menus
 * and delayed timers alike. setScreen calls the old group's exit hook, then the new group's entry
 * hook, empties the menu stack and sets state to -1 so the next frame picks a state again. paint
 * follows the same state value, drawing the game screen under a stack of menu screens plus fade
 * overlays. Options, player names and records are kept in storage slots 0, 1 and 2, each read and
 * written in a fixed field order.
 */
package game2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.AccelerometerReader;
import unnamed.Ball;
import unnamed.BattleScene;
import unnamed.GameScreen;
import unnamed.GameScreen2;
import unnamed.GameScreen3;
import unnamed.GameUtil;
import unnamed.InitThread;
import unnamed.JJMIDlet;
import unnamed.MenuScreen;
import unnamed.Assets;
import unnamed.StatusPanel;

/**
 * Nearly all members are static, so the MIDlet instance, the canvas and the scene classes share
 * one set of game globals; only the frame timing fields and initDone belong to the instance.
 */
public class HG extends MIDlet implements Runnable
{
 public static HG instance;
 /**
  * Game clock in ms, advanced by 20 per unpaused frame in run; the "time - lastInputTime" delays
  * and the blinking sprites compare against it.
  */
 public static int time;
 public static Canvas canvas;
 public static InitThread loader;
 public static boolean running;
 public static boolean paused;
 /**
  * Frame state set by run and read by paint and handleKey: 0 game screen, 1 menu stack, 2 paused,
  * 3 transition, 5 loading, 8 splash, 9 pending; -1 makes run choose again before painting.
  */
 public static int state;
 /**
  * Current screen id; masking with 0xF00 selects the scene group (256, 512, 768, 1024 or 3328),
  * while ids 0 and 1 are handled by exact value. On the splash it counts the image index.
  */
 public static int screenId;
 public static Image splashImage;
 /**
  * Drops by 20 per frame: on the splash it times each image, and in state 0 a non-zero value
  * delays nextCommand.
  */
 public static int splashTimer;
 public static int nextCommand;
 /**
  * 1 while fading out, -1 while fading back in, 0 when idle; run adds it to transitionTimer each
  * frame.
  */
 public static byte transitionState;
 public static int transitionTarget;
 public static int transitionStyle;
 public static int transitionTimer;
 public static int transitionDuration;
 /**
  * Menu screens: stack[stackTop] takes input, and painting starts at stackBase, the nearest opaque
  * screen at or below the top (or index 0).
  */
 public static MenuScreen[] stack;
 public static byte stackBase;
 public static byte stackTop;
 public static boolean textsLoaded;
 /**
  * Each digit key pressed while paused shifts in one 4-bit value.
  */
 public static long cheatCode;
 public static String[] labels;
 public static int pendingState;
 public static boolean isRestored;
 public static boolean initFlag;
 /**
  * Option bytes from storage slot 0, loaded lazily by getSaveByte; the array holds at least 12
  * bytes.
  */
 public static byte[] saveData;
 /**
  * Copy taken by backupSave so command 4099 can put the options back.
  */
 public static byte[] saveBackup;

 long lastFrameTime;
 long frameStart;

 public static int[] keyCodes;
 public static int[][] actionTable;
 public static int[][] menuTable;
 /**
  * Bit sets over key indices (pair positions in keyCodes): pressedKeys and releasedKeys collect
  * events from setKeyState between frames, and updateKeys folds them into heldKeys.
  */
 public static int heldKeys;
 public static int pressedKeys;
 public static int releasedKeys;
 /**
  * Bit i is set while any key of actionTable row i is held; the previous frame's mask tells a new
  * press from a held one.
  */
 public static int activeMask;
 public static int prevActiveMask;
 public static boolean keyTablesBuilt;
 public static int lastInputTime;
 /**
  * Game time of the last setNotify call; state 0 makes one every 5000 ms.
  */
 public static int lastSaveTime;
 public static String[] loadingLines;
 public static String[] pauseTitleLines;
 public static String[] pauseLines;
 public static int selectedIndex;
 public static int gameMode;
 public static int stakeSetting;
 public static int goal;
 public static int forbiddenFace;
 public static boolean exactFinish = false;
 public static boolean vibrateOn = true;
 public static int shadowSprite;
 public static int nameIndex;
 /**
  * Each entry indexes nameChars, so six picked characters make one name.
  */
 public static int[] nameLetters = new int[6];
 public static String[] nameChars;
 public static String nameText;
 public static int nameCursor;
 /**
  * Shared map: Integer keys map to die counts consumed on entering screen 3329, while
  * loadOverlayTexts stores a String key used as a text substitution.
  */
 public static Hashtable pendingItems = new Hashtable();
 public static String[] playerNames = {"Hugh", "Eve", "Hardy", "Madd"};
 public static int[] playerOrder = {0, 1, 2, 3};
 public static int[] playerTypes = {0, 1, -1, 2};
 /**
  * Record values; each name string is stored and loaded only when its value is non-zero.
  */
 public static int bestStreak = 0;
 public static String bestStreakName = null;
 public static int fewestRounds = 0;
 public static String fewestRoundsName = null;
 public static int biggestPot = 0;
 public static String biggestPotName = null;
 public static int bestLosingHand = 0;
 public static String bestLosingHandName = null;
 public static String bestLosingHandDice = null;
 public static int bestTurn = 0;
 public static String bestTurnName = null;
 public static int mostBusts = 0;
 public static String mostBustsName = null;
 public static int allDiceHits = 0;
 public static String allDiceHitsName = null;
 public static int oneDieHits = 0;
 public static String oneDieHitsName = null;
 boolean initDone;
 /**
  * startApp does nothing until this is set.
  */
 public static boolean canStart;

 static
 {
	lastInputTime = 0;
	lastSaveTime = 0;
	loadingLines = null;
	pauseTitleLines = null;
	pauseLines = null;
	heldKeys = 0;
	pressedKeys = 0;
	releasedKeys = 0;
	activeMask = 0;
	prevActiveMask = 0;
	keyTablesBuilt = false;
	// pairs of (key code, text id)
	keyCodes = new int[]{-6, 176, -7, 177, -1, 163, -3, 161, -4, 162, -2, 160, -5, 159, 48, 164, 49, 165, 50, 166, 51,
		167, 52, 168, 53, 169, 54, 170, 55, 171, 56, 172, 57, 173, 42, 175, 35, 174};
	// rows of {action, flags, last press time, key codes...}
	actionTable = new int[][]{{0, 1, 0, -5, -6, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 42, 35}, {1, 1, 0, 48},
		{2, 3, 0, -1, 50}, {3, 3, 0, -3, 52}, {4, 3, 0, -4, 54}, {5, 3, 0, -2, 56}, {6, 3, 0, -5, 53},
		{7, 1, 0, -6}, {8, 1, 0, -7}, {9, 1, 0, 49}, {10, 1, 0, 50}, {11, 1, 0, 55}, {12, 1, 0, 57},
		{13, 1, 0, 48}, {14, 1, 0, 49}, {15, 1, 0, 50}, {16, 1, 0, 51}, {17, 1, 0, 52}, {18, 1, 0, 53},
		{19, 1, 0, 54}, {20, 1, 0, 55}, {21, 1, 0, 56}, {22, 1, 0, 57}, {23, 1, 0, 42}, {24, 1, 0, 35}};
	// Each row lists text ids that describeAction joins with slashes after the key names.
	menuTable = new int[][]{{5}, {10}, {10}, {5}, {4}, {4}, {1}, {11}, {6}, {7}, {4}, {4}, {8}, {11}, {22}, {9}, {9},
		{22}, {4}, {4}, {8}, {11}, {9}, {9}, {4}, {4}, {8}, {11}, {4}, {4}, {8}, {11}, {0}, {23}, {23}, {0},
		{12}, {12}, {8}, {11}, {16}, {19}, {13}, {18}, {20}, {14}, {21}, {15}, {17}, {3}, {8}, {11}};
	instance = null;
	textsLoaded = false;
	labels = null;
	pendingState = -1;
	isRestored = false;
	initFlag = false;
	saveData = null;
	saveBackup = null;
 }

 /**
  * Loads the save on first use: slot 0 holds a size byte and then that many option bytes; a
  * missing slot or any read failure falls back to MenuScreen.createDefaults.
  */
 public static byte getSaveByte(int idx)
 {
	if(saveData == null)
	{
		if(GameUtil.hasSave(0))
		{
			try
			{
				DataInputStream is = GameUtil.openInput(0);
				byte dataSize = is.readByte();
				// Padding to 12 keeps indices 0 to 11 readable when a shorter record was stored; a
				// size of 8 leaves bytes 8 to 11 at zero.
				saveData = new byte[dataSize < 12 ? 12 : dataSize];
				is.read(saveData,0,dataSize);
				is.close();
			}
			catch(Throwable t)
			{
				saveData = null;
			}
		}
		if(saveData==null) saveData = MenuScreen.createDefaults();
	}
	return saveData[idx];
 }

 /**
  * The read call only triggers the lazy load, so the write lands in the loaded or default array.
  */
 public static void setSaveByte(int idx,int x)
 {
	if(saveData == null) getSaveByte(idx);	// loads the save data
	saveData[idx] = (byte)x;
 }

 /**
  * Needs saveData loaded first; the 12-byte backup is allocated once and reused.
  */
 public static void backupSave()
 {
	if(saveBackup==null) saveBackup = new byte[12];
	System.arraycopy(saveData,0,saveBackup,0,saveData.length);
 }

 /**
  * The platform calls this on first start and on resume: init runs only the first time, and the
  * running flag makes a resume after pause return early instead of resetting the game globals.
  */
 protected void startApp()
 {
	if(!canStart) return;
	if(!initDone)
	{
		init();
		initDone = true;
	}
	if(running) return;

	running = true;
	textsLoaded = false;
	time = 0;
	canvas = null;
	loader = null;
	paused = false;
	state = -1;
	screenId = -1;
	splashImage = null;
	splashTimer = 0;
	nextCommand = -1;
	transitionState = 0;
	transitionTarget = -1;
	transitionStyle = 0;
	transitionTimer = 0;
	transitionDuration = 0;
	// Two slots to begin with; pushScreen grows the array by one whenever it fills.
	stack = new MenuScreen[2];
	stackBase = -1;
	stackTop = -1;
	cheatCode = 0L;

	try
	{
		// The canvas class is loaded by name; if it can't be created the application ends through
		// JJMIDlet.exit.
		canvas = (Canvas) Class.forName("unnamed.MainCanvas").newInstance();
		Display.getDisplay(this).setCurrent(canvas);
		GameUtil.screenWidth = canvas.getWidth();
		GameUtil.screenHeight = canvas.getHeight();
	}
	catch (Exception e)
	{
		JJMIDlet.exit(false);
	}
	// Opens the first splash image and starts the loader thread, then runs the first frame
	// directly; later frames are queued by run through callSerially.
	startLoading(0, 0, -1);
	run();
 }

 /**
  * Clearing running stops run from queuing further frames.
  */
 protected void destroyApp(boolean unconditional)
 {
	try
	{
		System.gc();
		running = false;
		JJMIDlet.exit(false);
	}
	catch(NullPointerException ex)	{}
 }

 public void pauseApp() {setPaused(true);}

 /**
  * Returns early when the flag is unchanged, so repeated pause events don't call GameUtil.onPause
  * twice; pausing also forces state 2 at once and drops any partly typed cheat code.
  */
 private static void setPaused(boolean p)
 {
	if(paused == p) return;
	paused = p;
	if(p)
	{
		state = 2;
		GameUtil.onPause();
		cheatCode = 0L;
	}
	else GameUtil.onResume();
 }

 /**
  * Order matters: leave hook of the old group, clear sprites (unless going to 0), setup by exact
  * id, entry hook of the new group, then empty the menu stack and set state -1 so run picks the
  * frame state afresh.
  */
 public static void setScreen(int id)
 {
	int oldId = screenId;
	screenId = id;

	switch(oldId & 0xF00)	// leave the old screen
	{
		case 256:
		{
			switch(oldId)
			{
				case 261:
				{
					StatusPanel.clearTexts();
					break;
				}
				case 270:
				{
					// Rotates the turn: the outgoing player becomes the opponent and the next
					// panel in list order becomes the player, wrapping by modulo; with three
					// panels and the opponent at index 2, the new player is index 0.
					GameScreen2.opponent = GameScreen2.player;
					GameScreen2.player = (StatusPanel) StatusPanel.panels.elementAt(
					  (StatusPanel.panels.indexOf(GameScreen2.opponent) + 1) %
					  StatusPanel.panels.size());
					break;
				}
				default:
				{
					break;
				}
			}
			break;
		}
		case 512:
		{
			GameScreen3.exitState(oldId);
			break;
		}
		case 768:
		{
			GameScreen.exitState(oldId);
			break;
		}
		case 1024:
		{
			BattleScene.leaveState(oldId);
			break;
		}
		default:
		{
			break;
		}
	}

	// Marks when this screen began; handleKey and the update code wait 500 to 1500 ms past it
	// before accepting keys or moving on.
	lastInputTime = time;

	if(id != 0)
	{
		GameUtil.clearSprites(-1);
	}

	switch(id)
	{
		case 0:
		{
			gameMode = 0;
			break;
		}
		case 1:
		{
			MenuScreen.reloadMenu();
			break;
		}
		default:
		{
			break;
		}
	}

	switch(id & 0xF00)	// enter the new screen
	{
		case 256:
		{
			GameScreen2.handleEvent(id);
			break;
		}
		case 512:
		{
			GameScreen3.enterState(id);
			break;
		}
		case 768:
		{
			GameScreen.enterState(id, oldId);
			break;
		}
		case 1024:
		{
			BattleScene.enterState(id, oldId);
			break;
		}
		case 3328:
		{
			switch(id)
			{
				case 3329:
				{
					Ball.initField();
					gameMode = 0;
					shadowSprite = 178;
					// Only Integer keys count as die types, so the String key stored by
					// loadOverlayTexts is skipped.
					Enumeration iter = pendingItems.keys();

					// one ball per pending item count
					Vector temp = new Vector();
					while(iter.hasMoreElements())
					{
						Object key = iter.nextElement();
						if((key instanceof Integer))
						{
							int type = ((Integer) key).intValue();
							int count = ((Integer) pendingItems.get(key)).intValue();
							// A map of {2 to 3, 5 to 1} would give four Ball objects, three built
							// with 2 and one with 5.
							for(int i = 0; i < count; i++) temp.addElement(new Ball(type));
						}
					}
					Assets.dice = new Ball[temp.size()];
					temp.copyInto(Assets.dice);

					Ball.scatter(Assets.dice);
					// Clearing the map means the counts are used for this one entry to 3329.
					pendingItems.clear();
					Assets.hintLines = GameUtil.wrapText(GameUtil.getText(351),GameUtil.getFont(1),GameUtil.screenWidth/2);

					break;
				}
				case 3330:
				{
					AccelerometerReader.reset();
					break;
				}
				case 3331:
				{
					AccelerometerReader.enabled = false;
					break;
				}
				default: break;
			}
			break;
		}
		default: break;
	}

	// Any screen change drops all menu screens.
	int i = stack.length;
	while(--i >= 0) stack[i] = null;
	stackBase = -1;
	stackTop = -1;
	state = -1;
 }

 public static int getScreenId() { return screenId; }

 /**
  * Replaces the top menu with screen id, or opens one when no menu is shown.
  */
 public static void navigate(int id) { dispatchToTop(id, -1, true); }

 /**
  * Loads id into the top menu screen when one exists, else pushes a new MenuScreen; refreshKeys
  * afterwards marks held keys released so the press that opened the screen doesn't also act on it.
  */
 private static void dispatchToTop(int id, int dir, boolean force)
 {
	if(stackTop != -1)
	{
		stack[stackTop].loadScreen(id, dir, force);
		refreshKeys();
	}
	else pushScreen(new MenuScreen(id));
 }

 /**
  * Adds a menu over the current ones; layout runs before stackBase is searched, and state -1 makes
  * the next frame switch to state 1.
  */
 public static void pushScreen(MenuScreen menu)
 {
	if(stackTop + 1 == stack.length)
	{
		MenuScreen[] temp = new MenuScreen[stack.length + 1];
		System.arraycopy(stack, 0, temp, 0, stack.length);
		stack = temp;
	}

	stack[++stackTop] = menu;
	stackBase = stackTop;
	menu.layout(false);
	while(!stack[stackBase].opaque && stackBase > 0) --stackBase;	// find the lowest screen to draw

	// Held keys count as released so input starts fresh on the new screen.
	refreshKeys();
	state = -1;
 }

 private static boolean hasScreens() { return stackTop > -1; }

 public static MenuScreen topScreen() { return (stackTop > -1 ? stack[stackTop] : null); }

 private static void clearStack()
 {
	stackTop = -1;
	for(int i = 0; i < stack.length; ++i) stack[i] = null;
 }

 /**
  * Tolerates an empty stack; recomputes stackBase as pushScreen does and refreshes the newly
  * exposed top screen.
  */
 public static void popScreen()
 {
	if(stackTop > -1)
	{
		MenuScreen.resetCounter((stack[stackTop]).screen);
		stack[stackTop] = null;
		--stackTop;
	}
	stackBase = stackTop;
	while ( stackBase>0 && !stack[stackBase].opaque) stackBase--;
	if(stackTop > -1) stack[stackTop].refresh(false);
	refreshKeys();
	state = -1;
 }

 /**
  * Type 0 also opens the first splash image; if that fails the loader still starts. State 5 passes
  * the loader's result and argument to handleCommand once the thread ends.
  */
 public static void startLoading(int type, int value, int action)
 {
	if(type == 0)
	{
		try
		{
			splashImage = Image.createImage("/s0.png");
			splashTimer = 3000;
			screenId = 0;
		}
		catch(Exception e){}
	}
	GameUtil.prepareLoad();
 	loader = new InitThread(type, value, action);
	loader.start();
	state = -1;
 }

 /**
  * Called during loading; progress is a percentage (paint divides by 100), and yield lets the
  * frame thread draw the bar.
  */
 public static void setLoadProgress(int progress)
 {
	if(loader != null)
	{
		loader.progress = progress;
		Thread.yield();
	}
 }

 /**
  * Splits action into kind (top nibble) and value (low 12 bits): 12557 = 0x310D is kind 0x3000
  * with value 269, so it becomes setScreen(269). -1 means no command, and any exception from a
  * handler is swallowed.
  */
 public static void handleCommand(int action, int dir)
 {
	if(action == -1) return;
	int type = action & 0xF000;
	int value = action & 0xFFF;

	try
	{
		switch(type)
		{
			// Kind 0x1000 is matched on the whole number rather than the value.
			case 0x1000:
			{
				switch(action)
				{
					case 4098:	// store the option settings
					{
						MenuScreen menu = topScreen();
						// Writes back each option item with item[0] equal to 203 whose item[5]
						// names a save byte; item[6] holds the value to store.
						for(int i = menu.itemCount; --i >= 0; )
						{
							int[] item = menu.getItem(i);
							if(item[0] == 203 && item[5] != -1)
							{
								setSaveByte(item[5], item[6]);
							}
						}
						GameUtil.flushNames();
						GameUtil.flushAll();
						try
						{
							DataOutputStream os = GameUtil.openOutput(0);
							// A size byte and then 12 bytes, the layout getSaveByte reads back.
							os.write(12);
							os.write(saveData,0,12);
							GameUtil.commitWrite();
							os.close();
						}
						catch(Throwable t)	{}
						menu.goBack();
						return;
					}
					case 4099:	// revert the option settings
					{
						// Relies on backupSave having run when the options menu opened; the backup
						// is dropped afterwards.
						System.arraycopy(saveBackup, 0, saveData, 0, saveBackup.length);
						saveBackup = null;
						GameUtil.flushNames();
						GameUtil.flushAll();
						MenuScreen menu = topScreen();
						menu.goBack();
						return;
					}
					case 4100:
					{
						JJMIDlet.exit(false);
						return;
					}
					case 4101:
					{
						if(stackTop != -1)
						{
							stack[stackTop].goBack();
							return;
						}
						break;
					}
					case 4103:
					case 4104:
					{
						return;
					}
					// Runs after the splash: drops the splash image, sets up tilt input, builds
					// nameChars and opens menu 15 on screen 0.
					case 6145:
					{
						splashImage = null;
						try
						{
							AccelerometerReader.createInstance();
						}
						catch(Exception ex)
						{
							ex.getMessage();
						}
	 					// nameChars[0] is this leading space, so letter index 0 is a blank that
	 					// the trim in handleAction removes.
	 					nameText = new StringBuffer().append(" ").append(GameUtil.getText(259).trim()).toString();
	 					nameChars = new String[nameText.length()];
	 					for(int i = 0; i < nameChars.length; ++i) nameChars[i] = nameText.substring(i, i + 1);
						setScreen(0);
						dispatchToTop(15, -1, true);
						break;
					}
					default:
					{
						break;
					}
				}
				return;
			}
			// 8195 = 0x2003, for example, loads type 3 with dir as its value.
			case 0x2000:
			{
				startLoading(value, dir, -1);
				return;
			}
			case 0x3000:
			{
				setScreen(value);
				return;
			}
			case 0x4000:
			{
				dispatchToTop(value, dir, true);
				return;
			}
			case 0x5000:
			{
				// Builds an empty MenuScreen, lets it load value, then stacks it over the current
				// one.
				MenuScreen menu = new MenuScreen();
				menu.pushScreen(value, dir);
				pushScreen(menu);
				return;
			}
			default:
			{
				// Any other kind, 0 included, goes to handleAction; a top screen of layout 4 is
				// popped first.
				if(hasScreens() && topScreen().layout == 4) popScreen();
				handleAction(action, dir);
				break;
			}
		}
	}
	catch(Throwable t)	{}
 }

 /**
  * Called by updateKeys with an action number; returning true means the action was used, which
  * ends key scanning for this frame. In state 0 the screen id selects the logic.
  */
 private static boolean handleKey(int action, boolean repeat, boolean pressed)
 {
	boolean handled = false;
	try
	{
		switch(state)
		{
			case 0:
			{
				// Action 1 pauses both from game screens and from menus.
				if(action == 1)
				{
					setPaused(true);
					handled = true;
					break;
				}
				boolean resetState = false;
				switch(screenId & 0xF00)
				{
					case 256:
					{
						boolean used = false;
						switch(screenId)
						{
							case 258:
							{
								switch(action)
								{
									case 6:
									case 7:
										used = true;
										// 12557 is 0x310D, so the fade ends in setScreen(269).
										startTransition(333, 12557);
										break;
									default: break;
								}
								break;
							}
							case 259:
							{
								// Only a human picks a side here; a computer player's choice is
								// made in run.
								if(GameScreen2.player.isHuman())
								{
									switch(action)
									{
										case 2:
											GameScreen2.selectedSide = 1;
											GameScreen2.selectNext();
											GameScreen2.showBanners(259, Integer.MIN_VALUE);
											used = true;
											break;
										case 5:
											GameScreen2.selectedSide = -1;
											GameScreen2.selectNext();
											GameScreen2.showBanners(259, Integer.MIN_VALUE);
											used = true;
											break;
										case 6:
										case 7:
											if(GameScreen2.selectedSide != 0)
											{
												used = true;
												setScreen(261);
											}
											break;
										default: break;
									}
								}
								break;
							}
							case 260:
							{
								switch(action)
								{
									case 6:
									case 7:
										used = true;
										setScreen(259);
										break;
									default: break;
								}
								break;
							}
							case 261:
							{
								// The 500 ms guard, counted from setScreen, keeps the key that
								// opened this screen from also skipping it.
								if(time - lastInputTime > 500)
								{
									switch(action)
									{
										case 6:
										case 7:
											if(GameScreen2.selectedSide != 0)
											{
												used = true;
												if(GameScreen2.player.isHuman())
												{
													// 12550 ends on screen 262 and 12553 on screen 265.
													startTransition(333, 12550);
													break;
												}
												startTransition(333, 12553);
											}
											break;
										case 8:
											if(GameScreen2.player.isHuman())
											{
												used = true;
												startTransition(333, 12557);
											}
											break;
										default: break;
									}
								}
								break;
							}
							case 262:
							{
								used = AccelerometerReader.applyDirection(action);
								break;
							}
							case 267:
							{
								if(time - lastInputTime > 500)
								{
									switch(action)
									{
										case 6:
										case 7:
											used = true;
											setScreen(268);
											break;
										default: break;
									}
								}
								break;
							}
							case 268:
							{
								if(time - lastInputTime > 500)
								{
									switch(action)
									{
										case 6:
										case 7:
											used = true;
											GameScreen2.selectedSide = 0;
											// Checked in order: goal reached, opponent out, player
											// out, one panel left, otherwise the next turn; only
											// the first match applies.
											if(GameScreen2.player.count >= goal)
											{
												GameScreen2.winner = GameScreen2.player;
												startTransition(333, 12559);
												break;
											}
											if(GameScreen2.opponent.health <= 0)
											{
												GameScreen2.knockedOut = GameScreen2.opponent;
												GameScreen2.opponent.setTarget(GameUtil.screenWidth / 2, GameUtil.screenHeight / 2);
												GameScreen2.opponent.setDelay(300, 1000);
												GameScreen2.opponent.setPhase(4);
												// Removing the panel takes the knocked-out side out
												// of the rotation used by the modulo lookups.
												StatusPanel.panels.removeElement(GameScreen2.opponent);
												GameScreen2.player.setTarget(GameUtil.screenWidth + GameScreen2.slideDistance, GameUtil.screenHeight / 2);
												GameScreen2.player.setDelay(0, 500);
												GameUtil.playSound(22);
												setScreen(273);
												break;
											}
											if(GameScreen2.player.health <= 0)
											{
												GameScreen2.knockedOut = GameScreen2.player;
												GameScreen2.player.setTarget(GameUtil.screenWidth / 2, GameUtil.screenHeight / 2);
												GameScreen2.player.setDelay(300, 2000);
												GameScreen2.player.setPhase(4);
												StatusPanel.panels.removeElement(GameScreen2.player);
												GameScreen2.opponent.setTarget(-GameScreen2.slideDistance, GameUtil.screenHeight / 2);
												GameScreen2.opponent.setDelay(0, 500);
												setScreen(273);
												break;
											}
											if(StatusPanel.panels.size() == 1)
											{
												GameScreen2.winner = (StatusPanel) StatusPanel.panels.firstElement();
												startTransition(333, 12559);
												break;
											}
											// A new round starts when play returns to the first
											// panel in the list.
											if(StatusPanel.panels.indexOf(GameScreen2.player) == 0)
											{
												GameScreen2.round++;
											}
											setScreen(270);
											break;
										default: break;
									}
								}
								break;
							}
							case 271:
							{
								if(time - lastInputTime > 500)
								{
									switch(action)
									{
										case 6:
										case 7:
											used = true;
											dispatchToTop(38, -1, true);
											break;
										default: break;
									}
								}
								break;
							}
							case 273:
							{
								switch(action)
								{
									case 6:
									case 7:
										used = true;
										if(StatusPanel.panels.size() == 1)
										{
											GameScreen2.winner = (StatusPanel) StatusPanel.panels.firstElement();
											startTransition(333, 12559);
											break;
										}
										if(StatusPanel.noHumans())
										{
											dispatchToTop(38, -1, true);
											break;
										}
										// If the player was knocked out, the turn passes to the
										// panel after the opponent; otherwise the player becomes
										// the opponent and the next panel plays.
										if(GameScreen2.knockedOut == GameScreen2.player)
										{
											GameScreen2.player = (StatusPanel) StatusPanel.panels.elementAt(
											  (StatusPanel.panels.indexOf(GameScreen2.opponent) + 1) % StatusPanel.panels.size());
										}
										else
										{
											GameScreen2.opponent = GameScreen2.player;
											GameScreen2.player = (StatusPanel) StatusPanel.panels.elementAt(
											  (StatusPanel.panels.indexOf(GameScreen2.player) + 1) % StatusPanel.panels.size());
										}
										GameScreen2.player.setPosition(GameUtil.screenWidth + GameScreen2.slideDistance, GameUtil.screenHeight / 3);
										GameScreen2.selectNext();
										startTransition(333, 12557);
										break;
									default: break;
								}
								break;
							}
							default: break;
						}
						resetState = used;
						break;
					}
					case 512:
					{
						resetState = GameScreen3.handleKey(action);
						break;
					}
					case 768:
					{
						resetState = GameScreen.handleKey(action);
						break;
					}
					case 1024:
					{
						resetState = BattleScene.handleKey(action);
						break;
					}
					case 3328:
					{
						// On 3331, action 7 returns at once, while action 6 only works after 1000
						// ms.
						if(screenId == 3331 && (action == 7 || action == 6 && time - lastInputTime > 1000))
						{
							setScreen(3330);
							resetState = true;
						}
						else if(screenId == 3330)
						{
							if(action == 7)
							{
								setScreen(3331);
								resetState = true;
							}
							else resetState = AccelerometerReader.applyDirection(action);
						}
						else resetState = false;
						break;
					}
					default: break;
				}

				// An action 8 the scene didn't use opens menu 14.
				if(!resetState && action == 8)
				{
					resetState = true;
					dispatchToTop(14, -1, true);
				}

				// On screen 1 the menu key handler's result replaces everything above.
				switch(screenId)
				{
					case 1:
					{
						resetState = MenuScreen.handleMenuKey(action, pressed);
						break;
					}
					default: break;
				}
				handled = resetState;
				break;
			}
			case 1:
			{
				if(action == 1)
				{
					setPaused(true);
					handled = true;
					break;
				}
				handled = stack[stackTop].handleKey(action, repeat, pressed);
				break;
			}
			case 2:
			{
				if(action == 1) { setPaused(false); handled = true; }
				else
				{
					// Actions 13 to 22 are bound to key codes 48 to 57, so action - 13 is the
					// digit 0 to 9, one hex nibble each; pressing 1 then 2 gives 0x12.
					if((action >= 13)&&(action <= 22))	// digit keys feed the cheat code
					{
							cheatCode <<= 4;
							cheatCode |= (action-13);
					}
					else if(action == 8)
					{
						setPaused(false);
						handled = true;
						if(!hasScreens()) dispatchToTop(14, -1, true);
					}
				}
				break;
			}
			// Keys are swallowed during transitions.
			case 3:
			{
				handled = true;
				break;
			}
			// On the splash any key bound to action 0 skips straight to command 6145.
			case 8:
			{
				if(action == 0)
				{
					handleCommand(6145, 0);
					splashImage = null;
				}
				break;
			}
			default: break;
		}
	}
	catch(Throwable t)	{}
 	return handled;
 }

 /**
  * Stores the new size for layout code; gc runs first since resizing often comes with new buffers.
  */
 public static void setSize(int width, int height) { System.gc(); GameUtil.screenWidth = width; GameUtil.screenHeight = height; }

 public static void sleep(long time) { try { Thread.sleep(time); } catch (Exception ex) {} }

 /**
  * The fade-out length comes from transitionLength(1), which is 0, so the target command runs on
  * the first transition frame (see run).
  */
 public static void startTransition(int style, int target)
 {
	transitionStyle = style;
	transitionTarget = target;
	transitionState = 1;
	transitionDuration = transitionLength(1);
	transitionTimer = 0;
	state = -1;
 }

 /**
  * One frame per call: wait out the 20 ms step, pick a state, poll keys, update by state, then
  * either queue the next frame with callSerially and repaint, or, if a handler set state to -1,
  * run again at once. Exceptions inside the frame are swallowed so a failing scene doesn't stop
  * the loop.
  */
 public void run()
 {
	if(!JJMIDlet.threads.contains(Thread.currentThread())) JJMIDlet.threads.addElement(Thread.currentThread());
	try
	{
		try
		{
			frameStart = System.currentTimeMillis();
			long elapsed = frameStart - lastFrameTime;
			if(elapsed < 20L)	// keep a 20 ms frame step
			{
				try { Thread.sleep(20L - elapsed); } catch(Exception ex) {}
			}
			lastFrameTime = System.currentTimeMillis();
			selectState:
			{
				// A pending state takes priority over pause.
				if(pendingState != -1)
				{
					state = 9;
				}
				else if(paused)
				{
					state = 2;
				}
				else
				{
					time += 20;
					// States 0, 6 and 7 persist until something sets state to -1; other states are
					// chosen again each frame in the order loader, splash, pause, transition,
					// menus, game.
					if((state != 0) && (state != 6) && (state != 7))
					{
						if (loader!=null) state=5;
						else if(splashImage != null)
						{
							// Each image shows 3000 ms (150 frames); /s0.png, /s1.png and so on
							// are tried in order until one fails to load.
							if((splashTimer -= 20) <= 0)
							{
								splashTimer = 3000;
								try
								{
									splashImage = Image.createImage(new StringBuffer().append("/s").append(++screenId).append(".png").toString());
								}
								catch(Exception ex)	// no more splash images
								{
									splashImage = null;
									screenId = -1;
									handleCommand(6145, 0);
									break selectState;
								}
							}
							state = 8;
						}
						else if(paused)
						{
							state = 2;
						}
						else if(transitionState != 0)
						{
							state = 3;
						}
						else if(stackTop != -1)
						{
							state = 1;
						}
						else
						{
							state = 0;
						}
					}
				}
			}
			updateKeys();
			switch(state)
			{
				case 0:
				{
					// Reuses splashTimer: a non-zero value counts down and then runs nextCommand.
					if(splashTimer != 0 && (splashTimer -= 20) <= 0)	// delayed command
					{
						splashTimer = 0;
						handleCommand(nextCommand, 0);
					}

					if(time - lastSaveTime > 5000)
					{
						GameUtil.setNotify(true);
						lastSaveTime = time;
					}

					int id = screenId;
					switch(id & 0xF00)
					{
						case 256:
						{
							switch(id)
							{
								case 257:
								{
									startTransition(1, 12546);
									break;
								}
								case 259:
								{
									GameScreen2.player.updatePosition();
									GameScreen2.opponent.updatePosition();
									GameScreen2.leftBanner.updatePosition();
									GameScreen2.rightBanner.updatePosition();
									GameScreen2.leftPanel.updatePosition();
									GameScreen2.overlay.updatePosition();
									if(!GameScreen2.player.isHuman())
									{
										// A computer player keeps rating the opponent's items
										// during the first 1200 ms, then tryAction moves on.
										if(time - lastInputTime < 1200) GameScreen2.selectedSide = GameScreen2.player.rateItems(GameScreen2.opponent.items);
										GameScreen2.tryAction(261, 1500);
									}
									break;
								}
								case 260:
								{
									GameScreen2.player.updatePosition();
									GameScreen2.opponent.updatePosition();
									GameScreen2.leftBanner.updatePosition();
									GameScreen2.rightBanner.updatePosition();
									GameScreen2.leftPanel.updatePosition();
									GameScreen2.overlay.updatePosition();
									break;
								}
								case 261:
								{
									GameScreen2.player.updatePosition();
									GameScreen2.opponent.updatePosition();
									GameScreen2.leftPanel.updatePosition();
									GameScreen2.leftBanner.updatePosition();
									GameScreen2.rightBanner.updatePosition();
									GameScreen2.backdrop.updatePosition();
									GameScreen2.overlay.updatePosition();
									break;
								}
								case 262:
								{
									// Keeps rolling the dice until checkSprites sees them settle
									// after a tilt, then moves to 263.
									Ball.simulate(GameScreen2.player.items);
									checkSprites(GameScreen2.player.items, 263);
									break;
								}
								case 263:
								{
									Ball.simulate(GameScreen2.player.items);
									if(Ball.allStill(GameScreen2.player.items)) setScreen(264);
									break;
								}
								case 264:
								case 265:
								{
									GameScreen2.rightPanel.updatePosition();
									// After 1500 ms the transition to 12554 (screen 266) starts.
									if(time - lastInputTime > 1500) startTransition(334, 12554);
									break;
								}
								case 266:
								{
									GameScreen2.player.updatePosition();
									GameScreen2.opponent.updatePosition();
									GameScreen2.leftPanel.updatePosition();
									GameScreen2.rightPanel.updatePosition();
									GameScreen2.leftBanner.updatePosition();
									GameScreen2.rightBanner.updatePosition();
									GameScreen2.tryAction(267, 1500);
									break;
								}
								case 267:
								case 268:
								{
									GameScreen2.player.updatePosition();
									GameScreen2.opponent.updatePosition();
									GameScreen2.leftPanel.updatePosition();
									GameScreen2.rightPanel.updatePosition();
									GameScreen2.leftBanner.updatePosition();
									GameScreen2.rightBanner.updatePosition();
									break;
								}
								case 269:
								{
									GameScreen2.player.updatePosition();
									GameScreen2.opponent.updatePosition();
									GameScreen2.overlay.updatePosition();
									GameScreen2.leftBanner.updatePosition();
									GameScreen2.rightBanner.updatePosition();
									GameScreen2.leftPanel.updatePosition();
									GameScreen2.tryAction(260, 1200);
									break;
								}
								case 270:
								{
									GameScreen2.player.updatePosition();
									GameScreen2.opponent.updatePosition();
									GameScreen2.tryAction(269, 1500);
									break;
								}
								case 271:
								case 272:
								{
									GameScreen2.winner.updatePosition();
									GameScreen2.overlay.updatePosition();
									break;
								}
								case 273:
								{
									GameScreen2.player.updatePosition();
									GameScreen2.opponent.updatePosition();
									break;
								}
								default: break;
							}
							break;
						}
						case 512:
						{
							GameScreen3.updateState(id);
							break;
						}
						case 768:
						{
							GameScreen.updateState(id);
							break;
						}
						case 1024:
						{
							BattleScene.updateState(id);
							break;
						}
						case 3328:
						{
							switch(id)
							{
								case 3329:
								{
									// 15618 = 0x3D02, so the fade ends in setScreen(3330).
									startTransition(1, 15618);
									break;
								}
								case 3330:
								{
									Ball.simulate(Assets.dice);
									checkSprites(Assets.dice, 3331);
									break;
								}
								case 3331:
								{
									Ball.simulate(Assets.dice);
									break;
								}
								default: break;
							}
							break;
						}
						default: break;
					}
					// Tilt forces are cleared after each update so they act for one frame.
					AccelerometerReader.clearForces();
					switch(id)
					{
						case 1:
						{
							MenuScreen.updateTextPages();
							break;
						}
						default: break;
					}
					break;
				}
				case 3:
				{
					// From 0 the timer reaches 1 on the first frame, passes duration 0, runs the
					// target and starts fading in from 10; it then drops by 1 per frame and the
					// transition ends below 0, 11 frames (220 ms) later.
					transitionTimer += transitionState;
					if(transitionState == 1)
					{
						if(transitionTimer > transitionDuration)
						{
							handleCommand(transitionTarget, 0);
							transitionTarget = -1;
							transitionState = -1;
							transitionTimer = transitionDuration = transitionLength(-1);
						}
						break;
					}
					if(transitionTimer < 0)
					{
						transitionState = 0;
					}
					break;
				}
				case 5:
				{
					if(loader != null && !loader.isAlive())
					{
						// Loader results go through the same command decoding as menus and
						// transitions.
						handleCommand(loader.result, loader.argument);
						setPaused(false);
						loader = null;
					}
					break;
				}
				default: break;
			}
			Thread.yield();
		}
		catch(Throwable t)	{}
		if(running)
		{
			if(state != -1)
			{
				// The next frame is queued on the display thread behind the repaint.
				Display.getDisplay(this).callSerially(this);
				canvas.repaint();
				return;
			}
			// Reached only when this frame set state to -1; running again at once lets the state
			// be chosen before anything is painted.
			run();
		}
	}
	catch(NullPointerException ex)	{}
 }

 /**
  * Draws by the same state as run; any exception is swallowed, so a partly built scene leaves the
  * frame undrawn instead of ending the app.
  */
 public static void paint(Graphics g)
 {
	try
	{
		switch(state)
		{
			case 0:
			case 1:
			case 3:
			case 7:
			{
				paintStack(g);
				return;
			}
			case 2:
			{
				if(textsLoaded)
				{
					paintStack(g);
					GameUtil.shadeRect(g, 0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
					if(pauseTitleLines != null)
					{
						// Title lines end at the centre line and body lines start there.
						int y = -(GameUtil.lineHeight(5) * pauseTitleLines.length) + GameUtil.screenHeight / 2;
						for(int i = 0; i < pauseTitleLines.length; ++i)
						{
							GameUtil.drawText(g, GameUtil.screenWidth / 2, y, pauseTitleLines[i], 5, 17, 1, 0xFFFFFF, 0);
							y += GameUtil.lineHeight(5);
						}
					}
					if(pauseLines != null)
					{
						int y = GameUtil.screenHeight / 2;
						for(int i = 0; i < pauseLines.length; ++i)
						{
							GameUtil.drawText(g, GameUtil.screenWidth / 2, y, pauseLines[i], 1, 17, 1, 0xFFFFFF, 0);
							y += GameUtil.lineHeight(1);
						}
					}
				}
				return;
			}
			case 4:
			case 6:
			{
				return;
			}
			case 5:
			{
				if(loader == null) return;
				int mode = loader.mode;
				int progress = loader.progress;

				// The bar is 2/3 of the screen wide and centred: width 240 gives barWidth 160 at x
				// 40, and progress 50 fills 80 px.
				int barWidth = (GameUtil.screenWidth << 1) / 3;
				int barX = (GameUtil.screenWidth - barWidth) / 2;
				int y = (GameUtil.screenHeight << 1) / 3 - 8;
				int fill = barWidth * progress / 100;
				switch(mode)
				{
					case 0:
					{
						GameUtil.clearTo(g, 0xFFFFFF);
						if(textsLoaded)
						{
							g.drawImage(splashImage, GameUtil.screenWidth / 2, GameUtil.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
							g.setColor(GameUtil.blendColor(0xFFFFFF, 0x6989AF, progress));
							if(loadingLines != null)
							{
								for(int i = 0; i < loadingLines.length; ++i)
								{
									GameUtil.drawText(g, GameUtil.screenWidth / 2, y, loadingLines[i], 0,
									  17, 0, g.getColor(), g.getColor());
									y += GameUtil.lineHeight(0);
								}
							}
							y += 8;
							g.drawRect(barX - 2, y - 2, barWidth + 3, 11);
							g.fillRect(barX, y, fill, 8);
						}
						break;
					}
					case 2:
					{
						GameUtil.clearTo(g, 0);
						g.setColor(-1);
						GameUtil.drawText(g, GameUtil.screenWidth / 2, GameUtil.screenHeight / 2,
						  GameUtil.getText(267), 1, 3, 0, -1, -1);
						break;
					}
					default:
					{
						g.setColor(0);
						g.fillRect(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
						g.setColor(GameUtil.blendColor(0xFFFFFF, 0x6989AF, progress));
						if(loadingLines != null)
						{
							for(int i = 0; i < loadingLines.length; ++i)
							{
								GameUtil.drawText(g, GameUtil.screenWidth / 2, y, loadingLines[i],
								  0, 17, 0, g.getColor(), g.getColor());
								y += GameUtil.lineHeight(0);
							}
						}
						y += 8;
						g.drawRect(barX - 2, y - 2, barWidth + 3, 11);
						g.fillRect(barX, y, fill, 8);
						break;
					}
				}
				return;
			}
			case 8:
			{
				// The background colour is keyed by the splash index kept in screenId.
				GameUtil.clearTo(g, GameUtil.getColor(screenId));
				g.drawImage(splashImage, GameUtil.screenWidth / 2, GameUtil.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
				return;
			}
			case 9:
			{
				GameUtil.clearTo(g, 0);
				return;
			}
			default: return;
		}
	}
	catch(Throwable t)	{}
 }

 /**
  * Draws the game screen or the lowest opaque menu's background, then each menu from stackBase up,
  * the top menu's items, and any transition overlay on top.
  */
 private static void paintStack(Graphics g)
 {
	if(stackTop == -1) paintScreen(g);
	else
	{
		if(stack[stackBase].opaque) MenuScreen.paintBackground(g, stack[stackBase]);
		else paintScreen(g);

		for(int i = stackBase; i <= stackTop; ++i) MenuScreen.paintScreen(g, stack[i]);
		MenuScreen.paintMenu(g, stack[stackTop]);
	}

	if(transitionState != 0)
	{
		int style = transitionStyle;
		int timer = transitionTimer;
		byte direction = transitionState;

		if(paused)
		{
			g.setColor(0x000000);
			g.fillRect(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
			return;
		}

		if(direction > 0)
		{
			g.setColor(0x000000);
			g.fillRect(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
		}
		else
		{
			// fade back in from black
			int color = timer * 255 / 10;
			// Timer 10 gives 255 per channel and bands each half the screen high, covering it;
			// timer 5 gives 127 and bands a quarter high.
			g.setColor((color << 16) + (color << 8) + color);
			if(timer > 0)
			{
				int band = timer == 0 ? 0 : GameUtil.screenHeight / 2 * timer / 10;
				g.fillRect(0, 0, GameUtil.screenWidth, band);
				g.fillRect(0, GameUtil.screenHeight - band, GameUtil.screenWidth, band);
			}
		}
		// Tiles and the style's extra layer are then drawn over the bands.
		GameUtil.resetClip(g);
		paintBackground(g);
		switch(style)
		{
			case 334:
			{
				GameScreen2.rightPanel.draw(g);
				break;
			}
			case 667:
			{
				GameScreen.drawOverlay(g);
				break;
			}
			case 778:
			{
				BattleScene.drawEffects(g);
				break;
			}
			default: break;
		}
	}
 }

 /**
  * Must run before updateKeys, which uses the row entries as bit positions; the flag keeps a
  * second call from remapping indices as if they were codes.
  */
 public static void initKeyTables()
 {
	if (keyTablesBuilt) return;
	keyTablesBuilt = true;
	// replace the key codes of each action by their key indices
	for(int i = actionTable.length; --i >= 0; )
	{
		final int[] row = actionTable[i];
		// Entries from 3 on are key codes; the first three are action, flags and last press time.
		for(int j = row.length; --j >= 3; ) row[j] = getKeyIndex(row[j]);
	}
 }

 /**
  * Folds the key events gathered since the last frame into heldKeys, then scans actions from last
  * to first: flag 1 fires on a new press, flag 2 repeats each frame while held, flag 4 fires on a
  * second press within 500 ms. The first action handleKey accepts ends the scan, and refreshKeys
  * then marks every held key released.
  */
 private static void updateKeys()
 {
	prevActiveMask = activeMask;
	activeMask = 0;

	heldKeys |= pressedKeys;
	if(releasedKeys != 0)
	{
		// A key released and pressed again in the same frame stays held; only released bits still
		// in heldKeys and not newly pressed are dropped.
		int released = (releasedKeys &= heldKeys) & ~pressedKeys;
		releasedKeys &= ~released;
		heldKeys &= ~released;
	}
	pressedKeys = 0;

	int keys = heldKeys;
	for(int i = actionTable.length; --i >= 0; )
	{
		boolean handled = false;
		boolean active = false;
		boolean wasActive = (prevActiveMask & 1 << i) != 0 && (releasedKeys & 1 << i) == 0;

		int[] row = actionTable[i];
		int flags = row[1];
		int j = row.length;
		while(--j >= 3)
		{
			if((keys & (1 << row[j])) != 0)
			{
				active = true;
				break;
			}
		}
		if(active)
		{
			activeMask |= 1 << i;
			if(wasActive)
			{
				if((flags & 2) != 0) handled = handleKey(row[0], false, true);	// held key repeats
			}
			else
			{
				boolean doubleTap = false;
				int now = time;
				// row[2] keeps the last press time, so presses at 1000 and 1400 ms are 400 ms
				// apart and count as a double tap.
				if((flags & 4) != 0) doubleTap = now - row[2] <= 500;
				row[2] = now;
				if((flags & 1) != 0 || doubleTap)
				{
					handled = handleKey(row[0], doubleTap, false);
				}
			}
		}
		else if(wasActive)
		{
			handled = false;
		}
		if(handled)
		{
			refreshKeys();
			return;
		}
	}
 }

 /**
  * Returns the pair index: code -7 sits at position 2, giving 1; unknown codes give -1.
  */
 private static int getKeyIndex(int keyCode)
 {
	for(int i = keyCodes.length; (i -= 2) >= 0; )
		if(keyCodes[i] == keyCode) return i >> 1;
	return -1;
 }

 /**
  * A press first marks all held keys released, so pressing a new key ends any key still held.
  */
 public static void setKeyState(int keyCode, boolean pressed)
 {
	int index = getKeyIndex(keyCode);
	if(pressed)
	{
		refreshKeys();
		pressedKeys |= 1 << index;
	}
	else
	{
		releasedKeys |= 1 << index;
	}
 }

 /**
  * Flags every held or just-pressed key for release on the next updateKeys.
  */
 private static void refreshKeys() { releasedKeys |= heldKeys | pressedKeys; }

 /**
  * Builds "key, key: text / text" and a newline from the action's key indices (turned into key
  * name texts through keyCodes) and the menuTable row; the key entries must already be indices, so
  * initKeyTables has to have run.
  */
 public static String describeAction(int actionNum, int offset)
 {
	StringBuffer message = null;
	int[] keys = actionTable[actionNum];
	final int[] texts = menuTable[offset];
	for(int i = 3; i < keys.length; ++i)
	{
		if(message == null) message = new StringBuffer();
		else message.append(',').append(' ');
		message.append(GameUtil.getText(keyCodes[(keys[i] << 1) + 1]));
	}
	message.append(':').append(' ');
	for(int i = 0, tMax = texts.length; i < tMax; ++i)
	{
		message.append(GameUtil.getText(texts[i])).append(' ');
		if(i + 1 < tMax) message.append('/').append(' ');
	}
	message.append('\n');
	return message.toString();
 }

 /**
  * Resets GameUtil options and sets those the action needs: action 0 loads names and records, 2
  * loads a menu page, 3 to 7 prepare a scene and return a setScreen command (12545 = 0x3101 is
  * screen 257), and other actions return -1.
  */
 public static int handleMenuAction(int action, int paramType)
 {
	GameUtil.setOption(0x00ffffff, false);
	GameUtil.setOption(0x00000001, true);
	GameUtil.setOption(0x00000010, true);
	switch(action)
	{
		case 0:
		{
			GameUtil.clearCanvas();
			GameUtil.setTextStyle(2);
			DataInputStream s = GameUtil.openInput(1);
			try
			{
				// Slot 1 holds one UTF name and one int type per player, the layout saveNames
				// writes; any failure resets all four to text 276 + i and type i.
				for(int i = 0; i < playerNames.length; ++i)
				{
					playerNames[i] = s.readUTF();
					playerTypes[i] = s.readInt();
				}
				s.close();
			}
			catch(Exception ex)
			{
				for(int i = 0; i < playerNames.length; ++i)
				{
					playerNames[i] = GameUtil.getText(i + 276);
					playerTypes[i] = i;
				}
			}
			finally
			{
				if(s != null) try
				{
					s.close();
				}
				catch(Exception ex2) { ex2.getMessage(); }
			}
			s = GameUtil.openInput(2);
			try
			{
				// Slot 2 holds, per record, an int followed by its name only when the int is
				// non-zero; the losing hand also stores its dice text. saveRecords writes the same
				// order, so both must change together.
				if((bestStreak = s.readInt()) != 0) bestStreakName = s.readUTF();
				if((fewestRounds = s.readInt()) != 0) fewestRoundsName = s.readUTF();
				if((biggestPot = s.readInt()) != 0) biggestPotName = s.readUTF();
				if((bestLosingHand = s.readInt()) != 0)
				{
					bestLosingHandName = s.readUTF();
					bestLosingHandDice = s.readUTF();
				}
				if((bestTurn = s.readInt()) != 0) bestTurnName = s.readUTF();
				if((mostBusts = s.readInt()) != 0) mostBustsName = s.readUTF();
				if((allDiceHits = s.readInt()) != 0) allDiceHitsName = s.readUTF();
				if((oneDieHits = s.readInt()) != 0) oneDieHitsName = s.readUTF();
				s.close();
			}
			catch(Exception ex)
			{
				// A read failure clears every record, including those already read.
				clearRecords();
			}
			finally
			{
				if(s != null) try
				{
					s.close();
				}
				catch(Exception ex2) { ex2.getMessage(); }
			}
			break;
		}
		case 2:
		{
			MenuScreen.loadPage(paramType);
			break;
		}
		case 3:
		{
			GameUtil.clearCanvas();
			GameUtil.setTextStyle(2);
			GameUtil.setTextStyle(11);
			GameUtil.setTextStyle(3);
			GameUtil.setTextStyle(7);
			GameUtil.setOption(32, true);
			GameUtil.setOption(2, true);
			GameUtil.setOption(4, true);
			return 12545;
		}
		case 4:
		{
			GameUtil.clearCanvas();
			GameUtil.setTextStyle(2);
			GameUtil.setTextStyle(11);
			GameUtil.setTextStyle(4);
			GameUtil.setTextStyle(8);
			GameUtil.setOption(64, true);
			GameUtil.setOption(2, true);
			GameUtil.setOption(4, true);
			return 12801;
		}
		case 5:
		{
			GameUtil.clearCanvas();
			GameUtil.setTextStyle(2);
			GameUtil.setTextStyle(12);
			GameUtil.setTextStyle(5);
			GameUtil.setTextStyle(9);
			GameUtil.setOption(128, true);
			GameUtil.setOption(2, true);
			GameUtil.setOption(4, true);
			return 13057;
		}
		case 6:
		{
			GameUtil.clearCanvas();
			GameUtil.setTextStyle(2);
			GameUtil.setTextStyle(12);
			GameUtil.setTextStyle(6);
			GameUtil.setTextStyle(10);
			GameUtil.setOption(256, true);
			GameUtil.setOption(2, true);
			GameUtil.setOption(4, true);
			return 13313;
		}
		case 7:
		{
			GameUtil.clearCanvas();
			GameUtil.setTextStyle(2);
			GameUtil.setTextStyle(11);
			GameUtil.setOption(512, true);
			GameUtil.setOption(4, true);
			GameUtil.setOption(8, true);
			GameUtil.setOption(2, true);
			return 15617;
		}
		default: break;
	}
	return -1;
 }

 /**
  * Writes each player's name and type in the order handleMenuAction reads them; the commit runs
  * even after a write failure.
  */
 private static void saveNames()
 {
	GameUtil.beginSlot(1);
	DataOutputStream s = GameUtil.openOutput(1);
	try
	{
		for(int i = 0; i < playerNames.length; ++i)
		{
			s.writeUTF(playerNames[i]);
			s.writeInt(playerTypes[i]);
		}
	}
	catch(Exception e)
	{
	}
	finally
	{
		GameUtil.commitWrite();
		try { s.close(); } catch (Exception ex2) { ex2.getMessage(); }
	}
 }

 private static void clearRecords()
 {
	bestStreak = 0;
	bestStreakName = null;
	fewestRounds = 0;
	fewestRoundsName = null;
	biggestPot = 0;
	biggestPotName = null;
	bestLosingHand = 0;
	bestLosingHandName = null;
	bestLosingHandDice = null;
	bestTurn = 0;
	bestTurnName = null;
	mostBusts = 0;
	mostBustsName = null;
	allDiceHits = 0;
	allDiceHitsName = null;
	oneDieHits = 0;
	oneDieHitsName = null;
 }

 /**
  * Writes each record value and, when non-zero, its strings, in the order handleMenuAction reads
  * them; the write is committed on success and on failure.
  */
 public static void saveRecords()
 {
	GameUtil.beginSlot(2);
	DataOutputStream s = GameUtil.openOutput(2);
	try
	{
		s.writeInt(bestStreak);
			if(bestStreak != 0) s.writeUTF(bestStreakName);
		s.writeInt(fewestRounds);
			if(fewestRounds != 0) s.writeUTF(fewestRoundsName);
		s.writeInt(biggestPot);
			if(biggestPot != 0) s.writeUTF(biggestPotName);
		s.writeInt(bestLosingHand);
			if(bestLosingHand != 0)
			{
				s.writeUTF(bestLosingHandName);
				s.writeUTF(bestLosingHandDice);
			}
		s.writeInt(bestTurn);
			if(bestTurn != 0) s.writeUTF(bestTurnName);
		s.writeInt(mostBusts);
			if(mostBusts != 0) s.writeUTF(mostBustsName);
		s.writeInt(allDiceHits);
			if(allDiceHits != 0) s.writeUTF(allDiceHitsName);
		s.writeInt(oneDieHits);
			if(oneDieHits != 0) s.writeUTF(oneDieHitsName);
		GameUtil.commitWrite();
	}
	catch(Exception ex)
	{
		GameUtil.commitWrite();
	}
	finally
	{
		try { s.close(); } catch (Exception ex2) { ex2.getMessage(); }
	}
 }

 /**
  * Handles command values below 0x1000; index is the menu item or dir passed along with the
  * command.
  */
 public static void handleAction(int action, int index)
 {
	switch(action)
	{
		case 6:
		{
			// After loading type 7 the loader runs 15617 = 0x3D01, screen 3329.
			startLoading(7, 0, 15617);
			return;
		}
		case 8:
		case 9:
		{
			clearStack();
			startLoading(1, 0, 16384);
			return;
		}
		case 10:
		{
			switch(gameMode)
			{
				// 8195 to 8198 are 0x2003 to 0x2006, so modes 1 to 4 load types 3 to 6.
				case 1: startTransition(1, 8195); return;
				case 2: startTransition(1, 8196); return;
				case 3: startTransition(1, 8197); return;
				case 4: startTransition(1, 8198); break;
				default: break;
			}
			return;
		}
		case 11:
		{
			String s;
			if(MenuScreen.infoType == 2) s = MenuScreen.subMenuUrls[index];
			else s = MenuScreen.appTitle;
			if(MenuScreen.openUrl(s))
			{
				handleCommand(4100, 0);
				return;
			}
			break;
		}
		case 12:
		{
			pushScreen(new MenuScreen(36));
			return;
		}
		case 13:
		{
			clearRecords();
			saveRecords();
			topScreen().refresh(false);
			return;
		}
		case 14:
		{
			saveNames();
			dispatchToTop(3, -1, true);
			return;
		}
		case 15:
		{
			saveNames();
			dispatchToTop(5, -1, true);
			return;
		}
		case 16:
		{
			StringBuffer newName = new StringBuffer();
			// Each nameLetters entry picks one character; index 0 is the space added by command
			// 6145.
			for(int i = 0; i < nameLetters.length; ++i) newName = newName.append(nameChars[nameLetters[i]]);
			playerNames[nameIndex] = newName.toString().trim();
			if(playerNames[nameIndex].length() == 0)	// fall back to the default name
			{
				playerNames[nameIndex] = GameUtil.getText(276 + nameIndex);
			}
			saveNames();
			topScreen().goBack();
			return;
		}
		case 17:
		{
			selectedIndex = index;
			switch(gameMode)
			{
				// Mode 1 loads type 3 and then runs 12545, screen 257.
				case 1: startLoading(3, 0, 12545); return;
				case 3: startLoading(5, 0, 13057); return;
				case 4: startLoading(6, 0, 13313); break;
				default: break;
			}
			return;
		}
		case 18:
		{
			switch(gameMode)
			{
				case 1:
				{
					goal = index;
					dispatchToTop(6, -1, true);
					return;
				}
				case 3:
				{
					goal = index;
					dispatchToTop(12, -1, true);
					break;
				}
				case 4:
				{
					goal = index;
					dispatchToTop(6, -1, true);
					return;
				}
				default: break;
			}
			return;
		}
		case 19:
		{
			stakeSetting = index;
			switch(gameMode)
			{
				case 2: startLoading(4, 0, 12801); break;
				default: break;
			}
			return;
		}
		case 20:
		{
			forbiddenFace = index;
			dispatchToTop(11, -1, true);
			return;
		}
		case 21:
		{
			exactFinish = true;
			dispatchToTop(6, -1, true);
			return;
		}
		case 22:
		{
			exactFinish = false;
			dispatchToTop(6, -1, true);
			return;
		}
		case 23:
		{
			gameMode = index;
			switch(index)
			{
				case 1: dispatchToTop(8, -1, true); return;
				case 2: dispatchToTop(13, -1, true); return;
				case 3: dispatchToTop(10, -1, true); return;
				case 4: dispatchToTop(9, -1, true); break;
				default: break;
			}
			return;
		}
		case 24:
		{
			dispatchToTop(7, -1, true);
			return;
		}
		case 25:
		{
			GameScreen3.keepDice();
			popScreen();
			return;
		}
		case 26:
		{
			GameScreen3.raiseBid();
			return;
		}
		case 27:
		{
			GameScreen3.skipTurn();
			popScreen();
			return;
		}
		case 28:
		{
			GameScreen3.toggleInfo();
			return;
		}
		case 29:
		{
			GameScreen.openResults();
			return;
		}
		case 30:
		{
			GameScreen.showMenu();
			return;
		}
		case 31:
		{
			// Afterwards byte 1 is 1 exactly when byte 4 is non-zero and byte 2 when byte 5 is; if
			// both were zero, both become 100 and both flags 1.
			setSaveByte(0, 0);
			if((getSaveByte(4) == 0) && (getSaveByte(5) == 0))
			{
				setSaveByte(1, 1);
				setSaveByte(2, 1);
				setSaveByte(4, 100);
				setSaveByte(5, 100);
			}
			else
			{
				if(getSaveByte(4) != 0) setSaveByte(1, 1);
				else setSaveByte(1, 0);
				if(getSaveByte(5) != 0) setSaveByte(2, 1);
				else setSaveByte(2, 0);
			}
			if(topScreen() != null)
			{
				topScreen().goTo(0, false);
				return;
			}
			break;
		}
		case 32:
		{
			setSaveByte(0, 1);
			setSaveByte(1, 0);
			setSaveByte(2, 0);
			setSaveByte(4, 0);
			setSaveByte(5, 0);
			if(topScreen() != null) topScreen().goTo(0, false);
			break;
		}
		default: break;
	}
 }

 /**
  * Draws the current game screen: the 256 group is drawn here with its soft-key sprites and text
  * lines, other groups delegate to their classes, and screen 1 adds its text page afterwards.
  */
 private static void paintScreen(Graphics g)
 {
	switch(screenId & 0xF00)
	{
		case 256:
		{
			switch(screenId)
			{
				case 258:
				{
					GameScreen2.paintBackground(g);
					// radius is 64 times the width; dividing by the elapsed time and 65536 (the
					// cosine scale) makes sprite 55 spiral in: at width 240, elapsed 1000 and a
					// full cosine the offset is 15 px.
					int radius = GameUtil.screenWidth << 6;
					int elapsed = time - lastInputTime;
					int dx = radius * GameUtil.cosine(elapsed / 2) / elapsed / 65536;
					int dy = radius * GameUtil.sin(elapsed / 2) / elapsed / 65536;
					GameUtil.drawSprite(g, dx + GameUtil.screenWidth / 2, dy + GameUtil.screenHeight / 2, 55);
					break;
				}
				case 259:
				case 260:
				{
					GameScreen2.paintBackground(g);
					GameScreen2.player.draw(g);
					GameScreen2.opponent.draw(g);
					GameScreen2.leftPanel.draw(g);
					GameScreen2.leftBanner.draw(g);
					GameScreen2.rightBanner.draw(g);
					GameScreen2.overlay.draw(g);
					GameScreen2.paintForeground(g);
					GameScreen2.player.drawScrollBox(g, 0);
					break;
				}
				case 261:
				{
					if(getScreenId() == 261)
					{
						GameScreen2.paintBackground(g);
						GameScreen2.player.draw(g);
						GameScreen2.opponent.draw(g);
						GameScreen2.leftPanel.draw(g);
						GameScreen2.leftBanner.draw(g);
						GameScreen2.rightBanner.draw(g);
						GameScreen2.backdrop.draw(g);
						GameScreen2.overlay.draw(g);
						GameScreen2.paintForeground(g);
						GameScreen2.player.drawTextBox(g);
					}
					break;
				}
				case 262:
				{
					GameScreen2.paintGrid(g);
					for(int i = 0; i < GameScreen2.player.items.length; ++i) GameScreen2.player.items[i].drawIcon(g);
					for(int i = 0; i < GameScreen2.player.items.length; ++i) GameScreen2.player.items[i].draw(g);
					for(int i = 0; i < GameScreen2.player.items.length; ++i) GameScreen2.player.items[i].drawEffect(g);
					if(!AccelerometerReader.triggered) paintOverlay(g);
					break;
				}
				case 263:
				{
					GameScreen2.paintGrid(g);
					GameScreen2.paintPlayers(g);
					break;
				}
				case 264:
				{
					GameScreen2.paintGrid(g);
					GameScreen2.paintPlayers(g);
					GameScreen2.rightPanel.draw(g);
					break;
				}
				case 265:
				{
					GameScreen2.paintGrid(g);
					GameScreen2.rightPanel.draw(g);
					break;
				}
				case 266:
				case 268:
				{
					GameScreen2.paintBackground(g);
					GameScreen2.player.draw(g);
					GameScreen2.opponent.draw(g);
					GameScreen2.rightPanel.draw(g);
					GameScreen2.leftPanel.draw(g);
					GameScreen2.leftBanner.draw(g);
					GameScreen2.rightBanner.draw(g);
					GameScreen2.paintForeground(g);
					break;
				}
				case 267:
				{
					GameScreen2.paintBackground(g);
					GameScreen2.player.draw(g);
					GameScreen2.opponent.draw(g);
					GameScreen2.paintForeground(g);
					GameScreen2.rightPanel.draw(g);
					GameScreen2.leftPanel.draw(g);
					GameScreen2.leftBanner.draw(g);
					GameScreen2.rightBanner.draw(g);
					GameScreen2.player.drawTextBox(g);
					break;
				}
				case 269:
				{
					GameScreen2.paintBackground(g);
					GameScreen2.player.draw(g);
					GameScreen2.opponent.draw(g);
					GameScreen2.overlay.draw(g);
					GameScreen2.paintForeground(g);
					break;
				}
				case 270:
				case 273:
				{
					GameScreen2.paintBackground(g);
					GameScreen2.player.draw(g);
					GameScreen2.opponent.draw(g);
					GameScreen2.paintForeground(g);
					break;
				}
				case 271:
				{
					GameScreen2.paintBackground(g);
					GameScreen2.winner.draw(g);
					GameScreen2.overlay.draw(g);
					GameScreen2.paintForeground(g);
					if((time - lastInputTime > 1500) && (topScreen() == null)) GameScreen2.winner.drawTextBox(g);
					break;
				}
				case 272:
				{
					GameScreen2.paintBackground(g);
					GameScreen2.winner.draw(g);
					GameScreen2.overlay.draw(g);
					GameScreen2.paintForeground(g);
					break;
				}
				default: break;
			}

			// soft key labels
			if(topScreen() == null)
			{
				// The soft-key sprites are drawn only when no menu covers the screen.
				int rightX = GameUtil.screenWidth - 16 - GameUtil.spriteWidth(7);
				int bottom = GameUtil.screenHeight;
				switch(getScreenId())
				{
					case 257:
					case 262:
					case 263:
					case 264:
					case 266:
					case 269:
					case 270:
					{
						GameUtil.drawSprite(g, rightX, bottom, 7, 4);
						break;
					}
					case 259:
					{
						if(GameScreen2.selectedSide != 0 && GameScreen2.player.isHuman())
						{
							GameUtil.drawSprite(g, 16, bottom, 7, 0);
							// Sprite 52 switches frame every 400 ms.
							GameUtil.drawSprite(g, GameUtil.screenWidth / 2, GameUtil.screenHeight, 52, time / 400 % 2);
						}
						GameUtil.drawSprite(g, rightX, bottom, 7, 4);
						break;
					}
					case 261:
					{
						GameUtil.drawSprite(g, 16, bottom, 7, 0);
						if(GameScreen2.player.isHuman())
						{
							GameUtil.drawSprite(g, rightX, bottom, 7, 2);
							break;
						}
						GameUtil.drawSprite(g, rightX, bottom, 7, 4);
						break;
					}
					default:
					{
						GameUtil.drawSprite(g, 16, bottom, 7, 0);
						GameUtil.drawSprite(g, rightX, bottom, 7, 4);
						break;
					}
				}
			}

			if(getScreenId() == 258)
			{
				if(GameScreen2.bottomLines != null)
				{
					// Centres the lines on 3/4 height: three 20 px lines start 30 px above it.
					int y = GameUtil.lineHeight(5) * GameScreen2.bottomLines.length / -2 + GameUtil.screenHeight * 3 / 4;
					for(int i = 0; i < GameScreen2.bottomLines.length; ++i)
					{
						GameUtil.drawText(g, GameUtil.screenWidth / 2, y, GameScreen2.bottomLines[i], 5, 17, 1, GameUtil.getColor(23), GameUtil.getColor(24));
						y += GameUtil.lineHeight(5);
					}
				}
				// Screen 258 shows only its bottom lines, so this ends the 256 group early.
				break;
			}
			if(GameScreen2.topLines != null)
			{
				int y = GameUtil.lineHeight(5) * GameScreen2.topLines.length / -2 + GameUtil.screenHeight / 4;
				for(int i = 0; i < GameScreen2.topLines.length; ++i)
				{
					GameUtil.drawText(g, GameUtil.screenWidth / 2, y, GameScreen2.topLines[i], 5, 17, 1, GameUtil.getColor(25), GameUtil.getColor(26));
					y += GameUtil.lineHeight(5);
				}
			}
			if(GameScreen2.bottomLines != null)
			{
				int y = GameUtil.lineHeight(5) * GameScreen2.bottomLines.length / -2 + GameUtil.screenHeight * 3 / 4;
				for(int i = 0; i < GameScreen2.bottomLines.length; ++i)
				{
					GameUtil.drawText(g, GameUtil.screenWidth / 2, y, GameScreen2.bottomLines[i], 5, 17, 1, GameUtil.getColor(27), GameUtil.getColor(28));
					y += GameUtil.lineHeight(5);
				}
			}
			break;
		}
		case 512:
		{
			GameScreen3.drawFrame(g);
			break;
		}
		case 768:
		{
			GameScreen.paint(g);
			break;
		}
		case 1024:
		{
			BattleScene.render(g);
			break;
		}
		case 3328:
		{
			// Tiles one sprite on the left half and another on the right, then a divider column
			// down the middle.
			for(int y = 0; y < GameUtil.screenHeight; y += GameUtil.spriteHeight(174))
			{
				for(int x = 0; x < GameUtil.screenWidth / 2; x += GameUtil.spriteWidth(174))
				{
					GameUtil.drawSprite(g, x, y, 174);
				}
				for(int x = GameUtil.screenWidth / 2; x < GameUtil.screenWidth; x += GameUtil.spriteWidth(175))
				{
					GameUtil.drawSprite(g, x, y, 175);
				}
			}
			for(int y = 0; y < GameUtil.screenHeight; y += GameUtil.spriteHeight(176))
			{
				GameUtil.drawSprite(g, GameUtil.screenWidth / 2, y, 176);
			}
			GameUtil.drawSprite(g, GameUtil.screenWidth / 2, GameUtil.screenHeight / 2, 177);
			if(Assets.dice != null)
			{
				for(int i = 0; i < Assets.dice.length; ++i) Assets.dice[i].drawIcon(g);
				for(int i = 0; i < Assets.dice.length; ++i) Assets.dice[i].draw(g);
				for(int i = 0; i < Assets.dice.length; ++i) Assets.dice[i].drawEffect(g);
			}
			if(getScreenId() != 3331 && !AccelerometerReader.triggered)
			{
				paintOverlay(g);
			}
			if(getScreenId() == 3331 && time - lastInputTime > 1000 && time / 200 % 2 == 0)	// blinking hint
			{
				if(Assets.hintLines != null)
				{
					int y = GameUtil.screenHeight - GameUtil.lineHeight(1) * Assets.hintLines.length;
					for(int i = 0; i < Assets.hintLines.length; ++i)
					{
						GameUtil.drawText(g, GameUtil.screenWidth / 2, y, Assets.hintLines[i], 1, 17, 1, GameUtil.getColor(23), GameUtil.getColor(24));
						y += GameUtil.lineHeight(1);
					}
				}
			}
			int rightX = GameUtil.screenWidth - 16 - GameUtil.spriteWidth(7);
			if(getScreenId() != 3331)
			{
				GameUtil.drawSprite(g, 16, GameUtil.screenHeight, 7, 0);
			}
			else
			{
				GameUtil.drawSprite(g, 16, GameUtil.screenHeight, 7, 1);
			}
			GameUtil.drawSprite(g, rightX, GameUtil.screenHeight, 7, 4);
			break;
		}
		default: break;
	}
	switch(getScreenId())
	{
		case 1:
		{
			MenuScreen.paintPage(g);
			break;
		}
		default: break;
	}
 }

 /**
  * A positive type plays sound 3 and gives 0 frames; any other type gives 10 frames for the
  * fade-in.
  */
 private static int transitionLength(int type)
 {
	int length = 0;
	if(type > 0)
	{
		GameUtil.playSound(3);
	}
	else length = 10;
	return length;
 }

 /**
  * Needs the text tables loaded: the pause key name comes from action 1's first key and is
  * substituted into text 274 through the "pause_key" entry in pendingItems.
  */
 public static void loadOverlayTexts()
 {
	pauseTitleLines = GameUtil.wrapText(GameUtil.getText(273), GameUtil.getFont(5), GameUtil.screenWidth);
	final int actionKey[] = actionTable[1];
	// The length check makes sure row 1 has a key; otherwise text 0 is used.
	pendingItems.put("pause_key", GameUtil.getText(3 < actionKey.length ? keyCodes[(actionKey[3] << 1) + 1] : 0));
	pauseLines = GameUtil.wrapText(GameUtil.formatText(GameUtil.getText(274), pendingItems),
	  GameUtil.getFont(1), GameUtil.screenWidth);
	loadingLines = GameUtil.wrapText(GameUtil.getText(267), GameUtil.getFont(0), GameUtil.screenWidth);
 }

 private static void paintBackground(Graphics g)
 {
	// random horizontal bands of tiles
	GameUtil.setTime(System.currentTimeMillis()/100L);
	// Bands start at a random height in the top quarter; the step comes from randomRange over
	// bandHeight plus a tenth of the screen and a quarter of the screen.
	for(int x, y, bandHeight, j = GameUtil.randomInt(GameUtil.screenHeight/4); j < GameUtil.screenHeight; j += GameUtil.randomRange(bandHeight+GameUtil.screenHeight / 10,GameUtil.screenHeight/4))
	{
		bandHeight = GameUtil.randomRange(1,GameUtil.spriteHeight(32)<<1);
		x = -GameUtil.randomInt(GameUtil.spriteWidth(32));
		y = -GameUtil.randomInt(GameUtil.spriteHeight(32));
		// The clip limits each band's tiles to its rows.
		g.setClip(0,j,GameUtil.screenWidth,bandHeight);
		for(int tileX=x;tileX<GameUtil.screenWidth;tileX+=GameUtil.spriteWidth(32))
		{
			for( int tileY=y;tileY<j+bandHeight;tileY+=GameUtil.spriteHeight(32))
			{
				GameUtil.drawSprite(g,tileX,tileY,32);
			}
		}
	}
	GameUtil.resetClip(g);
 }

 /**
  * Once a tilt triggered and 120 ms passed since Ball.timeMark, tilt input is switched off and
  * nextScreen starts; while the dice are mostly stuck the mark is refreshed, so the wait restarts.
  */
 public static void checkSprites(Ball[] balls, int nextScreen)
 {
	if(AccelerometerReader.triggered && time - Ball.timeMark > 120)
	{
		AccelerometerReader.enabled = false;
		setScreen(nextScreen);
		return;
	}
	if(Ball.mostlyStuck(balls)) Ball.timeMark = time;
 }

 /**
  * Save byte 9, then byte 8, selects which sprites bob on screen; cosine values are divided by
  * 65536, so sprite 45 with height 40 moves by up to 40/8 = 5 px.
  */
 public static void paintOverlay(Graphics g)
 {
	if(getSaveByte(9) == 1)
	{
		GameUtil.drawSprite(g,GameUtil.screenWidth/2,GameUtil.screenHeight/2+GameUtil.cosine(time/2)*GameUtil.spriteHeight(45)/8/65536,45);
		GameUtil.drawSprite(g,GameUtil.screenWidth/2+GameUtil.cosine((time<<1)/3)*GameUtil.spriteHeight(46)/3/65536,
		  GameUtil.screenHeight/2+GameUtil.cosine(time*5/4)*GameUtil.spriteHeight(46)/3/65536,46);
		return;
	}
	if(getSaveByte(8) == 1)
	{
		GameUtil.drawSprite(g,GameUtil.screenWidth/2,GameUtil.screenHeight/2+GameUtil.cosine(time/3)*GameUtil.spriteHeight(44)/2/65536,44,time/100%3);
		return;
	}
	GameUtil.drawSprite(g,GameUtil.screenWidth/4,GameUtil.screenHeight/2+GameUtil.cosine(time/2)*GameUtil.spriteHeight(45)/8/65536,45);
	GameUtil.drawSprite(g,GameUtil.screenWidth/4+GameUtil.cosine((time<<1)/3)*GameUtil.spriteHeight(46)/3/65536,
	  GameUtil.screenHeight/2+GameUtil.cosine(time*5/4)*GameUtil.spriteHeight(46)/3/65536,46);
	GameUtil.drawSprite(g,GameUtil.screenWidth*3/4,GameUtil.screenHeight/2+GameUtil.cosine(time/3)*GameUtil.spriteHeight(44)/2/65536,44,time/100%3);
 }

 /**
  * Called once from startApp; sets the frame timing base and the shared instance.
  */
 public void init()
 {
	lastFrameTime = System.currentTimeMillis();
	frameStart = System.currentTimeMillis();
	instance = this;
 }
}
