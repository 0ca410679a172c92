/*
 * Tests the tree layout that Geometry runs on a LayoutGraph. Each test builds a small tree with
 * the node helpers, maps nodes to placers under Geometry.PLACER_KEY, lays the tree out, and checks
 * positions and routes. Every call to layout() also checks that no boxes overlap and that each
 * route runs axis-parallel from centre to centre. drawing() adds checks against doubling back and
 * running through nodes. It also returns a translation-free list, so runs that start from
 * different corners can be compared. In looping tests g is replaced for each case, while placers
 * keeps its entries across cases.
 */
package app.layout.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import dalrarel.graph.base.Edge;
import dalrarel.graph.base.Node;
import dalrarel.graph.geom.Offset;
import dalrarel.graph.util.Maps;
import layout.LayoutGraph;
import layout.PortConstraint;

public class GeometryTest {
  private LayoutGraph g = new LayoutGraph();
  private final Map<Object, Object> placers = new HashMap<>();
  /**
   * The start corner for nodes made by node(). It is zero unless a test sets it.
   */
  private double startX;
  private double startY;

  /**
   * Every node is 30 by 20 with its upper-left corner at (startX, startY), so before layout all
   * such nodes lie on top of each other.
   */
  private Node node() {
    Node n = g.createNode();
    g.setSize(n, 30, 20);
    g.setLocation(n, startX, startY);
    return n;
  }

  /**
   * Creates count nodes, each connected from parent in creation order, so the parent's out-edges
   * follow that order.
   */
  private Node[] children(Node parent, int count) {
    Node[] result = new Node[count];
    for (int i = 0; i < count; i++) {
      result[i] = node();
      g.connect(parent, result[i]);
    }
    return result;
  }

  private void layout() {
    // The map is wrapped into a provider at call time, so every placer added before this call is
    // seen.
    g.setDataProvider(Geometry.PLACER_KEY, Maps.createHashedMap(placers));
    new Geometry().layoutGraph(g);
    assertDrawing();
  }

  /** No two nodes overlap; every route runs in horizontal and vertical legs from source to target. */
  private void assertDrawing() {
    // Two boxes are apart when one lies wholly left of, right of, above or below the other. Boxes
    // that only touch count as apart.
    Node[] nodes = g.getNodeArray();
    for (int i = 0; i < nodes.length; i++) {
      for (int j = i + 1; j < nodes.length; j++) {
        assertTrue(nodes[i] + " overlaps " + nodes[j], g.getX(nodes[i]) >= g.getX(nodes[j]) + g.getWidth(nodes[j])
            || g.getX(nodes[j]) >= g.getX(nodes[i]) + g.getWidth(nodes[i])
            || g.getY(nodes[i]) >= g.getY(nodes[j]) + g.getHeight(nodes[j])
            || g.getY(nodes[j]) >= g.getY(nodes[i]) + g.getHeight(nodes[i]));
      }
    }
    // The route is the source point, then the bends, then the target point. Equality with the
    // centres means both ports are zero, and each pair of neighbouring points sharing x or y makes
    // every leg horizontal or vertical.
    for (Edge e : g.getEdgeArray()) {
      List<?> route = g.getEdgePoints(e).getPoints();
      assertEquals(g.getCenter(e.source()), route.get(0));
      assertEquals(g.getCenter(e.target()), route.get(route.size() - 1));
      for (int i = 1; i < route.size(); i++) {
        Offset a = (Offset) route.get(i - 1);
        Offset b = (Offset) route.get(i);
        assertTrue(e + " leg " + a + b, a.x == b.x || a.y == b.y);
      }
    }
  }

  /** Boxes and routes relative to the first node; no route doubles back or runs through a node but its ends. */
  private List<Double> drawing() {
    List<Double> d = new ArrayList<>();
    Node[] nodes = g.getNodeArray();
    // Every value is measured from the first node's corner, so two layouts that differ only by a
    // translation give equal lists.
    double x = g.getX(nodes[0]);
    double y = g.getY(nodes[0]);
    for (Node n : nodes) {
      d.add(g.getX(n) - x);
      d.add(g.getY(n) - y);
    }
    for (Edge e : g.getEdgeArray()) {
      List<?> route = g.getEdgePoints(e).getPoints();
      for (int i = 1; i < route.size(); i++) {
        // For i = 1, z is the same point as a, so the dot product is zero and the first leg always
        // passes. From i = 2 on, z, a and b are three points in a row, and a negative product
        // means the leg reverses direction.
        Offset z = (Offset) route.get(Math.max(0, i - 2));
        Offset a = (Offset) route.get(i - 1);
        Offset b = (Offset) route.get(i);
        assertTrue(e + " doubles back at " + a, (a.x - z.x) * (b.x - a.x) + (a.y - z.y) * (b.y - a.y) >= 0);
        for (Node n : nodes) {
          // The intervals are open, so a leg may touch a node's border but not enter its interior.
          // The edge's own end nodes are exempt because its legs start and end at their centres.
          assertTrue(e + " runs through " + n, n == e.source() || n == e.target()
              || Math.max(a.x, b.x) <= g.getX(n) || Math.min(a.x, b.x) >= g.getX(n) + g.getWidth(n)
              || Math.max(a.y, b.y) <= g.getY(n) || Math.min(a.y, b.y) >= g.getY(n) + g.getHeight(n));
        }
        // Only the points after the first are added. The first is the source centre, which the
        // source box already fixes.
        d.add(b.x - x);
        d.add(b.y - y);
      }
    }
    return d;
  }

