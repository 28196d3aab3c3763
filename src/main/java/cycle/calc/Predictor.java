/*
 * Turns the cycles of a CycleList into one Day per day of the range from..to. predict installs a
 * DaySink that stores each day at its offset. search then runs a CycleWalker with this object as
 * the stepper, and step converts every emitted cycle into days. params and span are shared state
 * that search sets for the length of the walk, so step works only inside it.
 */
package cycle.calc;

public final class Predictor implements Stepper {
    private CycleList cycles;
    private SearchParams params;
    private int span;

    /**
     * Row mnd - 1 supplies the mf value for each day index below mnd. Column 0 is never read,
     * because day 0 always gets 6. mnd must lie between 1 and 10 to pick a row.
     */
    private static final int[][] menstrualLevels = {
            {5, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {5, 3, 0, 0, 0, 0, 0, 0, 0, 0},
            {5, 3, 1, 0, 0, 0, 0, 0, 0, 0},
            {5, 4, 3, 1, 0, 0, 0, 0, 0, 0},
            {5, 4, 3, 2, 1, 0, 0, 0, 0, 0},
            {5, 4, 3, 3, 2, 1, 0, 0, 0, 0},
            {5, 4, 4, 3, 2, 2, 1, 0, 0, 0},
            {5, 4, 4, 3, 3, 2, 2, 1, 0, 0},
            {5, 4, 4, 3, 3, 2, 2, 1, 1, 0},
            {5, 5, 4, 4, 3, 3, 2, 2, 1, 1}
    };


    public Predictor(CycleList cycleList) {
        cycles = cycleList;
    }

    public final int step(int number, int recordIndex, Cycle cycle, int tag) {
        int peakDay, diff, day, dayIndex, offset;
        Day di;

        // Every cycle counts toward number, even one ending before from; such a cycle is skipped
        // without producing days.
        ++number;
        if(cycle.start + cycle.length <= params.from) {
            return number;
        }

        peakDay = Integer.MIN_VALUE;
        // Only recorded and generated cycles get a peak: length minus lut days after the start,
        // kept between start + mnd and the cycle's last day. For example, start 100, length 28,
        // lut 14 and mnd 5 give 114.
        if(tag >= 0) {
            peakDay = cycle.start + cycle.length - cycle.lut;
            if(peakDay < cycle.start + cycle.mnd) {
                peakDay = cycle.start + cycle.mnd;
            } else if(peakDay >= cycle.start + cycle.length) {
                peakDay = cycle.start + cycle.length - 1;
            }
        }

        // dayIndex is the day's offset from from. For example, with from 110 and start 100, days 0
        // to 9 fall before the range and are skipped, and day 10 lands at index 0.
        diff = cycle.start - params.from;
        dayIndex = diff - 1;
        for(day = 0; day < cycle.length; ++day) {
            if(++dayIndex < 0) {
                continue;
            }
            if(dayIndex >= span) {
                break;
            }
            di = new Day();
            di.dayNumber = params.from + dayIndex;
            di.cnumb = tag;
            if(tag >= 0) {
                if(day < cycle.mnd) {
                    if(day == 0) {
                        di.mf = 6;
                    } else {
                        di.mf = menstrualLevels[cycle.mnd - 1][day];
                    }
                }

                // offset counts days from the peak. fer is set for offsets -4 to 1. adv is set
                // only on days with mf 0, with values chosen by goal for offsets -6 to 3.
                offset = cycle.start + day - peakDay;
                if(offset >= -6 && offset <= 3) {
                    switch(offset) {
                        case -4:
                            di.fer = 1;
                            break;
                        case -3:
                            di.fer = 2;
                            break;
                        case -2:
                            di.fer = 3;
                            break;
                        case -1:
                            di.fer = 4;
                            break;
                        case 0:
                            di.fer = 6;
                            break;
                        case 1:
                            di.fer = 1;
                            break;
                    }

                    if(di.mf == 0) {
                        switch(params.goal) {
                            case 0:
                                if(offset >= -4 && offset <= 1) {
                                    di.adv = 4;
                                }
                                break;
                            case 1:
                                if(offset >= -4 && offset <= -2) {
                                    di.adv = 1;
                                } else if(offset >= -1 && offset <= 1) {
                                    di.adv = 4;
                                }
                                break;
                            case 2:
                                if(offset >= -4 && offset <= -2) {
                                    di.adv = 4;
                                } else if(offset >= -1 && offset <= 1) {
                                    di.adv = 1;
                                }
                                break;
                            case 3:
                                if(offset == 0) {
                                    di.adv = 2;
                                } else if(offset >= -6 && offset <= -5) {
                                    di.adv = 3;
                                } else if(offset >= -4 && offset <= 1) {
                                    di.adv = 1;
                                } else if(offset >= 2 && offset <= 3) {
                                    di.adv = 3;
                                }
                                break;
                        }
                    }
                }
            }
            di.cycle.copyFrom(cycle);
            if(params.sink.accept(dayIndex, di) == false) {
                number = -1;
                break;
            }
        }
        // A cycle running past to returns -1, so the walker stops after it.
        if(cycle.start + cycle.length > params.to) {
            number = -1;
        }
        return number;
    }

    /**
     * Rejects unset or reversed bounds. It replaces the stepper in par with this object, and
     * clears params once the walk ends.
     */
    private boolean search(SearchParams par) {
        boolean ok;

        if(par.from == Integer.MIN_VALUE || par.to == Integer.MIN_VALUE || par.from > par.to) {
            return false;
        }

        span = par.to - par.from + 1;
        CycleWalker walker = new CycleWalker(cycles);
        par.stepper = this;
        params = par;
        ok = walker.walk(par, 0);
        params = null;
        return ok;
    }

    /**
     * Entries stay null for days that no emitted cycle reaches. The walk's result is not checked,
     * so the array is returned either way. The sink in par is overwritten.
     */
    public final Day[] predict(SearchParams par) {
        if(par.from == Integer.MIN_VALUE || par.to == Integer.MIN_VALUE || par.from > par.to) {
            return null;
        }

        span = par.to - par.from + 1;
        final Day[] days = new Day[span];

        par.sink = new DaySink() {
            public final boolean accept(int idx, Day v) {
                days[idx] = v;
                return true;
            }
        };

        search(par);
        return days;
    }

}
