/*
 * Draws a six-week month calendar on a MIDP canvas and turns key presses into date moves. The
 * constructor loads the bitmap fonts, opens the profile store, creates the CalendarGrid and
 * selects today. The screen size is unknown until the first paint, when the grid calls initialize,
 * which runs layout once to size cells, fonts and the options strip from the clip area. The grid
 * reads the public layout fields while drawing, and it reports its own changes back through
 * markDirty and flush, which refresh the screen command and repaint. Commands only change after
 * initialize has set started.
 */
package unnamed;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.calendar.BitFont;
import app.calendar.DateUtils;
import app.calendar.LabelList;
import app.calendar.UiStrings;
import app.calendar.UiTheme;
import app.profile.ProfileStore;
import app.profile.ProfileStoreException;
import ui.NumberedGrid;

public final class CalendarCanvas extends Canvas implements Runnable {
    public CalendarMidlet midlet;
    public Command command;

    public ProfileStore store;
    public boolean keysEnabled = true;
    /**
     * When keysEnabled is true and menu is set, key presses go to the menu first; only keys it
     * does not map reach the grid.
     */
    public NumberedGrid menu = null;
    public UiTheme theme;
    /**
     * Set once by initialize; until then width and height are 0 and updateCommand does nothing.
     */
    public boolean started = false;
    // screen dimensions
    public int width = 0;
    public int height = 0;
    // fonts and textlists
    public BitFont dayFont, calcFont, weekFont;
    public LabelList dayText, calcText, weekText;
    /**
     * Eight 15x10 images, each filled by UiTheme.drawFrame with its own index in layout.
     */
    public Image[] icons;
    /**
     * True when calcText uses the larger dayFont glyphs; the grid passes it on to the mark icons.
     */
    public boolean bigFont;
    public Image logo;
    public Image selectedBackground;
    // options strip
    public boolean showOptions = false;
    protected LabelList optionsText;
    // menu / options rect
    public int menuLeft = 0, menuTop = 0,
            menuRight = 0, menuBottom = 0;
    // calendar header rect
    public int headerLeft = 0, headerTop = 0,
            headerRight = 128, headerBottom = 12;
    // calendar grid area (with padding)
    public int gridX = 2, gridY = 14, gridBottom = 96;
    // calendar cell size and spacing
    public int cellWidth = 17, dayNumberInset = 6,
            cellHeight = 12, barHeight = 4,
            cellGapX = 1, cellGapY = 1;
    // calendar grid for current month (42 days), will be filled with data from store
    protected CalendarGrid grid;
    /**
     * Set through markDirty and cleared by flush, so several changes between flushes rebuild the
     * command only once.
     */
    protected boolean dirty = false;


    /**
     * Resource or store failures are rethrown as RuntimeException. setProfileIndex(-1) only reads
     * the current profile's cycles, because the grid's reload finds no selection yet and returns
     * at once; the first month is loaded by updateToday.
     */
    public CalendarCanvas(CalendarMidlet midlet) {
        this.midlet = midlet;
        theme = new UiTheme();

        try {
            loadResources("17x12");
        } catch (Exception ex) {
            throw new RuntimeException("Files loading exception: " + ex);
        }

        try {
            store = new ProfileStore();
            theme.paletteIndex = store.colourScheme;
            theme.initLayout();

            grid = new CalendarGrid(this);
            setProfileIndex(-1);
        } catch (ProfileStoreException ex) {
            throw new RuntimeException(ex.toString());
        }
        updateToday();
    }

    /**
     * With an index of 0 or more, saves the grid's cycles to the old profile before switching
     * currentIndex. It then reads the chosen profile's cycles into the same CycleList the
     * predictor uses, and reload recomputes the shown month; a negative index skips the save.
     */
    private void setProfileIndex(int index) {
        try {
            if (index >= 0) {
                store.saveCurrentCycles(grid.cycles);
                store.currentIndex = index;
            }
            store.readCycles(store.currentIndex, grid.cycles);
        } catch (ProfileStoreException ex) {
            throw new RuntimeException(ex.toString());
        }
        if (grid != null)
            grid.reload();
    }

    public final void markDirty() {
        dirty = true;
    }

    /**
     * Always repaints; the command is rebuilt only if markDirty was called since the last flush.
     */
    public final void flush() {
        if (dirty) {
            dirty = false;
            updateCommand();
        }
        repaint();
    }

    public final void updateToday() {
        Date now = new Date();
        int today = DateUtils.dateToDays(now);
        grid.setSelectedDate(today);
    }

    public final String getSelectedDateText() {
        Date sel = DateUtils.daysToDate(grid.getSelectedDate());
        return DateUtils.formatLongDate(sel);
    }

