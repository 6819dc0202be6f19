/*
 * Runs a turn-based game screen through static state that every handler shares. enterState,
 * updateState, exitState, paint and handleKey each switch on a screen id from 769 to 780. Screen
 * 769 builds the player panels and a row of scenery. Screen 771 slides the view to currentPlayer,
 * and 772–774 scatter and simulate that player's items. evaluateRound then sets won and roundScore
 * and picks the next screen. endLevel shows the result text, 778 records best-turn and bust
 * totals, and nextPlayer clears all panels and hands the turn to the next panel in list order.
 */
package unnamed;

import game2.HG;

import javax.microedition.lcdui.Graphics;

public final class GameScreen {

    /**
     * Panel whose turn it is. It is set to the first panel at 769 and advanced with wraparound by
     * nextPlayer; most handlers read its items, count and title.
     */
    public static StatusPanel currentPlayer;
    /**
     * Draw list of 2n+1 entries for n panels, built at 769 with panels and scenery interleaved and
     * then reordered; drawSprites paints it in array order.
     */
    public static SpriteTrack[] sprites;
    /**
     * Score badge; drawScore places the count digits at its x and y.
     */
    public static SpriteTrack overlay = new SpriteTrack();

    /**
     * Result of the current throw. It is set to true on entering 769 and 771, on leaving 772 and
     * 777, and at step 20 of the 777 animation; evaluateRound clears it on a bust, and the paint
     * and key handlers branch on it.
     */
    public static boolean won;

    /**
     * The view slides from startX to targetX over slideDuration starting at startTime; ground and
     * track layers use copies scaled by 5/4 and 6/4, so those layers move farther than the sprite
     * row for the same slide.
     */
    public static int targetX;
    public static int startX;
    public static int startTime;
    public static int slideDuration;

    /**
     * Points gained during the current turn. It is zeroed at 771, and at 772 unless arriving from
     * 775, so it accumulates across repeated throws within one turn.
     */
    public static int roundScore;

    public static String[] labels;
    /**
     * Wrapped lines of text 217, set on entering 770 and cleared on leaving it; paint draws them
     * while non-null.
     */
    public static String[] messages;
    /**
     * Makes sound 27 play at most once per entry into 771, after 1000 ms without input.
     */
    public static boolean hintShown = false;

    /**
     * Rebuilds the badge from scratch: sprite 143 plus sprite 144 paired with HG.forbiddenFace, so
     * the badge matches the current forbidden value.
     */
    private static void resetOverlay() {
        overlay.clearSprites();
        overlay.addSpriteId(143);
        overlay.addSprite(144, HG.forbiddenFace);
    }

    /**
     * Uses the same badge placement as evaluateRound and entry to 773 (centred horizontally at two
     * thirds of the height) before calling HG.startTransition(667, 13066).
     */
    public static void showMenu() {
        overlay.setTarget(GameUtil.screenWidth / 2, GameUtil.screenHeight * 2 / 3);
        overlay.setDelay(100, 500);
        HG.startTransition(667, 13066);
    }

    public static void openResults() {
        HG.setScreen(772);
    }

    /**
     * Clears phase and stage on every panel first, so no panel carries display state into the next
     * turn. Then it moves to the following panel with wraparound: with 3 panels and the current
     * one at index 2, (2+1)%3 gives 0. If currentPlayer is absent, indexOf gives -1 and the first
     * panel is chosen.
     */
    private static void nextPlayer() {
        for (int i=0; i < StatusPanel.panels.size(); i++) {
            ((StatusPanel)StatusPanel.panels.elementAt(i)).setPhase(0);
            ((StatusPanel)StatusPanel.panels.elementAt(i)).setStage(0, 0);
        }

        int next = (StatusPanel.panels.indexOf(currentPlayer) + 1) % StatusPanel.panels.size();
        currentPlayer = (StatusPanel) StatusPanel.panels.elementAt(next);

        HG.setScreen(771);
    }

    /**
     * Announces the turn result on the current panel. A win uses a text id from randomRange(32,
     * 36), phase 1, a rebuilt badge and sound 11. A bust uses randomRange(26, 30), sound 12 and
     * phase 4.
     */
    private static void endLevel() {
        currentPlayer.setStage(0, 0);

        if (won) {

            // formatText fills its placeholders from HG.pendingItems, so the name must be stored
            // before formatting.
            HG.pendingItems.put("player_name", currentPlayer.title);
            String text = GameUtil.formatText(GameUtil.getText(GameUtil.randomRange(32, 36)), HG.pendingItems);
            currentPlayer.setText(text, 5000, GameUtil.screenWidth * 3 / 4);

            currentPlayer.setPhase(1);
            resetOverlay();

            if (currentPlayer.isHuman()) {
                // Unary minus binds before the shift, so the badge starts at -2×height above the
                // screen and ends at half a height. With a sprite height of 20 it moves from y -40
                // to y 10, on human turns only.
                overlay.setStartAndEnd(GameUtil.screenWidth / 2, -GameUtil.spriteHeight(143) << 1, GameUtil.screenWidth / 2, GameUtil.spriteHeight(143) / 2);
                overlay.setDelay(0, 500);
            }
            GameUtil.playSound(11);
            return;
        }

        HG.pendingItems.put("player_name", currentPlayer.title);
        String text = GameUtil.formatText(GameUtil.getText(GameUtil.randomRange(26, 30)), HG.pendingItems);
        currentPlayer.setText(text, 5000, GameUtil.screenWidth * 3 / 4);

        GameUtil.playSound(12);
        currentPlayer.setPhase(4);
    }

