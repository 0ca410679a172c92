package dalrarel.graph.geom;

import java.util.ArrayList;

import dalrarel.graph.base.EdgePath;
import dalrarel.graph.base.ElementCursor;

/** Static geometry helpers. */
public final class GeometryUtils {
  private GeometryUtils() {
  }

  public static double toRadians(double deg) {
    return Math.toRadians(deg);
  }

  /** Converts radians to degrees, keeping the sign. */
  public static double normalize(double rad) {
    // The name says normalize, but the value is only converted. For example, -pi/2 gives -90.
    return Math.toDegrees(rad);
  }

  /**
   * The convex hull of a list of points, as a new list starting at the lowest point of lowest x,
   * in the order (0,0), (1,0), (1,1), (0,1) for a unit square.
   */
  public static EdgePath convexHull(EdgePath pts) {
    ArrayList<Offset> p = new ArrayList<>();
    for (ElementCursor c = pts.cursor(); c.hasNext(); c.next()) {
      p.add((Offset) c.current());
    }
    // The monotone chain needs the points sorted by x, then by y.
    p.sort((a, b) -> a.x != b.x ? Double.compare(a.x, b.x) : Double.compare(a.y, b.y));
    EdgePath hull = new EdgePath();
    // With fewer than three points, the sorted input is returned as it is, duplicates included.
    if (p.size() < 3) {
      for (Offset o : p) {
        hull.add(o);
      }
      return hull;
    }
    // The lower and upper chains together hold at most 2n entries.
    Offset[] h = new Offset[2 * p.size()];
    int k = 0;
    for (int i = 0; i < p.size(); i++) {
      // A cross product of zero or less also drops collinear and repeated points. Three points on
      // a line give just the two ends.
      while (k >= 2 && cross(h[k - 2], h[k - 1], p.get(i)) <= 0) {
        k--;
      }
      h[k++] = p.get(i);
    }
    // Entries up to t - 1 belong to the lower chain and are never popped.
    for (int i = p.size() - 2, t = k + 1; i >= 0; i--) {
      while (k >= t && cross(h[k - 2], h[k - 1], p.get(i)) <= 0) {
        k--;
      }
      h[k++] = p.get(i);
    }
    // The last entry repeats the start point, so it is left out.
    for (int i = 0; i < k - 1; i++) {
      hull.add(h[i]);
    }
    return hull;
  }

  private static double cross(Offset o, Offset a, Offset b) {
    return (a.x - o.x) * (b.y - o.y) - (a.y - o.y) * (b.x - o.x);
  }

  public static boolean isCollinear(Offset a, Offset b, Offset c) {
    // The tolerance is absolute and applies to twice the triangle area, so it depends on the scale
    // of the coordinates.
    return Math.abs(cross(a, b, c)) < 1e-9;
  }
}