    /**
     * Removes the previous command before adding the new one, so only one screen command is
     * present. The label is the short month name plus an apostrophe and the year's last two digits
     * taken with substring(2), or Options while the options strip is shown.
     */
    public final void updateCommand() {
        if (!started) {
            return;
        }
        String cmdLabel;
        if (command != null) {
            removeCommand(command);
        }
        if (showOptions) {
            cmdLabel = "Options";
        } else {
            cmdLabel = Integer.toString(grid.selectedYear).substring(2);
            cmdLabel = UiStrings.shortMonths[grid.selectedMonth] + " '" + cmdLabel;
        }
        command = new Command(cmdLabel, Command.SCREEN, 1);
        addCommand(command);
    }

    /**
     * The grid draws the whole screen; when the midlet has a pending hint, run is queued with
     * callSerially so the hint appears after this paint.
     */
    protected final void paint(Graphics g) {
        grid.render(g);
        if (midlet.pendingIndex >= 0) {
            midlet.display.callSerially(this);
        }
    }

    public final void run() {
        if (midlet.pendingIndex >= 0) {
            midlet.showHint(midlet.pendingIndex);
        }
    }

    /**
     * Repeats are handled as presses, so holding a direction keeps moving the selection.
     */
    public final void keyRepeated(int key) {
        keyPressed(key);
    }

    /**
     * A menu index of 0 or more means the menu took the key; otherwise the key's game action moves
     * the selection, and keys with no direction action leave it unchanged.
     */
    protected final void keyPressed(int key) {
        if (keysEnabled && menu != null) {
            int index = menu.translateKey(key);
            if (index >= 0) {
                return;
            }
        }
        grid.moveSelection(getGameAction(key));
    }

    /**
     * Called from the grid's first render: the clip of that Graphics gives the screen size that
     * layout needs.
     */
    public final void initialize(Graphics g) {
        if (started) {
            return;
        }
        started = true;
        width = g.getClipWidth();
        height = g.getClipHeight();
        layout();
    }

    // cleanup all ui view objects
    private void clearViews() {
        dayText = null;
        calcText = null;
        icons = null;
        weekText = null;
        // Reset here so that layout sets it again only when it picks the larger font.
        bigFont = false;
    }

    // load images and bitmap fonts
    private void loadResources(final String subdir) throws IOException {
        // A missing logo is ignored and leaves logo null; missing font files throw IOException to
        // the constructor.
        try {
            logo = Image.createImage("/butterfly.png");
        } catch (IOException ex) {
        }
        // Fonts are read from a folder named after subdir, e.g. "17x12" gives
        // /17x12/day_digits.jfn.
        final String folder = "/" + subdir + "/";
        dayFont = new BitFont();
        dayFont.load(folder + "day_digits.jfn");
        dayFont.letterSpacing = 1;
        calcFont = new BitFont();
        calcFont.load(folder + "calc_digits.jfn");
        calcFont.letterSpacing = 1;
        weekFont = new BitFont();
        weekFont.load(folder + "weeknames.jfn");
    }