  /** A node of the given size under parent, the i-th node starting at (37 i, 23 i). */
  private Node node(Node parent, double width, double height) {
    Node n = g.createNode();
    g.setSize(n, width, height);
    // Each index gets its own start point; index 2, for example, starts at (74, 46).
    g.setLocation(n, 37 * n.index(), 23 * n.index());
    if (parent != null) {
      g.connect(parent, n);
    }
    return n;
  }

  /**
   * The i-th bend of the edge's live route, in absolute coordinates.
   */
  private Offset bend(Edge e, int i) {
    return g.getEdgeLayout(e).getBend(i);
  }

  @Test
  public void childPlacerPutsChildrenOnTheSideItsAlignmentNamesAndRoutesFromTheParentPort() {
    // Covers alignment codes 0 to 3 with routing codes 1 and 2. The expected side of the root
    // centre is greater y for 0, smaller x for 1, smaller y for 2 and greater x for 3.
    for (byte alignment = 0; alignment < 4; alignment++) {
      for (byte routing = 1; routing <= 2; routing++) {
        g = new LayoutGraph();
        Node root = node();
        Node[] kids = children(root, 3);
        // Gives the first child children of its own, so the placement is checked with a subtree
        // and not only with leaves.
        children(kids[0], 2);
        placers.put(root, new ChildPlacer(alignment, ChildPlacer.PLACEMENT_BOTTOM, routing, 20, 30));
        layout();
        Edge e = root.firstOutEdge();
        // The first bend must share x or y with the root centre, so the first leg leaves the
        // centre axis-parallel.
        Offset first = bend(e, 0);
        Offset source = g.getCenter(root);
        assertTrue(alignment + "/" + routing, first.x == source.x || first.y == source.y);
        for (Node kid : kids) {
          double dx = g.getCenterX(kid) - source.x;
          double dy = g.getCenterY(kid) - source.y;
          assertTrue(alignment == 0 ? dy > 0 : alignment == 2 ? dy < 0 : alignment == 1 ? dx < 0 : dx > 0);
        }
      }
    }
  }

  @Test
  public void incomingEdgesEnterFromTheSideTheirPortConstraintNames() {
    // The root's ChildPlacer decides where the constrained child lands, in each of four
    // directions. The placer under test handles the child and its subtree.
    Placer[] subjects = {new DefaultPlacer(), new ChainLayouter(), new TreeLayouter2()};
    for (Placer subject : subjects) {
      for (byte direction = 0; direction < 4; direction++) {
        for (byte kind : new byte[] {0, 1, 2, 4, 8}) {
          g = new LayoutGraph();
          Node root = node();
          Node child = children(root, 2)[0];
          // the placers that place children keep the port legs by the node and turn past them
          children(child, subject instanceof DefaultPlacer ? 0 : 2);
          Map<Object, Object> constraints = new HashMap<>();
          // Only the child's incoming edge is constrained; its sibling's edge has no constraint.
          constraints.put(child.firstInEdge(), PortConstraint.create(kind));
          g.setDataProvider(PortConstraint.KEY, Maps.createHashedMap(constraints));
          placers.put(root, new ChildPlacer(direction, ChildPlacer.PLACEMENT_BOTTOM, (byte) 1, 20, 20));
          placers.put(child, subject);
          layout();
          drawing();
          String at = subject.getClass().getSimpleName() + " direction " + direction + " kind " + kind;
          List<?> route = g.getEdgePoints(child.firstInEdge()).getPoints();
          // The point just before the target centre is where the final leg into the child starts.
          // For kind 1, for example, it must lie above the box's top y0, so the edge enters
          // through the north side.
          Offset last = (Offset) route.get(route.size() - 2);
          double x0 = g.getX(child);
          double y0 = g.getY(child);
          double x1 = x0 + g.getWidth(child);
          double y1 = y0 + g.getHeight(child);
          assertTrue(at, kind == 0 || kind == 1 && last.y < y0 || kind == 2 && last.y > y1 || kind == 4 && last.x > x1
              || kind == 8 && last.x < x0);
          // The legs before the last must stay outside the child's box, so the edge does not cut
          // through the child before it enters from its side.
          for (int i = 1; i < route.size() - 1; i++) {
            Offset a = (Offset) route.get(i - 1);
            Offset b = (Offset) route.get(i);
            assertTrue(at + " crosses", Math.max(a.x, b.x) <= x0 || Math.min(a.x, b.x) >= x1 || Math.max(a.y, b.y) <= y0
                || Math.min(a.y, b.y) >= y1);
          }
        }
      }
    }
  }

