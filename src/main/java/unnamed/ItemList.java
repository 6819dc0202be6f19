/*
 * Lays out a vertical list of labels for drawing and tracks which entry is selected. Labels equal
 * to "empty" are placeholders: they get no wrapped lines, height or position, and selection skips
 * them. The constructor wraps each real label to the width left after margins and the optional
 * description. It then stacks the blocks, recording each block's height and vertical centre and
 * the list's total height. selectNext and selectPrevious move the selection and repaint, wrapping
 * around at either end.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class ItemList {
  public String[] labels = null;
  public String[] descriptions = null;
  public String[][] wrappedLines = null;
  public int[] centerYs = null;
  public int[] blockHeights = null;
  public int[] extras = null;
  public int selected = 0;
  public Image icon = null;
  public int iconIndex = 0;
  public int totalHeight = 0;
  /**
   * Set when every label is "empty"; selected then stays 0.
   */
  public boolean allEmpty = false;
  /**
   * Index of the first non-placeholder label; equals labels.length when all are placeholders.
   */
  public int firstIndex = 0;
  /**
   * Index of the last non-placeholder label; -1 when all are placeholders.
   */
  public int lastIndex = 0;

  public ItemList(String[] labels, String[] descriptions, Image icon, int iconIndex, int[] extras) {
    this.labels = labels;
    this.descriptions = descriptions;
    this.icon = icon;
    this.iconIndex = iconIndex;
    this.extras = extras;
    this.centerYs = new int[this.labels.length];
    this.wrappedLines = new String[this.labels.length][];
    this.blockHeights = new int[this.labels.length];
    this.firstIndex = 0;

    while (this.firstIndex < this.labels.length && this.labels[this.firstIndex].equals("empty")) {
      ++this.firstIndex;
    }

    this.lastIndex = this.labels.length - 1;

    while (this.lastIndex >= 0 && this.labels[this.lastIndex].equals("empty")) {
      --this.lastIndex;
    }

    if (this.firstIndex < this.labels.length) {
      this.selected = this.firstIndex;
    } else {
      this.allEmpty = true;
    }

    for (int i = 0; i < this.labels.length; ++i) {
      if (!this.labels[i].equals("empty")) {
        if (icon != null && iconIndex == i) {
          // The icon height plus a margin is reserved just before the item at iconIndex.
          this.totalHeight += icon.getHeight() + MainCanvas2.marginTiny;
        }

        // The wrap width is the screen width minus two unitLarge margins, and minus this item's
        // description width plus spacingLarge when descriptions are given.
        this.wrappedLines[i] = AppUtils.wrapText(this.labels[i], MainCanvas2.largeFont, MainCanvas2.screenWidth - MainCanvas2.unitLarge * 2 - (this.descriptions != null ? AppUtils.measureTextWidth(this.descriptions[i], MainCanvas2.largeFont) + MainCanvas2.spacingLarge : 0));
        this.blockHeights[i] = this.wrappedLines[i].length * AppUtils.getFontLineHeight(MainCanvas2.largeFont);
        // The centre is the block's top plus half its height; e.g. a top of 40 and 2 lines of 16
        // pixels give 56.
        this.centerYs[i] = this.totalHeight + this.wrappedLines[i].length * AppUtils.getFontLineHeight(MainCanvas2.largeFont) / 2;
        this.totalHeight += this.wrappedLines[i].length * AppUtils.getFontLineHeight(MainCanvas2.largeFont);
        // A margin follows every real item except the one at the last array index, even when only
        // placeholders come after it.
        if (i < this.labels.length - 1) {
          this.totalHeight += MainCanvas2.marginTiny;
        }
      }
    }

  }

  /**
   * Moves to the next non-placeholder after the current one, wrapping to firstIndex past the end.
   */
  public final void selectNext() {
    for (int i = this.selected; ++i < this.labels.length; ) {
      if (!this.labels[i].equals("empty")) {
        this.selected = i;
        MainCanvas2.repaintScreen();
        return;
      }
    }

    this.selected = this.firstIndex;
    MainCanvas2.repaintScreen();
  }

  /**
   * Moves to the previous non-placeholder, wrapping to lastIndex before the start.
   */
  public final void selectPrevious() {
    for (int i = this.selected; --i >= 0; ) {
      if (!this.labels[i].equals("empty")) {
        this.selected = i;
        MainCanvas2.repaintScreen();
        return;
      }
    }

    this.selected = this.lastIndex;
    MainCanvas2.repaintScreen();
  }
}
