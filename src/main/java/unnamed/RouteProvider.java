package unnamed;

/**
 * Route sources for searching. The search screen maps its choices only to GPSSPORT, GPSIES and
 * OUTDOORACTIVE.
 */
public enum RouteProvider
{
	/** This is also the default. */
	GPSSPORT, 
	GPSIES, 
	OSM, 
	OUTDOORACTIVE;
}
