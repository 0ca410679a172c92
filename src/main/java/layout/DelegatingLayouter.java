package layout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import dalrarel.graph.base.Edge;
import dalrarel.graph.base.EdgeCursor;
import dalrarel.graph.base.Node;

/**
 * Lets a tree layouter lay out a connected graph that is not a tree. The core lays out a spanning
 * tree that leads away from the first node without in-edges, else the first node; its edges that
 * point the other way are turned for the while and the other edges hidden. Afterwards those are
 * shown again, drawn straight between the node centres.
 */
public class DelegatingLayouter extends LayoutStage {
  public DelegatingLayouter(ComponentLayouter core) {
    super(core);
  }

  public boolean canLayout(LayoutGraph graph) {
    return getCoreLayouter() != null;
  }

  public void doLayout(LayoutGraph graph) {
    Node[] nodes = graph.getNodeArray();
    List<Node> queue = new ArrayList<>();
    // Falls back to the first node when every node has an in-edge, and to null on an empty graph.
    Node root = nodes.length == 0 ? null : nodes[0];
    // Walking backwards leaves the lowest-index node without in-edges as the root.
    for (int i = nodes.length - 1; i >= 0; i--) {
      root = nodes[i].firstInEdge() == null ? nodes[i] : root;
    }
    if (root != null) {
      queue.add(root);
    }
    boolean[] reached = new boolean[nodes.length];
    Set<Edge> tree = new HashSet<>();
    List<Edge> turned = new ArrayList<>();
    // Breadth-first over edges in both directions. The queue grows while it is walked, so an index
    // loop is used; a for-each loop would throw ConcurrentModificationException.
    for (int i = 0; i < queue.size(); i++) {
      Node n = queue.get(i);
      reached[n.index()] = true;
      for (EdgeCursor ec = n.edges(); ec.ok(); ec.next()) {
        Node m = ec.edge().opposite(n);
        // Each node is entered once, so self-loops, second parallel edges and edges closing a
        // cycle are not tree edges and get hidden.
        if (!reached[m.index()]) {
          reached[m.index()] = true;
          queue.add(m);
          tree.add(ec.edge());
          // An edge pointing toward n is turned, so every tree edge leads away from the root.
          if (ec.edge().source() != n) {
            turned.add(ec.edge());
          }
        }
      }
    }
    List<Edge> hidden = new ArrayList<>();
    for (Edge e : graph.getEdgeArray()) {
      if (!tree.contains(e)) {
        graph.hideEdge(e);
        hidden.add(e);
      }
    }
    for (Edge e : turned) {
      graph.reverseEdge(e);
    }
    runSubStages(graph);
    // Turning back restores the caller's directions; reverseEdge keeps the drawn route.
    for (Edge e : turned) {
      graph.reverseEdge(e);
    }
    for (Edge e : hidden) {
      graph.reinsertEdge(e);
      // Hidden edges lose their bends and ports and run straight between the centres.
      graph.removePath(e);
    }
  }
}
