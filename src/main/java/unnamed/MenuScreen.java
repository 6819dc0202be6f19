/*
 * Builds, navigates and paints scrollable menu screens made of typed int-array items, plus a
 * separate page viewer loaded from a resource. loadScripts reads every screen's item list once.
 * loadScreen appends a script's item arrays and soft-key entries to the instance, runAction adds
 * or removes screen-specific items, and layout measures heights, the viewport and the initial
 * focus. handleKey changes the focus, item values or the scroll target, while paintBackground,
 * paintScreen and paintMenu draw each frame and ease scrollPos toward scrollTarget. Static fields
 * carry the draw rectangle, the focused-text cache and the page data between helpers, and a
 * history stack lets goBack rebuild earlier screens.
 */
package unnamed;

import game2.HG;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Stack;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {

    // -----------------------------------------------------------------
    // Key codes handled by handleKey / handleMenuKey
    // -----------------------------------------------------------------
    private static final int KEY_UP         = 2;
    private static final int KEY_LEFT       = 3;
    private static final int KEY_RIGHT      = 4;
    private static final int KEY_DOWN       = 5;
    private static final int KEY_FIRE       = 6;
    private static final int KEY_SOFT_LEFT  = 7;
    private static final int KEY_SOFT_RIGHT = 8;

    // -----------------------------------------------------------------
    // Item type constants
    // -----------------------------------------------------------------
    private static final int ITEM_TEXT_PLAIN    = 101;
    private static final int ITEM_TEXT          = 102;
    private static final int ITEM_TEXT_CENTER   = 103;
    private static final int ITEM_IMAGE         = 104;
    private static final int ITEM_BAR           = 105;

    private static final int ITEM_OPTION_WRAPPED = 201;
    private static final int ITEM_BUTTON        = 202;
    private static final int ITEM_TOGGLE        = 203;
    private static final int ITEM_LEVEL_SLIDER  = 204;
    private static final int ITEM_PLAYER        = 205;
    private static final int ITEM_PLAYER_NICK   = 206;
    private static final int ITEM_NAME_ENTRY    = 207;
    private static final int ITEM_COUNTER       = 208;

    // Item types above 200 can take the focus
    private static boolean isFocusable(int type) {
        if (type > 200) {
            return true;
        }
        return false;
    }

    // -----------------------------------------------------------------
    // Screen ids with special handling
    // -----------------------------------------------------------------
    private static final int SCREEN_MAIN_MENU        = 0;
    private static final int SCREEN_PLAYER_NAMES   = 3;
    private static final int SCREEN_DICE_ROLLER       = 7;
    private static final int SCREEN_LINK_LIST    = 40;

    /**
     * Index into scripts; -1 marks a screen built by hand with addItem, which refresh re-measures
     * instead of reloading from a script.
     */
    public int screen = -1;   // screen id
    /**
     * Taken from the first script entry and switched on by layout, paintBackground, paintScreen
     * and paintMenu; initState sets it to 1 before a script overrides it.
     */
    public int layout = -1;   // layout style of the screen
    /**
     * Argument given to pushScreen; it is saved with the screen id in each history entry and
     * handed back to loadScreen by goBack.
     */
    private int screenArg = -1;
    /**
     * Opaque value carried in history entries: loadScreen stores whatever it holds when pushing,
     * and goBack restores it after the screen is rebuilt.
     */
    private Object savedState = null;

    /**
     * Cleared by layouts 4, 5 and 6 and set by layout 8 and the default; layout 7 and initState
     * leave whatever value it already had.
     */
    public boolean opaque = true;
    private int contentHeight;   // total pixel height of all items
    private int topMargin;
    private int leftMargin;
    private int rightMargin;
    public int softKeyHeight;   // bottom band reserved for the soft keys
    // Viewport (derived from the margins)
    private int viewTop;
    /**
     * Recomputed by layout: viewLeft and viewRight sit 2 pixels inside the side margins, viewTop 4
     * pixels below topMargin, and viewBottom at the top of the soft-key band.
     */
    private int viewLeft;
    private int viewRight;
    private int viewBottom;
    private int viewWidth;
    private int viewHeight;

    // Scroll state
    private boolean isAnimating;    // scrollPos has not reached scrollTarget yet
    private boolean canScrollDown;  // content continues below — show down-arrow hint
    private boolean canScrollUp;    // content continues above — show up-arrow hint

    // Soft-key state
    private int leftIconFrame;      // sprite frame for the left soft key
    private int leftCommand;        // left soft-key command, -1 = hidden, 4102 = activate the focused item
    private int leftCommandArg;     // second argument passed with the left soft-key command
    private int rightIconFrame;     // sprite frame for the right soft key
    public int rightCommand;        // right soft-key command, -1 = hidden
    private int rightCommandArg;    // second argument passed with the right soft-key command
    private int fireCommand;        // command sent on fire instead of activating an item, -1 = none
    /**
     * Must be a valid index whenever scrollTo, handleKey or paintMenu run, since each reads
     * items[selectedIndex]; initState sets -1 and layout replaces it before its scrollTo call.
     */
    private int selectedIndex;      // focused item
    /**
     * Content y coordinate that paintScreen places at the vertical middle of the viewport;
     * scrollTo keeps it between viewHeight/2 and contentHeight - viewHeight/2.
     */
    private int scrollTarget;       // desired scroll position
    /**
     * layout, goBack and refresh assign it directly so a rebuilt screen appears without an easing
     * animation.
     */
    private int scrollPos;          // rendered scroll position, animated toward scrollTarget

    // Item storage. items[i] = {type, height, flags, payload...}
    public int itemCount;
    /**
     * Bit 0 of field 2 marks an item disabled. Entries are the arrays passed to addItem or
     * insertItem, for script items the arrays inside scripts, so heights and values written here
     * persist into later loads of the same screen.
     */
    private int[][] items;
    private int[] itemOffsets; // [i] = cumulative height of items 0..i-1 (length itemCount+1)

    // Per-item prepared data: {raw text, wrapped lines} for text items,
    // the formatted string for counters, null otherwise.
    private Object[] itemData;

    // Already invoked layout()?
    private boolean laidOut;

    /**
     * Each entry is Object[]{screen id, screen argument, selected index, savedState}. The stack is
     * created on the first push and initState never clears it, so it survives every loadScreen.
     */
    private Stack history = null;

    // -----------------------------------------------------------------
    // Geometry of the item currently being painted, shared with the
    // per-item draw helpers.
    // -----------------------------------------------------------------
    public static int drawX;
    /**
     * paintScreen sets these to the current item's rectangle before paintItem; paintFrame and the
     * per-type branches then move drawX and drawY and shrink drawWidth and drawHeight to push text
     * past frames, portraits and toggles.
     */
    public static int drawY;
    public static int drawMidY;
    public static int drawWidth;
    public static int drawHeight;

    // -----------------------------------------------------------------
    // Screen scripts loaded from "/mt":
    //   scripts[screen][0] = {style}
    //   scripts[screen][1..N] = items and soft-key entries
    // -----------------------------------------------------------------
    public static int[][][] scripts = null;

    // Cached layout of the focused text item
    public static int[] textCache      = null;
    /**
     * Cleared by scrollTo, by the up and down keys and on every frame in which scrolling is still
     * moving, so drawTextItem rebuilds textCache once the focused item comes to rest.
     */
    public static boolean textCached    = false;

    // -----------------------------------------------------------------
    // Data loaded from "/mi"
    // -----------------------------------------------------------------
    public static int titleId;
    /**
     * -1 when /mi is absent, unreadable or holds an unknown type; runAction adds the main-menu
     * info button only when it is not -1, and type 2 gives that button a different command.
     */
    public static int infoType = -1;
    public static String appTitle;

    public static int pageCount;
    /**
     * Zero-based; loadPage turns it into a one-based image name, and handleMenuKey wraps it at
     * both ends.
     */
    public static int pageIndex;
    public static String[] pageLabels, pageTexts, pageUrls;

    /**
     * A single horizontal strip of six equal cells: iconWidth is a sixth of its width and
     * drawSoftIcon shows one cell by index.
     */
    public static Image softKeyIcons;
    public static int iconWidth, iconHeight;

    // Current page
    public static Image pageImage;
    public static int pageImageWidth, pageImageHeight;
    public static int pageImageX, pageImageY;  // top-left of the centered page image
    public static int pageFont;
    public static String[] wrappedLines;
    /**
     * Text box below the page image. scrollOffset counts pixels; updateTextPages raises it and
     * loadPage resets it to 0.
     */
    public static int textTop, textLeft, textWidth, textHeight, scrollOffset;

    /**
     * Filled from /mi only for info type 2. A positive count adds one entry per submenu to the
     * link-list screen and makes page navigation pass through that screen at either end.
     */
    public static int subMenuCount;
    public static int[] subMenuIds;
    public static String[] subMenuUrls;

    /**
     * Read only for info type 2; paintMenu draws it centred at the top in layout 3.
     */
    public static Image splashImage;
    public static int splashWidth, splashHeight;

    /**
     * Six colours read from /mi: [0] page background, [1] page text, [2] layout-3 background, [3]
     * unselected link-list text, [4] and [5] selected link-list text and outline.
     */
    public static int[] colors;

    /**
     * Reads /mt only while scripts is null, so every MenuScreen shares one copy. Format: a
     * screen-count byte; per screen a style byte that becomes layout and an entry-count byte; per
     * entry a length byte, a type byte and length-3 ints stored from index 3. An exception is
     * printed and keeps the screens read up to that point; the catch around close also absorbs a
     * stream that never opened.
     */
    public static void loadScripts() {
        if (scripts == null) {
            DataInputStream in = null;

            try {
                in = new DataInputStream(GameUtil.openResource("/mt"));

                int screens = in.readByte();
                scripts = new int[screens][][];

                for (int i = 0; i < screens; i++) {
                    int styleArgs = in.readByte();
                    int itemCount = in.readByte();

                    scripts[i] = new int[itemCount + 1][];
                    scripts[i][0] = new int[]{styleArgs};

                    for (int j = 1; j <= itemCount; j++) {
                        int itemLen = in.readByte();
                        scripts[i][j] = new int[itemLen];
                        // The type is masked to 0..255 because item types such as 201 exceed the
                        // range of a signed byte.
                        scripts[i][j][0] = in.readByte() & 0xFF;
                        // fields 1 and 2 are filled in at runtime
                        for (int k = 3; k < itemLen; k++) {
                            scripts[i][j][k] = in.readInt();
                        }
                    }
                }

            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                try {
                    in.close();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Creates an empty screen with id -1; items can then be added with addItem and measured by
     * layout(false), and refresh on such a screen re-measures rather than reloading a script.
     */
    public MenuScreen() {
        initState();
    }

    /**
     * Construct a built-in screen by id.
     */
    public MenuScreen(int screenId) {
        // Loads the script and per-screen setup for screenId without recording history.
        loadScreen(screenId, -1, false);
    }

    /**
     * Resets per-screen state, including an 8-slot item array and layout style 1. history, screen,
     * screenArg, savedState, opaque and the soft-key arguments are left alone, which is why
     * loadScreen can push history first and set the screen fields afterwards.
     */
    private void initState() {
        topMargin = 0;
        leftMargin = 0;
        rightMargin = 0;
        softKeyHeight = 0;
        viewWidth = 0;
        viewHeight = 0;
        canScrollDown = false;
        canScrollUp = false;
        leftIconFrame = 0;
        leftCommand = -1;
        rightIconFrame = 0;
        rightCommand = -1;
        fireCommand = -1;
        selectedIndex = -1;
        scrollTarget = 0;
        scrollPos = 0;
        layout = 1;
        laidOut = false;
        itemCount = 0;
        items = new int[8][];
        textCached = false;
    }

    /**
     * Lay out the screen once: margins by layout style, item heights and
     * prepared data, scroll range and initial focus.
     */
    public final void layout(boolean first) {
        // Runs once per load: laidOut blocks repeats until refresh clears it or initState resets
        // it. With first true, itemData must already exist and its length becomes itemCount; with
        // false a fresh itemData sized to itemCount means buildText starts without cached text.
        if (!laidOut) {
            if (!first) {
                itemData = new Object[itemCount];
            } else {
                itemCount = itemData.length;
            }
            itemOffsets = new int[itemCount + 1];
            contentHeight = 0;
            // First pass: each style chooses the soft-key band, side margins and top margin.
            // Example, default style on a 240-pixel-wide screen: margins 20, so viewLeft 22,
            // viewRight 218 and viewWidth 196.
            switch (layout) {
                case 4:
                    softKeyHeight = GameUtil.spriteHeight(7) << 1;
                    leftMargin   = rightMargin = GameUtil.screenWidth  / 10;
                    topMargin    = 0;
                    opaque = false;
                    break;
                case 5:
                    leftMargin   = rightMargin = GameUtil.screenWidth  / 12;
                    topMargin    = GameUtil.screenHeight / 8;
                    softKeyHeight = GameUtil.spriteHeight(7) + GameUtil.spriteHeight(91) + 40;
                    opaque = false;
                    break;
                case 6:
                    softKeyHeight = Math.max(GameUtil.spriteHeight(7), GameUtil.spriteHeight(4));
                    leftMargin   = rightMargin = GameUtil.screenWidth  / 12;
                    topMargin    = GameUtil.screenHeight / 4;
                    opaque = false;
                    break;
                case 7:
                    softKeyHeight = Math.max(GameUtil.spriteHeight(7), GameUtil.spriteHeight(4));
                    leftMargin   = rightMargin  = GameUtil.screenWidth  / 12;
                    topMargin     = GameUtil.spriteHeight(0);
                    break;
                case 8:
                    softKeyHeight = GameUtil.spriteHeight(7) << 1;
                    leftMargin   = rightMargin = GameUtil.screenWidth / 12;
                    topMargin     = 0;
                    opaque = true;
                    break;
                default:
                    softKeyHeight = Math.max(GameUtil.spriteHeight(7), GameUtil.spriteHeight(4));
                    leftMargin   = rightMargin  = (GameUtil.screenWidth  / 12);
                    topMargin    = GameUtil.spriteHeight(0);
                    opaque = true;
                    break;
            }
            // screen 3 drops the rows of unused player slots
            if (screen == SCREEN_PLAYER_NAMES) {
                // Player rows start at item 2, and each removal shifts later rows up one, so
                // removed, counted downward, corrects the index. Example, slots 1 and 2 unused:
                // i=1 removes item 3, then i=2 removes item 2+2-1 = 3 again, the row that moved
                // up.
                int removed = 0;
                for (int i = 0; i < HG.playerTypes.length; i++) {
                    if (HG.playerTypes[i] == -1) {
                        removeItem(i + 2 + removed);
                        removed--;
                    }
                }
            }
            // First viewport pass; layouts 4 and 8 redo it below once the content height is known.
            viewTop = topMargin + 4;
            viewLeft = leftMargin + 2;
            viewRight = GameUtil.screenWidth - rightMargin - 2;
            viewBottom = GameUtil.screenHeight - softKeyHeight;
            viewWidth = viewRight - viewLeft;
            viewHeight = viewBottom - viewTop;
            // Measure each item and keep its prepared data in itemData[i].
            for (int i = 0; i < itemCount; i++) {
                // it[1] becomes the item height in pixels; text items keep {raw text, wrapped
                // lines} in itemData and counters keep their formatted string.
                int[] it = items[i];
                Object objPayload = null;
                switch (it[0]) {
                    case ITEM_TEXT_PLAIN:
                        // Wrapped 10 pixels narrower than the viewport in the font from field 5;
                        // the extra 10 pixels of height outside layout 2 pay for the 5-pixel top
                        // padding and box that paintItem adds there.
                        objPayload = buildText(i, GameUtil.getText(it[3]), it[5], viewWidth - 10);
                        it[1] = textOf(objPayload).length * GameUtil.lineHeight(it[5]);
                        if (layout != 2) {
                            it[1] += 10;
                        }
                        break;
                    case ITEM_TEXT:
                        // Full viewport width in font 3, with no padding.
                        objPayload = buildText(i, GameUtil.getText(it[3]), 3, viewWidth);
                        it[1] = textOf(objPayload).length * GameUtil.lineHeight(3);
                        break;
                    case ITEM_TEXT_CENTER:
                        // The text comes from HG.describeAction with fields 5 and 3 and is wrapped
                        // in font 0.
                        objPayload = buildText(i, HG.describeAction(it[5], it[3]), 0, viewWidth - 10);
                        it[1] = textOf(objPayload).length * GameUtil.lineHeight(0);
                        break;
                    case ITEM_IMAGE:
                        it[1] = GameUtil.spriteHeight(it[3]);
                        break;
                    case ITEM_BAR:
                        // Bars take their height straight from field 3 and are used as vertical
                        // spacers, e.g. the 20- and 5-pixel bars added by runAction.
                        it[1] = it[3];
                        break;
                    case ITEM_OPTION_WRAPPED:
                    case ITEM_BUTTON:
                        // One font-3 line plus 3 pixels, then 8 more pixels that leave room for
                        // the frame paintFrame insets by.
                        it[1] = GameUtil.lineHeight(3) + 3;
                        it[1] += 8;
                        break;
                    case ITEM_TOGGLE:
                        it[1] = GameUtil.lineHeight(3) + 3;
                        it[1] += 8;
                        if (it[5] != -1) {
                            // Field 5 names a save slot whose byte becomes the toggle state in
                            // field 6; -1 keeps the state the script supplied.
                            it[6] = HG.getSaveByte(it[5]);
                        }
                        break;
                    case ITEM_LEVEL_SLIDER:
                        // Adds a 10-pixel track row and one pixel under the label row. Fields: [3]
                        // minimum, [4] maximum, [5] value loaded from save slot [6], [7] step, [8]
                        // number of steps.
                        it[1] = GameUtil.lineHeight(3) + 3;
                        it[1] += 8;
                        it[1] += 10;
                        it[1]++;
                        it[5] = HG.getSaveByte(it[6]);
                        // A zero step count is derived from the step; a nonzero count overrides
                        // the step. Example: range 0..100 with step 10 and count 0 gives count 10;
                        // count 4 gives step 25.
                        if (it[8] == 0) {
                            it[8] = (it[4] - it[3]) / it[7];
                        } else {
                            it[7] = (it[4] - it[3]) / it[8];
                        }
                        break;
                    case ITEM_PLAYER:
                    case ITEM_PLAYER_NICK:
                        // Row height is the portrait sprite 35 + slot, plus 8 pixels of frame
                        // room.
                        it[1] = GameUtil.spriteHeight(35 + it[3]);
                        it[1] += 8;
                        break;
                    case ITEM_NAME_ENTRY:
                        it[1] = GameUtil.lineHeight(5) + 3;
                        it[1] += 8;
                        break;
                    case ITEM_COUNTER: {
                        // Each counter records its value (field 6) under key field 4 in
                        // HG.pendingItems and adds it to HG.selectedIndex, which therefore
                        // accumulates the screen's total; its label, text field 3, is formatted
                        // with the "count" entry.
                        it[1] = GameUtil.lineHeight(3);
                        it[1] += 8;
                        HG.pendingItems.put(new Integer(it[4]), new Integer(it[6]));
                        HG.selectedIndex += it[6];
                        HG.pendingItems.put("count", String.valueOf(it[6]));
                        objPayload = GameUtil.formatText(GameUtil.getText(it[3]), HG.pendingItems);
                        break;
                    }
                    default:
                        break;
                }
                itemData[i] = objPayload;
            }
            // Add a right soft key for going back when there is history.
            if (rightCommand == -1 && (history != null && history.size() > 0)) {
                // A back key, command 4101 with icon frame 2, is added only when the script gave
                // no right command and history holds a screen to return to.
                rightCommand = 4101;
                rightIconFrame = 2;
            }

            // Offsets must exist before the overflow check and before scrollTo reads itemOffsets.
            updateOffsets();

            // Overflowing content starts at its top, so only the down hint is on until paintScreen
            // recomputes both hints.
            if (contentHeight > viewHeight) {
                canScrollDown = true;
                canScrollUp = false;
            }

            // Second margin/viewport pass: layouts 4 and 8 anchor the
            // content just above the soft-key band.
            switch (layout) {
                case 4:
                case 8:
                    // Example: screen height 320, soft-key band 40 and content 150 give topMargin
                    // 126, viewTop 130 and viewBottom 280; viewHeight becomes 155, five pixels
                    // more than the content. Taller content stops the margin at 5.
                    topMargin = Math.max(5, GameUtil.screenHeight - contentHeight - softKeyHeight - 4);
                    viewTop = topMargin + 4;
                    viewLeft = leftMargin + 2;
                    viewRight = GameUtil.screenWidth - rightMargin - 2;
                    viewBottom = GameUtil.screenHeight - softKeyHeight;
                    viewWidth = viewRight - viewLeft;
                    viewHeight = (viewBottom - viewTop) + 5;
                    break;
                case 5:
                    // Boxed layouts 5 and 6 shrink the viewport to short content so the box
                    // paintScreen draws hugs the items; the top edge stays where the first pass
                    // put it.
                    viewHeight = Math.min(contentHeight, viewHeight);
                    break;
                case 6:
                    viewHeight = Math.min(contentHeight, viewHeight);
                    break;
                default:
                    break;
            }

            // The dice roller's counters were summed while measuring, so the first focusable
            // item's enabled flag can now follow that total.
            switch (screen) {
                case SCREEN_DICE_ROLLER:
                    refreshCounter(this);
                    break;
                default:
                    break;
            }
            // After initState the selection is -1, so the first focusable item gets focus, or for
            // overflowing text the item a third of the viewport down.
            if (selectedIndex == -1) {
                selectedIndex = firstVisibleItem();
            }

            // scrollTo also chooses the left soft key for the focused item before the scroll
            // position is snapped.
            scrollTo(selectedIndex);
            // Start settled instead of sliding in from 0.
            scrollPos = scrollTarget;
            laidOut = true;
        }
    }

    /**
     * Re-run layout() and restore the cursor/scroll.
     */
    public final void refresh(boolean noReset) {
        // Remembers the selection and rendered scroll, rebuilds, then reapplies both; scrollTo
        // ignores an index past the rebuilt list. A scripted screen goes through loadScreen, which
        // reruns runAction with its side effects such as sounds or saves; a script-less screen is
        // only re-measured.
        int next   = selectedIndex;
        int scrollPos = this.scrollPos;
        if (screen == -1) {
            laidOut = false;
            layout(false);
        } else {
            loadScreen(screen, -1, false);
        }
        scrollTo(next);
        this.scrollPos = scrollPos;
    }

    /**
     * Loads the screen with no argument and without pushing a history entry.
     */
    public final void goTo(int screenId, boolean pushHistory) {
        loadScreen(screenId, -1, false);
    }

    /**
     * Load a built-in screen, pushing the current screen onto the history
     * stack first.
     */
    public final void pushScreen(int screenId, int arg) {
        // The current screen, its argument, selection and savedState are pushed so goBack can
        // rebuild them.
        loadScreen(screenId, arg, true);
    }

    /**
     * Full screen load: optionally push the current state onto the history,
     * reset the screen state, run the screen's script, then the per-screen
     * setup and layout().
     */
    public final void loadScreen(final int screenId, final int arg, final boolean pushHistory) {
        try {
            // The entry is pushed before initState wipes selectedIndex; a screen with id -1 leaves
            // no entry.
            int prevId = screen;
            if (pushHistory && prevId != -1) {
                if (history == null) history = new Stack<>();
                history.push(new Object[]{
                        new Integer(screen),
                        new Integer(screenArg),
                        new Integer(selectedIndex),
                        savedState});
            }
            // Runs before items are measured, because the dice roller's total must be 0 before
            // layout adds each counter's value.
            resetCounter(screenId);
            initState();
            screen = screenId;
            screenArg = arg;
            int[][] script;
            // Id -1 or a null script leaves only what runAction adds. Entries of type 100 or more
            // are items; type 1 and 2 set the left and right soft key from fields 3 (command), 4
            // (icon frame) and 5 (argument), and other types are skipped.
            if (screenId != -1 && (script = scripts[screenId]) != null) {
                layout = script[0][0];
                for (int i = 1; i < script.length; i++) {
                    int[] entry = script[i];
                    if (entry[0] >= 100) {
                        addItem(entry);
                    } else {
                        switch (entry[0]) {
                            case 1:
                                leftCommand = entry[3];
                                leftIconFrame = entry[4];
                                leftCommandArg = entry[5];
                                break;
                            case 2:
                                rightCommand = entry[3];
                                rightIconFrame = entry[4];
                                rightCommandArg = entry[5];
                                break;
                            default:
                                break;
                        }
                    }
                }
            }

            // runAction runs after the script items exist so it can insert around them, and before
            // layout so its own items are measured too.
            runAction(this, screenId);
            layout(false);
        } catch (Exception ignored) {
        }
    }

    /**
     * Rebuilds the popped screen without pushing, so going back does not refill the stack;
     * selection is reapplied through scrollTo and the scroll snapped to its target. With an empty
     * stack HG.popScreen is called instead.
     */
    public final void goBack() {
        if (history != null && history.size() > 0) {
            Object[] s = (Object[]) history.pop();
            loadScreen(((Integer) s[0]).intValue(),
                     ((Integer) s[1]).intValue(), false);
            scrollTo(((Integer) s[2]).intValue());
            savedState = s[3];
            scrollPos  = scrollTarget;
            return;
        }
        HG.popScreen();
    }

    /**
     * Builds a six-field option item whose activation sends command 11 with id as its argument; on
     * the link-list screen paintItem hands it to paintSoftItem, so no frame-style field at index 6
     * is read there.
     */
    private void addBlankItem(int unusedA, int textId, int unusedB, int id) {
        addItem(new int[]{
            ITEM_OPTION_WRAPPED, 0, 0,
            textId, 11, id
        });
    }

    /**
     * Append an item to the item list; heights and data are filled in by layout().
     */
    public final void addItem(int[] item) {
        // Grows four slots at a time. The array itself is stored, so layout writes heights and
        // values into the caller's array.
        if (itemCount >= items.length) {
            int[][] n = new int[items.length + 4][];
            System.arraycopy(items, 0, n, 0, items.length);
            items = n;
        }
        items[itemCount] = item;
        itemCount++;
    }

    /**
     * Insert an item at the given position, shifting later items up by one.
     */
    private void insertItem(int[] item, int index) {
        // Shifts items from index upward by one, starting at the top so nothing is overwritten.
        // Example: five items and index 1 move items 4..1 to 5..2 and place the new item at 1.
        if (itemCount >= items.length) {
            int[][] n = new int[items.length + 4][];
            System.arraycopy(items, 0, n, 0, items.length);
            items = n;
        }
        int i = itemCount++;
        while (i > index) {
            items[i] = items[--i];
        }
        items[index] = item;
    }

    /**
     * Shifts later items down one and shortens itemCount; index must be below itemCount.
     */
    private void removeItem(int index) {
        itemCount--;
        int i = index;
        while (i < itemCount) {
            items[i] = items[++i];
        }
    }

    public final int[] getItem(int index) {
        return items[index];
    }

    /**
     * Returns the Object[]{raw text, wrapped lines} pair for the item, reusing itemData[index]
     * when present. Once a raw text is stored, later calls rewrap that text at the new width and
     * ignore next.
     */
    private Object buildText(int index, String next, int font, int width) {
        Object[] cached = (Object[]) itemData[index];
        if (cached == null) {
            cached = new Object[2];
        }

        // Null text with nothing cached yields an empty line array, so layout gives the item
        // height 0.
        if (next == null && cached[0] == null) {
            cached[0] = null;
            cached[1] = new String[0];
            return cached;
        }

        if (cached[0] != null) {
            cached[1] = GameUtil.wrapText((String) cached[0], GameUtil.getFont(font), width);
        } else {
            cached[0] = next;
            cached[1] = GameUtil.wrapText(next, GameUtil.getFont(font), width);
        }
        return cached;
    }

    /**
     * Wrapped lines of a text item, or null when the item has no prepared text.
     */
    private String[] getItemText(int index) {
        return itemData[index] == null ? null : (String[]) ((Object[]) itemData[index])[1];
    }

    private static String[] textOf(Object payload) {
        return payload == null ? null : (String[]) ((Object[]) payload)[1];
    }

    /**
     * set true clears bit 0 and enables the item, false sets it. Disabled items ignore activation
     * and are painted with the disabled colours and frame.
     */
    private void setItemFlag(int index, boolean set) {
        if (set) {
            items[index][2] &= -2;
        } else {
            items[index][2] |= 1;
        }
    }

    private boolean isFocusableAt(int index) {
        return isFocusable(items[index][0]);
    }

    /**
     * Walks upward from the last item accumulating heights; stops at a
     * focusable item or once a third of the viewport is filled.
     */
    public final int lastVisibleItem() {
        // Gives scrollTo the last index the selection may rest on, so trailing display text is
        // reached by scrolling. Example: viewHeight 180 makes the threshold 60; trailing text
        // items of 40 and 30 pixels stop at the 30-pixel one, where the sum reaches 70.
        int accum = 0;
        int idx = itemCount - 1;
        while (idx >= 0) {
            accum += items[idx][1];
            if (isFocusableAt(idx) || accum > (viewHeight / 3)) {
                return idx;
            }
            idx--;
        }
        return itemCount - 1;
    }

    /**
     * Walks down from the first item; stops at a focusable item or, for
     * content taller than the viewport, once a third of it is filled.
     */
    private int firstVisibleItem() {
        // The height limit applies only when content overflows the viewport; otherwise the first
        // focusable item is returned, or 0 when there is none.
        int accum = 0;
        int idx = 0;
        while (idx < itemCount) {
            accum += items[idx][1];
            if (isFocusableAt(idx) || (accum > viewHeight / 3 && contentHeight > viewHeight)) {
                return idx;
            }
            idx++;
        }
        return 0;
    }

    /**
     * Returns 0 when no item is focusable, so setItemFlag and removeItem callers then act on item
     * 0.
     */
    private int firstFocusable() {
        int idx = 0;
        while (idx < itemCount) {
            if (isFocusableAt(idx)) {
                return idx;
            }
            idx++;
        }
        return 0;
    }

    /**
     * Returns the start index when nothing from i on is focusable; handleKey then still passes
     * that index to scrollTo.
     */
    private int nextFocusable(int i) {
        int idx = i;
        while (idx < itemCount) {
            if (isFocusableAt(idx)) {
                return idx;
            }
            idx++;
        }
        return i;
    }

    /**
     * Returns the start index when nothing at or before i is focusable.
     */
    private int prevFocusable(int i) {
        int idx = i;
        while (idx >= 0) {
            if (isFocusableAt(idx)) {
                return idx;
            }
            idx--;
        }
        return i;
    }

    /**
     * Select an item index, update the left soft key and the scroll target.
     */
    private void scrollTo(int req) {
        // Does nothing for an empty list or an index past the end. The request is clamped between
        // firstVisibleItem and lastVisibleItem, and items[selectedIndex] is read before the
        // change, so selectedIndex must already be valid.
        if (itemCount <= 0 || req >= itemCount) {
            return;
        }
        int firstVisible = firstVisibleItem();
        int lastVisible = lastVisibleItem();

        int reqClamped = req;
        if (reqClamped < firstVisible) {
            reqClamped = firstVisible;
        }
        if (reqClamped >= lastVisible) {
            reqClamped = lastVisible;
        }

        int[] cur = items[selectedIndex];
        int[] next = items[reqClamped];
        int oldType = cur[0];
        int newType = next[0];
        int oldIndex = selectedIndex;
        selectedIndex = reqClamped;

        // 4102 makes the left soft key activate the focused item
        if (leftCommand == -1 && isFocusable(newType)) {
            // 4102 is the value handleKey treats as activating the focused item; it is added only
            // when no script command holds the left key and dropped when focus lands on a display
            // item.
            leftCommand = 4102;
            leftIconFrame = 0;
        } else if (leftCommand == 4102 && !isFocusable(newType)) {
            leftCommand = -1;
        }

        updateOffsets();

        // A focusable item is centred in the viewport. Moving from a focusable item onto a display
        // item puts that item's top at the centre, or its bottom when arriving from just below;
        // between two display items the target stays as handleKey set it. Example: offset 80,
        // height 30 gives target 95.
        if (isFocusable(newType)) {
            scrollTarget = itemOffsets[reqClamped] + (next[1] / 2);
        } else if (isFocusable(oldType)) {
            scrollTarget = itemOffsets[reqClamped];
            if (oldIndex == reqClamped + 1) {
                scrollTarget += next[1];
            }
        }

        // Keeps content from scrolling past either end; content shorter than the viewport hits the
        // lower bound and starts at viewTop. Example: viewHeight 200 and content 600 turn target
        // 570 into 500.
        if (scrollTarget > contentHeight - viewHeight / 2) {
            scrollTarget = contentHeight - viewHeight / 2;
        }
        if (scrollTarget < viewHeight / 2) {
            scrollTarget = viewHeight / 2;
        }
        textCached = false;
    }

    /**
     * Activate the given item. Disabled items (flag bit 1) do nothing.
     */
    private boolean activateItem(int index) {
        // Returns whether the key counts as handled: always for disabled items, options, buttons
        // and toggles, and as applyItemAction reports for other types.
        int[] item = items[index];
        if ((item[2] & 1) != 0) {
            return true;
        }
        switch (item[0]) {
            case ITEM_OPTION_WRAPPED:
            case ITEM_BUTTON:
                // Options and buttons send command field 4 with argument field 5.
                HG.handleCommand(item[4], item[5]);
                break;
            case ITEM_TOGGLE: {
                int groupId = item[4];
                // Group 0 flips on its own. Any other group acts as radio buttons: pressing an
                // item that is off turns off every other toggle of that group and turns this one
                // on; pressing one already on changes nothing.
                if (groupId == 0) {
                    item[6] = 1 - item[6];
                    applyItemAction(this, item[0], item);
                } else if (item[6] == 0) {
                    // radio group: clear the others, set this one
                    for (int i = 0; i < itemCount; i++) {
                        int[] other = items[i];
                        if (i != index && other[0] == ITEM_TOGGLE && other[4] == groupId) {
                            other[6] = 0;
                            applyItemAction(this, item[0], other);
                        }
                    }
                    item[6] = 1;
                    applyItemAction(this, item[0], item);
                }
                break;
            }
            default:
                return applyItemAction(this, item[0], item);
        }
        return true;
    }

    /**
     * Accumulate item heights into itemOffsets and contentHeight.
     */
    private void updateOffsets() {
        // Example: heights 30, 20 and 40 give offsets 0, 30, 50 and a final 90 equal to
        // contentHeight. itemOffsets must hold itemCount+1 entries, as layout allocates.
        contentHeight = 0;
        for (int i = 0; i < itemCount; i++) {
            int[] it = items[i];
            if (it == null) {
                continue;
            }
            itemOffsets[i] = contentHeight;
            contentHeight += it[1];
        }
        itemOffsets[itemCount] = contentHeight;
    }

    /**
     * Key handler: first the focused item's own keys, then navigation,
     * fire and soft keys, then screen-specific keys.
     */
    public final boolean handleKey(int key, boolean singleCall, boolean alt) {
        // Returns true when the key was consumed. alt blocks focus moves and activation through
        // fire or the 4102 left key, but not the focused item's own keys.
        int prevIndex = selectedIndex;
        int[] it = items[selectedIndex];
        boolean handled = false;
        switch (it[0]) {
            case ITEM_LEVEL_SLIDER:
                switch (key) {
                    case KEY_LEFT: {
                        handled = true;
                        byte cur = HG.getSaveByte(it[6]);
                        // Left only lowers a value whose stored byte is above 0, clamping at the
                        // minimum. Example: step 10, minimum 0, value 5 gives -5, stored as 0.
                        if (cur > 0) {
                            int val = cur - it[7];
                            if (val < it[3]) {
                                val = it[3];
                            }
                            it[5] = val;
                            HG.setSaveByte(it[6], val);
                            applySlider(it, val);
                        }
                        break;
                    }
                    case KEY_RIGHT: {
                        handled = true;
                        byte cur = HG.getSaveByte(it[6]);
                        // Example: step 10, maximum 100, value 95 gives 105, stored as 100.
                        int val = cur + it[7];
                        if (val > it[4]) {
                            val = it[4];
                        }
                        it[5] = val;
                        HG.setSaveByte(it[6], val);
                        applySlider(it, val);
                        break;
                    }
                    default:
                        break;
                }
                break;
            case ITEM_PLAYER: {
                switch (key) {
                    case KEY_RIGHT:
                        // Right steps the slot type through -1, 0, 1, 2, 3 and wraps 3 to -1; left
                        // wraps -1 to 3. updateCounts then sets the first focusable item's enabled
                        // flag.
                        if (++HG.playerTypes[it[3]] > 3) {
                            HG.playerTypes[it[3]] = -1;
                        }
                        updateCounts(this);
                        handled = true;
                        break;
                    case KEY_LEFT:
                        if (--HG.playerTypes[it[3]] < -1) {
                            HG.playerTypes[it[3]] = 3;
                        }
                        updateCounts(this);
                        handled = true;
                        break;
                    default:
                        break;
                }
                break;
            }
            case ITEM_NAME_ENTRY: {
                switch (key) {
                    case KEY_RIGHT:
                        // Arrow keys stamp lastInputTime so paintItem's blinking cursor restarts
                        // in its visible phase; left and right move the cursor over nameLetters
                        // with wraparound.
                        HG.lastInputTime = HG.time;
                        if (++HG.nameCursor >= HG.nameLetters.length) {
                            HG.nameCursor = 0;
                        }
                        handled = true;
                        break;
                    case KEY_LEFT:
                        HG.lastInputTime = HG.time;
                        if (--HG.nameCursor < 0) {
                            HG.nameCursor = HG.nameLetters.length - 1;
                        }
                        handled = true;
                        break;
                    default:
                        break;
                }
                // Up and down change the letter under the cursor through nameChars with
                // wraparound, so all four arrows stay with the name field and never move the
                // focus.
                switch (key) {
                    case KEY_DOWN:
                        HG.lastInputTime = HG.time;
                        if (++HG.nameLetters[HG.nameCursor] >= HG.nameChars.length) {
                            HG.nameLetters[HG.nameCursor] = 0;
                        }
                        handled = true;
                        break;
                    case KEY_UP:
                        HG.lastInputTime = HG.time;
                        if (--HG.nameLetters[HG.nameCursor] < 0) {
                            HG.nameLetters[HG.nameCursor] = HG.nameChars.length - 1;
                        }
                        handled = true;
                        break;
                    default:
                        break;
                }
                break;
            }
            case ITEM_COUNTER: {
                switch (key) {
                    case KEY_RIGHT:
                        // Right raises this counter only while the total in HG.selectedIndex is
                        // under 10 and stores the reformatted label in itemData at prevIndex, the
                        // focused item; left needs both the total and this counter above 0.
                        // Example: counters 6 and 4 total 10, so right changes nothing.
                        if (HG.selectedIndex < 10) {
                            it[6]++;
                            HG.selectedIndex++;
                            HG.pendingItems.put("count", String.valueOf(it[6]));
                            String txt = GameUtil.formatText(GameUtil.getText(it[3]), HG.pendingItems);
                            itemData[prevIndex] = txt;
                            HG.pendingItems.put(new Integer(it[4]), new Integer(it[6]));
                        }
                        // Runs even when a limit blocked the change, keeping the first focusable
                        // item enabled exactly while the total is above 0.
                        refreshCounter(this);
                        handled = true;
                        break;
                    case KEY_LEFT:
                        if (HG.selectedIndex > 0 && it[6] > 0) {
                            it[6]--;
                            HG.selectedIndex--;
                            HG.pendingItems.put("count", String.valueOf(it[6]));
                            String txt = GameUtil.formatText(GameUtil.getText(it[3]), HG.pendingItems);
                            itemData[prevIndex] = txt;
                            HG.pendingItems.put(new Integer(it[4]), new Integer(it[6]));
                        }
                        refreshCounter(this);
                        handled = true;
                        break;
                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }
        boolean result = handled;
        // Navigation, fire and soft keys run only when the item did not claim the key; up and down
        // leave result false even after moving.
        if (!handled) {
            switch (key) {
                case KEY_UP:
                    textCached = false;
                    if (itemCount != 0) {
                        // On a focusable item the arrows move between focusable items; on a
                        // display item they scroll the content instead.
                        if (isFocusable(items[selectedIndex][0])) {
                            if (!alt) {
                                int next = selectedIndex - 1;
                                if (next >= 0) {
                                    next = prevFocusable(next);
                                }
                                // prevFocusable returns its start when nothing above is focusable,
                                // so an index below 0 or before the first visible item wraps to
                                // the last item, which scrollTo clamps to lastVisibleItem.
                                if (next < 0 || next < firstVisibleItem()) {
                                    next = itemCount - 1;
                                }
                                scrollTo(next);
                            }
                            break;
                        }
                        // non-focusable content scrolls in 16px steps
                        scrollTarget -= 16;
                        // Focus stays on the display item while the 16-pixel step keeps the target
                        // at or below its top and at least viewHeight/2; otherwise focus goes to
                        // the previous item or wraps to the last. Example: item top 100, target
                        // 110 becomes 94, so scrollTo(selectedIndex-1) runs.
                        if (scrollTarget >= itemOffsets[selectedIndex] && scrollTarget >= viewHeight / 2) {
                            break;
                        }
                        if (selectedIndex > 0 && selectedIndex > firstVisibleItem()) {
                            scrollTo(selectedIndex - 1);
                            break;
                        }
                        scrollTo(itemCount - 1);
                    }
                    break;
                case KEY_DOWN:
                    textCached = false;
                    if (itemCount != 0) {
                        if (isFocusable(items[selectedIndex][0])) {
                            if (!alt) {
                                int next = selectedIndex + 1;
                                if (next < itemCount) {
                                    next = nextFocusable(next);
                                }
                                if (next >= itemCount) {
                                    next = 0;
                                }
                                scrollTo(next);
                            }
                            break;
                        }
                        scrollTarget += 16;
                        // Mirrors the up case: the target may advance while it stays above the
                        // next item's offset and at most contentHeight - viewHeight/2; past that
                        // focus moves to the next item or wraps to item 0.
                        if (scrollTarget < itemOffsets[selectedIndex + 1] && scrollTarget <= contentHeight - viewHeight / 2) {
                            break;
                        }
                        if (selectedIndex < itemCount - 1) {
                            scrollTo(selectedIndex + 1);
                            break;
                        }
                        scrollTo(0);
                    }
                    break;
                case KEY_FIRE:
                    // A screen-level fireCommand takes precedence over activating the focused item
                    // and is sent with argument -1; alt suppresses both.
                    if (fireCommand != -1 && !alt) {
                        HG.handleCommand(fireCommand, -1);
                        result = true;
                        break;
                    }
                    if (itemCount != 0 && !alt) {
                        result = activateItem(selectedIndex);
                    }
                    break;
                case KEY_SOFT_LEFT:
                    // The 4102 left key activates the focused item like fire but always reports
                    // the key as handled; other commands go to HG.handleCommand with
                    // leftCommandArg, and -1 sends nothing.
                    if (leftCommand == 4102) {
                        if (!alt) {
                            activateItem(selectedIndex);
                        }
                    } else if (leftCommand != -1) {
                        HG.handleCommand(leftCommand, leftCommandArg);
                    }
                    result = true;
                    break;
                case KEY_SOFT_RIGHT:
                    // Forwards rightCommand and its argument as they stand; layout turns an unset
                    // right command into 4101 when history exists.
                    HG.handleCommand(rightCommand, rightCommandArg);
                    result = true;
                    break;
                default:
                    break;
            }
        }
        // Keys nobody handled reach the per-screen block, which only acts on the link-list screen,
        // so its outcome becomes the return value.
        if (!result) {
            boolean menuHandled = false;
            switch (screen) {
                case SCREEN_LINK_LIST:
                    switch (key) {
                        case KEY_LEFT:
                            // Left and right on the link list enter the page viewer at the last or
                            // first page through HG.setScreen(1), the inverse of handleMenuKey
                            // navigating here past either end of the pages.
                            pageIndex = pageCount - 1;
                            HG.setScreen(1);
                            menuHandled = true;
                            break;
                        case KEY_RIGHT:
                            pageIndex = 0;
                            HG.setScreen(1);
                            menuHandled = true;
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            result = menuHandled;
        }
        return result;
    }

    /**
     * One-line text item. The focused item on the top screen is drawn from
     * the text cache once scrolling has settled; otherwise the text is
     * centered when it fits and left-aligned when it does not.
     */
    private void drawTextItem(Graphics g, String text, int font, int anchor, int effect, int color, int outlineColor, boolean hasFocus) {
        // Non-focused items, moving scrolls and screens below the top one are drawn directly,
        // clipped to the item's columns and the viewport rows. Example: drawWidth 180 and text 120
        // wide is centred at drawX+90; text 200 wide starts at drawX.
        if ((!hasFocus || isAnimating || HG.topScreen() != this)) {
            g.setClip(drawX, viewTop, drawWidth, viewHeight);
            if (GameUtil.measureText(text, GameUtil.getFont(3)) < drawWidth) {
                GameUtil.drawText(g, drawX + drawWidth / 2, drawMidY, text, 3, 3, effect, color, outlineColor);
            } else {
                GameUtil.drawText(g, drawX, drawMidY, text, 3, 6, effect, color, outlineColor);
            }
            return;
        }
        // The focused, settled item is handed to GameUtil.buildTextCache once; textCached stays
        // true until scrollTo, an up or down key or a moving frame clears it. textCache is static,
        // so one cache serves whichever screen is on top.
        if (!textCached) {
            textCached = true;
            textCache = GameUtil.buildTextCache(textCache, text,
                    3,
                    drawX, drawMidY, drawWidth, drawHeight, 3, effect, color, outlineColor);
        }
        GameUtil.drawCachedText(g, textCache, text, 3);
        GameUtil.resetClip(g);
    }

    /**
     * Single line in font 3, centered between the viewport edges at y.
     */
    private void drawWrapped(Graphics g, String text, int font, int anchor, int effect, int color, int outlineColor, int y) {
        // Anchor 17 has its low bit set, so the line is centred between viewLeft and viewRight and
        // drawn at y in font 3 with effect 2; the slider uses this for its percentage label.
        String[] lines = new String[1];
        lines[0] = text;
        int lineFont = 3;
        int lineAnchor = 17;
        GameUtil.lineHeight(lineFont);
        int lx = drawX;
        if ((lineAnchor & 1) != 0) {
            lx = (viewLeft + viewRight) / 2;
        } else if ((lineAnchor & 8) != 0) {
            lx = viewRight;
        }
        for (int i = 0; i < lines.length; i++) {
            GameUtil.drawText(g, lx, y + i * GameUtil.lineHeight(lineFont), lines[i], lineFont, lineAnchor, 2, color, outlineColor);
        }
    }

    /**
     * Draw wrapped lines from drawY downward. Anchor bit 1 centers between
     * the viewport edges, bit 8 aligns to the right edge; lines outside the
     * viewport are skipped.
     */
    private void drawLines(Graphics g, String[] lines, int font, int hAlign, int effect, int color, int outlineColor) {
        // Lines start at drawY, lineHeight(font) apart. Example: drawY 90, viewTop 100 and
        // 16-pixel lines draw the first line, since only lines ending at or above viewTop are
        // skipped; drawing stops once the next line's top passes viewBottom.
        int lineH = GameUtil.lineHeight(font);
        int lx = drawX;
        int ly = drawY;
        if ((hAlign & 1) != 0) {
            lx = (viewLeft + viewRight) / 2;
        } else if ((hAlign & 8) != 0) {
            lx = viewRight;
        }
        g.setClip(g.getClipX(), viewTop, g.getClipWidth(), viewHeight);
        for (int i = 0; i < lines.length; i++) {
            if (!(ly + lineH <= viewTop)) {
                GameUtil.drawText(g, lx, ly, lines[i], font, hAlign, effect, color, outlineColor);
            }
            ly += lineH;
            if (ly > viewBottom) {
                return;
            }
        }
    }

    /**
     * Screen-specific setup run after the script items have been added.
     */
    private static void runAction(MenuScreen p, int which) {
        // Dispatches on screen id after script items are added and before layout; ids without a
        // case return unchanged.
        switch (which) {
            case SCREEN_MAIN_MENU: {
                if (infoType != -1) {
                    // The info button goes second when the script produced items and first
                    // otherwise; infoType 2 gives it command 12289, other loaded types command 11,
                    // both with the title text id and argument 0.
                    int at = p.itemCount;
                    if (at > 0) {
                        at = 1;
                    }
                    if (infoType == 2) {
                        p.insertItem(new int[]{
                            ITEM_BUTTON, 0, 0,
                            titleId, 12289, 0
                        }, at);
                    } else {
                        p.insertItem(new int[]{
                            ITEM_BUTTON, 0, 0,
                            titleId, 11, 0
                        }, at);
                    }
                }
                // With save byte 2 nonzero and HG.vibrateOn set, sound 0 plays together with
                // GameUtil.vibrate(700); otherwise sound 1 plays.
                if (HG.getSaveByte(2) != 0 && HG.vibrateOn) {
                    if (HG.getSaveByte(1) != 0) {
                        GameUtil.playSound(0);
                    } else {
                        GameUtil.playSound(0);
                    }
                    GameUtil.vibrate(700);
                } else {
                    GameUtil.playSound(1);
                }
                // Cleared so a refresh or a later return to this menu plays sound 1 unless
                // HG.vibrateOn is set again.
                HG.vibrateOn = false;
                return;
            }
            case 6: {
                // Game modes 1 and 3 remove the last focusable item, or the last item if none is
                // focusable; mode 4 removes the first focusable item; other modes keep the
                // script's list.
                switch (HG.gameMode) {
                    case 1:
                    case 3: {
                        // remove the last focusable item
                        int idx = p.itemCount - 1;
                        int target;
                        while (true) {
                            if (idx < 0) {
                                target = p.itemCount - 1;
                                break;
                            }
                            if (p.isFocusableAt(idx)) {
                                target = idx;
                                break;
                            }
                            idx--;
                        }
                        p.removeItem(target);
                        return;
                    }
                    case 4: {
                        p.removeItem(p.firstFocusable());
                        break;
                    }
                    default:
                        break;
                }
                return;
            }
            case SCREEN_DICE_ROLLER: {
                // Inserts a heading at the top whose text 342 is formatted with count 10, the same
                // ceiling handleKey puts on the counter total; registerText supplies the id stored
                // in field 3.
                HG.pendingItems.put("count", String.valueOf(10));
                p.insertItem(new int[]{
                    ITEM_TEXT, 0, 0,
                    GameUtil.registerText(GameUtil.formatText(GameUtil.getText(342), HG.pendingItems)), 17, 0
                }, 0);
                return;
            }
            case 14: {
                // In game mode 0 the counter total is cleared and an option with text 206 and
                // command 24 is inserted two places after the first focusable item.
                if (HG.gameMode == 0) {
                    HG.selectedIndex = 0;
                    p.insertItem(new int[]{
                        ITEM_OPTION_WRAPPED, 0,
                        0, 206, 24, 0, 0
                    }, p.firstFocusable() + 2);
                }
                break;
            }
            case 16: {
                HG.backupSave();
                return;
            }
            case 17: {
                // Builds four record groups: a heading (alignment 17, font 3), then label and
                // value rows (alignment 20, fonts 0 and 1) for each nonzero record, or text 271
                // when both records of the group are zero. Groups are separated by 20-pixel bars
                // and closed by a 5-pixel bar; value rows show the holder's name with the record
                // in brackets.
                boolean showedRecord = false;
                p.addItem(new int[]{
                    ITEM_TEXT_PLAIN, 0,
                    0, 222, 17, 3
                });
                if (HG.bestStreak != 0) {
                    showedRecord = true;
                    p.addItem(new int[]{
                        ITEM_TEXT_PLAIN, 0,
                        0, 158, 20, 0
                    });
                    p.addItem(new int[]{
                        ITEM_TEXT_PLAIN, 0,
                        0, GameUtil.registerText(HG.bestStreakName + " (" + HG.bestStreak + ")"), 20, 1
                    });
                }
                if (HG.fewestRounds != 0) {
                    showedRecord = true;
                    p.addItem(new int[]{
                        ITEM_TEXT_PLAIN, 0,
                        0, 157, 20, 0
                    });
                    p.addItem(new int[]{
                        ITEM_TEXT_PLAIN, 0,
                        0, GameUtil.registerText(HG.fewestRoundsName + " (" + HG.fewestRounds + ")"), 20, 1
                    });
                }
                if (HG.fewestRounds == 0 && HG.bestStreak == 0) {
                    p.addItem(new int[]{
                        ITEM_TEXT_PLAIN, 0,
                        0, 271, 17, 0
                    });
                }

                p.addItem(new int[]{
                    ITEM_BAR, 0,
                    0, 20
                });

                p.addItem(new int[]{
                    ITEM_TEXT_PLAIN, 0,
                    0, 219, 17, 3
                });
                if (HG.biggestPot != 0) {
                    showedRecord = true;
                    p.addItem(new int[]{
                        ITEM_TEXT_PLAIN, 0,
                        0, 156, 20, 0
                    });
                    p.addItem(new int[]{
                        ITEM_TEXT_PLAIN, 0,
                        0, GameUtil.registerText(HG.biggestPotName + " (" + HG.biggestPot + ")"), 20, 1
                    });
                }
                if (HG.bestLosingHand != 0) {
                    showedRecord = true;
                    p.addItem(new int[]{
                        ITEM_TEXT_PLAIN, 0,
                        0, 155, 20, 0
                    });
                    p.addItem(new int[]{
                        ITEM_TEXT_PLAIN, 0,
                        0, GameUtil.registerText(HG.bestLosingHandName + " (" + HG.bestLosingHandDice + ")"), 20, 1
                    });
                }
                if (HG.bestLosingHand == 0 && HG.biggestPot == 0) {
                    p.addItem(new int[]{
                        ITEM_TEXT_PLAIN, 0,
                        0, 271, 17, 0
                    });
                }

                p.addItem(new int[]{
                    ITEM_BAR, 0,
                    0, 20
                });

                p.addItem(new int[]{
                    ITEM_TEXT_PLAIN, 0,
                    0, 217, 17, 3
                });
                if (HG.bestTurn != 0) {
                    showedRecord = true;
                    p.addItem(new int[]{
                        ITEM_TEXT_PLAIN, 0,
                        0, 151, 20, 0
                    });
                    p.addItem(new int[]{
                        ITEM_TEXT_PLAIN, 0,
                        0, GameUtil.registerText(HG.bestTurnName + " (" + HG.bestTurn + ")"), 20, 1
                    });
                }
                if (HG.mostBusts != 0) {
                    showedRecord = true;
                    p.addItem(new int[]{
                        ITEM_TEXT_PLAIN, 0,
                        0, 152, 20, 0
                    });
                    p.addItem(new int[]{
                        ITEM_TEXT_PLAIN, 0,
                        0, GameUtil.registerText(HG.mostBustsName + " (" + HG.mostBusts + ")"), 20, 1
                    });
                }
                if (HG.bestTurn == 0 && HG.mostBusts == 0) {
                    p.addItem(new int[]{
                        ITEM_TEXT_PLAIN, 0,
                        0, 271, 17, 0
                    });
                }

                p.addItem(new int[]{
                    ITEM_BAR, 0,
                    0, 20
                });

                p.addItem(new int[]{
                    ITEM_TEXT_PLAIN, 0,
                    0, 218, 17, 3
                });
                if (HG.allDiceHits != 0) {
                    showedRecord = true;
                    p.addItem(new int[]{
                        ITEM_TEXT_PLAIN, 0,
                        0, 153, 20, 0
                    });
                    p.addItem(new int[]{
                        ITEM_TEXT_PLAIN, 0,
                        0, GameUtil.registerText(HG.allDiceHitsName + " (" + HG.allDiceHits + ")"), 20, 1
                    });
                }
                if (HG.oneDieHits != 0) {
                    showedRecord = true;
                    p.addItem(new int[]{
                        ITEM_TEXT_PLAIN, 0,
                        0, 154, 20, 0
                    });
                    p.addItem(new int[]{
                        ITEM_TEXT_PLAIN, 0,
                        0, GameUtil.registerText(HG.oneDieHitsName + " (" + HG.oneDieHits + ")"), 20, 1
                    });
                }
                if (HG.allDiceHits == 0 && HG.oneDieHits == 0) {
                    p.addItem(new int[]{
                        ITEM_TEXT_PLAIN, 0,
                        0, 271, 17, 0
                    });
                }

                p.addItem(new int[]{
                    ITEM_BAR, 0,
                    0, 5
                });
                // With no record shown at all, the left soft key and its icon frame are cleared.
                if (!showedRecord) {
                    p.leftCommand = -1;
                    p.leftIconFrame = -1;
                    return;
                }
                break;
            }
            case 35: {
                // The version line comes from the MIDlet-Version application property, prefixed
                // with v and followed by a 5-pixel spacer.
                String version = "v" + HG.instance.getAppProperty("MIDlet-Version");
                p.addItem(new int[]{
                    ITEM_TEXT_PLAIN, 0,
                    0, GameUtil.registerText(version), 20, 0
                });
                p.addItem(new int[]{
                    ITEM_BAR, 0,
                    0, 5
                });
                return;
            }
            case 37:
            case 38:
                HG.saveRecords();
                return;
            case SCREEN_LINK_LIST: {
                p.topMargin = splashHeight;
                if (subMenuCount > 0) {
                    // One option per submenu: text id from subMenuIds, command 11 and the submenu
                    // index as argument, drawn by paintSoftItem on this screen.
                    for (int i = 0; i < subMenuCount; i++) {
                        p.addBlankItem(ITEM_OPTION_WRAPPED, subMenuIds[i], 11, i);
                    }
                    return;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Clears the counter total before the dice roller is rebuilt so layout's per-counter sums
     * start from zero.
     */
    public static void resetCounter(int newScreenId) {
        if (newScreenId == SCREEN_DICE_ROLLER) {
            HG.selectedIndex = 0;
        }
    }

    /**
     * The first focusable item is enabled only when some player slot is 0
     * and more than one slot is in use.
     */
    private static void updateCounts(MenuScreen scr) {
        // Example: types {0, -1, 2, -1} contain a 0 and two used slots, so the first focusable
        // item is enabled; {1, -1, -1, -1} disables it.
        boolean anyZero = false;
        int activeCount = 0;
        for (int i = 0; i < HG.playerTypes.length; i++) {
            if (HG.playerTypes[i] == 0) {
                anyZero = true;
            }
            if (HG.playerTypes[i] != -1) {
                activeCount++;
            }
        }
        scr.setItemFlag(scr.firstFocusable(), anyZero && activeCount > 1);
        // Re-selecting the current item refreshes the left soft key and the scroll target after
        // the flag change.
        scr.scrollTo(scr.selectedIndex);
    }

    /**
     * The first focusable item is enabled only while the counter total is positive.
     */
    private static void refreshCounter(MenuScreen scr) {
        // setItemFlag with true enables, so the first focusable item works only while some counter
        // is above 0.
        scr.setItemFlag(scr.firstFocusable(), HG.selectedIndex > 0);
    }

    /**
     * Item activation per item type.
     */
    private static boolean applyItemAction(MenuScreen scr, int layoutMode, int[] it) {
        // Dispatches on the item type despite the parameter name; the return value is passed on by
        // activateItem for types it does not handle itself.
        boolean handled = false;
        switch (layoutMode) {
            case ITEM_TOGGLE:
                handled = false;
                break;
            case ITEM_PLAYER: {
                if (++HG.playerTypes[it[3]] > 3) {
                    HG.playerTypes[it[3]] = -1;
                }
                updateCounts(scr);
                handled = true;
                break;
            }
            case ITEM_PLAYER_NICK: {
                // Loads the slot's name into the six-letter editor: each character becomes its
                // index in HG.nameText, and unknown characters or positions past the name become
                // 0.
                HG.nameIndex = it[3];
                char[] nameChars = HG.playerNames[it[3]].toCharArray();
                int i = 0;
                while (i < 6) {
                    if (i < nameChars.length) {
                        HG.nameLetters[i] = Math.max(0, HG.nameText.indexOf(nameChars[i]));
                    } else {
                        HG.nameLetters[i] = 0;
                    }
                    i++;
                }
                // The cursor starts on the name's last letter, capped at index 5; after
                // HG.navigate(4) the new top screen focuses its last visible item.
                HG.nameCursor = Math.min(nameChars.length - 1, 5);
                HG.navigate(4);
                HG.topScreen().scrollTo(HG.topScreen().lastVisibleItem());
                handled = true;
                break;
            }
            case ITEM_COUNTER:
                // The counter sends command field 5 only while the total is above 0, yet reports
                // the key as handled either way.
                if (HG.selectedIndex > 0) {
                    HG.handleCommand(it[5], 0);
                }
                handled = true;
                break;
            default:
                break;
        }
        return handled;
    }

    /**
     * Screen background.
     */
    public static void paintBackground(Graphics g, MenuScreen t) {
        // Layout 3 is a flat colors[2] fill. Otherwise sprite 1 tiles from the top until y reaches
        // half the screen height, the sprite-2 loop adds at most one row (only while y is below
        // half height plus that sprite's height), and sprite 3 fills to the bottom. Example:
        // height 320, sprite 1 32 high covers 0..160, sprite 2 one row from 160.
        int gridW, gridH;
        int x, y;

        switch (t.layout) {
            case 3:
                GameUtil.clearTo(g, colors[2]);
                return;
            default: {
                gridW = GameUtil.screenWidth;
                gridH = GameUtil.screenHeight / 2;

                for (y = 0; y < gridH; y += GameUtil.spriteHeight(1)) {
                    for (x = 0; x < gridW; x += GameUtil.spriteWidth(1)) {
                        GameUtil.drawSprite(g, x, y, 1);
                    }
                }

                gridH = GameUtil.screenHeight / 2 + GameUtil.spriteHeight(2);
                for (; y < gridH; y += GameUtil.spriteHeight(2)) {
                    for (x = 0; x < gridW; x += GameUtil.spriteWidth(2)) {
                        GameUtil.drawSprite(g, x, y, 2);
                    }
                }

                gridH = GameUtil.screenHeight;
                for (; y < gridH; y += GameUtil.spriteHeight(3)) {
                    for (x = 0; x < gridW; x += GameUtil.spriteWidth(3)) {
                        GameUtil.drawSprite(g, x, y, 3);
                    }
                }

                GameUtil.drawSprite(g, GameUtil.screenWidth / 2, GameUtil.screenHeight, 4);
                return;
            }
        }
    }

    /**
     * Per-frame draw: layout-specific frame, scroll smoothing, then every
     * visible item, and finally the full-screen clip is restored.
     */
    public static void paintScreen(Graphics g, MenuScreen t) {
        switch (t.layout) {
            case 2:
                GameUtil.drawSprite(g, GameUtil.screenWidth / 2, 0, 0);
                g.setColor(0x00FFFFFF);
                g.fillRect(t.viewLeft - 5, t.viewTop, t.viewWidth + 10, t.viewHeight);
                g.setColor(0x00000000);
                g.drawRect(t.viewLeft - 5, t.viewTop, t.viewWidth - 1 + 10, t.viewHeight - 1);
                break;
            case 4:
                g.setColor(GameUtil.getColor(9));
                GameUtil.fillArea(g, 0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
                break;
            case 5:
                g.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
                GameUtil.drawBox(g, t.viewLeft - 5, t.viewTop - 5, t.viewWidth + 10, t.viewHeight + 10, 79);
                break;
            case 6:
                GameScreen.updateState(775);
                g.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
                GameUtil.drawBox(g, t.viewLeft - 5, t.viewTop - 5, t.viewWidth + 10, t.viewHeight + 10, 142);
                break;
            default:
                GameUtil.drawSprite(g, GameUtil.screenWidth / 2, 0, 0);
                break;
        }

        // Move scrollPos halfway toward scrollTarget each frame.
        if (t.scrollPos - t.scrollTarget == 1) {
            t.scrollPos--;
        }
        if (t.scrollPos - t.scrollTarget == -1) {
            t.scrollPos++;
        }
        // Halving alone would stall at a difference of 1 because integer division truncates, which
        // the two nudges above settle. Example: 0 toward 100 goes 50, 75, 87, 93, 96, 98, 99, then
        // the nudge lands on 100.
        t.scrollPos += (t.scrollTarget - t.scrollPos) / 2;
        t.isAnimating = t.scrollPos != t.scrollTarget;
        // While moving, the text cache is invalidated every frame, so drawTextItem uses the direct
        // path until scrolling stops.
        if (t.isAnimating) {
            textCached = false;
        }
        // Hints follow the rendered position: no up hint within half a viewport of the top, no
        // down hint within half a viewport of the bottom or when everything fits.
        t.canScrollUp = true;
        t.canScrollDown = true;
        if (t.scrollPos <= t.viewHeight / 2) {
            t.canScrollUp = false;
        }
        if (t.scrollPos >= t.contentHeight - (t.viewHeight / 2) || t.viewHeight > t.contentHeight) {
            t.canScrollDown = false;
        }

        // Content y equal to scrollPos lands on the viewport's middle. Example: viewTop 40,
        // viewHeight 200 and scrollPos 100 put content y 0 at screen y 40.
        int y = t.viewTop + t.viewHeight / 2 - t.scrollPos;
        for (int i = 0; i < t.itemCount; i++) {
            int[] it = t.items[i];
            int h = it[1];
            // Items ending at or above topMargin are skipped, and the loop stops after the first
            // item whose bottom passes viewBottom.
            if (y + h > t.topMargin) {
                drawX = t.viewLeft;
                drawY = y;
                drawMidY = y + h / 2;
                drawWidth = t.viewWidth;
                drawHeight = h;
                // The clip starts at viewTop for partly scrolled-off items; an item counts as
                // enabled while flag bit 0 is clear.
                g.setClip(drawX, y < t.viewTop ? t.viewTop : y, drawWidth, drawHeight);
                paintItem(g, t, y, i, it[0], (it[2] & 1) == 0, t.selectedIndex == i, it);
            }
            y += h;
            if (y > t.viewBottom) {
                break;
            }
        }
        g.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
    }

    /**
     * Overlay: corners, scroll and value arrows, soft keys.
     */
    public static void paintMenu(Graphics g, MenuScreen t) {
        // Every branch starts from a reset clip; soft keys sit at x 16 on the left and at
        // screenWidth minus the sprite-7 width minus 16 on the right.
        GameUtil.resetClip(g);

        int ly = GameUtil.screenHeight;

        int rx = GameUtil.screenWidth - GameUtil.spriteWidth(7) - 16;
        int ry = GameUtil.screenHeight; // soft key y
        switch (t.layout) {
            case 3: {
                g.drawImage(splashImage, (GameUtil.screenWidth - splashWidth) / 2, 0, Graphics.LEFT | Graphics.TOP);
                // Layout 3 draws the splash and cells of the icon strip: 5 and 4 at mid-height on
                // the left and right edges, 0 and 1 in the bottom corners, and 2 and 3 at the
                // bottom centre only when the selection is not the first or not the last item.
                drawSoftIcon(g, 5, 0, (GameUtil.screenHeight - iconHeight) / 2, 20);
                drawSoftIcon(g, 4, GameUtil.screenWidth - iconWidth, (GameUtil.screenHeight - iconHeight) / 2, 20);
                drawSoftIcon(g, 0, 0, GameUtil.screenHeight - iconHeight, 20);
                drawSoftIcon(g, 1, GameUtil.screenWidth - iconWidth, GameUtil.screenHeight - iconHeight, 20);
                int selectedIndex = t.selectedIndex;
                if (selectedIndex > 0) {
                    drawSoftIcon(g, 2, GameUtil.screenWidth / 2 - iconWidth, GameUtil.screenHeight - iconHeight, 20);
                }
                if (selectedIndex < t.itemCount - 1) {
                    drawSoftIcon(g, 3, GameUtil.screenWidth / 2, GameUtil.screenHeight - iconHeight, 20);
                }
                return;
            }
            case 4:
            case 8: {
                // Corners come from frames 0, 1, 16 and 17 of sprite 34, followed by the scroll
                // hints computed in paintScreen.
                int gw = GameUtil.spriteWidth(34);
                int gh = GameUtil.spriteHeight(34);
                GameUtil.drawSprite(g, 0, 0, 34, 0);
                GameUtil.drawSprite(g, GameUtil.screenWidth - gw, 0, 34, 1);
                GameUtil.drawSprite(g, 0, GameUtil.screenHeight - gh, 34, 16);
                GameUtil.drawSprite(g, GameUtil.screenWidth - gw, GameUtil.screenHeight - gh, 34, 17);
                if (t.canScrollDown) {
                    GameUtil.drawSprite(g, GameUtil.screenWidth / 2 + 1, GameUtil.screenHeight, 7, 6);
                }
                if (t.canScrollUp) {
                    GameUtil.drawSprite(g, GameUtil.screenWidth / 2 - 1 - GameUtil.spriteWidth(7), GameUtil.screenHeight, 7, 5);
                }
                int[] it = t.items[t.selectedIndex];
                // Value arrows follow the focused item: name entry adds the vertical pair and
                // falls through to the horizontal pair, player rows show the horizontal pair, and
                // counter arrows appear only where handleKey would change the value.
                switch (it[0]) {
                    case ITEM_NAME_ENTRY:
                        GameUtil.drawSprite(g, GameUtil.screenWidth / 2 + 1, GameUtil.screenHeight, 7, 6);
                        GameUtil.drawSprite(g, GameUtil.screenWidth / 2 - 1 - GameUtil.spriteWidth(7), GameUtil.screenHeight, 7, 5);
                        // falls through: also draws the left/right arrows
                    case ITEM_PLAYER:
                        GameUtil.drawSprite(g, GameUtil.screenWidth / 2 + 2 + GameUtil.spriteWidth(7), GameUtil.screenHeight, 7, 8);
                        GameUtil.drawSprite(g, GameUtil.screenWidth / 2 - 2 - GameUtil.spriteWidth(7) - GameUtil.spriteWidth(7), GameUtil.screenHeight, 7, 7);
                        break;
                    case ITEM_COUNTER:
                        if (HG.selectedIndex < 10) {
                            GameUtil.drawSprite(g, GameUtil.screenWidth / 2 + 2 + GameUtil.spriteWidth(7), GameUtil.screenHeight, 7, 8);
                        }
                        if (it[6] > 0) {
                            GameUtil.drawSprite(g, GameUtil.screenWidth / 2 - 2 - GameUtil.spriteWidth(7) - GameUtil.spriteWidth(7), GameUtil.screenHeight, 7, 7);
                        }
                        break;
                    default:
                        break;
                }
                // Each soft key is drawn only when its command is set, using the icon frame from
                // the script or layout.
                if (t.leftCommand != -1) {
                    GameUtil.drawSprite(g, 16, ly, 7, t.leftIconFrame);
                }
                if (t.rightCommand != -1) {
                    GameUtil.drawSprite(g, rx, ry, 7, t.rightIconFrame);
                    return;
                }
                break;
            }
            case 5:
            case 6:
                if (t.canScrollDown) {
                    GameUtil.drawSprite(g, GameUtil.screenWidth / 2 + 1, GameUtil.screenHeight, 7, 6);
                }
                if (t.canScrollUp) {
                    GameUtil.drawSprite(g, GameUtil.screenWidth / 2 - 1 - GameUtil.spriteWidth(7), GameUtil.screenHeight, 7, 5);
                }
                if (t.leftCommand != -1) {
                    GameUtil.drawSprite(g, 16, ly, 7, t.leftIconFrame);
                }

                // Layouts 5 and 6 always draw frame 4 as the right soft key, whatever rightCommand
                // holds.
                GameUtil.drawSprite(g, rx, ry, 7, 4);
                return;
            default: {
                int gw = GameUtil.spriteWidth(34);
                int gh = GameUtil.spriteHeight(34);
                GameUtil.drawSprite(g, 0, 0, 34, 0);
                GameUtil.drawSprite(g, GameUtil.screenWidth - gw, 0, 34, 1);
                GameUtil.drawSprite(g, 0, GameUtil.screenHeight - gh, 34, 16);
                GameUtil.drawSprite(g, GameUtil.screenWidth - gw, GameUtil.screenHeight - gh, 34, 17);
                // The default layout also draws sprite 4 at the bottom centre, as paintBackground
                // does, before the same hints and soft keys as layouts 4 and 8.
                GameUtil.drawSprite(g, GameUtil.screenWidth / 2, GameUtil.screenHeight, 4);

                if (t.canScrollDown) {
                    GameUtil.drawSprite(g, GameUtil.screenWidth / 2 + 1, GameUtil.screenHeight, 7, 6);
                }
                if (t.canScrollUp) {
                    GameUtil.drawSprite(g, GameUtil.screenWidth / 2 - 1 - GameUtil.spriteWidth(7), GameUtil.screenHeight, 7, 5);
                }

                int[] it = t.items[t.selectedIndex];
                switch (it[0]) {
                    case ITEM_NAME_ENTRY:
                        GameUtil.drawSprite(g, GameUtil.screenWidth / 2 + 1, GameUtil.screenHeight, 7, 6);
                        GameUtil.drawSprite(g, GameUtil.screenWidth / 2 - 1 - GameUtil.spriteWidth(7), GameUtil.screenHeight, 7, 5);
                        // falls through: also draws the left/right arrows
                    case ITEM_PLAYER:
                        GameUtil.drawSprite(g, GameUtil.screenWidth / 2 + 2 + GameUtil.spriteWidth(7), GameUtil.screenHeight, 7, 8);
                        GameUtil.drawSprite(g, GameUtil.screenWidth / 2 - 2 - GameUtil.spriteWidth(7) - GameUtil.spriteWidth(7), GameUtil.screenHeight, 7, 7);
                        break;
                    case ITEM_COUNTER:
                        if (HG.selectedIndex < 10) {
                            GameUtil.drawSprite(g, GameUtil.screenWidth / 2 + 2 + GameUtil.spriteWidth(7), GameUtil.screenHeight, 7, 8);
                        }
                        if (it[6] > 0) {
                            GameUtil.drawSprite(g, GameUtil.screenWidth / 2 - 2 - GameUtil.spriteWidth(7) - GameUtil.spriteWidth(7), GameUtil.screenHeight, 7, 7);
                        }
                        break;
                    default:
                        break;
                }
                if (t.leftCommand != -1) {
                    GameUtil.drawSprite(g, 16, ly, 7, t.leftIconFrame);
                }
                if (t.rightCommand != -1) {
                    GameUtil.drawSprite(g, rx, ry, 7, t.rightIconFrame);
                }
                break;
            }
        }
    }

    /**
     * Shrink the draw rectangle by the frame borders and, when selected,
     * paint the tiled frame (sprite 5 when enabled, 6 when disabled).
     */
    private static void paintFrame(Graphics graphics, MenuScreen s, boolean selected, boolean enabled) {
        // The shared draw rectangle is inset by the border tile sizes even when not selected, so
        // text sits in the same place with or without a visible frame. Enabled items use sprite 5,
        // disabled ones sprite 6, whose borders may differ.
        int kind = enabled ? 5 : 6;

        drawX += GameUtil.tileWidth(kind, 0x4003);
        drawY += GameUtil.tileHeight(kind, 0x4001);

        int gx = drawX;
        int gy = drawY;

        drawWidth -= GameUtil.tileWidth(kind, 0x4003) + GameUtil.tileWidth(kind, 0x4005);
        drawHeight -= GameUtil.tileHeight(kind, 0x4001) + GameUtil.tileHeight(kind, 0x4007);
        int w = drawWidth;
        int h = drawHeight;
        // Unselected items stop here with only the inset applied.
        if (!selected) {
            return;
        }

        // Drawing is clipped to the viewport and done in four passes (fill, side edges, top and
        // bottom edges, corners), each closed by endGroup.
        graphics.setClip(s.viewLeft, s.viewTop, s.viewWidth, s.viewHeight);

        GameUtil.beginGroup(graphics);

        // fill
        GameUtil.drawPattern(graphics, gx, gy, w, h);
        // Fill tiles step by the fill tile size across the inner w by h area; edges and corners
        // then sit at gx, gx+w, gy and gy+h.
        for (int x = 0; x < w; x += GameUtil.tileWidth(kind, 0x4004)) {
            for (int y = 0; y < h; y += GameUtil.tileHeight(kind, 0x4004)) {
                GameUtil.drawSprite(graphics, gx + x, gy + y, kind, 0x4004);
            }
        }
        GameUtil.endGroup(graphics);

        // left and right edges
        GameUtil.drawPattern(graphics, 0, gy, GameUtil.screenWidth, h);
        for (int y = 0; y < h; y += GameUtil.tileHeight(kind, 0x4003)) {
            GameUtil.drawSprite(graphics, gx, gy + y, kind, 0x4003);
            GameUtil.drawSprite(graphics, gx + w, gy + y, kind, 0x4005);
        }
        GameUtil.endGroup(graphics);

        // top and bottom edges
        GameUtil.drawPattern(graphics, gx, 0, w, GameUtil.screenHeight);
        for (int x = 0; x < w; x += GameUtil.tileWidth(kind, 0x4001)) {
            GameUtil.drawSprite(graphics, gx + x, gy, kind, 0x4001);
            GameUtil.drawSprite(graphics, gx + x, gy + h, kind, 0x4007);
        }
        GameUtil.endGroup(graphics);

        // corners
        GameUtil.drawPattern(graphics, 0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        GameUtil.drawSprite(graphics, gx, gy, kind, 0x4000);
        GameUtil.drawSprite(graphics, gx + w, gy, kind, 0x4002);
        GameUtil.drawSprite(graphics, gx, gy + h, kind, 0x4006);
        GameUtil.drawSprite(graphics, gx + w, gy + h, kind, 0x4008);
        GameUtil.endGroup(graphics);
    }

    /**
     * Paint one item at y.
     */
    private static void paintItem(Graphics g, MenuScreen s, int y, int i, int kind, boolean enabled, boolean selected, int[] it) {
        // Reopens the clip paintScreen set for the item to the full viewport height, keeping its
        // horizontal bounds.
        g.setClip(g.getClipX(), s.viewTop, g.getClipWidth(), s.viewHeight);
        switch (kind) {
            case ITEM_TEXT_PLAIN:
                // Outside layout 2 plain text is boxed in white with a black outline and 5 pixels
                // of top padding, matching the 10 extra pixels layout gave it; the 5-pixel indent
                // applies in every layout.
                if (s.layout != 2) {
                    // boxed text: white fill with a black outline, 5px top padding
                    g.setColor(0x00FFFFFF);
                    g.fillRect(drawX, drawY, drawWidth, drawHeight);
                    g.setColor(0);
                    g.drawRect(drawX, drawY, drawWidth - 1, drawHeight - 1);
                    drawY += 5;
                }
                drawX += 5;
                s.drawLines(g, s.getItemText(i),
                        it[5],
                        it[4], 0, GameUtil.getColor(17), 0);
                return;
            case ITEM_TEXT:
                s.drawLines(g, s.getItemText(i),
                        3,
                        it[4], 2, GameUtil.getColor(18), GameUtil.getColor(19));
                return;
            case ITEM_TEXT_CENTER:
                drawX += 5;
                s.drawLines(g, s.getItemText(i),
                        0, it[4], 0, GameUtil.getColor(17), 0);
                return;
            case ITEM_IMAGE: {
                int img = it[3], frame = it[4];
                // Image items draw sprite field 3, frame field 4, at the viewport's left edge and
                // the item's top.
                GameUtil.drawSprite(g, s.viewLeft, y, img, frame);
                break;
            }
            case ITEM_OPTION_WRAPPED: {
                // On the link-list screen options are drawn by paintSoftItem with the /mi colours
                // before field 6 is read.
                if (s.screen == SCREEN_LINK_LIST) {
                    paintSoftItem(g, s, kind, selected, it);
                    return;
                }
                // Field 6 picks the frame style: 0, 2 and 3 call paintFrame, which draws only when
                // selected; other values leave the draw rectangle as it is.
                switch (it[6]) {
                    case 0:
                        paintFrame(g, s, selected, enabled);
                        break;
                    case 2:
                        paintFrame(g, s, selected, enabled);
                        break;
                    case 3:
                        paintFrame(g, s, selected, enabled);
                        break;
                    default:
                        break;
                }
                int effect;
                int color;
                int outline;
                if (enabled) {
                    if (selected) {
                        if (kind == ITEM_BUTTON) {
                            effect = 1;
                            color = GameUtil.getColor(7);
                            outline = GameUtil.getColor(8);
                        } else {
                            effect = 1;
                            color = GameUtil.getColor(15);
                            outline = GameUtil.getColor(16);
                        }
                    } else if (kind == ITEM_BUTTON) {
                        effect = 1;
                        color = GameUtil.getColor(5);
                        outline = GameUtil.getColor(6);
                    } else {
                        effect = 1;
                        color = GameUtil.getColor(11);
                        outline = GameUtil.getColor(12);
                    }
                } else {
                    effect = 0;
                    color = GameUtil.getColor(11);
                    outline = 0;
                }
                s.drawTextItem(g, GameUtil.getText(it[3]),
                        3, 3,
                        effect,
                        color,
                        outline,
                        selected);
                return;
            }
            case ITEM_BUTTON:
            case ITEM_TOGGLE: {
                if (s.screen == SCREEN_LINK_LIST) {
                    paintSoftItem(g, s, kind, selected, it);
                    return;
                }
                // Buttons and toggles get paintFrame, and so its inset, only when selected.
                if (selected) {
                    paintFrame(g, s, selected, enabled);
                }
                if (kind == ITEM_TOGGLE) {
                    // An unselected toggle applies the enabled frame's side insets by hand, so its
                    // switch and label do not shift when focus arrives.
                    if (!selected) {
                        drawX += GameUtil.tileWidth(5, 0x4003);
                        drawWidth -= GameUtil.tileWidth(5, 0x4003) + GameUtil.tileWidth(5, 0x4005);
                    }
                    // The switch is centred 5 pixels plus half its width from the text start, with
                    // state 1 when off and 0 when on; the label then starts 10 pixels past it.
                    int toggleWidth = GameUtil.spriteWidth(7);
                    GameUtil.drawToggle(g,
                            drawX + 5 + (toggleWidth / 2),
                            drawMidY, 7, it[6] == 0 ? 1 : 0, 3);
                    drawX += toggleWidth + 10;
                    drawWidth -= toggleWidth + 10;
                }
                int effect;
                int color;
                int outline;
                if (enabled) {
                    if (selected) {
                        if (kind == ITEM_BUTTON) {
                            effect = 1;
                            color = GameUtil.getColor(7);
                            outline = GameUtil.getColor(8);
                        } else {
                            effect = 1;
                            color = GameUtil.getColor(15);
                            outline = GameUtil.getColor(16);
                        }
                    } else if (kind == ITEM_BUTTON) {
                        effect = 1;
                        color = GameUtil.getColor(5);
                        outline = GameUtil.getColor(6);
                    } else {
                        effect = 1;
                        color = GameUtil.getColor(11);
                        outline = GameUtil.getColor(12);
                    }
                } else {
                    effect = 0;
                    color = GameUtil.getColor(11);
                    outline = 0;
                }
                s.drawTextItem(g, GameUtil.getText(it[3]),
                        3,
                        3,
                        effect,
                        color,
                        outline, selected);
                return;
            }
            case ITEM_LEVEL_SLIDER: {
                paintFrame(g, s, selected, enabled);
                drawMidY = y;
                // Percent is the value against the maximum: value 40 with maximum 80 gives 50,
                // shown as 50%.
                int percent = it[5] * 100 / it[4];
                s.drawWrapped(g, String.valueOf(percent) + "%",
                        3, 17,
                        2,
                        selected ? GameUtil.getColor(15) : GameUtil.getColor(11),
                        GameUtil.getColor(12),
                        drawMidY + 2);
                // The track row starts one font-3 line plus one pixel below the item top; the
                // track spans the middle eight tenths of the viewport width between 10-pixel end
                // marks.
                drawY = (y + GameUtil.lineHeight(3));
                drawY += 1;

                // track line
                g.setColor(GameUtil.getColor(21));
                g.fillRect(s.viewLeft + (s.viewWidth / 10),
                        drawY + 5 - 1,
                        (s.viewWidth << 3) / 10 + 1, 2);

                // end marks
                g.setColor(GameUtil.getColor(20));
                g.fillRect(s.viewLeft + s.viewWidth / 10,
                        drawY,
                        1,
                        10);
                g.setColor(GameUtil.getColor(20));
                g.fillRect(s.viewRight - s.viewWidth / 10 - 1,
                        drawY,
                        1,
                        10);

                // Knob x relative to viewLeft: eight tenths of the width scaled by percent, plus
                // the one-tenth margin and 1. Example: viewWidth 200 at 50% gives 160*50/100 + 20
                // + 1 = 101.
                int sliderX = (s.viewWidth << 3) / 10 * percent / 100 + s.viewWidth / 10 + 1;

                // knob with shadow
                g.setColor(GameUtil.getColor(12));
                // The shadow sits 2 pixels right of and below the knob, which is drawn over it
                // afterwards.
                g.fillRect(s.viewLeft + sliderX - 1, drawY + 2, 6, 10);

                g.setColor(GameUtil.getColor(22));
                g.fillRect(s.viewLeft + sliderX - 3, drawY, 6, 10);
                return;
            }
            case ITEM_PLAYER: {
                // A slot of type -1 is drawn with the disabled frame and colours and sprite 33
                // over the portrait, even when its flag says enabled.
                paintFrame(g, s, selected, enabled && HG.playerTypes[it[3]] != -1);
                int f = 35 + it[3];
                int halfW = GameUtil.spriteWidth(f) / 2;
                int offsetY = GameUtil.spriteHeight(f) / 2 + 4;
                GameUtil.drawSprite(g, s.viewLeft + halfW, y + offsetY, f, 16441);

                int effect;
                int color;
                int outline;
                if (enabled && HG.playerTypes[it[3]] != -1) {
                    if (selected) {
                        effect = 1;
                        color = GameUtil.getColor(15);
                        outline = GameUtil.getColor(16);
                    } else {
                        effect = 1;
                        color = GameUtil.getColor(11);
                        outline = GameUtil.getColor(12);
                    }
                } else {
                    effect = 0;
                    color = GameUtil.getColor(11);
                    outline = 0;
                    GameUtil.drawSprite(g, s.viewLeft + halfW, y + offsetY, 33);
                }
                String statusLabel;

                // The label text id follows the slot type: 0 gives 263, 1 gives 260, 2 gives 262,
                // 3 gives 261, and -1 gives 264.
                switch (HG.playerTypes[it[3]]) {
                    case 0:
                        statusLabel = GameUtil.getText(263);
                        break;
                    case 1:
                        statusLabel = GameUtil.getText(260);
                        break;
                    case 2:
                        statusLabel = GameUtil.getText(262);
                        break;
                    case 3:
                        statusLabel = GameUtil.getText(261);
                        break;
                    default:
                        statusLabel = GameUtil.getText(264);
                        break;
                }

                drawX += GameUtil.spriteWidth(f);
                drawWidth -= GameUtil.spriteWidth(f);
                s.drawTextItem(g, statusLabel,
                        3, 3,
                        effect,
                        color, outline,
                        selected);
                return;
            }
            case ITEM_PLAYER_NICK: {
                paintFrame(g, s, selected, enabled);
                int nameId = it[3];
                int f = 35 + nameId;
                int halfW = GameUtil.spriteWidth(f) / 2;
                int offsetY = GameUtil.spriteHeight(f) / 2 + 4;
                GameUtil.drawSprite(g, s.viewLeft + halfW, y + offsetY, f, 16441);

                int effect;
                int color;
                int outline;
                if (enabled) {
                    if (selected) {
                        if (kind == ITEM_BUTTON) {
                            effect = 1;
                            color = GameUtil.getColor(7);
                            outline = GameUtil.getColor(8);
                        } else {
                            effect = 1;
                            color = GameUtil.getColor(15);
                            outline = GameUtil.getColor(16);
                        }
                    } else if (kind == ITEM_BUTTON) {
                        effect = 1;
                        color = GameUtil.getColor(5);
                        outline = GameUtil.getColor(6);
                    } else {
                        effect = 1;
                        color = GameUtil.getColor(11);
                        outline = GameUtil.getColor(12);
                    }
                } else {
                    effect = 0;
                    color = GameUtil.getColor(11);
                    outline = 0;
                }

                String playerName = HG.playerNames[nameId];
                drawX += GameUtil.spriteWidth(f);
                drawWidth -= GameUtil.spriteWidth(f);
                s.drawTextItem(g, playerName,
                        3, 3, effect,
                        color, outline, selected);
                return;
            }
            case ITEM_NAME_ENTRY: {
                paintFrame(g, s, selected, enabled);
                y += 4;
                for (int j = 0; j < HG.nameLetters.length; j++) {
                    // Letters sit at (j+1)/7 of the viewport width, spacing six letters with a
                    // margin on each side. Example: viewLeft 22 and viewWidth 196 put letter 0 at
                    // 50 and letter 5 at 190.
                    int letterX = s.viewLeft + (j + 1) * s.viewWidth / 7;
                    if (j == HG.nameCursor && selected) {
                        // blinking cursor on the edited letter
                        int blinkInterval = Math.max(5, 1) * 20;
                        // The interval is 100 time units and the cycle 300: the letter shows for
                        // the first 100 after the last input and an underscore for the next 200.
                        // Example: 150 after input is phase 1, so the underscore shows.
                        boolean hidden = (HG.time - HG.lastInputTime) / blinkInterval % 3 != 0;
                        if (hidden) {
                            GameUtil.drawText(g, letterX, y, "_", 5,
                                    17, 1, 0xFFFF00,
                                    GameUtil.getColor(16));
                        } else {
                            GameUtil.drawText(g, letterX, y, HG.nameChars[HG.nameLetters[j]],
                                    5, 17, 1, 0xFFFF00,
                                    GameUtil.getColor(16));
                        }
                    } else {
                        GameUtil.drawText(g, letterX, y, HG.nameChars[HG.nameLetters[j]],
                                5, 17, 1, GameUtil.getColor(15),
                                GameUtil.getColor(16));
                    }
                }
                return;
            }
            case ITEM_COUNTER: {
                paintFrame(g, s, selected, enabled);
                int effect;
                int color;
                int outline;
                if (enabled) {
                    if (selected) {
                        effect = 1;
                        color = GameUtil.getColor(15);
                        outline = GameUtil.getColor(16);
                    } else {
                        effect = 1;
                        color = GameUtil.getColor(11);
                        outline = GameUtil.getColor(12);
                    }
                } else {
                    effect = 0;
                    color = GameUtil.getColor(11);
                    outline = 0;
                }
                // The text is the string layout or handleKey stored in itemData for this counter.
                s.drawTextItem(g,
                        String.valueOf(s.itemData[i]),
                        3, 3,
                        effect,
                        color, outline, selected);
                return;
            }
            default:
                break;
        }
    }

    /**
     * Default save record (12 bytes).
     */
    public static byte[] createDefaults() {
        // Bytes 4 and 5, the slots applySlider handles, start at 100; bytes 6, 7 and 8 start at 1,
        // byte 11 at 10 and every other byte at 0.
        byte[] d = new byte[12];
        d[6] = 1;
        d[7] = 1;
        d[7] = 1;
        d[8] = 1;
        d[9] = 0;
        d[10] = 0;
        d[11] = 10;
        d[4] = 100;
        d[5] = 100;
        return d;
    }

    /**
     * Slider side effects: slots 4 and 5 switch save flags 1/2 off at the
     * minimum and on otherwise, then play a sample.
     */
    private static void applySlider(int[] item, int value) {

        // Slots 4 and 5 mirror the slider into save bytes 1 and 2: 0 at the minimum, 1 anywhere
        // above it. Other slots keep only the value handleKey stored.
        if (value == item[3]) {
            if (item[6] == 4) {
                HG.setSaveByte(1, 0);
            }
            if (item[6] == 5) {
                HG.setSaveByte(2, 0);
            }
        } else {
            if (item[6] == 4) {
                HG.setSaveByte(1, 1);
            }
            if (item[6] == 5) {
                HG.setSaveByte(2, 1);
            }
        }
        if (item[6] == 4 || item[6] == 5) {
            // Slot 4 plays a sample chosen by game mode (1 gives 4, 2 gives 8, 3 gives 13, 4 gives
            // 18, otherwise 2); slot 5 always plays 3.
            if (item[6] == 4) {
                switch (HG.gameMode) {
                    case 1:
                        GameUtil.playEffect(item[6], 4);
                        return;
                    case 2:
                        GameUtil.playEffect(item[6], 8);
                        return;
                    case 3:
                        GameUtil.playEffect(item[6], 13);
                        return;
                    case 4:
                        GameUtil.playEffect(item[6], 18);
                        return;
                    default:
                        GameUtil.playEffect(item[6], 2);
                        return;
                }
            }
            GameUtil.playEffect(item[6], 3);
        }

    }

    /**
     * Length-prefixed (short) string.
     */
    private static String readString(DataInputStream in) throws IOException {
        // Reads a signed 16-bit length and that many bytes, decoded with the platform's default
        // character encoding.
        int len = in.readShort();
        byte[] b = new byte[len];
        in.readFully(b);
        return new String(b);
    }

    /**
     * Load "/mi": title, info type and, for type 2, the page menu,
     * submenu entries, icons and colors.
     */
    public static void loadInfo() {
        // Format: title tag, type digit, then per type a literal title, an application property
        // name, or the page list, submenus and six colours. Any exception sets infoType to -1.
        DataInputStream in  = null;
        try {
            in  = new DataInputStream(GameUtil.openResource("/mi"));
            String txt = readString(in);

            // An empty title tag falls back to text 243 before being turned into a text id.
            if (txt.length() == 0) {
                txt = GameUtil.getText(243);
            }

            titleId = GameUtil.parseId(txt, false);
            // The type is stored as a digit character, so subtracting the code of '0' gives 0, 1
            // or 2; any other value leaves infoType at -1 and the main menu without its info
            // button.
            switch (infoType = (in.read() - 48)) {
                case 0:
                    appTitle = readString(in);
                    break;
                case 1: {
                    String tag = readString(in);
                    appTitle = HG.instance.getAppProperty(tag);
                    break;
                }
                case 2: {
                    // A count byte, then per page its label, URL and text in that order.
                    pageCount = in.read();
                    pageLabels = new String[pageCount];
                    pageTexts     = new String[pageCount];
                    pageUrls = new String[pageCount];
                    pageFont     = 1;

                    for (int i = 0; i < pageCount; i++) {
                        pageLabels[i] = readString(in);
                        pageUrls[i] = readString(in);
                        pageTexts[i]     = readString(in);
                    }
                    // A count byte, then per submenu a tag turned into a text id and a URL.
                    subMenuCount = in.read();
                    if (subMenuCount > 0) {
                        subMenuIds   = new int[subMenuCount];
                        subMenuUrls = new String[subMenuCount];

                        for (int i = 0; i < subMenuCount; i++) {
                            String pnlTag = readString(in);
                            subMenuIds[i] = GameUtil.parseId(pnlTag, false);
                            subMenuUrls[i] = readString(in);
                        }
                    }

                    softKeyIcons  = Image.createImage("/mg/softkeyicons.png");
                    iconWidth     = softKeyIcons.getWidth() / 6;
                    iconHeight    = softKeyIcons.getHeight();
                    splashImage  = Image.createImage("/mg/mgsplash.png");
                    splashWidth  = splashImage.getWidth();
                    splashHeight = splashImage.getHeight();

                    // Six colours follow the submenu records once both images have loaded.
                    colors = new int[6];
                    for (int i = 0; i < 6; i++) {
                        colors[i] = in.readInt();
                    }
                    break;
                }
                default:
                    infoType = -1;
                    break;
            }
        } catch (Exception e) {
            infoType = -1;

        } finally {
            try {
                in.close();
            } catch (Exception e) {

            }

        }
    }

    public static boolean openUrl(String url) {
        // Null or empty URLs return false without a request; an exception from platformRequest
        // also yields false.
        if (url == null || url.length() <= 0) {
            return false;
        }
        boolean opened = false;
        try {
            HG.instance.platformRequest(url);
            opened = true;
        } catch (Exception ignored) {
        }
        return opened;
    }

    public static void reloadMenu() {
        // Restarts loading of the current page through the same call page navigation uses.
        HG.startLoading(2, pageIndex, -1);
    }

    /**
     * Advance the page text scroll by one pixel when it does not fit.
     */
    public static void updateTextPages() {
        // Scrolls only text taller than its box. Example: 8 lines of 16 pixels against a 104-pixel
        // box advance one pixel per call, and paintPage wraps the lines around.
        int lines     = wrappedLines.length;
        int fontHeight = GameUtil.lineHeight(pageFont);
        if ((lines * fontHeight) > textHeight) {
            scrollOffset++;
        }
    }

    /**
     * Page menu key handler.
     */
    public static boolean handleMenuKey(int key, boolean repeat) {
        boolean consumed = true;
        // Repeated key events are ignored but still reported as consumed.
        if (!repeat) {
            switch (key) {
                // Left steps back a page; from the first page it goes to the link-list screen when
                // submenus exist, otherwise it wraps to the last page. Right mirrors this toward
                // the end.
                case KEY_LEFT:
                    if (pageIndex > 0) {
                        pageIndex--;
                        HG.startLoading(2, pageIndex, -1);
                        break;
                    }
                    if (subMenuCount > 0) {
                        HG.navigate(SCREEN_LINK_LIST);
                        break;
                    }
                    pageIndex = pageCount - 1;
                    HG.startLoading(2, pageIndex, -1);
                    break;

                case KEY_RIGHT:
                    if (pageIndex < pageCount - 1) {
                        pageIndex++;
                        HG.startLoading(2, pageIndex, -1);
                        break;
                    }
                    if (subMenuCount > 0) {
                        HG.navigate(SCREEN_LINK_LIST);
                        break;
                    }
                    pageIndex = 0;
                    HG.startLoading(2, pageIndex, -1);
                    break;

                case KEY_FIRE:
                    // Fire opens the page's URL and sends command 4100 only when openUrl
                    // succeeded; keys other than left, right and fire are reported unconsumed.
                    if (pageUrls[pageIndex] != null && pageUrls[pageIndex].length() > 0 && openUrl(pageUrls[pageIndex])) {
                        HG.handleCommand(4100, 0);
                    }
                    break;

                default:
                    consumed = false;
                    break;
            }
        }
        return consumed;
    }

    public static void loadPage(int unused) {
        try {
            // Page images are numbered from 1, so page index 0 loads game1.png.
            pageImage     = Image.createImage("/mg/game" + (pageIndex + 1) + ".png");
            // Text is wrapped to the screen width minus one icon width on each side, leaving room
            // for the side icons paintPage draws.
            textWidth    = GameUtil.screenWidth - (iconWidth << 1);
            wrappedLines  = GameUtil.wrapText(pageTexts[pageIndex], GameUtil.getFont(pageFont), textWidth);
            scrollOffset  = 0;
            pageImageWidth  = pageImage.getWidth();
            pageImageHeight = pageImage.getHeight();
            pageImageX    = (GameUtil.screenWidth - pageImageWidth) / 2;

            // The image, the text and a one-icon gap are centred vertically when they fit,
            // otherwise pinned to the top. Example: height 320, image 120, five 16-pixel lines and
            // 24-pixel icons total 224, so the image starts at 48, text at 192 and the text box is
            // 104 high.
            int contentH = wrappedLines.length * GameUtil.lineHeight(pageFont) + pageImageHeight + iconHeight;
            if (contentH < GameUtil.screenHeight) {
                pageImageY = (GameUtil.screenHeight - contentH) / 2;
            } else {
                pageImageY = 0;
            }

            textTop      = pageImageY + pageImageHeight + iconHeight;
            textLeft      = iconWidth;
            textHeight    = GameUtil.screenHeight - (textTop + iconHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void paintPage(Graphics g) {
        // Only the background is drawn until loadPage has produced an image.
        GameUtil.clearTo(g, colors[0]);
        GameUtil.resetClip(g);

        if (pageImage == null) {
            return;
        }

        g.drawImage(pageImage, pageImageX, pageImageY, Graphics.LEFT | Graphics.TOP);
        g.setClip(textLeft, textTop, textWidth, textHeight);
        g.setColor(colors[1]);
        GameUtil.drawHeader(g, pageFont);

        // lines scroll upward and wrap around
        int lineHeight = GameUtil.lineHeight(pageFont);
        int y          = textTop - scrollOffset % lineHeight;
        int line       = scrollOffset / lineHeight % wrappedLines.length;

        for (int i = 0; i < wrappedLines.length; i++) {
            // Each line is centred across the full screen width, independent of the text box.
            int x = (GameUtil.screenWidth - GameUtil.measureText(wrappedLines[line], GameUtil.getFont(pageFont))) / 2;
            g.drawString(wrappedLines[line], x, y, Graphics.LEFT | Graphics.TOP);
            y += lineHeight;
            if (++line >= wrappedLines.length) {
                line = 0;
            }
        }

        drawSoftIcon(g, 5, 0, (GameUtil.screenHeight - iconHeight) / 2, 20);
        drawSoftIcon(g, 4, GameUtil.screenWidth - iconWidth, (GameUtil.screenHeight - iconHeight) / 2, 20);
        // The bottom-left icon appears only for pages with a URL, the same condition handleMenuKey
        // checks on fire.
        if (pageUrls[pageIndex] != null && pageUrls[pageIndex].length() > 0) {
            drawSoftIcon(g, 0, 0, GameUtil.screenHeight - iconHeight, 20);
        }
        drawSoftIcon(g, 1, GameUtil.screenWidth - iconWidth, GameUtil.screenHeight - iconHeight, 20);
    }

    private static void drawSoftIcon(Graphics g, int index, int x, int y, int anchor) {
        if (softKeyIcons != null) {
            // Shows one cell of the strip by clipping to it and shifting the strip left. Example:
            // iconWidth 24 and index 3 draw the strip 72 pixels left of x.
            g.setClip(x, y, iconWidth, iconHeight);
            g.drawImage(softKeyIcons, x - iconWidth * index, y, Graphics.LEFT | Graphics.TOP);
        }
    }

    private static void paintSoftItem(Graphics g, MenuScreen scr, int type, boolean color, int[] it) {
        switch (type) {
            case ITEM_OPTION_WRAPPED:
                // Selected entries use effect 1 with colors[4] and colors[5] as outline; others
                // use effect 0 with colors[3] and no outline.
                scr.drawTextItem(g, GameUtil.getText(it[3]),
                        3,
                        3,
                        color ? 1 : 0,
                        colors[ color ? 4 : 3 ],
                        color ? colors[ 5 ] : 0,
                        color);
                break;
            default:
                break;
        }
    }
}
