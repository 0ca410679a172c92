/*
 * Reorders a layout graph's nodes and edges by values read from two data providers, then runs the
 * sub-stages on the reordered graph. storeOrderKeys records the current indices into two
 * acceptors; when the maps behind them are registered under COMPARABLE_NODE_DPKEY and
 * COMPARABLE_EDGE_DPKEY, doLayout sorts by those indices and rebuilds the graph in that order.
 */
package layout;

import java.util.Arrays;

import dalrarel.lib.base.DataAcceptor;
import dalrarel.graph.base.DataProvider;
import dalrarel.graph.base.Edge;
import dalrarel.graph.base.EdgeCursor;
import dalrarel.graph.base.Graph;
import dalrarel.graph.base.Node;
import dalrarel.graph.base.NodeCursor;
import dalrarel.lib.util.Comparators;

public class NormalizingOrderStage extends LayoutStage {
  public NormalizingOrderStage() {
  }

  public NormalizingOrderStage(ComponentLayouter coreLayouter) {
    super(coreLayouter);
  }

  /**
   * Keys of the data providers that supply the values by which nodes and
   * edges are ordered. If one of them is not registered, an
   * IllegalStateException is thrown.
   */
  public static final Object COMPARABLE_NODE_DPKEY =
      "y.layout.NormalizingGraphElementOrderStage.COMPARABLE_NODE_DPKEY";
  public static final Object COMPARABLE_EDGE_DPKEY =
      "y.layout.NormalizingGraphElementOrderStage.COMPARABLE_EDGE_DPKEY";

  public boolean canLayout(LayoutGraph graph) {
    return layoutCore(graph);
  }

  public void doLayout(LayoutGraph graph) {
    Node[] nodes = graph.getNodeArray();
    Edge[] edges = graph.getEdgeArray();
    DataProvider nodeIndices =
    graph.getDataProvider(COMPARABLE_NODE_DPKEY);
    DataProvider edgeIndices =
    graph.getDataProvider(COMPARABLE_EDGE_DPKEY);
    // Both providers are checked before any sorting or hiding, so a missing key throws
    // IllegalStateException with the graph unchanged.
    if (nodeIndices == null) {
      throw new IllegalStateException(
          "Required DataProvider not registered with graph using key COMPARABLE_NODE_DPKEY.");
    }
    if (edgeIndices == null) {
      throw new IllegalStateException(
          "Required DataProvider not registered with graph using key COMPARABLE_EDGE_DPKEY.");
    }
    Arrays.sort(nodes, Comparators.createComparator(nodeIndices));
    Arrays.sort(edges, Comparators.createComparator(edgeIndices));
    // Edges are hidden before nodes and reinserted after them, so no edge is present while one of
    // its end nodes is hidden; reinsertion then follows the sorted order.
    for (int i = 0; i < edges.length; i++) {
      graph.hideEdge(edges[i]);
    }
    for (int i = 0; i < nodes.length; i++) {
      graph.hideNode(nodes[i]);
    }
    for (int i = 0; i < nodes.length; i++) {
      graph.reinsertNode(nodes[i]);
    }
    for (int i = 0; i < edges.length; i++) {
      graph.reinsertEdge(edges[i]);
    }
    // A second pass over the sorted edges calls moveEdgeToLast, so the edge with the largest order
    // value is the last one moved.
    for (int i = 0; i < edges.length; i++) {
      graph.moveEdgeToLast(edges[i]);
    }
    runSubStages(graph);
  }

  public static void storeOrderKeys(Graph graph, DataAcceptor nodeIndices,
                                    DataAcceptor edgeIndices) {
    for (NodeCursor nit = graph.nodes(); nit.ok(); nit.next()) {
      Node v = nit.node();
      // Stores each index as a boxed Integer, so sorting by these values reproduces the current
      // order.
      nodeIndices.set(v, new Integer(v.index()));
    }
    for (EdgeCursor eit = graph.edges(); eit.ok(); eit.next()) {
      Edge e = eit.edge();
      edgeIndices.set(e, new Integer(e.index()));
    }
  }
}
