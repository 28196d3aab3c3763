/*
 * Holds one NumberedGrid entry: its key value, its text split into a title and an optional second
 * line, a digit badge taken from its position, and an enabled flag. Setting text re-splits it and
 * reassigns the shortcut from the owner's indexOf, so the cell must already be stored in the
 * owner. drawLabel paints the badge and both lines inside the owner's text column.
 */
package ui;

import javax.microedition.lcdui.Graphics;

public final class GridCell {
  protected NumberedGrid owner;
  protected String text;
  protected String title;
  protected String subtitle;
  protected int lineCount = 1;
  protected boolean hasSubtitle = false;

  protected int value;

  protected String badge;
  protected int shortcut;

  public GridCell(NumberedGrid owner) {
    this.owner = owner;
  }

  public final void setText(String text, int key) {
    this.text = text;
    this.hasSubtitle = false;
    this.value = key;
    splitLines();
  }

  public final void setTextWithSubtitle(String text, String subtitle, int key) {
    this.text = text;
    this.subtitle = subtitle;
    this.hasSubtitle = true;
    this.value = key;
    splitLines();
  }
  
  /**
   * Only 0 to 9 get a badge; a cell at index 9 or later gets shortcut -1 and no badge, so it
   * cannot be picked by a digit key.
   */
  public final void setShortcut(int value) {
    if(value >= 0 && value <= 9) {
      shortcut = value;
      badge = Integer.toString(shortcut);
    } else {
      shortcut = -1;
      badge = null;
    }
  }

  public final int getValue() { return value; }

  protected boolean enabled = true;

  public final boolean isEnabled() { return enabled; }

  public final void setEnabled(boolean value) {
    if(value == enabled) return;
    enabled = value;
  }

  /**
   * A '|' splits the text: setText("Sun|Holiday", 5) gives title "Sun", subtitle "Holiday" and two
   * lines. An explicit subtitle is kept and always makes two lines, and any part after '|' is then
   * dropped.
   */
  private void splitLines() {
    // split item into title|subtitle
    char singleSeparator = '|';
    int lineSep = text.indexOf(singleSeparator); 
    if(lineSep >= 0) {
      title = text.substring(0, lineSep);
      if(hasSubtitle == false) subtitle = text.substring(lineSep + 1);
      lineCount = 2;
    } else {
      title = text;
      if(hasSubtitle == false) {
        subtitle = null;
        lineCount = 1;
      }
      else lineCount = 2;
    }
    setShortcut(owner.indexOf(this) + 1);
  }

  protected final void drawLabel(Graphics graphics, int baseY, int pictW, int indent) {
    // draw the shortcut
    if(badge != null && badge != "" && pictW > 0) {
      graphics.drawString(badge, pictW + indent, baseY + indent, Graphics.TOP | Graphics.HCENTER);
    }
    // draw the text
    if((title != null && title != "" ) || (subtitle != null && subtitle != "")) {
      //clip the text
      int cx = graphics.getClipX();
      int cy = graphics.getClipY();
      int cw = graphics.getClipWidth();
      int ch = graphics.getClipHeight();
      int fontHeight = owner.labelFont.getHeight();
      // Clips to the owner's text column, two lines tall, so long text is cut at textRight instead
      // of running over the row frame.
      graphics.setClip(owner.textX, baseY, owner.textRight - owner.textX + 1, fontHeight * 2 + 1);
      
      if(title != null) {
        graphics.drawString(title, owner.textX + indent, baseY + indent, Graphics.TOP | Graphics.LEFT);
        baseY += fontHeight;
      }
      if(subtitle != null && owner.linesPerItem > 1) {
        if(hasSubtitle == true) {
          if(owner.selectedFont != null) graphics.setFont(owner.selectedFont);
          else graphics.setFont(owner.labelFont);
            
          // An explicit subtitle is right-aligned with its bottom on the second line's bottom
          // edge, in selectedFont when set; the label font is restored afterwards for the next
          // drawing.
          graphics.drawString(subtitle, owner.textRight + indent, baseY + fontHeight + indent, Graphics.BOTTOM | Graphics.RIGHT);
          graphics.setFont(owner.labelFont);
        }
        else {
          graphics.drawString(subtitle, owner.textX + indent, baseY + indent, Graphics.TOP | Graphics.LEFT);
        }
      }
        
      //restore from clip
      graphics.setClip(cx, cy, cw, ch);
    }
  }

  public final void clearShortcut() {
    setShortcut(-1);
  }
}
