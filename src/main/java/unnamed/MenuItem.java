package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * Menu screen definition.
 */

public class MenuItem {
	// Constructor.
	public MenuItem( //
			int _type, //
			String _title, //
			String _leftText, //
			String _rightText, //
			String[] _optionLabels, //
			String[] _optionDescr, //
			Image _optionIcon, //
			int _optionIndx, //
			int[] _optionKeys, //
			String _textPanelContent, //
			boolean _hasSidePanel, //
			int _footerIconIndx, //
			int _flags, //
			boolean _enabled //
	) {
		// All layout values are computed once here from the current MainCanvas2 metrics and
		// strings; when those change, refreshItem or refreshAll has to rebuild the item.
		// JJMIDlet.logoImage must be loaded before any item is built.
		type = _type;
		title = _title;
		leftText = _leftText;
		rightText = _rightText;
		hasSidePanel = _hasSidePanel;
		iconId = _footerIconIndx;
		mode = _flags;
		enabled = _enabled;

		// Only one of optionList and textPanel is created, chosen by type; the other stays null. A
		// type other than the two constants gets neither.
		if (type == TYPE_OPTIONS) {
			optionList = new ItemList(_optionLabels, _optionDescr, //
					_optionIcon, _optionIndx, _optionKeys);
		} // if( type == TYPE_OPTIONS )

		switch (type) {
			case TYPE_TEXT: {
				textPanel = new WrappedText(_textPanelContent);
				break;
			}
		} // switch( type )

		// Header height maximum.
		headerHeight = (
				JJMIDlet.logoImage.getHeight() > AppUtils
						.getFontLineHeight(MainCanvas2.boldFont) ? JJMIDlet.logoImage
						.getHeight() : AppUtils
						.getFontLineHeight(MainCanvas2.boldFont))
				+ 2
				* MainCanvas2.unitSmall;

		// Title wrapping and height.
		titleLines = AppUtils.wrapText(title,
				MainCanvas2.headerFont,
				MainCanvas2.screenWidth
						- 2
						* MainCanvas2.unitLarge);
		// The header is the taller of the logo and a bold line, plus unitSmall above and below.
		// The body holds every wrapped title line plus spacingMedium above and below: 2 lines of
		// 15 px with spacingMedium 4 give 38.
		bodyHeight = (titleLines.length * AppUtils.getFontLineHeight(MainCanvas2.headerFont) //
				+ 2 * MainCanvas2.spacingMedium);

		// Side panel wrapping and height.
		if (hasSidePanel) {
			// The side text is JJMIDlet.configTitle, not the item title. It wraps in the screen
			// width minus unitLarge on each side, minus the icon width and marginLarge when an
			// icon exists.
			sideLines = AppUtils.wrapText(JJMIDlet.configTitle,
							MainCanvas2.footerFont,
							MainCanvas2.screenWidth
									- (JJMIDlet.iconImage != null ?
											(JJMIDlet.iconImage.getWidth()
													+ MainCanvas2.marginLarge) : 0)
									- 2
									* MainCanvas2.unitLarge);

			// Side height is the taller of the text block and the icon, plus spacingSmall: 3 lines
			// of 12 px against a 40 px icon give 40 + spacingSmall. Without a side panel,
			// sideHeight stays 0 and sideLines stays null.
			sideHeight = ((sideLines.length * AppUtils.getFontLineHeight(MainCanvas2.footerFont) //
					> (JJMIDlet.iconImage != null ? JJMIDlet.iconImage.getHeight() : 0) //
					? sideLines.length * AppUtils.getFontLineHeight(MainCanvas2.footerFont) //
					: (JJMIDlet.iconImage != null ? JJMIDlet.iconImage.getHeight() : 0)) //
					+ MainCanvas2.spacingSmall);
		} // if( hasSidePanel )

		// Footer text style and maximum height.
		useSmallFont = (2 * MainCanvas2.unitLarge //
				+ MainCanvas2.rowHeight //
				+ AppUtils.measureTextWidth(leftText,
						MainCanvas2.mediumFont) //
					+ AppUtils.measureTextWidth(rightText,
								MainCanvas2.mediumFont) > MainCanvas2.screenWidth);
		// The small font is used when both footer texts in the medium font, plus rowHeight and
		// unitLarge on each side, would be wider than the screen. Footer height follows the chosen
		// font, with marginSmall above and below.
		footerHeight = (AppUtils.getFontLineHeight(useSmallFont ? MainCanvas2.smallFont
				: MainCanvas2.mediumFont) + 2
				* MainCanvas2.marginSmall);

		// Vertical selector indices.
		contentY = (headerHeight + bodyHeight + sideHeight + 2
				* MainCanvas2.lineGap + MainCanvas2.iconSize);
		// The content area keeps a lineGap, an arrow of iconSize rows and another lineGap between
		// itself and both the upper sections and the footer. Example: screen 320, header 30, body
		// 40, no side, footer 20, lineGap 2, iconSize 6 give contentY 80 and contentHeight 210;
		// content ends at 290, and 290 + 2 + 6 + 2 reaches the footer at 300.
		contentHeight = (MainCanvas2.screenHeight - headerHeight
				- bodyHeight - sideHeight - footerHeight - 4
				* MainCanvas2.lineGap - 2
				* MainCanvas2.iconSize);
	} // public MenuItem( ...)

