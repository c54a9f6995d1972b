/*
 * Models a route as a thinned list of GeoPoints and follows a rider's position along it. A segment
 * can be built from a recorded track (optionally reversed), a single waypoint, a KML or GPX file,
 * or a given point list. The track, file and point-list constructors thin the points, then compute
 * each point's distance to the end, then find the corners, in that order. At run time
 * updatePosition projects the route around an origin, finds the nearest span, measures the
 * deviation, advances currentIndex and sets headingOffset. findTurn, getTurnAngle and
 * getDistanceFromRoute then read that state, and refreshMarker places a pacing marker by matching
 * the session's moving time against times stored in the points.
 */
package unnamed;

import java.io.File;
import java.io.FileReader;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

/**
 * projectPoints synchronizes on the segment, while updatePosition, getProjectedPoint and
 * getCurrentProjection lock the projectedPoints array itself.
 */
public class Segment {

   /**
    * Either a file name relative to the recorder path, read by loadFile, or an "<online-lat-lon>"
    * tag set by the point-list constructor; updatePosition checks for the "<online-" prefix before
    * asking for rerouting.
    */
   String routeSource;
   String routeName;
   String routeDescription;
   GeoPoint targetPosition;
   /**
    * Set only when the waypoint constructor gets a "USR" waypoint; updatePosition then copies that
    * waypoint's position into the single route point on every call.
    */
   Waypoint userRoute;
   /**
    * Index of the first point at or after nearestIndex that lies more than onRouteRadius from the
    * rider, clamped to the last point.
    */
   int currentIndex;
   /**
    * End index of the route span judged closest to the rider; the span runs from nearestIndex - 1
    * to nearestIndex, and 0 means the first point alone.
    */
   int nearestIndex;
   /**
    * Lower bound of the full span search done while off route; it starts at 1 so that index - 1 is
    * always a valid span start.
    */
   int lookAheadIndex;
   /**
    * Largest deviation in whole metres during the current off-route stretch, reset to 0 once back
    * on route; findTurn offers no projected turn while it is below 50.
    */
   int maxDeviationSeen;
   /**
    * Written by getDistanceFromRoute; findTurn compares it with turnDistanceLimit and
    * updatePosition with maxDeviation.
    */
   double distanceToRoute;
   double offRouteDistance;
   /**
    * Straight-line distance from the rider to the point at currentIndex, as measured by the last
    * updatePosition.
    */
   double distanceToNext;
   /**
    * Set by interpolatePosition; Double.MAX_VALUE whenever no interpolated position exists.
    */
   double remainingDistance;
   boolean recentlyOnRoute;
   boolean offRoute;
   GeoPoint lastPosition;
   /**
    * Planar offsets of the route points around the last origin, in the same order as points.
    */
   Offset[] projectedPoints;
   /**
    * Point on the nearest span, derived from the rider's position, used while the rider is farther
    * off route than offRouteLimit; turnPoint holds the same place in latitude and longitude.
    */
   Offset turnProjection;
   GeoPoint turnPoint;
   /**
    * Route distance from each point to the last point, so the values fall to 0 along the route;
    * see computeCumulativeDistances.
    */
   double[] cumulativeDistances;
   Vector points;
   /**
    * Turns accepted by findCorners, held in their acceptance order, not route order.
    */
   Vector corners;
   Turn currentTurn;
   Turn nextTurn;
   /**
    * Bearing from the rider to the current route point, or to turnPoint when far off route;
    * findTurn compares the heading with it.
    */
   double headingOffset;
   public boolean reachedEnd;
   /**
    * Bounds of the projected points, reset and rebuilt whenever projectPoints reprojects.
    */
   double minX;double maxX;double minY;double maxY;
   double totalLength;
   String errorMessage;
   /**
    * These three stamps are milliseconds from TimeUtil.now; lastPromptTime is 0 while on route and
    * marks the start of an off-route stretch or the last rerouting request.
    */
   long lastUpdateTime;
   long lastPromptTime;
   long lastRecomputeTime;
   /**
    * Minimum gap in milliseconds between two full span searches while off route.
    */
   long recomputeInterval = 5000L;
   int cachedIndex;
   public boolean initialized;
   /**
    * Radius in metres within which route points count as reached, also used as the neighbour
    * radius in findCorners.
    */
   public final double onRouteRadius = 35;
   public final double matchRadius = 35;
   public final double turnSearchRange = 15;
   /**
    * Deviation in metres beyond which the rider counts as off route.
    */
   public final double offRouteMinimum = 28;
   public final double maxTurnAngle = 60;
   public final double sharpTurnAngle = 80;
   /**
    * Threshold for setPoints on turn degrees times leg metres.
    */
   public final double minCornerWeight = 1e3;
   /**
    * Route distance in metres kept behind the current point when the off-route search moves its
    * start forward.
    */
   public final double lookAheadDistance = 500;
   /**
    * Milliseconds after the last off-route update during which returning counts as recently on
    * route.
    */
   public final long staleTime = 7000L;
   public final double maxDeviation = 200;
   public final double turnDistanceLimit = 100;
   public final int minFixCount = 50;
   /**
    * Temporary waypoint shown on the screen store at the interpolated pacing position.
    */
   Waypoint routeMarker;
   /**
    * Seconds ahead of the recorded schedule as set by refreshMarker; Integer.MIN_VALUE when
    * unknown.
    */
   int timeAhead;
   /**
    * Used only by ReportBuilder's per-sport totals (see Segment(ReportBuilder)).
    */
   public int startIndex, endIndex;
   public double distance, elevation;
   /**
    * Returns the index field of the current point, which the track constructor fills with seconds
    * when recorded times are used.
    */
   public int getCurrentTime ()
   {
      return getCurrentPoint().index;
   }
   /**
    * Predicts the moving time in seconds at which the rider reaches the current point, adding
    * distanceToNext in metres times 3.6 over the average speed, read as km/h, and subtracts it
    * from the point's recorded time. Example: point time 600 s, moving time 500 s, 100 m left at
    * 18 km/h gives 500 + 20 = 520, so the result is 80, meaning 80 s ahead. A current time of 0
    * yields Integer.MIN_VALUE; a zero average speed leaves the travel term out.
    */
   int computeTimeAhead ()
   {
      int eta, current = getCurrentTime();
      if (current != 0)
      {
         eta = (int)(AppContext.getInstance().getSession().getTimer().getMovingTime() / 1000L);
         double avgSpeed = AppContext.getInstance().getSession().avgSpeedActive;
         if (avgSpeed != 0)
         {
            eta += (int)(getSegmentDistance() * 3.6 / avgSpeed);
         }
         eta = current - eta;
      }
      else
      {
         eta = Integer.MIN_VALUE;
      }
      return eta;
   }
   /**
    * Marks the pacing marker as a temporary waypoint of type "TPA" and titles it from the
    * translation table.
    */
   void initRouteMarker ()
   {
      routeMarker.source = FolderType.temp;
      routeMarker.type = "TPA";
      routeMarker.title = Translations.getString(577);
   }

