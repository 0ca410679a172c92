package layout;

import dalrarel.graph.geom.Offset;

/** A live view of an edge's geometry: absolute bends and ports relative to the node centres. */
public interface EdgeLayout {
  /**
   * Counts bends only; the end points are not included.
   */
  int size();

  Offset getBend(int i);

  /**
   * i runs from 0 to size() - 1.
   */
  void setBend(int i, double x, double y);

  /** Appends a bend. */
  void addPoint(double x, double y);

  void clearPoints();

  /** The source port, relative to the source centre. */
  Offset getSource();

  void setSource(Offset port);

  /** The target port, relative to the target centre. */
  Offset getTarget();

  void setTarget(Offset port);

  /**
   * These defaults only forward; here a point means a bend, not an end point.
   */
  default int pointCount() {
    return size();
  }

  default Offset getPoint(int i) {
    return getBend(i);
  }

  default void addBend(double x, double y) {
    addPoint(x, y);
  }

  default void clearBends() {
    clearPoints();
  }

  default Offset getSourcePoint() {
    return getSource();
  }

  default void setSourcePoint(Offset port) {
    setSource(port);
  }

  default Offset getTargetPoint() {
    return getTarget();
  }

  default void setTargetPoint(Offset port) {
    setTarget(port);
  }
}
