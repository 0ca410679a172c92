package dalrarel.core.geom;

import dalrarel.graph.geom.Offset;

/** A mutable 2-D vector. */
public class Direction {
  private double dx;
  private double dy;

  public Direction(double dx, double dy) {
    this.dx = dx;
    this.dy = dy;
  }

  /** The vector from {@code from} to {@code to}. */
  public Direction(Offset to, Offset from) {
    this(to.x - from.x, to.y - from.y);
  }

  public Direction(Direction d) {
    this(d.dx, d.dy);
  }

  public double getX() {
    return dx;
  }

  public double getY() {
    return dy;
  }

  /** The unit normal, always on the same side (the vector turned by +90 degrees). */
  public static Direction perpendicular(Direction d) {
    double len = d.getLength();
    // For (3, 4) this gives (-0.8, 0.6); the zero vector gives (0, 0) instead of dividing by zero.
    return len == 0 ? new Direction(0, 0) : new Direction(-d.dy / len, d.dx / len);
  }

  public static Direction orthogonal(Direction d) {
    return perpendicular(d);
  }

  /** Multiplies the vector by k. */
  public void setLength(double k) {
    dx *= k;
    dy *= k;
  }

  public double getLength() {
    return Math.hypot(dx, dy);
  }

  /** Adds d to this vector. */
  public void setDirection(Direction d) {
    dx += d.dx;
    dy += d.dy;
  }

  /** The point p moved by d. */
  public static Offset offsetPoint(Offset p, Direction d) {
    return new Offset(p.x + d.dx, p.y + d.dy);
  }

  @Override
  public String toString() {
    return "<" + dx + ", " + dy + ">";
  }
}
