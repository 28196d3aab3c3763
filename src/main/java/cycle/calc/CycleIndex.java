/*
 * Collects the cycles a CycleWalker emits over a whole list, as CycleList does. For each stored
 * position it also keeps the tag the walker passed: 0 for a cycle taken from the input list, and k
 * for the k-th cycle generated after it.
 */
package cycle.calc;

public final class CycleIndex extends CycleList {
    protected int[] indices;

    /**
     * Lead, trail and gap fillers come with a negative tag, so they are neither stored nor
     * counted. The array grows to exactly number + 1 slots.
     */
    public final int step(int number, int recordIndex, Cycle cycle, int tag) {
        if(tag >= 0) {
            if(indices == null || indices.length <= number) {
                int[] na = new int[number + 1];

                if(indices != null) {
                    System.arraycopy(indices, 0, na, 0, indices.length);
                }

                indices = na;
            }

            indices[number] = tag;
            number = super.step(number, recordIndex, cycle, tag);
        }
        return number;
    }

    public final int getIndex(int idx) {
        int result;
        if(indices == null || idx >= indices.length) {
            result = -1;
        } else {
            result = indices[idx];
        }
        return result;
    }

    public final void clear() {
        super.clear();
        indices = null;
    }

    /**
     * Setting from and to back to unset makes the walk cover the whole input, and copyFrom leaves
     * this object as the stepper.
     */
    public final void fill(CycleList inputCycles, SearchParams inputParams) {
        clear();

        SearchParams sp = new SearchParams(this);
        sp.copyFrom(inputParams);
        sp.from = Integer.MIN_VALUE;
        sp.to = Integer.MIN_VALUE;

        CycleWalker walker = new CycleWalker(inputCycles);
        walker.walk(sp, 0);
    }

}
