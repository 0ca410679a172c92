package dalrarel.lib.util;

import dalrarel.graph.base.DataProvider;
import dalrarel.graph.base.Edge;
import dalrarel.graph.base.Graph;
import dalrarel.graph.base.Node;

/**
 * Shows one class of a node partition at a time: {@link #begin()} hides the graph, each
 * {@link #activate(Object)} shows the nodes of one class with the edges among the visible nodes,
 * and {@link #end()} restores the graph as it was.
 */
public class GraphPatcher {
  private final Graph graph;
  private final DataProvider partition;
  private Node[] nodes;
  private Edge[] edges;

  public GraphPatcher(Graph graph, DataProvider partition) {
    this.graph = graph;
    this.partition = partition;
  }

  /** Records the visible nodes and edges and hides them all. */
  public void begin() {
    // The record is taken before hiding; end restores exactly these, and a second begin replaces
    // it.
    nodes = graph.getNodeArray();
    edges = graph.getEdgeArray();
    hideAll();
  }

  /** Shows the nodes whose partition value equals the key, and the edges among visible nodes. */
  public void activate(Object key) {
    for (Node n : nodes) {
      // The key must not be null; nodes whose value is null never match.
      if (key.equals(partition.get(n))) {
        graph.reinsertNode(n);
      }
    }
    // Edges run after nodes so an edge to a node of an earlier active class returns too.
    for (Edge e : edges) {
      if (graph.contains(e.source()) && graph.contains(e.target())) {
        graph.reinsertEdge(e);
      }
    }
  }

  /** Hides the nodes whose partition value equals the key, with their edges. */
  public void deactivate(Object key) {
    for (Node n : nodes) {
      if (key.equals(partition.get(n))) {
        graph.hideNode(n);
      }
    }
  }

  /** Restores the nodes and edges recorded by begin, in their order, and nothing else. */
  public void end() {
    // Hiding first lets the record come back in its own order, whatever is visible now.
    hideAll();
    for (Node n : nodes) {
      graph.reinsertNode(n);
    }
    for (Edge e : edges) {
      graph.reinsertEdge(e);
    }
  }

  private void hideAll() {
    for (Node n : graph.getNodeArray()) {
      graph.hideNode(n);
    }
  }
}
