/*
 * Marks which stored TrackPoint2 entries survive simplification through their active flag, rather
 * than deleting points. simplify clears every flag and then recursively keeps the points that
 * stray more than 15 units from the chord between kept neighbours. The sum and sumSquares fields
 * of each point serve as the x and y coordinates. trimPoints caps the list by dropping the oldest
 * entries.
 */
package unnamed;

import java.util.Iterator;
import java.util.Vector;

/**
 * Simplification of GPS points, using the Ramer-Douglas-Peucker algorithm.
 */
public abstract class PathSimplifier {
  protected double originX, originY;

  protected Vector points = new Vector();

  protected GeoPoint owner;

  /**
   * Both endpoints are always kept; a segment with at least one interior point is split at its
   * farthest point, for example points 0..4 with point 2 farthest at 20 recurse into 0..2 and
   * 2..4.
   */
  private void simplifySegment(int first, int last) {
    TrackPoint2 ck1 = (TrackPoint2) points.elementAt(first), ck2 = (TrackPoint2) points
        .elementAt(last);
    ck1.active = ck2.active = true;
    if (last - first >= 2) {
      double maxdist = 0.0;
      int cand = 0;
      for (int index = first + 1; index < last; index++) {
        TrackPoint2 ck = (TrackPoint2) points.elementAt(index);
        // sum is passed as x and sumSquares as y for the chord ends and the tested point.
        double dist = pointToSegmentDistance(ck1.sum, ck1.sumSquares, ck2.sum, ck2.sumSquares, ck.sum, ck.sumSquares);
        if (dist > maxdist) {
          cand = index;
          maxdist = dist;
        }
      }
      // A maximum of exactly 15 or less drops every interior point of this segment.
      if (maxdist > 15) {
        simplifySegment(first, cand);
        simplifySegment(cand, last);
      }
    }
  }

  double distance(double x1, double y1, double x2, double y2) {
    double dx = x2 - x1, dy = y2 - y1;
    return Math.sqrt(dx * dx + dy * dy);
  }

  double pointToSegmentDistance(double x1, double y1, double x2, double y2, double px, double py) {
    // Swaps the endpoints as pairs so that x1 <= x2, which the range checks below rely on.
    if (x1 > x2) {
      double tmp = x1;
      x1 = x2;
      x2 = tmp;
      tmp = y1;
      y1 = y2;
      y2 = tmp;
    }
    double dx = x2 - x1, dy = y2 - y1;
    // A vertical chord is handled by its y range, since the slope below would divide by zero.
    if (dx == 0.0) {
      if (y1 > y2) {
        double tmp = y1;
        y1 = y2;
        y2 = tmp;
        tmp = x1;
        x1 = x2;
        x2 = tmp;
      }
      if (py < y1) {
        return distance(px, py, x1, y1);
      }
      else if (py > y2) {
        return distance(px, py, x2, y2);
      }
      else {
        return Math.abs(px - x1);
      }
    }
    // A horizontal chord is handled by its x range, since the reciprocal slope would divide by
    // zero.
    if (dy == 0.0) {
      if (px < x1) {
        return distance(px, py, x1, y1);
      }
      else if (px > x2) {
        return distance(px, py, x2, y2);
      }
      else {
        return Math.abs(py - y1);
      }
    }
    // For a chord from (0,0) to (10,10) and a point at (0,10): m 1 and b 0 give inx (0 + 10) / 2 =
    // 5 and iny 5, so the distance is sqrt(50), about 7.07.
    double m = dy / dx;
    double b = y1 - m * x1, m2 = 1.0 / m;
    // x of the perpendicular projection of the point onto the line
    double inx = (px / m + py - b) / (m2 + m), iny = m * inx + b;
    // A projection outside [x1, x2] means the nearest part of the segment is an endpoint.
    if (inx < x1) {
      return distance(px, py, x1, y1);
    }
    else if (inx > x2) {
      return distance(px, py, x2, y2);
    }
    else {
      return distance(px, py, inx, iny);
    }
  }

  /**
   * Perform simplification.
   */
  protected void simplify() {
    // With fewer than 3 points there is nothing to drop, and the existing flags are left
    // untouched.
    if (points.size() >= 3) {
      for (Iterator iter = points.iterator(); iter.hasNext();) {
        ((TrackPoint2) iter.next()).active = false;
      }
      simplifySegment(0, points.size() - 1);
    }
  }

  protected void trimPoints(int max) {
    // Removes from the front, so the newest entries stay; 105 points with max 100 removes the
    // first 5.
    if (points.size() > max) {
      int excess = points.size() - max;
      for (int i = 0; i < excess; i++) {
        points.remove(0);
      }
    }
  }
}