    // layout calendar for current screen size and create views
    private void layout() {
        clearViews();
        theme.setScreenSize(width, height);
        final int borderWidth = 2;
        // title area margins
        headerLeft = 0;
        headerTop = 0;
        headerRight = width;
        headerBottom = 13;
        cellGapX = 1;
        cellGapY = 1;
        // gridWidth is the width left after six one-pixel gaps between seven columns, and its
        // remainder by 7 is the horizontal padding; width 128 gives 122 and padding 3.
        int gridWidth = width - 6 * cellGapX;
        int paddingX = gridWidth % 7;
        int gridTop = headerBottom + borderWidth;
        // height available for the grid
        int gridHeight = height - gridTop;
        // In landscape, a trial cell height taken from the full available height decides whether
        // to take one header height off the grid space; the trial value itself is replaced at the
        // next step.
        if (width > height) {
            cellHeight = (gridHeight - 5 * cellGapY) / 6;
            if (cellHeight >= 15) {
                gridHeight -= headerBottom - headerTop + 1;
            }
        }
        // Cells are sized from the width, with height at 70 percent rounded: width 128 gives
        // cellWidth 17 and cellHeight (17*70+50)/100 = 12, so six rows plus five gaps use 77
        // pixels.
        cellWidth = (width - 6 * cellGapX) / 7;
        cellHeight = (cellWidth * 70 + 50) / 100;
        int usedHeight = (cellHeight + cellGapY) * 6 - cellGapY;
        // If six rows do not fit, height is taken from the space instead and width from the
        // inverse 100/70 ratio; the padding becomes whatever width remains.
        if (usedHeight > gridHeight) {
            cellHeight = (gridHeight - 5 * cellGapY) / 6;
            cellWidth = (cellHeight * 100 + 35) / 70;
            gridWidth = (cellWidth + cellGapX) * 7 - cellGapX;
            paddingX = width - gridWidth;
        }
        gridX = paddingX / 2;
        gridY = headerBottom + 1;
        gridBottom = gridY + (cellHeight + cellGapY) * 6 - cellGapY;
        // The strip is shown only when the space below the grid is at least one header high. On
        // 128x160, gridBottom is 91 and 69 pixels are left, so the strip takes the top 14 rows and
        // the header and grid move down by 14.
        showOptions = height - gridBottom >= headerBottom - headerTop + 1;
        if (showOptions) {
            menuLeft = headerLeft;
            menuTop = headerTop;
            menuRight = headerRight;
            menuBottom = headerBottom;
            optionsText = new LabelList(menuRight - menuLeft - 1, menuBottom - menuTop - 1, theme.font);
            // move below menu
            int offsetY = headerBottom - headerTop + 1;
            headerTop += offsetY;
            headerBottom += offsetY;
            gridY += offsetY;
            gridBottom += offsetY;
        } else {
            menuLeft = 0;
            menuTop = 0;
            menuRight = 0;
            menuBottom = 0;
            optionsText = null;
        }
        // horizontal inset of the day number inside a cell
        dayNumberInset = (cellWidth * 35 + 50) / 100;
        barHeight = cellHeight / 3;
        // render icons
        icons = new Image[8];
        for (int i = 0; i < 8; i++) {
            // Each icon is 15x10 pixels.
            Image img = Image.createImage(16 - 1, 11 - 1);
            Graphics g = img.getGraphics();
            UiTheme.drawFrame(g, i);
            icons[i] = img;
        }
        // choose best font size
        final int maxWidth = cellWidth - dayNumberInset - 4;
        final int maxHeight = cellHeight * 3 / 4;
        // Sizes are tried from the last entry of UiTheme.fontSizes down, and the first whose "22"
        // fits within maxWidth by maxHeight is kept; 17x12 cells give 17-6-4 = 7 by 9. The loop's
        // local width and height shadow the screen fields and afterwards hold the last font tried.
        int index = -1;
        int height = 0, width = 0;
        int size;
        for (size = UiTheme.fontSizes.length - 1; size >= 0; size--) {
            Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, UiTheme.fontSizes[size]);
            height = font.getHeight();
            width = font.stringWidth("22");
            if (width <= maxWidth && height <= maxHeight) {
                index = size;
                break;
            }
        }
        // With a system font for day numbers, cycle numbers switch to the dayFont bitmap when that
        // system font is more than twice its glyph height; the calcText box stays calcFont-sized
        // either way. Without a fitting font, day numbers use the bitmap dayFont.
        if (index >= 0) {
            dayText = new LabelList(cellWidth - dayNumberInset - 2, cellHeight,
                    Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, UiTheme.fontSizes[index]));
            BitFont content = calcFont;
            if (height > dayFont.glyphHeight * 2) {
                content = dayFont;
                bigFont = true;
            }
            calcText = new LabelList(calcFont.charWidth, calcFont.glyphHeight, content);
        } else {
            dayText = new LabelList(cellWidth - dayNumberInset - 2, cellHeight, dayFont);
            calcText = new LabelList(calcFont.charWidth, calcFont.glyphHeight, calcFont);
        }
        dayText.addRange(1, 31);
        calcText.addRange(1, 9);
        // week day names
        weekText = new LabelList(cellWidth + cellGapX, headerBottom - headerTop, weekFont);
        weekText.addRange(0, 6);
    }

    // check if day of week is SATURDAY or SUNDAY
    public static boolean isWeekend(int dayOfWeek) {
        return (dayOfWeek == Calendar.SUNDAY
                || dayOfWeek == Calendar.SATURDAY);
    }

    /**
     * Draws nothing unless layout created the options strip. The text is drawn twice: first one
     * pixel right and down in the theme text colour as a shadow, then in the given colour at the
     * strip's corner.
     */
    public final void drawOptionsText(final Graphics g, final String text, final int color) {
        if (optionsText != null && showOptions) {
            UiTheme.drawHorizontalBands(g, menuLeft, menuTop,
                    menuRight - menuLeft, theme.gradientColors);
            g.setColor(theme.textColor);
            optionsText.applyFont(g);
            optionsText.drawText(g, text, menuLeft + 1, menuTop + 1);
            g.setColor(color);
            optionsText.drawText(g, text, menuLeft, menuTop);
        }
    }
}
