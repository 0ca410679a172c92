/*
 * Keeps each queued node once, both in a hash map to its entry and in a tree set sorted by
 * priority, then by insertion sequence. Every priority change goes through add, which replaces any
 * earlier entry, so the two collections hold the same entries.
 */
package dalrarel.graph.util.pq;

import java.util.HashMap;
import java.util.TreeSet;

import dalrarel.graph.base.Graph;
import dalrarel.graph.base.Node;

/** A min-priority queue of nodes with double priorities that can be changed either way. */
public class NodePriorityQueue {
  private final HashMap<Node, Entry> entries = new HashMap<>();
  private final TreeSet<Entry> order = new TreeSet<>();
  /**
   * Ties at equal priority are broken by this counter, so the tree set keeps both entries; two
   * nodes added at 1.0 with sequence 0 and 1 come out in that order.
   */
  private long sequence;

  public NodePriorityQueue(Graph graph) {
  }

  public void add(Node node, double priority) {
    // Without this, an old entry would stay in the tree set and the node could be polled twice.
    remove(node);
    Entry e = new Entry(node, priority, sequence++);
    entries.put(node, e);
    order.add(e);
  }

  public boolean isEmpty() {
    return order.isEmpty();
  }

  public Node removeMin() {
    // Call only when isEmpty is false; pollFirst gives null on an empty set.
    Entry e = order.pollFirst();
    entries.remove(e.node);
    return e.node;
  }

  public double getMinPriority() {
    return order.first().priority;
  }

  public double getPriority(Node node) {
    Entry e = entries.get(node);
    // A node that is not queued reads as 0, like one queued at 0; contains tells them apart.
    return e == null ? 0 : e.priority;
  }

  public boolean contains(Node node) {
    return entries.containsKey(node);
  }

  public void remove(Node node) {
    Entry e = entries.remove(node);
    if (e != null) {
      order.remove(e);
    }
  }

  public void clear() {
    entries.clear();
    order.clear();
  }

  /** Sets a queued node's priority; a node that is not queued is ignored. */
  public void decreasePriority(Node node, double priority) {
    if (contains(node)) {
      // The node gets a new sequence number, so among equal priorities it now comes out after
      // those already queued.
      add(node, priority);
    }
  }

  public void increasePriority(Node node, double priority) {
    decreasePriority(node, priority);
  }

  public void changePriority(Node node, double priority) {
    decreasePriority(node, priority);
  }

  private static final class Entry implements Comparable<Entry> {
    final Node node;
    final double priority;
    final long seq;

    Entry(Node node, double priority, long seq) {
      this.node = node;
      this.priority = priority;
      this.seq = seq;
    }

    public int compareTo(Entry o) {
      int c = Double.compare(priority, o.priority);
      return c != 0 ? c : Long.compare(seq, o.seq);
    }
  }
}
