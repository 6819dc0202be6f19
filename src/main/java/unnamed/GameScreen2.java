/*
 * Runs one dice round, event by event, between a player panel and the panel just before it in
 * StatusPanel.panels. handleEvent takes codes 257 to 273 and for each one sets start points,
 * targets and delays on SpriteTrack and StatusPanel objects, along with message lines and sounds.
 * The paint methods draw the tiled scenery and the player's dice each frame. Event 257 has to come
 * first because it builds the panels and tracks that later events use, and buildRoster has to run
 * before showBanners so the banners land above and below the roster. The totals, the round outcome
 * and selectedSide decide which text, sound, streak record and banner animation each round shows.
 */
package unnamed;

import game2.HG;

import javax.microedition.lcdui.Graphics;

public final class GameScreen2 
{
    /**
     * player and opponent are set by setupScene and selectNext; within this class winner and
     * knockedOut are only read, by events 271 to 273.
     */
    public static StatusPanel player, opponent, knockedOut, winner;
    /**
     * leftPanel carries the opponent's roster, built in event 259, and rightPanel the player's,
     * built in 264 or 265.
     */
    public static SpriteTrack leftPanel, rightPanel;  //left and right halves of the field
    /**
     * Placed by showBanners and changed again in event 267 to frame a roster from above and below.
     */
    public static SpriteTrack leftBanner, rightBanner;
    /**
     * backdrop is the 3 by 3 tile grid and overlay a single sprite 0x003B; setupScene builds both.
     */
    public static SpriteTrack backdrop, overlay;
    /**
     * Written by buildRoster as offsets from the roster's centre: one row height above the first
     * die, and just past the last die.
     */
    public static int topRowY, bottomRowY;
    /**
     * selectedSide is compared with the round outcome, so its meaningful values are -1, 0 and 1;
     * round starts at 0 in setupScene and is read when a knockout is recorded.
     */
    public static int rowOffset, slideDistance, round, opponentTotal, playerTotal, selectedSide;
    /**
     * Wrapped message lines, cleared at the start of every handleEvent call.
     */
    public static String[] topLines, bottomLines;
    
    /**
     * Entry point for event 262; the reader is reset before the player's dice are scattered.
     */
    private static void prepareRoll()
    {
        AccelerometerReader.reset();
        Ball.scatter(player.items);
    }
    
    /**
     * Pairs player with the panel just before it in StatusPanel.panels and wraps to the last panel
     * when the player is first. With three panels and the player at index 0, opponentIndex is -1 +
     * 3 = 2. player must already be in the list, because indexOf drives the lookup. side 0 marks
     * the player and side 1 the opponent, and the opponent is parked off the left edge at a third
     * of the screen height.
     */
    public static void selectNext()  //next opponent
    {
        int playerIndex = StatusPanel.panels.indexOf(player);

        int opponentIndex = playerIndex - 1;
        
        if (opponentIndex < 0) opponentIndex += StatusPanel.panels.size();

        // Re-reads the element at the player's own index, so player keeps the same object.
        player = (StatusPanel)StatusPanel.panels.elementAt(playerIndex);
        player.side = 0;
        opponent = (StatusPanel)StatusPanel.panels.elementAt(opponentIndex);
        opponent.side = 1;
        opponent.setPosition(-slideDistance, GameUtil.screenHeight / 3);
    }
    