   public double getRemainingDistance ()
   {
      return remainingDistance;
   }
   /**
    * Builds the route from the track's Position records. With reverse the points are inserted at
    * the front, so the route runs backwards, and with useRecordedTimes each point's index is set
    * to seconds counted back from the last entry's time. Example: last entry at 3600 s and a point
    * recorded at 600 s gives 3000.
    */
   public Segment (TrainingProfile track, boolean reverse, boolean useRecordedTimes)
   {
      timeAhead = Integer.MIN_VALUE;
      targetPosition = new GeoPoint();
      remainingDistance = Double.MAX_VALUE;
      routeMarker = new Waypoint();
      cachedIndex = -1;
      initialized = false;
      nearestIndex = 0;
      currentIndex = 0;
      lookAheadIndex = 1;
      maxDeviationSeen = 0;
      lastUpdateTime = 0L;
      lastPromptTime = 0L;
      lastRecomputeTime = 0L;
      headingOffset = 0;

      distanceToRoute = 0.0;
      offRoute = false;
      recentlyOnRoute = false;
      reachedEnd = false;
      currentTurn = null;
      nextTurn = null;
      lastPosition = new GeoPoint();
      turnProjection = new Offset();
      turnPoint = new GeoPoint();

      projectedPoints = new Offset[0];
      points = new Vector();
      corners = new Vector();
      cumulativeDistances = new double[0];
      initRouteMarker();
      Vector pointVector = new Vector();
      int lastTime = 0;
      if (reverse && track.getPoints().size() > 0)
      {
         // Taken from the last entry whatever its record type.
         lastTime = (int)(((TrackPoint)track.getPoints().elementAt(track.getPoints().size() - 1)).time / 1000L);
      }
      // Locks the profile and then its point vector so the list cannot change during the walk.
      synchronized (track)
      {
         synchronized (track.getPoints())
         {
            for (TrackPoint entry : (Vector<TrackPoint>)track.getPoints())
            {
               // point times in seconds; a reversed route counts back from the last entry
               if (useRecordedTimes)
               {
                  // Writes into the position objects held by the track itself, for every entry
                  // before the type check.
                  entry.position.index = (int)(entry.time / 1000L);
               }
               if (entry.type == RecordType.Position)
               {
                  if (reverse)
                  {
                     if (useRecordedTimes)
                     {
                        entry.position.index = lastTime - entry.position.index;
                     }
                     // Inserting at index 0 reverses the order, and continue skips the forward
                     // append below.
                     pointVector.add(0, entry.position);
                     continue;
                  }
                  pointVector.add(entry.position);
               }
            }
         }
      }
      // Thinning must come first, because the distances and corners are computed over the thinned
      // points.
      setPoints(pointVector);
      computeCumulativeDistances();
      findCorners();
   }
   /**
    * Builds a one-point route at the waypoint with no corners, a single zero distance-to-end and
    * zero total length.
    */
   public Segment (Waypoint wp)
   {
      timeAhead = Integer.MIN_VALUE;
      targetPosition = new GeoPoint();
      remainingDistance = Double.MAX_VALUE;
      cachedIndex = -1;
      initialized = false;
      nearestIndex = 0;
      currentIndex = 0;
      lookAheadIndex = 1;
      maxDeviationSeen = 0;
      initialized = false;
      lastUpdateTime = 0L;
      lastPromptTime = 0L;
      lastRecomputeTime = 0L;
      headingOffset = 0;

      distanceToRoute = 0.0;
      offRoute = false;
      offRouteDistance = 0.0;
      recentlyOnRoute = false;
      reachedEnd = false;
      currentTurn = null;
      nextTurn = null;
      lastPosition = new GeoPoint();
      turnProjection = new Offset();
      turnPoint = new GeoPoint();
      routeMarker = new Waypoint();
      initRouteMarker();
      projectedPoints = new Offset[0];
      points = new Vector();
      routeName = wp.title;
      routeDescription = "";
      points.add(wp.position);
      cumulativeDistances = new double[1];
      corners = new Vector();
      if (wp.type.equals("USR"))
      {
         userRoute = wp;
      }
      totalLength = 0;

   }
   /**
    * Loads the route from a file relative to the recorder path; the boolean result of loadFile is
    * dropped, so callers read getErrorMessage. With loadPoints false a KML file yields only name
    * and description, and with abortOnError true the point list is reversed before thinning.
    */
   public Segment (String source, boolean loadPoints, boolean abortOnError)
   {
      timeAhead = Integer.MIN_VALUE;
      targetPosition = new GeoPoint();
      remainingDistance = Double.MAX_VALUE;
      routeMarker = new Waypoint();
      cachedIndex = -1;
      initialized = false;
      nearestIndex = 0;
      currentIndex = 0;
      lookAheadIndex = 1;
      maxDeviationSeen = 0;
      initialized = false;
      lastUpdateTime = 0L;
      lastPromptTime = 0L;
      lastRecomputeTime = 0L;
      headingOffset = 0;

      distanceToRoute = 0.0;
      offRoute = false;
      recentlyOnRoute = false;
      reachedEnd = false;
      currentTurn = null;
      nextTurn = null;
      lastPosition = new GeoPoint();
      turnProjection = new Offset();
      turnPoint = new GeoPoint();

      projectedPoints = new Offset[0];
      points = new Vector();
      corners = new Vector();
      cumulativeDistances = new double[0];
      offRouteDistance = 0.0;
      routeSource = source;
      initRouteMarker();
      loadFile(loadPoints, abortOnError);
   }
   /**
    * Builds a route from a point list and tags it with an "<online-lat-lon>" source from the given
    * position, which makes updatePosition ask the route finder for rerouting.
    */
   public Segment (Vector pointVector, GeoPoint position)
   {
      timeAhead = Integer.MIN_VALUE;
      targetPosition = new GeoPoint();
      remainingDistance = Double.MAX_VALUE;
      routeMarker = new Waypoint();
      cachedIndex = -1;
      initialized = false;
      nearestIndex = 0;
      currentIndex = 0;
      lookAheadIndex = 1;
      maxDeviationSeen = 0;
      initialized = false;
      lastUpdateTime = 0L;
      lastPromptTime = 0L;
      lastRecomputeTime = 0L;
      headingOffset = 0;

      distanceToRoute = 0.0;
      offRoute = false;
      recentlyOnRoute = false;
      reachedEnd = false;
      currentTurn = null;
      nextTurn = null;
      lastPosition = new GeoPoint();
      turnProjection = new Offset();
      turnPoint = new GeoPoint();

      projectedPoints = new Offset[0];
      points = new Vector();
      corners = new Vector();
      cumulativeDistances = new double[0];
      offRouteDistance = 0.0;
      routeSource = "<online-" + position.latitude + "-" + position.longitude + ">";
      setPoints(pointVector);
      computeCumulativeDistances();
      findCorners();
   }
   /**
    * An empty segment that loads nothing and stays off the waypoint list. ReportBuilder keeps
    * per-sport totals in it: startIndex, endIndex, distance and elevation start at 0, and points
    * collects the sport's profiles.
    */
   public Segment (ReportBuilder owner)
   {
      timeAhead = Integer.MIN_VALUE;
      targetPosition = new GeoPoint();
      remainingDistance = Double.MAX_VALUE;
      routeMarker = new Waypoint();
      cachedIndex = -1;
      lookAheadIndex = 1;
      lastPosition = new GeoPoint();
      turnProjection = new Offset();
      turnPoint = new GeoPoint();

      projectedPoints = new Offset[0];
      points = new Vector();
      corners = new Vector();
      cumulativeDistances = new double[0];
      initRouteMarker();
   }

