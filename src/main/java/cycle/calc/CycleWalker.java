/*
 * Walks a CycleList in order and hands each cycle to the Stepper in SearchParams. The gap before
 * each next recorded cycle is filled with up to maxCount generated cycles, plus one filler cycle
 * for whatever they cannot cover. Each step gets the running number and the list index, or -1 for
 * anything generated. It also gets a tag: 0 for a recorded cycle, k for the k-th generated one,
 * and -1 for lead, trail and filler cycles.
 */
package cycle.calc;

public final class CycleWalker {
    private CycleList cycles;

    public CycleWalker(CycleList list) {
        cycles = list;
    }

    /**
     * Returns false only when a step in the main loop returns a negative number. The Cycle objects
     * passed to the stepper are reused between steps.
     */
    public final boolean walk(SearchParams search, int number) {
        Cycle cycle = new Cycle();
        Cycle next = new Cycle();
        int index = 0;
        int n = number;
        int size = cycles.getCount();

        // Picks the first cycle ending on or after from. If that cycle starts after from, it steps
        // back one so the gap before it gets filled. If no cycle ends that late, it falls back to
        // the last cycle.
        if(search.from != Integer.MIN_VALUE && size > 0) {
            while(index < size) {
                cycles.getCycleInto(index, cycle);
                if(cycle.start + cycle.length - 1 < search.from) {
                    ++index;
                } else {
                    if(index > 0 && cycle.start > search.from) {
                        --index;
                    }
                    break;
                }
            }
            if(index == size) {
                index = size - 1;
            }
        }

        if(index < size) {
            cycles.getCycleInto(index, cycle);
        }

        // The lead runs from from up to the first cycle, or up to to inclusive on an empty list.
        // Its length stays 0 when the bound it needs is unset.
        if(search.fillLead && (size == 0 || index == 0 && (search.from == Integer.MIN_VALUE || cycle.start > search.from))) {
            Cycle lead = new Cycle();
            lead.clear();
            lead.start = search.from;
            lead.length = 0;
            if(search.from != Integer.MIN_VALUE) {
                if(size > 0) {
                    lead.length = cycle.start - search.from;
                } else if(search.to != Integer.MIN_VALUE) {
                    lead.length = search.to - search.from + 1;
                }
            }
            n = search.stepper.step(n, -1, lead, -1);
        }

        if(size > 0) {
            // number of cycles generated after the current recorded one, -1 once the gap is closed
            int generated = 0;
            int nextStart = Integer.MIN_VALUE;

            while(index <= size) {
                boolean emit = true;

                // With filterRange off, only cycles lying wholly inside from..to are emitted, but
                // the rest are still walked.
                if(!search.filterRange) {
                    if(search.from != Integer.MIN_VALUE) {
                        emit = cycle.start >= search.from;
                    }
                    if(search.to != Integer.MIN_VALUE) {
                        emit = emit && cycle.start + cycle.length - 1 <= search.to;
                    }
                }

                if(emit) {
                    int recordIndex = index;
                    if(generated != 0) {
                        recordIndex = -1;
                    }
                    n = search.stepper.step(n, recordIndex, cycle, generated);
                    if(n < 0) {
                        return false;
                    }
                }

                if(nextStart == Integer.MIN_VALUE && index < size - 1) {
                    cycles.getCycleInto(index + 1, next);
                    nextStart = next.start;
                }

                // Advances to the next record after a filler, or when the next record starts the
                // day after the current cycle ends. With no next record the walk ends.
                if(generated < 0 || nextStart == cycle.start + cycle.length) {
                    if(nextStart == Integer.MIN_VALUE) {
                        break;
                    }
                    ++index;
                    cycles.getCycleInto(index, cycle);
                    generated = 0;
                    nextStart = Integer.MIN_VALUE;
                    continue;
                }

                // fill the gap up to the next recorded cycle with generated cycles
                ++generated;
                // A generated cycle starts the day after the current one ends and is then fitted
                // to the next record. For example, from start 100 and length 28 with a record at
                // 150, it starts at 128, overshoots by 6 and shrinks to 22, so 128 + 22 meets 150.
                // A shortfall under 14 days lengthens it, up to 40 days. With fixedLength, an
                // overshoot is marked with -1 instead.
                if(generated <= search.maxCount) {
                    if(search.copyCurrent) {
                        next.copyFrom(cycle);
                    } else {
                        next.copyFrom(search.template);
                        next.start = cycle.start;
                        next.clamp();
                    }
                    next.start += cycle.length;

                    if(nextStart != Integer.MIN_VALUE) {
                        int diff = nextStart - (next.start + next.length);
                        if(diff < 0) {
                            if(search.fixedLength) {
                                next.length = -1;
                            } else {
                                next.length += diff;
                            }
                        } else if(!search.fixedLength && diff > 0 && diff < 14) {
                            next.length += diff;
                            if(next.length > 40) {
                                next.length = 40;
                            }
                        }
                    }
                } else {
                    next.length = -1;
                }

                // Any length under 14, the -1 markers included, gives way to a filler. The filler
                // reaches the next record, or reaches to when there is no next record; if to is
                // unset too, the walk stops. Setting nextStart to 0 only keeps it off
                // Integer.MIN_VALUE, so the next pass advances.
                if(next.length < 14) {
                    generated = -1;
                    next.clear();
                    next.start = cycle.start + cycle.length;
                    if(nextStart != Integer.MIN_VALUE) {
                        next.length = nextStart - next.start;
                        nextStart = 0;
                    } else {
                        if(search.to == Integer.MIN_VALUE) {
                            break;
                        }
                        next.length = search.to - next.start + 1;
                    }
                }

                cycle.copyFrom(next);
            }

            // The trail starts after the last cycle walked and runs to to inclusive, or has length
            // 0 when to is unset.
            if(search.fillTrail && (search.to == Integer.MIN_VALUE || cycle.start + cycle.length - 1 < search.to)) {
                Cycle tail = new Cycle();
                tail.clear();
                tail.start = cycle.start + cycle.length;
                if(search.to != Integer.MIN_VALUE) {
                    tail.length = search.to - tail.start + 1;
                } else {
                    tail.length = 0;
                }
                search.stepper.step(n, -1, tail, -1);
            }
        }
        return true;
    }

}
