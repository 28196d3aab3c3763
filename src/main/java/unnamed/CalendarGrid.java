/*
 * Computes and draws a 42-cell month view for CalendarCanvas. setSelectedDate is the entry point:
 * when the selection's month or year changes, it finds the first cell's date and calls loadMonth.
 * loadMonth runs the Predictor over those 42 days with the profile settings and works out where
 * the shown month starts and ends among the cells. render paints everything except the selection
 * into cachedImage, which is rebuilt only after clearCache, and draws the selection frame over it
 * on each paint. Dates are whole day numbers from DateUtils, and a date's cell is its distance
 * from query.from.
 */
package unnamed;

import cycle.calc.CycleList;
import cycle.calc.Day;
import cycle.calc.Predictor;
import cycle.calc.SearchParams;

import app.calendar.DateUtils;
import app.calendar.UiStrings;
import app.calendar.UiTheme;
import app.profile.ProfileEntry;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CalendarGrid {
    // reference to parent view
    protected CalendarCanvas owner;
    /**
     * Shared with the Predictor built below and filled by the canvas from the profile store; when
     * it is empty, labels are drawn grey.
     */
    public CycleList cycles = new CycleList();
    /**
     * One entry per cell as returned by the Predictor; null entries are drawn hatched.
     */
    public Day[] dayInfos;

    /**
     * query.from is the date of cell 0 and query.to that of cell 41; drawCell and render map cells
     * to dates through from.
     */
    public SearchParams query = new SearchParams(null);
    public int firstDayOfWeek = Calendar.SUNDAY;
    protected Calendar calendar = Calendar.getInstance();
    // current selected date
    protected int selectedDate = Integer.MIN_VALUE;
    protected int todayDate = Integer.MIN_VALUE;
    // cached date parts of the selection and the shown month
    protected int selectedDay, selectedMonth, selectedYear,
            dayOfMonth, monthIndex, year,
            daysInMonth, daysInNextMonth,
            firstDayCell, trailingCells, lastDayCell;
    protected Predictor predictor = new Predictor(cycles);
    /**
     * Holds everything but the selection frame; null tells render to redraw it.
     */
    protected Image cachedImage;


    public CalendarGrid(CalendarCanvas owner) {
        this.owner = owner;
        firstDayOfWeek = Calendar.SUNDAY;
        // Starts from the current time so checkToday can later notice a day change.
        todayDate = DateUtils.dateToDays(calendar.getTime());
    }

    private void clearCache() {
        cachedImage = null;
    }

    // get date days value of first day, make all calculations
    private void loadMonth(int date) {
        final int size = 42;
        query.from = date;
        query.to = date + size - 1;
        query.goal = owner.store.goal;
        query.maxCount = owner.store.cycleCount;
        // copyCurrent is reset first so that only the default calcSource sets it; sources 1 and 2
        // instead copy a template from the profile's stats or from the store's default cycle.
        query.copyCurrent = false;
        // apply filters
        switch (owner.store.calcSource) {
            case 1: {
                // average of the profile's cycles
                ProfileEntry entry = owner.store.profiles[owner.store.currentIndex];
                query.template.copyFrom(entry.stats);
            } break;
            case 2: {
                query.template.copyFrom(owner.store.defaultCycle);
            } break;
            default: {
                query.copyCurrent = true;
            } break;
        }
        // Predictions cover exactly the 42 days from query.from, one per cell in order.
        dayInfos = predictor.predict(query);
        // get first week list
        calendar.setTime(DateUtils.daysToDate(date));
        // cache some useful props
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        monthIndex = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);
        daysInMonth = DateUtils.daysInMonth(year, monthIndex);
        // The following month wraps from December to January of the next year.
        int monthAfterIndex = monthIndex + 1;
        int yearAfter = year;
        if (monthAfterIndex > Calendar.DECEMBER) {
            yearAfter++;
            monthAfterIndex = 0;
        }
        daysInNextMonth = DateUtils.daysInMonth(yearAfter, monthAfterIndex);

        // calculate constants for current layout
        if (dayOfMonth == 1) {
            firstDayCell = 0;
            trailingCells = size - daysInMonth;
        } else {
            firstDayCell = daysInMonth - dayOfMonth + 1;
            trailingCells = size - daysInNextMonth - firstDayCell;
        }
        lastDayCell = size - trailingCells - 1;
        // Marks the command label for update and drops the cached image so the next render draws
        // the new month.
        owner.markDirty();
        clearCache();
    }

    public final int getSelectedDate() {
        return selectedDate;
    }

    /**
     * Clears the selection and the cached month and year, then selects the same date again so
     * loadMonth reruns, for example after the cycles change. With no selection yet it returns
     * without loading anything.
     */
    public final void reload() {
        final int date = selectedDate;
        selectedDate = Integer.MIN_VALUE;
        selectedMonth = Integer.MIN_VALUE;
        selectedYear = Integer.MIN_VALUE;
        setSelectedDate(date);
    }

    public final void setSelectedDate(int date) {
        // Selecting the current date again returns at once, without repainting.
        if (selectedDate == date)
            return;
        selectedDate = date;
        calendar.setTime(DateUtils.daysToDate(date));
        final int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        final int monthIndex = calendar.get(Calendar.MONTH),
                yearIndex = calendar.get(Calendar.YEAR);
        // on month change
        if ((monthIndex != selectedMonth) || (yearIndex != selectedYear)) {
            // get first week date
            int startDate = date - dayOfMonth + 1;
            // The calendar still holds the selected date here, so setting the day to 1 gives the
            // weekday of that month's 1st.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            int dow = calendar.get(Calendar.DAY_OF_WEEK);
            if (dow > firstDayOfWeek)
                startDate -= dow - firstDayOfWeek;
            else if (dow < firstDayOfWeek)
                startDate -= 7 - firstDayOfWeek + dow;
            loadMonth(startDate);
        }
        // The selection parts are stored only after the month check, which compares against their
        // previous values.
        selectedDay = dayOfMonth;
        selectedMonth = monthIndex;
        selectedYear = yearIndex;
        checkToday();
        owner.flush();
    }

    /**
     * Runs on each selection change: if the real date has moved on since todayDate, the cache is
     * dropped when the old or new today is among the shown cells, so the today frame moves.
     */
    private void checkToday() {
        int today = DateUtils.dateToDays(new Date());
        if (today != todayDate) {
            int oldToday = todayDate;
            todayDate = today;
            if ((today >= query.from &&
                    today <= query.to) ||
                    (oldToday >= query.from &&
                    oldToday <= query.to)) {
                clearCache();
            }
        }
    }

    /**
     * Position comes from column index%7 and row index/7; with 17x12 cells and one-pixel gaps,
     * cell 9 sits 2*18 pixels right of gridX and 13 below gridY.
     */
    private void drawCell(Graphics g, int index) {
        final int x = owner.gridX + (index % 7) *
                (owner.cellWidth + owner.cellGapX);
        final int y = owner.gridY + (index / 7) *
                (owner.cellHeight + owner.cellGapY);
        final int date = query.from + index;
        int dayIndex;
        // Leading cells count up to the end of the earlier month, and trailing cells restart at 1.
        // With firstDayCell 5, daysInMonth 29 and lastDayCell 35, cell 0 shows 25, cell 5 shows 1
        // and cell 36 shows 1.
        if (index < firstDayCell) {
            dayIndex = daysInMonth - (firstDayCell - index - 1);
        } else if (index > lastDayCell) {
            dayIndex = index - lastDayCell;
        } else {
            dayIndex = index - firstDayCell + 1;
        }
        Day info = dayInfos[index];
        int bColor;
        boolean iPadding = index < firstDayCell ||
                index > lastDayCell;
        // check padding cell
        if (iPadding) {
            bColor = 0xEFEFEF;
            if (info != null) {
                if (info.mf != 0) {
                    bColor = 0xF0D0D0;
                }
                else if (info.fer != 0) {
                    bColor = 0xE8FFE8;
                }
            }
        } else {
            bColor = 0xDFFFFF;
            if (info != null) {
                if (info.mf != 0) {
                    switch(info.mf) {
                        case 1: bColor = 0xFFC0C0; break;
                        case 2: bColor = 0xFFA0A0; break;
                        case 3: bColor = 0xFF8080; break;
                        case 4: bColor = 0xFF6060; break;
                        default: bColor = 0xFF4040;
                    }
                }
                else if (info.fer != 0) {
                    switch(info.fer) {
                        case 1: bColor = 0xB0FFA0; break;
                        case 2: bColor = 0xA0FFA0; break;
                        case 3: bColor = 0x80FF80; break;
                        case 4: bColor = 0x60FF60; break;
                        default: bColor = 0x40FF40;
                    }
                }
            }
        }
        g.setColor(bColor);
        g.fillRect(x, y, owner.cellWidth, owner.cellHeight);

        // hatch cells without info or number
        if (info == null || info.cnumb < 0) {
            // The hatching goes over the background already filled: white in padding cells,
            // blue-grey in month cells.
            if (iPadding) {
                g.setColor(0xffffff);
            } else {
                g.setColor(0xbcd7db);
            }
            UiTheme.drawRepeatedLine(g, 0, 3, x, y,
                    x + owner.cellWidth, y + owner.cellHeight);
        }

        // add bottom bar on the ovulation day (fer 6)
        if (info != null && info.fer == 6) {
            // Outside the month the bar is hatched; inside it is solid.
            if (iPadding) {
                g.setColor(0xc7e9c7);
                int by = y + owner.cellHeight - owner.barHeight;
                UiTheme.drawRepeatedLine(g, 0, 3, x, by, x + owner.cellWidth, by + owner.barHeight);
            }
            else {
                g.setColor(0x36da36);
                g.fillRect(x, y + owner.cellHeight - owner.barHeight, owner.cellWidth, owner.barHeight);
            }
        }
        // draw number or bar on the cycle's first day (mf 6)
        if (info != null) {
            if (info.mf == 6) {
                // A cycle number of 0 draws a pattern bar; otherwise the number is centred
                // horizontally in the inset, and the same offset is used from the top.
                if (info.cnumb == 0) {
                    int tx = (owner.dayNumberInset - 3) / 2;
                    UiTheme.drawPatternBar(g, x + tx, y + tx, iPadding, 0);
                }
                else {
                    if (iPadding) {
                        g.setColor(0xc1c1c1);
                    } else {
                        g.setColor(0xb40000);
                    }
                    int tx = (owner.dayNumberInset - owner.calcText.getLabelWidth(info.cnumb - 1)) / 2;
                    owner.calcText.applyFont(g);
                    owner.calcText.drawIndexedLabel(g, info.cnumb, x + tx + 1, y + tx);
                }
            }
            // draw mark icon
            switch (info.adv) {
                case 1:
                case 2:
                case 3: {
                    int tx = (owner.dayNumberInset - 4) / 2;
                    UiTheme.drawCross(g, x + tx, y + tx, iPadding, owner.bigFont);
                } break;
                case 4: {
                    int tx = (owner.dayNumberInset - 4) / 2;
                    UiTheme.drawCheck(g, x + tx, y + tx, iPadding, owner.bigFont);
                } break;
            }
        }
        // choose color for day label
        if (iPadding) {
            g.setColor(0xc1c1c1);
        } else {
            // The column maps to a Calendar day-of-week: with firstDayOfWeek SUNDAY (1), cell 6
            // gives (0+6)%7+1 = 7, SATURDAY, and cell 7 gives 1. This holds because each row has
            // seven cells.
            if (cycles.getCount() == 0) {
                g.setColor(0x606060);
            } else if (CalendarCanvas.isWeekend((firstDayOfWeek - 1 + index) % 7 + 1)) {
                g.setColor(0x700000);
            } else {
                g.setColor(0x000000);
            }
        }
        owner.dayText.applyFont(g);
        owner.dayText.drawIndexedLabel(g, dayIndex, x + owner.dayNumberInset, y);
        // Today's frame is drawn one pixel outside the cell, over the gap.
        if (todayDate == date) {
            if (iPadding)
                g.setColor(0xa1a1a1);
            else
                g.setColor(0x8080ff);
            g.drawRect(x - 1, y - 1, owner.cellWidth + 1, owner.cellHeight + 1);
        }
    }

    /**
     * The first call with a non-null Graphics initializes the canvas, which computes the layout,
     * then forces the command label and the midlet's cycle menu to refresh. A null Graphics before
     * that returns at once; after that, it only rebuilds the cache.
     */
    public final void render(Graphics g) {
        if (!owner.started) {
            if (g == null)
                return;
            owner.initialize(g);
            cachedImage = null;
            owner.markDirty();
            owner.flush();
            owner.midlet.refreshCycleMenu();
        }
        // The cache holds the options strip, the header with weekday names drawn over a light
        // shadow, and all 42 cells.
        if (cachedImage == null) {
            cachedImage = Image.createImage(owner.width, owner.height);
            Graphics c = cachedImage.getGraphics();
            if (owner.showOptions) {
                int color = 0;
                if (cycles.getCount() == 0) {
                    color = 0x606060; // grey color when empty calendar
                }
                owner.drawOptionsText(c, UiStrings.longMonths[selectedMonth] + ", " + selectedYear, color);
            }
            UiTheme.drawHorizontalBands(c, owner.headerLeft, owner.headerTop,
                    owner.headerRight - owner.headerLeft, owner.theme.gradientColors);
            int x = owner.gridX;
            int y = owner.headerTop;
            int size = owner.cellWidth + owner.cellGapX;
            for (int i = 0; i < 7; i++) {
                // Maps column i to a Calendar day-of-week so the header follows firstDayOfWeek.
                int dow = (i + firstDayOfWeek - 1) % 7 + 1;

                c.setColor(0xe8e8e8);
                owner.weekText.drawIndexedLabel(c, dow, x + 1, y + 1);

                if (cycles.getCount() == 0) {
                    c.setColor(0x606060);
                } else if (CalendarCanvas.isWeekend(dow)) {
                    c.setColor(0x700000);
                } else {
                    c.setColor(0x000000);
                }
                owner.weekText.drawIndexedLabel(c, dow, x, y);
                x += size;
            }
            for (int i = 0; i < 42; i++)
                drawCell(c, i);
        }
        // The selection frame is drawn over the cached image on every paint, so moving within a
        // month only needs a repaint; position is the selection's cell.
        if (g != null) {
            g.drawImage(cachedImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            int position = selectedDate - query.from;
            int x = owner.gridX + (position % 7) *
                    (owner.cellWidth + owner.cellGapX);
            int y = owner.gridY + (position / 7) *
                    (owner.cellHeight + owner.cellGapY);
            g.setColor(0x1b1464);
            g.drawRect(x, y, owner.cellWidth - 1, owner.cellHeight - 1);
        }
    }

    /**
     * LEFT and RIGHT move one day, UP and DOWN one week. Other codes keep the date, and
     * setSelectedDate then returns at once; moving past the shown month loads the next one.
     */
    public final void moveSelection(final int code) {
        int date = selectedDate;
        switch (code) {
            case (Canvas.LEFT): {
                date--;
            } break;
            case (Canvas.RIGHT): {
                date++;
            } break;
            case (Canvas.UP): {
                date -= 7;
            } break;
            case (Canvas.DOWN): {
                date += 7;
            } break;
        }
        setSelectedDate(date);
    }
}
