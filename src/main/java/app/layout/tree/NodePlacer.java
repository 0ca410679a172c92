package app.layout.tree;

import dalrarel.graph.base.Node;
import layout.LayoutGraph;

/** A per-node strategy under {@link Geometry#STRATEGY_KEY}, run before the node's children are placed. */
public interface NodePlacer {
  /**
   * Runs after the node's edges are sorted and before its placer's layout call.
   */
  void placeNodeChildren(LayoutGraph graph, Node node);
}
