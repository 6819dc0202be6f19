/*
 * Draws the selected menu screen and turns key presses into tasks, sharing layout sizes, colors
 * and fonts through static fields. paint clears the screen to bgColor, then draws the selected
 * MenuItem's header, body and side panel, then either its option list (type 0) or its text (type
 * 1), then its footer. Index -1 shows a centered string instead. keyPressed maps UP and DOWN to
 * list selection or text scrolling, and maps FIRE and the soft keys to TaskThread.startTask, which
 * does its work on a new thread. sizeChanged stores the new dimensions and refreshes every item;
 * updateSizes derives spacing from the smaller screen side.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MainCanvas2 extends Canvas {
    /**
     * Raw key codes for the soft keys; keyPressed tests each key code against these arrays through
     * AppUtils.contains.
     */
    public static final int[] leftSoftKeys = {-6};
    public static final int[] rightSoftKeys = {-7};
    /**
     * The current canvas size, written by sizeChanged. paint clips and fills to it, and
     * updateSizes scales every measure from the smaller of the two.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    /**
     * Layout measures, all zero until updateSizes runs; each becomes 2 or 4 percent of the smaller
     * screen side.
     */
    public static int unitSmall = 0;
    public static int unitLarge = 0;
    public static int marginTiny = 0;
    public static int marginSmall = 0;
    public static int marginLarge = 0;
    public static int spacingSmall = 0;
    public static int spacingMedium = 0;
    public static int spacingLarge = 0;
    public static int iconSize = 0;
    public static int lineGap = 0;
    public static int rowHeight = 0;
    public static int itemHeight = 0;
    /**
     * Palette for the painting code; each value is an RGB int and starts at 0 here.
     */
    public static int brandColor = 0;
    public static int footerTextColor = 0;
    public static int sideTextColor = 0;
    public static int titleTextColor = 0;
    public static int panelTextColor = 0;
    public static int bgColor = 0;
    public static int headerTopColor = 0;
    public static int headerBottomColor = 0;
    public static int footerTopColor = 0;
    public static int footerBottomColor = 0;
    public static int bodyUpperColor = 0;
    public static int bodyColor = 0;
    public static int selectionTopColor = 0;
    public static int selectionBottomColor = 0;
    public static int selectionMiddleColor = 0;
    public static int messageColor = 0;
    public static int arrowColor = 0;
    public static int focusedOptionColor = 0;
    public static int optionColor = 0;
    public static int headerLineColor = 0;
    public static int bodyLineColor = 0;
    public static int bodyBorderColor = 0;
    public static int footerLineColor = 0;
    /**
     * All six fonts are the same: face 0, style 0 and size 8 are MIDP's FACE_SYSTEM, STYLE_PLAIN
     * and SIZE_SMALL.
     */
    public static final Font smallFont = Font.getFont(0, 0, 8);
    public static final Font mediumFont = Font.getFont(0, 0, 8);
    public static final Font largeFont = Font.getFont(0, 0, 8);
    public static final Font boldFont = Font.getFont(0, 0, 8);
    public static final Font headerFont = Font.getFont(0, 0, 8);
    public static final Font footerFont = Font.getFont(0, 0, 8);
    /**
     * Guard for keyPressed: while one key is being handled, further presses and repeats are
     * dropped rather than queued.
     */
    public static boolean busy = false;

    /**
     * Any exception thrown while drawing ends the paint quietly, leaving whatever was drawn up to
     * that point.
     */
    public void paint(Graphics g) {
        try {
            g.setColor(bgColor);
            g.setClip(0, 0, screenWidth, screenHeight);
            g.fillRect(0, 0, screenWidth, screenHeight);
            // Index -1 means no item is selected; TaskThread sets it while a task works, and the
            // screen then shows StringTable entry 13 centered.
            switch (MenuItem.getSelectedIndex()) {
                case -1: {
                    MenuItem.paintCenteredText(g, StringTable.getString(13));
                    break;
                }
                default: {
                    final MenuItem mi = MenuItem.items[MenuItem.getSelectedIndex()];
                    // Types other than 0 and 1 draw nothing beyond the background.
                    switch (mi.type) {
                        case 0: {
                            mi.paintHeader(g);
                            mi.paintBody(g);
                            mi.paintSide(g);
                            mi.paintList(g);
                            mi.paintFooter(g);
                            break;
                        }
                        case 1: {
                            mi.paintHeader(g);
                            mi.paintBody(g);
                            mi.paintSide(g);
                            mi.paintText(g);
                            mi.paintFooter(g);
                            break;
                        }
                    }
                    break;
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * A held key counts as repeated presses, so holding UP or DOWN keeps moving the selection or
     * scrolling the text.
     */
    public void keyRepeated(int i) {
        keyPressed(i);
    }

    /**
     * FIRE and the soft keys only start a TaskThread, so this method returns before the task's
     * work runs.
     */
    public void keyPressed(int i) {
        if (!busy) {
            busy = true;
            try {
                switch (MenuItem.getSelectedIndex()) {
                    // With no item selected, every key is ignored.
                    case -1: {
                        break;
                    }
                    default: {
                        final MenuItem mi = MenuItem.items[MenuItem.getSelectedIndex()];
                        // The game action is checked first, so a key the device maps to UP, DOWN
                        // or FIRE never reaches the soft-key branch.
                        switch (getGameAction(i)) {
                            case Canvas.UP: {
                                switch (mi.type) {
                                    case 0: {
                                        mi.optionList.selectPrevious();
                                        break;
                                    }
                                    case 1: {
                                        // For text items, UP calls scrollDown and DOWN calls
                                        // scrollUp, the reverse of the pairing used for lists.
                                        mi.textPanel.scrollDown(mi);
                                        break;
                                    }
                                }
                                break;
                            }
                            case Canvas.DOWN: {
                                switch (mi.type) {
                                    case 0: {
                                        mi.optionList.selectNext();
                                        break;
                                    }
                                    case 1: {
                                        mi.textPanel.scrollUp(mi);
                                        break;
                                    }
                                }
                                break;
                            }
                            case Canvas.FIRE: {
                                // FIRE acts only on enabled items; the left soft key below starts
                                // the same tasks without this check.
                                if (mi.enabled) {
                                    switch (mi.type) {
                                        case 0: {
                                            // For lists, the selected option's extras entry is the
                                            // task id; for example, selected 2 with extras {5, 6,
                                            // 7} starts task 7. Nothing starts while allEmpty is
                                            // set.
                                            if (!mi.optionList.allEmpty) {
                                                TaskThread.startTask(mi.optionList.extras[mi.optionList.selected]);
                                            }
                                            break;
                                        }
                                        default: {
                                            // Items that are not lists start the task stored in
                                            // iconId.
                                            TaskThread.startTask(mi.iconId);
                                            break;
                                        }
                                    }
                                }
                                break;
                            }
                            default: {
                                if (AppUtils.contains(MainCanvas2.leftSoftKeys, i)) {
                                    switch (mi.type) {
                                        case 0: {
                                            if (!mi.optionList.allEmpty) {
                                                TaskThread.startTask(mi.optionList.extras[mi.optionList.selected]);
                                            }
                                            break;
                                        }
                                        default: {
                                            TaskThread.startTask(mi.iconId);
                                            break;
                                        }
                                    }
                                } else if (AppUtils.contains(MainCanvas2.rightSoftKeys, i)) {
                                    // The right soft key starts the item's mode task; for example,
                                    // mode 12 makes TaskThread select item 3.
                                    TaskThread.startTask(mi.mode);
                                }
                                break;
                            }
                        }
                        break;
                    }
                }
            } catch (Exception ex) {
            }
            // busy is cleared even after a failure, because the catch above absorbs the exception
            // before this line is reached.
            busy = false;
        }
    }

    /**
     * Integer division scales each measure from the smaller side. For example, 240x320 gives
     * minDim 240, so 2% is 4 and 4% is 9. Below 50 pixels the 2% values become 0.
     */
    public static final void updateSizes() {
        final int minDim = (MainCanvas2.screenHeight > MainCanvas2.screenWidth) ? MainCanvas2.screenWidth : MainCanvas2.screenHeight;
        MainCanvas2.unitSmall = minDim * 2 / 100;
        MainCanvas2.unitLarge = minDim * 4 / 100;
        MainCanvas2.marginTiny = minDim * 2 / 100;
        MainCanvas2.marginSmall = minDim * 2 / 100;
        MainCanvas2.marginLarge = minDim * 4 / 100;
        MainCanvas2.spacingSmall = minDim * 2 / 100;
        MainCanvas2.spacingMedium = minDim * 2 / 100;
        MainCanvas2.spacingLarge = minDim * 4 / 100;
        MainCanvas2.iconSize = minDim * 4 / 100;
        MainCanvas2.lineGap = minDim * 2 / 100;
        MainCanvas2.rowHeight = minDim * 4 / 100;
        MainCanvas2.itemHeight = minDim * 4 / 100;
    }

    /**
     * Calls that come before the menu exists, or that repeat the current size, are ignored. The
     * selection is parked at -1 while refreshAll runs and restored afterwards, so paint and
     * keyPressed see the placeholder state during the refresh.
     */
    public void sizeChanged(int w, int h) {
        if ((MenuItem.items != null) && ((w != MainCanvas2.screenWidth) || (h != MainCanvas2.screenHeight))) {
            final int selection = MenuItem.getSelectedIndex();
            MainCanvas2.screenWidth = w;
            MainCanvas2.screenHeight = h;
            MenuItem.setSelectedIndex(-1);
            MenuItem.refreshAll();
            MenuItem.setSelectedIndex(selection);
        }
    }

    /**
     * serviceRepaints blocks until the pending repaint is done, so a task thread that calls this
     * continues only after the new frame is drawn.
     */
    public static final void repaintScreen() {
        JJMIDlet.gameScreen.repaint();
        JJMIDlet.gameScreen.serviceRepaints();
    }
}
