/*
 * Runs a turn-based dice and betting game for the players in StatusPanel.panels, with every method
 * sharing the static fields below. The public entry points enterState, updateState, exitState,
 * handleKey and drawFrame each switch on a state id from 513 to 532, and the helpers pass the next
 * id to HG.setScreen, or other ids to HG.startTransition. A round runs from the ante (515) through
 * alternating rolling passes (520 to 526) and betting passes (516 to 519), each taking its next
 * player from pendingPlayers. It then goes to settlement in distributeReserve (527) and the payout
 * animation (529). advanceTurn then removes a player left with nothing (532), ends the game when
 * one player is left (530), or starts the next round with the lead seat moved on.
 */
package unnamed;

import game2.HG;

import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Holds no instances; all state and behaviour are static.
 */
public final class GameScreen3 {
	/**
	 * Layout anchors scaled from the screen size: midY is the top of the main ellipse at 55% of
	 * the height, horizonY the top of the lower ellipse at 70%, stageWidth the main ellipse width
	 * at 90% of the width and shadowWidth the lower one at 80%. On a 240x320 screen they give 176,
	 * 224, 216 and 192.
	 */
	private static final int midY() {
		return GameUtil.screenHeight * 55 / 100;
	}

	private static final int horizonY() {
		return GameUtil.screenHeight * 7 / 10;
	}

	private static final int stageWidth() {
		return GameUtil.screenWidth * 9 / 10;
	}

	private static final int shadowWidth() {
		return (GameUtil.screenWidth << 3) / 10;
	}

	private GameScreen3() {
	}

	/**
	 * Shared pot sprite; buildPoolBadge picks its frame from pool, and it is appended to sprites
	 * so the chip animations are painted beneath it.
	 */
	public static SpriteTrack poolBadge;
	static {
		GameScreen3.poolBadge = new SpriteTrack();
	}
	/**
	 * Player whose turn it is; finishTurn and resolveTurn replace it with the next one popped from
	 * pendingPlayers, and the bet methods charge it.
	 */
	public static StatusPanel currentPlayer;
	/**
	 * Seat that opens each betting and rolling pass; advanceTurn moves it one seat on per round,
	 * and distributeReserve hands an indivisible remainder to the first winner seated after it.
	 */
	public static StatusPanel leadPlayer;
	/**
	 * Player whose dice the rolling screens draw, set by commitHand.
	 */
	public static StatusPanel lastPlayer;
	/**
	 * Set by advanceTurn to the player it has just removed for having no chips and no unpaid
	 * winnings.
	 */
	public static StatusPanel defeatedPlayer;
	/**
	 * Single winner of the last settlement pass in distributeReserve (null on a split pot), or the
	 * last player left when advanceTurn ends the game.
	 */
	public static StatusPanel survivor;
	public static SpriteTrack panel;
	/**
	 * Die under the cursor in state 525, moved by Ball.nextFree and Ball.prevFree and cleared by
	 * commitHand; drawDice follows it with the highlight sprite.
	 */
	public static Ball selectedDie;
	/**
	 * Five slots that commitHand fills with the same Ball objects as the current player's dice, so
	 * flag changes made through the player's array show up in drawDiceBar and handScore.
	 */
	public static Ball[] heldDice;
	static {
		GameScreen3.heldDice = new Ball[5];
	}
	/**
	 * Players still to act in the current pass. queueTargets and enterState(520) insert each one
	 * at index 0 in seat order, so pop, which takes the last element, returns them in the order
	 * visited.
	 */
	public static Stack pendingPlayers = new Stack();
	/**
	 * Animated chip and panel sprites for the current screen, rebuilt by the build*Sprites methods
	 * and the ante in state 515 and advanced by updateSprites.
	 */
	public static Vector sprites = new Vector();
	/**
	 * The six decorations placed in state 513 and kept ordered by y.
	 */
	public static Vector hudSprites = new Vector();
	/**
	 * Players not marked out, sorted by handValue from highest, rebuilt by distributeReserve.
	 */
	public static Vector turnOrder = new Vector();
	/**
	 * Best-hand players of the latest settlement pass in distributeReserve; its final content also
	 * decides who receives an indivisible remainder.
	 */
	public static Vector candidates = new Vector();
	/**
	 * Eased screen position of the highlight sprite in drawDice.
	 */
	public static int followX;
	public static int followY;
	public static int turnIndex;
	public static String[] bottomText;
	public static String[] topText;
	/**
	 * True while the hand name replaces the info item in the human's menu and the panel strip is
	 * drawn; toggleInfo flips it, and resolveTurn and showResultMenu clear it.
	 */
	public static boolean infoVisible;
	/**
	 * Stake every player must have in this round to stay level; a player's share so far is their
	 * score, so currentBid - score is what they still owe.
	 */
	public static int currentBid;
	/**
	 * Cap on currentBid, raised by roundStep on entering each betting pass (516) and reset to 0 by
	 * resetRound.
	 */
	public static int bidLimit;
	/**
	 * Chips in the pot; the ante, calls and raises add to it and distributeReserve pays it out
	 * down to 0.
	 */
	public static int pool;
	/**
	 * Completed rolling passes this round. finishTurn increments it once no roller is left, state
	 * 525 forces the last keep when it is 2, and resolveTurn offers no more rolls once it exceeds
	 * 2.
	 */
	public static int rerollCount;
	/**
	 * How much bidLimit grows per betting pass; set in state 513 to HG.stakeSetting / 4.
	 */
	public static int roundStep = 4;
	/**
	 * Text id of the hand name shown in the dice bar, produced by scoreToTextId.
	 */
	public static int handScore;
	/**
	 * Scratch tally per face (index 0 for face 1), overwritten by every scoreDice call.
	 */
	public static int[] faceCounts = new int[6];
	/**
	 * Value of HG.time at the last tickDice transfer, which keeps transfers more than 200 ms
	 * apart.
	 */
	public static int lastTickTime;
	/**
	 * Prepares the rolling screens for currentPlayer: records it as lastPlayer, passes its dice to
	 * Ball.scatter, clears every collected flag and rescores. With collected cleared and countAll
	 * false, only dice already inactive count toward handScore here.
	 */
	private static void commitHand() {
		GameScreen3.lastPlayer = GameScreen3.currentPlayer;
		AccelerometerReader.reset();
		Ball.scatter(GameScreen3.currentPlayer.items);
		int i = 0;
		while(i < GameScreen3.currentPlayer.items.length) {
			GameScreen3.heldDice[i] = GameScreen3.currentPlayer.items[i];
			GameScreen3.currentPlayer.items[i].collected = false;
			++i;
		}

		Ball.sortByDepth(GameScreen3.heldDice);
		GameScreen3.handScore = GameScreen3.scoreToTextId(GameScreen3.scoreDice(GameScreen3.heldDice, false));
		GameScreen3.selectedDie = null;
	}

	/**
	 * Starts a fresh round on every panel. It banks unpaid winnings into count before zeroing
	 * winnings, so chips still waiting for tickDice are not lost. It also clears stakes, the
	 * visible flag, hand values and both dice flags. turnIndex advances by one per call.
	 */
	private static void resetRound() {
		int i;
		++GameScreen3.turnIndex;
		GameScreen3.currentBid = 0;
		GameScreen3.rerollCount = 0;
		GameScreen3.bidLimit = 0;
		GameScreen3.defeatedPlayer = null;
		GameScreen3.survivor = null;
		i = 0;
		while(i < StatusPanel.panels.size()) {
			StatusPanel p = (StatusPanel)StatusPanel.panels.elementAt(i);
			p.setPhase(0);
			p.count += p.winnings;
			p.score = 0;
			p.visible = false;
			p.winnings = 0;
			p.handValue = 0;
			int idx = 0;
			while(idx < p.items.length) {
				p.items[idx].inactive = false;
				p.items[idx].collected = false;
				++idx;
			}

			++i;
		}

	}
	
	/**
	 * Places the pot sprite below midY and picks its frame from pool: 0 gives frame 0, 1 to 4
	 * frame 1, 5 to 9 frame 2, 10 or more frame 3. On a 320-high screen the y is 176 + 160 / 3 - 8
	 * = 221.
	 */
	private static void buildPoolBadge() {
		GameScreen3.poolBadge.setPosition(GameUtil.screenWidth / 2, GameScreen3.midY() + (GameUtil.screenHeight / 4 << 1) / 3 - GameUtil.screenHeight / 40);
		GameScreen3.poolBadge.clearSprites();
		if(GameScreen3.pool == 0) {
			GameScreen3.poolBadge.addSprite(94, 0);
		} else 
		if(GameScreen3.pool < 5) {
			GameScreen3.poolBadge.addSprite(94, 1);
		} else 
		if(GameScreen3.pool < 10) {
			GameScreen3.poolBadge.addSprite(94, 2);
		} else {
			GameScreen3.poolBadge.addSprite(94, 3);
		}

	}

	/**
	 * Rebuilds sprite as a row of die slots for p around the sprite's origin. It adds a left cap,
	 * then one slot per die, then a right cap. A slot shows the die's face frame (spriteIndex + 1)
	 * when the die is inactive or collected, otherwise frame 0. With drawPortrait the portrait
	 * goes on the left, and a marker is added when p has winnings or no chips left.
	 */
	private static void buildPlayerPanel(SpriteTrack sprite, StatusPanel p, boolean drawPortrait) {
		sprite.clearSprites();
		// Starts half the row to the left; integer division makes 5 dice start at -2 slot widths,
		// so the middle die lands on 0.
		int x = -p.items.length / 2 * GameUtil.spriteWidth(93);
		// Taken before the portrait shift below, so the portrait sits half a slot plus half its
		// own width left of the unshifted first die.
		int portraitX = x - GameUtil.spriteWidth(93) / 2 - GameUtil.spriteWidth(p.portraitSprite) / 2;
		if(drawPortrait) {
			x += GameUtil.spriteWidth(p.portraitSprite) / 2;
		}

		sprite.addSpriteAt(90, 0, x - GameUtil.spriteWidth(93) / 2, 0);
		int i = 0;
		while(i < p.items.length) {
			sprite.addSpriteAt(91, 0, x, 0);
			boolean kept = p.items[i].inactive || p.items[i].collected;
			if(kept) {
				sprite.addSpriteAt(93, p.items[i].spriteIndex + 1, x, 0);
			} else {
				sprite.addSpriteAt(93, 0, x, 0);
			}

			x += GameUtil.spriteWidth(93);
			++i;
		}

		sprite.addSpriteAt(92, 0, x - GameUtil.spriteWidth(93) / 2, 0);
		// x has moved one slot past the last die here, so sprite 105 lands half a slot right of
		// the right cap.
		if(drawPortrait) {
			if(p.winnings > 0) {
				sprite.addSpriteAt(108, 0, GameUtil.spriteWidth(p.portraitSprite) / 2, -GameUtil.spriteWidth(91));
				sprite.addSpriteAt(105, 0, x, 0);
			} else 
			if(p.count == 0) {
				sprite.addSpriteAt(107, 0, GameUtil.spriteWidth(p.portraitSprite) / 2, -GameUtil.spriteWidth(91));
			}

			sprite.addSpriteAt(p.portraitSprite, 0, portraitX, 0);
		}

	}

