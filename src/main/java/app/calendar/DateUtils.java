/*
 * Converts between Date values and whole local day numbers, and builds date strings, filled
 * message templates and zodiac indexes for the calendar UI. dateToDays and daysToDate shift by the
 * device time zone offset from zoneOffset, and zodiacOfDay builds on daysToDate. Every calendar
 * read goes through one shared static Calendar, which each method re-points with setTime before
 * reading its fields.
 */
package app.calendar;

import java.util.Calendar;
import java.util.Date;

public final class DateUtils {
    
    private static final Calendar calendar = Calendar.getInstance();
    
    /**
     * One entry per 0-based month: a day later than this value falls in the next sign, as
     * zodiacIndex computes.
     */
    public static final int[] zodiacStartDays = {
        20, 20, 20, 20, 20, 21, 22, 23, 23, 23, 22, 21
    };
    
    public static final String[] dateSeparators = {".", "/", "-", " "};
    public static char defaultSeparator = '.';
    
    private static final int[] daysPerMonth = {
        31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31
    };
    
    private static boolean isLeapYear(int year) {
        return year % 4 == 0 && (year % 100 != 0 || year % 400 == 0);
    }
    
    /**
     * Month is 0-based as in Calendar; months outside 0..11 give 0, and February gives 29 in leap
     * years.
     */
    public static final int daysInMonth(int year, int month) {
        if (month < 0 || month > 11) return 0;
        if (month == 1 && isLeapYear(year)) return 29;
        return daysPerMonth[month];
    }
    
    /** Offset of the phone's time zone from UTC at the given time, in milliseconds. */
    private static int zoneOffset(long time) {
        calendar.setTime(new Date(time));
        // Era argument 1 is AD; the milliseconds of the day use only hour and minute, so 14:30
        // passes 52200000 and the seconds are dropped.
        return calendar.getTimeZone().getOffset(1, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.DAY_OF_WEEK),
                calendar.get(Calendar.HOUR_OF_DAY) * 3600000 + calendar.get(Calendar.MINUTE) * 60000);
    }
    
    public static final int dateToDays(Date date) {
        // Adding the local offset before dividing by the milliseconds in a day counts whole local
        // days since the epoch.
        return (int) ((date.getTime() + zoneOffset(date.getTime())) / 86400000L);
    }
    
    public static final Date daysToDate(int days) {
        // Inverts dateToDays by subtracting the offset taken at UTC midnight of that day number.
        return new Date(days * 86400000L - zoneOffset(days * 86400000L) + 1);
    }
    
    public static final String formatDate(Date date, char separator) {
        if (date.getTime() == 185542587187200000L) return "UNDEF";
        calendar.setTime(date);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        return Integer.toString(day) + separator + UiStrings.shortMonths[month] + separator + year;
    }
    
    public static final String formatLongDate(Date date) {
        if (date.getTime() == 185542587187200000L) return "UNDEF";
        calendar.setTime(date);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        return UiStrings.longMonths[month] + " " + day + ", " + year;
    }
    
    /**
     * Replaces each '%' in order with the next entry of values, which must have at least as many
     * entries as there are '%' marks; "from % to %" with {"A","B"} gives "from A to B".
     */
    public static final String fillTemplate(String template, String[] values) {
        if (template == null) return null;
        if (template == "") return "";
        String result = "";
        int length = template.length();
        int i = 0;
        int valueIndex = 0;
        int lastPos = 0;
        while (i < length) {
            while (i < length && template.charAt(i) != '%') {
                i++;
            }
            if (i < length) {
                result += template.substring(lastPos, i++) + values[valueIndex++];
                lastPos = i;
            }
        }
        if (lastPos < i) {
            result += template.substring(lastPos, i);
        }
        return result;
    }
    
    public static final String getDateFormat(int formatIndex, char separator) {
        String format = UiStrings.dateFormats[formatIndex];
        if (separator != '.') {
            format = format.replace('.', separator);
        }
        return format;
    }
    
    private static int zodiacIndex(Date date) {
        calendar.setTime(date);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        // Trace: month index 2, day 25 gives 2+9=11; 25>20 adds one, and 12%12=0. Month index 0,
        // day 10 stays 9.
        int index = month + 9;
        if (day > zodiacStartDays[month]) index++;
        return index % 12;
    }
    
    public static final int zodiacOfDay(int days) {
        return zodiacIndex(daysToDate(days));
    }
}
