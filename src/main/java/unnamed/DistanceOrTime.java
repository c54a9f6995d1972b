package unnamed;

/**
 * X axis of a chart: distance covered or elapsed time. The order matches the "diagramXTypeInt"
 * setting (0 = distance, 1 = time).
 */
public enum DistanceOrTime
{
  distance, time
}