	// State changers.
	public static final void setSelectedIndex(int _index) {
		// The selection is shared by all items and is not range checked; each change triggers a
		// repaint.
		selectedIndex = _index;
		MainCanvas2.repaintScreen();
	} // public static final void setSelectedIndex( int _index )

	// State getters.
	public static final int getSelectedIndex() {
		return selectedIndex;
	} // public static final int getSelectedIndex()

	// Displayable controls.
	public final void paintHeader(Graphics _out) {
		// Draw header background.
		fillGradient(_out, 0, 0, //
				MainCanvas2.screenWidth, headerHeight, //
				MainCanvas2.headerTopColor, MainCanvas2.headerBottomColor);

		// Draw bottom header border.
		_out.setColor(MainCanvas2.headerLineColor);
		// The border sits on the header's last row, inside the gradient.
		_out.drawLine(0, headerHeight - 1, //
				MainCanvas2.screenWidth, headerHeight - 1);

		// Draw title.
		final int titleWidth =
			JJMIDlet.logoImage.getWidth() + MainCanvas2.itemHeight
					+ AppUtils.measureTextWidth(
							StringTable.getString(12),
							MainCanvas2.boldFont);
		// Logo, a gap of itemHeight and the bold text are centered as one group. Example: screen
		// 240, logo 30, gap 10, text 60 give titleWidth 100; the logo starts at 70 and the text,
		// anchored at its right edge, ends at 170.
		drawAnchoredImage(_out, JJMIDlet.logoImage, //
				(MainCanvas2.screenWidth - titleWidth) / 2, headerHeight / 2, //
				Graphics.LEFT | Graphics.VCENTER);
		drawAnchoredText(_out, MainCanvas2.brandColor, StringTable.getString(12), MainCanvas2.boldFont,
				(MainCanvas2.screenWidth + titleWidth) / 2, headerHeight / 2,
				Graphics.RIGHT | Graphics.VCENTER);
	} // public final void paintHeader( Graphics _out )

	/**
	 * Centers the text on the whole screen, not within the content area, and ignores the header
	 * and footer.
	 */
	public static final void paintCenteredText( //
			Graphics _out, //
			String _text //
	) {
		// Wrap and center text.
		String[] lines =
				AppUtils.wrapText(_text,
						MainCanvas2.largeFont, //
						MainCanvas2.screenWidth
								- 2
								* MainCanvas2.unitLarge);
		// Top of the block so that it is vertically centered: 4 lines of 20 px on a 320 px screen
		// start at 120. A block taller than the screen gives a negative start.
		int y = ((MainCanvas2.screenHeight - lines.length
				* AppUtils.getFontLineHeight(MainCanvas2.largeFont)) / 2);

		// Draw lines vertically centered.
		for (int indx = 0; indx < lines.length; ++indx) {
			drawAnchoredText(_out, MainCanvas2.messageColor,
				lines[indx], //
				MainCanvas2.largeFont, //
				MainCanvas2.screenWidth / 2, y, //
				Graphics.HCENTER | Graphics.TOP);
			y += AppUtils.getFontLineHeight(MainCanvas2.largeFont);
		} // Draw each line.
	} // public static final void paintCenteredText( Graphics _out, String _text )

	public final void paintBody(Graphics _out) {
		// Fill complete body background.
		_out.setColor(MainCanvas2.bodyColor);
		// The upper half is painted over this full fill, so the two fills must stay in this order.
		_out.fillRect(0, headerHeight, //
				MainCanvas2.screenWidth, bodyHeight);

		// Fill upper half of body background.
		_out.setColor(MainCanvas2.bodyUpperColor);
		_out.fillRect(0, headerHeight, //
				MainCanvas2.screenWidth, bodyHeight / 2);

		// Draw bottom body separator.
		_out.setColor(MainCanvas2.bodyLineColor);
		// The separator lies on the first row below the body, while the border drawn after it uses
		// the body's last row.
		_out.drawLine(0, headerHeight + bodyHeight, //
				MainCanvas2.screenWidth, headerHeight + bodyHeight);

		// Draw top and bottom body borders.
		_out.setColor(MainCanvas2.bodyBorderColor);
		_out.drawLine(0, headerHeight, //
				MainCanvas2.screenWidth, headerHeight);
		_out.drawLine(0, headerHeight + bodyHeight - 1, //
				MainCanvas2.screenWidth, headerHeight + bodyHeight - 1);

		// Paint title text.
		int y = headerHeight + MainCanvas2.spacingMedium;
		for (int indx = 0; indx < titleLines.length; ++indx) {
			drawAnchoredText(_out, MainCanvas2.titleTextColor, titleLines[indx], MainCanvas2.headerFont,
					MainCanvas2.unitLarge, y, Graphics.LEFT | Graphics.TOP);
			y += AppUtils.getFontLineHeight(MainCanvas2.headerFont);
		} // Paint each title line.
	} // public final void paintBody( Graphics _out )

