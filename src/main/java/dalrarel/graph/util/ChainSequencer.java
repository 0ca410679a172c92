package dalrarel.graph.util;

import java.util.ArrayList;

import dalrarel.graph.base.Edge;
import dalrarel.graph.base.EdgeCursor;
import dalrarel.graph.base.Graph;
import dalrarel.graph.base.Node;
import dalrarel.graph.base.NodeCursor;
import dalrarel.graph.base.NodeGroup;

/** Hides nodes and edges of a graph and shows them again. */
public class ChainSequencer {
  private final Graph graph;
  private final ArrayList<Node> nodes = new ArrayList<>();
  private final ArrayList<Edge> edges = new ArrayList<>();

  public ChainSequencer(Graph graph) {
    this.graph = graph;
  }

  /** Hides a node with its visible edges and records them. */
  public void hideNode(Node n) {
    if (!graph.contains(n)) {
      return;
    }
    // Edges are recorded first. graph.hideNode would hide them too, but then they would not be
    // shown again.
    for (EdgeCursor ec = n.edges(); ec.ok(); ec.next()) {
      addEdge(ec.edge());
    }
    graph.hideNode(n);
    nodes.add(n);
  }

  public void addNode(Node n) {
    hideNode(n);
  }

  public void remove(Node n) {
    hideNode(n);
  }

  /** Hides an edge and records it. */
  public void addEdge(Edge e) {
    // Edges already hidden, or from another graph, are not recorded, so unhideAll never shows what
    // this instance did not hide.
    if (graph.contains(e)) {
      graph.hideEdge(e);
      edges.add(e);
    }
  }

  @SuppressWarnings("unchecked")
  public void hideNodes(NodeGroup group) {
    // Iterates over a copy of the group.
    for (Object n : new ArrayList<Object>(group)) {
      hideNode((Node) n);
    }
  }

  /** Hides everything that is visible. */
  public void hideAll() {
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      hideNode(nc.node());
    }
  }

  /** Shows everything this instance hid, nodes before edges; visible elements are skipped. */
  public void unhideAll() {
    // Nodes go first because reinsertEdge needs both ends visible.
    for (Node n : nodes) {
      graph.reinsertNode(n);
    }
    for (Edge e : edges) {
      graph.reinsertEdge(e);
    }
    nodes.clear();
    edges.clear();
  }

  public void finish() {
    unhideAll();
  }

  public void restore() {
    unhideAll();
  }

  /** Shows the given edges again, with any hidden end nodes. */
  public static void unhideEdges(Graph graph, EdgeCursor ec) {
    for (; ec.ok(); ec.next()) {
      Edge e = ec.edge();
      // reinsertNode does nothing for a visible node, so only hidden ends come back.
      graph.reinsertNode(e.source());
      graph.reinsertNode(e.target());
      graph.reinsertEdge(e);
    }
  }
}
