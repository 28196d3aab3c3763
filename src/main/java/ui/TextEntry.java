package ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextEntry {
  public PagedList owner;
  protected String text;
  protected Image icon;
  public int lineCount;
  public int firstPage;
  public int totalHeight;

  public TextEntry(PagedList owner) {
    this.owner = owner;
  }
  
  public final void setContent(String text, Image image) {
    if(icon == image && this.text == text) return;
    this.text = text;
    this.icon = image;
    splitWords();
  }

  public Font font = null;
  public int textColor = -1;
  public int highlightColor = -1;
  public int extraSpacing = 0;

  protected int[] segments;
  protected int segmentCount;
  protected int wordCount;

  private void splitWords() {
    segmentCount = 0;
    wordCount = 0;
    segments = null;
    if(text == null) return;
    //get length
    int length = text.length();
    // Empty text leaves segments null, so the entry gets no lines. Each word takes five ints:
    // start, length, x, width and break flag. A word needs a character plus a separator, so
    // length/2 + 1 words is the most; for example "a b c" reserves and fills 15 ints.
    if(length == 0) return;
    //alloc segments
    segments = new int[5 * (1 + length / 2)];
    //start first word
    int segment = 0;
    int newLine = 0;
    boolean startNewWord = true;
    int position = 0;
    while(position < length) {
      int startWord = position;
      //skip leading spaces
      if(startNewWord) {
        while(position < length && text.charAt(position) == ' ') position++;
        startWord = position;
        wordCount++;
        startNewWord = false;
      }
      //get chars
      char c;
      while(position < length && (c = text.charAt(position)) != ' ') {
        if(c == '|') {
          break;
        }
        position++;
      }
      if(position > startWord) {
        segments[segment + 0] = startWord;
        segments[segment + 1] = position - startWord;
        String word = text.substring(startWord, position);
        if(font != null) segments[segment + 3] = font.stringWidth(word);
        else segments[segment + 3] = owner.textFont.stringWidth(word);
        segments[segment + 2] = 0;
        // Flag 1 marks a '|' break. Several '|' in a row give one break, because the flag only
        // reaches the next word with characters.
        segments[segment + 4] = newLine;
        newLine = 0;
        segment += 5;
        segmentCount++;
      }
      //skip trailing spaces
      while(position < length && text.charAt(position) == ' ') {
        position++;
      }
      //start new word
      if(position < length && text.charAt(position) == '|') {
        position++;
        startNewWord = true;
        newLine = 1;
      }
    }
    //compact table
    if(segment < segments.length) {
      int[] trimmed = new int[segment];
      System.arraycopy(segments, 0, trimmed, 0, segment);
      segments = trimmed;
    }
  }

  public final void layoutWords() {
    lineCount = 0;
    totalHeight = 0;
    if(segments == null) return;
    //init geometry
    int rightLimit = owner.contentW - owner.leftMargin;
    int iconW = 0;
    int iconH = 0;
    if(icon != null) {
      iconW = icon.getWidth() + owner.iconPadX;
      iconH = icon.getHeight() + owner.iconPadY;
    }
    //loop over words
    int index = 0;
    int cursorX = owner.leftMargin;
    int lineHeight = owner.textFont.getHeight() + extraSpacing;
    int spaceWidth = owner.textFont.stringWidth(" ");
    boolean newLine = true;
    boolean firstInLine = false;
    while(index < segments.length) {
      // Only flag 1 forces a new line. Flag 2, left by an earlier layout, is judged again.
      int segment = index;
      //got line break?
      if(segments[segment + 4] == 1) newLine = true;
      //add line
      if(newLine) {
        //add line of text
        lineCount++;
        totalHeight += lineHeight;
        //set icon offset
        int iconOffset = 0;
        // Lines beside the icon are indented by its width, and each line uses up one lineHeight of
        // its height. A 20 px icon with 14 px lines indents two lines.
        if(iconH > 0) {
            iconH -= lineHeight;
            if(iconH < 0) iconH = 0;
            iconOffset = iconW;
        }
        newLine = false;
        firstInLine = true;
        cursorX = iconOffset + owner.leftMargin;
      }
      //check right limit
      int width = segments[segment + 3];
      //first word, or the word fits on this line
      if(firstInLine || cursorX + width <= rightLimit) {
        //set word position
        segments[segment + 2] = cursorX;
        // A word that now fits mid-line drops an old wrap mark. The first word on a line is placed
        // even when wider than the line, so the loop always advances.
        if(!firstInLine) segments[segment + 4] = 0;
        //advance
        cursorX += width + spaceWidth;
        //next word
        index += 5;
        firstInLine = false;
      } else {
        //mark the word as starting a new line
        segments[segment + 4] = 2;
        newLine = true;
      }
    }
  }

  public final void drawItem(Graphics graphics) {
    //is item visible on the page?
    int currentPage = owner.drawnPage; 
    if(currentPage > owner.currentPage) return;
    int cursorY = owner.drawnY;
    // An entry starting on a later page than the cursor begins at that page's top.
    if(currentPage < firstPage) {
      currentPage = firstPage;
      cursorY = 0;
    }
    //if is current page, draw icon
    if(icon != null && currentPage == owner.currentPage) {
      int iconX = owner.contentX;
      int iconY = owner.contentY + cursorY;
      int iconH = icon.getHeight();
      int baseline = owner.textFont.getBaselinePosition();
      // A short icon is pushed down so its bottom meets the first baseline. Baseline 13 and icon
      // 10 gives 3 px.
      if(baseline > iconH) iconY = iconY + (baseline - iconH);
      graphics.drawImage(icon, iconX, iconY, Graphics.TOP | Graphics.LEFT);
    }
    //set font
    if(font != null) graphics.setFont(font);
    //draw the text shifted by one pixel in the highlight colour
    if(highlightColor >= 0) {
      graphics.setColor(highlightColor);
      // Both passes start from the same cursor, since drawWords moves it.
      this.cursorY = cursorY;
      this.cursorPage = currentPage;
      drawWords(graphics, 1);
      graphics.setColor(owner.color);
    }
    //draw text
    if(textColor >= 0) {
      graphics.setColor(textColor);
    }
    this.cursorY = cursorY;
    this.cursorPage = currentPage;
    // cursorY ends at 0 when the entry finished at a page top, and the item gap is added only
    // otherwise.
    drawWords(graphics, 0);
    //advance position
    if(this.cursorY > 0) this.cursorY += owner.itemGap;
    owner.drawnY = this.cursorY; 
    owner.drawnPage = cursorPage;
  }

  private int cursorY;
  private int cursorPage;

  private void drawWords(Graphics graphics, int offset) {
    //init geometry
    int segment = 0;
    int bottomLimit = owner.contentH; 
    int lineHeight = graphics.getFont().getHeight() + extraSpacing;
    int cursorX = owner.contentX + owner.leftMargin;
    //no words, no line: layout gave the item no height
    if(segmentCount == 0) return;
    //draw words
    int index = 0;
    while(index <= segmentCount) {
      if(index == segmentCount || segments[segment + 4] != 0) {
        //next line
        cursorY += lineHeight;
        //next line overflows the page?
        if(cursorY + lineHeight > bottomLimit) {
          // The next line would not fit, so the cursor goes to the next page. This also happens
          // after the last line, so the following entry then starts there.
          cursorY = 0;
          //move to next page
          cursorPage++;
        }
        //end of item, no more words
        if(index == segmentCount) return;
      }
      //draw word, if is on current page 
      if(cursorPage > owner.currentPage) return;
      // Words on earlier pages are not drawn but still move the cursor.
      if(cursorPage == owner.currentPage) {
        int start = segments[segment + 0];
        int end = start + segments[segment + 1];
        graphics.drawString(
          text.substring(start, end),
          cursorX + segments[segment + 2] + offset, 
          owner.contentY + cursorY + offset, 
          Graphics.TOP | Graphics.LEFT
        );
      }
      //advance (following words)
      index++;
      segment += 5;
    }
  }
}