	/**
	 * The side area starts at headerHeight + bodyHeight; its first spacingSmall rows stay empty
	 * and the icon is centered in the rest.
	 */
	public final void paintSide(Graphics _out) {
		// Paint side panel content.
		if (hasSidePanel) {
			// Paint side panel icon.
			if (JJMIDlet.iconImage != null) {
				drawAnchoredImage(_out, JJMIDlet.iconImage,
					MainCanvas2.unitLarge,
						headerHeight + bodyHeight + MainCanvas2.spacingSmall
							+ (sideHeight - MainCanvas2.spacingSmall) / 2,
							Graphics.LEFT | Graphics.VCENTER);
			} // if( iconImage != null )

			// Paint info text.
			int y = (MainCanvas2.spacingSmall + (sideHeight //
					- MainCanvas2.spacingSmall - sideLines.length
							* AppUtils.getFontLineHeight(MainCanvas2.footerFont)) / 2);
			// y is measured from the side area's top and centers the text in the rows below
			// spacingSmall: sideHeight 44, spacingSmall 4 and 2 lines of 12 px give 4 + (40 - 24)
			// / 2 = 12. Text starts after the icon and marginLarge when an icon exists.
			for (int indx = 0; indx < sideLines.length; ++indx) {
				drawAnchoredText(_out, //
						MainCanvas2.sideTextColor, //
						sideLines[indx], //
						MainCanvas2.footerFont, //
						MainCanvas2.unitLarge //
								+ (JJMIDlet.iconImage != null ? JJMIDlet.iconImage.getWidth()
										+ MainCanvas2.marginLarge : 0), //
						headerHeight + bodyHeight + y, //
						Graphics.LEFT | Graphics.TOP);
				y += AppUtils.getFontLineHeight(MainCanvas2.footerFont);
			} // Paint each line of info.
		} // if( hasSidePanel )
	} // public final void paintSide( Graphics _out )

	/**
	 * Uses the same font choice as footerHeight, so both texts fit the computed height; the right
	 * text is anchored at its right edge, unitLarge from the screen edge.
	 */
	public final void paintFooter(Graphics _out) {
		// Paint gradient background.
		fillGradient(_out, 0, MainCanvas2.screenHeight - footerHeight, //
				MainCanvas2.screenWidth, footerHeight, //
				MainCanvas2.footerTopColor, MainCanvas2.footerBottomColor);

		// Paint upper footer border.
		_out.setColor(MainCanvas2.footerLineColor);
		_out.drawLine(0, MainCanvas2.screenHeight - footerHeight, //
				MainCanvas2.screenWidth, MainCanvas2.screenHeight - footerHeight);

		// Paint left footer text.
		drawAnchoredText(_out, MainCanvas2.footerTextColor, leftText,
			useSmallFont ? MainCanvas2.smallFont
					: MainCanvas2.mediumFont,
						MainCanvas2.unitLarge, (MainCanvas2.screenHeight - footerHeight + MainCanvas2.marginSmall),
						Graphics.LEFT | Graphics.TOP);

		// Paint right footer text.
		drawAnchoredText(_out, MainCanvas2.footerTextColor, rightText,
			useSmallFont ? MainCanvas2.smallFont
					: MainCanvas2.mediumFont,
						MainCanvas2.screenWidth - MainCanvas2.unitLarge, (MainCanvas2.screenHeight - footerHeight + MainCanvas2.marginSmall),
						Graphics.RIGHT | Graphics.TOP);
	} // public final void paintFooter( Graphics _out )

