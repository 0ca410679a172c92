package dalrarel.graph.base;

/** A directed edge of a {@link Graph}; created only by its graph, equal by identity. */
public class Edge {
  final Graph graph;
  Node source;
  Node target;
  int index;
  boolean hidden;

  Edge(Graph graph, Node source, Node target) {
    this.graph = graph;
    this.source = source;
    this.target = target;
  }

  /** Position in the visible edge sequence, 0 to edgeCount() - 1. */
  public int index() {
    // Set by the graph; it can change as other edges come and go.
    return index;
  }

  public Graph getGraph() {
    return graph;
  }

  public Node source() {
    return source;
  }

  public Node getSource() {
    return source;
  }

  public Node target() {
    return target;
  }

  public Node getTarget() {
    return target;
  }

  /** The other end; a self-loop returns the given node. */
  public Node opposite(Node n) {
    // Any node other than the source gives the source, even one not on this edge.
    return n == source ? target : source;
  }

  public boolean isSelfLoop() {
    return source == target;
  }

  public Edge nextOutEdge() {
    // Next in the source's outgoing list, or null after the last.
    return next(source.out);
  }

  public Edge next() {
    // Follows outgoing edges, not incoming ones.
    return nextOutEdge();
  }

  public Edge getNextOutEdge() {
    return nextOutEdge();
  }

  public Edge nextInEdge() {
    return next(target.in);
  }

  private Edge next(java.util.List<Edge> list) {
    // A linear search on each step; an edge missing from the list or last in it gives null.
    int i = list.indexOf(this);
    return i < 0 || i + 1 >= list.size() ? null : list.get(i + 1);
  }

  /** True when the owning graph holds labels for this edge. */
  public boolean hasLabels() {
    return graph.hasLabels(this);
  }

  @Override
  public String toString() {
    return source + "->" + target;
  }
}
