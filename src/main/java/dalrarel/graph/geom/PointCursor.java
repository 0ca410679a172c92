/*
 * Narrows the element cursor to points, so current(), getPoint() and point() return the same
 * value, and advance() is next().
 */
package dalrarel.graph.geom;

import dalrarel.graph.base.ElementCursor;

/** A cursor over points. */
public interface PointCursor extends ElementCursor {
  Offset point();

  @Override
  default Offset current() {
    return point();
  }

  default Offset getPoint() {
    return point();
  }

  default void advance() {
    next();
  }
}