   /**
    * Sets the static limit shared by every segment; above it updatePosition, findTurn and
    * getCurrentProjection switch to the projected turn point.
    */
   public static void setOffRouteLimit (int meters)
   {
      offRouteLimit = meters;
   }
   /**
    * Resolves the name against the recorder path and returns the result of File.delete.
    */
   public static boolean deleteRouteFile (String filename)
   {
      String fullPath = AppContext.getInstance().getReportStore().getRecorder().getPath() + File.separatorChar + filename;
      return new File(fullPath).delete();
   }
   /**
    * Example for these three tests: an angle of -45 is a corner and gentle but not a U-turn, and
    * 120 is all but gentle.
    */
   public static boolean isUturn (int angle)
   {
      return Math.abs(angle) > 110;
   }
   public static boolean isGentle (int angle)
   {
      return Math.abs(angle) < 60;
   }
   public static boolean isCorner (int angle)
   {
      return Math.abs(angle) > 30;
   }
   /**
    * Must run after updatePosition, since both helpers read currentIndex and distanceToNext. A
    * result of (0,0) from interpolatePosition means no pacing position, so the marker is removed;
    * otherwise it moves there and is added once to the screen store.
    */
   public void refreshMarker ()
   {
      timeAhead = computeTimeAhead();
      targetPosition = interpolatePosition();
      WaypointStore wps = AppContext.getInstance().getScreenStore();
      if (targetPosition.latitude != 0 || targetPosition.longitude != 0)
      {
         routeMarker.position = targetPosition;
         routeMarker.clearLastPoint();
         synchronized (wps)
         {
            if (!wps.contains(routeMarker))
            {
               wps.add(routeMarker);
            }
         }
      }
      else
      {
         synchronized (wps)
         {
            if (wps.contains(routeMarker))
            {
               wps.removeWaypoint(routeMarker);
            }
         }
      }
   }
   /**
    * Finds the span whose two point times bracket the session's moving time in seconds, first
    * forward from currentIndex, then backward, and interpolates linearly inside it. Fewer than
    * three points, zero moving time or no matching span give (0,0) and remainingDistance =
    * Double.MAX_VALUE.
    */
   GeoPoint interpolatePosition ()
   {
      GeoPoint position = null;
      int count = points.size();
      if (count < 3)
      {
         remainingDistance = Double.MAX_VALUE;
         return new GeoPoint();
      }
      int elapsed = (int)(AppContext.getInstance().getSession().getTimer().getMovingTime() / 1000L);
      if (elapsed != 0)
      {
         int startTime = 0;
         int endTime = 0;
         int index = currentIndex;
         int i;
         // i stays -1 until a bracketing span is found; a zero end time means the points carry no
         // times, and a moving time before the span start means later spans cannot match.
         for (i = -1; index + 1 < count; ++index)
         {
            startTime = ((GeoPoint)points.elementAt(index)).index;
            endTime = ((GeoPoint)points.elementAt(index + 1)).index;
            if (endTime == 0)
            {
               break;
            }
            if ((elapsed >= startTime) && (elapsed <= endTime))
            {
               i = index;
               break;
            }
            else if (elapsed < startTime)
            {
               break;
            }
         }
         if (i == -1)
         {
            // Spans before currentIndex have earlier times, so the backward walk stops once the
            // moving time lies past a span's end.
            for (index = currentIndex - 1; index >= 0; --index)
            {
               startTime = ((GeoPoint)points.elementAt(index)).index;
               endTime = ((GeoPoint)points.elementAt(index + 1)).index;
               if (endTime == 0)
               {
                  break;
               }
               if ((elapsed >= startTime) && (elapsed <= endTime))
               {
                  i = index;
                  break;
               }
               else if (elapsed > endTime)
               {
                  break;
               }
            }

         }
         if (i == -1)
         {
            remainingDistance = Double.MAX_VALUE;
            return new GeoPoint();
         }
         // Example: start time 100, end time 120, moving time 105 gives f = 0.25.
         double f = (double)(elapsed - startTime) / (endTime - startTime);
         GeoPoint start = ((GeoPoint)points.elementAt(i));
         GeoPoint end = ((GeoPoint)points.elementAt(i + 1));
         position = new GeoPoint();
         position.latitude = start.latitude + (end.latitude - start.latitude) * f;
         position.longitude = start.longitude + (end.longitude - start.longitude) * f;
         double distance0 = getCumulativeDistance(i);
         double distance1 = getCumulativeDistance(i + 1);
         // Marker's distance to the end minus the rider's. Example: distances to end 1000 and 800
         // at the span ends with f = 0.25 give 950; a rider 900 m from the end yields 50, so
         // positive means the marker has farther to go.
         remainingDistance = distance1 + (1.0 - f) * (distance0 - distance1) - getDistanceToEnd();
         return position;
      }
      remainingDistance = Double.MAX_VALUE;
      return new GeoPoint();
   }
   public void removeMarker ()
   {
      WaypointStore wps = AppContext.getInstance().getScreenStore();
      synchronized (wps)
      {
         if (wps.contains(routeMarker))
         {
            wps.removeWaypoint(routeMarker);
         }
      }

   }
   /**
    * Picks the coming turn in one of three ways. Far off route it builds a projected turn from the
    * rider through turnPoint; well off route with a heading more than sharpTurnAngle away it gives
    * none; otherwise it takes the first corner at or after nearestIndex plus the one after it. The
    * result is stored in currentTurn and nextTurn for the getters.
    */
   Turn findTurn (GeoPoint currentPosition, double heading)
   {
      // Wraps the heading difference into 0..180; example: heading 350 and offset 10 give 340,
      // then -20, then 20.
      int diff = (int)heading - (int)headingOffset;
      if (diff > 180)
      {
         diff -= 360;
      }
      if (diff < -180)
      {
         diff += 360;
      }
      diff = Math.abs(diff);
      int size = points.size();
      // Local copy, so the forward walk below does not move the field.
      int currentIndex = this.currentIndex;
      if (offRoute && offRouteDistance > offRouteLimit)
      {
         // No projected turn while heading more than 80 degrees away from the turn point or while
         // the deviation has not yet reached 50 m.
         if ((diff > sharpTurnAngle) || (maxDeviationSeen < 50))
         {
            currentTurn = null;
            nextTurn = null;
            return null;
         }
         int oldIndex = (currentTurn == null) ? -1 : currentTurn.index;
         currentTurn = null;
         nextTurn = null;
         // When the current point is the last one, currentTurn stays null from the line above.
         if (currentIndex + 1 < size)
         {
            currentTurn = new Turn();
            currentTurn.index = this.currentIndex;
            currentTurn.projected = true;
            GeoPoint p1 = this.turnPoint;
            GeoPoint p2 = (GeoPoint)points.elementAt(currentIndex);

            // Advances to the first route point at least turnSearchRange metres from turnPoint, so
            // the turn angle is measured over a usable leg.
            while (currentIndex + 1 < size && Geo.haversineDistance(p1.latitude, p1.longitude, p2.latitude, p2.longitude) < turnSearchRange)
            {
               ++currentIndex;
               p2 = (GeoPoint)points.elementAt(currentIndex);
            }
            currentTurn.angle = Geo.turnAngle(currentPosition, this.turnPoint, p2);
            if (offRoute || currentTurn.index == oldIndex)
            {
               return currentTurn;
            }

            currentTurn = null;
            nextTurn = null;
            return null;
         }
         else
         {
            return currentTurn;
         }

      }
      else if ((distanceToRoute > turnDistanceLimit) && (diff > sharpTurnAngle))
      {
         currentTurn = null;
         nextTurn = null;
         return null;
      }
      else
      {
         int nearest = nearestIndex;
         // Reuses the cached turn when cachedIndex matches nearestIndex.
         if (currentTurn != null && cachedIndex == nearest)
            return currentTurn;

         Turn turn1 = null;
         Iterator<Turn> iterator = corners.iterator();
         while (iterator.hasNext())
         {
            Turn nextTurn = iterator.next();
            // Corners are not in route order, so the nearest one ahead is found by a full scan for
            // the smallest index at or after nearest.
            if (nextTurn.index >= nearest && (turn1 == null || nextTurn.index < turn1.index))
               turn1 = nextTurn;
         }
         Turn turn2 = null;
         if (turn1 != null)
         {
            iterator = corners.iterator();
            Turn prevTurn = null;

            while (iterator.hasNext())
            {
               Turn nextTurn = iterator.next();
               if (nextTurn.index > turn1.index && (turn2 == null || nextTurn.index < turn2.index))
                  turn2 = nextTurn;

               if (nextTurn.index < turn1.index && (prevTurn == null || nextTurn.index > prevTurn.index))
                  prevTurn = nextTurn;
            }
            // If the rider's heading differs by more than maxTurnAngle from the leg that leads
            // from the previous corner into turn1, turn1 is treated as passed and no turn is
            // given.
            if (prevTurn != null)
            {
               GeoPoint p1 = (GeoPoint)points.elementAt(prevTurn.index);
               GeoPoint p2 = (GeoPoint)points.elementAt(turn1.index);
               double bearing = Geo.bearingBetween(p1, p2);
               diff = (int)heading - (int)bearing;
               if (diff > 180) diff -= 360;
               if (diff < -180) diff += 360;
               diff = Math.abs(diff);
               if (diff > maxTurnAngle)
               {
                  currentTurn = null;/// Turn for segment already passed
                  nextTurn = null;
                  return null;
               }
            }
         }
         currentTurn = turn1;
         nextTurn = turn2;
         return currentTurn;
      }
   }

