/*
 * Compares TrainingItem objects by ascending startMinute, returning only -1, 0 or 1; any other
 * object type makes compare throw ClassCastException.
 */
package unnamed;

import java.util.Comparator;

public class ValueComparator2 implements Comparator
{
  final TrainingPlan owner;

  public ValueComparator2(TrainingPlan plan)
  {
    this.owner = plan;
  }

  public int compareValues(TrainingItem a, TrainingItem b)
  {
    if (a.startMinute == b.startMinute)
    {
      return 0;
    }
    return a.startMinute > b.startMinute ? 1 : -1;
  }

  @Override
  public int compare(Object o1, Object o2)
  {
    return compareValues((TrainingItem)o1, (TrainingItem)o2);
  }
}
