/*
 * Checks GameUtil's helpers directly, without a game running: fixed-point arithmetic, random
 * numbers, easing, word wrap, text templates and ids, sprite geometry and drawing, and a stored
 * record slot. Values are 16.16 fixed point, so 1 << 16 is 1.0, and angles run from 0 to 255 for a
 * full turn. The two resource files are loaded once, and the text and sprite tests read from them.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameUtilTest {

	@BeforeClass
	public static void load() throws Exception {
		// The emulated phone is set up before either resource file is loaded.
		Phone.start();
		GameUtil.loadResource("/gt");
		GameUtil.loadResource("/f");
	}

	@Test
	public void fixedPointMaths() {
		// In 16.16 fixed point, 3.0 × 2.0 = 6.0, and −3.0 × 0.5 = −1.5, which is -(3 << 15).
		assertEquals(6 << 16, GameUtil.mul(3 << 16, 2 << 16));
		assertEquals(-(3 << 15), GameUtil.mul(-(3 << 16), 1 << 15));
		// Angle 64 is a quarter turn, where sine is 1.0 (65536). Angle 128 is a half turn, where
		// cosine is −1.0.
		assertEquals(65536, GameUtil.sin(64));
		assertEquals(65536, GameUtil.cosine(0));
		assertEquals("angles wrap at 256", GameUtil.sin(10), GameUtil.sin(10 + 256 * 7));
		assertEquals(-65536, GameUtil.cosine(128));
		// In the 3-4-5 triangle the length is 5.0. The vector is scaled to unit length in place,
		// to 0.6 and −0.8, stored as 39321 and −52428 within 1.
		int[] v = { 3 << 16, -(4 << 16) };
		assertEquals(5 << 16, GameUtil.vectorLength(v));
		assertEquals("normalised in place", 39321, v[0], 1);
		assertEquals(-52428, v[1], 1);
		int[] zero = { 0, 0 };
		// A zero vector gives length 0 rather than throwing.
		assertEquals(0, GameUtil.vectorLength(zero));
		assertEquals(-1, GameUtil.sign(-7));
	}

	@Test
	public void randomRangesNeverThrowAndStayInside() {
		// A bound of zero or below gives 0 rather than throwing.
		assertEquals(0, GameUtil.randomInt(0));
		assertEquals(0, GameUtil.randomInt(-3));
		boolean[] seen = new boolean[6];
		// 600 draws of randomInt(6) must hit every value from 0 to 5. randomRange accepts its
		// bounds in either order and includes both ends.
		for (int i = 0; i < 600; i++) {
			int r = GameUtil.randomInt(6);
			seen[r] = true;
			int s = GameUtil.randomRange(9, 4);
			assertTrue("bounds in either order", s >= 4 && s <= 9);
			assertTrue(GameUtil.randomRange(-1, 1) >= -1 && GameUtil.randomRange(-1, 1) <= 1);
		}
		assertArrayEquals(new boolean[] { true, true, true, true, true, true }, seen);
		// Setting the time to 77 twice reseeds the generator, so the same draw repeats.
		GameUtil.setTime(77);
		int a = GameUtil.randomRange(0, 1000000);
		GameUtil.setTime(77);
		assertEquals("one seedable generator", a, GameUtil.randomRange(0, 1000000));
	}

	@Test
	public void easingKeepsItsEndsAndNeverTurnsBack() {
		// The result is clamped: t below 0 gives the start value 10, t at or past the duration
		// 1000 gives the end value 50, and a zero duration jumps to the end.
		assertEquals(10, GameUtil.interpolate(1, 10, 50, -300, 1000));
		assertEquals(50, GameUtil.interpolate(1, 10, 50, 1000, 1000));
		assertEquals("no duration", 50, GameUtil.interpolate(1, 10, 50, 5, 0));
		int last = 10;
		// Sampled every 50 from 0 to 1000, the value never decreases.
		for (int t = 0; t <= 1000; t += 50) {
			int x = GameUtil.interpolate(1, 10, 50, t, 1000);
			assertTrue(x >= last);
			last = x;
		}
	}

	@Test
	public void wordWrapHonoursBreaksAndWidth() {
		Font f = GameUtil.getFont(0);
		// The width is exactly that of "one two three", so three words fit on each line, and the
		// newline forces "seven" onto its own line.
		String[] lines = GameUtil.wrapText("one two three four five six\nseven", f, f.stringWidth("one two three"));
		assertEquals("one two three", lines[0]);
		assertEquals("four five six", lines[1]);
		assertEquals("seven", lines[2]);
		// A word wider than the limit is cut into pieces, each no wider than "abcd". A 16-letter
		// word therefore needs at least four pieces.
		String[] split = GameUtil.wrapText("abcdefghijklmnop", f, f.stringWidth("abcd"));
		assertTrue("a long word is split", split.length >= 4);
		for (int i = 0; i < split.length; i++) {
			assertTrue(f.stringWidth(split[i]) <= f.stringWidth("abcd"));
		}
		assertEquals(0, GameUtil.wrapText(null, f, 100).length);
	}

	@Test
	public void templatesAndTexts() {
		Hashtable vals = new Hashtable();
		vals.put("player_name", "Eve");
		vals.put("count", new Integer(3));
		vals.put(new Integer(6), new Integer(2));
		// Known keys are replaced and an unknown placeholder is left as written. The Integer key 6
		// plays no part in this text.
		assertEquals("Eve has 3 {unknown}", GameUtil.formatText("{player_name} has {count} {unknown}", vals));
		assertEquals("Loading...", GameUtil.getText(267));
		assertEquals("", GameUtil.getText(99999));
		// registerText returns an id that both getText and parseId resolve. Registering the same
		// text again returns the same id.
		int id = GameUtil.registerText("a text of this test");
		assertEquals("a text of this test", GameUtil.getText(id));
		assertEquals("equal texts share an id", id, GameUtil.registerText("a text of this test"));
		assertEquals(id, GameUtil.parseId("a text of this test", false));
	}

	@Test
	public void spriteTableFramesModulesAndPivots() {
		// Sprite 12 is 24 wide and has as many frames in animation 2 as SpriteData.offsetXs has
		// rows.
		assertEquals(24, GameUtil.spriteWidth(12));
		assertEquals("the pip table has a row per frame of the d6", SpriteData.offsetXs.length, GameUtil.frameCount(12, 2));
		assertEquals(10, GameUtil.frameCount(51, 2));
		// A module argument of 0x4000|k selects module k, so 0x4003 is module 3 of sprite 5, which
		// is 4 wide.
		assertEquals("0x4000|k is module k", 4, GameUtil.tileWidth(5, 0x4003));
		GameUtil.setOption(16, true);
		GameUtil.setReady(true);
		GameUtil.finishInit();
		Image img = Image.createImage(40, 40);
		Graphics g = img.getGraphics();
		// A mutable image starts white. Sprite 15 drawn at (20,20) colours (18,18) dark grey but
		// leaves (22,22) white. Module 0 of sprite 5 drawn at (10,10) colours (8,8) but leaves
		// (11,11) white.
		GameUtil.drawSprite(g, 20, 20, 15);
		GameUtil.drawSprite(g, 10, 10, 5, 0x4000);
		int[] px = new int[1];
		img.getRGB(px, 0, 1, 18, 18, 1, 1);
		assertEquals("a pip is drawn round its centre", 0x202020, px[0] & 0xFFFFFF);
		img.getRGB(px, 0, 1, 22, 22, 1, 1);
		assertEquals(0xFFFFFF, px[0] & 0xFFFFFF);
		img.getRGB(px, 0, 1, 8, 8, 1, 1);
		assertEquals("a top-left corner lies outside its point", 0xE08020, px[0] & 0xFFFFFF);
		img.getRGB(px, 0, 1, 11, 11, 1, 1);
		assertEquals(0xFFFFFF, px[0] & 0xFFFFFF);
	}

	@Test
	public void saveSlotRoundTrip() throws Exception {
		// Storage is emptied so that slot 2 starts with no data.
		Phone.clearStorage();
		assertNull(GameUtil.openInput(2));
		DataOutputStream out = GameUtil.openOutput(2);
		out.writeInt(7);
		out.writeUTF("Eve");
		// Each openOutput and commitWrite pair replaces the slot's whole contents. After writing 7
		// and "Eve" and then 9, only 9 is read back, and the next read gives -1.
		GameUtil.commitWrite();
		out = GameUtil.openOutput(2);
		out.writeInt(9);
		GameUtil.commitWrite();
		DataInputStream in = GameUtil.openInput(2);
		assertEquals("the second write replaces the first", 9, in.readInt());
		assertEquals(-1, in.read());
		// Slot 1 was never written, so it has no data.
		assertNull(GameUtil.openInput(1));
	}
}