	/**
	 * Only for options items, since optionList is null otherwise. When every option is empty,
	 * neither arrows nor options are drawn. The up arrow shows while the selection is above
	 * firstIndex, the down arrow while it is below lastIndex.
	 */
	public final void paintList(Graphics _out) {
		// Check preconditions.
		if (optionList.allEmpty) {
			// Don't paint anything at all.
			return;
		}

		// Up and down arrows.
		paintScrollArrows(_out, optionList.selected > optionList.firstIndex, //
				optionList.selected < optionList.lastIndex, contentY, contentHeight);

		// The arrows are drawn before this clip is set because they lie outside the content area
		// and would be cut off.
		_out.setClip(0, contentY, MainCanvas2.screenWidth, contentHeight);
		// Calculate top paint position.
		int y = optionList.centerYs[optionList.selected];
		// Content smaller than visible part...
		if (optionList.totalHeight <= contentHeight) {
			// ... place content directly under header.
			y = contentY;
		} else {
			// ...center selected item.
			y = (contentY - optionList.centerYs[optionList.selected] + contentHeight / 2);

			// Keep the scroll position within the content.
			if (y > contentY) {
				// The list top may not sit below contentY, which would leave a gap above the first
				// option.
				y = contentY;
			} else if (y < contentY + contentHeight
					- optionList.totalHeight) {
				// Nor may the list end above the bottom of the content area. Example: contentY 80,
				// contentHeight 200, totalHeight 500 and a selected center at 450 give 80 - 450 +
				// 100 = -270, below the limit 80 + 200 - 500 = -220, so y becomes -220.
				y = contentY + contentHeight
						- optionList.totalHeight;
			} // else -> valid scroll position
		} // if( totalHeight <= contentHeight )

		// Now paint all options.
		for (int indx = 0; indx < optionList.labels.length; ++indx) {
			// Ensure empty options will not be drawn.
			if (optionList.labels[indx].equals("empty")) {
				// Do not paint this option.
				continue;
			} // if( labels[indx].equals( "empty" ) )

			// Draw icon in front of the option it belongs to.
			if ((optionList.icon != null)
					&& (optionList.iconIndex == indx)) {
				// The icon sits above the option at iconIndex and pushes it down by icon height
				// plus marginTiny. An option labelled "empty" is skipped before this point, taking
				// no space and drawing no icon.
				drawAnchoredImage(_out, optionList.icon, 0, y, Graphics.TOP
						| Graphics.LEFT);
				y += optionList.icon.getHeight()
						+ MainCanvas2.marginTiny;
			} // if( icon != null && iconIndx == indx )

			// Selected option background.
			if (optionList.selected == indx) {
				_out.setColor(MainCanvas2.selectionMiddleColor);
				// Solid fill first, then two gradients into the middle color. With an odd height
				// the gradients leave the middle row to this fill: height 25 gives gradient rows 0
				// to 11 and 13 to 24, and row 12 keeps the solid color.
				_out.fillRect(0, y, //
						MainCanvas2.screenWidth, optionList.blockHeights[indx]);

				// Fade box color in/out vertically.
				// Fading in upper half.
				fillGradient(_out, 0, y, MainCanvas2.screenWidth,
					optionList.blockHeights[indx] / 2,
						MainCanvas2.selectionTopColor, MainCanvas2.selectionMiddleColor);

				// Fading out lower half.
				fillGradient(_out, 0, y + optionList.blockHeights[indx] //
						- optionList.blockHeights[indx] / 2, //
						MainCanvas2.screenWidth, optionList.blockHeights[indx] / 2,
						MainCanvas2.selectionMiddleColor, MainCanvas2.selectionBottomColor);
			} // if( selected == indx )

			// Text color depends on whether the option is selected.
			int color = MainCanvas2.optionColor;

			// Option description if any.
			if (optionList.descriptions != null) {
				if (optionList.selected == indx) {
					// Focused variant.
					color = MainCanvas2.focusedOptionColor;
				} // if focused.
				// The description is right-aligned on the option's first line, at the same y as
				// the label's first line.
				drawAnchoredText(
					_out,
						color, //
						optionList.descriptions[indx], //
						MainCanvas2.largeFont, //
						MainCanvas2.screenWidth
								- MainCanvas2.unitLarge, //
						y, //
						Graphics.RIGHT | Graphics.TOP);
			} // if( descriptions != null )

			// Repeated so the label gets the focused color even when there are no descriptions.
			if (optionList.selected == indx) {
				// Focused variant.
				color = MainCanvas2.focusedOptionColor;
			} // if( selected == indx )

			// Print wrapped lines of current option.
			for (int line = 0; line < optionList.wrappedLines[indx].length; ++line) {
				drawAnchoredText(_out, //
						color, //
						optionList.wrappedLines[indx][line], //
						MainCanvas2.largeFont, //
						MainCanvas2.unitLarge, //
						y, //
						Graphics.LEFT | Graphics.TOP);
				y += AppUtils.getFontLineHeight(MainCanvas2.largeFont);
			} // for( line )

			// Increase paint offset to next option.
			if (indx < optionList.labels.length - 1) {
				// marginTiny separates options but is not added after the last one.
				y += MainCanvas2.marginTiny;
			} // if( indx < labels.length - 1 )

		} // for( indx )
			// Release clipping area.
		_out.setClip(0, 0, MainCanvas2.screenWidth, MainCanvas2.screenHeight);
	} // public final void paintList( Graphics _out )

	/**
	 * Only for text items, since textPanel is null otherwise. A negative scrollOffset moves the
	 * text up; lines are spaced by one line height plus marginTiny.
	 */
	public final void paintText(Graphics _out) {
		// Setup clipping mask.
		_out.setClip(0, contentY, MainCanvas2.screenWidth, contentHeight);
		// Drawing text block.
		int y = contentY + textPanel.scrollOffset;
		// Printing complete text block.
		for (int i = 0; i < textPanel.lines.length; ++i) {
			drawAnchoredText(_out, //
					MainCanvas2.panelTextColor, //
					textPanel.lines[i], //
					MainCanvas2.largeFont, //
					MainCanvas2.unitLarge, //
					y, //
					Graphics.LEFT | Graphics.TOP);
			y += AppUtils.getFontLineHeight(MainCanvas2.largeFont)
					+ MainCanvas2.marginTiny;
		} // for( i )
		// The clip is reset before the arrows, which lie outside the content area.
		_out.setClip(0, 0, MainCanvas2.screenWidth, MainCanvas2.screenHeight);
		// Arrows appear only when the text is taller than the area. The up arrow shows while
		// scrolled down, the down arrow until the offset reaches contentHeight - textHeight: with
		// 200 and 350, the last position is -150.
		if (textPanel.textHeight > contentHeight) {
			paintScrollArrows(_out,
				textPanel.scrollOffset < 0, //
					textPanel.scrollOffset > (contentHeight - textPanel.textHeight), //
					contentY, contentHeight);
		} // if( textHeight > contentHeight )
	} // public final void paintText( Graphics _out )

