package unnamed;

import game2.HG;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

/**
 * The game's shared services: fixed-point maths, random numbers, texts, fonts,
 * colours, the sprite table, drawing, save slots, sounds and loading.
 * Fixed-point values are 16.16; angles are in 1/256 turns.
 */
public final class GameUtil
{
	public static int screenWidth;
	public static int screenHeight;

	// sounds: 11 ints a slot, as SoundPlayer reads them
	public static int soundCount;
	public static int[] soundData;
	private static SoundPlayer player;

	private static final int[] SIN = new int[256];
	private static final Random random = new Random();

	private static String[] texts = new String[0];
	private static final Vector dynamicTexts = new Vector();
	private static int[] colors = new int[0];
	private static final Font[] fonts = new Font[6];

	// the sprite table (/f)
	private static String[] imageNames = new String[0];
	private static Image[] images = new Image[0];
	private static short[] modules = new short[0];		// x, y, w, h, ox, oy per module
	private static int[] spriteImage = new int[0];
	private static int[] spriteFirst = new int[0];
	private static int[] spriteFrames = new int[0];
	private static int[] spriteGroups = new int[0];

	private static int options;		// resource groups switched on
	private static boolean ready;

	// the clip saved by beginGroup
	private static int groupX, groupY, groupW, groupH;

	// the save slot being written
	private static int writeSlot;
	private static ByteArrayOutputStream writeBuffer;

	static
	{
		// Each entry is sin in 16.16 for 1/256 of a turn, so index 64 holds 65536. cosine reads 64
		// entries ahead.
		for(int i = 0; i < 256; ++i) SIN[i] = (int)(Math.sin(i * Math.PI / 128) * 65536);
	}

	// ---- fixed-point maths

	public static int mul(int a, int b) { return (int)(((long)a * b) >> 16); }

	public static int sin(int angle) { return SIN[angle & 255]; }

	public static int cosine(int angle) { return SIN[(angle + 64) & 255]; }

	public static int sign(int v) { return v > 0 ? 1 : (v < 0 ? -1 : 0); }

	/** The length of v; v is made a unit vector in place. */
	public static int vectorLength(int[] v)
	{
		// The squares are taken in double so that large components cannot overflow int.
		int len = (int)Math.sqrt((double)v[0] * v[0] + (double)v[1] * v[1]);
		if(len != 0)
		{
			// Shifting before dividing leaves each part as a 16.16 unit component. For example,
			// (3, 4) gives length 5 and becomes (39321, 52428). A zero vector is left as it is and
			// returns 0.
			v[0] = (int)(((long)v[0] << 16) / len);
			v[1] = (int)(((long)v[1] << 16) / len);
		}
		return len;
	}

	public static int project(int[] a, int[] b) { return mul(a[0], b[0]) + mul(a[1], b[1]); }

	public static void applyScale(int s, int[] v)
	{
		v[0] = mul(v[0], s);
		v[1] = mul(v[1], s);
	}

	// ---- random numbers

	public static void setTime(long seed) { random.setSeed(seed); }

	/** A number in [0, n); 0 when n <= 0. */
	public static int randomInt(int n) { return n <= 0 ? 0 : random.nextInt(n); }

	/** A number in [a, b]; the bounds may come in either order. */
	public static int randomRange(int a, int b)
	{
		if(a > b)
		{
			int t = a;
			a = b;
			b = t;
		}
		// Masking nextInt to an unsigned long keeps the remainder non-negative, and the span is
		// worked out in long so b - a + 1 cannot overflow for wide ranges. For example, a = -5 and
		// b = 5 give a span of 11.
		return a + (int)((random.nextInt() & 0xFFFFFFFFL) % ((long)b - a + 1));
	}

	public static boolean randomBool() { return random.nextInt() < 0; }

	/** Eases from "from" to "to" as t runs from 0 to dur (ease-out). */
	public static int interpolate(int mode, int from, int to, int t, int dur)
	{
		if(t <= 0) return from;
		if(t >= dur) return to;
		int left = dur - t;
		// This is a quadratic ease-out, and mode is ignored. The products run in long to avoid
		// overflow. For example, from 0, to 100, t 5 and dur 10 give left 5, so 100 - 100*25/100 =
		// 75.
		return to - (int)((long)(to - from) * left * left / ((long)dur * dur));
	}

