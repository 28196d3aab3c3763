package ui;

import javax.microedition.lcdui.Graphics;

/**
 * Mini-widget that controls a scrollbar on the side of a screen.
 */
public final class ScrollBar {
    public FramedView owner;
    /** Total page count. */
    protected int pageCount = 0;
    /** Current displayed page index. */
    protected int pageIndex = 0;
    /** Thumb offset from the top of the scroll rectangle. */
    protected int thumbOffset = 0;
    /** Thumb length inside the scroll rectangle. */
    protected int thumbSize = 0;
    /** Scroll rectangle height the thumb was computed for. */
    protected int scrollH = 0;

    public ScrollBar(FramedView root) {
        this.owner = root;
    }

    /**
     * Recompute the thumb from the page index.
     * @param pages total number of pages
     * @param pageIndex should be 0 indexed.
     */
    public final void setPage(int pageIndex, int pages) {
        // At least one page.
        if (pages <= 0)
            pages = 1;
        // Skips recomputation only when pages, index and scroll height are all unchanged, so a
        // relayout that changes scrollH still updates the thumb.
        if (pages == pageCount && pageIndex == this.pageIndex && owner.scrollH == scrollH) {
            return;
        }
        // With no scroll area, the cached values stay untouched, so a later call with the same
        // arguments still recomputes.
        if (owner.scrollW == 0 || owner.scrollH == 0) {
            return;
        }
        this.pageCount = pages;
        this.pageIndex = pageIndex;
        this.scrollH = owner.scrollH;
        if (this.pageCount == 1) {
            thumbSize = 0;
            thumbOffset = 0;
            return;
        }
        this.thumbSize = owner.scrollH / this.pageCount;
        // Example: scrollH 100 with 40 pages gives 2, which is raised to the 3-pixel minimum.
        if (this.thumbSize < 3) {
            this.thumbSize = 3;
        }
        if (this.pageIndex == this.pageCount - 1) {
            // Pins the last page to the bottom. With scrollH 100 and 3 pages, the proportional
            // offset 66 plus thumb 33 would leave a one-pixel gap; the pinned offset is 67.
            this.thumbOffset = owner.scrollH - this.thumbSize;
        } else {
            this.thumbOffset = owner.scrollH * this.pageIndex / this.pageCount;
        }
    }

    public final void draw(Graphics dest) {
        if ((owner.scrollW > 0) && (owner.scrollH > 0)) {
            owner.theme.drawScrollBar(dest, owner.scrollX, owner.scrollY, owner.scrollH, thumbOffset, thumbSize);
        }
    }
}
