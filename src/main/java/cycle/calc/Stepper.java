/*
 * CycleWalker calls step once per cycle; a negative return stops the walk.
 */
package cycle.calc;

public interface Stepper {
    int step(int number, int recordIndex, Cycle cycle, int tag);
}
