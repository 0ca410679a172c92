/*
 * Represents a segment between two fixed endpoints and tests it against points, rectangles and
 * other segments. The rectangle test is built on contains and intersection, and the collinear case
 * of intersection falls back on contains. Tolerances of 1e-9 and 1e-12 absorb rounding.
 */
package dalrarel.core.geom;

import dalrarel.graph.geom.Offset;

/** A line segment between two points. */
public class Segment {
  private final Offset start;
  private final Offset end;

  public Segment(Offset start, Offset end) {
    this.start = start;
    this.end = end;
  }

  public Offset getStart() {
    return start;
  }

  public Offset getEnd() {
    return end;
  }

  public double length() {
    return Offset.distance(start, end);
  }

  /** The vector from start to end. */
  public Direction getDirection() {
    return new Direction(end, start);
  }

  /** Whether the segment touches or crosses the rectangle. */
  public boolean intersects(Rectangle2 r) {
    // An endpoint inside the rectangle is enough, even when no border is crossed; otherwise the
    // segment must meet one of the four borders.
    if (r.contains(start) || r.contains(end)) {
      return true;
    }
    Offset a = new Offset(r.x, r.y);
    Offset b = new Offset(r.x + r.width, r.y);
    Offset c = new Offset(r.x + r.width, r.y + r.height);
    Offset d = new Offset(r.x, r.y + r.height);
    return intersection(this, new Segment(a, b)) != null || intersection(this, new Segment(b, c)) != null
        || intersection(this, new Segment(c, d)) != null || intersection(this, new Segment(d, a)) != null;
  }

  /** Whether the point lies on the segment. */
  public boolean contains(Offset p) {
    double cross = (end.x - start.x) * (p.y - start.y) - (end.y - start.y) * (p.x - start.x);
    // The cross product is twice the area of the triangle start, end, p, so the allowance grows
    // with the segment's length and is never below 1e-9.
    if (Math.abs(cross) > 1e-9 * Math.max(1, length())) {
      return false;
    }
    return p.x >= Math.min(start.x, end.x) - 1e-9 && p.x <= Math.max(start.x, end.x) + 1e-9
        && p.y >= Math.min(start.y, end.y) - 1e-9 && p.y <= Math.max(start.y, end.y) + 1e-9;
  }

  /** The crossing point of two segments, null if they do not cross. */
  public static Offset intersection(Segment s, Segment t) {
    double rx = s.end.x - s.start.x;
    double ry = s.end.y - s.start.y;
    double qx = t.end.x - t.start.x;
    double qy = t.end.y - t.start.y;
    double det = rx * qy - ry * qx;
    double px = t.start.x - s.start.x;
    double py = t.start.y - s.start.y;
    // For parallel segments, returns an endpoint of one that lies on the other. Overlapping
    // collinear segments therefore report a shared point, and parallel disjoint ones give null.
    if (Math.abs(det) < 1e-12) {
      if (s.contains(t.start)) {
        return t.start;
      }
      if (s.contains(t.end)) {
        return t.end;
      }
      return t.contains(s.start) ? s.start : null;
    }
    // u and v are the positions along s and t, and both must lie in [0, 1] within the tolerance.
    // Example: s (0,0)-(2,0) and t (1,-1)-(1,1) give det 4, u 0.5 and v 0.5, which yields the
    // point (1,0).
    double u = (px * qy - py * qx) / det;
    double v = (px * ry - py * rx) / det;
    if (u < -1e-12 || u > 1 + 1e-12 || v < -1e-12 || v > 1 + 1e-12) {
      return null;
    }
    return new Offset(s.start.x + u * rx, s.start.y + u * ry);
  }

  @Override
  public String toString() {
    return start + "-" + end;
  }
}
