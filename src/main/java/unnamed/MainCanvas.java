package unnamed;

import game2.HG;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/*
 * The MIDlet's outer display frame.
 */

public final class MainCanvas extends Canvas {
	// Constructor.
	public MainCanvas() {
		super();
		// Full-screen mode lets HG paint the whole display; the resulting size reaches HG through
		// showNotify and sizeChanged.
		setFullScreenMode(true);
	}

	// Paint event handler.
	protected final void paint(Graphics _g) {
		HG.paint(_g);
	} // protected final void paint( Graphics _g )

	// Key press event handler.
	protected final void keyPressed(int _key) {
		HG.setKeyState(_key, true);
	} // protected final void keyPressed( int _key )

	// Key release event handler.
	protected final void keyReleased(int _key) {
		HG.setKeyState(_key, false);
	} // protected final void keyReleased( int _key )

	// Pause event handler.
	protected final void hideNotify() {
		HG.instance.pauseApp();
	} // protected final void hideNotify()

	// Resume event handler.
	protected final void showNotify() {
		// Size is passed on at every show, so HG has current dimensions even if no sizeChanged
		// event arrived.
		HG.setSize(getWidth(), getHeight());
	} // protected final void showNotify()

	// Size change event handler.
	protected final void sizeChanged(int _width, int _height) {
		HG.setSize(_width, _height);
	} // protected final void sizeChanged(int _width, int _height)
} // public final class MainCanvas extends Canvas