	// ---- colours

	public static int getColor(int id) { return id >= 0 && id < colors.length ? colors[id] : 0; }

	public static int rgb(int r, int g, int b) { return (r << 16) | (g << 8) | b; }

	/** Blends c0 into c1 by pct percent, channel by channel. */
	public static int blendColor(int c0, int c1, int pct)
	{
		int c = 0;
		for(int shift = 0; shift <= 16; shift += 8)
		{
			int a = (c0 >> shift) & 255;
			int b = (c1 >> shift) & 255;
			// The shifts cover blue, green and red, and alpha is dropped. pct 0 gives c0 and pct
			// 100 gives c1. For example, 50 between 0 and 255 gives 127.
			c |= (a + (b - a) * pct / 100) << shift;
		}
		return c;
	}

	// ---- texts

	/** The text with this id: the /gt table, then the registered texts; "" when unknown. */
	public static String getText(int id)
	{
		if(id >= 0 && id < texts.length) return texts[id];
		id -= texts.length;
		// Registered ids start after the /gt table. Ids handed out before /gt is loaded will point
		// elsewhere afterwards.
		if(id >= 0 && id < dynamicTexts.size()) return (String)dynamicTexts.elementAt(id);
		return "";
	}

	/** Gives a text an id that getText reads; equal texts share one id. */
	public static int registerText(String s)
	{
		int i = dynamicTexts.indexOf(s);
		if(i < 0)
		{
			i = dynamicTexts.size();
			dynamicTexts.addElement(s);
		}
		return texts.length + i;
	}

	/**
	 * The flag is ignored.
	 */
	public static int parseId(String s, boolean flag) { return registerText(s); }

	/** Replaces each {key} by its value; unknown keys stay as they are. */
	public static String formatText(String tpl, Hashtable vals)
	{
		for(Enumeration e = vals.keys(); e.hasMoreElements(); )
		{
			Object key = e.nextElement();
			if(key instanceof String) tpl = AppUtils.replaceAll(tpl, "{" + key + "}", String.valueOf(vals.get(key)));
		}
		return tpl;
	}

	// ---- fonts and wrapping

	public static void loadFonts()
	{
		fonts[0] = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		// Fonts 0 and 1 are the same font.
		fonts[1] = fonts[0];
		fonts[2] = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
		fonts[3] = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		fonts[4] = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		fonts[5] = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
	}

	public static Font getFont(int id)
	{
		// The fonts are loaded on first use.
		if(fonts[0] == null) loadFonts();
		return fonts[id];
	}

	public static int lineHeight(int fontId) { return getFont(fontId).getHeight(); }

	public static int measureText(String s, Font f) { return f.stringWidth(s); }

	public static void drawHeader(Graphics g, int fontId) { g.setFont(getFont(fontId)); }

