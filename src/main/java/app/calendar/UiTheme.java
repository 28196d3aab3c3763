/*
 * Holds drawing settings and static drawing routines for the calendar screen. Eight four-color
 * palettes, each with a matching set of bevel colors, are chosen by paletteIndex, and a row
 * gradient sets the row height through its length. The constructor sets paletteIndex and the
 * gradient and then calls initLayout, which derives the accent color, row height and font from
 * them, so initLayout has to run again after either changes. The static helpers paint lines,
 * frames, marks and pattern bars with lcdui Graphics from their arguments alone, while the scroll
 * bar and getColor also read paletteIndex and stripeWidth.
 */
package app.calendar;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class UiTheme {

    /**
     * One row of four colors per palette, indexed by paletteIndex; initLayout takes entry 2 as the
     * accent color.
     */
    public static final int[][] palettes = (new int[][] {
        {13624318, 11456507, 4743036, 15724527},
        {14268156, 12287482, 6506621, 15852543},
        {11987196, 8246522,  4746621, 14940415},
        {12316622, 7595417,  4750688, 14942188},
        {15066606, 13882332, 6842488, 16777215},
        {16571318, 15907449, 8217672, 16774891},
        {16561881, 16416187, 8210531, 16772084},
        {16561846, 15961228, 8210504, 16772075}
    });
    /**
     * Indexed by paletteIndex like palettes; drawBevel uses the three arrays as the colors of the
     * first line, the middle lines and the last line, and since each array has four colors every
     * bevel line is four pixels wide.
     */
    public static final int[][][] bevelPalettes = (new int[][][] {
        {{8490914, 8820407, 7439027, 4872596}, {10004929, 10598115, 7966409, 4213885}, {7175054, 5924736, 4147817, 2765395}},
        {{9470114, 10455223, 9795251, 7558036}, {11245248, 12755683, 10780874, 6440830}, {8219790, 7166848, 5653353, 4271955}},
        {{8427682, 8956087, 7774643, 5472404}, {9876416, 10669795, 8434890, 4681086}, {7111822, 5993856, 4415081, 3098707}},
        {{8430220, 8959895, 7779211, 5477480}, {9879716, 10675128, 8440473, 4685401}, {7114360, 5996648, 4417872, 3101498}},
        {{8882061, 9737372, 9013651, 6974067}, {10395303, 11776959, 9934755, 5921378}, {7500409, 6645099, 5197653, 3947585}},
        {{13015912, 13738087, 13604950, 12353339}, {14198895, 15380846, 13735507, 9330990}, {11831378, 9858881, 8017966, 6899489}},
        {{10649744, 12028063, 11761301, 9720691}, {12621483, 14918338, 13271204, 8275810}, {9333885, 8412013, 6898518, 5451585}},
        {{10649728, 12028040, 11761270, 9720659}, {12621462, 14918306, 13271168, 8275783}, {9333868, 8411995, 6898499, 5451567}}
    });
    public int paletteIndex;
    
    public int screenWidth;
    public int screenHeight;
    
    public int rowHeight;
    public int accentColor;
    public int textColor;
    public Font font;
    
    public int[] gradientColors;
    public int stripeWidth;
    
    /**
     * Ordered smallest to largest; initLayout scans from the end.
     */
    public static final int[] fontSizes = {
        Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE
    };
    // Pairs of (run length, color); a run length of 0 moves on to the next column
    private static final int[] patternNormal = {
        1, -1, 2, 16665634, 1, 14069421, 4, 16771860, 1, 16235056, 0, 0, 3, 13123615, 1, 
        12880520, 4, 16756746, 1, 16687884, 1, 5987158, 0, 0, 1, -1, 
        2, 11479311, 1, 11955563, 4, 15765810, 1, 15107364
    };
    /**
     * Same layout as patternNormal; drawPatternBar uses it instead when dimmed is set.
     */
    private static final int[] patternDimmed = {
        1, -1, 2, 9276813, 1, 11974326, 4, 15198183, 1, 12895428, 0, 0, 3, 7434609, 1, 
        10000536, 4, 12632256, 1, 12105912, 1, 5987163, 0, 0, 1, -1, 
        2, 6184542, 1, 8487297, 4, 11053224, 1, 10329501
    };
    
    public UiTheme() {
        paletteIndex = 3;
        stripeWidth = 4;
        // Thirteen entries, so initLayout sets rowHeight to 13.
        gradientColors = (new int[] {
            12565183, 14409691, 14409691, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 14409691, 14409691, 14409691, 12565183, 
            12565183, 12565183, 10197659
        });
        initLayout();  
    }
    public final void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }
    public final void initLayout() {
        accentColor = palettes[paletteIndex][2];
        textColor = 0xFFFFFF;
        rowHeight = gradientColors.length;
        // Pick the largest font that fits into a row
        for(int i = fontSizes.length - 1; i >= 0; i--) 
        {
            int fontSize = fontSizes[i];
            font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, fontSize);
            if(font.getHeight() <= rowHeight)
                return;
        }

    }

    /**
     * One horizontal line per color, so the block is colors.length pixels tall; drawing
     * gradientColors this way fills exactly one row.
     */
    public static final void drawHorizontalBands(Graphics g, int x, int y, int width, int colors[])
    {
        for(int i = 0; i < colors.length; i++)
        {
            g.setColor(colors[i]);
            g.drawLine(x, y + i, (x + width) - 1, y + i);
        }

    }
    /**
     * One vertical line per color, so the block is colors.length pixels wide.
     */
    private static void drawVerticalBands(Graphics g, int x, int y, int height, int colors[])
    {
        for(int i = 0; i < colors.length; i++)
        {
            g.setColor(colors[i]);
            g.drawLine(x + i, y, x + i, (y + height) - 1);
        }

    }
    // Draws a diagonal line whose ends are pulled back inside maxX and maxY
    private static void drawClippedLine(Graphics g, int offset, int x0, int y0, int maxX, int maxY)
    {
        // One end runs right along row y0 and the other down column x0; an end that passes the
        // limit slides back along the same diagonal. With x0 = y0 = 1, maxX = maxY = 10 and offset
        // 12 the ends become (9, 5) and (5, 9).
        int cx = x0 + offset;
        int cy = y0;
        if(cx >= maxX)
        {
            cy += cx - maxX + 1;
            cx = maxX - 1;
        }
        int sx = x0;
        int sy = y0 + offset;
        if(sy >= maxY)
        {
            sx += offset - (maxY - y0) + 1;
            sy = maxY - 1;
        }
        g.drawLine(cx, cy, sx, sy);
    }
    /**
     * Draws parallel diagonals step pixels apart until the offset covers the whole box; a
     * non-positive step returns at once, since the loop would never end. For drawFrame style 1 on
     * a 12 by 12 clip the limit is 10 + 10 - 1 = 19, giving offsets 1, 4, 7, 10, 13 and 16.
     */
    public static final void drawRepeatedLine(Graphics g, int startOffset, int step, int x0, int y0, int maxX, int maxY)
    {
        if(step <= 0)
            return;
        int limit = (maxX - x0) + (maxY - y0) - 1;
        for(int offset = startOffset; offset < limit; offset += step)
            drawClippedLine(g, offset, x0, y0, maxX, maxY);

    }
 
    /**
     * The scaled form doubles each stroke inside a 7 by 6 box; the plain form uses single strokes
     * in a 4 by 4 box.
     */
    public static final void drawCross(Graphics g, int x, int y, boolean dimmed, boolean scaled)
    {
        if(dimmed)
            g.setColor(10987431);
        else
            g.setColor(0xFF0000);
        if(scaled)
        {
            g.drawLine(x, y, x + 5, y + 5);
            g.drawLine(x + 1, y, x + 6, y + 5);
            g.drawLine(x, y + 5, x + 5, y);
            g.drawLine(x + 1, y + 5, x + 6, y);
        } else
        {
            g.drawLine(x, y, x + 3, y + 3);
            g.drawLine(x, y + 3, x + 3, y);
        }
    }
    /**
     * As with drawCross, the scaled form doubles the strokes; the plain form steps down and then
     * up one column at a time.
     */
    public static final void drawCheck(Graphics g, int x, int y, boolean dimmed, boolean scaled)
    {
        if(dimmed)
            g.setColor(10987431);
        else
            g.setColor(32768);
        if(scaled)
        {
            g.drawLine(x, y + 2, x + 2, y + 4);
            g.drawLine(x, y + 3, x + 2, y + 5);
            g.drawLine(x + 3, y + 3, x + 6, y + 0);
            g.drawLine(x + 3, y + 4, x + 6, y + 1);
        } else
        {
            g.drawLine(x + 0, y + 1, x + 0, y + 2);
            g.drawLine(x + 1, y + 2, x + 1, y + 3);
            g.drawLine(x + 2, y + 1, x + 2, y + 2);
            g.drawLine(x + 3, y + 0, x + 3, y + 1);
        }
    }
    public static final void drawPatternBar(Graphics g, int x, int y, boolean dimmed, int delta)
    {
        int pattern[];
        if(dimmed)
            pattern = patternDimmed;
        else
            pattern = patternNormal;
        int cx = x;
        int cy = y;
        // Columns are drawn downward from y; runs with a non-positive color leave a gap but still
        // advance cy, and a zero run starts the next column back at y.
        for(int i = 0; i < pattern.length; i += 2)
        {
            int len = pattern[i];
            // Only runs of length 4 stretch with delta and never drop below 1: delta -5 gives 4 -
            // 5 = -1, raised to 1.
            if(delta != 0 && len == 4)
            {
                len += delta;
                if(len < 1)
                    len = 1;
            }
            int col = pattern[i + 1];
            if(len == 0)
            {
                cx++;
                cy = y;
            } else
            {
                if(col > 0)
                {
                    g.setColor(col);
                    g.drawLine(cx, cy, cx, (cy + len) - 1);
                }
                cy += len;
            }
        }

    }
    public static final void drawFrame(Graphics g, int style) {
        // Size comes from the clip, so the frame fills the current clip area with origin-relative
        // coordinates.
        int width = g.getClipWidth();
        int height = g.getClipHeight();
        int bgColor = 16777215;
        int shadowLight = 15461355;
        int shadowDark = 12829635;
        // Styles not listed here keep the default colors set just above.
        switch(style)
        {
        case 0:
        case 1:
            bgColor = 14680063;
            shadowLight = 11598586;
            shadowDark = 7318957;
            break;

        case 2:
            bgColor = 11206553;
            shadowLight = 9300346;
            shadowDark = 4893770;
            break;

        case 3:
            bgColor = 4259648;
            shadowLight = 3791417;
            shadowDark = 5015628;
            break;

        case 4:
            bgColor = 16746632;
            shadowLight = 14836579;
            shadowDark = 8404285;
            break;

        case 7:
            bgColor = 64;
            shadowLight = 11579568;
            shadowDark = 1000975;
            break;
        }
        g.setColor(bgColor);
        g.fillRect(1, 1, width - 2, height - 2);
        switch(style)
        {
        case 1:
            g.setColor(12376027);
            drawRepeatedLine(g, 1, 3, 1, 1, width - 1, height - 1);
            break;

        case 3:
            g.setColor(3594806);
            g.fillRect(1, height - 4, width - 2, height - 2);
            break;

        case 5:
            g.setColor(1669936);
            g.drawLine(4, 4, 6, 6);
            g.drawLine(4, 5, 6, 7);
            g.drawLine(7, 5, 10, 2);
            g.drawLine(7, 6, 10, 3);
            break;

        case 6:
            g.setColor(0xFF0000);
            g.drawLine(4, 2, 9, 7);
            g.drawLine(5, 2, 10, 7);
            g.drawLine(4, 7, 9, 2);
            g.drawLine(5, 7, 10, 2);
            break;

        case 7:
            g.setColor(1799451);
            g.fillRect(1, height - 3, width - 2, height - 2);
            g.setColor(9145343);
            g.drawLine(3, 2, 4, 2);
            g.drawLine(2, 3, 3, 3);
            g.drawLine(2, 4, 3, 4);
            g.drawLine(3, 5, 4, 5);
            g.fillRect(7, 5, 1, 1);
            g.fillRect(8, 1, 1, 1);
            g.fillRect(10, 4, 1, 1);
            g.fillRect(12, 2, 1, 1);
            g.fillRect(12, 6, 1, 1);
            break;
        }
        // Border lines skip the corner pixels: the light color goes on the top and left edges, the
        // dark color on the right and bottom.
        g.setColor(shadowLight);
        g.drawLine(0, 1, 0, height - 2);
        g.drawLine(1, 0, width - 2, 0);
        g.setColor(shadowDark);
        g.drawLine(width - 1, 1, width - 1, height - 2);
        g.drawLine(1, height - 1, width - 2, height - 1);
    }
    /**
     * Draws a vertical stripe stripeWidth wide: track above the thumb, a bevelled thumb in the
     * current palette, then track to the bottom.
     */
    public final void drawScrollBar(Graphics g, int x, int y, int height, int thumbOffset, int thumbSize)
    {
        int py = y;
        if(thumbOffset > 0)
        {
            g.setColor(14409691);
            g.fillRect(x, py, stripeWidth, thumbOffset);
            py += thumbOffset;
        }
        if(thumbSize > 0)
        {
            int colors[][] = bevelPalettes[paletteIndex];
            drawBevel(g, x, py, thumbSize, colors);
            py += thumbSize;
        }
        // The rest of the stripe below py: y 10, height 50, thumbOffset 5 and thumbSize 20 leave
        // py at 35 and a fill of 25.
        int fillHeight = height - py + y;
        if(fillHeight > 0)
        {
            g.setColor(14409691);
            g.fillRect(x, py, stripeWidth, fillHeight);
        }
    }
    /**
     * index has to be 0 to 3, the size of one palette.
     */
    public final int getColor(int index)
    {
        return palettes[paletteIndex][index];
    }
    /**
     * depth is the height in rows: depth 5 draws one colors[0] row, three colors[1] rows and one
     * colors[2] row; depth 2 draws only the first and last rows; depth 1 draws a single colors[1]
     * row.
     */
    private static void drawBevel(Graphics g, int x, int y, int depth, int colors[][])
    {
        if(depth <= 0)
            return;
        if(depth > 1)
        {
            drawVerticalBands(g, x, y, 1, colors[0]);
            y++;
        }
        if(depth > 2 || depth == 1)
        {
            drawVerticalBands(g, x, y, depth > 2 ? depth - 2 : 1, colors[1]);
            y += depth - 2;
        }
        if(depth > 1)
            drawVerticalBands(g, x, y, 1, colors[2]);
    }
}