	/**
	 * Refills pendingPlayers with the players who may still bet, walking the seats once from
	 * currentPlayer's index plus dir. dir 0 visits currentPlayer first; dir 1 starts at the next
	 * seat and stops before currentPlayer. Players marked out, already at bidLimit or without
	 * chips are skipped. Example: seats A, B, C with B current and dir 1 visits C then A, and pop
	 * returns C first.
	 */
	private static void queueTargets(int dir) {
		GameScreen3.pendingPlayers.removeAllElements();
		int i = StatusPanel.panels.indexOf(GameScreen3.currentPlayer) + dir;
		StatusPanel p = (StatusPanel)StatusPanel.panels.elementAt(i % StatusPanel.panels.size());
		do {
			if(!p.visible && p.score != GameScreen3.bidLimit && p.count != 0) {
				// Inserting at index 0 pushes later seats nearer the bottom of the stack, so pop
				// returns them in visiting order.
				GameScreen3.pendingPlayers.insertElementAt(p, 0);
			}

			++i;
		} while((p = (StatusPanel)StatusPanel.panels.elementAt(i % StatusPanel.panels.size())) != GameScreen3.currentPlayer);
	}

	/**
	 * Makes one panel sprite per turnOrder entry, highest hand first, sliding to the screen centre
	 * from -2 screen widths for even indexes and +2 for odd ones. Rows are spaced evenly, so 3
	 * entries on a 320-high screen end at y 80, 160 and 240.
	 */
	private static void buildOrderSprites() {
		GameScreen3.sprites.removeAllElements();
		int i = 0;
		while(i < GameScreen3.turnOrder.size()) {
			StatusPanel p = (StatusPanel)GameScreen3.turnOrder.elementAt(i);
			SpriteTrack playerSprite = new SpriteTrack();
			GameScreen3.buildPlayerPanel(playerSprite, p, true);
			int s = i % 2 == 1 ? 2 : -2;
			playerSprite.setStartAndEnd(GameUtil.screenWidth * s, (i + 1) * GameUtil.screenHeight / (GameScreen3.turnOrder.size() + 1), GameUtil.screenWidth / 2, (i + 1) * GameUtil.screenHeight / (GameScreen3.turnOrder.size() + 1));
			playerSprite.setDelay(200,1000);
			GameScreen3.sprites.addElement(playerSprite);
			++i;
		}

	}

	/**
	 * Builds one chip sprite (105) per unit of each player's winnings, going from a random point
	 * near the pot sprite to a random point near that player's panel. d grows by 200 for every
	 * chip across all players, so each chip's first setDelay argument is 200 above the previous
	 * one.
	 */
	private static void buildScoreSprites() {
		int d = 0;
		GameScreen3.sprites.removeAllElements();
		int i = 0;
		while(i < StatusPanel.panels.size()) {
			StatusPanel p = (StatusPanel)StatusPanel.panels.elementAt(i);
			int ex = 0;
			while(ex < p.winnings) {
				d += 200;
				SpriteTrack die = new SpriteTrack();
				die.addSpriteId(105);
				int toX = p.getPanelX() + GameUtil.randomRange(-GameUtil.screenWidth / 20, GameUtil.screenWidth / 20);
				int toY = p.getPanelY() + GameUtil.randomRange(-GameUtil.screenWidth / 20, GameUtil.screenWidth / 20);
				die.setStartAndEnd(GameScreen3.poolBadge.x + GameUtil.randomRange(-GameUtil.screenWidth / 10, GameUtil.screenWidth / 10), GameScreen3.poolBadge.y + GameUtil.randomRange(-GameUtil.screenHeight / 10, GameUtil.screenHeight / 10), toX, toY);
				die.setDelay(d, GameUtil.randomRange(500, 1000));
				GameScreen3.sprites.addElement(die);
				++ex;
			}

			++i;
		}

		// Added last so updateSprites also moves the pot and drawSprites paints it over the chips.
		GameScreen3.sprites.addElement(GameScreen3.poolBadge);
	}

	/**
	 * Creates one chip sprite per unit the survivor holds, winnings plus count. Each starts one
	 * screen height above the top at a random multiple of the screen width between -2 and 2. Each
	 * ends a little below midY around the screen centre.
	 */
	private static void buildDefeatSprites() {
		int d = 0;
		GameScreen3.sprites.removeAllElements();
		int r = 0;
		while(r < GameScreen3.survivor.winnings + GameScreen3.survivor.count) {
			d += 200;
			SpriteTrack die = new SpriteTrack();
			die.addSpriteId(105);
			die.setStartAndEnd(GameUtil.screenWidth * GameUtil.randomRange(-2, 2), -GameUtil.screenHeight, GameUtil.screenWidth / 2 + GameUtil.randomRange(-GameUtil.screenWidth / 5, GameUtil.screenWidth / 5), GameScreen3.midY() + GameUtil.randomRange(GameUtil.screenHeight / 40 << 1, GameUtil.screenWidth / 10));
			die.setDelay(GameUtil.randomRange(d / 10, d), GameUtil.randomRange(1000, 2000));
			GameScreen3.sprites.addElement(die);
			++r;
		}

	}

	/**
	 * True when all players but at most one are marked out through visible; with 3 players, 2 out
	 * is enough.
	 */
	private static boolean isRoundOver() {
		int count = 0;
		int i = 0;
		while(i < StatusPanel.panels.size()) {
			if(((StatusPanel)StatusPanel.panels.elementAt(i)).visible) {
				++count;
			}

			++i;
		}

		if(count >= StatusPanel.panels.size() - 1) {
			return true;
		}

		return false;
	}

	/**
	 * True when every player other than who is either marked out or has no chips, so a raise would
	 * meet no opponent; who's own state is ignored. showResultMenu uses it to withhold the raise
	 * item.
	 */
	private static boolean allOthersDone(StatusPanel who) {
		int count = 0;
		int i = 0;
		while(i < StatusPanel.panels.size()) {
			StatusPanel p = (StatusPanel)StatusPanel.panels.elementAt(i);
			if(p != who && (p.visible || p.count == 0)) {
				++count;
			}

			++i;
		}

		if(count >= StatusPanel.panels.size() - 1) {
			return true;
		}

		return false;
	}

	/**
	 * Runs when play moves on from the payout or removal screens. It first looks for a player with
	 * neither chips nor unpaid winnings; the first one found is removed, stored as defeatedPlayer,
	 * and 532 is passed to HG.setScreen. Pressing on from 532 calls this again, so several such
	 * players leave one per call. With one player left it stores them as survivor and passes 530.
	 * Otherwise it resets the round, moves leadPlayer one seat on and passes 515.
	 */
	private static void advanceTurn() {
		int i = 0;
		while(i < StatusPanel.panels.size()) {
			StatusPanel p = (StatusPanel)StatusPanel.panels.elementAt(i);
			if(p.count == 0 && p.winnings == 0) {
				StatusPanel.panels.removeElement(p);
				GameScreen3.defeatedPlayer = p;
				HG.setScreen(532);
				return;
			}

			++i;
		}

		if(StatusPanel.panels.size() <= 1) {
			GameScreen3.survivor = (StatusPanel)StatusPanel.panels.firstElement();
			HG.setScreen(530);
			return;
		}

		GameScreen3.resetRound();
		// If leadPlayer was just removed, indexOf gives -1 and the lead moves to seat 0.
		int idx = (StatusPanel.panels.indexOf(GameScreen3.leadPlayer) + 1) % StatusPanel.panels.size();
		GameScreen3.leadPlayer = (StatusPanel)StatusPanel.panels.elementAt(idx);
		HG.setScreen(515);
	}

	/**
	 * Closes one player's rolling turn. Outside state 520 it shows a line chosen by Ball.countKept
	 * on the player's dice: text 310 for 0, text 311 with the number for 1 to 4, text 309
	 * otherwise. The next queued roller becomes currentPlayer, and a transition is started instead
	 * of passing 521 when a human has just rolled. With no roller left, rerollCount grows, then
	 * 516 is passed, or HG.startTransition gets 12804 for a human.
	 */
	private static void finishTurn() {
		// State 520 calls this only to pop the first roller, so no message is shown there.
		if(HG.getScreenId() != 520) {
			int remaining = 0;
			String msg = null;
			remaining = Ball.countKept(GameScreen3.currentPlayer.items);
			if(remaining == 0) {
				msg = GameUtil.getText(310);
				GameUtil.playSound(11);
			} else 
			if(remaining < 5) {
				HG.pendingItems.put("kept_count", String.valueOf(remaining));
				msg = GameUtil.formatText(GameUtil.getText(311), HG.pendingItems);
				GameUtil.stopSound(23);
				GameUtil.playSound(23);
			} else {
				msg = GameUtil.getText(309);
				GameUtil.stopSound(23);
				GameUtil.playSound(23);
			}

			GameScreen3.currentPlayer.setText(msg, 1500, GameUtil.screenWidth / 2);
		}

		if(GameScreen3.pendingPlayers.size() > 0) {
			StatusPanel previous = GameScreen3.currentPlayer;
			GameScreen3.currentPlayer = (StatusPanel)GameScreen3.pendingPlayers.pop();
			if(HG.getScreenId() != 520 && HG.getScreenId() != 526 && previous.isHuman()) {
				HG.startTransition(444, 12809);
				GameUtil.playSound(10);
				return;
			}

			HG.setScreen(521);
			return;
		}

		++GameScreen3.rerollCount;
		if(GameScreen3.currentPlayer.isHuman()) {
			HG.startTransition(444, 12804);
			GameUtil.playSound(10);
			return;
		}

		HG.setScreen(516);
	}

	/**
	 * Moves betting on after an action. The next queued bidder becomes currentPlayer with phase 1,
	 * and 517 follows unless all but one player are out. With nobody queued and the round still
	 * open, another rolling pass (520) follows if some die is not yet set aside and rerollCount is
	 * at most 2. Every other case calls HG.startTransition with 12815.
	 */
	private static void resolveTurn() {
		GameScreen3.infoVisible = false;
		int i = 0;
		while(i < StatusPanel.panels.size()) {
			((StatusPanel)StatusPanel.panels.elementAt(i)).setPhase(0);
			++i;
		}

		if(GameScreen3.pendingPlayers.size() > 0) {
			GameScreen3.currentPlayer = (StatusPanel)GameScreen3.pendingPlayers.pop();
			GameScreen3.currentPlayer.setPhase(1);
			if(!GameScreen3.isRoundOver()) {
				HG.setScreen(517);
				return;
			}

			HG.startTransition(444, 12815);
			GameUtil.playSound(9);
		} else 
		if(!GameScreen3.isRoundOver()) {
			// true while every die of every player is already set aside
			boolean allSetAside = true;
			int r = 0;
			while(r < StatusPanel.panels.size()) {
				StatusPanel p = (StatusPanel)StatusPanel.panels.elementAt(r);
				int idx = 0;
				while(idx < p.items.length) {
					if(!p.items[idx].inactive) {
						allSetAside = false;
						break;
					}

					++idx;
				}

				if(!allSetAside) break;
				r++;
			}

			if(!allSetAside) {
				if(GameScreen3.rerollCount <= 2) {
					HG.setScreen(520);
				} else {
					HG.startTransition(444, 12815);
					GameUtil.playSound(9);
				}
			} else {
				HG.startTransition(444, 12815);
				GameUtil.playSound(9);
			}
		} else {
			HG.startTransition(444, 12815);
			GameUtil.playSound(9);
		}

	}

