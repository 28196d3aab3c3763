/*
 * Holds one cycle as a start day number plus length, lut and mnd, with Integer.MIN_VALUE marking
 * an unset start. Instances are mutable and get reused: walkers copy list entries into them with
 * copyFrom, and clamp keeps generated values in range. readFrom and writeTo move a fixed
 * seven-byte record, and averageOf folds a whole CycleList into this object.
 */
package cycle.calc;

import app.calendar.DateUtils;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class Cycle {
    public int start;
    public int length;
    public int lut;
    public int mnd;

    public Cycle() {
    }

    /**
     * Starts from the reset defaults of length 28, lut 14 and mnd 5, then sets only the start.
     */
    public Cycle(int v) {
        reset();
        start = v;
    }

    public Cycle(Cycle cycle) {
        copyFrom(cycle);
    }

    public final void reset() {
        start = Integer.MIN_VALUE;
        length = 28;
        lut = 14;
        mnd = 5;
    }

    public final void clear() {
        start = Integer.MIN_VALUE;
        length = 0;
        lut = 0;
        mnd = 0;
    }

    public final void copyFrom(Cycle cycle) {
        start = cycle.start;
        length = cycle.length;
        lut = cycle.lut;
        mnd = cycle.mnd;
    }

    /**
     * Bounds length to 14..40, mnd to 1..9 and lut to 4..18, and leaves start as it is.
     */
    public final void clamp() {
        if(length < 14) {
            length = 14;
        } else if(length > 40) {
            length = 40;
        }

        if(mnd < 1) {
            mnd = 1;
        } else if(mnd > 9) {
            mnd = 9;
        }

        if(lut < 4) {
            lut = 4;
        } else if(lut > 18) {
            lut = 18;
        }
    }

    /**
     * Reads the layout that writeTo writes. readByte is signed, so only values from -128 to 127
     * come back unchanged.
     */
    public final void readFrom(DataInput input) throws IOException {
        start = input.readInt();
        length = input.readByte();
        lut = input.readByte();
        mnd = input.readByte();
    }

    public final void writeTo(DataOutput output) throws IOException {
        output.writeInt(start);
        output.writeByte(length);
        output.writeByte(lut);
        output.writeByte(mnd);
    }

    /**
     * Four bytes for the int start plus one byte for each of the other three fields.
     */
    public static final int getRecordSize() {
        return 7;
    }

    /**
     * An empty list leaves a cleared cycle whose start is Integer.MIN_VALUE. Otherwise each field
     * becomes weight times the mean, rounded by adding half the count before dividing. For
     * example, lengths 28, 29 and 31 with weight 1 sum to 88, and (88 + 1) / 3 gives 29. Weights
     * below 1 count as 1.
     */
    public final void averageOf(CycleList list, int weight) {
        clear();

        int count = list.getCount();
        if(count > 0) {
            Cycle c = new Cycle();

            for(int i = 0; i < count; i++) {
                list.getCycleInto(i, c);
                length += c.length;
                lut += c.lut;
                mnd += c.mnd;
            }

            if(weight < 1) {
                weight = 1;
            }

            int dcnt = (count > 1) ? count / 2 : 0;

            length = (length * weight + dcnt) / count;
            lut = (lut * weight + dcnt) / count;
            mnd = (mnd * weight + dcnt) / count;
        }
    }

    public final String toString() {
        String day = DateUtils.formatDate(
                DateUtils.daysToDate(start), DateUtils.defaultSeparator);
        return new StringBuffer()
                .append("cycle - ")
                .append("start: ")
                .append(day)
                .append(" (")
                .append(start)
                .append(")")
                .append(", len: ")
                .append(length)
                .append(", lut: ")
                .append(lut)
                .append(", mnd: ")
                .append(mnd)
                .toString();
    }

}