	/**
	 * Draws triangles of iconSize rows, one lineGap outside the area given by top and height; row
	 * i spans 2i + 1 pixels around the screen center, so iconSize 6 gives widths 1 to 11. The up
	 * arrow's tip is at top - lineGap - iconSize; the down arrow's tip is at top + height +
	 * lineGap + iconSize - 1.
	 */
	private final static void paintScrollArrows(Graphics _out, boolean showUp,
			boolean showDown, int top, int height) {
		// Draw up arrow for long text.
		_out.setColor(MainCanvas2.arrowColor);
		if (showUp) {
			for (int i = 0; i < MainCanvas2.iconSize; ++i)
				_out.drawLine( //
					MainCanvas2.screenWidth / 2 - i,
						top - MainCanvas2.lineGap - MainCanvas2.iconSize + i, //
						MainCanvas2.screenWidth / 2 + i,
						top - MainCanvas2.lineGap - MainCanvas2.iconSize + i);
		} // if( showUp )

		// Draw down arrow for long text.
		if (showDown) {
			for (int i = 0; i < MainCanvas2.iconSize; ++i)
				_out.drawLine(
						MainCanvas2.screenWidth / 2 - i,
							top + height + MainCanvas2.lineGap + MainCanvas2.iconSize - 1
									- i,
									MainCanvas2.screenWidth / 2 + i,
									top + height + MainCanvas2.lineGap + MainCanvas2.iconSize - 1
									- i);
		} // if( showDown )
	} // private static final void paintScrollArrows( Graphics _out, boolean showUp, boolean showDown, int top, int height )

	/**
	 * Repositions the standard anchor points to LEFT + TOP.
	 * 
	 * @param g
	 *            The Graphics object for drawing.
	 * @param c
	 *            The color.
	 * @param rhs
	 *            The text to draw.
	 * @param myFont
	 *            The font.
	 * @param x
	 *            The horizontal anchor position (in relation to the anchor
	 *            point below).
	 * @param y
	 *            The vertical anchor position (in relation to the anchor point
	 *            below).
	 * @param accOffset
	 *            The anchor point according to the API; the position is
	 *            corrected for drawing with LEFT + TOP.
	 */
	public final static void drawAnchoredText(//
			final Graphics g, //
			final int c, //
			final String rhs, //
			final Font myFont, //
			int x, //
			int y, //
			final int accOffset //
	) {
		// Define base width and height.
		final int w = AppUtils.measureTextWidth(rhs, myFont);
		// MIDP's drawString does not accept VCENTER, so every anchor is turned into a LEFT | TOP
		// offset here. Example: RIGHT at x 200 with text 50 px wide draws from x 150. Flags other
		// than HCENTER, RIGHT, VCENTER and BOTTOM cause no shift.
		final int h = AppUtils.getFontLineHeight(myFont);
		// Anchor point according to hierarchy.
		if ((accOffset & Graphics.HCENTER) != 0) {
			x -= w / 2;
		} // if center anchor
		if ((accOffset & Graphics.RIGHT) != 0) {
			x -= w; // Right anchor.
		}
		// Anchor point according to hierarchy.
		if ((accOffset & Graphics.VCENTER) != 0) {
			y -= h / 2;
		} // if center anchor
		if ((accOffset & Graphics.BOTTOM) != 0) {
			y -= h; // Bottom anchor.
		}
		// Paint using corrected anchor point.
		g.setFont(myFont);
		g.setColor(c);
		g.drawString(rhs, x, y, Graphics.LEFT | Graphics.TOP);
	} // public final static void drawAnchoredText(...)

	/**
	 * Repositions the standard anchor points to LEFT + TOP.
	 * 
	 * @param g
	 *            The Graphics object for drawing.
	 * @param img
	 *            The Image object to draw.
	 * @param x
	 *            The horizontal anchor position (in relation to the anchor
	 *            point).
	 * @param y
	 *            The vertical anchor position (in relation to the anchor point).
	 * @param accOffset
	 *            The expected anchor point.
	 */
	public final static void drawAnchoredImage(//
			final Graphics g, //
			final Image img, //
			int x, //
			int y, //
			final int accOffset //
	) {
		// Define base width and height.
		final int w = img.getWidth();
		// Same conversion as drawAnchoredText; halves round down, so a 15 px image centered at x
		// 100 starts at 93.
		final int h = img.getHeight();

		// Anchor point according to hierarchy.
		if ((accOffset & Graphics.HCENTER) != 0) {
			x -= w / 2;
		} // if center anchor
		if ((accOffset & Graphics.RIGHT) != 0) {
			// Right alignment.
			x -= w;
		}

		// Anchor point according to hierarchy.
		if ((accOffset & Graphics.VCENTER) != 0) {
			y -= h / 2;
		} // if center anchor
		if ((accOffset & Graphics.BOTTOM) != 0) {
			// Bottom alignment.
			y -= h;
		}

		// Paint using corrected anchor point.
		g.drawImage(img, x, y, Graphics.LEFT | Graphics.TOP);
	} // public final static void drawAnchoredImage(...)

	// Vertical color gradient.
	public final static void fillGradient( //
			Graphics g, //
			int x, //
			int y, //
			int w, //
			int h, //
			int c_start, //
			int c_end //
	) {
		// Filling top-to-bottom as default.
		for (int c = 0; c < h; ++c) {
			// Each channel is start + (end - start) * c / h. Rows run from 0 to h - 1, so the last
			// row stops one step short of c_end: black to blue over 4 rows gives blue 0, 63, 127,
			// 191. The shifts keep the sign, so falling channels work; alpha bits are dropped, and
			// h of 0 or less draws nothing.
			g.setColor(
						// Calculate interpolated byte.
					(((c_end & 0x00FF0000) - (c_start & 0x00FF0000) >> 16) * c / h << 16)
							// Add offset to color.
							+ (c_start & 0x00FF0000)
							// Interpolated second byte.
							+ ((((c_end & 0x0000FF00) - (c_start & 0x0000FF00) >> 8) * c
									/ h << 8) + (c_start & 0x0000FF00))
							// Last color byte.
							+ ((((c_end & 0x000000FF) - (c_start & 0x000000FF) >> 0) * c
									/ h << 0) + (c_start & 0x000000FF)));
			// x + w - 1 makes each line exactly w pixels wide.
			g.drawLine(x, y + c, x + w - 1, y + c);
		} // for( int c = 0; c < h; ++c )
	} // public final static void fillGradient( Graphics g, int x, int y, int w, int h, int c_start, int c_end )

