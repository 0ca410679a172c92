package layout;

import dalrarel.graph.geom.Offset;

public interface IntersectionCalculator {
  /**
   * Calculates the intersection point on the boundary of the given node.
   * @param source the node bounds
   * @param x the x-coordinate of the line to connect with the node
   * @param y the y-coordinate of the line to connect with the node
   * @param targetX the x-coordinate of the other endpoint of the line
   * @param targetY the y-coordinate of the other endpoint of the line
   * @return the calculated intersection point
   */
  Offset calculateIntersection(
          NodeBounds source, double x, double y,
          double targetX, double targetY);

  /**
   * Data provider key to obtain a per-node {@link IntersectionCalculator} to calculate
   * intersections on the node if it is used as source of an edge.
   */
  Object SOURCE_DPKEY = createSourceKey();

  /**
   * Data provider key to obtain a per-node {@link IntersectionCalculator} to calculate
   * intersections on the node if it is used as target of an edge.
   */
  Object TARGET_DPKEY = createTargetKey();

  /**
   * Each key is a fixed string, and a per-node calculator registered under it is looked up per end
   * of an edge.
   */
  static Object createSourceKey() {
    return "y.layout.IntersectionCalculator.SOURCE_INTERSECTION_CALCULATOR_DPKEY";
  }

  static Object createTargetKey() {
    // Separate from the source key so the source and target end of an edge can use different
    // calculators.
    return "y.layout.IntersectionCalculator.TARGET_INTERSECTION_CALCULATOR_DPKEY";
  }
}
