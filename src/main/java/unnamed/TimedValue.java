package unnamed;

/**
 * a value with its timestamp
 */
class TimedValue
{
    TimedValue(RollingAverage avg)
    {
        // The owner is fixed at construction.
        this.owner = avg;
    }

    final RollingAverage owner;

    public long timestamp;

    public double value;
}
