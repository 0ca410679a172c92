/*
 * Exercises the layered TreeLayouter. Children form a row below the root at the vertical spacing,
 * siblings are separated by the horizontal spacing, and sibling order is taken from the
 * nodeOrderKey data provider. The root is aligned by root mode, the first bend is placed by gap
 * mode, and routes stay axis-parallel. Further tests cover the label-aware settings, source and
 * target ports under top and bottom alignment, and tree validation. In that validation, a node
 * with two parents raises GraphException unless nodes marked under LABELED_EDGES close the cycle.
 * g is reassigned before each run because node() always builds into the current graph.
 */
package app.layout.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import dalrarel.app.layout.support.LayoutKeys;
import dalrarel.core.geom.Rectangle2;
import dalrarel.graph.base.Edge;
import dalrarel.graph.base.GraphException;
import dalrarel.graph.base.Node;
import dalrarel.graph.base.NodeMap;
import dalrarel.graph.geom.Offset;
import dalrarel.graph.util.Maps;
import dalrarel.layout.cost.GreedyOrderTest;
import layout.EdgeRealizer;
import layout.LayoutGraph;

public class TreeLayouterTest {
  private LayoutGraph g;

  /**
   * Creates a w×h node and, when a parent is given, connects parent→node, so trees are built
   * top-down.
   */
  private Node node(Node parent, double w, double h) {
    Node n = g.createNode();
    g.setSize(n, w, h);
    if (parent != null) {
      g.connect(parent, n);
    }
    return n;
  }

  private double bottom(Node n) {
    return g.getY(n) + g.getHeight(n);
  }

  @Test
  public void layeredLayoutFollowsRootModeGapModeSpacingsAndChildOrder() {
    // Covers all six combinations of root mode 0 to 2 and gap mode 0 to 1, each on a fresh graph.
    for (int rootMode = 0; rootMode < 3; rootMode++) {
      for (int gapMode = 0; gapMode < 2; gapMode++) {
        g = new LayoutGraph();
        Node root = node(null, 30, 20);
        Node a = node(root, 20, 20);
        Node b = node(root, 40, 10);
        Node c = node(root, 20, 30);
        node(a, 10, 10);
        // The order values put c first, then b, then a, which is the reverse of creation order;
        // the expected row below is c, b, a.
        Map<Object, Object> order = new HashMap<>();
        order.put(a, 2);
        order.put(b, 1);
        order.put(c, 0);
        g.setDataProvider(NodeOrderComparator.nodeOrderKey, Maps.createHashedMap(order));
        TreeLayouter tl = new TreeLayouter();
        tl.setRootMode(rootMode);
        tl.setGapMode(gapMode);
        tl.setHorizontalSpacing(10);
        tl.setVerticalSpacing(30);
        tl.layoutGraph(g);

        String at = "root mode " + rootMode + " gap mode " + gapMode;
        Node[] row = {c, b, a};
        for (int i = 0; i < 3; i++) {
          // Every child's top is 30, the vertical spacing, below the root's bottom.
          assertEquals(at, bottom(root) + 30, g.getY(row[i]), 1e-9);
          if (i > 0) {
            assertEquals(at, g.getX(row[i - 1]) + g.getWidth(row[i - 1]) + 10, g.getX(row[i]), 1e-9);
          }
        }
        double left = g.getX(c);
        double right = g.getX(a) + g.getWidth(a);
        double x = g.getX(root);
        // The row spans 20+10+40+10+20 = 100. Mode 0 puts the root's left at the row's left. Mode
        // 1 centres the 30-wide root over the row, at left + (100-30)/2 = left + 35. Mode 2 aligns
        // the root's right edge with the row's right edge.
        assertEquals(at, rootMode == 0 ? left : rootMode == 1 ? (left + right - 30) / 2 : right - 30, x, 1e-9);
        Offset bend = g.getEdgeLayout(a.firstInEdge()).getBend(0);
        // In gap mode 0 the first bend lies halfway down the 30 gap, at the root's bottom + 15. In
        // gap mode 1 it lies at the root's centre height.
        assertEquals(at, gapMode == 0 ? bottom(root) + 15 : g.getCenterY(root), bend.y, 1e-9);
        for (Edge e : g.getEdgeArray()) {
          List<?> route = g.getEdgePoints(e).getPoints();
          assertEquals(g.getCenter(e.source()), route.get(0));
          assertEquals(g.getCenter(e.target()), route.get(route.size() - 1));
          // Consecutive route points share x or y, so every segment is horizontal or vertical.
          for (int i = 1; i < route.size(); i++) {
            Offset p = (Offset) route.get(i - 1);
            Offset q = (Offset) route.get(i);
            assertTrue(at + " " + e, p.x == q.x || p.y == q.y);
          }
        }
      }
    }
  }

