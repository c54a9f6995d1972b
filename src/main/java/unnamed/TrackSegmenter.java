package unnamed;

import java.util.Enumeration;
import java.util.Vector;

class TrackSegmenter
{
    /**
     * Splits a list of coordinates into parts that have no obvious mapping errors in them. This is imperfect heuristic that looks
     * at spatial and temporal distances between points and decides to cut between neighboring points if it appears likely that
     * mapping errors occur within or between points.
     *
     * @param input track points
     * @return Vector<Vector<TrackPoint>>
     */
    public Vector splitIntoSegments(Vector input)
    {
        Vector finalSet = new Vector();

        // Locks the input for the whole pass so that other code synchronizing on the same vector
        // cannot change it mid-enumeration.
        synchronized(input)
        {
            // Fewer than 4 points can never yield a segment of the required minimum of 4, so the
            // result is empty.
            if (input.size() < 4)
                return finalSet;

            TrackPoint p1 = null;
            TrackPoint p2 = null;
            Vector currentSegment = new Vector();

            Enumeration<TrackPoint> enu = input.elements();

            while (enu.hasMoreElements())
            {
                TrackPoint p = enu.nextElement();

                // skip non-position markers and duplicate positions
                if (p.type != RecordType.Position ||
                    (p2 != null && p2.position.latitude == p.position.latitude && p2.position.longitude == p.position.longitude))
                    continue;

                boolean splitSegment = false;

                // Checks need a window of three accepted points (p1, p2, p). The first two points
                // only fill the window.
                if (p1 != null)
                {
                    double dist1 = p1.distanceTo(p2);
                    double dist2 = p2.distanceTo(p);

                    // use spatial criterion
                    if (dist1 > 600 || dist2 > 600)
                    {
                        splitSegment = true;
                    }
                    else
                    {
                        // use temporal criterion (speed spikes too high for a time interval)
                        long timeDiff1 = p2.timeDifference(p1);
                        long timeDiff2 = p.timeDifference(p2);

                        // A zero time step skips p without shifting the window, so p is dropped
                        // entirely.
                        if (timeDiff1 == 0 || timeDiff2 == 0)
                            continue;

                        // split on long time gaps
                        if (timeDiff1 > 60000 || timeDiff2 > 60000)
                        {
                            splitSegment = true;
                        }
                        else
                        {
                            // find speed spikes
                            double speed1 = dist1 * 3.6 / timeDiff1 * 1000;
                            double speed2 = dist2 * 3.6 / timeDiff2 * 1000;

                            // spikes may be low for low speeds and high for high speeds
                            double baseSpeed = Math.max(p1.speed, p2.speed);

                            // With the floor of 25, the spike limit is at least 125 km/h. The
                            // absolute cap of 220 applies regardless.
                            if (baseSpeed < 25)
                                baseSpeed = 25;

                            // this is the maximum speed or acceleration; any speed above this hints at an error
                            double maxSpeed = baseSpeed*5;

                            if (speed1 > 220 || speed1 > maxSpeed ||
                                speed2 > 220 || speed2 > maxSpeed)
                            {
                                splitSegment = true;
                            }
                            else
                            {
                                // use angle criterion (a sharp reversal hints at an error)
                                double turnAngle = Math.abs(Geo.turnAngle(p1.position, p2.position, p.position));

                                if (turnAngle > 170)
                                {
                                    splitSegment = true;
                                }
                            }
                        }
                    }

                    // store finished segment if it has at least 4 points
                    if (splitSegment == true)
                    {
                        // On a split, p1 and p2 are not added. The next non-split step starts the
                        // new segment from that step's p1, so points around the cut are discarded.
                        if (currentSegment.size() >= 4)
                            finalSet.add(currentSegment);

                        currentSegment = new Vector();
                    }
                    else
                    {
                        // add point to current segment
                        if (currentSegment.size() == 0)
                            currentSegment.add(p1);

                        // add points only if the split condition evaluated to false (i.e. not a start point)
                        currentSegment.add(p2);
                    }
                }

                // update positions one-by-one
                p1 = p2;
                p2 = p;
            }

            // The trailing segment must also have at least 4 points to be kept.
            if (currentSegment.size() >= 4)
                finalSet.add(currentSegment);
        }
        return finalSet;
    }
}