    /**
     * Decides the outcome of a throw from currentPlayer.items, updates count and roundScore, and
     * chooses the next screen. When HG.forbiddenFace is 6, the forbidden value is drawn afresh
     * from GameUtil.randomInt(6) each call; otherwise it is the fixed face.
     */
    private static void evaluateRound() {
        int diceValue = HG.forbiddenFace == 6 ? GameUtil.randomInt(6) : HG.forbiddenFace;

        // The throw counts as a win until some item matches the forbidden value.
        won = true;

        // Every matching item busts the throw and is marked collected; screen 775 later flashes a
        // marker on these items.
        for (int i = 0; i < currentPlayer.items.length; i++) {
            if (currentPlayer.items[i].spriteIndex == diceValue) {
                won = false;
                currentPlayer.items[i].collected = true;
            }
        }

        // Points are added even on a bust, with spriteIndex+1 per item (indices 2 and 4 add 3+5 =
        // 8). The bust branch takes roundScore back off count.
        for (int i = 0; i < currentPlayer.items.length; i++) {
            currentPlayer.count += currentPlayer.items[i].spriteIndex + 1;
            roundScore += currentPlayer.items[i].spriteIndex + 1;
        }

        // Extra bust rules apply only while count has not hit the goal exactly. The first check
        // busts when count exceeds goal minus the item count: goal 50, 2 items and count 49 gives
        // 48 < 49, a bust, while count 48 passes.
        if (HG.exactFinish && HG.goal != currentPlayer.count) {
            if (HG.goal - currentPlayer.items.length < currentPlayer.count) won = false;

            // These checks apply only for a fixed face. Face 0 busts when the remaining distance
            // is under twice the item count (goal 50, 2 items, count 47: 3 < 4). Face 1 busts when
            // exactly items+1 remain.
            if (HG.forbiddenFace != 6) {
                switch (diceValue) {
                    case 0:
                        if (HG.goal - currentPlayer.count < currentPlayer.items.length * 2) won = false;
                        break;
                    case 1:
                        if (HG.goal - currentPlayer.count == currentPlayer.items.length + 1) won = false;
                        break;
                }
            }
        }

        if (won) {
            // Reaching or passing the goal ends the game. Every panel gets phase 3, and the badge
            // is dropped in and then retargeted.
            if (HG.goal <= currentPlayer.count) {
                currentPlayer.setPhase(2);
                overlay.setStartAndEnd(GameUtil.screenWidth / 2, -GameUtil.spriteHeight(143) << 1, GameUtil.screenWidth / 2, GameUtil.spriteHeight(143) / 2);
                overlay.setDelay(0, 500);

                for (int i = 0; i < StatusPanel.panels.size(); i++) {
                    ((StatusPanel)StatusPanel.panels.elementAt(i)).setPhase(3);
                    ((StatusPanel)StatusPanel.panels.elementAt(i)).setStage(0, 0);
                }

                // Needed again because the loop above also gave the current panel phase 3.
                currentPlayer.setPhase(2);

                HG.pendingItems.put("player_name", currentPlayer.title);
                String text = GameUtil.formatText(GameUtil.getText(GameUtil.randomRange(49, 53)), HG.pendingItems);
                currentPlayer.setText(text, 500000, GameUtil.screenWidth * 3 / 4);

                overlay.setTarget(GameUtil.screenWidth / 2, GameUtil.screenHeight * 2 / 3);
                overlay.setDelay(100, 500);

                // Human winners go through HG.startTransition(1, 13067); others go straight to
                // screen 779.
                if (currentPlayer.isHuman()) {
                    HG.startTransition(1, 13067);
                    return;
                }
                HG.setScreen(779);
                return;

            } else if (currentPlayer.isHuman()) {

                // A human below the goal gets screen 775 plus a pushed menu. current_score is
                // stored before text 37 is formatted, and the id returned by registerText goes
                // into the first menu item.
                HG.setScreen(775);

                MenuScreen menu = new MenuScreen();
                menu.layout = 6;
                menu.rightCommand = -1;

                HG.pendingItems.put("current_score", String.valueOf(currentPlayer.count));
                String text = GameUtil.formatText(GameUtil.getText(37), HG.pendingItems);

                menu.addItem(new int[]{102, 0, 0, GameUtil.registerText(text), 1});
                menu.addItem(new int[]{201, 0, 0, 31, 29, 0, 3});
                menu.addItem(new int[]{201, 0, 0, 47, 30, 0, 3});
                menu.rightCommand = 20494;
                HG.pushScreen(menu);

                return;
            }
            // Computer players choose whether to throw again. When fine is true they show text 31
            // and re-enter 773; otherwise they fall through to endLevel and 778. Type 1 flips a
            // coin; any other type not listed leaves fine false.
            boolean fine = false;

            switch (currentPlayer.playerType) {
                case 1:
                    fine = GameUtil.randomBool();
                    break;
                case 2:
                    // With 2 items, 6/2 = 3 and the threshold is 45×2/10 = 9. A roundScore of 24
                    // gives 8 < 9, so the player continues; 27 gives 9, so it stops. Type 3 uses
                    // 35 instead, so its threshold is 7.
                    fine = roundScore / (6 / currentPlayer.items.length) < 45 * currentPlayer.items.length / 10;
                    break;
                case 3:
                    fine = roundScore / (6 / currentPlayer.items.length) < 35 * currentPlayer.items.length / 10;
                    break;
            }

            if (fine) {
                currentPlayer.setText(GameUtil.getText(31), 500, GameUtil.screenWidth * 3 / 4);
                HG.setScreen(773);
                return;
            }
            // A computer that stops centres the badge, then reaches endLevel below.
            overlay.setTarget(GameUtil.screenWidth / 2, GameUtil.screenHeight * 2 / 3);
            overlay.setDelay(100, 500);

        } else {

            // Undoes every point gained this turn, including earlier throws, because roundScore
            // accumulates across them.
            currentPlayer.count -= roundScore;
            roundScore = 0;

            // Humans go to 775, whose entry runs endLevel; computers run endLevel here.
            if (currentPlayer.isHuman()) {
                HG.setScreen(775);
                return;
            }
        }
        // Reached only by non-human players, after a bust or after choosing to stop below the
        // goal.
        endLevel();
        HG.setScreen(778);
    }

