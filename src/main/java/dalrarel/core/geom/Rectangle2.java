/*
 * Holds an axis-aligned rectangle as a fixed upper-left corner plus the width and height kept by
 * Size2D. It offers point and rectangle containment, an overlap test and value equality.
 */
package dalrarel.core.geom;

import dalrarel.graph.geom.Offset;
import dalrarel.graph.geom.Size2D;

/** An immutable rectangle given by its upper-left corner and its size. */
public class Rectangle2 extends Size2D {
  public final double x;
  public final double y;

  public Rectangle2(double x, double y, double width, double height) {
    super(width, height);
    this.x = x;
    this.y = y;
  }

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }

  /** The upper-left corner. */
  public Offset getLocation() {
    return new Offset(x, y);
  }

  public Offset getAnchor() {
    return getLocation();
  }

  /**
   * Borders count as inside: with x 0 and width 10, a point at x 10 is contained.
   */
  public boolean contains(Offset p) {
    return p.x >= x && p.x <= x + width && p.y >= y && p.y <= y + height;
  }

  public boolean containsRectangle(Rectangle2 r) {
    return r.x >= x && r.y >= y && r.x + r.width <= x + width && r.y + r.height <= y + height;
  }

  /** Whether the interiors of two rectangles overlap. */
  public static boolean overlaps(Rectangle2 a, Rectangle2 b) {
    // The comparisons are strict, so rectangles that only share a border, such as [0, 0, 10, 10]
    // and [10, 0, 5, 5], do not overlap, even though each contains the shared border points.
    return a.x < b.x + b.width && b.x < a.x + a.width && a.y < b.y + b.height && b.y < a.y + a.height;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof Rectangle2)) {
      return false;
    }
    Rectangle2 r = (Rectangle2) o;
    // Compares all four values exactly, as doubles; hashCode combines the same four values.
    return r.x == x && r.y == y && r.width == width && r.height == height;
  }

  @Override
  public int hashCode() {
    return Double.hashCode(x) * 31 + Double.hashCode(y) * 17 + Double.hashCode(width) * 7 + Double.hashCode(height);
  }

  @Override
  public String toString() {
    return "[" + x + ", " + y + ", " + width + ", " + height + "]";
  }
}
