/*
 * Stores a fixed array of points taken from a Vector. It exposes them by index, as a fresh Vector
 * copy, through a point cursor, or as segments that join point i to point i + 1.
 */
package dalrarel.graph.geom;

import java.util.Vector;

import dalrarel.core.geom.Segment;
import dalrarel.core.geom.SegmentCursor;

/** An immutable polyline of points. */
public class PointPath {
  private final Offset[] points;

  public PointPath() {
    this.points = new Offset[0];
  }

  @SuppressWarnings("unchecked")
  public PointPath(Vector v) {
    // toArray with an Offset[] template throws ArrayStoreException if the Vector holds an element
    // that is not an Offset.
    this.points = (Offset[]) v.toArray(new Offset[0]);
  }

  public int size() {
    return points.length;
  }

  public int length() {
    return size();
  }

  public boolean isEmpty() {
    return points.length == 0;
  }

  public Offset get(int i) {
    return points[i];
  }

  public Offset first() {
    // Returns null on an empty path, where get(0) would throw instead.
    return points.length == 0 ? null : points[0];
  }

  /** A fresh copy of the points. */
  @SuppressWarnings("unchecked")
  public Vector getPoints() {
    Vector v = new Vector();
    for (Offset p : points) {
      v.add(p);
    }
    return v;
  }

  public PointCursor cursor() {
    return new PointCursor() {
      private int i;

      public boolean hasNext() {
        return i < points.length;
      }

      public Offset point() {
        return i < points.length ? points[i] : null;
      }

      public void next() {
        i++;
      }
    };
  }

  public PointCursor points() {
    return cursor();
  }

  /**
   * A path of n points has n - 1 segments; max keeps an empty path at 0 rather than -1.
   */
  public int segmentCount() {
    return Math.max(0, points.length - 1);
  }

  public Segment getSegment(int i) {
    // Valid i runs from 0 to segmentCount() - 1, so that i + 1 is still a point.
    return new Segment(points[i], points[i + 1]);
  }

  public Segment segment(int i) {
    return getSegment(i);
  }

  public SegmentCursor segments() {
    return new SegmentCursor() {
      private int i;

      // The cursor stands on segment i until advance(); for three points it yields segments 0 and
      // 1, then stops.
      public boolean hasNext() {
        return i < segmentCount();
      }

      public void advance() {
        i++;
      }

      public Segment getSegment() {
        return PointPath.this.getSegment(i);
      }
    };
  }

  @Override
  public String toString() {
    return java.util.Arrays.toString(points);
  }
}