    /**
     * Top edge for scenery: one ground-tile height above the ground line.
     */
    private static int getLimitY() {
        return getGroundY() - GameUtil.spriteHeight(141);
    }

    /**
     * Ground line at 7/8 of the screen height, for example 280 on a 320-pixel screen.
     */
    private static int getGroundY() {
        return (GameUtil.screenHeight * 7 / 8);
    }

    /**
     * One row of tile 117 across the top, then rows of tile 118 below it until the screen is
     * covered.
     */
    private static void drawBackground(Graphics g) {
        for (int x=0; x < GameUtil.screenWidth; x += GameUtil.spriteWidth(117)) {
            GameUtil.drawSprite(g, x, 0, 117);
        }

        for (int y=GameUtil.spriteHeight(117); y < GameUtil.screenHeight; y += GameUtil.spriteHeight(118))
        for (int x=0; x < GameUtil.screenWidth; x += GameUtil.spriteWidth(118)) {
            GameUtil.drawSprite(g, x, y, 118);
        }
    }

    /**
     * Tiles the ground, then draws the goal marker in a layer scrolled at 5/4 of the slide.
     * Translating by -(linePos - width/2) puts world x linePos at the screen centre: width 240 and
     * linePos 300 give -180, so x 300 lands at 120.
     */
    private static void drawGround(Graphics g) {
        for (int x=0; x < GameUtil.screenWidth; x += GameUtil.spriteWidth(141)) {
            GameUtil.drawSprite(g, x, getGroundY(), 141);
        }

        int linePos = GameUtil.interpolate(1, 
            startX * 5 / 4, 
            targetX * 5 / 4, 
            HG.time - startTime, 
            slideDuration
        );

        g.translate(-(linePos - GameUtil.screenWidth / 2), 0);

        // The marker starts moving 1000 ms after the view and takes half as long, so it trails and
        // then settles.
        int goalPos = GameUtil.interpolate(1, 
            startX * 5 / 4, 
            targetX * 5 / 4, 
            HG.time - startTime - 1000, 
            slideDuration / 2
        );
        GameUtil.drawSprite(g, goalPos, getGroundY(), 137);

        // Sprite 138 or 139 is drawn over base 137, depending on won.
        if (won) {
            GameUtil.drawSprite(g, goalPos, getGroundY(), 138);
        } else {
            GameUtil.drawSprite(g, goalPos, getGroundY(), 139);
        }
        // Cancels only the horizontal translation, so later drawing starts unshifted in x.
        g.translate(-g.getTranslateX(), 0);
    }

    /**
     * The goal marker alone, with sprite 140 and no ground tiles, using the same trailing
     * placement as drawGround; the flashing steps of 777 use it.
     */
    private static void drawGoal(Graphics g) {
        int linePos = GameUtil.interpolate(1, 
            startX * 5 / 4, 
            targetX * 5 / 4, 
            HG.time - startTime, 
            slideDuration
        );

        g.translate(-(linePos - GameUtil.screenWidth / 2), 0);

        int goalPos = GameUtil.interpolate(1, 
            startX * 5 / 4, 
            targetX * 5 / 4, 
            HG.time - startTime - 1000, 
            slideDuration / 2
        );
        GameUtil.drawSprite(g, goalPos, getGroundY(), 140);

        g.translate(-g.getTranslateX(), 0);
    }

