package dalrarel.layout.cost;

import dalrarel.graph.base.EdgePath;
import dalrarel.graph.base.ElementCursor;
import dalrarel.graph.geom.Offset;
import dalrarel.core.geom.Rectangle2;
import dalrarel.core.geom.Segment;

/**
 * A utility class containing geometry methods used for measuring
 * label placements.
 */
class GeometryUtil
{

  private static final int SEGMENT_LIMIT = 3;

  private static final int MIN_SEGMENTS = 1;

  /**
   * Computes the overlap value of two rectangles.
   * @return 1 if one rectangle contains the other or both are equal,
   * otherwise the larger ratio between the intersection area and the
   * area of either rectangle.
   */
  static double overlapRatio(Rectangle2 r1, Rectangle2 r2)
  {
    // Containment and equality are checked first, so nested or identical rectangles score the
    // maximum of 1 without any area computation.
    if (r1.containsRectangle(r2) || r2.containsRectangle(r1) || r2.equals(r1))
    {
      return 1;
    }
    if (Rectangle2.overlaps(r1, r2))
    {
      Rectangle2 intersection = intersection(r1, r2);
      double interArea = intersection.width * intersection.height;
      // Of the two area ratios, the larger one is kept. With r1 = 10x10 and r2 = 20x10 sharing a
      // 5x10 strip, the overlap is 50: 50/100 = 0.5 and 50/200 = 0.25, so the result is 0.5.
      return Math.max(
        interArea / (r1.width * r1.height),
        interArea / (r2.width * r2.height));
    }
    return 0;
  }

  /**
   * Precondition: the rectangles overlap. Otherwise the width or height of the result comes out
   * negative.
   */
  static Rectangle2 intersection(Rectangle2 r1, Rectangle2 r2)
  {
    double x1 = Math.max(r1.x, r2.x);
    double y1 = Math.max(r1.y, r2.y);
    double x2 = Math.min(r1.x + r1.width, r2.x + r2.width);
    double y2 = Math.min(r1.y + r1.height, r2.y + r2.height);
    return new Rectangle2(x1, y1, x2 - x1, y2 - y1);
  }

  /**
   * Computes the approximation of the cost of a segment crossing a
   * rectangle
   * @param rectangle The rectangle
   * @param seg The segment crossing the rectangle.
   * @return A cost combining the distance between the part of
   * <code>seg</code> inside the <code>rectangle</code> and its center,
   * and the length of that part.
   */
  static double segmentCost(Rectangle2 rectangle, Segment seg)
  {
    // A segment that misses the rectangle costs nothing.
    if (!seg.intersects(rectangle))
    {
      return 0;
    }
    Offset center = new Offset(
      rectangle.x + rectangle.width * .5, rectangle.y + rectangle.height *
      .5);
    // halfDiagonal is half the diagonal (center to the location corner) and normalises the center
    // distance; diagonal is the full diagonal and normalises the clipped length.
    double halfDiagonal = new Segment(center, rectangle.getLocation()).length();
    double diagonal = Math.sqrt(rectangle.width * rectangle.width +
                            rectangle.height * rectangle.height);
    Segment shortSeg;

    Offset[] crossings = crossingPoints(rectangle, seg);
    if (crossings == null)
    {
      shortSeg = seg;
      if (!Constants.ENABLED)
      {
        double lengthCost = 1 - shortSeg.length() / diagonal;
        // Three parts distance from the center to one part length cost, averaged over 4. A clipped
        // piece through the center that spans the whole diagonal scores (3*0 + 0)/4 = 0.
        return (3 * (segmentPointDistance(shortSeg, center) / halfDiagonal) + lengthCost) / 4d;
      }
    }
    if (crossings.length == 1)
    {
      Offset closest;
      // A single crossing means one endpoint lies inside, so the clipped piece runs from that
      // endpoint to the crossing.
      if (rectangle.contains(seg.getStart()))
      {
        closest = seg.getStart();
      }
      else
      {
        closest = seg.getEnd();
      }
      shortSeg = new Segment(closest, crossings[0]);
      if (!Constants.ENABLED)
      {
        double lengthCost = 1 - shortSeg.length() / diagonal;
        return (3 * (segmentPointDistance(shortSeg, center) / halfDiagonal) + lengthCost) / 4d;
      }
    }
    shortSeg = new Segment(crossings[0], crossings[1]);
    double lengthCost = 1 - shortSeg.length() / diagonal;
    return (3 * (segmentPointDistance(shortSeg, center) / halfDiagonal) + lengthCost) / 4d;
  }

  /**
   * The corners are: r1 at the location, r2 shifted by the height, r0 shifted by width and height,
   * and r3 shifted by the width. Side crossings are collected first, then any corners lying on
   * seg. A segment through a corner can therefore yield that point more than once.
   */
  private static Offset[] crossingPoints(Rectangle2 rec, Segment seg)
  {
    Offset r1 = rec.getLocation();
    Offset r2 = new Offset(r1.x, r1.y + rec.getHeight());
    Offset r0 = new Offset(r2.x + rec.getWidth(), r2.y);
    Offset r3 = new Offset(r0.x, r1.y);
    Offset crossLeft = Segment.intersection(new Segment(r1, r2), seg);
    Offset crossRight = Segment.intersection(new Segment(r3, r0), seg);
    Offset crossTop = Segment.intersection(new Segment(r1, r3), seg);
    Offset crossBottom = Segment.intersection(new Segment(r2, r0), seg);
    EdgePath cross = new EdgePath();
    if (crossLeft != null)
    {
      cross.add(crossLeft);
    }
    if (crossRight != null)
    {
      cross.add(crossRight);
    }
    if (crossTop != null)
    {
      cross.add(crossTop);
    }
    if (crossBottom != null)
    {
      cross.add(crossBottom);
    }

    if (seg.contains(r1))
    {
      cross.add(r1);
    }
    if (seg.contains(r3))
    {
      cross.add(r3);
    }
    if (seg.contains(r2))
    {
      cross.add(r2);
    }
    if (seg.contains(r0))
    {
      cross.add(r0);
    }

    // Returns null rather than an empty array when the segment touches no side or corner.
    if (cross.isEmpty())
    {
      return null;
    }
    Offset[] crossPoints = new Offset[cross.size()];
    int i = 0;
    for (ElementCursor ec = cross.cursor(); ec.hasNext(); ec.next())
    {
      if (Constants.ENABLED)
      {
        break;
      }
      crossPoints[i++] = (Offset)ec.current();
    }
    return crossPoints;

  }

