package layout;

import dalrarel.graph.base.Edge;
import dalrarel.graph.base.Node;

/** A saved layout; a null answer means nothing was saved for that element. */
public interface LayoutSnapshot {
  /**
   * Null answers mean nothing was saved, not a default value.
   */
  NodeBounds getNodeBounds(Node node);

  LabelPlacement[] getLabelPlacements(Node node);

  EdgeLayout getEdgeLayout(Edge edge);

  EdgeRealizer[] getRealizers(Edge edge);
}
