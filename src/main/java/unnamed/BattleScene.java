/*
 * Runs the battle part of the game as a set of numbered screens, driven through four static entry
 * points. enterState sets up a screen, updateState advances it each tick and picks the next screen
 * through HG.setScreen or HG.startTransition, and render draws it. handleKey turns keys 6 and 7
 * into screen changes, and leaveState applies a screen's result as it closes. All state is static
 * and shared between these calls: the current and opposing StatusPanel, the winner and loser, the
 * streaks behind the field, the strike animation, and the gameOver flag that screen 1033 sets and
 * screens 1034 and 1027 read. Screen 1025 allocates the streak arrays and builds the panels, so it
 * must be entered before any screen that draws or reads them.
 */
package unnamed;

import game2.HG;

import javax.microedition.lcdui.Graphics;

public final class BattleScene {
    /**
     * Panel whose turn is running; its items are the ones scattered, matched and struck, and
     * updateState on screen 1027 rotates it to the next panel in StatusPanel.panels.
     */
    public static StatusPanel playerTeam;
    /**
     * Set only by updateState on screen 1027, together with loser, just before screen 1036;
     * screens 1036 and 1037 draw and label these two instead of the turn panels.
     */
    public static StatusPanel winner;
    /**
     * Set together with winner: when one panel remains it is taken from playerTeam, otherwise it
     * is enemyTeam.
     */
    public static StatusPanel loser;
    /**
     * Panel whose items the current player's items are compared against in countMatches; after a
     * rotation it holds the panel that had the previous turn.
     */
    public static StatusPanel enemyTeam;
    // horizontal drop positions, 16.16 fixed point
    public static int[] dropX;
    /**
     * Row offset of each streak inside the background band; entering screen 1025 sets it to the
     * streak's index, so there is one streak per pixel row of the band.
     */
    public static int[] dropY;
    /**
     * Speed divisor of each streak, set by updateDrops as the product of two randomRange(1, 3)
     * results; a larger value gives a slower, shorter and darker streak, and it must not be zero
     * because drawScene and updateDrops divide by it.
     */
    public static int[] dropVX;
    /**
     * Colours chosen when a streak restarts: the body colour here and the lighter tail colour
     * drawn after it.
     */
    public static int[] dropColor;
    public static int[] tailColor;
    /**
     * Scales every streak's step: at 400, a streak with dropVX 1 moves 400 * 20 << 16 / 1000 =
     * 524288 per updateDrops call, which is 8 pixels in 16.16 form, and one with dropVX 2 moves 4
     * pixels.
     */
    public static int fallSpeed = 400;
    /**
     * Frame counter of the strike on screen 1034, advanced once per render call while the strike
     * is drawn; each frame of sprite 16 is held for four calls, and drawing stops once hitTimer /
     * 4 reaches that sprite's frame count.
     */
    public static int hitTimer = 0;
    /**
     * Start point of the strike on a screen edge, picked on entering screen 1033: one coordinate
     * is pinned to 0 or the screen size and the other is random.
     */
    public static int hitX = 0;
    public static int hitY = 0;
    /**
     * Set on entering screen 1033 to whether countMatches found at least one match; it then
     * selects the messages, sounds and scoring of screen 1034 and whether its strike is drawn.
     */
    public static boolean gameOver = false;
    /**
     * Limits the sound and vibration of screen 1034 to one play per visit; it is cleared when that
     * screen is entered.
     */
    public static boolean battleTransition = false;
    /**
     * Moved and drawn only through drawEffects.
     */
    public static SpriteTrack effectPanel = new SpriteTrack();
    /**
     * Sprite strip showing the current player's item row; drawUnitRow refills its sprites, and the
     * enter handlers move it on and off screen with setTarget or setStartAndEnd.
     */
    public static SpriteTrack flightPanel = new SpriteTrack();
    /**
     * Wrapped message lines, drawn centred around one quarter and three quarters of the screen
     * height; enterState clears both before setting the ones its screen needs.
     */
    public static String[] topLines;
    public static String[] bottomLines;

    private BattleScene() {}

    /**
     * Rebuilds flightPanel as one row centred on the panel origin: a left cap (sprite 169), then
     * for each item a slot (171) with the item icon (172), then a right cap (170). An icon uses
     * frame spriteIndex + 1, so frame 0 stays free for inactive items and for the off phase of
     * collected items.
     */
    private static void drawUnitRow(final StatusPanel statusPanel) {
        flightPanel.clearSprites();
        // Leftmost slot position. For 3 items of width w, -3 / 2 truncates to -1 and the odd count
        // adds nothing, giving slots at -w, 0 and w. For 4 items it is -2w + w / 2, giving slots
        // at -1.5w, -0.5w, 0.5w and 1.5w.
        int drawX = -statusPanel.items.length / 2 * GameUtil.spriteWidth(172) + (statusPanel.items.length + 1) % 2 * GameUtil.spriteWidth(172) / 2;
        flightPanel.addSpriteAt(169, 0, drawX - GameUtil.spriteWidth(172) / 2, 0);
        for (int n = 0; n < statusPanel.items.length; ++n) {
            if (statusPanel.items[n].inactive || statusPanel.items[n].collected) {
            	if(statusPanel.items[n].collected){
	            	flightPanel.addSpriteAt(171, 0, drawX, 0);
	            	// collected items blink
	            	flightPanel.addSpriteAt(172, HG.time / 120 % 2 == 0 ? statusPanel.items[n].spriteIndex + 1 : 0, drawX, 0);
            	}else{
	            	// Inactive items keep their slot but show icon frame 0.
	            	flightPanel.addSpriteAt(171, 0, drawX, 0);
	            	flightPanel.addSpriteAt(172, 0, drawX, 0);
            	}
            } else {
            	flightPanel.addSpriteAt(171, 0, drawX, 0);
            	flightPanel.addSpriteAt(172, statusPanel.items[n].spriteIndex + 1, drawX, 0);
            }
            drawX += GameUtil.spriteWidth(172);
        }
        // After the loop drawX is one slot past the last item, so the right cap sits half a slot
        // to its right, mirroring the left cap.
        flightPanel.addSpriteAt(170, 0, drawX - GameUtil.spriteWidth(172) / 2, 0);
    }