	/**
	 * Rebuilds every item so the layout follows new screen metrics or strings. items must already
	 * be set by initItems.
	 */
	public static final void refreshAll() {
		// Each item has to be reinstated.
		for (int c = 0; c < items.length; ++c) {
			refreshItem(c);
		} // for( int c = 0; c < items.length; ++c )
	} // public static final void refreshAll()

	/**
	 * Builds a new item from the old one's fields, recomputing all wrapping and heights. Option
	 * data is passed on only for options items and text only for text items; items[c] is replaced,
	 * so references to the old object no longer reach the menu.
	 */
	public final static void refreshItem(int c) {
		// Rebuild current MenuItem object.
		items[c] = new MenuItem(items[c].type, items[c].title,
				items[c].leftText, items[c].rightText,
				// Option list labels, if not text panel.
				items[c].type == TYPE_OPTIONS ? items[c].optionList.labels
						: null,
				// Option list descriptions, if not text panel.
				items[c].type == TYPE_OPTIONS ? items[c].optionList.descriptions
						: null,
				// Option list icon, if not text panel.
				items[c].type == TYPE_OPTIONS ? items[c].optionList.icon
						: null,
				// Option list icon index, if not text panel.
				items[c].type == TYPE_OPTIONS ? items[c].optionList.iconIndex
						: 0,
				// Option list keys, if not text panel.
				items[c].type == TYPE_OPTIONS ? items[c].optionList.extras
						: null,
				// Text panel content, if not option list.
				items[c].type == TYPE_TEXT ? items[c].textPanel.text : null,
				items[c].hasSidePanel, items[c].iconId, items[c].mode,
				items[c].enabled);
	} // public final static void refreshItem( int c )

	/**
	 * indx picks one of five label sets for item 1; other values change nothing. Only labels 0 to
	 * 2 of item 1 change, and item 1 itself is not rebuilt. A label of "empty" hides that option
	 * in paintList.
	 */
	public final static void updateItemText(final int indx) {
		switch (indx) {
			case 0: {
				items[1].optionList.labels[0] = StringTable
						.getString(23); // .getString( 23 )
				items[1].optionList.labels[1] = StringTable
						.getString(24); // .getString( 24 )
				items[1].optionList.labels[2] = "empty";
				break;
			} // case 0:

			// This is the same label that initItems gives option 0 of item 1.
			case 1: {
				// New labels.
				items[1].optionList.labels[0] = StringTable //
				.getString(23) + " (" + JJMIDlet.settingSix + " " + StringTable.getString(15) + ")"; // .getString( 23 )
				items[1].optionList.labels[1] = StringTable //
				.getString(24); // .getString( 24 )
				items[1].optionList.labels[2] = "empty";
				break;
			} // case 1:

			case 2: {
				// New labels.
				items[1].optionList.labels[0] = StringTable
						.getString(22); // .getString( 22 )
				items[1].optionList.labels[1] = "empty";
				items[1].optionList.labels[2] = StringTable
						.getString(27); // .getString( 27 )

				// Retrieve stored rental start date.
				final long start = RecordStorage.readLong( //
						1 //
				);

				// Retrieve stored rental end date.
				final long end = RecordStorage.readLong( //
						2 //
				);

				// Retrieve date/time pairs for the text.
				final String[] begin = AppUtils.formatDateTime(start);
				// The duration is whole days, truncated: 86400000 ms per day, so 36 hours gives 1,
				// and an end before the start gives a negative count.
				final String[] finish = AppUtils.formatDateTime(end);
				// Duration in days.
				final String rentduration = new Long(
						(end - start) / 86400000L).toString();

				// Substitute rent placeholders.
				String content = AppUtils.replaceAll( //
						AppUtils.replaceAll( //
								AppUtils.replaceAll( //
										AppUtils.replaceAll( //
												AppUtils.replaceAll(
														// Template text.
														StringTable.getString(68),
														"{beginrentdate}",
														begin[0]), //
														"{beginrenttime}",
														begin[1]), //
												"{rentduration}",
												rentduration), //
										"{endrentdate}", finish[0]), //
								"{endrenttime}", finish[1]);

				// Save modified text.
				items[9].textPanel.text = content;
				// The new text reaches the screen only through this rebuild, which wraps
				// textPanel.text again in a new WrappedText.
				refreshItem(9);
				break;
			} // case 2:

			case 3: {
				// New labels.
				items[1].optionList.labels[0] = StringTable
						.getString(22); // .getString( 22 )
				items[1].optionList.labels[1] = "empty";
				items[1].optionList.labels[2] = StringTable
						.getString(27); // .getString( 27 )
				break;
			} // case 3:

			case 4: {
				// New labels.
				items[1].optionList.labels[0] = StringTable
						.getString(22); // .getString( 22 )
				items[1].optionList.labels[1] = "empty";
				items[1].optionList.labels[2] = StringTable
						.getString(27); // .getString( 27 )

				// Retrieve stored subscription start date.
				final long start = RecordStorage.readLong( //
						1 //
				);

				// Retrieve stored subscription renewal date.
				final long end = RecordStorage.readLong( //
						2 //
				);

				// Retrieve date/time pairs for the text.
				final String[] begin = AppUtils.formatDateTime(start);
				// Reads the same records 1 and 2 as case 2; this template also takes the days per
				// period from settingFive and the price with the currency string.
				final String[] finish = AppUtils.formatDateTime(end);
				String content = AppUtils.replaceAll( //
						AppUtils.replaceAll( //
								AppUtils.replaceAll( //
										AppUtils.replaceAll( //
												AppUtils.replaceAll(
														AppUtils.replaceAll(
																AppUtils.replaceAll(
																		// Template text.
																		StringTable
																				.getString(71),
																		"{beginabodate}",
																		begin[0]), //
																"{beginabotime}",
																begin[1]), //
																"{renewabodate}",
																finish[0]), //
																"{renewabotime}",
																finish[1]), //
																"{daysperabo}",
																new Integer(JJMIDlet.settingFive)
																		.toString()), //
																"{currency}",
																StringTable.getString(14)), //
																"{price}",
																AppUtils.formatPrice(JJMIDlet.settingThree));

				// Save modified text.
				items[10].textPanel.text = content;
				// Rebuilt for the same reason as item 9.
				refreshItem(10);
				break;
			} // case 4:
		} // switch( indx )
	} // public final static void updateItemText( final int indx )

