/*
 * Shows GridCells as a circular scrolling list whose rows carry digit badges. addItem and layout
 * passes run relayout, which picks the label font, derives row geometry and row tops, clamps the
 * selection and wraps one-line text onto a second line. drawContent paints cell backgrounds and
 * paint draws labels over them, both walking rows from firstVisible modulo itemCount. Keys go
 * through translateKey for digit shortcuts, then up and down move the selection with wrap-around
 * and notify the midlet.
 */
package ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.calendar.UiTheme;
import unnamed.CalendarMidlet;

/**
 * Scrolling list of items. 
 * Peculiar of the look is that items 
 * have keyboard key numbers
 *
 */
public final class NumberedGrid extends FramedView {
  /**
   * Callback target for selection and menu events; while it is null, translateKey ignores digit
   * shortcuts.
   */
  protected CalendarMidlet midlet = null;
  public Image selectedBackground = null;
  public int itemCount;
  public GridCell[] cells;
  public int firstVisible;
  public int selected;
  public int linesPerItem = 2;
  public int[] rowTops;
  public int itemHeight;
  public int markWidth = -1;
  public int textX, textRight;
  protected int blockHeight;
  protected int textY;
  protected int numberX;
  protected int cellX, cellY, cellWidth, cellHeight;
  protected boolean clampScroll = true;
  public Font labelFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
  public Font selectedFont = null;
  private int fontSize = 0;
  protected boolean fontSized = false;
  public boolean wrapText = true;


  public NumberedGrid(UiTheme theme) {
    super(theme);
    relayout();
  }

  private static final int[] digitKeys = new int[]{
    '0','1','2','3','4','5','6','7','8','9'
  };

  protected final void setCapacity(int newCapacity) {
    if(newCapacity != capacity && newCapacity >= itemCount) {
      GridCell[] grownItems = new GridCell[newCapacity];
      if(itemCount > 0) {
        for(int index = 0; index < itemCount; index++) grownItems[index] = cells[index];
      }
      cells = grownItems;
      capacity = newCapacity;
    }
  }

  public final int addItem(String text, int key) { 
    return addItemWithNote(text, null, key);
  }
  
  /**
   * The cell is stored and counted before its text is set, because GridCell takes its shortcut
   * from indexOf, which returns -1 for a cell not yet stored. A null or empty note means plain
   * text.
   */
  public final int addItemWithNote(String text, String note, int key) { 
    
    int index = itemCount;
    if(itemCount == capacity) ensureCapacity(index);
    GridCell cell = new GridCell(this);
    cells[index] = cell;
    itemCount++;
    if(note != null && note.length() != 0) {
      cell.setTextWithSubtitle( text, note, key );
    }
    else
      cell.setText( text, key );
    relayout();
    return index;
  }

  public final int indexOf(GridCell item) {
    for(int index = 0; index < itemCount; index++) {
      if(cells[index] == item) return index;
    }
    return -1;
  }

  public final void onLayout() {
    super.onLayout();
    relayout();
  }

  /**
   * Derives column and row geometry for the current labelFont and reports whether a fixed sample
   * string fits between textX and textRight. The mark column starts at two digit widths and drops
   * to 0 whenever it exceeds half the content width, and is never widened again.
   */
  private boolean fitsFont() {
      int fontHeight = labelFont.getHeight();
      int fontBaselineY = labelFont.getBaselinePosition();
      int fontFigureWidth = labelFont.stringWidth("0");

      if(markWidth < 0) markWidth = fontFigureWidth * 2;
      if(contentW > 0 && markWidth > contentW / 2) {
        markWidth = 0;
      }

      textX = contentX + markWidth + fontFigureWidth;
      textRight = contentX + contentW - fontFigureWidth;

      // Row padding is twice the font's descent, at least 4: with height 20 and baseline 16,
      // spacing is 8 and two lines give itemHeight 20*2+8+1 = 49.
      int spacing = (fontHeight - fontBaselineY) * 2;
      if(spacing < 4) spacing = 4;
      itemHeight = fontHeight * linesPerItem + spacing + 1;

      numberX = -1;
      if(markWidth > 0) numberX = contentX + 1 + markWidth / 2;

      blockHeight = fontHeight * linesPerItem;

      // test to see if the width can fit
      int strlen = labelFont.stringWidth( "Set mentstru");

      if(strlen <= textRight - textX) return true;
      else return false;
  }

