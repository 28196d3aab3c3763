/*
 * Receives each day with its index from the range start; returning false stops the walk.
 */
package cycle.calc;

public interface DaySink {
    boolean accept(int i, Day day);
}