    /**
     * Called by event 257 after Ball.initField. It builds the panels, resets round and
     * selectedSide, creates all six tracks, then places the player and picks its opponent.
     */
    private static void setupScene()
    {
        StatusPanel.buildPanels(1);
        
        round = 0;
        selectedSide = 0;
        
        leftPanel = new SpriteTrack();
        rightPanel = new SpriteTrack();
        
        leftBanner = new SpriteTrack();
        rightBanner = new SpriteTrack();
        
        overlay = new SpriteTrack();
        overlay.clearSprites();
        overlay.addSpriteId(0x003B);
        
        backdrop = new SpriteTrack();
        backdrop.clearSprites();
        // Lays out a 3 by 3 grid of sprite 0x004C, with columns spaced by its width plus 2 and
        // rows by its width minus 2, and the middle row at y 0. For a width of 20 the x offsets
        // are 0, 22 and 44, and the y offsets are -18, 0 and 18.
        for (int i = 0; i < 3; i++)
        {
            for (int j = 0; j < 3; j++)
            {
                int x = i * (GameUtil.spriteWidth(0x004C) + 2);
                int y = (j - 1) * (GameUtil.spriteWidth(0x004C) - 2);
                backdrop.addSpriteAt(0x004C, 0, x, y);
            }
        }
        
        // slideDistance, the width of sprite 0x42, is the margin used throughout this class to
        // park panels and tracks just beyond a screen edge.
        slideDistance = GameUtil.spriteWidth(0x42);        
        player = (StatusPanel)StatusPanel.panels.firstElement();
        // The player starts beyond the right edge; selectNext then parks the opponent beyond the
        // left edge.
        player.setPosition(GameUtil.screenWidth + slideDistance, GameUtil.screenHeight / 3);
        
        selectNext();
        GameUtil.playSound(5);
    }
    
    /**
     * Clears topLines and every panel text, then gives the player one of two messages depending on
     * whether selectedSide is 1; both use the same remaining arguments.
     */
    public static void showResult()  //shows the result on screen
    {
        topLines = null;
        StatusPanel.clearTexts();
        if (selectedSide == 1)
            player.setText(GameUtil.getText(0x014D), 3000, GameUtil.screenWidth / 2);
        else
            player.setText(GameUtil.getText(0x014F), 3000, GameUtil.screenWidth / 2);
    }
    
    /**
     * Stacks the panel's dice vertically in track, centred on the track origin. Each row is an
     * animated background sprite 0x0040 under die sprite 0x003C, drawn with frame spriteIndex,
     * with cap sprites 0x003F above and 0x0041 below. It also writes topRowY, bottomRowY and
     * rowOffset, which showBanners reads.
     */
    private static void buildRoster(SpriteTrack track, StatusPanel panel) 
    {
        track.clearSprites();
        // Gives half the stack height, negated. With 3 dice of height 20 it is -(1 * 20) - 10 * 1
        // = -30, so rows sit at -30, -10 and 10, currentY ends at 30, topRowY is -50 and rowOffset
        // is -10. With an odd count, the second term adds back the half row that integer division
        // by 2 drops.
        int totalHeight = -(panel.items.length / 2) * GameUtil.spriteHeight(0x003C)
                - GameUtil.spriteHeight(0x003C) / 2 * (panel.items.length % 2);
        topRowY = totalHeight - GameUtil.spriteHeight(0x003C);
        rowOffset = -(GameUtil.spriteHeight(0x003C) / 2);
        // A negative frame count such as -200 makes SpriteTrack.draw animate the sprite, using 200
        // time units per step.
        track.addSpriteAt(0x003F, -200, 0, totalHeight - GameUtil.spriteHeight(0x003C) / 2);
        int currentY = totalHeight;
        int i = 0;
        // With an empty items array no rows are added, and both caps end up at minus half a row
        // height.
        for (;;)
        {
            if (i >= panel.items.length)break;
            track.addSpriteAt(0x0040, -200, 0, currentY);
            track.addSpriteAt(0x003C, panel.items[i].spriteIndex, 0, currentY);
            currentY += GameUtil.spriteHeight(0x003C);
            i++;
        }
        track.addSpriteAt(0x0041, -200, 0, currentY - GameUtil.spriteHeight(0x003C) / 2);
        bottomRowY = currentY;
    }
            
            
    /**
     * Fills and launches the two roster banners, keyed by event code. For 259, 269 and 270 they
     * travel from the top and bottom edges to just above and below the roster. For 266 both come
     * to the same height, two thirds down plus rowOffset. Any other code only clears them.
     */
    public static void showBanners(int eventCode, int delay) 
    {
        leftBanner.clearSprites();
        rightBanner.clearSprites();
        switch (eventCode) 
        {
            case 259: case 269: case 270:
                // selectedSide decides which banner animates. For -1 the right one animates at -80
                // and the left shows still frame 0, and for 1 it is the reverse. For any other
                // value both animate at -200 with phases 100 and 0, so they run out of step.
                if(selectedSide == -1)
                {
                    leftBanner.addSprite(0x003E, 0);
                    rightBanner.addSprite(0x003D, -80);                        
                }
                else
                {
                    if(selectedSide == 1)
                    {
                        leftBanner.addSprite(0x003E, -80);
                        rightBanner.addSprite(0x003D, 0);
                    }
                    else
                    {
                        leftBanner.addSprite(0x003E, -200);
                        leftBanner.phase = 100;
                        rightBanner.addSprite(0x003D, -200);
                        rightBanner.phase = 0;
                    }
                } 
                leftBanner.setStartAndEnd(GameUtil.screenWidth / 2, 0, 
                        GameUtil.screenWidth / 2, GameUtil.screenHeight / 2 + topRowY);
                rightBanner.setStartAndEnd(GameUtil.screenWidth / 2, GameUtil.screenHeight, 
                        GameUtil.screenWidth / 2, GameUtil.screenHeight / 2 + bottomRowY);
                // Integer.MIN_VALUE as delay means the banners' path is reset but their existing
                // timing is kept.
                if (delay > Integer.MIN_VALUE) 
                {
                    leftBanner.setDelay(delay, 400);
                    rightBanner.setDelay(delay, 400);
                }
                break;
            case 266:
                leftBanner.addSprite(0x003E, 0);
                rightBanner.addSprite(0x003D, 0);            
                leftBanner.setStartAndEnd(GameUtil.screenWidth / 2, 0, 
                        GameUtil.screenWidth / 2, 2 * GameUtil.screenHeight / 3 + rowOffset);                    
                rightBanner.setStartAndEnd(GameUtil.screenWidth / 2, GameUtil.screenHeight, 
                        GameUtil.screenWidth / 2, 2 * GameUtil.screenHeight / 3 + rowOffset);
                leftBanner.setDelay(delay, 400);
                rightBanner.setDelay(delay, 400);
                break;
        }
    }

