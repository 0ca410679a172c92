package layout;

import dalrarel.graph.base.EdgePath;
import dalrarel.graph.geom.Offset;
import dalrarel.graph.geom.Size2D;

/** An edge-label model: places an edge label along its edge by a model parameter. */
public interface EdgeRouter {
  /**
   * The parameter a new label starts with.
   */
  Object getDefaultParameter();

  /** The label's upper-left corner for a parameter. */
  Offset calculatePoint(Size2D labelSize, EdgeLayout edge, NodeBounds source, NodeBounds target, Object param);

  /** The candidate placements, a list of {@link GraphEdge}. */
  EdgePath getCandidates(EdgeRealizer label, EdgeLayout edge, NodeBounds source, NodeBounds target);

  /**
   * Alias of calculatePoint.
   */
  default Offset computeLocation(Size2D labelSize, EdgeLayout edge, NodeBounds source, NodeBounds target,
      Object param) {
    return calculatePoint(labelSize, edge, source, target, param);
  }
}
