package ui;

import app.calendar.LabelList;
import app.calendar.UiTheme;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base {@link Canvas} that draws a frame, title strip, scrollbar and optional corner image.
 *
 * <p>Geometry comes from a {@link UiTheme}. The frame, title, scrollbar and content rectangles are recomputed by
 * {@link #layout}; {@link #paint} lays the view out again whenever {@link #layoutValid} has been cleared.</p>
 */
public class FramedView extends Canvas {
    /** Optional image anchored to the bottom-right corner of the content area. */
    public Image overlay = null;
    /** Optional background image painted before the frame/content. */
    public Image background = null;
    /** Shared theme and geometry snapshot used for all layout and painting. */
    public UiTheme theme;
    /** Whether the rectangles are current; {@link #paint} lays out again when false. */
    public boolean layoutValid = false;
    /** View size taken from the theme. */
    public int width, height;
    /** Frame margins and inset from the right and bottom edges. */
    public int padX = 3, padY = 3, insetRight = 7, insetBottom = 7;
    /** Frame rectangle, or all zeroes when the view is unframed. */
    public int frameX, frameY, frameW, frameH;
    /** Fill the framed rectangle with white when true. */
    public boolean filled = false;
    /** Title-strip rectangle, or all zeroes when the title is hidden. */
    public int titleX, titleY, titleW, titleH;
    /** Vertical scrollbar rectangle, or all zeroes when scrolling is disabled. */
    public int scrollX, scrollY, scrollW, scrollH;
    /** Content rectangle, sized and inset after consuming frame, scroll, and title space. */
    public int contentX, contentY, contentW, contentH;
    /** Title text drawn through a {@link app.calendar.LabelList}. */
    protected String title;
    /** Label renderer for the title strip. */
    protected LabelList titleLabels;
    /** Optional key translator consulted by {@link #translateKey}. */
    public NumberedGrid keyHandler = null;
    /** Container scrollbar for the content area. */
    public ScrollBar scrollBar;
    /** Item capacity that {@link #ensureCapacity} grows from. */
    protected int capacity = 0;
    /**
     * Whether the view draws a frame around its content.
     */
    protected boolean framed = false;

    public FramedView(UiTheme t) {
        this.theme = t;
        scrollBar = new ScrollBar(this);
    }

    /**
     * Grow the item capacity in steps of 16 so that it covers the requested index.
     */
    protected final void ensureCapacity(int minIndex) {
        // The capacity is grown in whole multiples of 16 and never shrinks; setCapacity is only
        // called when the index is not already covered.
        int snapped = capacity;
        // Already covered, nothing to grow.
        if (minIndex < snapped)
            return;
        // A single step is enough when the index is below the old capacity plus 16.
        snapped += 16;
        // One step is not enough: round the requested count up to the next multiple of 16.
        if (snapped <= minIndex) {
            // Converts the index into an item count, so a capacity is always strictly greater than
            // the index. With capacity 16 and index 40, the count is 41, which rounds up to 48.
            minIndex++;
            snapped = (minIndex / 16) * 16;
            if (minIndex % 16 != 0) {
                snapped += 16;
            }
        }
        // The subclass receives the new capacity. Capacity is only recorded through this hook.
        setCapacity(snapped);
    }

    protected void setCapacity(int newCapacity) {
    }

    public final void setCaption(String t) {
        this.title = t;
    }

    /**
     * Hook called at the end of {@link #layout}.
     */
    public void onLayout() {
    }

    /**
     * Recompute all rectangles for the requested title and scrollbar combination.
     */
    public final void layout(boolean isTitle, boolean isScrollable) {
        width = theme.screenWidth;
        height = theme.screenHeight;
        int ox = 0, oy = 0;
        if (framed) {
            frameX = padX;
            frameY = padY;
            frameW = width - insetRight - padX;
            frameH = height - insetBottom - padY;
            // Moves content inside the border line. While the frame is on, width and height
            // temporarily hold the interior size.
            ox += padX + 2;
            oy += padY + 2;
            width = frameW - 3;
            height = frameH - 3;
        } else {
            frameX = 0;
            frameY = 0;
            frameW = 0;
            frameH = 0;
        }
        if (isTitle) {
            titleX = ox;
            titleY = oy;
            titleW = width;
            titleH = theme.rowHeight;
            // The list is one pixel smaller than the strip, which matches the one-pixel shadow
            // offset in drawTitle.
            titleLabels = new LabelList(titleW - 1, titleH - 1, theme.font);
        } else {
            titleX = 0;
            titleY = 0;
            titleW = 0;
            titleH = 0;
            titleLabels = null;
        }
        int viewportY = oy + titleH;
        if (titleH > 0) {
            // Leaves a one-pixel gap under a visible title.
            viewportY += 1;
        }
        if (isScrollable) {
            // The scrollbar sits flush with the right edge of the working width and runs from
            // below the title to the bottom.
            scrollX = ox + width - theme.stripeWidth;
            scrollY = viewportY;
            scrollW = theme.stripeWidth;
            scrollH = height - (scrollY - oy);
        } else {
            scrollX = 0;
            scrollY = 0;
            scrollW = 0;
            scrollH = 0;
        }
        // set content viewport
        contentX = ox;
        contentY = viewportY;
        contentW = width - scrollW;
        if (scrollW > 0) {
            // Leaves a one-pixel gap between the content and the scrollbar.
            contentW -= 1;
        }
        contentH = height - (contentY - oy);
        if (framed) {
            // Skips the inner pixel next to the frame line.
            contentX += 1;
            contentW -= 1;
        }
        // restore width /height from theme
        width = theme.screenWidth;
        height = theme.screenHeight;
        layoutValid = true;
        // Runs after layoutValid is set, so the hook sees the final rectangles.
        onLayout();
    }

    /** Toggle the framed border while invalidating cached layout rectangles. */
    public final void setFramed(boolean f) {
        // An unchanged value keeps the current layout.
        if (f == this.framed)
            return;
        this.framed = f;
        // The next paint lays out again with both a title and a scrollbar, whatever was chosen
        // before.
        layoutValid = false;
    }

    /** Draw the title strip background and the title text with a one-pixel shadow. */
    protected final void drawTitle(Graphics g) {
        if (titleLabels == null || titleW == 0 || titleH == 0)
            return;
        UiTheme.drawHorizontalBands(g, titleX, titleY, titleW, theme.gradientColors);
        g.setColor(theme.textColor);
        titleLabels.applyFont(g);
        // The text is drawn shadow first, so the accent-colored copy ends up on top.
        titleLabels.drawText(g, title, titleX + 1, titleY + 1);
        g.setColor(theme.accentColor);
        titleLabels.drawText(g, title, titleX, titleY);
    }

    protected void drawContent(Graphics dest) {
    }

    /**
     * Draw the background, frame, content delegate, optional overlay, title, and scrollbar.
     */
    protected void paint(Graphics dest) {
        // Default layout shows both a title strip and a scrollbar.
        if (!layoutValid)
            layout(true, true);
        dest.setColor(0xffffff);
        dest.fillRect(0, 0, width, height);
        if (background != null) {
            dest.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
        }
        // framed
        if (framed) {
            dest.setColor(0x999999);
            dest.drawRect(frameX, frameY, frameW, frameH);
            if (filled) {
                dest.setColor(0xffffff);
                // Fills inside the border line so the line stays visible.
                dest.fillRect(frameX + 1, frameY + 1, frameW - 1, frameH - 1);
            }
            dest.setColor(0xCCCCCC);
            // A two-pixel shadow on the right and bottom, starting 4 pixels in. The 7-pixel insets
            // leave room for it inside the screen.
            int bot = frameY + frameH, right = frameX + frameW;
            dest.drawLine(frameX + 4, bot + 1, right, bot + 1);
            dest.drawLine(right + 1, frameY + 4, right + 1, bot + 1);
            dest.drawLine(frameX + 4, bot + 2, right + 1, bot + 2);
            dest.drawLine(right + 2, frameY + 4, right + 2, bot + 2);
        }
        // Paint order matters: content, then overlay, then title and scrollbar on top.
        drawContent(dest);
        if (overlay != null) {
            dest.drawImage(overlay, contentX + contentW, contentY + contentH, Graphics.RIGHT | Graphics.BOTTOM);
        }
        drawTitle(dest);
        scrollBar.draw(dest);
    }

    /**
     * Forward repeat as a press. 
     */
    public void keyRepeated(int keyCode) {
        // Repeats behave exactly like presses.
        keyPressed(keyCode);
    }

    /**
     * Default press behavior: ask the optional key handler to classify the code.
     */
    protected void keyPressed(int keyCode) {
        // The translated value is discarded here. Subclasses use translateKey themselves.
        this.translateKey(keyCode);
    }

    /**
     * Returns a command discriminator, or -1 when no handler is attached.
     */
    public int translateKey(int keyCode) {
        if (keyHandler != null) {
            return keyHandler.translateKey(keyCode);
        }
        return -1;
    }

    /**
     * Recompute layout, keeping the title strip if one is laid out.
     *
     * @param isScrollable whether a scrollbar is laid out.
     */
    public final void relayout(boolean isScrollable) {
        // A title only survives when its strip had nonzero height.
        layout(titleH > 0, isScrollable);
    }
}