    public static int centerY() 
    {
        return GameUtil.screenHeight / 2;
    }

    /**
     * Each die counts as its spriteIndex plus 1, so frames 0, 2 and 5 give 1 + 3 + 6 = 10; empty
     * item arrays give 0.
     */
    private static void computeTotals() 
    {
        opponentTotal = 0;
        playerTotal = 0;
        int i = 0;
        for (;;)
        {
            if (i >= opponent.items.length)
                break;
            opponentTotal += 1 + opponent.items[i].spriteIndex;
            i++;
        }
        int j = 0;
        for (;;)
        {
            if (j >= player.items.length)
                break;
            playerTotal += 1 + player.items[j].spriteIndex;
            j++;
        }
    }

    /**
     * Compared with selectedSide here and in event 267, and switched on there as -1, 0 or 1; with
     * totals 10 and 12 it returns GameUtil.sign(-2).
     */
    private static int getRoundOutcome() 
    {
        return GameUtil.sign(playerTotal - opponentTotal);
    }

    /**
     * Called by event 268 and relies on the totals left by event 267. A match with selectedSide
     * adds to player.count, a tie adds to player.count and takes one health from the opponent, and
     * anything else takes one health from the player. Each branch sets topLines from its own text
     * id.
     */
    private static void finishRound() //shows the messages on the round's result
    {
        if (getRoundOutcome() == selectedSide)
        {
            HG.pendingItems.put("player_name", player.title);
            topLines = GameUtil.wrapText(
                    GameUtil.formatText(GameUtil.getText(0x0152), HG.pendingItems),
                    		GameUtil.getFont(5), GameUtil.screenWidth);
            player.count++;
        } 
        else 
        {
            // A tie only reaches this branch when selectedSide is not 0, because a tie with
            // selectedSide 0 takes the first branch.
            if (getRoundOutcome() == 0)
            {
                HG.pendingItems.put("player_name", player.title);
                HG.pendingItems.put("opponent_name", opponent.title);
                topLines = GameUtil.wrapText(
                        GameUtil.formatText(GameUtil.getText(0x0153), HG.pendingItems),
                                		GameUtil.getFont(5), GameUtil.screenWidth);
                player.count++;
                opponent.health--;
            } 
            else 
            {                                 
            	HG.pendingItems.put("player_name", player.title);
            	topLines = GameUtil.wrapText(
                        GameUtil.formatText(GameUtil.getText(0x014E), HG.pendingItems),
                                		GameUtil.getFont(5), GameUtil.screenWidth);
                player.health--;
            }
        }
    }

