/*
 * Holds a growable list of text labels, each stored with its measured pixel width and the x offset
 * that centers it in a cell of fixed width, and draws them centered in that cell. Measuring and
 * drawing go through the BitFont renderer when one is set, otherwise through an lcdui Font.
 * computeMetrics derives the line height and the top margin that centers one line vertically.
 * addRange appends numeric labels and returns the first new index, and drawIndexedLabel draws by
 * one-based index.
 */
package app.calendar;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class LabelList {
    public String[] labels;
    public int[] labelWidths;
    public int[] labelOffsets;
    public int lineHeight;
    public int topMargin;
    protected int width;
    protected int height;
    public Font font;
    
    public BitFont renderer;
    /**
     * Sets the system medium font as a default so metrics can be computed at once; the public
     * constructors run this first and then replace the font or add a renderer, which is why each
     * recomputes metrics afterwards.
     */
    private LabelList(int listWidth, int listHeight)
    {
        renderer = null;
        font = null;
        width = listWidth;
        height = listHeight;
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        computeMetrics();
    }
    public LabelList(int listWidth, int listHeight, Font labelFont)
    {
        this(listWidth, listHeight);
        font = Font.getFont(labelFont.getFace(), labelFont.getStyle(), labelFont.getSize());
        computeMetrics();
    }
    public LabelList(int listWidth, int listHeight, BitFont bitFont)
    {
        this(listWidth, listHeight);
        renderer = bitFont;
        computeMetrics();
    }
    /**
     * The margin centers one line in the cell height: height 20 and lineHeight 14 give (20 - 14) /
     * 2 = 3; a line taller than the cell gives a negative margin.
     */
    private void computeMetrics()
    {
        if(renderer != null)
            lineHeight = renderer.glyphHeight;
        else
            lineHeight = font.getHeight();
        topMargin = (height - lineHeight) / 2;
    }
    /**
     * Grows the three parallel arrays together to exactly minCount and copies the old entries, so
     * all three always keep the same length; it never shrinks, and new slots stay null or zero.
     */
    private void ensureCapacity(int minCount)
    {
        if(labels == null || minCount > labels.length)
        {
            String grownLabels[] = new String[minCount];
            int grownWidths[] = new int[minCount];
            int grownOffsets[] = new int[minCount];
            for(int i = 0; labels != null && i < labels.length; i++)
            {
                grownLabels[i] = labels[i];
                grownWidths[i] = labelWidths[i];
                grownOffsets[i] = labelOffsets[i];
            }
            labels = grownLabels;
            labelWidths = grownWidths;
            labelOffsets = grownOffsets;
        }
    }
    private void setLabel(String value, int index)
    {
        labels[index] = value;
        int textWidth = measureWidth(value);
        labelWidths[index] = textWidth;
        // Centers the label in the cell width: width 40 and textWidth 16 give an offset of 12.
        labelOffsets[index] = (width - textWidth) / 2;
    }
    private int measureWidth(String label)
    {
        if(label == null)
            return 0;
        if(renderer != null)
            return renderer.stringWidth(label);
        else
            return font.stringWidth(label);
    }
    /**
     * Appends one label for each integer from minValue to maxValue inclusive and returns the index
     * of the first one, or -1 for a reversed range. On an empty list addRange(1, 31) fills indices
     * 0 to 30 and returns 0; a following addRange(1, 12) returns 31.
     */
    public final int addRange(int minValue, int maxValue)
    {
        if(minValue > maxValue)
            return -1;
        int count = (maxValue - minValue) + 1;
        int baseIndex = 0;
        if(labels != null)
            baseIndex = labels.length;
        ensureCapacity(baseIndex + count);
        for(int i = 0; i < count; i++)
        {
            int value = minValue + i;
            String label = Integer.toString(value);
            setLabel(label, baseIndex + i);
        }

        return baseIndex;
    }
    /**
     * The text is anchored at its top left, so drawY + topMargin is the top edge of the glyphs.
     */
    private void drawLabel(Graphics g, int index, int drawX, int drawY)
    {
        if(renderer != null)
            renderer.drawString(g, labels[index], drawX + labelOffsets[index], drawY + topMargin, -1);
        else
            g.drawString(labels[index], drawX + labelOffsets[index], drawY + topMargin, Graphics.TOP | Graphics.LEFT);
    }
    // Index is one-based
    public final void drawIndexedLabel(Graphics g, int index, int drawX, int drawY)
    {
        // Converts the one-based index to the zero-based array slot.
        drawLabel(g, index - 1, drawX, drawY);
    }
    public final int getLabelWidth(int index)
    {
        return labelWidths[index];
    }
    /**
     * Centers any string in the cell like a stored label but measures it on every call instead of
     * storing it; null draws nothing.
     */
    public final void drawText(Graphics g, String text, int drawX, int drawY)
    {
        if(text == null)
            return;
        int textWidth = measureWidth(text);
        int textX = (width - textWidth) / 2 + drawX;
        if(renderer != null)
            renderer.drawString(g, text, textX, drawY + topMargin, -1);
        else
            g.drawString(text, textX, drawY + topMargin, Graphics.TOP | Graphics.LEFT);
    }
    /**
     * Only the lcdui path needs the font set on the Graphics; with a renderer nothing is changed.
     */
    public final void applyFont(Graphics g)
    {
        if(renderer != null)
        return;
        else
        g.setFont(font);
    }

}