  /**
   * On the first call, tries UiTheme.fontSizes from the last entry down and keeps the first font
   * that fits; if none fits, labelFont ends at entry 0. fontSize is taken one entry below the
   * fitting one. Later calls only refresh geometry. Returns whole rows, e.g. contentH 200 / 49 =
   * 4.
   */
  private int computeVisibleRows() {
    if(!fontSized)
    {
      int set = 0;
      for( set = UiTheme.fontSizes.length -1; set >= 0; set-- )
      {
        labelFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, UiTheme.fontSizes[set]);
        if(fitsFont())
          break;
      }
      if(set < 0)
        {
          set = 0;
      } else if(set > 0)
          set--;
      fontSize = UiTheme.fontSizes[set];
      fontSized = true;
    }
    else
      fitsFont(); 
    return contentH / itemHeight;
  }

  public final void updateSelectedFont()
  {
      selectedFont = Font.getFont(labelFont.getFace(), labelFont.getStyle(), fontSize);
  }
  
  private void relayout() {
    if(layoutValid == false) return;
    int visibleRows = computeVisibleRows();
    int displayRows = visibleRows;
    // Never builds more rows than items. With at most one full row, one row is built and stretched
    // to contentH when under two item heights fit; with two or more, itemHeight shrinks by one
    // before leftover pixels are spread.
    if(displayRows > itemCount) displayRows = itemCount;
    else
      if(displayRows <= 1)
      {
        displayRows = 1;
        if(contentH - itemHeight < itemHeight)
          itemHeight = contentH;
    } else
    {
      itemHeight--;
    }
    
    if(displayRows > 0) {
      rowTops = new int[displayRows];
      int rowY = contentY;
      // Leftover pixels are spread over all visibleRows, not only built rows. Example: contentH
      // 200, itemHeight 48, 4 rows: remaining 200-4*49+1 = 5, itemHeight becomes 49, hiRows 5%4-1
      // = 0, so the tops sit at +0, +50, +100 and +150.
      int remaining = contentH - (visibleRows * (itemHeight + 1)) + 1;
      int hiRows = 0;
      if(visibleRows > 0) {
        itemHeight += remaining / visibleRows;
        hiRows = remaining % visibleRows - 1;
      }
      for(int index = 0; index < displayRows; index++) {
        rowTops[index] = rowY;
        rowY += itemHeight + 1;
        if(index < hiRows) rowY++;
      }
    } else {
      rowTops = null;
    }
    clampSelection();

    // move words that don't fit on the first line to the second one
    if(wrapText && linesPerItem > 1) {
      // Only one-line cells are wrapped, since a '|' or an explicit subtitle already fills line
      // two; the split falls at the last word boundary before the text overflows.
      for(int index = 0; index < itemCount; index++) {
        GridCell cell = cells[index];
        if(cell.lineCount > 1) continue;
        // split the whole text again, not what an earlier layout left on the first line
        cell.title = cell.text;
        cell.subtitle = null;
        int textLen = cell.title.length();
        int scanPos = 0;
        while(scanPos < textLen && cell.title.charAt(scanPos) == ' ') scanPos++;
        if(scanPos == textLen) continue;
        int wordStart = scanPos;
        int lastWordEnd = scanPos;
        int textWidth = 0;
        int contentW = textRight - textX;

        // Each pass measures the prefix up to the end of the next word. For "Dentist appointment",
        // where only "Dentist" fits, pass one ends at 7; pass two sets lastWordEnd 7 and wordStart
        // 8, overflows and stops.
        while(scanPos < textLen && textWidth <= contentW) {
          lastWordEnd = scanPos;
          while(scanPos < textLen && cell.title.charAt(scanPos) == ' ') {
            scanPos++;
          }
          wordStart = scanPos;
          while(scanPos < textLen && cell.title.charAt(scanPos) != ' ') {
            scanPos++;
          }
          textWidth = labelFont.stringWidth(cell.title.substring(0, scanPos));
        }
        // The text is split only if the overflowing word is not the first word, giving title
        // "Dentist" and subtitle "appointment". A single overlong word stays whole and is cut by
        // the clip in drawLabel. lineCount stays 1, so the next relayout re-splits the full text.
        if(textWidth > contentW && wordStart < textLen && wordStart > lastWordEnd) {
          cell.subtitle = cell.title.substring(wordStart);
          cell.title = cell.title.substring(0, lastWordEnd);
        }
      }
    }
  }

  private void clampSelection() {
    if(itemCount > 0) {
      if(selected < 0) selected = 0;
      if(firstVisible < 0) firstVisible = 0;
    }
    if(selected >= itemCount) selected = itemCount - 1;
    if(firstVisible >= itemCount) firstVisible = itemCount - 1;
    scrollBar.setPage(selected, itemCount);
  }

  /**
   * Frame height is the gap to the next row top minus 2, so tops 50 apart give 48; the last row
   * gets itemHeight when every item has a row, otherwise the space to the content bottom minus 1.
   */
  private int getRowSpan(int rowIndex) {
    int span = 0;
    int top = rowTops[rowIndex];
    if(rowIndex < rowTops.length - 1) span = rowTops[rowIndex + 1] - top - 1 - 1;
    else if(rowTops.length == itemCount) span = itemHeight;
    else span = contentY + contentH - top - 1;
    return span;
  }

  /**
   * Treats the list as circular. A target before firstVisible is unwrapped by adding itemCount. If
   * it then lies past the window, the window either jumps back to put the target on top
   * (distForward) or slides forward to put it at the bottom (distBackward), whichever is shorter.
   */
  private int computeFirstVisible(int itemIndex, int delta) {
    int firstVisible = this.firstVisible;
    if(itemCount <= rowTops.length) {
      firstVisible = 0;
    } else {
      int selectIndex = itemIndex;
      if(itemIndex < this.firstVisible) selectIndex = itemIndex + itemCount;
      int firstVisibleIndex = this.firstVisible;
      if(selectIndex >= firstVisibleIndex + rowTops.length) {
        // fit selected item on screen end
        int distForward = this.firstVisible - itemIndex;
        if(distForward < 0) distForward += itemCount;
        int lastVisibleIndex = this.firstVisible + rowTops.length - 1;
        int distBackward = selectIndex - lastVisibleIndex;
        // Ties follow the move direction. With 10 items, 4 rows and firstVisible 0, moving up from
        // 0 to 9 gives distances 1 and 6 and shows 9,0,1,2; moving down from 3 to 4 gives 6 and 1,
        // so firstVisible becomes 1.
        if(distForward == distBackward) distForward = distForward + delta;
        if(distForward < distBackward) {
          // scroll lines forward
          firstVisible = itemIndex;
        } else {
          // scroll lines backward
          firstVisible = (this.firstVisible + distBackward) % itemCount;
        }
      }
      if(!clampScroll && firstVisible + rowTops.length > itemCount) {
        if(itemIndex < rowTops.length) {  // still at the beginning of the loop?
          firstVisible = 0;
        } else {
          firstVisible = itemCount - rowTops.length;
        }
      }
    }
    return firstVisible;
  }

  public final void selectIndex(int value) {
    int delta = value - selected;
    moveSelection(delta);
  }

  /**
   * Steps by delta modulo itemCount, so moving up from the first item lands on the last; a zero
   * delta, or any multiple of itemCount, changes nothing.
   */
  private void moveSelection(int delta) {
    // no items no move
    if(itemCount == 0) return;
    int itemIndex = (selected + delta) % itemCount;
    if(itemIndex < 0) itemIndex += itemCount;

    // same item, no move
    if (itemIndex == selected)
      return;

    // compute first VisibleItem on the screen
    firstVisible = computeFirstVisible(itemIndex, delta);
    selected = itemIndex;

    // inform the midlet of the new selection
    if(midlet != null) 
   midlet.onSelectionChanged(this);
    
    clampSelection();
    if(isShown()) repaint();
  }