	/**
	 * Settles the pot at the end of a round. Every die is marked inactive so scoreDice counts all
	 * five, and each player still in is scored into handValue and placed in turnOrder. The pot is
	 * then paid in layers. Each pass finds the best hand among players who still have a stake. It
	 * pays them either the rest of the pot or a layer of their smallest stake taken from every
	 * player.
	 */
	private static void distributeReserve() {
		int i = 0;
		while(i < StatusPanel.panels.size()) {
			StatusPanel p = (StatusPanel)StatusPanel.panels.elementAt(i);
			int idx = 0;
			while(idx < p.items.length) {
				p.items[idx].inactive = true;
				++idx;
			}

			++i;
		}

		GameScreen3.turnOrder.removeAllElements();
		int k = 0;
		while(k < StatusPanel.panels.size()) {
			StatusPanel p = (StatusPanel)StatusPanel.panels.elementAt(k);
			if(!p.visible) {
				Ball.sortByDepth(p.items);
				p.handValue = GameScreen3.scoreDice(p.items, false);
				int t = 0;
				while(t < GameScreen3.turnOrder.size()) {
					// Stops before the first entry with a lower value, so turnOrder stays highest
					// first and equal hands keep seat order.
					if(((StatusPanel)GameScreen3.turnOrder.elementAt(t)).handValue < p.handValue) break;
					++t;
				}

				GameScreen3.turnOrder.insertElementAt(p, t);
			}

			++k;
		}

		boolean settled = false;
		while(GameScreen3.pool > 0 && !settled) {
			int floor = Integer.MAX_VALUE;
			GameScreen3.candidates.removeAllElements();
			int score = -1;
			int c = 0;
			while(c < GameScreen3.turnOrder.size()) {
				StatusPanel p = (StatusPanel)GameScreen3.turnOrder.elementAt(c);
				// turnOrder runs high to low, so the first player with a stake fixes score and
				// later ones pass only with an equal handValue. candidates then holds the tied
				// best hands, and floor their smallest stake.
				if(p.score > 0 && score <= p.handValue) {
					score = p.handValue;
					GameScreen3.candidates.addElement(p);
					floor = Math.min(floor, p.score);
				}

				++c;
			}

			if(GameScreen3.candidates.size() == 1) {
				GameScreen3.survivor = (StatusPanel)GameScreen3.candidates.firstElement();
			} else {
				GameScreen3.survivor = null;
			}
			
			int spent = 0;
			// When the smallest winning stake equals currentBid, the winners covered the whole bid
			// and split the pool. pool / n drops the remainder, which stays in pool for the seat
			// walk below.
			if(floor == GameScreen3.currentBid) {
				settled = true;
				int prize = GameScreen3.pool / GameScreen3.candidates.size();
				int winIters = 0;
				while(winIters < GameScreen3.candidates.size()) {
					StatusPanel p = (StatusPanel)GameScreen3.candidates.elementAt(winIters);
					p.winnings += prize;
					spent += prize;
					++winIters;
				}

			} else {
				settled = false;
				// Otherwise a winner is short, so only a layer of floor per player is paid, taken
				// from every panel's score including those marked out. Example: pool 10,
				// currentBid 4, best hand A staked 2, B and C staked 4, B next best. Pass 1 pays 6
				// to A and lowers currentBid to 2. Pass 2 skips A, now at score 0, and B's
				// remaining 2 equals currentBid, so B takes the other 4.
				GameScreen3.currentBid -= floor;
				int debitIters = 0;
				while(debitIters < StatusPanel.panels.size()) {
					StatusPanel p = (StatusPanel)StatusPanel.panels.elementAt(debitIters);
					int diff = Math.min(floor, p.score);
					p.score -= diff;
					spent += diff;
					++debitIters;
				}

				// Rounded down to a multiple of the winner count so shares are equal; the cut part
				// stays in pool.
				spent = spent / GameScreen3.candidates.size() * GameScreen3.candidates.size();
				int dipIters = 0;
				while(dipIters < GameScreen3.candidates.size()) {
					StatusPanel p = (StatusPanel)GameScreen3.candidates.elementAt(dipIters);
					int tax = spent / GameScreen3.candidates.size();
					p.winnings += tax;
					++dipIters;
				}

			}

			GameScreen3.pool -= spent;
		}

		// Walks seats from the one after leadPlayer until it meets a candidate of the last pass,
		// ending at leadPlayer after a full circle, and gives that player what is left. Example: a
		// pool of 7 split by two winners pays 3 each and 1 here.
		if(GameScreen3.pool > 0) {
			int seat = (StatusPanel.panels.indexOf(GameScreen3.leadPlayer) + 1) % StatusPanel.panels.size();
			StatusPanel last = (StatusPanel)StatusPanel.panels.elementAt(seat);
			while(last != GameScreen3.leadPlayer && !GameScreen3.candidates.contains(last)) {
				seat = (seat + 1) % StatusPanel.panels.size();
				last = (StatusPanel)StatusPanel.panels.elementAt(seat);
			}

			last.winnings += GameScreen3.pool;
			GameScreen3.pool = 0;
		}

	}

	// The hand category is encoded in bits 16-19, tie-breakers in the lower bits.
	public static int scoreDice(Ball[] hand, boolean countAll) {
		// Tallies faces (spriteIndex 0 to 5) of the counted dice, which are all of them with
		// countAll and otherwise only those inactive or collected; total is how many were counted.
		int total = 0;
		int i = 0;
		while(i < GameScreen3.faceCounts.length) {
			GameScreen3.faceCounts[i] = 0;
			++i;
		}

		int k = 0;
		while(k < hand.length) {
			if(countAll || hand[k].inactive || hand[k].collected) {
				GameScreen3.faceCounts[hand[k].spriteIndex]++;
				total++;
			}

			++k;
		}

		// Finds the largest and second largest counts. Only a strictly larger count takes the
		// lead, so with two equal pairs the lower face stays peakFace and the higher becomes
		// secondFace.
		int peakFaces = -1;
		int secondFaces = -1;
		int peakFace = -1;
		int secondFace = -1;
		int f = 0;
		while(f < GameScreen3.faceCounts.length) {
			if(GameScreen3.faceCounts[f] > peakFaces) {
				secondFaces = peakFaces;
				secondFace = peakFace;
				peakFaces = GameScreen3.faceCounts[f];
				peakFace = f + 1;
			} else 
			if(GameScreen3.faceCounts[f] > secondFaces) {
				secondFaces = GameScreen3.faceCounts[f];
				secondFace = f + 1;
			}

			++f;
		}

		// Sums over faces seen exactly once. Each face's fourth power exceeds the sum of all lower
		// ones (1296 for a 6 against 979 for 1 to 5), so comparing power ranks the singles from
		// the highest down. Its maximum, 2274, stays below 4096, clear of the bits shifted by 12.
		int singleSum = 0;
		int power = 0;
		int n = 0;
		while(n < GameScreen3.faceCounts.length) {
			if(GameScreen3.faceCounts[n] == 1) {
				singleSum += n + 1;
				power += (n + 1) * (n + 1) * (n + 1) * (n + 1);
			}

			++n;
		}
		// Five different faces miss exactly one face. Missing 1 (2 to 6) gives category 6 and
		// missing 6 (1 to 5) gives category 5. Any other gap falls through to the singles-only
		// score at the end.
		if(total == 5 && peakFaces == 1 && secondFaces == 1) {
			if(GameScreen3.faceCounts[0] == 0) {
				return 393216;
			}

			if(GameScreen3.faceCounts[5] == 0) {
				return 327680;
			}

		}
		// Five of a kind is category 8 plus the face times 5, e.g. five 4s give 524288 + 20.
		if(peakFaces == 5) {
			return 524288 + peakFace * peakFaces;
		}
		// Four of a kind ranks by the quad face in bits 12 and up, then the odd die in bits 8 to
		// 11.
		if(peakFaces == 4) {
			return 458752 + (peakFace << 12) + (secondFace << 8);
		}
		if(peakFaces == 3) {
			// Full house ranks by the triple in bits 12 and up and the pair below; without a pair
			// it is three of a kind with the singles as tie-breakers.
			if(secondFaces == 2) {
				return 262144 + (peakFace << 12) + (secondFace << 8);
			}
			return 196608 + (peakFace << 12) + power;
		}
		if(peakFaces == 2) {
			// secondFace is the higher pair, so it takes the bits shifted by 12. Dice 3, 3, 5, 5,
			// 2 give 131072 + (3 << 8) + (5 << 12) + 2 = 152322.
			if(secondFaces == 2) {
				return 131072 + (peakFace << 8) + (secondFace << 12) + singleSum;
			}
			return 65536 + (peakFace << 12) + power;
		}
		// No pair: category 0 ranked by the singles only; a hand with no counted dice scores 0.
		return 0 + power;
	}

	/**
	 * Maps the category in bits 16 to 19 to the text id of its hand name; category 0 and any
	 * unlisted value give 306.
	 */
	private static int scoreToTextId(int score) {
		switch(score & 0xF0000) {
		case 131072:
			return 300;
		case 65536:
			return 299;
		case 524288:
			return 303;
		case 262144:
			return 302;
		case 196608:
			return 301;
		case 393216:
			return 304;
		case 327680:
			return 305;
		case 458752:
			return 307;
		}

		return 306;
	}