	// Menu state members.
	private static int selectedIndex = -1;

	// Menu state and resources.
	public static MenuItem[] items = null;
	public static int itemCount = 0;

	// The screen that task 21 (retry on the network error screen 7) returns to.
	public static int fallbackScreen = 1;

	// Option menus.
	private static final int TYPE_OPTIONS = 0;
	/**
	 * Types are 0 and 1; the constructor builds no panel for any other value.
	 */
	private static final int TYPE_TEXT = TYPE_OPTIONS + 1;

	// View mode index.
	public int type = TYPE_OPTIONS;
	public String title = null;
	public String leftText = null;
	public String rightText = null;
	public ItemList optionList = null;
	public WrappedText textPanel = null;
	public boolean hasSidePanel = false;
	public boolean useSmallFont = false;
	/**
	 * iconId, mode and enabled are not read by the painting code here; they are kept so
	 * refreshItem can pass them back to the constructor.
	 */
	public int iconId = 0;
	public int mode = 0;
	public boolean enabled = false;
	public String[] titleLines = null;
	public String[] sideLines = null;

	// Vertical variables.
	public int headerHeight = 0;
	public int bodyHeight = 0;
	public int footerHeight = 0;
	public int sideHeight = 0;
	public int contentY = 0;
	public int contentHeight = 0;

