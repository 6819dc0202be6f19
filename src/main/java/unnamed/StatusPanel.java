/*
 * Keeps one status record per player seat, draws that seat's animated figure, corner tab and
 * speech box, and picks which items a non-human seat keeps. buildPanels fills the shared panels
 * Vector from HG's player arrays, and a panel's index in that Vector chooses its screen corner in
 * drawTabs, getPanelX and getPanelY. Each frame, updatePosition advances the time-driven state
 * from HG.time: lamp blinking, shake offsets, face frames and text expiry. draw then renders
 * according to stage, and both pass on to the superclass afterwards. setStage and setPhase record
 * the start times that these animations measure from, and setText wraps and sizes the text that
 * drawScrollBox frames.
 */
package unnamed;

import game2.HG;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class StatusPanel extends SpriteTrack
{
	public String title;
	/**
	 * Player id taken from HG.playerOrder. It offsets every per-player sprite id and frame number,
	 * and it picks the vertical lift of the text and item boxes.
	 */
	private int index;
	public int figureSprite;
	public int portraitSprite;
	/**
	 * Figure frame numbers, spaced 6 apart per player. drawIcon uses frameA unless side is 1.
	 * updatePosition rewrites both, adding an offset chosen by phase2.
	 */
	private int frameA;
	private int frameB;
	private int iconSprite;
	private int flagSprite;

	public boolean visible;
	/**
	 * Animation stage 0 to 4, changed only through setStage. Stages 2 and 3 are the timed grow and
	 * shrink with sparks, and stage 4 draws only the lights.
	 */
	private int stage;
	/**
	 * HG.time at which the current stage began, possibly backdated by setStage's delay. Every
	 * stage animation measures its elapsed time from here.
	 */
	private int stageStart;

	private int panelType;
	/**
	 * Expression phase set by setPhase. It selects the face frames, and in phases 2 and 3 the
	 * shake motion as well.
	 */
	private int phase2;
	private int enterTime;

	public int side;
	/**
	 * Time after which updatePosition re-chooses the face frames. Integer.MAX_VALUE holds them
	 * until setPhase resets this to 0.
	 */
	private int nextChange;

	private int shakeX;
	private int shakeY;

	public int playerType;
	public int count;
	public int health;
	public int handValue;
	public int score;
	public int winnings;
	public int allDiceHits;

	public int oneDieHits;
	public int streak;
	public int busts;

	/**
	 * Item array; it holds HG.selectedIndex entries for panel types 1, 3 and 4, and 5 entries for
	 * type 2. rearrange and rateItems read each item's spriteIndex, and the select helpers flip
	 * its collected flag.
	 */
	public Ball[] items;
	/**
	 * Seats in display order. Index 0 is top-left, 1 top-right, 2 bottom-right and 3 bottom-left,
	 * as drawTabs and getPanelX/getPanelY lay them out.
	 */
	public static Vector panels;

	/**
	 * Cursor position shared by all panels. It eases toward the selected tab in drawTabs and is
	 * reset to bottom centre by buildPanels.
	 */
	public static int cursorX;
	public static int cursorY;

	private int nextBlink;
	/**
	 * For panel type 4, bit i set means lamp i is drawn lit. Only the low 8 bits are read.
	 */
	private int blinkMask;

	/**
	 * Time after which updatePosition drops the text. textBase is when setText ran and drives the
	 * scroll timing.
	 */
	private int textStart;
	private int textBase;
	private int textWidth;
	private int textHeight;
	private String[] lines;

	/**
	 * Thirty spark positions used by drawSparks, parked offscreen by setStage when stage 2 or 3
	 * begins.
	 */
	public int[] sparkX = new int[30];
	public int[] sparkY = new int[30];

	/**
	 * Derives per-player sprite ids by adding playerId to fixed bases. For example, playerId 2
	 * gives figureSprite 10, portraitSprite 37, frameA 16405 and frameB 16429. The panel type then
	 * picks the icon and flag sprite bases and the item count. An id outside 1 to 4 leaves items
	 * null and iconSprite and flagSprite at 0.
	 */
	private StatusPanel(final int id, final int playerId, final int playerType, final String name)
	{
		this.allDiceHits = 0;
		this.oneDieHits = 0;
		this.streak = 0;
		this.busts = 0;

		this.index = playerId;
		this.title = name;
		this.playerType = playerType;

		this.figureSprite = playerId + 8;
		this.portraitSprite = playerId + 35;

		this.frameA = 16393 + playerId * 6;
		this.frameB = 16417 + playerId * 6;

		this.side = 0;
		this.nextChange = 0;
		this.phase2 = 0;
		this.stage = 0;

		this.panelType = id;
		switch (id)
		{
			case 1:
			{
				// Only type 1 has health, shown by drawLights as three lights.
				this.health = 3;
				this.count = 0;

				this.iconSprite = playerId + 68;
				this.flagSprite = playerId + 72;

				this.items = new Ball[HG.selectedIndex];
				for (int i = 0; i < this.items.length; ++i)
				{
					this.items[i] = new Ball(6);
				}
				break;
			}
			case 2:
			{
				this.count = 0;
				this.score = 0;

				this.iconSprite = playerId + 97;
				this.flagSprite = playerId + 101;

				this.items = new Ball[5];
				for (int i = 0; i < this.items.length; ++i)
				{
					this.items[i] = new Ball(6);
				}
				break;
			}
			case 3:
			{
				this.count = 0;
				this.score = 0;

				this.iconSprite = playerId + 126;
				this.flagSprite = playerId + 130;

				this.items = new Ball[HG.selectedIndex];
				for (int i = 0; i < this.items.length; ++i)
				{
					this.items[i] = new Ball(6);
				}
				break;
			}
			case 4:
			{
				this.count = 0;
				this.score = 0;

				this.iconSprite = playerId + 155;
				this.flagSprite = playerId + 159;

				this.items = new Ball[HG.selectedIndex];
				for (int i = 0; i < this.items.length; ++i)
				{
					this.items[i] = new Ball(6);
				}
				break;
			}
		}
	}

	/**
	 * Spark particles for the grow (2) and shrink (3) stages. While the effect runs, each spark's
	 * frame is (elapsed/40 + i) mod the frame count, so sparks are staggered by i. A spark gets a
	 * new random position only when its frame wraps to 0, and positions are never re-rolled while
	 * paused.
	 */
	private void drawSparks(final Graphics g)
	{
		switch (this.stage)
		{
			case 2:
			{
				if (HG.time - this.stageStart < 2400)
				{
					for (int i = 0; i < this.sparkX.length; ++i)
					{
						int f;
						// New positions in stage 2 interpolate from near the panel's x and from
						// above the screen (-r) toward a spread around (x, y). The per-spark
						// duration 500 + i*10 staggers their arrival.
						if ((f = ((HG.time - this.stageStart) / 40 + i) % GameUtil.frameCount(168, 2)) == 0)
						{
							if (!HG.paused)
							{
								final int s = GameUtil.spriteWidth(156) / 5;
								final int r = GameUtil.spriteHeight(156) + GameUtil.spriteHeight(8);
								this.sparkX[i] = this.x + GameUtil.interpolate(1, GameUtil.randomRange(-5, 5), GameUtil.randomRange(-s, s) + GameUtil.randomRange(-s, s) + GameUtil.randomRange(-s, s) + GameUtil.randomRange(-10, 10), HG.time - this.stageStart - 1000, 1000);
								this.sparkY[i] = GameUtil.interpolate(1, -r + GameUtil.randomRange(-r / 4, r / 4), this.y + GameUtil.randomRange(-r / 2 - r / 8, r / 4), HG.time - this.stageStart - 500, 500 + i * 10);
							}
						}
						GameUtil.drawSprite(g, this.sparkX[i], this.sparkY[i], 168, f);
					}
				}
				else
				{
					for (int i = 0; i < this.sparkX.length; ++i)
					{
						int f;
						// After 2400 ms, sparks stop re-spawning and each plays out its remaining
						// frames. With a 4-frame sprite at elapsed 2480, f = 2 + i%4, so only
						// sparks with i%4 of 0 or 1 are still drawn.
						if ((f = (HG.time - this.stageStart - 2400) / 40 + (i % GameUtil.frameCount(168, 2))) < GameUtil.frameCount(168, 2))
						{
							GameUtil.drawSprite(g, this.sparkX[i], this.sparkY[i], 168, f);
						}
					}
				}
				break;
			}
			case 3:
			{
				if (HG.time - this.stageStart > 200)
				{
					for (int i = 0; i < this.sparkX.length; ++i)
					{
						int f;
						if ((f = ((HG.time - this.stageStart - 200) / 40 + i) % GameUtil.frameCount(168, 2)) == 0)
						{
							if (!HG.paused)
							{
								final int s = GameUtil.spriteWidth(156) / 5;
								final int r = GameUtil.spriteHeight(156) + GameUtil.spriteHeight(8);
								// Stage 3 mirrors stage 2: x moves from a wide spread to near the
								// panel, and y moves from around the panel up to -r.
								this.sparkX[i] = this.x + GameUtil.interpolate(1, GameUtil.randomRange(-s, s) + GameUtil.randomRange(-s, s) + GameUtil.randomRange(-s, s) + GameUtil.randomRange(-s, s), GameUtil.randomRange(-5, 5), HG.time - this.stageStart - 200, 500);
								this.sparkY[i] = GameUtil.interpolate(1, this.y + GameUtil.randomRange(-r / 2 - r / 8, r / 4), -r + GameUtil.randomRange(-r / 4, r / 4), HG.time - this.stageStart - 500, 500 + i * 10);
							}
						}
						GameUtil.drawSprite(g, this.sparkX[i], this.sparkY[i], 168, f);
					}
				}
				else
				{
					for (int i = 0; i < this.sparkX.length; ++i)
					{
						int f;
						// During the first 200 ms of stage 3, sparks play out frames from their
						// parked positions before they begin re-spawning.
						if ((f = (HG.time - this.stageStart) / 40 + (i % GameUtil.frameCount(168, 2))) < GameUtil.frameCount(168, 2))
						{
							GameUtil.drawSprite(g, this.sparkX[i], this.sparkY[i], 168, f);
						}
					}
				}
				break;
			}
		}
	}

	private void drawIcon(final Graphics g)
	{
		// side 1 shows frameB and any other value shows frameA. Both are offset by the current
		// shake.
		switch (this.side)
		{
			case 1:
			{
				GameUtil.drawSprite(g, this.x + this.shakeX, this.y + this.shakeY, this.figureSprite, this.frameB);
				break;
			}
			default:
			{
				GameUtil.drawSprite(g, this.x + this.shakeX, this.y + this.shakeY, this.figureSprite, this.frameA);
				break;
			}
		}
	}

	private void drawButtons(final Graphics g)
	{
		// Only certain panelType and index pairs have an overlay sprite, and side picks which of
		// its two frames is drawn. Any other pair draws nothing.
		switch (this.panelType)
		{
			case 2:
			{
				switch (this.index)
				{
					case 3:
					{
						GameUtil.drawSprite(g, this.x + this.shakeX, this.y + this.shakeY, 96, (this.side == 0) ? 16469 : 16470);
						break;
					}
					case 0:
					{
						GameUtil.drawSprite(g, this.x + this.shakeX, this.y + this.shakeY, 95, (this.side == 0) ? 16465 : 16466);
						break;
					}
					case 2:
					{
						GameUtil.drawSprite(g, this.x + this.shakeX, this.y + this.shakeY, 95, (this.side == 0) ? 16467 : 16468);
						break;
					}
				}
				break;
			}
			case 4:
			{
				switch (this.index)
				{
					case 0:
					{
						GameUtil.drawSprite(g, this.x + this.shakeX, this.y + this.shakeY, 166, (this.side == 0) ? 16487 : 16488);
						break;
					}
					case 1:
					{
						GameUtil.drawSprite(g, this.x + this.shakeX, this.y + this.shakeY, 167, (this.side == 0) ? 16491 : 16492);
						break;
					}
				}
				break;
			}
			case 3:
			{
				switch (this.index)
				{
					case 1:
					{
						GameUtil.drawSprite(g, this.x + this.shakeX, this.y + this.shakeY, 146, (this.side == 0) ? 16475 : 16476);
						break;
					}
					case 3:
					{
						GameUtil.drawSprite(g, this.x + this.shakeX, this.y + this.shakeY, 145, (this.side == 0) ? 16473 : 16474);
						break;
					}
				}
				break;
			}
		}
	}

	private void drawLights(final Graphics g)
	{
		switch (this.panelType)
		{
			case 1:
			{
				GameUtil.drawSprite(g, this.x, this.y, 66);
				// Light i is lit while health > i. For example, health 1 lights light 0 and shows
				// lights 1 and 2 dark. Health 0 or below shows all three dark.
				for (int i = 0; i < 3; ++i)
				{
					if (this.health <= i)
					{
						GameUtil.drawSprite(g, this.x, this.y, 67, i + 16462);
					}
					else
					{
						GameUtil.drawSprite(g, this.x, this.y, 67, i + 16459);
					}
				}
				break;
			}
			case 4:
			{
				GameUtil.drawSprite(g, this.x, this.y, 151);
				for (int i = 0; i < 8; ++i)
				{
					if ((this.blinkMask & 1 << i) != 0x0)
					{
						GameUtil.drawSprite(g, this.x, this.y, 152, i + 16479);
					}
				}
				break;
			}
		}
	}

	private void drawBody(final Graphics g)
	{
		switch (this.stage)
		{
			case 1:
			{
				// The flag alternates between frames 0 and 1 every 80 ms for 1600 ms of each 2000
				// ms cycle, then rests on frame 0 for 400 ms.
				if ((HG.time - this.stageStart) % 2000 < 1600)
				{
					GameUtil.drawSprite(g, this.x + this.shakeX, this.y + this.shakeY, this.flagSprite, HG.time / 80 % 2);
					break;
				}
				GameUtil.drawSprite(g, this.x + this.shakeX, this.y + this.shakeY, this.flagSprite, 0);
				break;
			}
			case 2:
			case 3:
			{
				GameUtil.drawSprite(g, this.x + this.shakeX, this.y + this.shakeY, this.iconSprite);
				break;
			}
			default:
			{
				GameUtil.drawSprite(g, this.x + this.shakeX, this.y + this.shakeY, this.iconSprite);
				break;
			}
		}
	}

	public final void draw(final Graphics g)
	{
		// Stage 2 reveals the body through a clip rectangle centred on (x, y), and stage 3 hides
		// it the same way. Sparks and lights are drawn outside the clip. super.draw runs last, so
		// the superclass's drawing lands on top.
		switch (this.stage)
		{
			case 4:
			{
				this.drawLights(g);
				break;
			}
			case 2:
			{
				if (HG.time - this.stageStart > 1500)
				{
					// Width grows over 1000 ms starting 1500 ms in. Height measures from 1200 ms,
					// so it is already 300 ms into its 800 ms growth when the width starts.
					// Nothing is drawn until both are positive.
					final int newW = GameUtil.interpolate(1, 0, GameUtil.spriteWidth(156), HG.time - this.stageStart - 1500, 1000);
					final int newH = GameUtil.interpolate(1, 0, GameUtil.spriteHeight(156) + (GameUtil.spriteHeight(8) << 1), HG.time - this.stageStart - 1200, 800);
					if (newW > 0 && newH > 0)
					{
						g.setClip(this.x - newW / 2, this.y - newH / 2, newW, newH);
						this.drawBody(g);
						this.drawIcon(g);
						this.drawButtons(g);
						GameUtil.resetClip(g);
					}
				}
				this.drawSparks(g);
				this.drawLights(g);
				break;
			}
			case 3:
			{
				// Width shrinks from 100 ms and height from 200 ms. After 2000 ms only sparks and
				// lights remain.
				if (HG.time - this.stageStart < 2000)
				{
					final int newW = GameUtil.interpolate(1, GameUtil.spriteWidth(156), 0, HG.time - this.stageStart - 100, 600);
					final int newH = GameUtil.interpolate(1, GameUtil.spriteHeight(156) + (GameUtil.spriteHeight(8) << 1), 0, HG.time - this.stageStart - 200, 800);
					if (newW > 0 && newH > 0)
					{
						g.setClip(this.x - newW / 2, this.y - newH / 2, newW, newH);
						this.drawBody(g);
						this.drawIcon(g);
						this.drawButtons(g);
						GameUtil.resetClip(g);
					}
				}
				this.drawSparks(g);
				this.drawLights(g);
				break;
			}
			default:
			{
				this.drawBody(g);
				this.drawIcon(g);
				this.drawButtons(g);
				this.drawLights(g);
				break;
			}
		}
		super.draw(g);
	}

	public final void updatePosition()
	{
		switch (this.panelType)
		{
			case 4:
			{
				// Lamp re-roll rate for type 4 is 120 ms while stage 1 or phase 2 is active. The
				// stage 1 mask bound, HG.time/10 % 257, changes with time, so the number of
				// reachable lit patterns varies.
				if (HG.time > this.nextBlink)
				{
					if (this.stage == 1)
					{
						this.nextBlink = HG.time + 120;
						this.blinkMask = GameUtil.randomInt(HG.time / 10 % 257);
					}
					else if (this.phase2 == 2)
					{
						this.nextBlink = HG.time + 120;
						this.blinkMask = GameUtil.randomInt(256);
					}
					else if (this.phase2 == 4)
					{
						this.nextBlink = HG.time + GameUtil.randomRange(300, 600);
						this.blinkMask = GameUtil.randomInt(256);
					}
					else
					{
						this.nextBlink = HG.time + GameUtil.randomRange(200, 600);
						this.blinkMask = GameUtil.randomInt(256);
					}
				}
				break;
			}
		}
		switch (this.phase2)
		{
			case 2:
			{
				// Gentle vertical bob. sin is divided by 65536, which keeps the offset within a
				// few pixels.
				this.shakeY = 2 * GameUtil.sin(HG.time) / 65536;
				break;
			}
			case 3:
			{
				// Jitter runs for 1500 ms after setPhase(3). The last random offset then stays in
				// place until the next setPhase clears it.
				if (HG.time - this.enterTime < 1500)
				{
					this.shakeX = GameUtil.randomRange(-1, 1);
					this.shakeY = GameUtil.randomRange(-1, 1);
				}
				break;
			}
		}
		switch (this.stage)
		{
			case 1:
			{
				// Stage 1 sways horizontally. This runs after the phase switch, so it overrides
				// any shakeX set there.
				this.shakeX = 2 * GameUtil.sin(HG.time) / 65536;
				break;
			}
		}
		if (HG.time > this.nextChange)
		{
			switch (this.phase2)
			{
				case 0:
				{
					// In phase 0 one draw in five shows the +1 frame for 50–100 ms, and the rest
					// hold the base frame for 200–500 ms.
					switch (GameUtil.randomInt(5))
					{
						case 1:
						{
							this.frameA = 16394 + this.index * 6;
							this.frameB = 16418 + this.index * 6;
							this.nextChange = HG.time + GameUtil.randomRange(50, 100);
							break;
						}
						default:
						{
							this.frameA = 16393 + this.index * 6;
							this.frameB = 16417 + this.index * 6;
							this.nextChange = HG.time + GameUtil.randomRange(200, 500);
							break;
						}
					}
					break;
				}
				case 1:
				{
					// Phases 1 to 4 each pin one frame. Note that phase 3 uses offset +5 and phase
					// 4 uses +4.
					this.frameA = 16395 + this.index * 6;
					this.frameB = 16419 + this.index * 6;
					this.nextChange = Integer.MAX_VALUE;
					break;
				}
				case 2:
				{
					this.frameA = 16396 + this.index * 6;
					this.frameB = 16420 + this.index * 6;
					this.nextChange = Integer.MAX_VALUE;
					break;
				}
				case 3:
				{
					this.frameA = 16398 + this.index * 6;
					this.frameB = 16422 + this.index * 6;
					this.nextChange = Integer.MAX_VALUE;
					break;
				}
				case 4:
				{
					this.frameA = 16397 + this.index * 6;
					this.frameB = 16421 + this.index * 6;
					this.nextChange = Integer.MAX_VALUE;
					break;
				}
			}
		}
		// Text expires once HG.time passes textStart, and drawScrollBox then returns early.
		if (HG.time > this.textStart)
		{
			this.lines = null;
		}
		super.updatePosition();
	}

	public final void drawTextBox(final Graphics g)
	{
		this.drawScrollBox(g, 0);
	}

	/**
	 * Draws the wrapped text in a tiled frame anchored at the panel position shifted by offX, with
	 * a pointer tail aimed at the anchor.
	 */
	public final void drawScrollBox(final Graphics g, final int offX)
	{
		int x0 = this.x + offX;
		final int y = this.y;
		if (this.lines == null)
		{
			return;
		}
		// Text is hidden during the first 1500 ms of stage 2 and after 500 ms of stage 3. It shows
		// in stages 0, 1 and 4.
		if (this.stage != 0 && this.stage != 1 && (this.stage == 2 && HG.time - this.stageStart < 1500 || this.stage == 3 && HG.time - this.stageStart > 500))
		{
			return;
		}
		int boxX = 0;
		// In mode 1 the box starts at the anchor on the left half of the screen and ends there on
		// the right half. Modes 2 and 4 put the anchor one third or two thirds across. Mode 3 ends
		// the box at screen centre. Any other mode starts from 0 before clamping.
		switch (HG.gameMode)
		{
			case 1:
			{
				boxX = x0 - ((x0 < GameUtil.screenWidth / 2) ? 0 : this.textWidth);
				break;
			}
			case 2:
			{
				boxX = x0 - ((x0 < GameUtil.screenWidth / 2) ? (this.textWidth / 3) : (2 * this.textWidth / 3));
				break;
			}
			case 3:
			{
				boxX = Math.max(0, GameUtil.screenWidth / 2 - this.textWidth);
				break;
			}
			case 4:
			{
				boxX = x0 - ((x0 < GameUtil.screenWidth / 2) ? (this.textWidth / 3) : (2 * this.textWidth / 3));
				break;
			}
		}
		// Clamps the box so the left and right border tiles stay on screen.
		boxX = Math.min(Math.max(GameUtil.tileWidth(53, 16451), boxX), GameUtil.screenWidth - this.textWidth - GameUtil.tileWidth(53, 16453));
		int boxY = y - this.textHeight + GameUtil.tileHeight(53, 16449);
		// Lifts the box above the figure by 95 or 90 pixels depending on the player. Any other
		// index gets no lift.
		switch (this.index)
		{
			case 3:
			{
				boxY -= 95;
				break;
			}
			case 0:
			{
				boxY -= 95;
				break;
			}
			case 2:
			{
				boxY -= 90;
				break;
			}
			case 1:
			{
				boxY -= 90;
				break;
			}
		}
		int rawY = boxY;
		int scrollY = 0;
		int boxH = this.textHeight;
		// When the box would leave the top of the screen, shrink it and scroll the text up and down
		if (rawY < GameUtil.spriteHeight(53))
		{
			boxH += rawY;
			boxY = GameUtil.tileHeight(53, 16452);
			int time;
			// After 500 ms the text scrolls in a 2000 ms triangle wave between offset 0 and rawY.
			// For example, at time 1500 the cycle is 1500, so the interpolation uses 500 of 1000
			// and the text sits halfway.
			if ((time = HG.time - this.textBase - 500) > 0)
			{
				int cycle;
				scrollY = GameUtil.interpolate(1, 0, rawY, ((cycle = time % 2000) < 1000) ? cycle : (2000 - cycle), 1000);
			}
		}
		// Fill tiles are clipped to the box so the last partial tile does not spill over.
		g.setClip(boxX, boxY, this.textWidth, boxH);
		for (int i = 0; i < this.textWidth; i += GameUtil.tileWidth(53, 16452))
		{
			for (int j = 0; j < boxH; j += GameUtil.tileHeight(53, 16452))
			{
				GameUtil.drawSprite(g, boxX + i, boxY + j, 53, 16452);
			}
		}
		GameUtil.resetClip(g);
		GameUtil.drawSprite(g, boxX, boxY, 53, 16448);
		GameUtil.drawSprite(g, boxX + this.textWidth, boxY, 53, 16450);
		GameUtil.drawSprite(g, boxX, boxY + boxH, 53, 16454);
		GameUtil.drawSprite(g, boxX + this.textWidth, boxY + boxH, 53, 16456);
		// Vertical edges are clipped to the box height across the full width, so the side tiles
		// outside the box stay visible.
		g.setClip(0, boxY, GameUtil.screenWidth, boxH);
		for (int i = 0; i < boxH; i += GameUtil.tileHeight(53, 16451))
		{
			GameUtil.drawSprite(g, boxX, boxY + i, 53, 16451);
			GameUtil.drawSprite(g, boxX + this.textWidth, boxY + i, 53, 16453);
		}
		g.setClip(boxX, 0, this.textWidth, GameUtil.screenHeight);
		for (int i = 0; i < this.textWidth; i += GameUtil.tileWidth(53, 16449))
		{
			GameUtil.drawSprite(g, boxX + i, boxY, 53, 16449);
			GameUtil.drawSprite(g, boxX + i, boxY + boxH, 53, 16455);
		}
		g.setClip(boxX, boxY, this.textWidth, boxH);
		// Lines are centred horizontally and stacked by the font's line height, shifted by
		// scrollY.
		for (int i = 0; i < this.lines.length; ++i)
		{
			GameUtil.drawText(g, boxX + this.textWidth / 2, scrollY + boxY + i * GameUtil.lineHeight(1), this.lines[i], 1, 17, 0, GameUtil.getColor(47), 0);
		}
		GameUtil.resetClip(g);
		// The tail's x is clamped into the box. Its frame depends on whether the anchor lies left
		// of the box centre.
		GameUtil.drawSprite(g, Math.min(Math.max(x0, boxX), boxX + this.textWidth), boxY + boxH, 54, (boxX + this.textWidth / 2 > x0) ? 16457 : 16458);
	}

	public final boolean isHuman()
	{
		if (this.playerType == 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Returns true when no panel has playerType 0, including when panels is empty.
	 */
	public static boolean noHumans()
	{
		int x = 0;
		for (int i = 0; i < StatusPanel.panels.size(); ++i)
		{
			if (((StatusPanel) StatusPanel.panels.elementAt(i)).isHuman())
			{
				++x;
			}

		}
		if (x == 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Clears the shake and sets nextChange to 0, so the next updatePosition immediately applies
	 * the new phase's face frames.
	 */
	public final void setPhase(final int phase)
	{
		this.enterTime = HG.time;
		this.shakeY = 0;
		this.shakeX = 0;
		this.phase2 = phase;
		this.nextChange = 0;
	}

	public final void setStageNow(final int stage)
	{
		this.setStage(stage, 0);
	}

	/**
	 * Re-setting the current stage is ignored, so its timers keep running. delay backdates
	 * stageStart so the animation starts that many ms in.
	 */
	public final void setStage(final int stage, final int delay)
	{
		if (this.stage == stage)
		{
			return;
		}
		this.stage = stage;
		this.stageStart = HG.time - delay;
		// Parked sparks sit at y -1000. Any spark not yet re-spawned therefore draws offscreen
		// instead of at a stale position.
		if (stage == 2 || stage == 3)
		{
			for (int i = 0; i < this.sparkX.length; ++i)
			{
				this.sparkX[i] = GameUtil.screenWidth / 2;
				this.sparkY[i] = -1000;
			}
		}
	}

	/**
	 * null clears the text at once. Otherwise the text shows for start ms from now. The box width
	 * is the widest wrapped line in font 1, and the height is lineHeight(1) times the line count.
	 */
	public final void setText(final String text, final int start, final int wrapWidth)
	{
		if (text == null)
		{
			this.lines = null;
			return;
		}
		this.textStart = HG.time + start;
		this.textBase = HG.time;
		this.lines = GameUtil.wrapText(text, GameUtil.getFont(1), wrapWidth);
		this.textWidth = 0;
		for (int i = 0; i < this.lines.length; ++i)
		{
			this.textWidth = Math.max(this.textWidth, GameUtil.measureText(this.lines[i], GameUtil.getFont(1)));
		}
		this.textHeight = GameUtil.lineHeight(1) * this.lines.length;
	}

	public static void clearTexts()
	{
		for (int i = 0; i < StatusPanel.panels.size(); ++i)
		{
			((StatusPanel) StatusPanel.panels.elementAt(i)).setText(null, 0, 0);
		}
	}

	/**
	 * Uses the same framed box as drawScrollBox, sized to hold the items. Each item is drawn in a
	 * cell spriteWidth(173) wide: with 5 items and 20-pixel cells, w is 100. The box clamps to the
	 * top edge instead of scrolling, and each item uses frame spriteIndex + 1.
	 */
	public final void drawItemTrack(final Graphics g)
	{
		final int x0 = this.x;
		final int y = this.y;
		final int w = GameUtil.spriteWidth(173) * this.items.length;
		final int h = GameUtil.spriteHeight(173);
		// The anchor sits one third across the box on the left half of the screen and two thirds
		// across on the right half.
		int boxX = -((x0 < GameUtil.screenWidth / 2) ? (w / 3) : (2 * w / 3));
		boxX = Math.min(Math.max(GameUtil.tileWidth(53, 16451), x0 + boxX), GameUtil.screenWidth - w - GameUtil.tileWidth(53, 16453));
		final int panelTop = y - h;
		int oy = 0;
		switch (this.index)
		{
			case 2:
			{
				oy = -90;
				break;
			}
			case 0:
			{
				oy = -95;
				break;
			}
			case 1:
			{
				oy = -90;
				break;
			}
			case 3:
			{
				oy = -95;
				break;
			}
		}
		final int boxTop = panelTop + oy;
		final int boxY = Math.max(boxTop, GameUtil.tileHeight(53, 16452));
		g.setClip(boxX, boxY, w, h);
		for (int i = 0; i < w; i += GameUtil.tileWidth(53, 16452))
		{
			for (int j = 0; j < h; j += GameUtil.tileHeight(53, 16452))
			{
				GameUtil.drawSprite(g, boxX + i, boxY + j, 53, 16452);
			}
		}
		GameUtil.resetClip(g);
		GameUtil.drawSprite(g, boxX, boxY, 53, 16448);
		GameUtil.drawSprite(g, boxX + w, boxY, 53, 16450);
		GameUtil.drawSprite(g, boxX, boxY + h, 53, 16454);
		GameUtil.drawSprite(g, boxX + w, boxY + h, 53, 16456);
		g.setClip(0, boxY, GameUtil.screenWidth, h);
		for (int i = 0; i < h; i += GameUtil.tileHeight(53, 16451))
		{
			GameUtil.drawSprite(g, boxX, boxY + i, 53, 16451);
			GameUtil.drawSprite(g, boxX + w, boxY + i, 53, 16453);
		}
		g.setClip(boxX, 0, w, GameUtil.screenHeight);
		for (int i = 0; i < w; i += GameUtil.tileWidth(53, 16449))
		{
			GameUtil.drawSprite(g, boxX + i, boxY, 53, 16449);
			GameUtil.drawSprite(g, boxX + i, boxY + h, 53, 16455);
		}
		GameUtil.resetClip(g);
		GameUtil.drawSprite(g, Math.min(Math.max(x0, boxX), boxX + w), boxY + h, 54, (boxX + w / 2 > x0) ? 16457 : 16458);
		for (int i = 0; i < this.items.length; ++i)
		{
			GameUtil.drawSprite(g, boxX + i * GameUtil.spriteWidth(173), boxY, 173, this.items[i].spriteIndex + 1);
		}
	}

	/**
	 * Draws every panel's corner tab: a sprite picked by index, the count as 3 digits with sprite
	 * 51, and a pulsing cursor on the selected panel. No cursor is drawn if selected is not in the
	 * list.
	 */
	public static void drawTabs(final Graphics g, final StatusPanel selected)
	{
		for (int i = 0; i < StatusPanel.panels.size(); ++i)
		{
			final boolean b = StatusPanel.panels.elementAt(i) == selected;
			int baseX = 0;
			int baseY = 0;
			int baseFrame = 0;
			int x = 0;
			int y = 0;
			int countW = 0;
			int countH = 0;
			int countFrame = 0;
			int tabX = 0;
			int tabY = 0;
			int itemFrame = 0;
			switch (StatusPanel.panels.indexOf(StatusPanel.panels.elementAt(i)))
			{
				default:
				{
					baseX = GameUtil.spriteWidth(47);
					baseY = GameUtil.spriteHeight(47) / 2;
					baseFrame = 16441;
					x = baseX + GameUtil.spriteWidth(39) / 2;
					y = baseY - GameUtil.spriteHeight(39) / 2;
					countFrame = 16444;
					countW = x;
					// Fewer digits shift the number toward the screen edge by a full digit width
					// below 10 and half a digit below 100. Corners on the right shift it the other
					// way.
					if (((StatusPanel) StatusPanel.panels.elementAt(i)).count < 100)
					{
						if (((StatusPanel) StatusPanel.panels.elementAt(i)).count < 10)
						{
							countW = x + GameUtil.spriteWidth(51);
						}
						else
						{
							countW = x + GameUtil.spriteWidth(51) / 2;
						}
					}
					countH = y;
					tabX = GameUtil.spriteWidth(47) / 2;
					tabY = baseY;
					itemFrame = 16446;
					break;
				}
				case 3:
				{
					baseX = GameUtil.spriteWidth(47);
					baseY = GameUtil.screenHeight - GameUtil.spriteHeight(47) / 2 - GameUtil.spriteHeight(7);
					baseFrame = 16441;
					x = baseX + GameUtil.spriteWidth(39) / 2;
					y = baseY + GameUtil.spriteHeight(39) / 2;
					countFrame = 16444;
					countW = x;
					if (((StatusPanel) StatusPanel.panels.elementAt(i)).count < 100)
					{
						if (((StatusPanel) StatusPanel.panels.elementAt(i)).count < 10)
						{
							countW = x + GameUtil.spriteWidth(51);
						}
						else
						{
							countW = x + GameUtil.spriteWidth(51) / 2;
						}
					}
					countH = y;
					tabX = GameUtil.spriteWidth(47) / 2;
					tabY = baseY;
					itemFrame = 16446;
					break;
				}
				case 1:
				{
					baseX = GameUtil.screenWidth - GameUtil.spriteWidth(47);
					baseY = GameUtil.spriteHeight(47) / 2;
					baseFrame = 16442;
					x = baseX - GameUtil.spriteWidth(39) / 2;
					y = baseY - GameUtil.spriteHeight(39) / 2;
					countFrame = 16445;
					countW = x;
					if (((StatusPanel) StatusPanel.panels.elementAt(i)).count < 100)
					{
						if (((StatusPanel) StatusPanel.panels.elementAt(i)).count < 10)
						{
							countW = x - GameUtil.spriteWidth(51);
						}
						else
						{
							countW = x - GameUtil.spriteWidth(51) / 2;
						}
					}
					countH = y;
					tabX = GameUtil.screenWidth - GameUtil.spriteWidth(47) / 2;
					tabY = baseY;
					itemFrame = 16447;
					break;
				}
				case 2:
				{
					baseX = GameUtil.screenWidth - GameUtil.spriteWidth(47);
					baseY = GameUtil.screenHeight - GameUtil.spriteHeight(47) / 2 - GameUtil.spriteHeight(7);
					baseFrame = 16442;
					x = baseX - GameUtil.spriteWidth(39) / 2;
					y = baseY + GameUtil.spriteHeight(39) / 2;
					countFrame = 16445;
					countW = x;
					if (((StatusPanel) StatusPanel.panels.elementAt(i)).count < 100)
					{
						if (((StatusPanel) StatusPanel.panels.elementAt(i)).count < 10)
						{
							countW = x - GameUtil.spriteWidth(51);
						}
						else
						{
							countW = x - GameUtil.spriteWidth(51) / 2;
						}
					}
					countH = y;
					tabX = GameUtil.screenWidth - GameUtil.spriteWidth(47) / 2;
					tabY = baseY;
					itemFrame = 16447;
					break;
				}
			}
			GameUtil.drawSprite(g, x, y, 39 + ((StatusPanel) StatusPanel.panels.elementAt(i)).index, countFrame);
			GameUtil.drawSprite(g, tabX, tabY, 47 + ((StatusPanel) StatusPanel.panels.elementAt(i)).index, itemFrame);
			GameUtil.drawSprite(g, baseX, baseY, 35 + ((StatusPanel) StatusPanel.panels.elementAt(i)).index, baseFrame);
			GameUtil.drawNumber(g, countW, countH, ((StatusPanel) StatusPanel.panels.elementAt(i)).count, 3, 51);
			if (b)
			{
				if (!HG.paused)
				{
					// Moves the cursor 15% of the way to the tab on each unpaused draw. For
					// example, cursorX 100 and tabX 200 give (3000 + 8500)/100 = 115.
					StatusPanel.cursorX = (15 * tabX + 85 * StatusPanel.cursorX) / 100;
					StatusPanel.cursorY = (15 * tabY + 85 * StatusPanel.cursorY) / 100;
				}
				GameUtil.drawSprite(g, StatusPanel.cursorX, StatusPanel.cursorY, 43, HG.time / 100 % GameUtil.frameCount(43, 2));
			}
		}
	}

	/**
	 * Sets collected on every active item, then clears it on the first active item whose
	 * spriteIndex is id. If none matches, all active items stay collected.
	 */
	private void selectItem(final int id)
	{
		for (int i = 0; i < this.items.length; ++i)
		{
			if (!this.items[i].inactive)
			{
				this.items[i].collected = true;
			}
		}
		for (int i = 0; i < this.items.length; ++i)
		{
			if (!this.items[i].inactive && this.items[i].spriteIndex == id)
			{
				this.items[i].collected = false;
				return;
			}
		}
	}

	private void deselectAll()
	{
		for (int i = 0; i < this.items.length; ++i)
		{
			if (!this.items[i].inactive)
			{
				this.items[i].collected = true;
			}
		}
	}

	/**
	 * Sets collected on every active item whose spriteIndex is id, leaving the other items
	 * unchanged.
	 */
	private void deselectItem(final int id)
	{
		for (int i = 0; i < this.items.length; ++i)
		{
			if (!this.items[i].inactive && this.items[i].spriteIndex == id)
			{
				this.items[i].collected = true;
			}
		}
	}

	// Marks items depending on how many of them share the same sprite
	public void rearrange()
	{
		// Every spriteIndex must be 0 to 5 to index types. itemCount always ends equal to
		// items.length.
		int itemCount = 0;
		final int[] types = new int[6];
		for (int i = 0; i < types.length; ++i)
		{
			types[i] = 0;
		}
		for (int i = 0; i < this.items.length; ++i)
		{
			++types[this.items[i].spriteIndex];
			++itemCount;
		}
		int maxCount = -1;
		int maxType = -1;
		int secondCount = -1;
		int secondType = -1;
		// Tracks the largest and second-largest counts. A count tying the current maximum goes
		// into second place. For example, indices 2,2,2,4,4 give maxCount 3 for type 2 and
		// secondCount 2 for type 4.
		for (int i = 0; i < types.length; ++i)
		{
			if (types[i] > maxCount)
			{
				secondCount = maxCount;
				maxCount = types[i];
				maxType = i;
			}
			else if (types[i] > secondCount)
			{
				secondCount = types[i];
				secondType = i;
			}
		}
		// Five items that are all different and lack type 0 or type 5 are five consecutive values,
		// and all of them are marked.
		if (itemCount == 5 && maxCount == 1 && secondCount == 1)
		{
			if (types[0] == 0)
			{
				this.deselectAll();
				return;
			}
			if (types[5] == 0)
			{
				this.deselectAll();
				return;
			}
		}
		// Five alike, or three plus two, marks everything. Four alike, or three alike, marks that
		// type. Two pairs mark the first pair, and the second only once GameScreen3.rerollCount is
		// at least 1.
		if (maxCount == 5)
		{
			this.deselectAll();
		}
		else if (maxCount == 4)
		{
			this.deselectItem(maxType);
		}
		else if (maxCount == 3)
		{
			if (secondCount == 2)
			{
				this.deselectAll();
			}
			else
			{
				this.deselectItem(maxType);
			}
		}
		else if (maxCount == 2)
		{
			if (secondCount == 2)
			{
				this.deselectItem(maxType);
				if (GameScreen3.rerollCount >= 1)
				{
					this.deselectItem(secondType);
				}
			}
			else if (GameUtil.randomInt(4) == 0)
			{
				this.selectItem(maxType);
			}
			else
			{
				this.deselectItem(maxType);
			}
		}
		else if (GameUtil.randomInt(4) == 0)
		{
			this.selectItem(0);
		}
	}

	/**
	 * Averages (spriteIndex + 1) * 10 with integer division; an empty array throws
	 * ArithmeticException. For example, indices 0, 1, 2 give 60/3 = 20. Type 1 returns 1 below 25
	 * and -1 above 45. Type 2 narrows the random band to 31–39, and type 3 flips a coin only at
	 * exactly 35. Any other playerType returns 0.
	 */
	public final int rateItems(final Ball[] items)
	{
		int value = 0;
		for (int i = 0; i < items.length; ++i)
		{
			value += (1 + items[i].spriteIndex) * 10;
		}
		value /= items.length;
		switch (this.playerType)
		{
			case 1:
			{
				if (value < 25)
				{
					return 1;
				}
				if (value > 45)
				{
					return -1;
				}
				if (GameUtil.randomBool())
				{
					return 1;
				}
				return -1;
			}
			case 2:
			{
				if (value < 31)
				{
					return 1;
				}
				if (value > 39)
				{
					return -1;
				}
				if (GameUtil.randomBool())
				{
					return 1;
				}
				return -1;
			}
			case 3:
			{
				if (value < 35)
				{
					return 1;
				}
				if (value > 35)
				{
					return -1;
				}
				if (GameUtil.randomBool())
				{
					return 1;
				}
				return -1;
			}
		}
		return 0;
	}

	private StatusPanel()
	{
	}

	/**
	 * Rebuilds the panel list for a game mode. Each seat whose HG.playerTypes entry is not -1 is
	 * inserted at a random position, which shuffles the order. Item counts read HG.selectedIndex
	 * at this moment.
	 */
	public static void buildPanels(final int panelType)
	{
		StatusPanel.cursorX = GameUtil.screenWidth / 2;
		StatusPanel.cursorY = GameUtil.screenHeight;
		if (StatusPanel.panels == null)
		{
			StatusPanel.panels = new Vector(4);
		}
		StatusPanel.panels.removeAllElements();
		for (int i = 0; i < HG.playerTypes.length; ++i)
		{
			if (HG.playerTypes[i] != -1)
			{
				StatusPanel.panels.insertElementAt(new StatusPanel(panelType, HG.playerOrder[i], HG.playerTypes[i], HG.playerNames[i]), GameUtil.randomInt(StatusPanel.panels.size() + 1));
			}
		}
		// Repeatedly moves a human panel one place ahead of a non-human just before it, until no
		// such pair remains. Humans end up first, and each group keeps its shuffled order.
		boolean again;
		do
		{
			again = false;
			for (int i = 1; i < StatusPanel.panels.size(); ++i)
			{
				final StatusPanel sp = (StatusPanel) StatusPanel.panels.elementAt(i - 1);
				final StatusPanel sp2 = (StatusPanel) StatusPanel.panels.elementAt(i);
				if (!sp.isHuman() && sp2.isHuman())
				{
					StatusPanel.panels.removeElement(sp2);
					StatusPanel.panels.insertElementAt(sp2, StatusPanel.panels.indexOf(sp));
					again = true;
				}
			}
		}
		while (again);
		// Sets HG.shadowSprite per type. Type 2 starts every count at HG.stakeSetting, types 3 and
		// 4 reset counts to 0, and type 1 keeps the constructor's 0.
		switch (panelType)
		{
			case 2:
			{
				HG.shadowSprite = 88;
				for (int j = 0; j < StatusPanel.panels.size(); ++j)
				{
					((StatusPanel) StatusPanel.panels.elementAt(j)).count = HG.stakeSetting;
				}
				break;
			}
			case 1:
			{
				HG.shadowSprite = 78;
				break;
			}
			case 3:
			{
				HG.shadowSprite = 125;
				for (int j = 0; j < StatusPanel.panels.size(); ++j)
				{
					((StatusPanel) StatusPanel.panels.elementAt(j)).count = 0;
				}
				break;
			}
			case 4:
			{
				HG.shadowSprite = 154;
				for (int j = 0; j < StatusPanel.panels.size(); ++j)
				{
					((StatusPanel) StatusPanel.panels.elementAt(j)).count = 0;
				}
				break;
			}
		}
	}

	/**
	 * Matches the tab base x used by drawTabs for the same index. An index not listed, including 0
	 * or -1 when this panel is absent, gives the left column.
	 */
	public final int getPanelX()
	{
		switch (StatusPanel.panels.indexOf(this))
		{
			default:
				return GameUtil.spriteWidth(47);
			case 3:
				return GameUtil.spriteWidth(47);
			case 1:
				return GameUtil.screenWidth - GameUtil.spriteWidth(47);
			case 2:
				return GameUtil.screenWidth - GameUtil.spriteWidth(47);
		}
	}

	/**
	 * Matches drawTabs' base y: indices 0 and 1 give the top row, and 2 and 3 give the bottom row
	 * above spriteHeight(7).
	 */
	public final int getPanelY()
	{
		switch (StatusPanel.panels.indexOf(this))
		{
			default:
				return GameUtil.spriteHeight(47) / 2;
			case 3:
				return GameUtil.screenHeight - GameUtil.spriteHeight(47) / 2 - GameUtil.spriteHeight(7);
			case 1:
				return GameUtil.spriteHeight(47) / 2;
			case 2:
				return GameUtil.screenHeight - GameUtil.spriteHeight(47) / 2 - GameUtil.spriteHeight(7);
		}
	}
}