    /**
     * Tiles sprite 0x0038 over the whole screen, then draws one horizontal band of sprite 0x0039
     * at a third of the height. The band's start x follows GameUtil.sin of HG.time / 10, so the
     * band sways sideways over time.
     */
    public static void paintBackground(Graphics g) //draws the background
    {
        for (int x = 0; x < GameUtil.screenWidth; x += GameUtil.spriteWidth(0x0038)) 
        {
            for (int y = 0; y < GameUtil.screenHeight; y += GameUtil.spriteHeight(0x0038)) 
            {
                GameUtil.drawSprite(g, x, y, 0x0038);
            }
        }
        int animTime = HG.time / 10;
        int x = GameUtil.spriteWidth(0x0039) * GameUtil.sin(animTime) / 65536 / 8;
        // A positive start is moved back one tile so the band still covers the left edge; with
        // tile width 32 and x 3, tiles go to -29, 3, 35 and on until past screenWidth.
        if (x > 0) x -= GameUtil.spriteWidth(0x0039);
        while (x < GameUtil.screenWidth)
        {
            GameUtil.drawSprite(g, x, GameUtil.screenHeight / 3, 0x0039);
            x += GameUtil.spriteWidth(0x0039);
        }
    }

    /**
     * Scrolls a strip of sprite 0x003A along y screenHeight, advancing one pixel every 50 time
     * units, then draws the player's panel tabs over it.
     */
    public static void paintForeground(Graphics g) 
    {
        int animTime = HG.time / 50;
        // x cycles through 0 to width - 1 and is then moved one tile left when positive; with
        // width 40 and HG.time 1250, 25 % 40 = 25 becomes -15.
        int x = animTime % GameUtil.spriteWidth(0x003A);
        if (x > 0) x -= GameUtil.spriteWidth(0x003A);
        while (x < GameUtil.screenWidth) 
        {
            GameUtil.drawSprite(g, x, GameUtil.screenHeight, 0x003A);
            x += GameUtil.spriteWidth(0x003A);
        }
        StatusPanel.drawTabs(g, player);
    }

    /**
     * Covers the screen with tiles of sprite 0x004D, row by row.
     */
    public static void paintGrid(Graphics g) 
    {
        for (int y = 0; y < GameUtil.screenHeight; y += GameUtil.spriteHeight(0x004D))
        {
            for (int x = 0; x < GameUtil.screenWidth; x += GameUtil.spriteWidth(0x004D))
            {
                GameUtil.drawSprite(g, x, y, 0x004D);
            }
        }
    }

    /**
     * Makes three passes over the player's dice, drawing every icon, then every die, then every
     * effect, so each layer lies over the whole previous layer. Only the player's items are drawn.
     */
    public static void paintPlayers(Graphics g)
    {
        int i = 0;
        for (;;)
        {
            if (i >= player.items.length)
                break;
            player.items[i].drawIcon(g);
            i++;
        }
        int j = 0;
        for (;;)
        {
            if (j >= player.items.length)
                break;
            player.items[j].draw(g);
            j++;
        }
        int k = 0;
        for (;;)
        {
            if (k >= player.items.length)
                break;
            player.items[k].drawEffect(g);
            k++;
        }
    }