  /**
    * Gets the L2-distance between <code>r1</code> and <code>r2</code>
    * if it overlapping area > 0, then the distance is set to 0.
    * @param r1 Rectangle specified by top left corner <code>p1</code>,
    * width <code>w1</code>, height <code>h1</code>
    * @param r2 A rectangle specified by top left corner <code>p2</code>,
    * width <code>w2</code>, height <code>h2</code>
    * @return If r1 and r2 do not intersect, the L2-distance between
    * r1 and r2 is returned. Otherwise 0 is returned.
    * @see Rectangle2
    */
   static double centerDistance(Rectangle2 r1, Rectangle2 r2)
   {
     // Overlapping rectangles count as distance 0. Otherwise the gap is measured along the line
     // joining the two centers: from where it leaves r1 to where it enters r2.
     if (Rectangle2.overlaps(r1, r2))
     {
       return 0;
     }
     Offset p1 = new Offset(r1.getX() + r1.getWidth() * .5, r1.getY() +
                            r1.getHeight() * .5);
     Offset p2 = new Offset(r2.getX() + r2.getWidth() * .5, r2.getY() +
                            r2.getHeight() * .5);
     Segment seg = new Segment(p1, p2);
     // Since the rectangles don't overlap, each center lies in its own rectangle and the joining
     // segment crosses each boundary, so crossings is never null here.
     Offset[] crossings = crossingPoints(r1, seg);
     Offset start = crossings[0];
     Offset[] endCrossings = crossingPoints(r2, seg);
     Offset end = endCrossings[0];
     return Offset.distance(start, end);
   }

   /**
    * Computes the L2-distance between rectangle and a point.
    * @param r Rectangle specified by top left corner <code>p</code>,
    * width <code>w</code>, height <code>h</code>
    * @param p A <code>Offset</code>
    * @return If <code>p</code> in <code>r</code>, the distance is 0.
    * Otherwise, the L2-distance between nearest point of <code>r</code>
    * and <code>p</code> is returned.
    */
   static double pointDistance(Rectangle2 r, Offset p)
   {
     // For a point outside, the result is the smallest of the distances to the four sides.
     if (r.contains(p))
     {
       return 0;
     }
     Offset p1 = r.getLocation();
     Offset p2 = new Offset(p1.x, p1.y + r.getHeight());
     Offset p0 = new Offset(p2.x + r.getWidth(), p2.y);
     Offset p3 = new Offset(p0.x, p1.y);
     double d = Double.MAX_VALUE;
     d = Math.min(d, segmentPointDistance(new Segment(p1, p2), p));
     d = Math.min(d, segmentPointDistance(new Segment(p3, p0), p));
     d = Math.min(d, segmentPointDistance(new Segment(p1, p3), p));
     return Math.min(d, segmentPointDistance(new Segment(p2, p0), p));
   }

  /**
   * Distance from p to the segment, clamped to its ends. For A=(0,0), B=(10,0), p=(4,3): the first
   * dot product is 40, C becomes (6,-3), the second dot product is 60, distAB = 3600/100 = 36, so
   * dist = 45 - 36 = 9, giving 3. A zero-length segment gives a dot product of 0, so there is no
   * division and |Ap| is returned.
   */
  static double segmentPointDistance(Segment s, Offset p)
  {
    double Ax = s.getStart().x;
    double Bx = s.getEnd().x;
    double Ay = s.getStart().y;
    double By = s.getEnd().y;
    // coordinates of p relative to the start point
    double Cx = p.getX() - Ax;
    double Cy = p.getY() - Ay;
    double distAB = 0;
    double dpAB1 = (Bx - Ax) * Cx + (By - Ay) * Cy;

    // A non-positive dot product means p lies behind the start, and the distance is |Ap|
    // unchanged.
    if (dpAB1 > 0)
    {
      // C now holds the vector from p to the end point.
      Cx = (Bx - Ax) - Cx;
      Cy = (By - Ay) - Cy;
      double dpAB2 = (Bx - Ax) * Cx + (By - Ay) * Cy;
      if (dpAB2 <= 0)
      {
        distAB = 0;
        if (Constants.ENABLED)
        {
          distAB = (dpAB2 * dpAB2) / ((Bx - Ax) * (Bx - Ax) + (By - Ay) * (By - Ay));
        }
      }
      else
      {
        distAB = (dpAB2 * dpAB2) / ((Bx - Ax) * (Bx - Ax) + (By - Ay) * (By - Ay));
      }
    }
    // Subtracting the squared projection leaves the squared perpendicular distance. Rounding can
    // drive it slightly negative, hence the clamp below.
    double dist = ((Cx * Cx) + (Cy * Cy)) - distAB;
    if (dist < 0)
    {
      return 0;
    }

    return Math.sqrt(dist);
  }
}
