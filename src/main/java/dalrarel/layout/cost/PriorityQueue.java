package dalrarel.layout.cost;

import dalrarel.graph.base.Node;
import dalrarel.graph.base.NodeGroup;

/** A queue of conflict-graph nodes that pops the node of highest cost first. */
interface PriorityQueue {
  void addAll(NodeGroup nodes);

  void insert(Node node);

  void remove(Node node);

  boolean isEmpty();

  /**
   * The node with the highest cost leaves the queue; check isEmpty before calling.
   */
  Node pop();

  /** Sets the cost of a queued node. */
  void updateKey(Node node, double cost);
}
