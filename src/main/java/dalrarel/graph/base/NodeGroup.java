package dalrarel.graph.base;

import java.util.ArrayList;
import java.util.Comparator;

/** A list of nodes. */
@SuppressWarnings({"rawtypes", "unchecked"})
public class NodeGroup extends ArrayList {
  public NodeGroup() {
  }

  public NodeGroup(Node n) {
    add(n);
  }

  /** Copies the nodes of a cursor. */
  public NodeGroup(NodeCursor nc) {
    for (; nc.ok(); nc.next()) {
      add(nc.current());
    }
  }

  /** A fresh cursor on the first node. */
  public NodeCursor cursor() {
    // Every element must be a Node, or toArray throws ArrayStoreException.
    return new Graph.NodeArrayCursor((Node[]) toArray(new Node[0]));
  }

  public NodeCursor getNodes() {
    return cursor();
  }

  public NodeCursor nodes() {
    return cursor();
  }

  public Node firstNode() {
    // Throws IndexOutOfBoundsException when the group is empty.
    return (Node) get(0);
  }

  /** Removes and returns the first node. */
  public Node pop() {
    // Shifts every remaining element and throws when the group is empty.
    return (Node) remove(0);
  }

  public void sortWith(Comparator c) {
    sort(c);
  }
}