	/**
	 * Raises the bid by one when the player can pay more than the call, the bid is below bidLimit
	 * and at least two players are still in with chips; otherwise it falls back to keepDice. A
	 * raise charges the call plus one, requeues the other seats through queueTargets(1) and
	 * continues through resolveTurn.
	 */
	public static void raiseBid() {
		GameUtil.stopSound(23);
		GameUtil.playSound(23);
		if(GameScreen3.currentPlayer.count > GameScreen3.currentBid - GameScreen3.currentPlayer.score && GameScreen3.currentBid < GameScreen3.bidLimit) {
			int i = 0;
			int j = 0;
			while(j < StatusPanel.panels.size()) {
				StatusPanel p = (StatusPanel)StatusPanel.panels.elementAt(j);
				if(!p.visible && p.count > 0) {
					++i;
				}

				++j;
			}

			boolean alone = i <= 1;
			if(!alone) {
				++GameScreen3.currentBid;
				// Example: currentBid 3, score 1, count 5 give a new currentBid of 4 and delta 3,
				// so count drops to 2, score becomes 4, pool grows by 3 and text 316 is shown.
				// Text 292 appears only when the player was already level, so delta is 1.
				int delta = GameScreen3.currentBid - GameScreen3.currentPlayer.score;
				GameScreen3.currentPlayer.count -= delta;
				GameScreen3.pool += delta;
				GameScreen3.currentPlayer.score += delta;
				if(GameScreen3.currentPlayer.count > 0) {
					if(delta == 1) {
						GameScreen3.currentPlayer.setText(GameUtil.getText(292), 1500, GameUtil.screenWidth / 2);
					} else {
						GameScreen3.currentPlayer.setText(GameUtil.getText(316), 1500, GameUtil.screenWidth / 2);
					}

				} else {
					GameScreen3.currentPlayer.setText(GameUtil.getText(291), 1500, GameUtil.screenWidth / 2);
				}

				GameScreen3.queueTargets(1);
				GameScreen3.resolveTurn();
				return;
			}

		}

		GameScreen3.keepDice();
	}

	/**
	 * Calls the current bid: the player pays what they still owe, capped at their count, so a
	 * short stack puts in everything. Text 294 means nothing was owed, 293 that chips remain, 291
	 * that the stack is empty. Example: currentBid 4, score 1, count 2 pays 2, leaving score 3 and
	 * count 0.
	 */
	public static void keepDice() {
		GameUtil.stopSound(23);
		GameUtil.playSound(23);
		int amount = Math.min(GameScreen3.currentBid - GameScreen3.currentPlayer.score, GameScreen3.currentPlayer.count);
		GameScreen3.currentPlayer.score += amount;
		GameScreen3.currentPlayer.count -= amount;
		GameScreen3.pool += amount;
		if(amount == 0) {
			GameScreen3.currentPlayer.setText(GameUtil.getText(294), 1500, GameUtil.screenWidth / 2);
		} else 
		if(GameScreen3.currentPlayer.count > 0) {
			GameScreen3.currentPlayer.setText(GameUtil.getText(293), 1500, GameUtil.screenWidth / 2);
		} else {
			GameScreen3.currentPlayer.setText(GameUtil.getText(291), 1500, GameUtil.screenWidth / 2);
		}

		GameScreen3.resolveTurn();
	}

	/**
	 * Marks the player out of the round through visible, which keeps them out of queueTargets,
	 * turnOrder and later rolling passes until resetRound clears it.
	 */
	public static void skipTurn() {
		GameUtil.playSound(11);
		GameScreen3.currentPlayer.visible = true;
		GameScreen3.currentPlayer.setText(GameUtil.getText(296), 1500, GameUtil.screenWidth / 2);
		GameScreen3.resolveTurn();
	}

	/**
	 * Flips infoVisible and rewrites the text id (slot 3) of the menu's last visible item. While
	 * on, it shows the hand name of the current player's inactive or collected dice; while off,
	 * text 312.
	 */
	public static void toggleInfo() {
		GameScreen3.infoVisible = (GameScreen3.infoVisible ? 0 : 1) != 0;
		MenuScreen menu = HG.topScreen();
		if(GameScreen3.infoVisible) {
			menu.getItem(menu.lastVisibleItem())[3] = GameScreen3.scoreToTextId(GameScreen3.scoreDice(GameScreen3.currentPlayer.items, false));
			menu.layout(false);
		} else {
			menu.getItem(menu.lastVisibleItem())[3] = 312;
			menu.layout(false);
		}

	}

	/**
	 * Clears the text on every panel.
	 */
	private static void resetPlayerSprites() {
		int i = 0;
		while(i < StatusPanel.panels.size()) {
			((StatusPanel)StatusPanel.panels.elementAt(i)).setText(null, 0, 0);
			++i;
		}

	}

	/**
	 * Builds and pushes the betting menu for a human current player, then lays out the panel strip
	 * of their dice near the soft keys. Each item's fifth entry is an action code from 25 to 28;
	 * 25 to 27 are also the codes the computer player passes to HG.handleAction. The text ids
	 * match the messages keepDice, raiseBid and skipTurn show.
	 */
	private static void showResultMenu() {
		GameScreen3.resetPlayerSprites();
		GameScreen3.infoVisible = false;
		MenuScreen menu = new MenuScreen();
		menu.layout = 5;
		menu.rightCommand = -1;
		HG.pendingItems.put("player_name", GameScreen3.currentPlayer.title);
		String body = GameUtil.formatText(GameUtil.getText(314), HG.pendingItems);
		menu.addItem(new int[] {102,0,0,GameUtil.registerText(body),1});
		// Three cases. Already level gives 294 for 25, plus 292 for 26 when a raise is possible.
		// Able to call with chips to spare gives 293 for 25, and for 26 either 316 or, when the
		// raise would take every chip, 291. Unable to cover the call gives only 291 for 25. A
		// raise is offered only while the bid is below bidLimit and another player can still
		// answer it.
		if(GameScreen3.currentPlayer.score == GameScreen3.currentBid) {
			menu.addItem(new int[] {201, 0, 0, 294, 25, 0, 2});
			if(GameScreen3.currentBid < GameScreen3.bidLimit && GameScreen3.currentPlayer.count > 0 && !GameScreen3.allOthersDone(GameScreen3.currentPlayer)) {
				menu.addItem(new int[] {201, 0, 0, 292, 26, 0, 2});
			} 
		} else 
		if(GameScreen3.currentBid - GameScreen3.currentPlayer.score < GameScreen3.currentPlayer.count) {
			menu.addItem(new int[] {201, 0, 0, 293, 25, 0, 2});
			if(!GameScreen3.allOthersDone(GameScreen3.currentPlayer) && GameScreen3.currentBid < GameScreen3.bidLimit) {
				if(GameScreen3.currentBid - GameScreen3.currentPlayer.score + 1 < GameScreen3.currentPlayer.count) {
					menu.addItem(new int[] {201, 0, 0, 316, 26, 0, 2});
				} else {
					menu.addItem(new int[] {201, 0, 0, 291, 26, 0, 2});
				}

			} 
		} else {
			menu.addItem(new int[] {201, 0, 0, 291, 25, 0, 2});
		}

		menu.addItem(new int[] {201, 0, 0, 296, 27, 0, 2});
		menu.addItem(new int[] {201, 0, 0, 312, 28, 0, 2});
		menu.rightCommand = 20494;
		HG.pushScreen(menu);
		GameScreen3.buildPlayerPanel(GameScreen3.panel, GameScreen3.currentPlayer, false);
		GameScreen3.panel.setPosition(GameUtil.screenWidth / 2, GameUtil.screenHeight - HG.topScreen().softKeyHeight + 20 + GameUtil.spriteHeight(91) / 2);
	}

	/**
	 * Tiles sprite 80 over the whole screen, then lays a row of sprite 81 at one fifth of the
	 * height.
	 */
	private static void drawBackground(Graphics g, int offset) {
		int x = 0;
		while(x < GameUtil.screenWidth) {
			int y = 0;
			while(y < GameUtil.screenHeight) {
				GameUtil.drawSprite(g, x, y, 80);
				y += GameUtil.spriteHeight(80);
			}

			x += GameUtil.spriteWidth(80);
		}

		x = 0;
		while(x < GameUtil.screenWidth) {
			GameUtil.drawSprite(g, x, GameUtil.screenHeight / 5, 81);
			x += GameUtil.spriteWidth(81);
		}

	}

	/**
	 * Lays a row of sprite 82 along the bottom edge, with sprites 83 and 84 at the two corners.
	 */
	private static void drawGround(Graphics g, int offset) {
		int x = 0;
		while(x < GameUtil.screenWidth) {
			GameUtil.drawSprite(g, x, GameUtil.screenHeight, 82);
			x += GameUtil.spriteWidth(82);
		}

		GameUtil.drawSprite(g, 0, GameUtil.screenHeight, 83);
		GameUtil.drawSprite(g, GameUtil.screenWidth, GameUtil.screenHeight, 84);
	}

	/**
	 * Paints the panels first, so the ellipses drawn next cover them where they overlap. The lower
	 * ellipse comes next, then the main one at midY, then a second one inset by screenHeight / 40.
	 * The decorations and the pot follow.
	 */
	private static void drawScene(Graphics g) {
		int i = 0;
		while(i < StatusPanel.panels.size()) {
			((StatusPanel)StatusPanel.panels.elementAt(i)).draw(g);
			++i;
		}

		g.setColor(2236964);
		g.fillArc((GameUtil.screenWidth - GameScreen3.shadowWidth()) / 2, GameScreen3.horizonY(), GameScreen3.shadowWidth(), GameUtil.screenHeight / 4, 0, 360);
		g.setColor(5451291);
		g.fillArc((GameUtil.screenWidth - GameScreen3.stageWidth()) / 2, GameScreen3.midY(), GameScreen3.stageWidth(), GameUtil.screenHeight / 4, 0, 360);
		g.setColor(9981219);
		g.fillArc((GameUtil.screenWidth - GameScreen3.stageWidth()) / 2 + GameUtil.screenHeight / 40 / 2, GameScreen3.midY() + GameUtil.screenHeight / 40 / 4, GameScreen3.stageWidth() - GameUtil.screenHeight / 40, GameUtil.screenHeight / 4 - GameUtil.screenHeight / 40, 0, 360);
		GameScreen3.drawHudSprites(g);
		GameScreen3.poolBadge.draw(g);
		if(HG.getScreenId() == 518) {
			// In the menu state the pot label also shows what the player would add to call, e.g.
			// pool 7, currentBid 3 and score 1 give "7+2".
			String label = GameScreen3.currentPlayer.score == GameScreen3.currentBid ? GameScreen3.pool + "" : GameScreen3.pool + "+" + (GameScreen3.currentBid - GameScreen3.currentPlayer.score);
			GameUtil.drawText(g, GameScreen3.poolBadge.x, GameScreen3.poolBadge.y, label, 2, 17, 1, GameUtil.getColor(33), GameUtil.getColor(34));
		}

	}

	/**
	 * In states 517 and 521 a human current player's scroll box waits until more than a second has
	 * passed since HG.lastInputTime; every other panel is always drawn.
	 */
	private static void drawPlayers(Graphics g) {
		if(HG.getScreenId() == 517 || HG.getScreenId() == 521) {
			int i = 0;
			while(i < StatusPanel.panels.size()) {
				StatusPanel p = (StatusPanel)StatusPanel.panels.elementAt(i);
				if(p == GameScreen3.currentPlayer) {
					if(!GameScreen3.currentPlayer.isHuman() || HG.time - HG.lastInputTime > 1000) {
						p.drawScrollBox(g, 0);
					}

				} else {
					p.drawScrollBox(g, 0);
				}

				++i;
			}

		} else {
			int i = 0;
			while(i < StatusPanel.panels.size()) {
				StatusPanel p = (StatusPanel)StatusPanel.panels.elementAt(i);
				p.drawScrollBox(g, 0);
				++i;
			}

		}

	}

