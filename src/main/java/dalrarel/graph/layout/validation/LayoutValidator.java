package dalrarel.graph.layout.validation;

import dalrarel.graph.base.Edge;
import dalrarel.graph.base.Node;
import dalrarel.graph.geom.Offset;
import layout.LayoutGraph;

/** Checks a layout for values that cannot be drawn. */
public final class LayoutValidator {
  private LayoutValidator() {
  }

  /**
   * A layout is valid when every node location and size is finite, no size is negative, and
   * every port and bend is finite.
   */
  public static boolean isValid(LayoutGraph graph) {
    for (Node n : graph.getNodeArray()) {
      double w = graph.getWidth(n);
      double h = graph.getHeight(n);
      // Written as w >= 0 so that a NaN size fails too.
      if (!finite(graph.getX(n)) || !finite(graph.getY(n)) || !(w >= 0 && finite(w))
          || !(h >= 0 && finite(h))) {
        return false;
      }
    }
    for (Edge e : graph.getEdgeArray()) {
      if (!finite(graph.getSourceOffset(e)) || !finite(graph.getTargetOffset(e))) {
        return false;
      }
      for (Object p : graph.getEdgePath(e).getPoints()) {
        if (!finite((Offset) p)) {
          return false;
        }
      }
    }
    return true;
  }

  private static boolean finite(Offset p) {
    return finite(p.x) && finite(p.y);
  }

  private static boolean finite(double v) {
    // Rejects NaN and both infinities.
    return !Double.isNaN(v) && !Double.isInfinite(v);
  }
}