    // counts player items that match an enemy item and marks them collected
    private static int countMatches() {
        int count = 0;
        // Every matching pair counts, so a player item equal to two enemy items adds 2. Within
        // this class collected is cleared only on entering screen 1030, and each repeated call
        // recounts from the unchanged item arrays.
        for (int i = 0; i < playerTeam.items.length; ++i) {
            for (int j = 0; j < BattleScene.enemyTeam.items.length; ++j) {
                if (playerTeam.items[i].spriteIndex == BattleScene.enemyTeam.items[j].spriteIndex) {
                    ++count;
                    playerTeam.items[i].collected = true;
                }
            }
        }
        return count;
    }

    /**
     * Paints the battle backdrop back to front. It draws the top third in one colour, then a band
     * one sprite-149 tall that starts at a quarter of the height, with one streak per row. Sprite
     * 149 goes twice over the streaks, the ground fills from the band's bottom edge down, and
     * sprites 148 and 150 come last.
     */
    private static void drawScene(final Graphics g) {
        int y = GameUtil.screenHeight / 3;
        g.setColor(0x273130);
        g.fillRect(0, 0, GameUtil.screenWidth, y);
        int bandY = GameUtil.screenHeight / 4;
        g.setColor(0x1A2430);
        g.fillRect(0, bandY, GameUtil.screenWidth, GameUtil.spriteHeight(149));
        for (int i = 0; i < dropX.length; ++i) {
            // Streak length shrinks as the divisor grows: dropVX 1 gives 11 pixels, 2 gives 6, 3
            // gives 4 and 9 gives 2.
            int length = 10 / dropVX[i] + 1;
            // Dividing by 65536 drops the 16.16 fraction to get the pixel column.
            final int startX = BattleScene.dropX[i] / 65536;
            final int endX = startX + length;
            final int lineY = bandY + BattleScene.dropY[i];
            g.setColor(BattleScene.dropColor[i]);
            g.drawLine(startX, lineY, endX, lineY);
            // Tail length: dropVX 1 gives 10 / 1 / 4 + 1 = 3 pixels, 2 gives 2, and 3 or more
            // gives 1.
            int tailLength = 10 / BattleScene.dropVX[i] / 4 + 1;
            final int tailEndX = endX + tailLength;
            g.setColor(BattleScene.tailColor[i]);
            g.drawLine(endX, lineY, tailEndX, lineY);
        }
        GameUtil.drawSprite(g, GameUtil.screenWidth / 5, bandY, 149);
        GameUtil.drawSprite(g, GameUtil.screenWidth * 4 / 5, bandY, 149);
        // The y of the band's bottom edge, where the ground fill begins.
        int height = bandY + GameUtil.spriteHeight(149);
        g.setColor(0x516457);
        g.fillRect(0, height, GameUtil.screenWidth, GameUtil.screenHeight - height);
        GameUtil.drawSprite(g, GameUtil.screenWidth / 8, GameUtil.screenHeight / 4, 148);
        GameUtil.drawSprite(g, GameUtil.screenWidth / 2, height, 150);
    }

    /**
     * Overlay drawn above the scene on most battle screens: sprite 163 at the top centre, 164 and
     * 165 anchored at the bottom corners, then the playerTeam tabs.
     */
    private static void drawHud(final Graphics g) {
        GameUtil.drawSprite(g, GameUtil.screenWidth / 2, 0, 163);
        GameUtil.drawSprite(g, 0, GameUtil.screenHeight, 164);
        GameUtil.drawSprite(g, GameUtil.screenWidth, GameUtil.screenHeight, 165);
        StatusPanel.drawTabs(g, playerTeam);
    }

    /**
     * Covers the screen with sprite 153 as a grid whose origin sways with HG.time, sine on x and
     * cosine on y at different rates. The scaled offset is taken one tile back, so the first row
     * and column begin at or before the top-left edge while the offset is within one tile. The
     * loops then step one tile at a time until they pass the right and bottom edges.
     */
    private static void drawTiles(final Graphics g) {
        int x = GameUtil.sin(HG.time / 13) * GameUtil.spriteWidth(153) / 65536 - GameUtil.spriteWidth(153);
        for (int y = GameUtil.cosine(HG.time / 17) * GameUtil.spriteHeight(153) / 65536 - GameUtil.spriteHeight(153); y < GameUtil.screenHeight; y += GameUtil.spriteHeight(153)) {
            for (int tileX = x; tileX < GameUtil.screenWidth; tileX += GameUtil.spriteWidth(153)) {
                GameUtil.drawSprite(g, tileX, y, 153);
            }
        }
    }

