/*
 * Settings for one CycleWalker walk: the bounds from and to, where Integer.MIN_VALUE means
 * unbounded; the limits and flags for generated cycles; the template they start from; and the
 * stepper and sink that receive results.
 */
package cycle.calc;

public final class SearchParams {
    public int from = Integer.MIN_VALUE;
    public int to = Integer.MIN_VALUE;
    public int maxCount = 0;
    public boolean copyCurrent = false;
    public boolean filterRange = true;
    public boolean fillLead = false;
    public boolean fillTrail = false;
    public boolean flagH = false;
    public boolean fixedLength = false;
    public Cycle template = new Cycle(Integer.MIN_VALUE);
    public int goal = 0;
    public Stepper stepper;
    public DaySink sink;

    public SearchParams(Stepper stepper) {
        this.stepper = stepper;
    }

    /**
     * Copies every setting except stepper and sink, so a copy keeps its own receivers. The
     * template is copied into this object's own Cycle.
     */
    public final void copyFrom(SearchParams other) {
        from = other.from;
        to = other.to;
        maxCount = other.maxCount;
        copyCurrent = other.copyCurrent;
        filterRange = other.filterRange;
        fillLead = other.fillLead;
        fillTrail = other.fillTrail;
        flagH = other.flagH;
        fixedLength = other.fixedLength;
        template.copyFrom(other.template);
        goal = other.goal;
    }

    /**
     * True only for goals 0, 1 and 2.
     */
    public static final boolean isConceiveGoal(int goal) {
        switch(goal) {
            case 0:
            case 1:
            case 2:
                return true;
        }
        return false;
    }
}
