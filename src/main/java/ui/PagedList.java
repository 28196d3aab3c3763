/*
 * Pages a list of TextEntry items through a fixed-height content area. addItem appends an entry
 * and sets its text, which measures its words; layout wraps each entry, records the page it starts
 * on and counts the pages. paint walks entries from page 0 with the shared drawnPage/drawnY
 * cursor, which each drawItem advances, and stops once past the current page. Up and down flip
 * pages with wrap-around.
 */
package ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.calendar.UiTheme;

/**
 * Read-only text view that lists items of variable
 * height on paged screen
 *
 */
public final class PagedList extends FramedView {
  public TextEntry[] items;
  public int count;
  public int iconPadX = 4;
  public int iconPadY = 0;
  public int itemGap = 4;
  public int leftMargin = 0;
  public Font textFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
  public int color = 0x000000;

  protected int pageCount = 0;
  protected int currentPage = 0;

  public PagedList(UiTheme theme) { super(theme); }

  public final int getPageCount() { return pageCount; }

  protected final void setCapacity(int newCapacity) {
    if(newCapacity != capacity && newCapacity >= count) {
      TextEntry[] grownItems = new TextEntry[newCapacity];
      if(count > 0) {
        for(int index = 0; index < count; index++)
          grownItems[index] = items[index];
      }
      items = grownItems;
      capacity = newCapacity;
    }
  }

  public final int addItem(String text, Image icon) {
    TextEntry entry = new TextEntry(this);
    int index = addEntry(entry);
    entry.setContent(text, icon);
    return index;
  }

  public final int addEntry(TextEntry entry) {
    int index = count;
    if(count == capacity) ensureCapacity(index);
    items[index] = entry;
    count++;
    return index;
  }

  public final void onLayout() {
    super.onLayout();
    layout();
  }

  public final void layout() {
    for(int index = 0; index < count; index++) items[index].layoutWords();
    int rowHeight = textFont.getHeight();
    int usedHeight = 0;
    int pageIndex = 0;
    int pageLimit = contentH;
    boolean movedToNextPage = false;
    int index = 0;
    while(index < count) {
      if(movedToNextPage) {
        movedToNextPage = false;
        pageIndex++;
        usedHeight = 0;
      }
      TextEntry entry = items[index];
      if(usedHeight + entry.totalHeight > pageLimit) {
        // When less than two rows remain on a page that already has content, the entry moves whole
        // to the next page, and the loop retries the same entry.
        if(usedHeight > 0 && usedHeight + rowHeight * 2 > pageLimit) {
          movedToNextPage = true;
          continue;
        }
        entry.firstPage = pageIndex;
        // spread the entry's lines over the following pages
        int rowIndex = 0;
        int lineCount = entry.lineCount;
        int rows;
        int entryRows;
        // Otherwise the lines spill over the following pages, and usedHeight ends as the rows on
        // the last page. Example: rowHeight 20, pageLimit 100, usedHeight 60, 4 lines: 2 rows fit
        // here, 2 go to the next page, usedHeight 2*20+itemGap.
        for(pageIndex--; lineCount > 0; pageIndex++) {
          rows = (pageLimit - usedHeight) / rowHeight;
          entryRows = lineCount > rows ? rows : lineCount;
          rowIndex = entryRows;
          lineCount -= entryRows;
          usedHeight = 0;
        }
        usedHeight += rowIndex * rowHeight + itemGap;
      } else {
        entry.firstPage = pageIndex;
        usedHeight += entry.totalHeight + itemGap;
      }
      // When the trailing gap overfills a page, the next entry starts on a fresh page.
      if(usedHeight > pageLimit) {
        movedToNextPage = true;
      }
      index++;
    }
    pageCount = pageIndex + 1;
    if(pageCount < 1) pageCount = 1;
    if(currentPage >= pageCount) {
      if(pageCount > 0) currentPage = pageCount - 1;
      else currentPage = 0;
    }
    scrollBar.setPage(currentPage, pageCount);
  }

  protected final void paint(Graphics graphics) {
    super.paint(graphics);
    if(count == 0) return;
    // The cursor restarts at page 0 on each paint, and font and colour are reset per item because
    // an entry may set its own.
    drawnPage = 0;
    drawnY = 0;
    for(int index = 0; index < count; index++) {
      graphics.setFont(textFont);
      graphics.setColor(color);
      items[index].drawItem(graphics);
      if(drawnPage > currentPage) break;
    }
  }

  /**
   * Cursor shared with TextEntry.drawItem while painting: the page and the y offset where the next
   * item starts.
   */
  public int drawnPage = 0;
  public int drawnY = 0;

  private void setCurrentPage(int value) {
    if(value >= 0 && value < pageCount) {
      currentPage = value;
      scrollBar.setPage(currentPage, pageCount);
      repaint();
    }
  }

  public final void keyRepeated(int keyCode) {
    keyPressed(keyCode);
  }

  protected final void keyPressed(int keyCode) {
    if(translateKey(keyCode) >= 0) return;
    int action = getGameAction(keyCode);
    int delta = 0;
    switch(action) {
    case Canvas.UP:
      delta = -1;
      break;
    case Canvas.DOWN:
      delta = 1;
      break;
    }
    // Up from the first page goes to the last, and down from the last goes to the first; other
    // keys keep the page but still repaint.
    int pageIndex = currentPage + delta;
    if(pageIndex < 0) {
      pageIndex = pageCount - 1;
    } else if(pageIndex == pageCount) {
      pageIndex = 0;
    }
    setCurrentPage(pageIndex);
  }
}
