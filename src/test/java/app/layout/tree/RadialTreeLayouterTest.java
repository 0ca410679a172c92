/*
 * Checks the radial tree layouter on small trees in a LayoutGraph. With the default root mode the
 * first node ends up at the origin, and the root's children all sit at one radius. With
 * ROOT_CENTER, the tree's middle node sits at the origin instead. Node boxes must not overlap, the
 * caller's edges keep their identity and direction, and every edge is redrawn straight between
 * centres. A cyclic graph must raise GraphException. Each test builds nodes through nodes(), runs
 * layout once, and reads centres back relative to the origin.
 */
package app.layout.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

import dalrarel.core.geom.Rectangle2;
import dalrarel.graph.base.Edge;
import dalrarel.graph.base.EdgePath;
import dalrarel.graph.base.GraphException;
import dalrarel.graph.base.Node;
import dalrarel.graph.geom.Offset;
import layout.LayoutGraph;

public class RadialTreeLayouterTest {
  private final LayoutGraph g = new LayoutGraph();

  /**
   * Creates count nodes in the shared graph, each 30 wide and 20 high, so array index equals
   * creation order.
   */
  private Node[] nodes(int count) {
    Node[] n = new Node[count];
    for (int i = 0; i < count; i++) {
      n[i] = g.createNode();
      g.setSize(n[i], 30, 20);
    }
    return n;
  }

  /**
   * Counter-clockwise angle from `from` to n around the origin, in the range 0 to 2π. A negative
   * difference of the two atan2 values is wrapped by adding 2π; for example, 10° minus 350° gives
   * -340°, which becomes 20°.
   */
  private double angle(Node n, Node from) {
    double a = Math.atan2(g.getCenterY(n), g.getCenterX(n)) - Math.atan2(g.getCenterY(from), g.getCenterX(from));
    return a < 0 ? a + 2 * Math.PI : a;
  }

  /**
   * Radius of n's centre, measured from the origin.
   */
  private double radius(Node n) {
    return Offset.distance(g.getCenter(n), Offset.ZERO);
  }

  @Test
  public void placesATreeOnRingsAroundItsCentreAndKeepsTheCallersEdges() {
    Node[] n = nodes(9);
    // Pairs are source and target. Edges such as 1→0, 4→1 and 8→6 point toward node 0, so the
    // layout must read the tree undirected while the assertions below require each direction to
    // survive.
    int[][] ends = {{1, 0}, {0, 2}, {0, 3}, {4, 1}, {1, 5}, {2, 6}, {6, 7}, {8, 6}};
    Edge[] edges = new Edge[ends.length];
    for (int i = 0; i < ends.length; i++) {
      edges[i] = g.connect(n[ends[i][0]], n[ends[i][1]]);
    }
    new RadialTreeLayouter().layout(g);
    // Comparing as sets checks that no edge was added or removed, whatever order the graph returns
    // them in.
    assertEquals(new HashSet<>(Arrays.asList(edges)), new HashSet<>(Arrays.asList(g.getEdgeArray())));
    for (int i = 0; i < ends.length; i++) {
      assertSame(n[ends[i][0]], edges[i].source());
      assertSame(n[ends[i][1]], edges[i].target());
    }
    // Node 0 is adjacent to 1, 2 and 3, and those three must share one ring.
    assertEquals(0, radius(n[0]), 1e-9);
    double ring = radius(n[1]);
    assertEquals(ring, radius(n[2]), 1e-9);
    assertEquals(ring, radius(n[3]), 1e-9);
    for (int i = 0; i < n.length; i++) {
      for (int j = i + 1; j < n.length; j++) {
        assertFalse(i + " overlaps " + j, Rectangle2.overlaps(g.getBox(n[i]), g.getBox(n[j])));
      }
    }
  }