    /**
     * Scrolls the sprite row at the unscaled slide. Entries are painted in array order, so the
     * ordering done at 769 decides which sprite covers which.
     */
    private static void drawSprites(Graphics g) {
        int tabPos = GameUtil.interpolate(1, 
            startX, 
            targetX, 
            HG.time - startTime, 
            slideDuration
        );

        g.translate(-(tabPos - GameUtil.screenWidth / 2), 0);

        for (int i = 0; i < sprites.length; i++) {
            sprites[i].draw(g);
        }

        g.translate(-g.getTranslateX(), 0);
    }

    /**
     * Draws sprite 134 at the top centre and fills below the ground line with dark green. Sprites
     * 135 and 136 sit at ±5/12 of the width in a layer scrolled at 6/4 of the slide; the tabs come
     * next.
     */
    private static void drawTrack(Graphics g) {

        GameUtil.drawSprite(g, GameUtil.screenWidth / 2, 0, 134);

        g.setColor(0x2d3f2d);
        g.fillRect(0, getGroundY(), GameUtil.screenWidth, GameUtil.screenHeight - getGroundY());

        int linePos = GameUtil.interpolate(1, 
            startX * 6 / 4, 
            targetX * 6 / 4, 
            HG.time - startTime, 
            slideDuration
        );

        g.translate(-(linePos - GameUtil.screenWidth / 2), 0);
        GameUtil.drawSprite(g, -GameUtil.screenWidth * 5 / 12, getGroundY(), 135);
        GameUtil.drawSprite(g, GameUtil.screenWidth * 5 / 12, getGroundY(), 136);
        g.translate(-g.getTranslateX(), 0);
        StatusPanel.drawTabs(g, currentPlayer);

        // pos is the horizontal shift that drawSprites applies; drawScrollBox receives its
        // negation.
        int pos = GameUtil.interpolate(1, 
            startX, 
            targetX, 
            HG.time - startTime, 
            slideDuration
        ) - GameUtil.screenWidth / 2;

        // the scroll box only shows once the slide has reached the current player
        if (pos + GameUtil.screenWidth / 2 == targetX) 
            currentPlayer.drawScrollBox(g, -pos);
    }

    /**
     * Paints the badge and then the digits over it. For a count of 47, digit 4 goes half a digit
     * width left of overlay.x and digit 7 half a width right; a single digit is drawn centred.
     */
    private static void drawScore(Graphics g) {
        overlay.draw(g);

        // score is shown with at most two digits
        int score = currentPlayer.count;
        if (score > 99) {
            score = 99;
        }
        if (score >= 10) {
            GameUtil.drawSprite(g, overlay.x - GameUtil.spriteWidth(51) / 2, overlay.y, 51, score / 10);
            GameUtil.drawSprite(g, overlay.x + GameUtil.spriteWidth(51) / 2, overlay.y, 51, score % 10);
            return;
        }
        GameUtil.drawSprite(g, overlay.x, overlay.y, 51, score);
    }

    /**
     * Fills the left half with tile 122 and the right half with tile 123, in rows as tall as tile
     * 123, then runs a column of tile 124 down the centre line.
     */
    private static void drawSky(Graphics g) {
        for (int y = 0; y < GameUtil.screenHeight; y += GameUtil.spriteHeight(123)) {
            for (int x = 0; x < GameUtil.screenWidth / 2; x += GameUtil.spriteWidth(122)) {
                GameUtil.drawSprite(g, x, y, 122);
            }
            for (int x = GameUtil.screenWidth / 2; x < GameUtil.screenWidth; x += GameUtil.spriteWidth(123)) {
                GameUtil.drawSprite(g, x, y, 123);
            }
        }

        for (int y = 0; y < GameUtil.screenHeight; y += GameUtil.spriteHeight(124)) {
            GameUtil.drawSprite(g, GameUtil.screenWidth / 2, y, 124);
        }
    }

    /**
     * Three separate passes put every item's effect under all items and every icon above all
     * items.
     */
    private static void drawActors(Graphics g) {
        for (int i = 0; i < currentPlayer.items.length; i++) {
            currentPlayer.items[i].drawEffect(g);
        }

        for (int i = 0; i < currentPlayer.items.length; i++) {
            currentPlayer.items[i].draw(g);
        }

        for (int i = 0; i < currentPlayer.items.length; i++) {
            currentPlayer.items[i].drawIcon(g);
        }
    }

    /**
     * Advances the badge one step before drawing it with the score.
     */
    public static void drawOverlay(Graphics g) {
        overlay.updatePosition();
        drawScore(g);
    }