	private static void drawSprites(Graphics g) {
		int i = 0;
		while(i < GameScreen3.sprites.size()) {
			((SpriteTrack)GameScreen3.sprites.elementAt(i)).draw(g);
			++i;
		}

	}

	/**
	 * Drawn in list order, which enterState(513) sorted by y.
	 */
	private static void drawHudSprites(Graphics g) {
		int i = 0;
		while(i < GameScreen3.hudSprites.size()) {
			((SpriteTrack)GameScreen3.hudSprites.elementAt(i)).draw(g);
			++i;
		}

	}

	/**
	 * Draws the soft key icons (sprite 7) only while HG.topScreen() is null.
	 */
	private static void drawHud(Graphics g) {
		if(HG.topScreen() != null) {
			return;
		}

		int rightX = GameUtil.screenWidth - 16 - GameUtil.spriteWidth(7);
		int bottomY = GameUtil.screenHeight;
		switch(HG.getScreenId()) {
		case 518: {
			break;
		}
		case 523: 
		case 524: {
			GameUtil.drawSprite(g, rightX, bottomY, 7, 4);
			break;
		}
		case 525: {
			GameUtil.drawSprite(g, 16, bottomY, 7, 0);
			// Frame 2 on the right only when handleKey would accept key 8: some die collected and
			// rerollCount below 2.
			if(Ball.countCollected(GameScreen3.currentPlayer.items) <= 0 || GameScreen3.rerollCount >= 2) {
				GameUtil.drawSprite(g, rightX, bottomY, 7, 4);
			} else {
				GameUtil.drawSprite(g, rightX, bottomY, 7, 2);
			}

			int held = Ball.countKept(GameScreen3.currentPlayer.items);
			// Sprite 112 blinks in 250 ms halves while Ball.countKept gives fewer than five.
			if(held < 5 && HG.time / 250 % 2 == 0) {
				GameUtil.drawSprite(g, GameUtil.screenWidth / 2, GameUtil.screenHeight - GameUtil.spriteHeight(112) / 2, 112);
			}

			break;
		}
		default: {
			GameUtil.drawSprite(g, 16, bottomY, 7, 0);
			GameUtil.drawSprite(g, rightX, bottomY, 7, 4);
			break;
		}
		}
	}

	/**
	 * Fills the left half with sprite 85 and the right half with sprite 86, row by row at the
	 * height of sprite 85, then draws sprite 87 down the middle.
	 */
	private static void drawBoardTiles(Graphics g) {
		int y = 0;
		while(y < GameUtil.screenHeight) {
			int x = 0;
			while(x < GameUtil.screenWidth / 2) {
				GameUtil.drawSprite(g, x, y, 85);
				x += GameUtil.spriteWidth(85);
			}

			x = GameUtil.screenWidth / 2;
			while(x < GameUtil.screenWidth) {
				GameUtil.drawSprite(g, x, y, 86);
				x += GameUtil.spriteWidth(86);
			}

			y += GameUtil.spriteHeight(85);
		}

		y = 0;
		while(y < GameUtil.screenHeight) {
			GameUtil.drawSprite(g, GameUtil.screenWidth / 2, y, 87);
			y += GameUtil.spriteHeight(87);
		}

	}

	/**
	 * Draws a bar one die high across the top, a text line under it with the hand name from
	 * handScore, and the five heldDice.
	 */
	private static void drawDiceBar(Graphics g) {
		int top = 0;
		g.setColor(9981219);
		g.fillRect(0, top, GameUtil.screenWidth, GameUtil.spriteHeight(93));
		g.setColor(5451291);
		g.drawRect(0, top, GameUtil.screenWidth, GameUtil.spriteHeight(93));
		top += GameUtil.spriteHeight(93) + 2;
		g.setColor(9981219);
		g.fillRect(0, top, GameUtil.screenWidth, GameUtil.lineHeight(1));
		g.setColor(5451291);
		g.drawRect(0, top, GameUtil.screenWidth, GameUtil.lineHeight(1));
		GameUtil.drawText(g, GameUtil.screenWidth / 2, top, GameUtil.getText(GameScreen3.handScore), 1, 17, 1, 16777215, 0);
		// Starting two die widths left of centre puts the third die at screenWidth / 2.
		int dice = GameUtil.screenWidth / 2 - GameUtil.spriteWidth(93) * 2;
		int i = 0;
		while(i < GameScreen3.heldDice.length) {
			boolean active = GameScreen3.heldDice[i].inactive || GameScreen3.heldDice[i].collected;
			if(active) {
				GameUtil.drawSprite(g, dice, GameUtil.spriteHeight(93) / 2, 93, GameScreen3.heldDice[i].spriteIndex + 1);
			} else {
				GameUtil.drawSprite(g, dice, GameUtil.spriteHeight(93) / 2, 93, 0);
			}

			dice += GameUtil.spriteWidth(93);
			++i;
		}

	}

	/**
	 * Draws lastPlayer's dice in three passes, so every body sits above all icons and every effect
	 * above all bodies; collected dice appear only as sprite 107. Positions are stored shifted
	 * left by 16 bits, as fieldMinY is in enterState(513), hence the division by 65536.
	 */
	private static void drawDice(Graphics g) {
		int i = 0;
		while(i < GameScreen3.lastPlayer.items.length) {
			if(GameScreen3.lastPlayer.items[i].collected) {
				GameUtil.drawSprite(g, GameScreen3.lastPlayer.items[i].posX / 65536, GameScreen3.lastPlayer.items[i].posY / 65536, 107);
			} else {
				GameScreen3.lastPlayer.items[i].drawIcon(g);
			}

			++i;
		}

		int highlight = -1;
		int j = 0;
		while(j < GameScreen3.lastPlayer.items.length) {
			if(!GameScreen3.lastPlayer.items[j].collected) {
				GameScreen3.lastPlayer.items[j].draw(g);
			}

			if(GameScreen3.lastPlayer.items[j] == GameScreen3.selectedDie) {
				highlight = j;
			}

			++j;
		}

		int k = 0;
		while(k < GameScreen3.lastPlayer.items.length) {
			if(!GameScreen3.lastPlayer.items[k].collected) {
				GameScreen3.lastPlayer.items[k].drawEffect(g);
			}

			++k;
		}

		if(highlight != -1) {
			// Wobble of a quarter of Ball.radius, at speeds that differ with the die's index.
			int hx = GameUtil.mul(GameUtil.sin(HG.time * (2 + highlight % 3) / 10), Ball.radius) / 4 / 65536;
			int hy = GameUtil.mul(GameUtil.cosine(HG.time * (3 + highlight % 4) / 10), Ball.radius) / 4 / 65536;
			if(!HG.paused) {
				// Moves the followed point a fifth of the way to the die per frame: from 100
				// toward a die at 200 it goes to 120, then 136. No step is taken while HG.paused
				// is set.
				GameScreen3.followX = (GameScreen3.followX * 80 + GameScreen3.lastPlayer.items[highlight].posX / 65536 * 20) / 100;
				GameScreen3.followY = (GameScreen3.followY * 80 + GameScreen3.lastPlayer.items[highlight].posY / 65536 * 20) / 100;
			}

			GameUtil.drawSprite(g, GameScreen3.followX + hx, GameScreen3.followY + hy, 106);
		}

	}

