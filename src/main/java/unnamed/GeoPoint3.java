/*
 * Holds a latitude and longitude pair together with a fixed reference to its ElevationTracker.
 */
package unnamed;

class GeoPoint3
{
  public double latitude;
  public double longitude;
  final ElevationTracker mapLayer;

  GeoPoint3(ElevationTracker mapLayer)
  {
    this.mapLayer = mapLayer;
  }
}