    /**
     * Draws the scene for the current screen id, then corner sprites when HG.topScreen() returns
     * null, then any message lines.
     */
    public static void paint(Graphics g) {

        switch (HG.getScreenId()) {
            case 770:
                drawBackground(g);
                // The intro animations are timed from HG.lastInputTime.
                int start = HG.time - HG.lastInputTime;

                g.setColor(0xffffff);
                // The white bar grows outward from the centre; rectPos is interpolated from 0
                // toward half the width over 1000 ms, and the bar width is twice that.
                int rectPos = GameUtil.interpolate(1, 0, 
                    GameUtil.screenWidth / 2, 
                    start, 
                    1000
                );
                g.fillRect(GameUtil.screenWidth / 2 - rectPos, 
                    GameUtil.screenHeight / 3 + GameUtil.spriteHeight(115) / 2, 
                    rectPos << 1, 
                    GameUtil.spriteHeight(35)
                );
                g.setColor(0x800000);
                // drawRect covers width+1 by height+1 pixels, so 1 is subtracted to match the
                // filled bar.
                g.drawRect(GameUtil.screenWidth / 2 - rectPos, 
                    GameUtil.screenHeight / 3 + GameUtil.spriteHeight(115) / 2, 
                    (rectPos << 1) - 1, 
                    GameUtil.spriteHeight(35) - 1
                );

                int labelPos = GameUtil.interpolate(1, GameUtil.screenHeight + GameUtil.spriteHeight(115), GameUtil.screenHeight / 3 + GameUtil.spriteHeight(115) / 2 + GameUtil.spriteHeight(35) / 2, start, 1000);

                // Figures are spaced evenly: 3 panels on a 240-wide screen sit at x 60, 120 and
                // 180. Panels before index n/2 use frame 0 and the rest use frame 1.
                for (int i = 0; i < StatusPanel.panels.size(); i++) {
                    StatusPanel p = (StatusPanel)StatusPanel.panels.elementAt(i);
                    GameUtil.drawSprite(g, GameUtil.screenWidth / (StatusPanel.panels.size() + 1) * (i + 1), labelPos, p.figureSprite, i < StatusPanel.panels.size() / 2 ? 0 : 1);
                }

                // Sprite 115 rises from below the screen toward a quarter of the height over 4000
                // ms.
                int startPos = GameUtil.interpolate(1, GameUtil.screenHeight + GameUtil.spriteHeight(115), GameUtil.screenHeight / 4, start, 4000);
                GameUtil.drawSprite(g, GameUtil.screenWidth / 2, startPos - 2, 115);
                break;

            case 771:
                drawBackground(g);
                drawSprites(g);
                drawGround(g);
                drawTrack(g);
                break;

            case 772:
                drawSky(g);
                drawActors(g);

                if (!AccelerometerReader.triggered)
                    HG.paintOverlay(g);
                
                break;

            case 773:
                drawBackground(g);
                drawSprites(g);
                drawGround(g);
                drawTrack(g);
                drawScore(g);
                break;

            case 774:
                drawSky(g);
                drawActors(g);
                break;

            case 775:
                drawSky(g);
                drawActors(g);

                // After a win, screen 775 shows the score. After a bust, it flashes sprite 33 on
                // collected items, visible every other 100 ms window. Item positions are 16.16
                // fixed point, hence the division by 65536.
                if (won) {
                    drawScore(g);
                    break;
                }

                for (int i = 0; i < currentPlayer.items.length; i++) {
                    if (currentPlayer.items[i].collected) {
                        if (HG.time / 100 % 2 == 0) {
                            GameUtil.drawSprite(g, 
                                currentPlayer.items[i].posX / 65536, 
                                currentPlayer.items[i].posY / 65536, 
                                33
                            );
                        }
                    }
                }
                break;

            case 776:
                drawBackground(g);
                drawSprites(g);
                drawGround(g);
                drawTrack(g);
                break;

            case 777:
                // Counts 40 ms steps since the last input, so 130 ms gives step 3. Steps 1–20 each
                // pick a full-screen colour, some with goal or ground layers; step 0 and steps
                // past 20 draw the normal scene.
                int step = (HG.time - HG.lastInputTime) / 40;

                if (step == 1) {
                    GameUtil.clearTo(g, 0xffffff);
                    drawGoal(g);
                }
                else if (step == 2) {
                    GameUtil.clearTo(g, 0x202060);
                }
                else if (step == 3) {
                    GameUtil.clearTo(g, 0x20);
                    drawSprites(g);
                    drawGround(g);
                }
                else if (step == 4) {
                    GameUtil.clearTo(g, 0xffffff);
                    drawGoal(g);
                }
                else if (step == 5) {
                    GameUtil.clearTo(g, 0x60);
                }
                else if (step == 6) {
                    GameUtil.clearTo(g, 0x0);
                }
                else if (step == 7) {
                    GameUtil.clearTo(g, 0xffffff);
                    drawGoal(g);
                }
                else if (step == 8) {
                    GameUtil.clearTo(g, 0x40);
                }
                else if (step == 9) {
                    GameUtil.clearTo(g, 0x0);
                }
                else if (step == 10) {
                    GameUtil.clearTo(g, 0x0);
                }
                else if (step == 11) {
                    GameUtil.clearTo(g, 0xffffff);
                }
                else if (step == 12) {
                    GameUtil.clearTo(g, 0x40);
                }
                else if (step == 13) {
                    GameUtil.clearTo(g, 0x0);
                }
                else if (step == 14) {
                    GameUtil.clearTo(g, 0x0);

                    // Step 14 repeats the goal marker with the bust overlay 139, whatever the
                    // value of won.
                    int pos = GameUtil.interpolate(1, 
                        startX * 5 / 4, 
                        targetX * 5 / 4, 
                        HG.time - startTime, 
                        slideDuration
                    ) - GameUtil.screenWidth / 2;
                    g.translate(-pos, 0);

                    int linePos = GameUtil.interpolate(1, 
                        startX * 5 / 4, 
                        targetX * 5 / 4, 
                        HG.time - startTime - 1000, 
                        slideDuration / 2
                    );
                    GameUtil.drawSprite(g, linePos, getGroundY(), 137);
                    GameUtil.drawSprite(g, linePos, getGroundY(), 139);
                    g.translate(-g.getTranslateX(), 0);

                }
                else if (step == 15) {
                    GameUtil.clearTo(g, 0xffffff);
                    drawGoal(g);
                }
                else if (step == 16) {
                    GameUtil.clearTo(g, 0x40);
                }
                else if (step == 17) {
                    GameUtil.clearTo(g, 0xffffff);
                    drawGoal(g);
                }
                else if (step == 18) {
                    GameUtil.clearTo(g, 0x202040);
                }
                else if (step == 19) {
                    GameUtil.clearTo(g, 0x20);
                }
                else if (step == 20) {
                    GameUtil.clearTo(g, 0x0);
                    // Setting won here is a side effect of painting: once step 20 is drawn, won
                    // reads true before exitState(777) runs.
                    won = true;
                }
                else {
                    drawBackground(g);
                    drawSprites(g);
                    drawGround(g);
                    drawTrack(g);
                }
                break;

            case 778:
                drawBackground(g);
                drawSprites(g);
                drawGround(g);
                drawTrack(g);

                if (won) 
                    drawScore(g);
                break;

            case 779:
            case 780:
                drawBackground(g);
                drawSprites(g);
                drawGround(g);
                drawTrack(g);
                drawScore(g);
                break;
        }

        // Corner sprites are frames 0 and 4 of sprite 7, placed 16 pixels in from the left and
        // right edges at the screen bottom. Screen 771 shows both after 1000 ms idle, 775 shows
        // both only after a win, 772 and 774 show frame 4 alone, 776 and 777 show none, and the
        // rest show both.
        if (HG.topScreen() == null) {
            int clock = 0;
            int clockY = GameUtil.screenHeight;
            int pauseX = GameUtil.screenWidth - 16 - GameUtil.spriteWidth(7);
            int pauseY = GameUtil.screenHeight;

            switch (HG.getScreenId()) {
                case 771:
                    if (HG.time - HG.lastInputTime > 1000) {
                        GameUtil.drawSprite(g, clock + 16, clockY , 7, 0);
                        GameUtil.drawSprite(g, pauseX , pauseY, 7, 4);
                    }
                    break;

                case 775:
                    if (won) {
                        GameUtil.drawSprite(g, clock + 16, clockY , 7, 0);
                        GameUtil.drawSprite(g, pauseX , pauseY, 7, 4);
                    }
                    break;

                case 772:
                case 774:
                    GameUtil.drawSprite(g, pauseX , pauseY, 7, 4);
                    break;

                case 776:
                case 777:
                    break;

                default:
                    GameUtil.drawSprite(g, clock + 16, clockY , 7, 0);
                    GameUtil.drawSprite(g, pauseX , pauseY, 7, 4);
                    break;
            }
        }

        // The first line starts half the block height above three quarters of the height: a
        // 320-pixel screen, 16-pixel lines and 3 lines give 240 - 24 = 216. Screen 770 uses
        // colours 35 and 36, and every other screen uses 39 and 40.
        if (HG.getScreenId() == 770) {
            if (messages != null) {
                int i = GameUtil.screenHeight * 3 / 4 + GameUtil.lineHeight(5) * messages.length / -2;
                for (int j = 0; j < messages.length; j++) {
                    GameUtil.drawText(g, GameUtil.screenWidth / 2, i, messages[j], 5, 17, 1, GameUtil.getColor(35), GameUtil.getColor(36));
                    i += GameUtil.lineHeight(5);
                }
            }
            return;
        }

        if (messages != null) {
            int i = GameUtil.screenHeight * 3 / 4 + GameUtil.lineHeight(5) * messages.length / -2;
            for (int j = 0; j < messages.length; j++) {
                GameUtil.drawText(g, GameUtil.screenWidth / 2, i, messages[j], 5, 17, 1, GameUtil.getColor(39), GameUtil.getColor(40));
                i += GameUtil.lineHeight(5);
            }
        }
    }