  @Test
  public void sortingByAngleKeepsTheChildrensCyclicOrder() {
    Node[] n = nodes(6);
    double[][] at = {{100, 0}, {0, 100}, {-100, 0}, {0, -100}, {70, 70}};
    // Child n[i+1] is placed at at[i], but edges are created in the order n3, n1, n5, n4, n2.
    // Creation order therefore differs from the angular order n1 (0°), n5 (45°), n2 (90°), n3
    // (180°), n4 (270°).
    for (int i : new int[] {2, 0, 4, 3, 1}) {
      g.setCenter(n[i + 1], at[i][0], at[i][1]);
      g.connect(n[0], n[i + 1]);
    }
    RadialTreeLayouter layouter = new RadialTreeLayouter();
    layouter.setSortChildrenByAngle(true);
    layouter.layout(g);
    Node[] byAngle = Arrays.copyOfRange(n, 1, 6);
    // Measuring every angle from n1 makes n1 sort first, so only the cyclic order is compared and
    // any rotation of the whole layout is ignored.
    Arrays.sort(byAngle, (a, b) -> Double.compare(angle(a, n[1]), angle(b, n[1])));
    assertEquals(Arrays.asList(n[1], n[5], n[2], n[3], n[4]), Arrays.asList(byAngle));
  }

  @Test
  public void childrenAreSpreadByTheWidthsOfTheirSubtrees() {
    Node[] n = nodes(8);
    // n1 has two children while n2 and n3 have one each. This is why the gap n1→n2 (124.34°) is
    // larger than the gap n2→n3 (111.32°).
    int[][] ends = {{0, 1}, {0, 2}, {0, 3}, {1, 4}, {1, 5}, {2, 6}, {3, 7}};
    for (int[] e : ends) {
      g.connect(n[e[0]], n[e[1]]);
    }
    new RadialTreeLayouter().layout(g);
    assertEquals(124.34, Math.toDegrees(angle(n[2], n[1])), 0.01);
    assertEquals(111.32, Math.toDegrees(angle(n[3], n[2])), 0.01);
  }

  @Test(expected = GraphException.class)
  public void aGraphWithACycleIsNoTree() {
    Node[] n = nodes(3);
    g.connect(n[0], n[1]);
    g.connect(n[1], n[2]);
    g.connect(n[2], n[0]);
    new RadialTreeLayouter().layout(g);
  }

  @Test
  public void drawsEveryEdgeStraightBetweenCentresWhateverItHeldBefore() {
    Node[] n = nodes(5);
    // Every edge is first given the same three bends, so a straight result proves the old path was
    // discarded.
    int[][] ends = {{1, 0}, {0, 2}, {0, 3}, {3, 4}};
    for (int[] e : ends) {
      Edge edge = g.connect(n[e[0]], n[e[1]]);
      EdgePath path = new EdgePath();
      path.add(new Offset(500, 7));
      path.add(new Offset(85, 0));
      path.add(new Offset(-9, 40));
      g.setPath(edge, path);
    }
    new RadialTreeLayouter().layout(g);
    for (Edge e : g.getEdgeArray()) {
      assertEquals(Arrays.asList(g.getCenter(e.source()), g.getCenter(e.target())), g.getEdgePoints(e).getPoints());
    }
  }

  @Test
  public void rootCentreModePutsTheCentreNotTheFirstNodeAtTheOrigin() {
    Node[] n = nodes(3);
    // On the path 0-1-2 the middle node n1 is the centre, not the first node n0.
    g.connect(n[0], n[1]);
    g.connect(n[1], n[2]);
    RadialTreeLayouter layouter = new RadialTreeLayouter();
    layouter.setRootMode(RadialTreeLayouter.ROOT_CENTER);
    layouter.layout(g);
    assertEquals(0, radius(n[1]), 1e-9);
  }

  /** Subtree weights within the tolerance of each other must still sort as a valid order. */
  @Test
  public void manyChildrenOfCloseWeightsAreOrderedWithoutFailing() {
    Node[] n = nodes(33);
    for (int i = 1; i < n.length; i++) {
      // Because * and % bind left to right, the width is 10 + (9(i-1) mod 60). For example, i = 8
      // gives 63 mod 60 = 3, so the node is 13 wide, and 70 mod 60 = 10, so it is 20 high.
      // Thirty-two siblings of near-equal size result.
      g.setSize(n[i], 10 + 9 * (i - 1) % 60, 10 + 10 * (i - 1) % 60);
      g.connect(n[0], n[i]);
    }
    new RadialTreeLayouter().layout(g);
    assertEquals(0, radius(n[0]), 1e-9);
  }
}