    /**
     * Draws the player's items in three passes, all icons, then all bodies, then all effects, so
     * no item's body covers another item's effect; nothing is drawn for a panel that is not human.
     */
    private static void drawUnits(final Graphics g) {
        if (playerTeam.isHuman()) {
            for (int i = 0; i < playerTeam.items.length; ++i) {
                playerTeam.items[i].drawIcon(g);
            }
            for (int i = 0; i < playerTeam.items.length; ++i) {
                playerTeam.items[i].draw(g);
            }
            for (int i = 0; i < playerTeam.items.length; ++i) {
                playerTeam.items[i].drawEffect(g);
            }
        }
    }

    /**
     * Each call moves effectPanel one step before drawing it, so its speed depends on how often
     * this is called.
     */
    public static void drawEffects(final Graphics g) {
        BattleScene.effectPanel.updatePosition();
        BattleScene.effectPanel.draw(g);
    }

    /**
     * Advances each streak rightward by one step, or restarts it once it is past the right edge.
     */
    private static void updateDrops() {
        for (int i = 0; i < BattleScene.dropX.length; ++i) {
            // a drop that left the screen restarts on the left with a new speed and colors
            if (BattleScene.dropX[i] > GameUtil.screenWidth + 10 << 16) {
                // Restart position is -(randomInt(10) + 10) pixels, left of the screen, so the
                // streak slides in rather than appearing in view.
                BattleScene.dropX[i] = -GameUtil.randomInt(10) - 10 << 16;
                BattleScene.dropVX[i] = GameUtil.randomRange(1, 3) * GameUtil.randomRange(1, 3);
                // Colours darken as the divisor grows. dropVX 1 puts the body near 144, 144, 184
                // before the jitter of plus or minus 16, while dropVX 9 gives 160 - 144 = 16 red,
                // raised to the floor of 32. Tails use higher bases and a floor of 64.
                final int n = BattleScene.dropVX[i] * 16;
                final int red = Math.min(Math.max(160 - n + GameUtil.randomRange(-16, 16), 32), 255);
                final int green = Math.min(Math.max(160 - n + GameUtil.randomRange(-16, 16), 32), 255);
                final int blue = Math.min(Math.max(200 - n + GameUtil.randomRange(-16, 16), 32), 255);
                BattleScene.dropColor[i] = GameUtil.rgb(red, green, blue);
                final int tailRed = Math.min(Math.max(220 - n + GameUtil.randomRange(-16, 16), 64), 255);
                final int tailGreen = Math.min(Math.max(220 - n + GameUtil.randomRange(-16, 16), 64), 255);
                final int tailBlue = Math.min(Math.max(255 - n + GameUtil.randomRange(-16, 16), 64), 255);
                BattleScene.tailColor[i] = GameUtil.rgb(tailRed, tailGreen, tailBlue);
            } else {
                // Computed in long so the shifted fallSpeed * 20 cannot overflow int before the
                // division; see fallSpeed for the step sizes.
                BattleScene.dropX[i] = (int)(BattleScene.dropX[i] + (BattleScene.fallSpeed * 20L << 16) / 1000L / BattleScene.dropVX[i]);
            }
        }
    }