	/** Breaks s into lines no wider than width: at line breaks, spaces, else inside a word. */
	public static String[] wrapText(String s, Font f, int width)
	{
		Vector lines = new Vector();
		if(s != null)
		{
			int start = 0;
			int len = s.length();
			while(start < len)
			{
				int brk = s.indexOf('\n', start);
				if(brk < 0) brk = len;
				int end = brk;
				while(end > start && f.substringWidth(s, start, end - start) > width)
				{
					int space = s.lastIndexOf(' ', end - 1);
					// This backs up to the last space after start, or else one character at a
					// time.
					end = space > start ? space : end - 1;
				}
				// A single character wider than the limit still takes a line of its own, so the
				// loop always moves on.
				if(end == start) end = start + 1;
				lines.addElement(s.substring(start, end).trim());
				start = end;
				// A line break is used up here. A break straight after another still gives one
				// empty line.
				if(start == brk) ++start;
				else while(start < len && s.charAt(start) == ' ') ++start;
			}
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	// ---- text drawing

	/** Draws s; effect 0 plain, 1 outlined, 2 shadowed. VCENTER anchors are allowed. */
	public static void drawText(Graphics g, int x, int y, String s, int fontId, int anchor, int effect, int color, int outline)
	{
		Font f = getFont(fontId);
		g.setFont(f);
		if((anchor & Graphics.VCENTER) != 0)
		{
			// drawString does not accept VCENTER, so it becomes TOP with y raised by half the font
			// height.
			anchor = (anchor & ~Graphics.VCENTER) | Graphics.TOP;
			y -= f.getHeight() / 2;
		}
		if(effect != 0)
		{
			g.setColor(outline);
			if(effect == 1)
			{
				g.drawString(s, x - 1, y, anchor);
				g.drawString(s, x + 1, y, anchor);
				g.drawString(s, x, y - 1, anchor);
				g.drawString(s, x, y + 1, anchor);
			}
			// The shadow pass runs for every non-zero effect, so outlined text also gets the
			// shadow offset.
			g.drawString(s, x + 1, y + 1, anchor);
		}
		g.setColor(color);
		g.drawString(s, x, y, anchor);
	}

	/** Keeps what drawCachedText needs to draw s in a box, scrolling it when it is too wide. */
	public static int[] buildTextCache(int[] cache, String s, int fontId, int x, int y, int w, int h, int anchor, int effect, int color, int outline)
	{
		if(cache == null) cache = new int[10];
		cache[0] = x;
		cache[1] = y;
		cache[2] = w;
		cache[3] = h;
		cache[4] = anchor;
		cache[5] = effect;
		cache[6] = color;
		cache[7] = outline;
		cache[8] = getFont(fontId).stringWidth(s);
		cache[9] = HG.time;
		return cache;
	}

	public static void drawCachedText(Graphics g, int[] cache, String s, int fontId)
	{
		int x = cache[0], y = cache[1], w = cache[2], h = cache[3];
		// This only narrows the clip and never restores it, so the caller must reset it. y is the
		// middle of the box.
		g.clipRect(x, y - h / 2, w, h);
		if(cache[8] <= w)
		{
			drawText(g, x + w / 2, y, s, fontId, cache[4], cache[5], cache[6], cache[7]);
			return;
		}
		// The text moves one pixel every 30 time units. A second copy follows loop pixels behind,
		// so the text wraps round. For example, a 200-wide text in a 100-wide box repeats every
		// 250 pixels.
		int loop = cache[8] + w / 2;
		int offset = (HG.time - cache[9]) / 30 % loop;
		drawText(g, x - offset, y, s, fontId, Graphics.LEFT | Graphics.VCENTER, cache[5], cache[6], cache[7]);
		drawText(g, x - offset + loop, y, s, fontId, Graphics.LEFT | Graphics.VCENTER, cache[5], cache[6], cache[7]);
	}

	// ---- sprites

	/** The module of a frame: f < 0x4000 counts from the sprite's first module, 0x4000|k is module k. */
	private static int module(int id, int frame)
	{
		// Bit 0x4000 picks an absolute module number in the low 14 bits. Any other value is
		// relative to the sprite's first module.
		return (frame & 0x4000) != 0 ? frame & 0x3FFF : spriteFirst[id] + frame;
	}

	public static int tileWidth(int id, int frame) { return modules[module(id, frame) * 6 + 2]; }

	public static int tileHeight(int id, int frame) { return modules[module(id, frame) * 6 + 3]; }

	public static int spriteWidth(int id) { return tileWidth(id, 0); }

	public static int spriteHeight(int id) { return tileHeight(id, 0); }

	/** A field of the sprite's entry: 2 is its frame count. */
	public static int frameCount(int id, int field) { return spriteFrames[id]; }

	public static void drawSprite(Graphics g, int x, int y, int id) { drawSprite(g, x, y, id, 0); }

	/** Draws a frame at its own pivot. */
	public static void drawSprite(Graphics g, int x, int y, int id, int frame)
	{
		int m = module(id, frame) * 6;
		// The module's ox and oy offsets move it from the pivot to its top-left corner.
		drawModule(g, id, m, x + modules[m + 4], y + modules[m + 5]);
	}

	/** Draws a frame placed by the anchor instead of its pivot. */
	public static void drawToggle(Graphics g, int x, int y, int id, int frame, int anchor)
	{
		int m = module(id, frame) * 6;
		drawModule(g, id, m, anchorX(x, modules[m + 2], anchor), anchorY(y, modules[m + 3], anchor));
	}

	/** Draws value in the digit frames 0..9 of digitId, the anchor placing the whole number. */
	public static void drawNumber(Graphics g, int x, int y, int value, int anchor, int digitId)
	{
		String digits = String.valueOf(value);
		int w = spriteWidth(digitId);
		x = anchorX(x, w * digits.length(), anchor);
		y = anchorY(y, spriteHeight(digitId), anchor);
		for(int i = 0; i < digits.length(); ++i)
		{
			// A minus sign gives a negative d, so it is skipped but still takes up one digit's
			// width.
			int d = digits.charAt(i) - '0';
			if(d >= 0) drawModule(g, digitId, module(digitId, d) * 6, x + i * w, y);
		}
	}

	/** A box round the rect: frames 0..8 of the sprite are TL, T, TR, L, C, R, BL, B, BR; borders lie outside. */
	public static void drawBox(Graphics g, int x, int y, int w, int h, int id)
	{
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		int l = tileWidth(id, 3), r = tileWidth(id, 5), t = tileHeight(id, 1), b = tileHeight(id, 7);
		for(int row = 0; row < 3; ++row)
		{
			int top = row == 0 ? y - t : (row == 1 ? y : y + h);
			int height = row == 0 ? t : (row == 1 ? h : b);
			for(int col = 0; col < 3; ++col)
			{
				int left = col == 0 ? x - l : (col == 1 ? x : x + w);
				int width = col == 0 ? l : (col == 1 ? w : r);
				int m = module(id, row * 3 + col) * 6;
				// Empty modules are skipped because their zero step would never end the tiling
				// loops.
				if(modules[m + 2] <= 0 || modules[m + 3] <= 0) continue;
				// clipRect can only narrow the clip, so each cell starts again from the saved
				// clip.
				g.setClip(cx, cy, cw, ch);
				g.clipRect(left, top, width, height);
				for(int px = left; px < left + width; px += modules[m + 2])
					for(int py = top; py < top + height; py += modules[m + 3]) drawModule(g, id, m, px, py);
			}
		}
		g.setClip(cx, cy, cw, ch);
	}

	private static int anchorX(int x, int w, int anchor)
	{
		if((anchor & Graphics.HCENTER) != 0) return x - w / 2;
		return (anchor & Graphics.RIGHT) != 0 ? x - w : x;
	}

	private static int anchorY(int y, int h, int anchor)
	{
		if((anchor & Graphics.VCENTER) != 0) return y - h / 2;
		return (anchor & Graphics.BOTTOM) != 0 ? y - h : y;
	}

	/** Draws module m (an offset into modules) of the sprite's image with its top-left at (x, y). */
	private static void drawModule(Graphics g, int id, int m, int x, int y)
	{
		// Nothing is drawn until setReady(true), nor while the image is not loaded.
		Image img = ready ? images[spriteImage[id]] : null;
		if(img == null || modules[m + 2] <= 0 || modules[m + 3] <= 0) return;
		g.drawRegion(img, modules[m], modules[m + 1], modules[m + 2], modules[m + 3], Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
	}

	// ---- fills and clips

	public static void clearTo(Graphics g, int rgb)
	{
		g.setColor(rgb);
		g.fillRect(0, 0, screenWidth, screenHeight);
	}

	/** Half covers the rect with the current colour. */
	public static void fillArea(Graphics g, int x, int y, int w, int h) { blendRect(g, 0x80000000 | g.getColor(), x, y, w, h); }

	/** Darkens the rect. */
	public static void shadeRect(Graphics g, int x, int y, int w, int h) { blendRect(g, 0xA0000000, x, y, w, h); }

	private static void blendRect(Graphics g, int argb, int x, int y, int w, int h)
	{
		if(w <= 0) return;
		// One row of pixels is built once and drawn h times.
		int[] row = new int[w];
		for(int i = 0; i < w; ++i) row[i] = argb;
		for(int j = 0; j < h; ++j) g.drawRGB(row, 0, w, x, y + j, w, 1, true);
	}

	public static void resetClip(Graphics g) { g.setClip(0, 0, screenWidth, screenHeight); }

	public static void beginGroup(Graphics g)
	{
		groupX = g.getClipX();
		groupY = g.getClipY();
		groupW = g.getClipWidth();
		groupH = g.getClipHeight();
	}

	public static void drawPattern(Graphics g, int x, int y, int w, int h)
	{
		// Going back to the beginGroup clip first stops each pattern from narrowing the next one.
		endGroup(g);
		g.clipRect(x, y, w, h);
	}

	public static void endGroup(Graphics g) { g.setClip(groupX, groupY, groupW, groupH); }

	// ---- save slots, one record store a slot

	public static boolean hasSave(int slot) { return openInput(slot) != null; }

	/** The saved data of the slot, or null when there is none. */
	public static DataInputStream openInput(int slot)
	{
		try
		{
			// Slot n lives in store "hg" + n, record 1. Any failure, including a missing store,
			// gives null. The store is closed before the stream is read because the record bytes
			// have already been fetched.
			RecordStore rs = RecordStore.openRecordStore("hg" + slot, false);
			try
			{
				return new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
			}
			finally
			{
				rs.closeRecordStore();
			}
		}
		catch(Exception e)
		{
			return null;
		}
	}

	public static void beginSlot(int slot) { writeSlot = slot; }

	public static DataOutputStream openOutput(int slot)
	{
		writeSlot = slot;
		writeBuffer = new ByteArrayOutputStream();
		return new DataOutputStream(writeBuffer);
	}

	/** Stores what was written since openOutput into its slot. */
	public static void commitWrite()
	{
		try
		{
			// Without a prior openOutput, the failure here is swallowed and nothing is saved.
			byte[] data = writeBuffer.toByteArray();
			RecordStore rs = RecordStore.openRecordStore("hg" + writeSlot, true);
			try
			{
				// A new store is empty, and its first added record gets id 1, which openInput
				// reads.
				if(rs.getNumRecords() == 0) rs.addRecord(data, 0, data.length);
				else rs.setRecord(1, data, 0, data.length);
			}
			finally
			{
				rs.closeRecordStore();
			}
		}
		catch(Exception e) {}
	}

	/** Applies stored or reverted options: the names need nothing. */
	public static void flushNames() {}

	/** Applies stored or reverted options: the music volume. */
	public static void flushAll() { SoundPlayer.updateVolume(); }

	// ---- sounds

	public static void initSounds()
	{
		soundCount = 30;
		soundData = new int[soundCount * 11];
		for(int i = 0; i < soundCount; ++i)
		{
			// These ids are music, marked by 0x10, which onSoundEnded plays again.
			boolean music = i == 0 || i == 2 || i == 4 || i == 8 || i == 13 || i == 18;
			int k = i * 11;
			soundData[k] = 1;
			soundData[k + 1] = music ? 0x10 : 0;
			soundData[k + 2] = 1;				// midi
			soundData[k + 3] = i;				// resource number
			soundData[k + 6] = soundGroup(i);
			soundData[k + 7] = music ? 4 : 5;	// volume save byte
		}
		player = new SoundPlayer();
	}

	/** The resource group a sound belongs to (setOption). */
	private static int soundGroup(int i)
	{
		switch(i)
		{
			// These masks are the groups that setOption switches on and finishInit checks.
			case 4: case 5: case 19: case 20: case 21: case 22: return 32;
			case 6: case 7: case 8: case 9: case 10: case 23: case 24: return 64;
			case 13: case 14: case 25: case 26: case 27: return 128;
			case 16: case 17: case 18: case 28: case 29: return 256;
			case 11: case 12: return 2;
			default: return 1;
		}
	}

	/** Plays a sound when its kind (music or effects) is switched on. */
	public static void playSound(int id)
	{
		if(player == null || id < 0 || id >= soundCount) return;
		// Save byte 1 switches music and save byte 2 switches effects. A zero value keeps the
		// sound silent.
		if(HG.getSaveByte((soundData[id * 11 + 1] & 0x10) != 0 ? 1 : 2) == 0) return;
		player.prepareSlot(id);
		player.startSlot(id);
	}

	public static void playEffect(int code, int defaultId)
	{
		if(player != null) SoundPlayer.playEffect(code, defaultId);
	}

	public static void stopSound(int id)
	{
		if(player != null) player.releaseSlot(id);
	}

	public static void stopAllSounds()
	{
		for(int i = 0; i < soundCount; ++i) stopSound(i);
	}

	/** A sound played to its end; music starts again. */
	public static void onSoundEnded(int id)
	{
		soundData[id * 11] = 1;
		if((soundData[id * 11 + 1] & 0x10) != 0) playSound(id);
	}

	public static InputStream openSound(int id) { return openResource("/snd" + soundData[id * 11 + 3] + ".mid"); }

	public static void onPause()
	{
		if(player != null) SoundPlayer.markAllReady();
	}

	public static void onResume()
	{
		if(player != null) SoundPlayer.playReady();
	}

	// ---- loading

	public static InputStream openResource(String name) { return GameUtil.class.getResourceAsStream(name); }

	/** Reads /gt (texts), /c (colours) or /f (the sprite table). */
	public static void loadResource(String name) throws Exception
	{
		DataInputStream in = new DataInputStream(openResource(name));
		try
		{
			if(name.equals("/gt"))
			{
				String[] t = new String[in.readUnsignedShort()];
				for(int i = 0; i < t.length; ++i) t[i] = in.readUTF();
				texts = t;
			}
			else if(name.equals("/c"))
			{
				int[] c = new int[in.readUnsignedShort()];
				for(int i = 0; i < c.length; ++i) c[i] = in.readInt();
				colors = c;
			}
			else if(name.equals("/f"))
			{
				// The /f layout is: a name count (byte) and the names; a module count (short) with
				// 6 shorts per module; then a sprite count followed by the image (byte), first
				// module (short), frames (byte) and groups (short) of each sprite.
				String[] names = new String[in.readUnsignedByte()];
				for(int i = 0; i < names.length; ++i) names[i] = in.readUTF();
				short[] m = new short[in.readUnsignedShort() * 6];
				for(int i = 0; i < m.length; ++i) m[i] = in.readShort();
				int n = in.readUnsignedShort();
				spriteImage = new int[n];
				spriteFirst = new int[n];
				spriteFrames = new int[n];
				spriteGroups = new int[n];
				for(int i = 0; i < n; ++i)
				{
					spriteImage[i] = in.readUnsignedByte();
					spriteFirst[i] = in.readUnsignedShort();
					spriteFrames[i] = in.readUnsignedByte();
					spriteGroups[i] = in.readUnsignedShort();
				}
				modules = m;
				imageNames = names;
				// Every image is dropped until finishInit loads those it needs.
				images = new Image[names.length];
			}
		}
		finally
		{
			in.close();
		}
	}

	/** Nothing to set up: the wrapper does the network. */
	public static void initNetwork() {}

	/** Called on the game thread before the loader starts. */
	public static void prepareLoad()
	{
		// Drawing skips images while the sprite table changes.
		setReady(false);
		stopAllSounds();
	}

	/** The loader's image packs: the one sprite table holds them all, so there is nothing to clear. */
	public static void clearCanvas() {}

	/** The loader's image packs: the one sprite table holds them all, so there is nothing to ask for. */
	public static void setTextStyle(int pack) {}

	public static void setOption(int mask, boolean on)
	{
		if(on) options |= mask;
		else options &= ~mask;
	}

	public static void setReady(boolean b) { ready = b; }

	/** Loads the images of the groups switched on, frees the others, then readies their sounds. */
	public static void finishInit()
	{
		for(int i = 0; i < images.length; ++i)
		{
			boolean used = false;
			for(int s = 0; s < spriteImage.length; ++s)
				if(spriteImage[s] == i && (spriteGroups[s] & options) != 0) used = true;
			if(!used) images[i] = null;
			else if(images[i] == null)
			{
				try
				{
					images[i] = Image.createImage(openResource(imageNames[i]));
				}
				catch(Exception e) {}
			}
			// Progress runs from 0 up to just under 66.
			HG.setLoadProgress(i * 66 / images.length);
		}
		// Slot 9 marks the sounds whose group is switched on.
		for(int i = 0; i < soundCount; ++i) soundData[i * 11 + 9] = (soundData[i * 11 + 6] & options) != 0 ? 1 : 0;
		if(player != null) player.refreshSlots();
	}

	// ---- the phone

	public static void vibrate(int ms) { Display.getDisplay(HG.instance).vibrate(ms); }

	/** Keeps the backlight on while a game runs. */
	public static void setNotify(boolean b) { Display.getDisplay(HG.instance).flashBacklight(b ? 6000 : 0); }

	public static void sleepFor(int ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch(InterruptedException e) {}
	}

	/** Nothing is held per screen. */
	public static void clearSprites(int which) {}
}