	/**
	 * Array position is the item index used elsewhere: updateItemText writes items[1], items[9]
	 * and items[10] by number, so entries must not be reordered. Constructor arguments run type,
	 * title, left and right footer text, option data, text content, side panel, footer icon index,
	 * flags, enabled. MainCanvas2 metrics, StringTable and JJMIDlet images must be ready first.
	 */
	public static final void initItems() {
		items = new MenuItem[] { //

		new MenuItem( //
						MenuItem.TYPE_TEXT, //
						// Description.
						StringTable.getString(28), //
						// Footer text.
								StringTable.getString(29), //
								"", //
								// Text panel content.
								null, null, null, 0, null, //
								StringTable.getString(30), //
								// Mode flags.
								false, //
								9, //
								0, true), //

				new MenuItem(
						MenuItem.TYPE_OPTIONS, //
						// View description.
						StringTable.getString(19), //
						// Footer texts.
								StringTable.getString(20),
								StringTable.getString(21),
								// Option labels.
								new String[] {
										StringTable.getString(23) + " ("
												+ JJMIDlet.settingSix + " "
												+ StringTable.getString(15) + ")",
										StringTable.getString(24),
										"empty",
										StringTable.getString(25),
										StringTable.getString(26),
										"empty"
								}, // .getString( 23|24|25|26 )
								null, // no description
								JJMIDlet.promoImage, 5, // opts icon
								new int[] { // Option keys.
								11, 12, 13, 8, 14, 15
								}, null, // other panel content
								// Mode flags.
								true, 0, 1, true),

				new MenuItem(
						MenuItem.TYPE_TEXT, //
						// View description.
						StringTable.getString(31), //
						// Footer texts.
								StringTable.getString(32),
								StringTable.getString(33),
								null, null, null, 0, null, // no option menu
								StringTable.getString(34),
								// Mode flags.
								false, 2, 4, true),

				new MenuItem(
						MenuItem.TYPE_OPTIONS, // View description.
						StringTable.getString(40), // Footer texts.
								StringTable.getString(41),
								StringTable.getString(42), new String[] { "",
										"",
										""
								}, new String[] { "",
										"",
										""
								}, null, 0, new int[] { 17, 18, 19
								}, null, // no text panel
								// Mode flags.
								true, 0, 4, true), //

				new MenuItem(
				MenuItem.TYPE_TEXT, // View description.
						StringTable.getString(47), // Footer texts.
						StringTable.getString(48),
								StringTable.getString(49), null, null, null, 0, null, // no
																						// option
																						// menu
								StringTable.getString(50),
								// Mode flags.
								false, 5, 4, true), //

				new MenuItem(
						MenuItem.TYPE_TEXT, // View description.
						StringTable.getString(51), // Footer texts.
								StringTable.getString(52),
								StringTable.getString(53), null, null, null, 0, null, // no
																						// option
																						// menu
								StringTable.getString(54),
								// Mode flags.
								false, 6, 4, true), //

				new MenuItem(
						MenuItem.TYPE_TEXT, // View description.
						StringTable.getString(55), // Footer texts.
								StringTable.getString(56),
								StringTable.getString(57), null, null, null, 0, null, // no
																						// option
																						// menu
								StringTable.getString(58),
								// Mode flags.
								false, 7, 4, true), //

				new MenuItem(
						MenuItem.TYPE_TEXT, // View description.
						StringTable.getString(59), // Footer texts.
								StringTable.getString(60),
								StringTable.getString(61), null, null, null, 0, null, // no
																						// option
																						// menu
								StringTable.getString(62),
								// Mode flags.
								false, 21, 1, true), //

				new MenuItem(
						MenuItem.TYPE_TEXT, // View description.
						StringTable.getString(63), // Footer texts.
								StringTable.getString(64),
								"", null, null, null, 0, null, // no option menu
								StringTable.getString(65),
								// Mode flags.
								false, 4, 0, true), //

				new MenuItem(
						MenuItem.TYPE_TEXT, // View description.
						StringTable.getString(66), // Footer texts.
								StringTable.getString(67),
								"", null, null, null, 0, null, // no option menu
								"",
								// Mode flags.
								false, 4, 0, true), //

				new MenuItem(
						MenuItem.TYPE_TEXT, // View description.
						StringTable.getString(69), // Footer texts.
								StringTable.getString(70),
								"", null, null, null, 0, null, // no option menu
								"",// Overwritten by updateItemText().
								// Mode flags.
								false, 4, 0, true), //

				new MenuItem(
						MenuItem.TYPE_TEXT, // View description.
						StringTable.getString(72), // Footer texts.
								StringTable.getString(73),
								"", null, null, null, 0, null, // no option menu
								StringTable.getString(74),
								// Mode flags.
								false, 4, 0, true), //

				new MenuItem(
						MenuItem.TYPE_TEXT, // View description.
						StringTable.getString(75), // Footer texts.
								StringTable.getString(76),
								"", null, null, null, 0, null, // no option menu
								StringTable.getString(77),
								// Mode flags.
								false, 4, 0, true), //

				new MenuItem(
		MenuItem.TYPE_TEXT, // View description.
						StringTable.getString(78), // Footer texts.
						StringTable.getString(79),
								StringTable.getString(80), null, null, null, 0, null, // no
																						// option
																						// menu
								StringTable.getString(81),
								// Mode flags.
								false, 10, 3, false), //

				new MenuItem(
						MenuItem.TYPE_TEXT, // View description.
						StringTable.getString(82), // Footer texts.
								StringTable.getString(83),
								"", null, null, null, 0, null, // no option menu
								StringTable.getString(84),
								// Mode flags.
								false, 8, 0, true), //

				new MenuItem(
						MenuItem.TYPE_TEXT, // View description.
						StringTable.getString(85), // Footer texts.
								StringTable.getString(86),
								"", null, null, null, 0, null, // no option menu
								StringTable.getString(87),
								// Mode flags.
								false, 8, 0, true), //

				new MenuItem(
						MenuItem.TYPE_TEXT, // View description.
						StringTable.getString(88), // Footer texts.
								StringTable.getString(89),
								StringTable.getString(90), null, null, null, 0, null, // no
																						// option
																						// menu
								StringTable.getString(91),
								// Mode flags.
								false, 22, 1, true), //

				new MenuItem(
						MenuItem.TYPE_TEXT, // View description.
						StringTable.getString(92), // Footer texts.
								StringTable.getString(93),
								"", null, null, null, 0, null, // no option menu
								StringTable.getString(94),
								// Mode flags.
								false, 4, 0, true), //

				new MenuItem(
						MenuItem.TYPE_TEXT, // View description.
						StringTable.getString(95), // Footer texts.
								"",
								StringTable.getString(96), null, null, null, 0, null, // no
																						// option
																						// menu
								StringTable.getString(97),
								// Mode flags.
								false, 0, 1, true), //

				new MenuItem(
						MenuItem.TYPE_TEXT, // View description.
						StringTable.getString(98), // Footer texts.
								StringTable.getString(99),
								"", null, null, null, 0, null, // no option menu
								"",
								// Mode flags.
								false, 20, 0, true), //

				new MenuItem(
						MenuItem.TYPE_TEXT, // View description.
						StringTable.getString(101), // Footer texts.
								StringTable.getString(102),
								"", null, null, null, 0, null, // no option menu
								StringTable.getString(103),
								// Mode flags.
								false, 4, 0, true), //

				new MenuItem(
						MenuItem.TYPE_TEXT, // View description.
						StringTable.getString(104), // Footer texts.
								StringTable.getString(105),
								StringTable.getString(106), null, null, null, 0, null, // no
																						// option
																						// menu
								StringTable.getString(107),
								// Mode flags.
								false, 10, 3, false) //
				}; // items = new MenuItem[] {
	} // public static final void initItems()
} // public class MenuItem
