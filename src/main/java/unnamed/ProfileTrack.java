/*
 * Keeps a rolling track of positions and returns the cumulative distance along it. addPosition
 * stores each new distinct position with its projection relative to the first stored point. It
 * then runs the inherited trimming and simplification, recomputes cumulative distances over active
 * points, and drops points lying 150 or more behind the last one. The last point's lastValue is
 * the returned total.
 */
package unnamed;

public class ProfileTrack extends PathSimplifier
{
    private double totalDistance()
    {
        // An empty track has length 0; otherwise the last point's cumulative value is the total.
        if(points.size() == 0) return 0;

        TrackPoint2 pt = (TrackPoint2) points.elementAt(points.size() - 1);

        return pt.lastValue; // length
    }

    private void trimOldPoints()
    {
        TrackPoint2 last = (TrackPoint2) points.elementAt(points.size() - 1);
        double boundary = last.lastValue - 150;

        TrackPoint2 first = (TrackPoint2) points.elementAt(0);
        // Trims only when the first point is at least 150 behind the last; for example, values 0,
        // 100, 200, 300 give boundary 150.
        if(first.lastValue > boundary) return;

        int n2 = -1;
        int n;

        // Stops at the first active point past the boundary, which becomes the new first point; in
        // the example it stops at n = 2 and removes the points at 0 and 100.
        for(n = 0; n < points.size() - 1; n++) // Always keep last point
        {
            TrackPoint2 pt = (TrackPoint2) points.elementAt(n);

            if(pt.active)
            {
                if(pt.lastValue > boundary) break;

                n2 = n;
            }
        }

        // Without an early stop, cut at the last active point within the boundary
        if(n >= points.size() - 1) n = n2;

        // n2 stays -1 when no active point lies within the boundary, and that case also ends here.
        if(n <= 0) return; // Nothing to remove

        for(int k = 0; k < n; k++) // Remove points before (exclusive) n
        {
            points.remove(0);
        }
    }

    private void updateDistances()
    {
        // Distances accumulate from the first point's stored value, so trimming does not reset the
        // total. Inactive points are skipped and keep their old value.
        TrackPoint2 last = (TrackPoint2) points.elementAt(0);

        double last2 = last.lastValue;

        int n;

        for(n = 1; n < points.size(); n++)
        {
            TrackPoint2 pt = (TrackPoint2) points.elementAt(n);

            if(pt.active)
            {
                double diff = Geo.haversineDistance(last.minValue, last.maxValue, pt.minValue, pt.maxValue);

                pt.lastValue = last2 + diff;

                last = pt;

                last2 = pt.lastValue;
            }
        }
    }

    public double addPosition(double longitude, double latitude)
    {
    	// A 0,0 position or an exact repeat of the previous one changes nothing and returns the
    	// current total.
    	if(longitude == 0 && latitude == 0) return totalDistance();
    	if(longitude == originX && latitude == originY) return totalDistance();
    	
    	originX = longitude;
    	originY = latitude;
    	
        // The first point added to an empty track becomes the projection reference for it and all
        // later points.
        if(points.size() == 0)
        {
        	owner = new GeoPoint();
        	owner.latitude = longitude;
        	owner.longitude = latitude;
        }

        TrackPoint2 pt = new TrackPoint2(this);
        pt.minValue = longitude;
        pt.maxValue = latitude;

        Offset p = Geo.projectFromLatLon(latitude, longitude, owner.longitude, owner.latitude, 6371007);
        pt.sum = p.x;
        pt.sumSquares = p.y;

        points.add(pt);

        trimPoints(150);

        simplify();

        // Distances must be refreshed before trimOldPoints, because it reads lastValue.
        updateDistances();

        trimOldPoints();

        return totalDistance();
    }
}
