/*
 * Holds an immutable point with value equality, plus static helpers for Euclidean distance and
 * midpoints; the package's hull and path code stores its points as these objects.
 */
package dalrarel.graph.geom;

/** An immutable 2-D point or offset. */
public class Offset {
  /** The origin, the port at a node's centre. */
  public static final Offset ZERO = new Offset(0, 0);
  public static final Offset ORIGIN = ZERO;

  public final double x;
  public final double y;

  public Offset(double x, double y) {
    this.x = x;
    this.y = y;
  }

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }

  /**
   * Math.hypot gives the Euclidean length without overflow in the intermediate squares, so (0,0)
   * to (3,4) yields 5.
   */
  public static double distance(double x1, double y1, double x2, double y2) {
    return Math.hypot(x2 - x1, y2 - y1);
  }

  public static double distance(Offset a, Offset b) {
    return distance(a.x, a.y, b.x, b.y);
  }

  /**
   * Averages each coordinate separately, so (0,0) and (4,2) give (2,1).
   */
  public static Offset midpoint(Offset a, Offset b) {
    return new Offset((a.x + b.x) / 2, (a.y + b.y) / 2);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Offset && ((Offset) o).x == x && ((Offset) o).y == y;
  }

  @Override
  public int hashCode() {
    return Double.hashCode(x) * 31 + Double.hashCode(y);
  }

  @Override
  public String toString() {
    return "(" + x + ", " + y + ")";
  }
}
