/*
 * A mutable record of one predicted day, which Predictor fills in and hands to a DaySink.
 * dayNumber stays Integer.MIN_VALUE and cnumb stays -1 until they are set, and cycle receives a
 * copy of the cycle that covers the day.
 */
package cycle.calc;

import app.calendar.DateUtils;

public final class Day {
    public int dayNumber = Integer.MIN_VALUE;
    public int mf = 0;
    public int fer = 0;
    public int adv = 0;
    public int op = 0;
    public int cnumb = -1;
    public Cycle cycle = new Cycle();

    /**
     * Formats the day number as a date through DateUtils and appends the cycle's own text.
     */
    public final String toString() {
        String day = DateUtils.formatDate(
                DateUtils.daysToDate(dayNumber), DateUtils.defaultSeparator);
        return new StringBuffer()
                .append("day - ")
                .append(day)
                .append(" (")
                .append(dayNumber)
                .append(")")
                .append(", mf: ")
                .append(mf)
                .append(", fer: ")
                .append(fer)
                .append(", adv: ")
                .append(adv)
                .append(", op: ")
                .append(op)
                .append(", cnumb: ")
                .append(cnumb)
                .append(", ")
                .append(cycle)
                .toString();
    }

}
