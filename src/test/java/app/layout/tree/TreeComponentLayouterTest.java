package app.layout.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import dalrarel.core.geom.Rectangle2;
import dalrarel.graph.base.Edge;
import dalrarel.graph.base.EdgePath;
import dalrarel.graph.base.Node;
import dalrarel.graph.geom.Offset;
import layout.DelegatingLayouter;
import layout.LayoutGraph;

public class TreeComponentLayouterTest {
  private final LayoutGraph g = new LayoutGraph();

  private Node node(Node parent, double w, double h) {
    Node n = g.createNode();
    g.setSize(n, w, h);
    if (parent != null) {
      g.connect(parent, n);
    }
    return n;
  }

  /**
   * A cycle with a tree of four nodes below one cycle node and a single node below another. The
   * core lays out the cycle with a dummy for the tree to the left of its cycle node, so the tree is
   * mirrored on its way back, and then, being set to, the whole layout.
   */
  @Test
  public void treeHangingOnACycleIsLaidOutApartAndMovedBack() {
    // c0, c1 and c2 form a directed cycle; t1 and its three descendants hang off c0.
    Node c0 = node(null, 20, 20);
    Node c1 = node(c0, 20, 20);
    Node c2 = node(c1, 20, 20);
    g.connect(c2, c0);
    node(c1, 10, 10);
    Node t1 = node(c0, 30, 10);
    Node t2 = node(t1, 10, 10);
    node(t1, 10, 20);
    node(t2, 10, 10);
    // t2's only in-edge is from t1; a target port on it checks that ports survive both mirrorings.
    Edge ported = t2.firstInEdge();
    g.getEdgeLayout(ported).setTarget(new Offset(3, -5));
    Node[] nodes = g.getNodeArray();
    Edge[] edges = g.getEdgeArray();
    // Ends are copied first so each edge's direction can be checked against what it was before
    // layout.
    Node[][] ends = new Node[edges.length][];
    for (int i = 0; i < edges.length; i++) {
      ends[i] = new Node[] {edges[i].source(), edges[i].target()};
    }

    TreeLayouter core = new TreeLayouter();
    core.setRootMode(TreeLayouter.ROOT_ALIGN_BOTTOM);
    // The layouter passed here is replaced by the core set on the next line, which does the work.
    TreeComponentLayouter tcl = new TreeComponentLayouter(new TreeLayouter());
    tcl.setCoreLayouter(new DelegatingLayouter(core));
    tcl.setMirrored(true);
    tcl.doLayout(g);

    assertEquals(nodes.length, g.nodeCount());
    assertEquals(edges.length, g.edgeCount());
    for (int i = 0; i < edges.length; i++) {
      assertTrue(g.contains(edges[i]));
      assertSame(ends[i][0], edges[i].source());
      assertSame(ends[i][1], edges[i].target());
      EdgePath route = g.getPath(edges[i]);
      // First and last route points must lie inside the end nodes' boxes, wherever the ports moved
      // them.
      assertTrue(edges[i] + " starts in its source", g.getBox(edges[i].source()).contains((Offset) route.first()));
      assertTrue(edges[i] + " ends in its target", g.getBox(edges[i].target()).contains((Offset) route.last()));
    }
    for (int i = 0; i < nodes.length; i++) {
      for (int j = i + 1; j < nodes.length; j++) {
        Rectangle2 a = g.getBox(nodes[i]);
        Rectangle2 b = g.getBox(nodes[j]);
        // Strict comparisons let boxes touch along a side without counting as an overlap.
        assertFalse(nodes[i] + " overlaps " + nodes[j], a.x < b.x + b.width && b.x < a.x + a.width
            && a.y < b.y + b.height && b.y < a.y + a.height);
      }
    }
    // The tree keeps its layered shape; the port, mirrored twice like the bends, is as it was.
    assertEquals(g.getY(t1) + 10 + 40, g.getY(t2), 1e-9);
    assertEquals(new Offset(3, -5), g.getEdgeLayout(ported).getTarget());
  }
}
