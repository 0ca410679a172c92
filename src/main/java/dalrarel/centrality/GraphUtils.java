package dalrarel.centrality;

import java.util.ArrayList;
import java.util.List;

import dalrarel.graph.base.Edge;
import dalrarel.graph.base.EdgeChain;
import dalrarel.graph.base.EdgeCursor;
import dalrarel.graph.base.Graph;
import dalrarel.graph.base.Node;
import dalrarel.graph.base.NodeCursor;
import dalrarel.graph.base.NodeGroup;

/** The tree-like components of a graph, which depend on its edge directions. */
public class GraphUtils {
  /**
   * A tree node has exactly one in-edge and only tree nodes as children. Each node that is no tree
   * node but has tree-node children starts a component: that node, its firstNode(), through which
   * the component hangs on the rest of the graph, then every tree node reached from it along
   * out-edges. A tree is one component of all its nodes, its root first.
   */
  public static NodeGroup[] getComponents(Graph graph) {
    boolean[] tree = treeNodes(graph);
    List<NodeGroup> groups = new ArrayList<>();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      // Tree nodes never start a component; they join one through their parent.
      if (tree[nc.node().index()]) {
        continue;
      }
      NodeGroup group = new NodeGroup(nc.node());
      // The group grows inside the loop and size is read each pass, so nodes are visited breadth
      // first.
      for (int i = 0; i < group.size(); i++) {
        for (Edge e = ((Node) group.get(i)).firstOutEdge(); e != null; e = e.nextOutEdge()) {
          if (tree[e.target().index()]) {
            group.add(e.target());
          }
        }
      }
      // A node with no tree-node children forms no component.
      if (group.size() > 1) {
        groups.add(group);
      }
    }
    return groups.toArray(new NodeGroup[0]);
  }

  /** Per component, the edges of its tree: the in-edge of every node but the first. */
  public static EdgeChain[] getComponentEdges(Graph graph, NodeGroup[] groups) {
    EdgeChain[] result = new EdgeChain[groups.length];
    for (int i = 0; i < groups.length; i++) {
      result[i] = new EdgeChain();
      for (int j = 1; j < groups[i].size(); j++) {
        // Every later node is a tree node with exactly one in-edge, so firstInEdge is its tree
        // edge.
        result[i].add(((Node) groups[i].get(j)).firstInEdge());
      }
    }
    return result;
  }

  /** Marks the tree nodes, from the leaves up; nodes on or above a cycle never qualify. */
  private static boolean[] treeNodes(Graph graph) {
    boolean[] tree = new boolean[graph.nodeCount()];
    int[] open = new int[graph.nodeCount()];
    List<Node> queue = new ArrayList<>();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      open[nc.node().index()] = nc.node().getDegree();
      queue.add(nc.node());
    }
    // The queue grows inside the loop; a parent appended here is tested when the loop reaches it.
    for (int i = 0; i < queue.size(); i++) {
      Node n = queue.get(i);
      int in = 0;
      for (EdgeCursor ec = n.inEdges(); ec.ok(); ec.next()) {
        in++;
      }
      if (!tree[n.index()] && open[n.index()] == 0 && in == 1) {
        tree[n.index()] = true;
        // Guarded by in == 1, so firstInEdge exists here.
        Node parent = n.firstInEdge().source();
        if (--open[parent.index()] == 0) {
          queue.add(parent);
        }
      }
    }
    return tree;
  }
}
