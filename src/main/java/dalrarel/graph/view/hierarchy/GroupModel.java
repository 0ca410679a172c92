package dalrarel.graph.view.hierarchy;

import java.util.HashMap;

import dalrarel.graph.base.DataProvider;
import dalrarel.graph.base.Node;
import dalrarel.graph.base.NodeCursor;
import dalrarel.graph.base.NodeGroup;
import dalrarel.graph.util.Maps;
import dalrarel.graph.view.GraphCanvas;

/**
 * The nesting of the nodes of a view graph: a map from each node to the group node holding it,
 * registered on the graph. A table node is the group of the nodes inside it.
 */
public class GroupModel extends Maps.ValueMap {
  private final GraphCanvas graph;
  private final HashMap<Object, Object> groups = new HashMap<>();

  /** Makes a hierarchy for a graph and registers it there. */
  public GroupModel(GraphCanvas graph) {
    this.graph = graph;
    // Registered under the class object, the key that of looks up.
    graph.setDataProvider(GroupModel.class, this);
  }

  /** The hierarchy registered on the graph, or null when it has none. */
  public static GroupModel of(GraphCanvas graph) {
    DataProvider p = graph.getDataProvider(GroupModel.class);
    // A provider of another type under this key also gives null.
    return p instanceof GroupModel ? (GroupModel) p : null;
  }

  /** The group node holding a node, or null. */
  public Object get(Object node) {
    return groups.get(node);
  }

  /** Puts a node into a group node; null takes it out. */
  public void set(Object node, Object group) {
    // Null is stored as a value, so get then returns null, the same as for a node never set.
    groups.put(node, group);
  }

  /** A fresh cursor on the direct children of a node, in graph order. */
  public NodeCursor childrenOf(Node group) {
    NodeGroup children = new NodeGroup();
    for (Node n : graph.getNodeArray()) {
      // Compares by identity and scans every node, so each call is linear in the graph's size.
      if (groups.get(n) == group) {
        children.add(n);
      }
    }
    return children.cursor();
  }

  public boolean isGroup(Node node) {
    // A node is a group only while at least one node of the graph points to it.
    return childrenOf(node).ok();
  }
}