/**
 * Set the value of firstVisible
 * 
 * 
 * @see firstVisible
 */
  public final void setFirstVisible(int value) {
    if(value >= 0 && value < itemCount && value != firstVisible) {
      firstVisible = value;
      if(isShown()) repaint();
    }
  }

  /**
   * Uses the cellX..cellHeight fields that drawVisible sets just before. The selected row is
   * filled with theme colour 0, or, when selectedBackground is set, the image is tiled inside a
   * clip; disabled cells get a hatch, and the mark column is filled in the frame colour.
   */
  private void drawCellBackground(Graphics graphics, int itemIndex) {
    boolean selected = false;
    if(itemIndex == this.selected) selected = true;

    boolean enabled = cells[itemIndex].enabled;
    
    if(selected) {
      if(selectedBackground == null) {
	if(enabled)
	  graphics.setColor(theme.getColor(0));
	else
	  graphics.setColor(0xEFEFEF);
	
      graphics.fillRect(cellX, cellY, cellWidth, cellHeight);
      }
      
      if(enabled)
	graphics.setColor(theme.getColor(1));
      else
	graphics.setColor(0xDBDFDB);
    } else {
	graphics.setColor(0xDBDFDB);
    }
    graphics.drawRect(cellX, cellY, cellWidth, cellHeight);
    if(enabled == false) {
      int col = graphics.getColor();
      if(selected == true) graphics.setColor(0xd0d0d0);
      else graphics.setColor(0xe0e0e0);
      UiTheme.drawRepeatedLine(graphics, 1, 5, cellX + 1, cellY + 1, cellX + cellWidth, cellY + cellHeight);
      graphics.setColor(col);
    }

    if ( selected == true && selectedBackground != null ) {
      Image bgImage = selectedBackground;
      int cx = graphics.getClipX();
      int cy = graphics.getClipY();
      int cw = graphics.getClipWidth();
      int ch = graphics.getClipHeight();
      graphics.setClip(cellX, cellY, cellWidth, cellHeight );
      for(int drawY = 0; drawY < cellHeight; drawY += bgImage.getHeight()) {
        for(int drawX = 0; drawX < cellWidth; drawX += bgImage.getWidth()) {
          graphics.drawImage(bgImage, cellX + drawX, cellY + drawY, Graphics.TOP | Graphics.LEFT);
        }
      }
	graphics.setClip(cx, cy, cw, ch);
    }
    
    if(markWidth > 0) {
	  graphics.fillRect(cellX + 1, cellY + 1, markWidth, cellHeight - 1);
    }
  }

  /**
   * shortcut true gives the selected row's shadow colour; otherwise the label uses theme colour 2
   * when selected and black when not, with greys for disabled cells.
   */
  private void setCellColor(Graphics graphics, int itemIndex, boolean shortcut) {

    if(itemIndex == this.selected) {
      if(shortcut){
        graphics.setColor(theme.getColor(3));
      }
      else
      {
        if(cells[itemIndex].enabled)
          graphics.setColor(theme.getColor(2));
        else {
          graphics.setColor(0x808080);
        }
      }
    } else {
      if(cells[itemIndex].enabled)
        graphics.setColor(0x000000);
      else {
        graphics.setColor(0xa0a0a0);
      }
    }
  }

  private void drawCell(Graphics graphics, int itemIndex) {
    // draw the shifted shortcut copy in a particular colour
    if(itemIndex == this.selected) {
      setCellColor(graphics, itemIndex, true);
      cells[itemIndex].drawLabel(graphics, textY, numberX, 1);
    } 
    
    // draw the label in another colour
    setCellColor(graphics, itemIndex, false);
    cells[itemIndex].drawLabel(graphics, textY, numberX, 0);

  }

  private void drawVisible(Graphics graphics, boolean cells, boolean labels) {
    if(itemCount == 0) return;

    if(labels) graphics.setFont(labelFont);
      
    for(int index = 0; index < rowTops.length; index++) {
      int itemIndex = (firstVisible + index) % itemCount;
      cellX = this.contentX;
      cellY = rowTops[index]; 
      cellWidth = this.contentW - 1;
      cellHeight = getRowSpan(index);
      int textHeight = cellHeight;
      textY = cellY + (textHeight - blockHeight) / 2;
      if(cells) drawCellBackground(graphics, itemIndex);
      if(labels) drawCell(graphics, itemIndex);
    }
  }

  protected final void drawContent(Graphics graphics) {
    drawVisible(graphics, true, false);
  }

  protected final void paint(Graphics graphics) {
    super.paint(graphics);
    drawVisible(graphics, false, true);
  }

  public final void keyRepeated(int key) { keyPressed(key); }

  /**
   * A non-negative result means the key was consumed, and the frame's handler goes first. A digit
   * key selects the first cell with that shortcut and fires onMenuSelected; a digit with no match
   * or a disabled match still returns 0, so keyPressed does not treat it as a move.
   */
  public final int translateKey(int keyCode) {
    int handled = -1;
    if(keyHandler != null) {
      handled = super.translateKey(keyCode);
      if(handled >= 0) return handled;
    }

    if(midlet != null) {
      int selectIndex = -1;
      
      for(int index = 0; index < digitKeys.length; index++) {
        if(digitKeys[index] == keyCode) {
          handled = 0;
          // find item with given shortcut
          for(int itemIndex = 0; itemIndex < this.itemCount; itemIndex++) {
            if(this.cells[itemIndex].shortcut == index) {
                if (this.cells[itemIndex].enabled)
                  selectIndex = itemIndex;
                
                break;
            }
          }          
          break;
        }
      }
      if (selectIndex >= 0 ) {
        this.selectIndex(selectIndex);
        midlet.onMenuSelected(this);
        handled = keyCode;
      }
    }
    return handled;
  }

  protected final void keyPressed(int keyCode) {
    if(this.translateKey(keyCode) >= 0) return;
    int action = this.getGameAction(keyCode);
    int delta = 0;
    switch(action) {
    case Canvas.UP:
      delta = -1;
      break;
    case Canvas.DOWN:
      delta = 1;
      break;
    }
    moveSelection(delta);
  }

/**
 * Sets the value of midlet
 * 
 * 
 * @see midlet
 */
  public final void setMidlet(CalendarMidlet value) {
    midlet = value;
  }
}