    /**
     * Runs one step of the round's script. Both text arrays are cleared first, so after each event
     * only the lines that event sets are shown. 272 breaks and 273 falls through to the default,
     * and both then leave the method.
     */
    public static void handleEvent(int eventCode)
    {
    	String temp;
        topLines = null;
        bottomLines = null;
        switch (eventCode)
        {
            // Must come first: builds the field, the panels and the tracks the later events use.
            case 257:
                Ball.initField();
                setupScene();
                return;
            case 258:
                bottomLines = GameUtil.wrapText(GameUtil.getText(0x00DE),
                		GameUtil.getFont(5)
                        , GameUtil.screenWidth);
                return;
            // The opponent's roster drops from above into the screen centre and the banners follow
            // 500 later. Any panel speech is cleared, and the overlay moves one sprite width to
            // the right and below the bottom edge, starting from wherever it is.
            case 259:
                buildRoster(leftPanel, opponent);
                leftPanel.setStartAndEnd(GameUtil.screenWidth / 2, -100, GameUtil.screenWidth / 2, GameUtil.screenHeight / 2);
                leftPanel.setDelay(0, 800);
                showBanners(eventCode, 500);
                HG.pendingItems.put("player_name", player.title);
                temp = GameUtil.formatText(GameUtil.getText(0x0150), HG.pendingItems);
                topLines = GameUtil.wrapText(temp, GameUtil.getFont(5), GameUtil.screenWidth);
                opponent.setText(null, 0, 0);
                player.setText(null, 0, 0);
                player.setPhase(1);
                overlay.setTarget(overlay.x + GameUtil. spriteWidth(0x003B), GameUtil.screenHeight + GameUtil.spriteHeight(0x003B));
                overlay.setDelay(0, 1000);
                return;
            // The same speech clearing and overlay exit as 259, with another text and without the
            // roster or banners.
            case 260:
                HG.pendingItems.put("player_name", player.title);
                temp = GameUtil.formatText(GameUtil.getText(0x0118), HG.pendingItems);
                topLines = GameUtil.wrapText(temp, GameUtil.getFont(5), GameUtil.screenWidth);
                opponent.setText(null, 0, 0);
                player.setText(null, 0, 0);
                overlay.setTarget(overlay.x + GameUtil. spriteWidth(0x003B), GameUtil.screenHeight + GameUtil.spriteHeight(0x003B));
                overlay.setDelay(0, 1000);
                return;
            // Clears the stage. The banners return to the edges, the opponent and its roster leave
            // to the left, and the player moves to a quarter of the width after 500. The backdrop
            // slides in from the right edge after 1000, and the overlay rises to the bottom-right
            // corner. player.side becomes 1, the value selectNext gives the opponent.
            case 261:
                leftBanner.setTarget(GameUtil.screenWidth / 2, 0);
                leftBanner.setDelay(0, 500);
                rightBanner.setTarget(GameUtil.screenWidth / 2, GameUtil.screenHeight);
                rightBanner.setDelay(0, 500);
                leftPanel.setTarget(-slideDistance, centerY());
                leftPanel.setDelay(0, 500);
                backdrop.setStartAndEnd(GameUtil.screenWidth, centerY(), GameUtil.screenWidth / 2, centerY());
                backdrop.setDelay(1000, 800);
                opponent.setTarget(-slideDistance, centerY());
                opponent.setDelay(0, 400);
                player.setTarget(GameUtil.screenWidth / 4, centerY());
                player.side = 1;
                player.setPhase(0);
                player.setStageNow(1);
                player.setDelay(500, 800);
                showResult();
                overlay.setStartAndEnd(GameUtil.screenWidth + GameUtil.spriteWidth(0x003B),
                		GameUtil.screenHeight + GameUtil.spriteHeight(0x003B),
                        GameUtil.screenWidth + GameUtil.spriteWidth(0x003B) / 4, GameUtil.screenHeight);
                overlay.setDelay( 1000, 2000);
                return;
            case 262:
                prepareRoll();
                return;
            // Accepted, but changes nothing beyond clearing the text lines.
            case 263:                 
                return;
            // The player's roster rises from below the screen to two thirds of the height over
            // 1500.
            case 264:
                buildRoster(rightPanel, player);
                rightPanel.setStartAndEnd(GameUtil.screenWidth / 2, GameUtil.screenHeight + slideDistance, GameUtil.screenWidth / 2, 2 * GameUtil.screenHeight / 3);
                rightPanel.setDelay(0, 1500);
                return;
            // Scattering runs before buildRoster because the roster copies each die's spriteIndex
            // when it is built; the roster then slides in from the left edge.
            case 265:
                Ball.scatter(player.items);
                buildRoster(rightPanel, player);
                rightPanel.setStartAndEnd(-slideDistance, 2 * GameUtil.screenHeight / 3, GameUtil.screenWidth / 2, 2 * GameUtil.screenHeight / 3);
                rightPanel.setDelay(0, 1500);
                return;
            // Sets up the comparison. Player and opponent are placed at three quarters and one
            // quarter of the width. After 1000 the player's roster shifts right by one 0x0040
            // width, and after 500 the opponent's roster from 259 drops from above to the matching
            // spot on the left. The banners meet at the rosters' level after 1000.
            case 266:
                GameUtil.playSound(4);
                player.setPosition(3 * GameUtil.screenWidth / 4, centerY());
                player.side = 0;
                player.setStageNow(0);
                opponent.setPosition(GameUtil.screenWidth / 4, centerY());
                rightPanel.setStartAndEnd(GameUtil.screenWidth / 2, 2 * GameUtil.screenHeight / 3, GameUtil.screenWidth / 2 + GameUtil.spriteWidth(0x0040), 2 * GameUtil.screenHeight / 3);
                rightPanel.setDelay(1000, 500);
                leftPanel.setStartAndEnd(GameUtil.screenWidth / 2 - GameUtil.spriteWidth(0x0040), -slideDistance, GameUtil.screenWidth / 2 - GameUtil.spriteWidth(0x0040), 2 * GameUtil.screenHeight / 3);
                leftPanel.setDelay(500, 1000);
                showBanners(eventCode, 1000);     
                return;
            case 267:
                // Totals have to be computed before getRoundOutcome, which every branch below
                // reads.
                computeTotals();
                // Tilt the rosters towards the side with the higher total
                switch (getRoundOutcome())
                {
                    // -1 lowers the right roster and raises the left one by half a 0x0040 width, 1
                    // does the reverse, and a tie sets both level, half a width either side of
                    // centre. The vertical shifts use the sprite's width.
                    case -1:
                        rightPanel.setTarget(GameUtil.screenWidth / 2 + GameUtil.spriteWidth(0x0040), 2 * GameUtil.screenHeight / 3 + GameUtil.spriteWidth(0x0040) / 2);
                        leftPanel.setTarget(GameUtil.screenWidth / 2 - GameUtil.spriteWidth(0x0040), 2 * GameUtil.screenHeight / 3 - GameUtil.spriteWidth(0x0040) / 2);
                        break;
                    case 0:
                        rightPanel.setTarget(GameUtil.screenWidth / 2 + GameUtil.spriteWidth(0x0040) / 2, 2 * GameUtil.screenHeight / 3);
                        leftPanel.setTarget(GameUtil.screenWidth / 2 - GameUtil.spriteWidth(0x0040) / 2, 2 * GameUtil.screenHeight / 3);
                        break;
                    case 1:
                        rightPanel.setTarget(GameUtil.screenWidth / 2 + GameUtil.spriteWidth(0x0040), 2 * GameUtil.screenHeight / 3 - GameUtil.spriteWidth(0x0040) / 2);
                        leftPanel.setTarget(GameUtil.screenWidth / 2 - GameUtil.spriteWidth(0x0040), 2 * GameUtil.screenHeight / 3 + GameUtil.spriteWidth(0x0040) / 2);
                        break;
                    default:
                        break;
                }
                rightPanel.setDelay(500, 1000);
                leftPanel.setDelay(500, 1000);
                // A matched pick gets the win text and sound, a tie gets a bottom-line text plus a
                // random remark over the player, and a miss gets the loss text.
                if (selectedSide == getRoundOutcome())
                {
                    // Because of &&, ++player.streak runs only for a human player. A tie also
                    // extends the streak, and a new best streak records the player's title.
                    if (player.isHuman() && ++player.streak > HG.bestStreak)
                    {
                        HG.bestStreak = player.streak;
                        HG.bestStreakName = player.title;
                    }
                    HG.pendingItems.put("player_name", player.title);
                    temp = GameUtil.formatText(GameUtil.getText(0x0151), HG.pendingItems);
                    topLines = GameUtil.wrapText(temp, GameUtil.getFont(5), GameUtil.screenWidth);
                    GameUtil.playSound(19);
                    player.setPhase(2);
                }
                else if (getRoundOutcome() == 0)
                {
                    if (player.isHuman() && ++player.streak > HG.bestStreak)
                    {
                        HG.bestStreak = player.streak;
                        HG.bestStreakName = player.title;
                    }
                    HG.pendingItems.put("player_name", player.title);
                    temp = GameUtil.formatText(GameUtil.getText(0x0147), HG.pendingItems);
                    bottomLines = GameUtil.wrapText(temp, GameUtil.getFont(5), GameUtil.screenWidth);
                    HG.pendingItems.put("player_name", player.title);
                    // randomRange picks the remark's text id from 0x0148 to 0x014C.
                    String remark = GameUtil.formatText(GameUtil.getText(GameUtil.randomRange(0x0148, 0x014C)), HG.pendingItems);
                    player.setText(remark, 5000, 2 * GameUtil.screenWidth / 3);
                    GameUtil.playSound(21);
                    player.setPhase(2);
                    opponent.setPhase(3);
                }
                else
                {
                    HG.pendingItems.put("player_name", player.title);
                    topLines = GameUtil.wrapText(GameUtil.formatText(GameUtil.getText(0x0154), HG.pendingItems), GameUtil.getFont(5), GameUtil.screenWidth);
                    GameUtil.playSound(22);
                    player.setPhase(4);
                }
                // Sets the banners. A match animates the banner on the selected side at -80, and a
                // tie animates both in step by zeroing their phases. A miss adds sprite 0x0021
                // half a banner height from the selected side's banner, downward on the right and
                // upward on the left. With selectedSide 0, a match or a miss leaves the banners
                // unchanged.
                if (selectedSide == getRoundOutcome())
                {
                    switch (selectedSide)
                    {
                        case -1:
                            rightBanner.clearSprites();
                            rightBanner.addSprite(0x003D, -80);
                            break;
                        case 1:
                            leftBanner.clearSprites();
                            leftBanner.addSprite(0x003E, -80);
                            return;
                        default:
                            break;
                    }
                    return;
                }
                if (getRoundOutcome() == 0)
                {
                    rightBanner.clearSprites();
                    rightBanner.addSprite(0x003D, -80);
                    leftBanner.clearSprites();
                    leftBanner.addSprite(0x003E, -80);
                    rightBanner.phase = 0;
                    leftBanner.phase = 0;
                    return;
                }
                switch (selectedSide)
                {
                    case -1:
                        rightBanner.addSpriteAt(0x0021, -200, 0, GameUtil.spriteHeight(0x003D) / 2);
                        break;
                    case 1:
                        leftBanner.addSpriteAt(0x0021, -200, 0, -GameUtil.spriteHeight(0x003E) / 2);
                        return;
                    default:
                        break;
                }
                return;
            // Settles the round through finishRound, then sends the banners back to the screen
            // edges and slides both rosters out sideways at their current heights.
            case 268:
            	finishRound();
            	leftBanner.setTarget(GameUtil.screenWidth / 2, 0);
            	rightBanner.setTarget(GameUtil.screenWidth / 2, GameUtil.screenHeight);
            	leftBanner.setDelay(0, 500);
            	rightBanner.setDelay(0, 500);
            	leftPanel.setTarget(-slideDistance, leftPanel.y);
            	leftPanel.setDelay(0, 500);
            	rightPanel.setTarget(GameUtil.screenWidth + slideDistance, rightPanel.y);
            	rightPanel.setDelay(0, 500);
            	return;                
            // The player enters from beyond the right edge and moves to three quarters of the
            // width while the opponent moves to a quarter. The overlay sweeps from the left edge
            // to two thirds of the width plus its own width.
            case 269:
                GameUtil.playSound(19);
                player.setStartAndEnd(GameUtil.screenWidth + slideDistance, GameUtil.screenHeight / 3, 3 * GameUtil.screenWidth / 4, centerY());
                player.setDelay(500, 900);
                player.side = 0;
                opponent.setTarget(GameUtil.screenWidth / 4, centerY());
                opponent.setDelay(600, 1100);
                opponent.side = 1;
                opponent.setPhase(0);
                overlay.setStartAndEnd(0, GameUtil.screenHeight, 2 * GameUtil.screenWidth / 3 + GameUtil.spriteWidth(0x003B), GameUtil.screenHeight);
                overlay.setDelay(0, 2000);
                return;
            // Moves the player to a quarter of the width, sends the opponent off the left edge,
            // and clears both speech texts.
            case 270:
                GameUtil.playSound(5);
                player.setTarget(GameUtil.screenWidth / 4, centerY());
                player.setDelay(500, 700);
                player.setPhase(0);
                player.side = 0;
                opponent.setTarget(-slideDistance, centerY());
                opponent.setDelay( 600, 500);
                opponent.side = 1;
                opponent.setPhase(0);
                opponent.setText(null, 0, 0);
                player.setText(null, 0, 0);                        
                return;                    
            // winner has to be set before 271 and 272, and knockedOut before 273. winner slides in
            // to the centre with a random remark from text ids 0x0142 to 0x0146.
            case 271:
                winner.setStartAndEnd(GameUtil.screenWidth + slideDistance, GameUtil.screenHeight / 3, GameUtil.screenWidth / 2, centerY());
                winner.setDelay(600, 800);
                winner.setPhase(2);
                GameUtil.playSound(20);
                winner.setText(GameUtil.getText(GameUtil.randomRange(0x0142, 0x0146)), 10000, 2 * GameUtil.screenWidth / 3);
                overlay.setStartAndEnd(GameUtil.screenWidth + GameUtil.spriteWidth(0x003B), GameUtil.screenHeight + GameUtil.spriteHeight(0x003B), GameUtil.screenWidth + GameUtil.spriteWidth(0x003B) / 4, GameUtil.screenHeight);
                overlay.setDelay(500, 1000);
                return;
            case 272:
                HG.pendingItems.put("player_name", winner.title);
                topLines = GameUtil.wrapText(GameUtil.formatText(GameUtil.getText(0x0046), HG.pendingItems), GameUtil.getFont(5), GameUtil.screenWidth);
                winner.setText(null, 0, 0);
                break;
            case 273:
                HG.pendingItems.put("player_name", knockedOut.title);
                temp = GameUtil.formatText(GameUtil.getText(0x0044), HG.pendingItems);
                topLines = GameUtil.wrapText(temp, GameUtil.getFont(5), GameUtil.screenWidth);
                if (knockedOut.isHuman()) 
                {
                    // A fewestRounds of 0 means no record yet, so the first human knockout always
                    // sets it to the current round.
                    if ((round < HG.fewestRounds) || (HG.fewestRounds == 0)) 
                    {
                        HG.fewestRounds = round;
                        HG.fewestRoundsName = knockedOut.title;
                    }
                }                                                            
            default:
                return;
        }
    }
        
    /**
     * Switches to screenId only when more than minInterval has passed since the last input. With
     * lastInputTime 1000, time 1300 and minInterval 250, 300 > 250, so it switches; an equal gap
     * does not.
     */
    public static void tryAction(int screenId, int minInterval) 
    {
        if (HG.time - HG.lastInputTime > minInterval)
        {
            HG.setScreen(screenId);
        }
    }

    /**
     * Private, so no other class can create an instance; every member here is static.
     */
    private GameScreen2() {
    }
}