  @Test
  public void chainAndFourGroupPlacersPlaceEveryChildClearOfTheOthersWhereverTheNodesStart() {
    List<Double> first = null;
    for (int which = 0; which < 4; which++) {
      // Cases 0 and 1 use ChainLayouter and cases 2 and 3 use TreeLayouter2. In each pair, the
      // second case starts every node at (500, 300) instead of (100, 0).
      startX = which % 2 == 0 ? 100 : 500;
      startY = which % 2 == 0 ? 0 : 300;
      g = new LayoutGraph();
      Node root = node();
      Node[] kids = children(root, 7);
      children(kids[0], 2);
      children(kids[5], 1);
      Placer placer = which < 2 ? new ChainLayouter() : new TreeLayouter2();
      for (Node n : g.getNodeArray()) {
        placers.put(n, placer);
      }
      layout();
      List<Double> d = drawing();
      // The second case of each pair must match the case before it exactly, which is possible
      // because drawing() subtracts the first node's corner.
      assertTrue(which % 2 == 0 || d.equals(first));
      first = d;
      if (which < 2) {
        // the chain opens below its root and takes the children in pairs: 0, then 2 and 1, 4 and 3, 6 and 5
        for (Node kid : kids) {
          assertTrue(g.getY(kid) > g.getY(root) + g.getHeight(root));
        }
        int[] order = {0, 2, 1, 4, 3, 6, 5};
        for (int i = 1; i < 7; i++) {
          assertTrue(g.getX(kids[order[i - 1]]) < g.getX(kids[order[i]]));
        }
      }
    }
  }

  @Test
  public void treeLayouter2DrawsItsFourGroupsAroundTheAnchor() {
    // The checks below use absolute numbers, so they rely on the root keeping its start box, 500
    // to 530 by 300 to 320. Its centre is (515, 310), and the anchor (515, 320) is the middle of
    // its bottom side.
    startX = 500;
    startY = 300;
    Node root = node();
    Node[] kids = children(root, 4);
    Node[] grand = children(kids[0], 2);
    for (Node n : g.getNodeArray()) {
      placers.put(n, new TreeLayouter2());
    }
    layout();
    drawing();
    // the first child with its own upper left, the second upper right, the others below either side
    for (Node n : new Node[] {kids[0], grand[0], grand[1]}) {
      assertTrue(g.getX(n) + 30 < 500 && g.getY(n) < 300);
    }
    assertTrue(g.getX(kids[1]) > 530 && g.getY(kids[1]) + 20 <= 300);
    assertTrue(g.getX(kids[2]) + 30 < 515 && g.getX(kids[3]) > 515 && g.getY(kids[2]) > 320 && g.getY(kids[3]) > 320);
    for (Edge e = root.firstOutEdge(); e != null; e = e.nextOutEdge()) {
      // Index 1 is the first point after the source centre, so every out-edge of the root must
      // turn at the anchor.
      assertEquals(new Offset(515, 320), g.getEdgePoints(e).getPoints().get(1));
    }
  }

  @Test
  public void treeLayouter2KeepsGroupsOfTwoOnTheirSideOfTheAnchor() {
    Node root = node();
    Node[] kids = children(root, 8);
    placers.put(root, new TreeLayouter2());
    layout();
    drawing();
    // t1 = {0, 1} and t3 = {4, 5} left of the anchor at x 15, t2 = {2, 3} and t4 = {6, 7} right of it
    for (int i = 0; i < 8; i++) {
      double x = g.getX(kids[i]) - g.getX(root);
      // The child's x relative to the root. With the root 30 wide the anchor is at 15, so child 5
      // (5 % 4 = 1) must end before 15 and child 6 must start after it.
      assertTrue(i + " at " + x, i % 4 < 2 ? x + 30 < 15 : x > 15);
    }
  }