    /**
     * Per-screen setup on entry; fromId is read only for 772.
     */
    public static void enterState(int screenIdx, int fromId) {
        switch (screenIdx) {
            case 769:
            {
                Ball.initField();
                StatusPanel.buildPanels(3);
                // Room for each panel plus a scenery sprite on either side: 3 panels give 7 slots.
                sprites = new SpriteTrack[(StatusPanel.panels.size() << 1) + 1];

                // Odd slots take panels, raised by a twentieth of the height; even slots take
                // scenery 119–121 in rotation. x is (i - len/2)×width/5, so with 7 slots and width
                // 240 the slots run from -144 to 144 with slot 3 at 0.
                for (int i=0; i < sprites.length; i++) {
                    if (i % 2 == 1) {
                        sprites[i] = (SpriteTrack) StatusPanel.panels.elementAt(i / 2);
                        sprites[i].setPosition(
                            (i - sprites.length / 2) * GameUtil.screenWidth / 5, 
                            getLimitY() - GameUtil.screenHeight / 20
                        );
                        continue;
                    }
                    sprites[i] = new SpriteTrack();
                    sprites[i].addSpriteId(119 + (i / 2) % 3);
                    sprites[i].setPosition(
                        (i - sprites.length / 2) * GameUtil.screenWidth / 5, 
                        getLimitY()
                    );
                }

                // move every panel behind the scenery sprite that follows it
                boolean sorted;
                // sorted is true when a pass made a swap, so passes repeat until one swaps
                // nothing. S P S P S P S ends as S S S S P P P, and positions are left unchanged,
                // so panels paint over all scenery.
                do {
                    sorted = false;
                    for (int i = 1; i < sprites.length; i++) {
                        if (sprites[i - 1] instanceof StatusPanel)
                        if (!(sprites[i] instanceof StatusPanel)) {
                            sorted = true;
                            SpriteTrack temp = sprites[i];
                            sprites[i] = sprites[i - 1];
                            sprites[i - 1] = temp;
                        }
                    }
                } while (sorted);

                // The view starts at the last panel, so the first slide at 771 runs from there to
                // currentPlayer.
                targetX = startX = ((StatusPanel)StatusPanel.panels.lastElement()).x;

                resetOverlay();

                won = true;
                currentPlayer = (StatusPanel)StatusPanel.panels.firstElement();
                return;
            }
            case 770:
                GameUtil.playSound(13);
                messages = GameUtil.wrapText(GameUtil.getText(217), GameUtil.getFont(5), GameUtil.screenWidth);
                return;

            case 771:
                // Starts a turn: clears the hint and score, announces the player, and slides the
                // view over 1000 ms from the previous target to the current panel.
                hintShown = false;
                won = true;
                roundScore = 0;

                HG.pendingItems.put("player_name", currentPlayer.title);
                String text = GameUtil.formatText(GameUtil.getText(GameUtil.randomRange(42, 46)), HG.pendingItems);
                currentPlayer.setText(text, 5000, GameUtil.screenWidth * 3 / 4);

                startX = targetX;
                targetX = currentPlayer.x;
                slideDuration = 1000;
                startTime = HG.time;

                // side becomes 1 for panels left of the current one and 0 otherwise.
                for (int i=0; i < StatusPanel.panels.size(); i++) {
                    StatusPanel p = (StatusPanel) StatusPanel.panels.elementAt(i);
                    p.side = p.x < targetX ? 1 : 0;
                }
                return;

            case 772:
                // Keeps roundScore when arriving from 775, so points from earlier throws in the
                // turn carry over.
                if (fromId != 775) {
                    roundScore = 0;
                }
                AccelerometerReader.reset();
                Ball.scatter(currentPlayer.items);
                return;

            case 773:
                overlay.setTarget(GameUtil.screenWidth / 2, GameUtil.screenHeight * 2 / 3);
                overlay.setDelay(100, 500);

                // Computer throws re-centre the badge, then reset the reader and scatter the
                // items, as at 772.
                AccelerometerReader.reset();
                Ball.scatter(currentPlayer.items);
                return;

            case 774:
                return;

            case 775:
                endLevel();
                return;

            case 776:
                GameUtil.playSound(26);
                return;

            case 777:
            {
                GameUtil.playSound(25);
                // Plays sound 25 and then calls GameUtil.sleepFor(1000).
                GameUtil.sleepFor(1000);
                return;
            }

            case 778:
            {
                // Only human turns update the records: the best turn on a win, and the running
                // bust count with its leader on a bust.
                if (currentPlayer.isHuman()) {
                    if (won && roundScore > HG.bestTurn) {
                        HG.bestTurn = roundScore;
                        HG.bestTurnName = currentPlayer.title;
                    }
                    if (!won) {
                        currentPlayer.busts++;

                        if (currentPlayer.busts > HG.mostBusts) {
                            HG.mostBusts = currentPlayer.busts;
                            HG.mostBustsName = currentPlayer.title;
                        }
                    }
                }
                return;
            }
            case 779:
            {
                // The best turn is also checked here because a goal-reaching win goes to 779
                // rather than 778.
                if (won && currentPlayer.isHuman() && roundScore > HG.bestTurn) {
                    HG.bestTurn = roundScore;
                    HG.bestTurnName = currentPlayer.title;
                }
                GameUtil.playSound(14);
                return;
            }
            case 780:
                // Clears the panel text on entering the final screen.
                currentPlayer.setText(null, 0, 0);
                return;
        }
    }