    /**
     * Draws the current screen in three layers: the screen's own content chosen by screen id, then
     * the sprite-7 corner marks when HG.topScreen() is null, then topLines and bottomLines on top.
     */
    public static void render(final Graphics g) {
        switch (HG.getScreenId()) {
            case 1026: {
                g.setColor(0x273130);
                g.fillRect(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
                for (int i = 0; i < StatusPanel.panels.size(); ++i) {
                    final StatusPanel statusPanel = (StatusPanel) StatusPanel.panels.elementAt(i);
                    for (int j = 0; j < statusPanel.sparkX.length; ++j) {
                        // Each spark's frame follows the time since the last input in steps of 40,
                        // offset by its index so a panel's sparks are out of phase. When a spark's
                        // frame wraps to 0 it jumps to a new random spot, except while paused.
                        // Example: with a frame count of 4 and 7 steps elapsed, spark 1 has (7 +
                        // 1) % 4 = 0 and moves.
                        final int frameStep = (HG.time - HG.lastInputTime) / 40 + j;
                        final int scaledCount = GameUtil.frameCount(168, 2);
                        int frame;
                        if ((frame = frameStep % scaledCount) == 0 && !HG.paused) {
                            statusPanel.sparkX[j] = GameUtil.randomInt(GameUtil.screenWidth);
                            statusPanel.sparkY[j] = GameUtil.randomInt(GameUtil.screenHeight);
                        }
                        GameUtil.drawSprite(g, statusPanel.sparkX[j], statusPanel.sparkY[j], 168, frame);
                    }
                }
                final int elapsed;
                // Sprite 147's position is interpolated from four screen sizes toward the centre
                // over 3000 time units of elapsed, then reduced modulo the screen size.
                GameUtil.drawSprite(g, GameUtil.interpolate(1, GameUtil.screenWidth * 4, GameUtil.screenWidth / 2, elapsed = HG.time - HG.lastInputTime, 3000) % GameUtil.screenWidth, GameUtil.interpolate(1, GameUtil.screenHeight * 4, GameUtil.screenHeight / 2, elapsed, 3000) % GameUtil.screenHeight, 147);
                break;
            }
            case 1027:
            case 1028: {
                // Later calls paint over earlier ones, so the row in flightPanel lies above both
                // panels, and the HUD and the enemy's scroll box lie above everything.
                drawScene(g);
                BattleScene.playerTeam.draw(g);
                BattleScene.enemyTeam.draw(g);
                flightPanel.draw(g);
                drawHud(g);
                BattleScene.enemyTeam.drawScrollBox(g, 0);
                break;
            }
            case 1029: {
                drawScene(g);
                BattleScene.playerTeam.draw(g);
                BattleScene.enemyTeam.draw(g);
                drawHud(g);
                BattleScene.playerTeam.drawScrollBox(g, 0);
                BattleScene.enemyTeam.drawItemTrack(g);
                break;
            }
            case 1030: {
                BattleScene.drawTiles(g);
                BattleScene.drawUnits(g);
                // The HG overlay is added only for a human player, and only while
                // AccelerometerReader.triggered is not set.
                if (!AccelerometerReader.triggered && BattleScene.playerTeam.isHuman()) {
                    HG.paintOverlay(g);
                    break;
                }
                break;
            }
            case 1032: {
                BattleScene.drawTiles(g);
                BattleScene.drawUnits(g);
                break;
            }
            case 1033: {
                BattleScene.drawTiles(g);
                BattleScene.drawUnits(g);
                BattleScene.flightPanel.draw(g);
                break;
            }
            case 1034: {
                drawScene(g);
                BattleScene.playerTeam.draw(g);
                BattleScene.enemyTeam.draw(g);
                flightPanel.draw(g);
                // The strike plays only when nothing matched and frames of sprite 16 remain.
                if (!BattleScene.gameOver && BattleScene.hitTimer / 4 < GameUtil.frameCount(16, 2)) {
                    // At 1800 the sound and vibration fire once; from 2000 the strike is drawn,
                    // the same mark at which updateState marks the middle item inactive.
                    if (!BattleScene.battleTransition && HG.time - HG.lastInputTime > 1800) {
                        BattleScene.battleTransition = true;
                        GameUtil.playSound(29);
                        GameUtil.vibrate(800);
                    }
                    if (HG.time - HG.lastInputTime > 2000) {
                        // strike from the screen edge to the middle of the unit row
                        final int markX = BattleScene.flightPanel.x + (BattleScene.playerTeam.items.length + 1) % 2 * GameUtil.spriteWidth(172) / 2;
                        // markX lands on the slot of items[length / 2], the item that gets struck.
                        // With 4 items the even count adds w / 2, and that slot sits 0.5w from
                        // flightPanel.x; with 3 items it is the centre slot at 0.
                        final int markY = BattleScene.flightPanel.y;
                        // Colour for each frame: red cycles 255, 127, 85, 63 (raised to 64) with
                        // period four, while green and blue fade as 200 / (2 * hitTimer + 1),
                        // giving 200, 66, 40.
                        g.setColor(GameUtil.rgb(Math.max(255 / (BattleScene.hitTimer % 4 + 1), 64), 200 / (BattleScene.hitTimer * 2 + 1), 200 / (BattleScene.hitTimer * 2 + 1)));
                        for (int i = 0; i < 5; ++i) {
                            // Draws five parallel lines offset by -2 to 2. When hitX lies strictly
                            // inside the width, the strike starts on the top or bottom edge, so
                            // the lines spread and drift along x; otherwise they spread along y.
                            if (BattleScene.hitX != GameUtil.screenWidth && BattleScene.hitX != 0) {
                                g.drawLine(BattleScene.hitX + i + BattleScene.hitTimer * 2 - 2, BattleScene.hitY, i + markX - 2, markY);
                            } else {
                                g.drawLine(BattleScene.hitX, BattleScene.hitY + i + BattleScene.hitTimer * 2 - 2, markX - 2, i + markY - 2);
                            }
                        }
                        // Four short lines form a star that marks the target.
                        g.drawLine(markX - 5, markY - 5, markX + 5, markY + 5);
                        g.drawLine(markX - 5, markY + 5, markX + 5, markY - 5);
                        g.drawLine(markX, markY - 5, markX, markY + 5);
                        g.drawLine(markX - 5, markY, markX + 5, markY);
                        GameUtil.drawSprite(g, BattleScene.flightPanel.x + (BattleScene.playerTeam.items.length + 1) % 2 * GameUtil.spriteWidth(172) / 2, BattleScene.flightPanel.y, 16, BattleScene.hitTimer / 4);
                        // This counter is advanced in render rather than updateState, so the
                        // strike's pace follows the paint rate.
                        ++BattleScene.hitTimer;
                    }
                }
                drawHud(g);
                BattleScene.enemyTeam.drawScrollBox(g, 0);
                BattleScene.playerTeam.drawScrollBox(g, 0);
                BattleScene.enemyTeam.drawItemTrack(g);
                break;
            }
            case 1035: {
                drawScene(g);
                BattleScene.playerTeam.draw(g);
                flightPanel.draw(g);
                BattleScene.enemyTeam.draw(g);
                drawHud(g);
                BattleScene.playerTeam.drawScrollBox(g, 0);
                break;
            }
            case 1036: {
                drawScene(g);
                BattleScene.winner.draw(g);
                BattleScene.loser.draw(g);
                drawHud(g);
                BattleScene.winner.drawScrollBox(g, 0);
                break;
            }
            case 1037: {
                BattleScene.drawScene(g);
                BattleScene.winner.draw(g);
                BattleScene.loser.draw(g);
                BattleScene.drawHud(g);
                break;
            }
        }
        // Sprite-7 frames 0 and 4 mark the bottom-left and bottom-right corners. Screen 1027 shows
        // neither, 1028 shows both once 1000 has passed since the last input, and 1030 and 1032
        // show only the right one.
        if (HG.topScreen() == null) {
            int margin = 0;
            int leftY = GameUtil.screenHeight;
            // With margin 0 the right mark sits 16 pixels plus its own width in from the right
            // edge, matching the 16-pixel inset on the left.
            final int rightX = GameUtil.screenWidth - (margin * 2 + 16) - GameUtil.spriteWidth(7);
            int rightY = GameUtil.screenHeight;
            switch (HG.getScreenId()) {
                case 1027: {
                    break;
                }
                case 1028: {
                    if (HG.time - HG.lastInputTime <= 1000) {
                        break;
                    }
                    GameUtil.drawSprite(g, margin + 16, leftY, 7, 0);
                    GameUtil.drawSprite(g, rightX, rightY, 7, 4);
                    break;
                }
                case 1030:
                case 1032: {
                    GameUtil.drawSprite(g, rightX, rightY, 7, 4);
                    break;
                }
                default: {
                    GameUtil.drawSprite(g, margin + 16, leftY, 7, 0);
                    GameUtil.drawSprite(g, rightX, rightY, 7, 4);
                    break;
                }
            }
        }
        // Screen 1026 shows only bottomLines, in its own colours; other screens show both sets,
        // with a different colour pair for each.
        if (HG.getScreenId() == 1026) {
            if (BattleScene.bottomLines != null) {
                // The block starts half its height above the anchor: 3 lines of height 10 give 30
                // / -2 = -15, so the text begins 15 pixels above three quarters of the screen
                // height.
                int lineY = GameUtil.lineHeight(5) * BattleScene.bottomLines.length / -2 + GameUtil.screenHeight * 3 / 4;
                for (int i = 0; i < BattleScene.bottomLines.length; ++i) {
                    GameUtil.drawText(g, GameUtil.screenWidth / 2, lineY, BattleScene.bottomLines[i], 5, 17, 1, GameUtil.getColor(41), GameUtil.getColor(42));
                    lineY += GameUtil.lineHeight(5);
                }
            }
        } else {
            if (BattleScene.topLines != null) {
                int lineY = GameUtil.lineHeight(5) * BattleScene.topLines.length / -2 + GameUtil.screenHeight / 4;
                for (int i = 0; i < BattleScene.topLines.length; ++i) {
                    GameUtil.drawText(g, GameUtil.screenWidth / 2, lineY, BattleScene.topLines[i], 5, 17, 1, GameUtil.getColor(43), GameUtil.getColor(44));
                    lineY += GameUtil.lineHeight(5);
                }
            }
            if (BattleScene.bottomLines != null) {
                int lineY = GameUtil.lineHeight(5) * BattleScene.bottomLines.length / -2 + GameUtil.screenHeight * 3 / 4;
                for (int i = 0; i < BattleScene.bottomLines.length; ++i) {
                    GameUtil.drawText(g, GameUtil.screenWidth / 2, lineY, BattleScene.bottomLines[i], 5, 17, 1, GameUtil.getColor(45), GameUtil.getColor(46));
                    lineY += GameUtil.lineHeight(5);
                }
            }
        }
    }

    /**
     * Sets up a screen on entry; previousScreen is read only by screen 1028.
     */
    public static void enterState(final int screen, final int previousScreen) {
        // Cleared on every entry so a screen shows only the text it sets.
        BattleScene.topLines = (BattleScene.bottomLines = null);
        switch (screen) {
            case 1025: {
                Ball.initField();
                // One streak per pixel row of the band that drawScene paints.
                final int dropCount = GameUtil.spriteHeight(149);
                BattleScene.dropX = new int[dropCount];
                BattleScene.dropY = new int[dropCount];
                BattleScene.dropVX = new int[dropCount];
                BattleScene.dropColor = new int[dropCount];
                BattleScene.tailColor = new int[dropCount];
                // start off screen so every drop gets initialized, then scatter them
                for (int i = 0; i < BattleScene.dropX.length; ++i) {
                    BattleScene.dropX[i] = Integer.MAX_VALUE;
                    BattleScene.dropY[i] = i;
                }
                updateDrops();
                for (int i = 0; i < BattleScene.dropX.length; ++i) {
                    BattleScene.dropX[i] = GameUtil.randomRange(-10, GameUtil.screenWidth + 10) << 16;
                }
                // buildPanels(4) fills StatusPanel.panels. Its first panel starts as the player
                // and its last as the enemy, placed at three quarters and one quarter of the
                // width.
                StatusPanel.buildPanels(4);
                BattleScene.playerTeam = (StatusPanel)StatusPanel.panels.firstElement();
                BattleScene.enemyTeam = (StatusPanel)StatusPanel.panels.lastElement();
                BattleScene.playerTeam.setPosition(GameUtil.screenWidth * 3 / 4, GameUtil.screenHeight / 2);
                BattleScene.enemyTeam.setPosition(GameUtil.screenWidth / 4, GameUtil.screenHeight / 2);
                GameUtil.playSound(18);
                break;
            }
            case 1026: {
                BattleScene.bottomLines = GameUtil.wrapText(GameUtil.getText(218), GameUtil.getFont(5), GameUtil.screenWidth);
                break;
            }
            case 1027: {
                
                // Sends the item row below the screen and sets stage 3 on both panels, the enemy's
                // with 200 as its second argument.
                BattleScene.flightPanel.setTarget(GameUtil.screenWidth / 2, GameUtil.screenHeight + 50);
                BattleScene.flightPanel.setDelay(0, 500);
                BattleScene.playerTeam.setStage(3, 0);
                BattleScene.enemyTeam.setStage(3, 200);
                HG.pendingItems.put("player_name", BattleScene.playerTeam.title);
                // This countMatches call also re-marks collected items; its count fills the
                // match_score entry used by the formatted message.
                HG.pendingItems.put("match_score", String.valueOf(countMatches()));
                
                // With no match, the message is set only while the player still has items.
                if (!BattleScene.gameOver) {
                    if (BattleScene.playerTeam.items.length > 0) {
                    	BattleScene.topLines = GameUtil.wrapText(GameUtil.formatText(GameUtil.getText(178), HG.pendingItems), GameUtil.getFont(5), GameUtil.screenWidth);
                    }
                } else {
                	BattleScene.topLines = GameUtil.wrapText(GameUtil.formatText(GameUtil.getText(179), HG.pendingItems), GameUtil.getFont(5), GameUtil.screenWidth);
                    if (BattleScene.playerTeam.isHuman()) {
                        // Short-circuit means a panel's counter grows only when its item condition
                        // holds. HG's record and the title stored with it change only when that
                        // counter exceeds the stored best.
                        if (BattleScene.playerTeam.items.length == 1 && ++BattleScene.playerTeam.oneDieHits > HG.oneDieHits) {
                            HG.oneDieHits = BattleScene.playerTeam.oneDieHits;
                            HG.oneDieHitsName = BattleScene.playerTeam.title;
                        }
                        if (BattleScene.playerTeam.items.length == HG.selectedIndex && ++BattleScene.playerTeam.allDiceHits > HG.allDiceHits) {
                            HG.allDiceHits = BattleScene.playerTeam.allDiceHits;
                            HG.allDiceHitsName = BattleScene.playerTeam.title;
                        }
                    }
                }
                // Stopping before playing restarts sound 28 from the start if it is still running.
                GameUtil.stopSound(28);
                GameUtil.playSound(28);
                break;
            }
            case 1028: {
                HG.pendingItems.put("player_name", BattleScene.playerTeam.title);
                BattleScene.topLines = GameUtil.wrapText(GameUtil.formatText(GameUtil.getText(69), HG.pendingItems), GameUtil.getFont(5), GameUtil.screenWidth);
                BattleScene.playerTeam.setPosition(GameUtil.screenWidth * 3 / 4, GameUtil.screenHeight / 2);
                BattleScene.enemyTeam.setPosition(GameUtil.screenWidth / 4, GameUtil.screenHeight / 2);
                BattleScene.playerTeam.setStage(2, 0);
                BattleScene.enemyTeam.setStage(2, 200);
                BattleScene.playerTeam.side = 0;
                BattleScene.enemyTeam.side = 1;
                // Coming from screen 1027, the sound was just restarted there, so it is not
                // restarted again.
                if (previousScreen != 1027) {
                    GameUtil.stopSound(28);
                    GameUtil.playSound(28);
                    break;
                }
                break;
            }
            case 1029: {
                BattleScene.playerTeam.setStage(1, 0);
                BattleScene.enemyTeam.setStage(0, 200);
                break;
            }
            case 1030: {
                // Clears the flags left by the previous throw, so every item starts active and
                // uncollected.
                AccelerometerReader.reset();
                Ball.scatter(BattleScene.playerTeam.items);
                for (int i = 0; i < BattleScene.playerTeam.items.length; ++i) {
                    BattleScene.playerTeam.items[i].inactive = false;
                    BattleScene.playerTeam.items[i].collected = false;
                }
                break;
            }
            case 1031: {
                break;
            }
            case 1032: {
            	break;
            }
            case 1033: {
            	drawUnitRow(BattleScene.playerTeam);
            	// The assignment inside the condition stores in gameOver whether any item matched,
            	// then picks phase 2 or 4.
            	if (BattleScene.gameOver = (countMatches() > 0)) {
                    BattleScene.playerTeam.setPhase(2);
                } else {
                    // pick a random point on one of the screen edges for the strike
                    BattleScene.hitTimer = 0;
                    BattleScene.hitX = GameUtil.randomInt(GameUtil.screenWidth);
                    BattleScene.hitY = GameUtil.randomInt(GameUtil.screenHeight);
                    // The first coin picks a left or right edge (hitX pinned) or a top or bottom
                    // edge (hitY pinned); the second picks which edge of the pair.
                    if (GameUtil.randomBool()) {
                        if (GameUtil.randomBool()) {
                            BattleScene.hitX = GameUtil.screenWidth;
                        } else {
                            BattleScene.hitX = 0;
                        }
                    } else if (GameUtil.randomBool()) {
                        BattleScene.hitY = GameUtil.screenHeight;
                    } else {
                        BattleScene.hitY = 0;
                    }
                    BattleScene.playerTeam.setPhase(4);
                }
            	// The row is moved from 100 pixels below the screen to two thirds of its height,
            	// with setDelay(0, 1000).
            	BattleScene.flightPanel.setStartAndEnd(GameUtil.screenWidth / 2, GameUtil.screenHeight + 100, GameUtil.screenWidth / 2, (GameUtil.screenHeight << 1) / 3);
            	BattleScene.flightPanel.setDelay(0, 1000);
            	break;
            }
            case 1034: {
                // Re-arms the one-time sound and vibration in render.
                BattleScene.battleTransition = false;
                if (BattleScene.gameOver) {
                    // Message and sound follow gameOver: text 189 and sound 17 after a match, text
                    // 190 and sound 16 otherwise, both with 2200.
                    BattleScene.playerTeam.setText(GameUtil.getText(189), 2200, GameUtil.screenWidth / 2);
                    GameUtil.playSound(17);
                    break;
                }
                BattleScene.playerTeam.setText(GameUtil.getText(190), 2200, GameUtil.screenWidth / 2);
                GameUtil.playSound(16);
                break;
            }
            case 1035: {
                // Used for a player whose last item was struck: the row leaves the screen, the
                // player's text is cleared and topLines names the player.
                BattleScene.flightPanel.setTarget(GameUtil.screenWidth / 2, GameUtil.screenHeight + 50);
                BattleScene.flightPanel.setDelay(0, 500);
                BattleScene.enemyTeam.setStage(3, 0);
                BattleScene.playerTeam.setText(null, 0, 0);
                HG.pendingItems.put("player_name", BattleScene.playerTeam.title);
                BattleScene.topLines = GameUtil.wrapText(GameUtil.formatText(GameUtil.getText(68), HG.pendingItems), GameUtil.getFont(5), GameUtil.screenWidth);
                GameUtil.playSound(16);
                break;
            }
            case 1036: {
                
                BattleScene.flightPanel.setTarget(GameUtil.screenWidth / 2, GameUtil.screenHeight + 50);
                BattleScene.flightPanel.setDelay(0, 500);
                // Picks one of texts 184 to 188 at random for the winner, with 15000.
                BattleScene.winner.setText(GameUtil.getText(GameUtil.randomRange(184, 188)), 15000, (GameUtil.screenWidth << 1) / 3);
                GameUtil.playSound(18);
                
                break;
            }
            case 1037: {
                HG.pendingItems.put("player_name", BattleScene.winner.title);
                BattleScene.topLines = GameUtil.wrapText(GameUtil.formatText(GameUtil.getText(70), HG.pendingItems), GameUtil.getFont(5), GameUtil.screenWidth);
                BattleScene.winner.setText(null, 0, 0);
                break;
            }
        }
    }

    /**
     * Runs once per tick. Panel positions, streaks and flightPanel move first on every screen,
     * then the screen's own timer or completion check may change the screen.
     */
    public static void updateState(final int screen) {
        for (int i = 0; i < StatusPanel.panels.size(); ++i) {
            ((StatusPanel) StatusPanel.panels.elementAt(i)).updatePosition();
        }
        updateDrops();
        BattleScene.flightPanel.updatePosition();
        switch (screen) {
            case 1025: {
                // Screen 1025 only initialises, so it starts its transition right away.
                HG.startTransition(1, 13314);
                break;
            }
            case 1026: {
            	break;
            }
            case 1027: {
                if (HG.time - HG.lastInputTime > 1200) {
                    // A single remaining panel wins by default. Otherwise the player wins on
                    // reaching HG.goal, and if neither holds, every panel is reset and the turn
                    // rotates.
                    if (StatusPanel.panels.size() < 2) {
                        BattleScene.winner = (StatusPanel) StatusPanel.panels.firstElement();
                        BattleScene.winner.setPhase(2);
                        BattleScene.winner.setStage(2, 0);
                        BattleScene.loser = BattleScene.playerTeam;
                        HG.setScreen(1036);
                    } else if (BattleScene.playerTeam.count >= HG.goal) {
                        BattleScene.loser = BattleScene.enemyTeam;
                        BattleScene.winner = BattleScene.playerTeam;
                        BattleScene.winner.setPhase(2);
                        BattleScene.winner.setStage(2, 0);
                        HG.setScreen(1036);
                    } else {
                        for (int j = 0; j < StatusPanel.panels.size(); ++j) {
                            final StatusPanel statusPanel = (StatusPanel) StatusPanel.panels.elementAt(j);
                            statusPanel.setPhase(0);
                            statusPanel.setStage(0, 0);
                            statusPanel.setText(null, 0, 0);
                        }
                        // the next panel in order takes the turn
                        final int index;
                        // Example with panels A, B, C: if B played, B becomes enemyTeam and C
                        // plays, and after C the modulo wraps to A. If B was removed on screen
                        // 1035, leaving A and C, enemyTeam is still A and the panel after it, C,
                        // plays.
                        if ((index = StatusPanel.panels.indexOf(BattleScene.playerTeam)) != -1) {
                            BattleScene.enemyTeam = BattleScene.playerTeam;
                            BattleScene.playerTeam = (StatusPanel) StatusPanel.panels.elementAt((index + 1) % StatusPanel.panels.size());
                        } else {
                            BattleScene.playerTeam = (StatusPanel) StatusPanel.panels.elementAt((StatusPanel.panels.indexOf(BattleScene.enemyTeam) + 1) % StatusPanel.panels.size());
                        }
                        HG.setScreen(1028);
                    }
                    return;
                }
                break;
            }
            case 1028: {
                if (HG.time - HG.lastInputTime > 3000) {
                    HG.setScreen(1029);
                    break;
                }
                break;
            }
            case 1030: {
                // For a human player, Ball.simulate steps the items and HG.checkSprites is given
                // screen 1032; otherwise screen 1033 follows at once.
                if (BattleScene.playerTeam.isHuman()) {
                    Ball.simulate(BattleScene.playerTeam.items);
                    HG.checkSprites(BattleScene.playerTeam.items, 1032);
                    break;
                }
                HG.setScreen(1033);
                break;
            }
            case 1032: {
                Ball.simulate(BattleScene.playerTeam.items);
                // Screen 1033 follows once Ball.allStill reports every item still.
                if (Ball.allStill(BattleScene.playerTeam.items)) {
                    HG.setScreen(1033);
                    break;
                }
                break;
            }
            case 1033: {
                if (HG.time - HG.lastInputTime > 1000) {
                    HG.startTransition(1, 13322);
                    break;
                }
                break;
            }
            case 1034: {
                // Without a match, from 2000 on each tick marks the middle item inactive and
                // refreshes the row. With a match, each tick recounts, so the collected icons keep
                // blinking with HG.time.
                if (!BattleScene.gameOver) {
                    if (HG.time - HG.lastInputTime > 2000) {
                        BattleScene.playerTeam.items[BattleScene.playerTeam.items.length / 2].inactive = true;
                        drawUnitRow(BattleScene.playerTeam);
                    }
                    break;
                }
                countMatches();
                drawUnitRow(BattleScene.playerTeam);
                break;
            }
        }
    }

    /**
     * Applies a screen's result as it closes.
     */
    public static void leaveState(final int screen) {
        switch (screen) {
            case 1025: {
                break;
            }
            case 1026: {
                break;
            }
            case 1027: {
                break;
            }
            case 1028: {
                // The stages set when leaving screen 1028 match those set on entering screen 1029.
                BattleScene.playerTeam.setStage(1, 0);
                BattleScene.enemyTeam.setStage(0, 0);
                break;
            }
            case 1030: {
                break;
            }
            case 1032: {
                break;
            }
            case 1033: {
                BattleScene.playerTeam.setStage(0, 0);
                BattleScene.enemyTeam.setStage(0, 0);
                break;
            }
            case 1034: {
                if (BattleScene.gameOver) {
                    final StatusPanel playerTeam = BattleScene.playerTeam;
                    // The matches counted again here are added to the player's count, which
                    // updateState compares with HG.goal on screen 1027.
                    playerTeam.count += countMatches();
                    break;
                }
                // drop the struck (middle) item
                final Ball[] items = new Ball[BattleScene.playerTeam.items.length - 1];
                // Copying skips index length / 2: with 3 items the new array holds old items 0 and
                // 2, and with 1 item it ends empty.
                final int struck = BattleScene.playerTeam.items.length / 2;
                for (int i = 0; i < items.length; ++i) {
                    items[i] = BattleScene.playerTeam.items[i < struck ? i : i + 1];
                }
                BattleScene.playerTeam.items = items;
                break;
            }
        }
    }

    /**
     * Returns true only when the key was used. Keys 6 and 7 advance most screens, while screen
     * 1030 passes every key to AccelerometerReader.
     */
    public static boolean handleKey(final int key) {
        boolean handled = false;
        switch (HG.getScreenId()) {
            case 1026: {
                if (key == 6 || key == 7) {
                    HG.startTransition(1, 13316);
                    handled = true;
                    break;
                }
                break;
            }
            case 1027: {
                break;
            }
            case 1028: {
            	// Keys are ignored until 800 has passed since the last input.
            	if (HG.time - HG.lastInputTime > 800 && (key == 6 || key == 7)) {
                    HG.setScreen(1029);
                    handled = true;
                    break;
                }
                break;
            }
            case 1029: {
                if (key == 6 || key == 7) {
                    HG.startTransition(1, 13318);
                    handled = true;
                    break;
                }
                break;
            }
            case 1030: {
                handled = AccelerometerReader.applyDirection(key);
                break;
            }
            case 1032: {
                break;
            }
            case 1033: {
                if (key == 6 || key == 7) {
                    HG.startTransition(1, 13322);
                    handled = true;
                    break;
                }
                break;
            }
            case 1034: {
                if (key == 6 || key == 7) {
                    // After a match, or with more than one item, play continues through screen
                    // 1027; a player whose only item was struck goes to screen 1035 instead.
                    if (BattleScene.gameOver || BattleScene.playerTeam.items.length > 1) {
                        HG.setScreen(1027);
                    } else {
                        HG.setScreen(1035);
                    }
                    handled = true;
                    break;
                }
                break;
            }
            case 1035: {
                if (key == 6 || key == 7) {
                    // Removing the player first lets updateState on screen 1027 find the next turn
                    // through enemyTeam; when no human panel is left, control passes to
                    // HG.navigate(38).
                    StatusPanel.panels.removeElement(BattleScene.playerTeam);
                    if (StatusPanel.noHumans()) {
                        HG.navigate(38);
                    } else {
                        HG.setScreen(1027);
                    }
                    handled = true;
                    break;
                }
                break;
            }
            case 1036: {
                if (key == 6 || key == 7) {
                    handled = true;
                    HG.setScreen(1037);
                    break;
                }
                break;
            }
            case 1037: {
                if (key == 6 || key == 7) {
                    handled = true;
                    HG.navigate(38);
                    break;
                }
                break;
            }
        }
        return handled;
    }
}