  @Test
  public void chainLayouterRoutesPastTheChildPlacedAboveAnother() {
    // Nodes of unequal sizes, with a second level under b. The test passes when layout() and
    // drawing() find no overlap, reversal or crossing.
    Node r = node(null, 40, 25);
    node(r, 40, 35);
    Node b = node(r, 40, 35);
    node(r, 40, 15);
    node(b, 50, 35);
    node(b, 30, 15);
    placers.put(r, new ChainLayouter());
    placers.put(b, new ChainLayouter());
    layout();
    drawing();
  }

  @Test
  public void treeLayouter2RoutesAnUpperChildAroundItsOwnLowerGroups() {
    Node r = node(null, 50, 35);
    Node a = node(r, 40, 15);
    node(r, 20, 25);
    // inner holds the nodes that get TreeLayouter2. Their children on the lowest level are leaves
    // without a placer entry.
    Node[] inner = {r, a, node(a, 40, 25), node(a, 40, 15), node(a, 40, 35)};
    node(inner[2], 50, 15);
    node(inner[3], 50, 15);
    node(inner[4], 30, 35);
    for (Node n : inner) {
      placers.put(n, new TreeLayouter2());
    }
    layout();
    drawing();
  }

  @Test
  public void chainLayouterDrawsTheSameWhereverTheRootStartsAboveOrBelowYZero() {
    List<Double> first = null;
    // The start corners include negative y. Every case must give the same relative drawing as the
    // one before it, so the result must not depend on where the root starts.
    for (double[] at : new double[][] {{0, 0}, {500, 300}, {0, -50}, {-300, -300}}) {
      startX = at[0];
      startY = at[1];
      g = new LayoutGraph();
      Node root = node();
      children(children(root, 5)[0], 2);
      placers.put(root, new ChainLayouter());
      layout();
      List<Double> d = drawing();
      assertTrue(at[1] + " " + d, first == null || d.equals(first));
      first = d;
    }
  }

  @Test
  public void aCycleBelowARootIsLeftAsItWas() {
    // Builds root to x, x to y, and y back to x, so x has two in-edges and forms a cycle with its
    // child.
    Node x = children(node(), 1)[0];
    g.connect(children(x, 1)[0], x);
    // Calls Geometry directly, so no placer provider is set and assertDrawing does not run. Every
    // node starts at y 0, because startY is 0 here, and must still be there.
    new Geometry().layoutGraph(g);
    for (Node n : g.getNodeArray()) {
      assertEquals(0, g.getY(n), 0);
    }
  }

  @Test
  public void twoSidedLayouterSplitsTheChildrenBetweenItsSidesAndRestoresTheGraph() {
    Node parent = node();
    Node root = children(parent, 1)[0];
    Node[] kids = children(root, 5);
    children(kids[0], 1);
    // The counts are taken before layout, and the graph must end with as many nodes and edges as
    // it started with.
    int nodes = g.nodeCount();
    int edges = g.edgeCount();
    TwoSidedLayouter two = new TwoSidedLayouter(Geom.Matrix.DEFAULT, new ChildPlacer(ChildPlacer.CENTER_ALIGNED, 20, 20),
        new ChildPlacer(ChildPlacer.JUSTIFIED, 20, 20));
    placers.put(root, two);
    layout();
    assertEquals(nodes, g.nodeCount());
    assertEquals(edges, g.edgeCount());
    assertEquals(root, parent.firstOutEdge().target());
    int i = 0;
    for (Edge e = root.firstOutEdge(); e != null; e = e.nextOutEdge(), i++) {
      assertEquals(kids[i], e.target());
      double dx = g.getCenterX(kids[i]) - g.getCenterX(root);
      // The first two children must end left of the root's centre and the other three right of it.
      assertTrue(i < 2 ? dx < 0 : dx > 0);
    }
    // Confirms that the root still has exactly five out-edges, in creation order.
    assertEquals(5, i);
  }

  @Test
  public void nodeOrderComparatorOrdersTheChildrenByTheirIndex() {
    Node root = node();
    Node[] kids = children(root, 4);
    Map<Object, Object> index = new HashMap<>();
    Map<Object, Object> comparators = new HashMap<>();
    for (int i = 0; i < 4; i++) {
      // The indices are reversed: kids[0] gets 3 and kids[3] gets 0.
      index.put(kids[i], 3 - i);
    }
    comparators.put(root, new NodeOrderComparator());
    g.setDataProvider(NodeOrderComparator.nodeOrderKey, Maps.createHashedMap(index));
    g.setDataProvider(Geometry.COMPARATOR_KEY, Maps.createHashedMap(comparators));
    layout();
    for (int i = 1; i < 4; i++) {
      // x must strictly decrease from kids[0] to kids[3].
      assertTrue(g.getX(kids[i]) < g.getX(kids[i - 1]));
    }
  }
}
