package unnamed;

/**
 * Wraps text into multiple lines.
 */
public class WrappedText {

	/**
	 * The wrapped lines.
	 */
	public String lines[] = null;

	/**
	 * The text as an unwrapped string.
	 */
	public String text = null;

	/**
	 * The total aggregated height of all text lines.
	 */
	public int textHeight = 0;

	/**
	 * The scroll offset.
	 */
	public int scrollOffset = 0;

	/**
	 * Wraps the given text to the screen width.
	 */
	public WrappedText(String body) {
		text = body;
		// Leaves unitLarge pixels free on each side of the screen.
		lines = AppUtils.wrapText(text, MainCanvas2.largeFont, MainCanvas2.screenWidth - (2 * MainCanvas2.unitLarge));
		// Margins only between lines. Example: 3 lines of height 16 with marginTiny 2 give 52.
		textHeight = lines.length * AppUtils.getFontLineHeight(MainCanvas2.largeFont) + (lines.length - 1) * MainCanvas2.marginTiny;
	}

	/**
	 * Decreases the scroll offset by one row's height.
	 * 
	 * @param item The cursor menu item.
	 */
	public final void scrollUp(MenuItem item) {
		// No scrolling when the text fits the content area.
		if (textHeight > item.contentHeight) {
			scrollOffset -= AppUtils.getFontLineHeight(MainCanvas2.largeFont);
			// Offset stays between contentHeight - textHeight and 0; e.g. 40 and 52 allow -12 to
			// 0.
			if (scrollOffset < item.contentHeight - textHeight)
				scrollOffset = item.contentHeight - textHeight;
			MainCanvas2.repaintScreen();
		}
	}

	/**
	 * Increases the scroll offset by one row's height, up to zero.
	 * 
	 * @param item The cursor menu item.
	 */
	public final void scrollDown(MenuItem item) {
		if (textHeight > item.contentHeight) {
			scrollOffset += AppUtils.getFontLineHeight(MainCanvas2.largeFont);
			if (scrollOffset > 0)
				scrollOffset = 0;
			MainCanvas2.repaintScreen();
		}
	}
}
