/*
 * A growable array of Cycle copies that is also a Stepper, so a CycleWalker can append each
 * recorded or generated cycle it emits. count tracks the live entries and capacity the array size.
 * modified becomes true on each insert, real remove, clear and setFirstCycle.
 */
package cycle.calc;

public class CycleList implements Stepper {
    public Cycle[] cycles;

    protected int capacity = 0;
    protected int count = 0;
    public boolean modified = false;

    public final int getCount() {
        return count;
    }

    /**
     * Copies the entry into outCycle rather than handing out the stored object. idx must be below
     * count.
     */
    public final void getCycleInto(int idx, Cycle outCycle) {
        outCycle.copyFrom(cycles[idx]);
    }

    /**
     * Skips steps with a negative tag, and returns number plus one for each cycle it stores.
     */
    public int step(int number, int recordIndex, Cycle cycle, int tag) {
        if (tag >= 0) {
            add(cycle);
            number += 1;
        }
        return number;
    }

    /**
     * Grows by 16 slots, or to the next multiple of 16 that covers minIndex. For example, with
     * capacity 16 and minIndex 40, 32 slots would be too few, so the array grows to 48.
     */
    protected final void ensureCapacity(int minIndex) {
        int cap = capacity;
        if (minIndex < cap) {
            return;
        }
        cap += 16;
        if (cap <= minIndex) {
            cap = (minIndex + 1) / 16 * 16 + (((minIndex + 1) % 16 != 0) ? 16 : 0);
        }
        resize(cap);
    }

    protected final void resize(int newCapacity) {
        if (newCapacity == capacity) {
            return;
        }
        if (newCapacity < count) {
            return;
        }

        Cycle[] newArray = new Cycle[newCapacity];
        if(count > 0) {
            for(int i = 0; i < count; i++) {
                newArray[i] = cycles[i];
            }
        }

        cycles = newArray;
        capacity = newCapacity;
    }

    /**
     * Stores a copy, because walkers pass the same Cycle object on every step. On an empty list
     * idx is ignored and the entry goes to slot 0.
     */
    public final int insertAt(int idx, Cycle cycle) {
        int result;
        if(count == 0) {
            ensureCapacity(0);
            cycles[0] = new Cycle(cycle);
            count++;
            result = 0;
        } else {
            ensureCapacity(count);
            for (int i = count; i > idx; i--) {
                cycles[i] = cycles[i - 1];
            }
            cycles[idx] = new Cycle(cycle);
            count++;
            result = idx;
        }
        modified = true;
        return result;
    }

    public final int add(Cycle cycle) {
        return insertAt(count, cycle);
    }

    public final void removeAt(int idx) {
        if (idx < 0 || idx >= count) {
            return;
        }
        for (int i = idx; i < count - 1; i++) {
            cycles[i] = cycles[i + 1];
        }

        // Clears the stale reference that the shift leaves in the last slot.
        cycles[count - 1] = null;
        count--;
        modified = true;
    }

    public void clear() {
        for(int i = 0; i < count; i++) {
            cycles[i] = null;
        }
        count = 0;
        modified = true;
    }

    /**
     * When the list is empty, creates the first cycle with the reset defaults; otherwise moves its
     * start. The length is applied only for modes 1 and 4.
     */
    public final int setFirstCycle(int mode, int start, int length) {
        int result;

        if(count == 0) {
            add(new Cycle(start));
        } else {
            cycles[0].start = start;
        }

        if(mode == 1 || mode == 4) {
            cycles[0].length = length;
        }
        result = 0;
        modified = true;
        return result;
    }

    /**
     * Scans until the first start after day, so the result is the last cycle starting on or before
     * day only when starts ascend. Returns -1 when there is none.
     */
    public final int indexBefore(int day) {
        int lastIdx = -1;

        for(int idx = 0; idx < count && cycles[idx].start <= day; idx++) {
            lastIdx = idx;
        }

        return lastIdx;
    }
}
