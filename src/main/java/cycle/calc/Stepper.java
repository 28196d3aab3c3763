package cycle.calc;

public interface Stepper {
    int step(int number, int lastObject, Cycle cycle, int tag);
}
