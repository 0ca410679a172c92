package dalrarel.graph.base;

import java.util.ArrayList;
import java.util.Comparator;

/** A node of a {@link Graph}; created only by its graph, equal by identity. */
public class Node {
  final Graph graph;
  final ArrayList<Edge> out = new ArrayList<>();
  final ArrayList<Edge> in = new ArrayList<>();
  /**
   * Set and renumbered by the graph; it can change whenever another node is hidden.
   */
  int index;
  boolean hidden;

  Node(Graph graph) {
    this.graph = graph;
  }

  /** Position in the visible node sequence, 0 to nodeCount() - 1. */
  public int index() {
    return index;
  }

  public int getId() {
    return index;
  }

  public Graph getGraph() {
    return graph;
  }

  public Graph getOwner() {
    return graph;
  }

  /** No file models node grouping, so a node never belongs to a group. */
  public Node getGroup() {
    return null;
  }

  public Edge firstOutEdge() {
    // Returns null when the node has no out-edges.
    return out.isEmpty() ? null : out.get(0);
  }

  public Edge firstEdge() {
    return firstOutEdge();
  }

  public Edge getFirstOutEdge() {
    return firstOutEdge();
  }

  public Edge firstInEdge() {
    return in.isEmpty() ? null : in.get(0);
  }

  public Edge parentEdge() {
    return firstInEdge();
  }

  public Edge getParentEdge() {
    return firstInEdge();
  }

  public Edge getLabel() {
    return firstInEdge();
  }

  public EdgeCursor outEdges() {
    return new Graph.EdgeArrayCursor(out.toArray(new Edge[0]));
  }

  public EdgeCursor inEdges() {
    return new Graph.EdgeArrayCursor(in.toArray(new Edge[0]));
  }

  /** Every incident edge once, out-edges first. */
  public EdgeCursor edges() {
    // A self-loop is in both out and in, so the second pass skips it to list it once.
    ArrayList<Edge> all = new ArrayList<>(out);
    for (Edge e : in) {
      if (!e.isSelfLoop()) {
        all.add(e);
      }
    }
    return new Graph.EdgeArrayCursor(all.toArray(new Edge[0]));
  }

  /** The targets of the out-edges. */
  public NodeCursor children() {
    Node[] result = new Node[out.size()];
    for (int i = 0; i < result.length; i++) {
      // A target appears once for each parallel edge.
      result[i] = out.get(i).target;
    }
    return new Graph.NodeArrayCursor(result);
  }

  public NodeCursor getChildCursor() {
    return children();
  }

  /** The sources of the in-edges. */
  public NodeCursor predecessors() {
    Node[] result = new Node[in.size()];
    for (int i = 0; i < result.length; i++) {
      result[i] = in.get(i).source;
    }
    return new Graph.NodeArrayCursor(result);
  }

  /** The opposite ends of {@link #edges()}. */
  public NodeCursor neighbors() {
    ArrayList<Node> result = new ArrayList<>();
    for (EdgeCursor ec = edges(); ec.ok(); ec.next()) {
      // A self-loop gives this node itself as its neighbour.
      result.add(ec.edge().opposite(this));
    }
    return new Graph.NodeArrayCursor(result.toArray(new Node[0]));
  }

  /** The number of out-edges. */
  public int getDegree() {
    return out.size();
  }

  public int outDegree() {
    return out.size();
  }

  /** The number of in-edge steps up to a node without in-edges. */
  public int getDepth() {
    int depth = 0;
    // The walk stops after nodeCount() + 1 steps, so an in-edge cycle ends it. A node on a cycle
    // of a 4-node graph reports 5.
    for (Edge e = firstInEdge(); e != null && depth <= graph.nodeCount(); e = e.source.firstInEdge()) {
      depth++;
    }
    return depth;
  }

  /** Sorts the out-edges stably with a comparator of edges. */
  @SuppressWarnings("unchecked")
  public void sortEdges(Comparator c) {
    // Only the out-list is reordered; the graph's edge sequence and edge indices stay as they
    // were.
    out.sort(c);
  }

  @Override
  public String toString() {
    return "n" + index;
  }
}
