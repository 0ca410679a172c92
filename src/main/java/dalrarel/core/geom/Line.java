package dalrarel.core.geom;

import dalrarel.graph.geom.Offset;

/** An infinite line through a point with a direction. */
public class Line {
  private final Offset point;
  private final Direction direction;

  /** The line through two points. */
  public Line(Offset a, Offset b) {
    this(a, new Direction(b, a));
  }

  public Line(Offset point, Direction direction) {
    this.point = point;
    this.direction = new Direction(direction);
  }

  /** The crossing point of two lines, null for parallel lines. */
  public static Offset intersection(Line a, Line b) {
    double ax = a.direction.getX();
    double ay = a.direction.getY();
    double bx = b.direction.getX();
    double by = b.direction.getY();
    double det = ax * by - ay * bx;
    // A near-zero determinant means parallel or coincident lines; both return null.
    if (Math.abs(det) < 1e-12) {
      return null;
    }
    // For a through (0, 0) along (1, 1) and b through (2, 0) along (0, 1): det 1, t 2, crossing
    // (2, 2).
    double t = ((b.point.x - a.point.x) * by - (b.point.y - a.point.y) * bx) / det;
    return new Offset(a.point.x + t * ax, a.point.y + t * ay);
  }

  public static Offset intersect(Line a, Line b) {
    return intersection(a, b);
  }

  /** The y value at x = 0; for a vertical line, the x value at y = 0. */
  public double getIntercept() {
    if (direction.getX() == 0) {
      return point.x;
    }
    // Point (2, 3) along (1, 2) gives 3 - 2 * 2 = -1; a horizontal line gives its own y.
    return point.y - point.x * direction.getY() / direction.getX();
  }
}