	public static void drawFrame(Graphics g) {
		switch(HG.getScreenId()) {
		default:
			break;
		case 530: 
		case 531: {
			GameScreen3.drawBackground(g, 0);
			GameScreen3.drawScene(g);
			GameScreen3.drawGround(g, 0);
			GameScreen3.drawSprites(g);
			StatusPanel.drawTabs(g, null);
			GameScreen3.drawPlayers(g);
			break;
		}
		case 532: {
			GameScreen3.drawBackground(g, 0);
			// The removed panel is clipped to the top screenHeight - midY + screenHeight / 4
			// pixels (224 on a 320-high screen) and painted before the ellipses, which cover it as
			// it moves down.
			g.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight - GameScreen3.midY() + GameUtil.screenHeight / 4);
			GameScreen3.defeatedPlayer.draw(g);
			g.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
			GameScreen3.drawScene(g);
			GameScreen3.drawGround(g, 0);
			StatusPanel.drawTabs(g, null);
			GameScreen3.drawPlayers(g);
			break;
		}
		case 528: {
			GameScreen3.drawBackground(g, 0);
			GameScreen3.drawScene(g);
			GameScreen3.drawGround(g, 0);
			StatusPanel.drawTabs(g, null);
			GameScreen3.drawPlayers(g);
			GameScreen3.poolBadge.draw(g);
			break;
		}
		case 515: {
			GameScreen3.drawBackground(g, 0);
			GameScreen3.drawScene(g);
			GameScreen3.drawGround(g, 0);
			GameScreen3.drawSprites(g);
			StatusPanel.drawTabs(g, null);
			GameScreen3.drawPlayers(g);
			break;
		}
		case 529: {
			GameScreen3.drawBackground(g, 0);
			if(GameScreen3.defeatedPlayer != null) {
				GameScreen3.defeatedPlayer.draw(g);
			}

			GameScreen3.drawScene(g);
			GameScreen3.drawGround(g, 0);
			StatusPanel.drawTabs(g, null);
			GameScreen3.drawSprites(g);
			GameScreen3.drawPlayers(g);
			break;
		}
		case 516: 
		case 517: 
		case 518: 
		case 519: {
			GameScreen3.drawBackground(g, 0);
			GameScreen3.drawScene(g);
			GameScreen3.drawGround(g, 0);
			StatusPanel.drawTabs(g, GameScreen3.currentPlayer);
			GameScreen3.drawPlayers(g);
			if(!GameScreen3.infoVisible) {
				break;
			}

			GameScreen3.panel.draw(g);
			break;
		}
		case 520: 
		case 521: {
			GameScreen3.drawBackground(g, 0);
			GameScreen3.drawScene(g);
			GameScreen3.drawGround(g, 0);
			StatusPanel.drawTabs(g, GameScreen3.currentPlayer);
			GameScreen3.drawPlayers(g);
			break;
		}
		case 523: {
			GameScreen3.drawBoardTiles(g);
			GameScreen3.drawDiceBar(g);
			GameScreen3.drawDice(g);
			if(!AccelerometerReader.triggered) {
				HG.paintOverlay(g);
			}

			break;
		}
		case 527: {
			GameScreen3.drawBoardTiles(g);
			GameScreen3.drawSprites(g);
			GameScreen3.drawHud(g);
			break;
		}
		case 524: {
			GameScreen3.drawBoardTiles(g);
			GameScreen3.drawDice(g);
			GameScreen3.drawDiceBar(g);
			break;
		}
		case 525: {
			GameScreen3.drawBoardTiles(g);
			GameScreen3.drawDiceBar(g);
			GameScreen3.drawDice(g);
			GameScreen3.drawHud(g);
			break;
		}
		case 514: {
			GameScreen3.drawBackground(g, 0);
			g.setColor(2236964);
			g.fillArc((GameUtil.screenWidth - GameScreen3.shadowWidth()) / 2, GameScreen3.horizonY(), GameScreen3.shadowWidth(), GameUtil.screenHeight / 4, 0, 360);
			g.setColor(5451291);
			g.fillArc((GameUtil.screenWidth - GameScreen3.stageWidth()) / 2, GameScreen3.midY(), GameScreen3.stageWidth(), GameUtil.screenHeight / 4, 0, 360);
			g.setColor(9981219);
			g.fillArc((GameUtil.screenWidth - GameScreen3.stageWidth()) / 2 + GameUtil.screenHeight / 40 / 2, GameScreen3.midY() + GameUtil.screenHeight / 40 / 4, GameScreen3.stageWidth() - GameUtil.screenHeight / 40, GameUtil.screenHeight / 4 - GameUtil.screenHeight / 40, 0, 360);
			GameScreen3.drawHudSprites(g);
			GameScreen3.poolBadge.draw(g);
			GameScreen3.drawGround(g, 0);
			// Sprite 89 moves with the time since HG.lastInputTime through GameUtil.interpolate,
			// swinging sideways by a sine of HG.time.
			int bounce = GameUtil.interpolate(1, -GameUtil.screenHeight / 3, GameUtil.screenHeight / 3, HG.time - HG.lastInputTime, 1000);
			GameUtil.drawSprite(g, GameUtil.screenWidth / 2 + GameUtil.sin(HG.time / 2) * GameUtil.interpolate(1, GameUtil.screenWidth, 0, HG.time - HG.lastInputTime, 1500) / 65536, bounce, 89);
			break;
		}
		}
		if(HG.getScreenId() == 514) {
			if(GameScreen3.topText != null) {
				int r = GameUtil.lineHeight(5) * GameScreen3.topText.length / -2 + GameUtil.screenHeight * 3 / 4;
				int i = 0;
				while(i < GameScreen3.topText.length) {
					GameUtil.drawText(g, GameUtil.screenWidth / 2, r, GameScreen3.topText[i], 5, 17, 1, GameUtil.getColor(29), GameUtil.getColor(30));
					r += GameUtil.lineHeight(5);
					++i;
				}

			}

		} else 
		if(HG.getScreenId() == 525) {
			if(GameScreen3.bottomText != null) {
				int y = GameUtil.lineHeight(5) * GameScreen3.bottomText.length / -2 + GameUtil.screenHeight / 2;
				int i = 0;
				while(i < GameScreen3.bottomText.length) {
					GameUtil.drawText(g, GameUtil.screenWidth / 2, y, GameScreen3.bottomText[i], 5, 17, 1, GameUtil.getColor(31), GameUtil.getColor(32));
					y += GameUtil.lineHeight(5);
					++i;
				}

			}

		} else {
			if(GameScreen3.bottomText != null) {
				int y = GameUtil.lineHeight(5) * GameScreen3.bottomText.length / -2 + GameUtil.screenHeight / 4;
				int i = 0;
				while(i < GameScreen3.bottomText.length) {
					GameUtil.drawText(g, GameUtil.screenWidth / 2, y, GameScreen3.bottomText[i], 5, 17, 1, GameUtil.getColor(31), GameUtil.getColor(32));
					y += GameUtil.lineHeight(5);
					++i;
				}

			}

			if(GameScreen3.topText != null) {
				int y = GameUtil.lineHeight(5) * GameScreen3.topText.length / -2 + GameUtil.screenHeight * 3 / 4;
				int i = 0;
				while(i < GameScreen3.topText.length) {
					GameUtil.drawText(g, GameUtil.screenWidth / 2, y, GameScreen3.topText[i], 5, 17, 1, GameUtil.getColor(33), GameUtil.getColor(34));
					y += GameUtil.lineHeight(5);
					++i;
				}

			}

		}