  /**
   * Edge labeling, node labeling and placement bounds each send the layout through the engine, with
   * the root modes' strategies.
   */
  @Test
  public void labelSettingsTakeTheLabelAwarePath() {
    // Setting 0 turns on edge labeling, 1 node labeling and 2 placement bounds; the root mode is
    // set to the same number.
    for (int setting = 0; setting < 3; setting++) {
      g = new LayoutGraph();
      Node root = node(null, 30, 20);
      Node a = node(root, 20, 20);
      node(root, 20, 20);
      Node d = node(a, 10, 10);
      EdgeRealizer label = new EdgeRealizer(new GreedyOrderTest.Along(), 4);
      label.setBox(new Rectangle2(0, 0, 8, 6));
      g.setRealizers(d.firstInEdge(), label);
      TreeLayouter tl = new TreeLayouter();
      tl.setRootMode(setting);
      if (setting == 0) {
        tl.setEdgeLabeling(true);
      } else if (setting == 1) {
        tl.setNodeLabeling(true);
      } else {
        tl.setPlacementBounds(new Geom.Matrix(0, 1, 1, 0));
      }
      tl.layoutGraph(g);

      Rectangle2 box = label.getBox();
      if (setting == 2) {
        // The tree grows to the right and leaves the label alone.
        assertEquals(g.getX(root) + 30 + 40, g.getX(a), 1e-9);
        assertEquals(new Rectangle2(0, 0, 8, 6), box);
        continue;
      }
      // The gap below a holds the label; only edge labeling puts it 2 right of its edge's middle leg.
      assertEquals(bottom(a) + 40 + 6, g.getY(d), 1e-9);
      if (setting == 0) {
        assertEquals(g.getCenterX(d) + 2, box.x, 1e-9);
        // The label box lies strictly inside the gap between a and d.
        assertTrue(box.y > bottom(a) && box.y + box.height < g.getY(d));
      } else {
        assertEquals(new Rectangle2(0, 0, 8, 6), box);
      }
    }
  }

  /** Bottom alignment spreads the edges along the root's bottom, each entering its child's top. */
  @Test
  public void rootModesSetThePortsOnTheLabelAwarePath() {
    for (int mode : new int[] {TreeLayouter.ROOT_ALIGN_TOP, TreeLayouter.ROOT_ALIGN_BOTTOM}) {
      g = new LayoutGraph();
      Node root = node(null, 40, 20);
      Node[] kids = {node(root, 20, 20), node(root, 20, 20), node(root, 20, 20)};
      TreeLayouter tl = new TreeLayouter();
      tl.setRootMode(mode);
      tl.setLabelWeight(0.6);
      tl.layoutGraph(g);
      for (int i = 0; i < 3; i++) {
        Edge e = kids[i].firstInEdge();
        boolean top = mode == TreeLayouter.ROOT_ALIGN_TOP;
        // Under bottom alignment the three edges leave the 40-wide root at 10, 20 and 30 from its
        // left edge, i.e. evenly spaced along its bottom.
        Offset leaves = new Offset(g.getX(root) + 10 * (i + 1), bottom(root));
        Offset enters = new Offset(g.getCenterX(kids[i]), g.getY(kids[i]));
        assertEquals(top ? g.getCenter(root) : leaves, g.getSourcePoint(e));
        assertEquals(top ? g.getCenter(kids[i]) : enters, g.getTargetPoint(e));
      }
    }
  }

  @Test(expected = GraphException.class)
  public void aNodeWithTwoParentsIsNoTree() {
    g = new LayoutGraph();
    Node root = node(null, 20, 20);
    Node a = node(root, 20, 20);
    // A second, unrelated parent also points at a, so a has two incoming edges.
    g.connect(node(null, 20, 20), a);
    node(root, 20, 20);
    new TreeLayouter().layoutGraph(g);
  }

  @Test
  public void aGraphThatIsNoTreeIsRefusedUnlessItsMarkedNodesCloseTheCycles() {
    g = new LayoutGraph();
    Node root = node(null, 20, 20);
    Node a = node(root, 20, 20);
    Node mark = node(root, 10, 10);
    // Edge mark→a gives a two parents and closes the undirected cycle root–a–mark.
    g.connect(mark, a);
    TreeLayouter tl = new TreeLayouter();
    try {
      tl.layoutGraph(g);
      fail();
    } catch (GraphException expected) {
      assertEquals("Graph is not a tree", expected.getMessage());
    }
    // Once mark is flagged in the LABELED_EDGES map, checkTree accepts the graph. The counts
    // afterwards show the check left all 3 nodes and 3 edges in place.
    NodeMap marks = g.createDataMap();
    marks.setBool(mark, true);
    g.setDataMap(LayoutKeys.LABELED_EDGES, marks);
    assertTrue(tl.checkTree(g));
    assertEquals(3, g.nodeCount());
    assertEquals(3, g.edgeCount());
  }
}