   /**
    * Thins the input into points, keeping the first and last points and each point where the route
    * bends enough. Empty input leaves points empty, and one input point yields just that point.
    */
   void setPoints (Vector inputPoints)
   {
      points.clear();
      GeoPoint previousPoint2 = new GeoPoint();
      GeoPoint previousPoint = new GeoPoint();
      GeoPoint currentPoint = new GeoPoint();
      double previousDirection = 0;
      int count = 0;
      // keep a point only where the change of direction, weighted by the leg length, is large enough
      for (Iterator<GeoPoint> iter = inputPoints.iterator(); iter.hasNext();)
      {
         currentPoint = iter.next();
         ++count;
         if (count == 1)
         {
            // The first input point is always kept, and the last is added after the loop once at
            // least two points were seen.
            points.add(previousPoint2 = currentPoint);
         }
         if (count == 2)
         {
            previousPoint = currentPoint;
            continue;
         }
         else if (count < 3)
         {
            continue;
         }
         // Length of the leg from the last kept point to the candidate point.
         double distance = Geo.haversineDistance(previousPoint2.latitude, previousPoint2.longitude, previousPoint.latitude, previousPoint.longitude);
         // Projects the next point around the candidate with the mean Earth radius in metres, so
         // the vector's bearing is the direction leaving the candidate.
         Offset projection = Geo.projectFromLatLon(currentPoint.longitude, currentPoint.latitude, previousPoint.longitude, previousPoint.latitude, 6.371007E06);
         double direction = Geo.vectorBearing(projection);
         // previousDirection starts at 0, so the first candidate is compared with north; a
         // difference over 180 is folded, e.g. 340 becomes 20.
         int turn = Math.abs((int)previousDirection - (int)direction);
         if (turn > 180)
         {
            turn = 360 - turn;
         }
         // Example: a 50 m leg with a 25-degree change scores 1250 and is kept, while a 15-degree
         // change scores 750 and is dropped, letting the next point take its place.
         if (turn * distance > minCornerWeight)
         {
            points.add(previousPoint);
            previousPoint2 = previousPoint;
            previousDirection = direction;
         }
         previousPoint = currentPoint;
      }

      if (count >= 2)
      {
         points.add(currentPoint);
      }
   }
   /**
    * Reprojects every route point around origin only when origin differs from the last one used,
    * and rebuilds the bounds while doing so. The array is allocated once, at the point count seen
    * while it is still empty.
    */
   public synchronized void projectPoints (GeoPoint origin)
   {
      GeoPoint originPoint = origin;
      if (projectedPoints == null || (originPoint.latitude != lastPosition.latitude || originPoint.longitude != lastPosition.longitude))
      {
         maxX = -Double.MAX_VALUE;
         minX = Double.MAX_VALUE;
         maxY = -Double.MAX_VALUE;
         minY = Double.MAX_VALUE;
         if (projectedPoints.length == 0)
         {
            projectedPoints = new Offset[getPointCount()];
         }
         synchronized (projectedPoints)
         {
            int index = 0;
            Iterator<GeoPoint> pointIter = points.iterator();
            while (pointIter.hasNext())
            {
               GeoPoint point = pointIter.next();
               Offset projection = Geo.projectFromLatLon(point.longitude, point.latitude, originPoint.longitude, originPoint.latitude, 6.371007E06);
               if (projection.x < minX)
                  minX = projection.x;
               if (projection.x > maxX)
                  maxX = projection.x;
               if (projection.y < minY)
                  minY = projection.y;
               if (projection.y > maxY)
                  maxY = projection.y;
               projectedPoints[index] = projection;
               index++;
            }
         }
         // Stores the origin reference, which later calls compare against.
         lastPosition = originPoint;
         return;
      }
   }
   /**
    * Updates all tracking state for one position fix; must be called before the turn, deviation
    * and marker methods. The deviation comes from the span ending at nearestIndex, which moves
    * forward by at most one span per call unless the off-route search jumps it.
    */
   public void updatePosition (GeoPoint currentPosition, GeoPoint origin)
   {
      double distance;
      if (points.size() == 0)
      {
         return;
      }
      int pointCount = points.size();
      // Zeroing lastPosition makes projectPoints see a new origin and reproject the moved
      // waypoint.
      if (userRoute != null && pointCount == 1)
      {
         points.set(0, userRoute.position);
         lastPosition.latitude = 0;
         lastPosition.longitude = 0;
      }
      synchronized (projectedPoints)
      {
         projectPoints(origin);
         long currentTime;
         Offset currentProjection = Geo.projectFromLatLon(currentPosition.longitude, currentPosition.latitude, origin.longitude, origin.latitude, 6.371007E06);
         Offset nextProjection = (Offset)projectedPoints[nearestIndex];
         // With nearestIndex 0 there is no span yet, so the deviation is the plain distance to the
         // first point.
         if (nearestIndex == 0)
         {
            offRouteDistance = Geo.planarDistance(currentProjection.x, currentProjection.y, nextProjection.x, nextProjection.y);
         }
         else
         {
            Offset prevProjection = (Offset)projectedPoints[nearestIndex - 1];
            distance = Geo.distanceToSpan(prevProjection.x, prevProjection.y, nextProjection.x, nextProjection.y, currentProjection.x, currentProjection.y, currentPosition, (GeoPoint)points.elementAt(nearestIndex - 1), (GeoPoint)points.elementAt(nearestIndex));
            offRouteDistance = distance;
         }
         // Moving on when the next span is closer lets nearestIndex follow the rider one span per
         // fix.
         if (nearestIndex < pointCount - 1)
         {
            Offset nextNextPoint = (Offset)projectedPoints[nearestIndex + 1];
            distance = Geo.distanceToSpan(nextProjection.x, nextProjection.y, nextNextPoint.x, nextNextPoint.y, currentProjection.x, currentProjection.y, currentPosition, (GeoPoint)points.elementAt(nearestIndex), (GeoPoint)points.elementAt(nearestIndex + 1));
            if (distance < offRouteDistance)
            {
               offRouteDistance = distance;
               nearestIndex++;
            }
         }
         offRoute = pointCount > 1 && offRouteDistance > offRouteMinimum;
         if (!offRoute)
         {
            maxDeviationSeen = 0;
            // True only when distanceToRoute is under maxDeviation and the last off-route update
            // lies less than staleTime ago, i.e. just after coming back.
            recentlyOnRoute = (distanceToRoute < maxDeviation) && (TimeUtil.now() - lastUpdateTime < staleTime);
            lastPromptTime = 0L;
         }
         else
         {
            if (offRouteDistance > maxDeviationSeen)
            {
               maxDeviationSeen = (int)offRouteDistance;
            }
            currentTime = TimeUtil.now();
            if (lastPromptTime == 0L)
               lastPromptTime = currentTime;
            lastUpdateTime = currentTime;
            recentlyOnRoute = false;
            {
               // The full search runs at most once per recomputeInterval, since it scans every
               // span from lookAheadIndex to the end.
               if (currentTime - lastRecomputeTime >= recomputeInterval)
               {
                  lastRecomputeTime = currentTime;
                  int index;
                  double cumulativeDistance;
                  index = lookAheadIndex;
                  cumulativeDistance = cumulativeDistances[currentIndex];
                  double distanceTraveled;
                  // Moves lookAheadIndex forward while the route distance from the candidate to
                  // currentIndex exceeds lookAheadDistance. Example: distance to end at
                  // currentIndex 2000 and at points 3, 4 and 5 of 2700, 2550 and 2400 moves
                  // lookAheadIndex from 2 to 4, stopping at point 5, which is only 400 m back.
                  while (true)
                  {
                     index++;
                     if (index >= pointCount)
                        break;
                     if (index > currentIndex)
                        break;
                     distanceTraveled = cumulativeDistances[index] - cumulativeDistance;
                     if (distanceTraveled > lookAheadDistance)
                     {
                        lookAheadIndex = index;
                     }
                     else
                        break;
                  }
                  index = lookAheadIndex;

                  int bestIndex = 0;
                  double bestDistance = Double.MAX_VALUE;
                  while (index < pointCount)
                  {
                     Offset prevProjection = (Offset)projectedPoints[index - 1];
                     Offset nextProjection2 = (Offset)projectedPoints[index];
                     distance = Geo.distanceToSpan(prevProjection.x, prevProjection.y, nextProjection2.x, nextProjection2.y, currentProjection.x, currentProjection.y, currentPosition, (GeoPoint)points.elementAt(index - 1), (GeoPoint)points.elementAt(index));
                     if (distance < bestDistance)
                     {
                        bestDistance = distance;
                        bestIndex = index;
                     }
                     index++;
                  }
                  // A span is adopted only when it is closer than 100000 m, and the deviation is
                  // then remeasured on it.
                  if (nearestIndex != bestIndex && bestDistance < 100000)
                  {
                     nearestIndex = bestIndex;
                     Offset prevProjection = (Offset)projectedPoints[nearestIndex - 1];
                     Offset nextProjection2 = (Offset)projectedPoints[nearestIndex];
                     offRouteDistance = Geo.distanceToSpan(prevProjection.x, prevProjection.y, nextProjection2.x, nextProjection2.y, currentProjection.x, currentProjection.y, currentPosition, (GeoPoint)points.elementAt(nearestIndex - 1), (GeoPoint)points.elementAt(nearestIndex));
                  }
               }
            }
            if (routeSource != null && routeSource.startsWith("<online-"))
            {
               ReroutingController sink = AppContext.getInstance().getReportStore().getRouteFinder();
               // Asks for rerouting once the rider has been off route, counted from the start of
               // this off-route stretch or the last request, longer than the finder's off-route
               // time, and only when the finder itself reports the rider off and far from route;
               // the stamp then restarts that wait.
               if (currentTime - lastPromptTime > sink.getOffrouteTimeSec() * 1000L
                     && sink.isOffRoute() && sink.isFarFromRoute())
               {
                  sink.startRerouting();
                  lastPromptTime = currentTime;
               }
            }
         }
         int index = nearestIndex;
         distance = 0;
         // Skips route points within onRouteRadius of the rider; reaching the last point this way
         // sets reachedEnd. The loop leaves distance at the first point beyond the radius, or at
         // the last point checked.
         while (index < pointCount)
         {
            GeoPoint point = (GeoPoint)points.elementAt(index);
            distance = Geo.haversineDistance(currentPosition.latitude, currentPosition.longitude, point.latitude, point.longitude);
            if (distance > onRouteRadius)
            {
               break;
            }
            if (index == pointCount - 1)
            {
               reachedEnd = true;
            }
            index++;
         }
         if (index >= pointCount)
         {
            index = pointCount - 1;
         }

         currentIndex = index;
         distanceToNext = distance;
         // Far off route, the heading target becomes the turn point on the nearest span, converted
         // back to latitude and longitude.
         if (offRoute && offRouteDistance > offRouteLimit && nearestIndex > 0)
         {
            Offset prevProjection = (Offset)projectedPoints[nearestIndex - 1];
            Offset nextProjection2 = (Offset)projectedPoints[nearestIndex];
            turnProjection = Geo.segmentIntersection(prevProjection.x, prevProjection.y, nextProjection2.x, nextProjection2.y, currentProjection.x, currentProjection.y);
            turnPoint = Geo.projectToLatLon(turnProjection, origin.longitude, origin.latitude, 6.371007E06);
            headingOffset = Geo.bearingBetween(currentPosition, turnPoint);
         }
         else
         {
            headingOffset = Geo.bearingBetween(currentPosition, getCurrentPoint());
         }
         return;
      }
   }
   public boolean isOffRoute ()
   {
      return offRoute;
   }
   /**
    * Resolves routeSource against the recorder path and picks the parser by lowercase extension.
    * Every failure returns false with errorMessage set: missing file, read or parse error, or an
    * extension other than .kml or .gpx. A blank name falls back to routeSource.
    */
   boolean loadFile (boolean loadPoints, boolean abortOnError)
   {
      String filePath = AppContext.getInstance().getReportStore().getRecorder().getPath() + File.separatorChar + routeSource;
      File file = new File(filePath);
      if (!file.exists())
      {
         errorMessage = "File '" + filePath + "' does not exist";
         return false;
      }
      String fileName = routeSource.toLowerCase();
      if (fileName.endsWith(".kml"))
      {
         KmlParser kmlParser = new KmlParser();
         try
         {
            XmlElement xmlDoc = new XmlElement();
            try
            {
               FileReader fileReader = new FileReader(filePath);
               try
               {
                  xmlDoc.parse(fileReader);
               }
               finally
               {
                  // Closing in finally releases the reader even when parsing throws.
                  fileReader.close();
               }
            }
            catch (Exception e)
            {
               errorMessage = "Error reading route file: " + e.getMessage();
               return false;
            }
            kmlParser.parse(xmlDoc, loadPoints);
            routeName = kmlParser.getName();
            if (routeName == null || routeName.length() == 0)
            {
               routeName = routeSource;
            }
            routeDescription = kmlParser.getDescription();
            // Metadata-only load: no points, distances or corners are built.
            if (!loadPoints)
            {
               return true;
            }
            // A true flag reverses the parser's point list in place before thinning.
            if (abortOnError)
            {
               Collections.reverse(kmlParser.getPoints());
            }
            setPoints(kmlParser.getPoints());
            computeCumulativeDistances();
            findCorners();
            return true;
         }
         catch (Exception e)
         {
            errorMessage = "Failed reading data from '" + filePath + "':" + e.getMessage();
            return false;
         }
      }
      else if (fileName.endsWith(".gpx"))
      {
         GpxParser gpxParser = new GpxParser();
         try
         {
            gpxParser.load(filePath);
            routeName = gpxParser.getName();
            if (routeName == null || routeName.length() == 0)
            {
               routeName = routeSource;
            }
            routeDescription = gpxParser.getDescription();
            if (abortOnError)
            {
               Collections.reverse(gpxParser.getPoints());
            }
            setPoints(gpxParser.getPoints());
            computeCumulativeDistances();
            findCorners();
            return true;
         }
         catch (Exception e)
         {
            errorMessage = "Failed reading data from '" + filePath + "':" + e.getMessage();
            return false;
         }
      }
      errorMessage = "unsupported file type";
      return false;
   }
   /**
    * Out-of-range indexes yield 0, the same as the last point.
    */
   public double getCumulativeDistance (int index)
   {
      if (cumulativeDistances != null && index >= 0 && index < cumulativeDistances.length)
      {
         return cumulativeDistances[index];
      }
      else
      {
         return 0.0;
      }
   }
   /**
    * Runs findTurn first, so currentTurn and nextTurn are refreshed on each call; 0 means no turn.
    */
   public int getTurnAngle (GeoPoint currentPosition, double heading)
   {
      findTurn(currentPosition, heading);
      return (currentTurn != null) ? currentTurn.angle : 0;
   }
   public boolean isRecentlyOnRoute ()
   {
      return recentlyOnRoute;
   }
   /**
    * For a projected turn this is the off-route deviation; for a corner, the straight-line
    * distance to the corner point; with no turn, 0. The value is also stored in distanceToRoute,
    * which findTurn and updatePosition read.
    */
   public double getDistanceFromRoute (GeoPoint currentPosition, double heading)
   {
      if (currentTurn != null)
      {
         if (currentTurn.projected)
         {
            return offRouteDistance;
         }
         else
         {
            GeoPoint currentPoint = (GeoPoint)points.elementAt(currentTurn.index);
            return distanceToRoute = Geo.haversineDistance(currentPoint.latitude, currentPoint.longitude, currentPosition.latitude, currentPosition.longitude);
         }
      }
      else
      {
         return distanceToRoute = 0.0;
      }
   }
   public String getRouteSource ()
   {
      return routeSource;
   }
   /**
    * Out-of-range indexes yield a new empty GeoPoint rather than an exception.
    */
   public GeoPoint getPoint (int index)
   {
      if (index >= 0 && index < getPointCount())
      {
         return (GeoPoint)points.elementAt(index);
      }
      else
      {
         return new GeoPoint();
      }
   }
   public String getRouteName ()
   {
      return routeName;
   }
   public Offset getProjectedPoint (int index)
   {
      if (index >= 0 && index < getPointCount())
      {
         Offset projection;
         synchronized (projectedPoints)
         {
            projection = (Offset)projectedPoints[index];
         }
         return projection;
      }
      else
      {
         return new Offset();
      }
   }
   public int getCurrentIndex ()
   {
      return currentIndex;
   }
   public GeoPoint getCurrentPoint ()
   {
      return (points.size() == 0) ? new GeoPoint() : (GeoPoint)points.elementAt(currentIndex);
   }
   /**
    * Takes the pacing marker off the screen store when the segment is collected.
    */
   @Override
   public void finalize ()
   {
      removeMarker();
   }
   /**
    * Matches the far-off-route test of updatePosition: beyond offRouteLimit the projected turn
    * point is returned instead of the current route point.
    */
   public Offset getCurrentProjection ()
   {
      if (points.size() == 0)
      {
         return new Offset();
      }
      else if (!offRoute || offRouteDistance <= offRouteLimit)
      {
         synchronized (projectedPoints)
         {
            return (Offset)projectedPoints[currentIndex];
         }
      }
      else
      {
         return turnProjection;
      }
   }
   public GeoPoint getFirstPoint ()
   {
      return (points.size() == 0) ? new GeoPoint() : (GeoPoint)points.elementAt(0);
   }
   public double getDeviation ()
   {
      return offRouteDistance;
   }
   public double getSegmentDistance ()
   {
      return distanceToNext;
   }
   public double getCurrentCumulativeDistance ()
   {
      if (cumulativeDistances != null && currentIndex >= 0 && currentIndex < cumulativeDistances.length)
      {
         return cumulativeDistances[currentIndex];
      }
      else
      {
         return 0.0;
      }
   }
   public double getTotalLength ()
   {
      return totalLength;
   }
   /**
    * Distance to the current point plus the route distance from it to the end. Example: 120 m to
    * the current point whose distance to end is 3400 gives 3520.
    */
   public double getDistanceToEnd ()
   {
      return getSegmentDistance() + getCurrentCumulativeDistance();
   }
   public double getHeadingOffset ()
   {
      return headingOffset;
   }
   public String getErrorMessage ()
   {
      return errorMessage;
   }
   public int getPointCount ()
   {
      return points.size();
   }
   /**
    * For each point finds neighbours before and after it, walking outward while points stay within
    * onRouteRadius but always taking the direct neighbour, then keeps it as a candidate when the
    * turn angle passes isCorner. The first and last points have no neighbour on one side and are
    * skipped.
    */
   void findCorners ()
   {
      int index = -1;
      Vector candidates = new Vector();
      int previousIndex;
      int nextIndex;
      GeoPoint previousPosition;
      GeoPoint nextPosition;
      for (Iterator<GeoPoint> iter = points.iterator(); iter.hasNext();)
      {
         GeoPoint currentPoint = iter.next();
         ++index;
         previousPosition = new GeoPoint();
         previousPosition.longitude = Double.MAX_VALUE;
         previousIndex = -1;
         // farthest earlier point still within the radius, or the direct neighbor
         for (int i = index - 1; i >= 0; --i)
         {
            GeoPoint neighborPoint = (GeoPoint)points.elementAt(i);
            double distance = Geo.haversineDistance(currentPoint.latitude, currentPoint.longitude, neighborPoint.latitude, neighborPoint.longitude);
            if (distance >= onRouteRadius && previousIndex != -1)
            {
               break;
            }
            previousIndex = i;
            previousPosition = neighborPoint;
         }

         // The MAX_VALUE longitude marks that no earlier neighbour exists.
         if (previousPosition.longitude == Double.MAX_VALUE)
            continue;

         nextPosition = new GeoPoint();
         nextPosition.longitude = Double.MAX_VALUE;
         nextIndex = -1;
         for (int i = index + 1; i < points.size(); ++i)
         {
            GeoPoint neighborPoint = (GeoPoint)points.elementAt(i);
            double distance = Geo.haversineDistance(currentPoint.latitude, currentPoint.longitude, neighborPoint.latitude, neighborPoint.longitude);
            if (distance >= onRouteRadius && nextIndex != -1)
            {
               break;
            }
            nextIndex = i;
            nextPosition = neighborPoint;
         }

         if (nextPosition.longitude == Double.MAX_VALUE)
            continue;

         int angle = Geo.turnAngle(previousPosition, currentPoint, nextPosition);
         if (!isCorner(angle))
            continue;

         Turn turn = new Turn();
         turn.angle = angle;
         turn.index = index;
         turn.previousIndex = previousIndex;
         turn.nextIndex = nextIndex;
         candidates.add(turn);
      }

      // Candidates are taken in AbsValueComparator order. A corner is accepted only if no accepted
      // corner's neighbour span already covers its index, so within a span only the first in that
      // order survives. Corners therefore do not end up in route order, which is why findTurn
      // scans for the smallest index.
      Collections.sort(candidates, new AbsValueComparator(this));
      boolean[] marked = new boolean[points.size()];
      Iterator<Turn> iter = candidates.iterator();
      Turn currentTurn;
      while (iter.hasNext())
      {
         currentTurn = iter.next();
         if (!marked[currentTurn.index])
         {
            // Marks the points strictly between the neighbours, including the corner itself, so
            // later candidates there are rejected.
            for (int i = currentTurn.previousIndex + 1; i < currentTurn.nextIndex; ++i)
            {
               marked[i] = true;
            }
            corners.add(currentTurn);
         }
      }

   }
   public int getCurrentTurnIndex ()
   {
      return (currentTurn == null) ? -1 : currentTurn.index;
   }
   public int getNextTurnAngle ()
   {
      return (nextTurn != null) ? nextTurn.angle : 0;
   }
   /**
    * Straight-line distance between the current and next corner points; 0 when either is missing.
    */
   public double getCornerSpacing ()
   {
      if (currentTurn == null || nextTurn == null)
      {
         return 0.0;
      }
      GeoPoint currentPoint = (GeoPoint)points.elementAt(currentTurn.index);
      GeoPoint nextPoint = (GeoPoint)points.elementAt(nextTurn.index);
      return Geo.haversineDistance(currentPoint.latitude, currentPoint.longitude, nextPoint.latitude, nextPoint.longitude);
   }
   /**
    * Sums leg lengths from the last point backwards. Example: legs of 100 m and 50 m give [150,
    * 50, 0] and totalLength 150. An empty route leaves the array and totalLength as they were.
    */
   void computeCumulativeDistances ()
   {
      int count = points.size();
      if (count <= 0)
      {
         return;
      }
      cumulativeDistances = new double[count];
      GeoPoint lastPoint = (GeoPoint)points.elementAt(count - 1);
      cumulativeDistances[count - 1] = 0.0;
      double totalDistance = 0.0;
      int index = count - 2;
      while (index >= 0)
      {
         GeoPoint currentPoint = (GeoPoint)points.elementAt(index);
         totalDistance += Geo.haversineDistance(currentPoint.latitude, currentPoint.longitude, lastPoint.latitude, lastPoint.longitude);
         cumulativeDistances[index] = totalDistance;
         --index;
         lastPoint = currentPoint;
      }

      totalLength = totalDistance;
   }
   /**
    * Bounds reflect the last reprojection in projectPoints.
    */
   public double getMinX ()
   {
      return minX;
   }
   public double getMaxX ()
   {
      return maxX;
   }
   public double getMinY ()
   {
      return minY;
   }
   public double getMaxY ()
   {
      return maxY;
   }
   public int getTimeAhead ()
   {
      return timeAhead;
   }

   /**
    * Default 70 m, shared by all segments and changed by setOffRouteLimit.
    */
   public static int offRouteLimit = 70;

}
