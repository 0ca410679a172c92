package app.layout.tree;

import java.util.Comparator;

import dalrarel.graph.base.DataProvider;
import dalrarel.graph.base.Node;
import dalrarel.graph.base.NodeMap;
import layout.LayoutGraph;

/**
 * Places one node of a tree: {@link Geometry} calls it once a node's children are placed.
 */
public interface Placer {
  /** A helper that rewrites the graph before placing and restores it afterwards, or null. */
  PathBuilder createPath(Geometry geom, LayoutGraph graph, Node root);

  /** The pre-pass: stores a byte per child of root in m, handed back when the child is placed. */
  void layout(Node root, NodeMap m);

  /**
   * Places root's children and returns root's subtree outline. t maps each node to its own shape,
   * s each placed child to its subtree outline; b is the byte the parent's pre-pass stored, or -1.
   */
  Geometry.Polyline run(DataProvider t, DataProvider s, LayoutGraph graph, Node root, byte b);

  /** The order of root's out-edges when no comparator is registered for the node, or null. */
  default Comparator getComparator() {
    // The default gives no order of its own.
    return null;
  }
}