    /**
     * Runs each frame: moves every panel and the badge, then applies the timers and checks of the
     * current screen.
     */
    public static void updateState(int screenIdx) {
        for (int i = 0; i < StatusPanel.panels.size(); i++) {
            ((StatusPanel)StatusPanel.panels.elementAt(i)).updatePosition();
        }

        overlay.updatePosition();

        switch (screenIdx) {
            case 769:
                HG.startTransition(1, 13058);
                return;
            case 770:
                return;

            case 771:
                // The hint sound fires once after 1000 ms idle; from 1500 ms on, the panel stage
                // is set to (1, 0) on every frame.
                if (!hintShown)
                if (HG.time - HG.lastInputTime > 1000) {
                    hintShown = true;
                    GameUtil.playSound(27);
                }

                if (HG.time - HG.lastInputTime > 1500) {
                    currentPlayer.setStage(1, 0);
                }
                return;

            case 772:
                // Steps the item simulation, then hands the items and id 774 to HG.checkSprites.
                Ball.simulate(currentPlayer.items);
                HG.checkSprites(currentPlayer.items, 774);
                return;

            case 773:
                // Computer throws skip the physics: after 500 ms the items are scattered again and
                // scored at once.
                if (HG.time - HG.lastInputTime > 500) {
                    Ball.scatter(currentPlayer.items);

                    GameUtil.playSound(12);
                    evaluateRound();
                    return;
                }
                return;

            case 774:
                Ball.simulate(currentPlayer.items);

                // Scores the throw once no item is moving.
                if (Ball.allStill(currentPlayer.items)) {
                    evaluateRound();
                    return;
                }
                return;

            case 775:
                // After a bust, starts transition 13066 after 1000 ms idle, the same id showMenu
                // uses.
                if (!won)
                if (HG.time - HG.lastInputTime > 1000) {
                    HG.startTransition(1, 13066);
                    return;
                }
                return;

            case 776:
                int timeout = 1200;
                int nextScreen = 777;

                // After 1200 ms idle, moves on to the 777 flash sequence.
                if (HG.time - HG.lastInputTime > 1200) {
                    HG.setScreen(777);
                    return;
                }
                return;

            case 777:
                // The flash sequence runs until 1500 ms idle; a confirm key at 777 moves on
                // sooner.
                if (HG.time - HG.lastInputTime > 1500) {
                    nextPlayer();
                    return;
                }
                return;
        }
    }