		GameScreen3.drawHud(g);
	}

	/**
	 * Sets up each state on entry; 513 starts a new game and 515 a new round with its ante.
	 */
	public static void enterState(int state) {
		switch(state) {
		case 513: {
			Ball.initField();
			HG.shadowSprite = 88;
			// Keeps dice below the dice bar and its text line plus 4 pixels, shifted 16 bits like
			// the dice positions.
			Ball.fieldMinY = GameUtil.spriteHeight(93) + GameUtil.lineHeight(1) + 4 << 16;
			StatusPanel.buildPanels(2);
			GameScreen3.panel = new SpriteTrack();
			GameScreen3.turnIndex = 0;
			GameScreen3.pool = 0;
			GameScreen3.roundStep = HG.stakeSetting / 4;
			// The first seat leads the first round; resetRound then sets turnIndex to 1.
			GameScreen3.currentPlayer = GameScreen3.leadPlayer = (StatusPanel)StatusPanel.panels.firstElement();
			GameUtil.playSound(8);
			GameScreen3.resetRound();
			// Seats are centred in equal slots across stageWidth. On a 240-wide screen with 3
			// players: slot 72, left 12 + 36 = 48, x 48, 120 and 192. The middle seat is lifted by
			// about screenHeight / 24, and with 4 players the middle two by about screenHeight /
			// 32.
			int slot = GameScreen3.stageWidth() / StatusPanel.panels.size();
			int left = (GameUtil.screenWidth - GameScreen3.stageWidth()) / 2 + slot / 2;
			int p = 0;
			while(p < StatusPanel.panels.size()) {
				StatusPanel player = (StatusPanel)StatusPanel.panels.elementAt(p);
				int offset = 0;
				switch(StatusPanel.panels.size()) {
				case 3:
					if(p == 1) {
						offset = 0 - GameUtil.screenHeight / 4 / 2 / 3;
					}
					break;
				case 4:
					if(p == 1 || p == 2) {
						offset = 0 - GameUtil.screenHeight / 4 / 2 / 4;
					}
					break;
				default:
					break;
				}
				player.setPosition(left + slot * p, GameScreen3.midY() + offset);
				// The first half of the seats, rounded down, get side 1 and the rest side 0.
				if(p < StatusPanel.panels.size() / 2) {
					player.side = 1;
				} else {
					player.side = 0;
				}
				++p;
			}

			GameScreen3.hudSprites.removeAllElements();
			int s = 0;
			while(s < 6) {
				SpriteTrack sprite = new SpriteTrack();
				sprite.addSpriteId(s + 109);
				// Inserting each at a random index shuffles the six decorations.
				GameScreen3.hudSprites.insertElementAt(sprite, GameUtil.randomInt(GameScreen3.hudSprites.size() + 1));
				++s;
			}

			// spread the table decorations around the ellipse
			s = 0;
			while(s < 6) {
				int cx = GameUtil.screenWidth / 2;
				int cy = GameScreen3.midY() + GameUtil.screenHeight / 4 / 2 + GameUtil.screenHeight / 40;
				int angle = s * 42 + 64 + GameUtil.randomInt(21);
				int rx = (GameScreen3.stageWidth() - GameUtil.screenHeight / 40) / 4;
				int ry = (GameUtil.screenHeight / 4 - GameUtil.screenHeight / 40) / 4;
				int sx = cx + ((GameUtil.cosine(angle) * rx + GameUtil.sin(angle) * rx) / 65536 + GameUtil.randomInt(4));
				int sy = cy + ((GameUtil.sin(angle) * ry - GameUtil.cosine(angle) * ry) / 65536 - GameUtil.randomInt(4));
				((SpriteTrack)GameScreen3.hudSprites.elementAt(s)).setPosition(sx, sy);
				++s;
			}

			// order the decorations by y so nearer ones are drawn last
			Vector list = GameScreen3.hudSprites;
			// Each out-of-order neighbour pair is swapped by removing the later sprite and
			// reinserting it before the earlier one; passes repeat until one makes no swap.
			boolean swapped;
			do {
				swapped = false;
				int k = 1;
				while(k < list.size()) {
					SpriteTrack current = (SpriteTrack)list.elementAt(k);
					SpriteTrack previous = (SpriteTrack)list.elementAt(k - 1);
					if(current.y < previous.y) {
						list.removeElement(current);
						list.insertElementAt(current, list.indexOf(previous));
						swapped = true;
					}
					++k;
				}
			} while(swapped);
			GameScreen3.buildPoolBadge();
			break;
		}
		case 514: {
			GameScreen3.topText = GameUtil.wrapText(GameUtil.getText(219), GameUtil.getFont(5), GameUtil.screenWidth);
			break;
		}
		case 515: {
			GameScreen3.resetPlayerSprites();
			GameScreen3.leadPlayer.setText(GameUtil.getText(313), 2000, GameUtil.screenWidth / 2);
			// Built before the ante is taken, so the frame reflects the old pool until
			// exitState(515) rebuilds it.
			GameScreen3.buildPoolBadge();
			int p = 0;
			while(p < StatusPanel.panels.size()) {
				StatusPanel player = (StatusPanel)StatusPanel.panels.elementAt(p);
				// Ante: one chip from each player's count into their stake and the pool, and the
				// opening bid becomes 1.
				++GameScreen3.pool;
				player.score++;
				player.count--;
				++p;
			}

			GameScreen3.currentBid = 1;
			int d = 0;
			GameScreen3.sprites.removeAllElements();
			int r = 0;
			while(r < StatusPanel.panels.size()) {
				StatusPanel player = (StatusPanel)StatusPanel.panels.elementAt(r);
				d += 200;
				SpriteTrack die = new SpriteTrack();
				die.addSpriteId(105);
				int toX = player.getPanelX() + GameUtil.randomRange(-GameUtil.screenWidth / 20, GameUtil.screenWidth / 20);
				int toY = player.getPanelY() + GameUtil.randomRange(-GameUtil.screenWidth / 20, GameUtil.screenWidth / 20);
				die.setStartAndEnd(toX, toY, GameScreen3.poolBadge.x + GameUtil.randomRange(-GameUtil.screenWidth / 20, GameUtil.screenWidth / 20), GameScreen3.poolBadge.y + GameUtil.randomRange(-GameUtil.screenWidth / 20, GameUtil.screenWidth / 20));
				die.setDelay(d, GameUtil.randomRange(500, 1000));
				GameScreen3.sprites.addElement(die);
				++r;
			}

			GameScreen3.sprites.addElement(GameScreen3.poolBadge);
			break;
		}
		case 516: {
			GameScreen3.buildPoolBadge();
			GameScreen3.currentPlayer = GameScreen3.leadPlayer;
			// Each betting pass lets the bid climb roundStep higher; with roundStep 4 the cap goes
			// 4, 8, 12.
			GameScreen3.bidLimit += GameScreen3.roundStep;
			// dir 0 queues the lead first; updateState pops it through resolveTurn after a second.
			GameScreen3.queueTargets(0);
			break;
		}
		case 517: {
			GameScreen3.buildPoolBadge();
			if(GameScreen3.currentPlayer.isHuman()) {
				HG.pendingItems.put("player_name", GameScreen3.currentPlayer.title);
				String message = GameUtil.formatText(GameUtil.getText(GameUtil.randomRange(281, 285)), HG.pendingItems);
				GameScreen3.currentPlayer.setText(message, 5000, (GameUtil.screenWidth << 1) / 3);
			}

			break;
		}
		case 520: {
			GameScreen3.buildPoolBadge();
			GameScreen3.currentPlayer = GameScreen3.leadPlayer;
			int maxTimer = 0;
			GameScreen3.pendingPlayers.removeAllElements();
			// Queues, in seat order from the lead, every player still in with at least one die not
			// set aside; finishTurn pops the first when updateState calls it a second later.
			int idx = StatusPanel.panels.indexOf(GameScreen3.currentPlayer);
			StatusPanel p = (StatusPanel)StatusPanel.panels.elementAt(idx % StatusPanel.panels.size());
			do {
				if(!p.visible) {
					boolean retired = true;
					int k = 0;
					while(k < p.items.length) {
						retired = p.items[k].inactive && retired;
						++k;
					}

					if(!retired) {
						GameScreen3.pendingPlayers.insertElementAt(p, 0);
					}

				}

				++idx;
			} while((p = (StatusPanel)StatusPanel.panels.elementAt(idx % StatusPanel.panels.size())) != GameScreen3.currentPlayer);
			break;
		}
		case 521: {
			if(GameScreen3.currentPlayer.isHuman()) {
				HG.pendingItems.put("player_name", GameScreen3.currentPlayer.title);
				String message = GameUtil.formatText(GameUtil.getText(GameUtil.randomRange(286, 290)), HG.pendingItems);
				GameScreen3.currentPlayer.setText(message, 5000, (GameUtil.screenWidth << 1) / 3);
			}

			GameScreen3.currentPlayer.setStage(1,0);
			break;
		}
		case 523: {
			GameScreen3.commitHand();
			AccelerometerReader.reset();
			break;
		}
		case 524: {
			break;
		}
		case 526: {
			GameScreen3.commitHand();
			AccelerometerReader.reset();
			break;
		}
		case 525: {
			GameScreen3.currentPlayer.setStage(0,0);
			// On the third rolling pass every die not already set aside is kept automatically and
			// the hand is rescored, with text 297 instead of 295.
			if(GameScreen3.rerollCount == 2) {
				int t = 0;
				while(t < GameScreen3.currentPlayer.items.length) {
					if(!GameScreen3.currentPlayer.items[t].inactive) {
						GameScreen3.currentPlayer.items[t].collected = true;
					}

					++t;
				}

				GameUtil.stopSound(24);
				GameUtil.playSound(24);
				Ball.sortByDepth(GameScreen3.heldDice);
				GameScreen3.handScore = GameScreen3.scoreToTextId(GameScreen3.scoreDice(GameScreen3.heldDice, false));
				GameScreen3.bottomText = GameUtil.wrapText(GameUtil.getText(297), GameUtil.getFont(5), GameUtil.screenWidth * 9 / 10);
			} else {
				GameScreen3.bottomText = GameUtil.wrapText(GameUtil.getText(295), GameUtil.getFont(5), GameUtil.screenWidth * 9 / 10);
			}

			Ball.sortByDepth(GameScreen3.currentPlayer.items);
			GameScreen3.selectedDie = Ball.nextFree(GameScreen3.currentPlayer.items, null);
			break;
		}
		case 527: {
			GameScreen3.distributeReserve();
			int p = 0;
			while(p < StatusPanel.panels.size()) {
				StatusPanel player = (StatusPanel)StatusPanel.panels.elementAt(p);
				player.setPhase(0);
				if(!player.visible) {
					// Phase 2 for a player who won chips, 3 for a loser with a full house or
					// better (262144 and up), 4 for other losers; players marked out stay at 0.
					if(player.winnings > 0) {
						player.setPhase(2);
					} else 
					if(player.handValue >= 262144) {
						player.setPhase(3);
					} else {
						player.setPhase(4);
					}

				}

				++p;
			}

			GameScreen3.updateHighScores();
			GameScreen3.buildOrderSprites();
			break;
		}
		case 528: {
			break;
		}
		case 529: {
			// A single winner is announced on the lead's panel; a split pot gets text 321 as
			// bottomText.
			if(GameScreen3.survivor != null) {
				HG.pendingItems.put("player_name", GameScreen3.survivor.title);
				String message = GameUtil.formatText(GameUtil.getText(71), HG.pendingItems);
				GameScreen3.leadPlayer.setText(message, 2000, GameUtil.screenWidth / 2);
			} else {
				GameScreen3.bottomText = GameUtil.wrapText(GameUtil.getText(321), GameUtil.getFont(5), GameUtil.screenWidth);
			}

			GameScreen3.buildPoolBadge();
			GameScreen3.buildScoreSprites();
			GameUtil.playSound(7);
			break;
		}
		case 530: {
			HG.pendingItems.put("player_name", GameScreen3.survivor.title);
			String message = GameUtil.formatText(GameUtil.getText(70), HG.pendingItems);
			Object str = null;
			GameScreen3.bottomText = GameUtil.wrapText(message, GameUtil.getFont(5), GameUtil.screenWidth);
			GameScreen3.buildDefeatSprites();
			// The winner's panel moves from its seat to just above midY at the screen centre.
			GameScreen3.survivor.setStartAndEnd(GameScreen3.survivor.x, GameScreen3.survivor.y, GameUtil.screenWidth / 2, GameScreen3.midY() - GameUtil.screenHeight / 4 / 2 / 3);
			GameScreen3.survivor.setDelay(0, 1000);
			GameScreen3.survivor.setPhase(2);
			GameScreen3.survivor.setText(null, 0, 0);
			GameUtil.playSound(7);
			break;
		}
		case 532: {
			HG.pendingItems.put("player_name", GameScreen3.defeatedPlayer.title);
			String message = GameUtil.formatText(GameUtil.getText(68), HG.pendingItems);
			Object str = null;
			GameScreen3.bottomText = GameUtil.wrapText(message, GameUtil.getFont(5), GameUtil.screenWidth);
			// The removed panel moves straight down to 56 pixels below the screen.
			GameScreen3.defeatedPlayer.setStartAndEnd(GameScreen3.defeatedPlayer.x, GameScreen3.defeatedPlayer.y, GameScreen3.defeatedPlayer.x, GameUtil.screenHeight + 56);
			GameScreen3.defeatedPlayer.setDelay(1000, 4000);
			GameScreen3.defeatedPlayer.setPhase(4);
			GameUtil.playSound(6);
			break;
		}
		}
	}

	/**
	 * When more than waitMs have passed since HG.lastInputTime, passes targetState to HG.setScreen
	 * and returns true; otherwise returns false.
	 */
	private static boolean timeoutElapsed(int targetState, int waitMs) {
		if(HG.time - HG.lastInputTime > waitMs) {
			HG.setScreen(targetState);
			return true;
		}

		return false;
	}

	/**
	 * For human players only, records the largest single win and, among those who won nothing, the
	 * best hand with its faces. Example: spriteIndex values 0, 2, 2, 4, 5 are stored as "1, 3, 3,
	 * 5, 6".
	 */
	private static void updateHighScores() {
		int i = 0;
		while(i < StatusPanel.panels.size()) {
			StatusPanel p = (StatusPanel)StatusPanel.panels.elementAt(i);
			if(p.isHuman()) {
				if(p.winnings > HG.biggestPot) {
					HG.biggestPot = p.winnings;
					HG.biggestPotName = p.title;
				} else 
				if(p.winnings == 0 && p.handValue > HG.bestLosingHand) {
					HG.bestLosingHand = p.handValue;
					HG.bestLosingHandName = p.title;
					StringBuffer hand = new StringBuffer();
					int idx = 0;
					while(idx < p.items.length) {
						hand = hand.append(p.items[idx].spriteIndex + 1);
						if(idx < p.items.length - 1) {
							hand = hand.append(',').append(' ');
						}

						++idx;
					}

					HG.bestLosingHandDice = hand.toString();
				}

			}

			++i;
		}

	}

	private static void updatePlayers() {
		int i = 0;
		while(i < StatusPanel.panels.size()) {
			((StatusPanel)StatusPanel.panels.elementAt(i)).updatePosition();
			++i;
		}

	}

	private static void updateSprites() {
		int i = 0;
		while(i < GameScreen3.sprites.size()) {
			((SpriteTrack)GameScreen3.sprites.elementAt(i)).updatePosition();
			++i;
		}

	}

	/**
	 * More than 200 ms after the last transfer, moves one unit from winnings to count for each
	 * player still owed, so payouts count up one chip at a time.
	 */
	private static void tickDice() {
		if(HG.time - GameScreen3.lastTickTime > 200) {
			GameScreen3.lastTickTime = HG.time;
			int p = 0;
			while(p < StatusPanel.panels.size()) {
				StatusPanel player = (StatusPanel)StatusPanel.panels.elementAt(p);
				if(player.winnings > 0) {
					player.count++;
					player.winnings--;
				}

				++p;
			}

		}

	}

	/**
	 * Per-frame logic for each state, run after every panel's position is updated.
	 */
	public static void updateState(int state) {
		GameScreen3.updatePlayers();
		switch(state) {
		case 513: {
			HG.startTransition(1, 12802);
			break;
		}
		case 514: {
			break;
		}
		case 515: {
			GameScreen3.updateSprites();
			break;
		}
		case 516: {
			if(HG.time - HG.lastInputTime > 1000) {
				GameScreen3.resolveTurn();
			} else {
				GameScreen3.updatePlayers();
			}

			break;
		}
		case 517: {
			if(GameScreen3.currentPlayer.isHuman()) {
				// A human gets 3 seconds before the menu opens on its own, a computer player 1.5
				// seconds before it decides in 519.
				if(GameScreen3.timeoutElapsed(518, 3000)) {
					GameScreen3.showResultMenu();
				}

			} else 
			if(GameScreen3.timeoutElapsed(519, 1500)) {
			}

			break;
		}
		case 519: {
			StatusPanel cpu = GameScreen3.currentPlayer;
			// The computer scores all its dice with countAll true, not only the ones set aside.
			int handValue = GameScreen3.scoreDice(cpu.items, true);
			int action = 0;
			// With rerollCount above 0 the choice depends on playerType. Before any roll a
			// computer chooses 25 when level, when it has more than 1 staked, or on a coin flip,
			// and 27 otherwise. 25, 26 and 27 sit on the menu items labelled with the call, raise
			// and skip texts.
			if(cpu.isHuman() || GameScreen3.rerollCount != 0) {
				switch(cpu.playerType) {
				case 1: {
					if(cpu.score > cpu.count) {
						action = 25;
						break;
					}
					if(GameUtil.randomBool()) {
						action = 26;
						break;
					}
					// Any two pair or better scores above 131072, since two pair always adds a
					// positive tie-break.
					if(handValue > 131072) {
						action = 26;
						break;
					}
					if(GameUtil.randomInt(3) == 0 && cpu.score != GameScreen3.currentBid) {
						action = 27;
					} else {
						action = 25;
					}
					break;
				}
				case 2: {
					// Above 196608 means three of a kind or better.
					if(handValue > 196608) {
						action = 26;
					} else 
					if(handValue > 131072 && GameScreen3.rerollCount < 2 || cpu.score == GameScreen3.currentBid) {
						action = 25;
					} else {
						action = 27;
					}
					break;
				}
				case 3: {
					// 327680 and up is a straight or four or five of a kind. When owing, it always
					// chooses 26; when level, 25 one time in four, but never on the last pass.
					if(handValue >= 327680) {
						if(cpu.score < GameScreen3.currentBid) {
							action = 26;
						} else
						if(GameUtil.randomInt(4) == 0 && GameScreen3.rerollCount != 2) {
							action = 25;
						} else {
							action = 26;
						}

						break;
					}
					switch(handValue & 0xF0000) {
					case 131072: {
						if(GameScreen3.rerollCount < 1 && GameScreen3.currentBid < 4) {
							action = 26;
						} else 
						if(GameScreen3.currentBid <= cpu.score + 1) {
							if(cpu.score < 3) {
								action = 26;
							} else {
								action = 25;
							}

						} else {
							action = 27;
						}

						break;
					}
					case 196608: {
						if(GameScreen3.rerollCount <= 2 && GameScreen3.currentBid < 4) {
							action = 26;
						} else 
						if(GameScreen3.currentBid <= cpu.score + 1) {
							action = 25;
						} else {
							if(GameUtil.randomBool()) {
								action = 25;
							} else {
								action = 27;
							}

						}

						break;
					}
					case 262144: {
						if(GameScreen3.currentBid < 8) {
							action = 26;
						} else {
							action = 25;
						}

						break;
					}
					default: {
						if(GameScreen3.rerollCount >= 2 && GameScreen3.currentBid != cpu.score) {
							action = 27;
						} else {
							action = 25;
						}

						break;
					}
					}
					break;
				}
				default: {
					action = 0;
					break;
				}
				}
			} else 
			if(GameScreen3.currentBid <= cpu.score || cpu.score > 1 || !GameUtil.randomBool()) {
				action = 25;
			} else {
				action = 27;
			}

			HG.handleAction(action, 0);
			break;
		}
		case 520: {
			if(HG.time - HG.lastInputTime > 1000) {
				GameScreen3.finishTurn();
			} else {
				GameScreen3.updatePlayers();
			}

			break;
		}
		case 521: {
			if(!GameScreen3.currentPlayer.isHuman()) {
				if(GameScreen3.timeoutElapsed(526, 1000)) {
				}

			}

			break;
		}
		case 523: {
			Ball.simulate(GameScreen3.currentPlayer.items);
			HG.checkSprites(GameScreen3.currentPlayer.items, 524);
			break;
		}
		case 524: {
			Ball.simulate(GameScreen3.currentPlayer.items);
			// Once Ball.allStill holds for every die, the player picks dice in 525.
			if(Ball.allStill(GameScreen3.currentPlayer.items)) {
				HG.setScreen(525);
			}

			break;
		}
		case 526: {
			int k = 0;
			StatusPanel cpu = GameScreen3.currentPlayer;
			cpu.setStage(0,0);
			// On the last pass a computer sets aside all its dice.
			if(GameScreen3.rerollCount == 2) {
				k = 0;
				while(k < GameScreen3.currentPlayer.items.length) {
					GameScreen3.currentPlayer.items[k].inactive = true;
					++k;
				}

			} else {
				int score = GameScreen3.scoreDice(cpu.items, true);
				switch(cpu.playerType) {
				case 1: {
					// Type 1 marks every die collected with two pair or better, otherwise calls
					// rearrange one time in three and else clears collected; types 2 and 3 always
					// call rearrange.
					if(score > 131072) {
						k = 0;
						while(k < cpu.items.length) {
							cpu.items[k].collected = true;
							++k;
						}

					} else 
					if(GameUtil.randomInt(3) == 0) {
						cpu.rearrange();
					} else {
						k = 0;
						while(k < cpu.items.length) {
							cpu.items[k].collected = false;
							++k;
						}

					}

					break;
				}
				case 2: {
					cpu.rearrange();
					break;
				}
				case 3: {
					cpu.rearrange();
				}
				}
				// Whatever ended up collected is set aside for the rest of the round, as key 7
				// does for a human.
				k = 0;
				while(k < GameScreen3.currentPlayer.items.length) {
					if(GameScreen3.currentPlayer.items[k].collected) {
						GameScreen3.currentPlayer.items[k].inactive = true;
					}

					++k;
				}

			}

			// collected is cleared on all dice before finishTurn.
			k = 0;
			while(k < GameScreen3.currentPlayer.items.length) {
				GameScreen3.currentPlayer.items[k].collected = false;
				++k;
			}

			GameScreen3.finishTurn();
			break;
		}
		case 527: {
			GameScreen3.updateSprites();
			break;
		}
		case 528: {
			HG.setScreen(529);
			break;
		}
		case 529: {
			GameScreen3.updateSprites();
			GameScreen3.tickDice();
			break;
		}
		case 530: {
			GameScreen3.tickDice();
			GameScreen3.updateSprites();
			GameScreen3.survivor.updatePosition();
			break;
		}
		case 532: {
			GameScreen3.tickDice();
			GameScreen3.updateSprites();
			GameScreen3.defeatedPlayer.updatePosition();
			break;
		}
		}
	}

	/**
	 * Clears both text blocks on leaving any state; leaving 515 also clears panel texts and
	 * rebuilds the pot badge with the ante included.
	 */
	public static void exitState(int leaving) {
		GameScreen3.topText = null;
		GameScreen3.bottomText = null;
		switch(leaving) {
		case 515: {
			GameScreen3.resetPlayerSprites();
			GameScreen3.buildPoolBadge();
			break;
		}
		}
	}

	/**
	 * Handles a key in the current state and returns whether it was used. Keys 6 and 7 move past
	 * most screens. In state 525, key 6 keeps the selected die, 7 ends the turn, 8 releases every
	 * kept die, and 2 or 3 and 4 or 5 move the selection.
	 */
	public static boolean handleKey(int key) {
		boolean handled = false;
		switch(HG.getScreenId()) {
		case 514: {
			if(key == 7 || key == 6) {
				HG.startTransition(444, 12803);
			} else {
				break;
			}

			handled = true;
			break;
		}
		case 515: {
			if(key == 7 || key == 6) {
				HG.setScreen(520);
			} else {
				break;
			}

			handled = true;
			break;
		}
		case 517: {
			if(key == 7 || key == 6) {
				if(GameScreen3.currentPlayer.isHuman()) {
					HG.setScreen(518);
					GameScreen3.showResultMenu();
				} else {
					HG.setScreen(519);
				}

			} else {
				break;
			}

			handled = true;
			break;
		}
		case 521: {
			if(key == 6 || key == 7) {
				if(GameScreen3.currentPlayer.isHuman()) {
					HG.startTransition(444, 12811);
					GameUtil.playSound(9);
				} else {
					HG.setScreen(526);
				}

				return true;
			}

			break;
		}
		case 523: {
			return AccelerometerReader.applyDirection(key);
		}
		case 525: {
			// Keeping only sets collected; the dice bar score changes at once because heldDice
			// holds the same Ball objects.
			if(key == 6) {
				GameScreen3.bottomText = null;
				if(GameScreen3.selectedDie != null) {
					GameScreen3.selectedDie.collected = true;
					GameScreen3.selectedDie = Ball.nextFree(GameScreen3.currentPlayer.items, GameScreen3.selectedDie);
					GameUtil.stopSound(24);
					GameUtil.playSound(24);
				}

				GameScreen3.handScore = GameScreen3.scoreToTextId(GameScreen3.scoreDice(GameScreen3.heldDice, false));
				handled = true;
			}

			// Collected dice become inactive, set aside for the rest of the round, before
			// finishTurn.
			if(key == 7) {
				GameScreen3.bottomText = null;
				int k = 0;
				while(k < GameScreen3.currentPlayer.items.length) {
					if(GameScreen3.currentPlayer.items[k].collected) {
						GameScreen3.currentPlayer.items[k].inactive = true;
					}

					++k;
				}

				GameScreen3.finishTurn();
				handled = true;
			}

			// Release is refused once rerollCount reaches 2, matching the icon drawHud shows.
			if(key == 8 && Ball.countCollected(GameScreen3.currentPlayer.items) > 0 && GameScreen3.rerollCount < 2) {
				GameScreen3.bottomText = null;
				int k = 0;
				while(k < GameScreen3.currentPlayer.items.length) {
					GameScreen3.currentPlayer.items[k].collected = false;
					++k;
				}

				GameUtil.stopSound(23);
				GameUtil.playSound(23);
				GameScreen3.selectedDie = Ball.nextFree(GameScreen3.currentPlayer.items, null);
				GameScreen3.handScore = GameScreen3.scoreToTextId(GameScreen3.scoreDice(GameScreen3.heldDice, false));
				handled = true;
			}

			if(key == 3 || key == 2) {
				GameScreen3.bottomText = null;
				GameUtil.stopSound(23);
				GameUtil.playSound(23);
				GameScreen3.selectedDie = Ball.prevFree(GameScreen3.currentPlayer.items, GameScreen3.selectedDie);
				handled = true;
			}

			if(key != 4 && key != 5) {
				break;
			}

			GameScreen3.bottomText = null;
			GameUtil.stopSound(23);
			GameUtil.playSound(23);
			GameScreen3.selectedDie = Ball.nextFree(GameScreen3.currentPlayer.items, GameScreen3.selectedDie);
			handled = true;
			break;
		}
		case 527: {
			if(key != 7 && key != 6) {
				break;
			}
			HG.startTransition(444, 12816);
			GameUtil.playSound(10);
			handled = true;
			break;
		}
		case 529: {
			if(key != 7 && key != 6) {
				break;
			}
			advanceTurn();
			handled = true;
			break;
		}
		case 530: {
			if(key != 7 && key != 6) {
				break;
			}
			HG.navigate(38);
			handled = true;
			break;
		}
		case 532: {
			if(key != 7 && key != 6) {
				break;
			}
			// With no human player left HG.navigate(38) is called; otherwise advanceTurn removes
			// the next broke player, ends the game or starts the next round.
			if(StatusPanel.noHumans()) {
				HG.navigate(38);
			} else {
				advanceTurn();
			}
			return true;
		}
		}
		return handled;
	}

}
