/*
 * An ordered list of edges that allows duplicates, with alias methods for adding, removing from
 * the front and iterating.
 */
package dalrarel.graph.base;

import java.util.ArrayList;

/** An ordered list of edges. */
public class EdgeChain {
  private final ArrayList<Edge> edges = new ArrayList<>();

  public EdgeChain() {
  }

  public EdgeChain(Edge first) {
    add(first);
  }

  public void add(Edge e) {
    edges.add(e);
  }

  public void addLast(Edge e) {
    add(e);
  }

  public int size() {
    return edges.size();
  }

  public boolean isEmpty() {
    return edges.isEmpty();
  }

  public void clear() {
    edges.clear();
  }

  /** Removes and returns the first edge. */
  public Edge removeFirst() {
    // Throws IndexOutOfBoundsException on an empty chain. Removing shifts the remaining edges, so
    // each call costs time in proportion to the size.
    return edges.remove(0);
  }

  public Edge pop() {
    return removeFirst();
  }

  public Edge popEdge() {
    return removeFirst();
  }

  public EdgeCursor cursor() {
    // The cursor walks a copy made now, so edges added or removed afterwards do not change what it
    // visits.
    return new Graph.EdgeArrayCursor(edges.toArray(new Edge[0]));
  }

  public EdgeCursor edges() {
    return cursor();
  }

  public EdgeCursor edgeCursor() {
    return cursor();
  }
}