    /**
     * On exit, resets won after 772 and 777 and drops the intro text after 770.
     */
    public static void exitState(int screenIdx) {
        switch (screenIdx) {
            case 769:
                return;
            case 770:
                messages = null;
                labels = null;
                return;
            case 771:
                return;
            case 772:
                won = true;
                return;
            case 773:
                return;
            case 774:
                return;
            case 775:
                return;
            case 777:
                won = true;
                return;
        }
        return;
    }

    /**
     * Keys 6 and 7 act as confirm on most screens. The return value is consumed, which stays false
     * for 770 and 777 even when the key acts.
     */
    public static boolean handleKey(int key) {
        boolean consumed = false;

        switch (HG.getScreenId()) {
            case 770:
                if (key == 7 || key == 6) {
                    HG.startTransition(1, 13059);
                    return consumed;
                }
                return consumed;

            case 771:
                // Keys are ignored for the first 1000 ms of 771, the same as slideDuration. Humans
                // then start transition 13060, and computers throw via 773.
                if (HG.time - HG.lastInputTime > 1000)
                if (key == 6 || key == 7) {

                    if (currentPlayer.isHuman()) {
                        HG.startTransition(1, 13060);
                    } else {
                        HG.setScreen(773);
                    }
                    consumed = true;
                    return consumed;
                }
                return consumed;

            case 772:
                // At 772 the key goes to AccelerometerReader.applyDirection, and its result is
                // returned.
                consumed = AccelerometerReader.applyDirection(key);
                return consumed;

            case 775:
                if (key == 6 || key == 7) {
                    HG.startTransition(1, 13066);
                    consumed = true;
                    return consumed;
                }
                return consumed;

            case 777:
                if (key == 6 || key == 7) {
                    nextPlayer();
                    return consumed;
                }
                return consumed;

            case 778:
                if (key == 6 || key == 7) {
                    // After a win, the turn passes directly to the next player. After a bust,
                    // screen 776 plays first, leading to the 777 sequence and then nextPlayer.
                    if (won)
                        nextPlayer();
                    else
                        HG.setScreen(776);

                    consumed = true;
                    return consumed;
                }
                return consumed;

            case 779:
                if (key == 6 || key == 7) {
                    consumed = true;

                    // Confirm goes from 779 to 780, and from 780 to HG.navigate(38).
                    HG.setScreen(780);
                    return consumed;
                }
                return consumed;

            case 780:
                if (key == 6 || key == 7) {
                    consumed = true;
                    HG.navigate(38);
                    return consumed;
                }
                return consumed;
        }

        return consumed;
    }

    /**
     * Private so the class, whose members are all static, is never instantiated.
     */
    private GameScreen() {}
}
