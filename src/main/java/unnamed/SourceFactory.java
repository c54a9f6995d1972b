/*
 * Each call returns a new GpsLocationProvider; the postponeStart argument is not read.
 */
package unnamed;

public class SourceFactory
{
	public static TrackingSource createSource(boolean postponeStart)
	{
		return (new GpsLocationProvider());
	}
}
