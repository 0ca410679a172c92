/*
 * Exercises the static LayoutUtils helpers on a fresh graph. The areas covered are measuring paths
 * and bounds, moving nodes and edges, clean-up and rounding of routes, parallel offset copies,
 * self-loops, rectangle packing, layout snapshots, group alignment and text descriptions. The node
 * and edge helpers build the boxes and bends that each test traces.
 */
package layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;

import org.junit.Test;

import dalrarel.core.geom.Rectangle2;
import dalrarel.graph.base.Edge;
import dalrarel.graph.base.EdgeChain;
import dalrarel.graph.base.Node;
import dalrarel.graph.base.NodeGroup;
import dalrarel.graph.geom.Offset;

public class LayoutUtilsTest {
  private final LayoutGraph g = new LayoutGraph();

  private Node node(double x, double y, double w, double h) {
    Node n = g.createNode();
    g.setSize(n, w, h);
    g.setLocation(n, x, y);
    return n;
  }

  /**
   * Bends are read as flat x, y pairs, so the count must be even.
   */
  private Edge edge(Node s, Node t, double... bends) {
    Edge e = g.connect(s, t);
    for (int i = 0; i < bends.length; i += 2) {
      g.getEdgeLayout(e).addPoint(bends[i], bends[i + 1]);
    }
    return e;
  }

  private static void assertRect(Rectangle2D r, double x, double y, double w, double h) {
    assertEquals(new Rectangle2D.Double(x, y, w, h), r);
  }

  @Test(timeout = 5000)
  public void measuresNodesEdgesLabelsAndRoutes() {
    Node a = node(-5, -5, 10, 10);
    Node b = node(-2, 5, 10, 10);
    Edge e = edge(a, b, 3, 4, 30, 4);
    // The path runs from a's centre (0,0) to (3,4), which is 5 long, then to (30,4), 27 long, then
    // to b's centre (3,10), hypot(27,6) long.
    assertEquals(5 + 27 + Math.hypot(27, 6), LayoutUtils.edgePathLength(g, e), 1e-9);
    assertEquals(Math.hypot(3, 10), LayoutUtils.nodeCenterDistance(g, a, b), 1e-9);
    // The boxes span x from -5 to 8 and y from -5 to 15; the bend at x 30 stretches the width to
    // 35.
    assertRect(LayoutUtils.graphBounds(g, g.nodeCursor(), g.edges()), -5, -5, 35, 20);
    g.setLabelPlacements(b, new LabelPlacement(new LabelPositionModel(LabelPositionModel.BOTTOM, 4)));
    g.getLabelPlacements(b)[0].setBox(new Rectangle2(0, 0, 20, 10));
    g.getLabelPlacements(b)[0].setPosition(LabelPositionModel.BOTTOM);
    // The 20 x 10 label is centred on b's x of 3 and placed 4 below b, so it spans x from -7 to 13
    // and y from 19 to 29. That grows the bounds to 37 x 34.
    assertRect(LayoutUtils.graphBoundsWithLabels(g, g.nodeCursor(), g.edges(), true), -7, -5, 37, 34);
    // The leg from (3,4) to (30,4) crosses the box spanning x 20 to 25 and y 0 to 10, but not the
    // one at y 20 to 25.
    assertTrue(LayoutUtils.edgeIntersectsRect(g, e, new Rectangle2D.Double(20, 0, 5, 10)));
    assertFalse(LayoutUtils.edgeIntersectsRect(g, e, new Rectangle2D.Double(20, 20, 5, 5)));
    assertTrue(LayoutUtils.hasClearRoute(g, e));
    // The new 2 x 2 node lies inside a's box, so the edge to it has no clear route.
    assertFalse(LayoutUtils.hasClearRoute(g, edge(a, node(-4, -4, 2, 2))));
  }

  @Test
  public void movingNodesTakesTheBendsOfEdgesBetweenMovedNodesOnly() {
    Node a = node(0, 0, 10, 10);
    Node b = node(50, 0, 10, 10);
    Node c = node(0, 50, 10, 10);
    Edge inner = edge(a, b, 30, 20);
    Edge outer = edge(a, c, 20, 30);
    NodeGroup moved = new NodeGroup(a);
    moved.add(b);
    // Both ends of inner moved, so its bend shifts by (5,1) to (35,21). Outer's bend stays at
    // (20,30) because c did not move.
    LayoutUtils.moveNodesWithEdges(g, moved.cursor(), 5, 1);
    assertEquals(new Offset(35, 21), g.getEdgeLayout(inner).getBend(0));
    assertEquals(new Offset(20, 30), g.getEdgeLayout(outer).getBend(0));
    assertEquals(new Offset(55, 1), g.getNodeLocation(b));
    // Shifting by (0,10) moves a from (5,1) to (5,11) and inner's bend from (35,21) to (35,31).
    LayoutUtils.moveEdgesWithEndpoints(g, g.edges(), 0, 10);
    assertEquals(new Offset(5, 11), g.getNodeLocation(a));
    assertEquals(new Offset(35, 31), g.getEdgeLayout(inner).getBend(0));
  }

  @Test
  public void resettingClippingAndSimplifyingRoutes() {
    Node a = node(0, 0, 10, 10);
    Node b = node(100, 0, 10, 10);
    Edge e = edge(a, b, 5, 5, 50, 5, 50, 5);
    // The bend equal to the source centre and the repeated (50,5) are dropped, but the one
    // collinear (50,5) stays.
    LayoutUtils.collapseCollinear(g, e);
    assertEquals("[(5.0, 5.0), (50.0, 5.0), (105.0, 5.0)]", g.getPath(e).toString());
    // The ends are clipped onto the node borders at x 10 and x 100.
    LayoutUtils.routeAllEdges(g);
    assertEquals("[(10.0, 5.0), (50.0, 5.0), (100.0, 5.0)]", g.getPath(e).toString());
    // All bends are removed, leaving a path between the two centres.
    LayoutUtils.resetAllEdges(g);
    assertEquals("[(5.0, 5.0), (105.0, 5.0)]", g.getPath(e).toString());
  }

  @Test
  public void roundingGeometryToWholeNumbers() {
    Node a = node(0.4, 2.5, 9.6, 10);
    Edge e = edge(a, node(20, 0, 10, 10), 3.5, -2.5);
    g.setSourceLabelPoint(e, new Offset(1.2, 0.7));
    // Values round half up, so the bend (3.5,-2.5) becomes (4,-2), the label offset (1.2,0.7)
    // becomes (1,1), and the box (0.4,2.5,9.6,10) becomes (0,3,10,10).
    LayoutUtils.transformAllEdges(g);
    assertEquals("[(4.0, -2.0)]", g.getEdgePath(e).toString());
    assertEquals(new Offset(1, 1), g.getSourceOffset(e));
    assertEquals(new Rectangle2(0, 3, 10, 10), g.getBox(a));
  }

  @Test
  public void offsetCopiesRunParallelToTheRoute() {
    Node a = node(-10, -10, 20, 20);
    Node b = node(90, 90, 20, 20);
    Edge e = edge(a, b, 100, 0);
    Edge copy = g.connect(a, b);
    // e runs from (0,0) through (100,0) to (100,100); the copy runs 10 inside it, along y 10 and x
    // 90.
    LayoutUtils.smoothEdge(g, e, copy, 10);
    assertEquals("[(0.0, 10.0), (90.0, 10.0), (90.0, 100.0)]", g.getPath(copy).toString());
    // The added points (25,10) and (90,75) sit 25 along the first 100-long leg and 25 short of the
    // end of the second.
    LayoutUtils.smoothEdgeBends(g, e, copy, 10, true, 0, 0.25);
    assertEquals("[(0.0, 0.0), (25.0, 10.0), (90.0, 10.0), (90.0, 75.0), (100.0, 100.0)]",
        g.getPath(copy).toString());
    Edge back = g.connect(b, a);
    EdgeChain chain = new EdgeChain(copy);
    chain.add(back);
    // copy gets the same offset route as before, while back, which runs b to a, lies 10 on the
    // other side: it starts at (110,100), bends at x 110 and ends at (0,-10).
    LayoutUtils.offsetEdgeRoute(g, e, chain, 10);
    assertEquals("[(0.0, 10.0), (90.0, 10.0), (90.0, 100.0)]", g.getPath(copy).toString());
    assertEquals(new Offset(110, 100), g.getSourcePoint(back));
    assertEquals(110, g.getEdgeLayout(back).getBend(0).x, 1e-9);
    assertEquals(new Offset(0, -10), g.getTargetPoint(back));
  }

  @Test
  public void selfLoopsAndCopiedGeometry() {
    Node a = node(100, 50, 40, 20);
    Edge loop = g.connect(a, a);
    LayoutUtils.createSelfLoop(g, loop);
    // The loop rises to y 30 and turns at x 80, each 20 beyond the top and left sides of the box
    // at (100,50).
    assertEquals("[(110.0, 55.0), (110.0, 30.0), (80.0, 30.0), (80.0, 55.0), (110.0, 55.0)]",
        g.getPath(loop).toString());
    Node b = node(0, 0, 10, 10);
    Edge e = edge(a, b, 120, 0, 5, 40);
    Edge copy = g.connect(b, a);
    // e's points, (120,60), (120,0), (5,40), (5,5), are copied in reverse because copy runs from b
    // to a.
    LayoutUtils.copyEdgeGeometry(g, copy, e);
    assertEquals("[(5.0, 5.0), (5.0, 40.0), (120.0, 0.0), (120.0, 60.0)]", g.getPath(copy).toString());
  }

  @Test
  public void packingRectangles() {
    Rectangle2D bounds = new Rectangle2D.Double();
    Rectangle2D[] same = {new Rectangle2D.Double(0, 0, 100, 10), new Rectangle2D.Double(0, 0, 100, 10)};
    // The two 100 x 10 rectangles stack into a 100 x 20 area.
    assertEquals(2, LayoutUtils.gridSlots(same, bounds, 1));
    assertRect(bounds, 0, 0, 100, 20);
    assertEquals(new Dimension(1, 1), LayoutUtils.gridSize(new Rectangle2D[] {same[0]}, null, 1));
    Rectangle2D[] mixed = {new Rectangle2D.Double(0, 0, 20, 10), new Rectangle2D.Double(0, 0, 40, 20),
        new Rectangle2D.Double(0, 0, 30, 10)};
    // The rectangles are stacked largest first (40 x 20, then 30 x 10, then 20 x 10), each flush
    // with the right side of the 40-wide bounds, for 40 x 40 in total.
    assertEquals(3, LayoutUtils.packRectangles(mixed, bounds, 1, LayoutUtils.ALIGN_RIGHT));
    assertRect(bounds, 0, 0, 40, 40);
    assertRect(mixed[1], 0, 0, 40, 20);
    assertRect(mixed[2], 10, 20, 30, 10);
    assertRect(mixed[0], 20, 30, 20, 10);
  }

  @Test
  public void copyLayoutRestoresASavedLayout() {
    Node a = node(0, 0, 10, 10);
    Node b = node(50, 0, 10, 10);
    Edge e = edge(a, b, 30, 20);
    g.setLabelPlacements(a, new LabelPlacement(new LabelPositionModel()));
    // The snapshot holds a, b, e and a's label placement; late is created after it.
    LayoutSnapshot saved = LayoutUtils.saveLayout(g);
    Node late = node(7, 7, 1, 1);
    LayoutUtils.moveNodes(g, g.nodeCursor(), 9, 9);
    g.setSize(b, 1, 2);
    g.getEdgeLayout(e).addPoint(1, 1);
    g.setSourceLabelPoint(e, new Offset(3, 3));
    g.getLabelPlacements(a)[0].setPosition(LabelPositionModel.ABOVE);
    // Saved items return to their snapshot state, while late, which the snapshot does not hold,
    // keeps its moved box at (7,7) + (9,9) = (16,16).
    LayoutUtils.copyLayout(g, saved);
    assertEquals(new Rectangle2(50, 0, 10, 10), g.getBox(b));
    assertEquals(new Rectangle2(16, 16, 1, 1), g.getBox(late));
    assertEquals("[(5.0, 5.0), (30.0, 20.0), (55.0, 5.0)]", g.getPath(e).toString());
    assertEquals(LabelPositionModel.CENTER, g.getLabelPlacements(a)[0].getPosition());
  }

  @Test
  public void aligningAndSpreadingAGroup() {
    Node a = node(0, 0, 10, 10);
    Node b = node(90, 20, 10, 30);
    Node c = node(30, 5, 10, 10);
    NodeGroup group = new NodeGroup(a);
    group.add(b);
    group.add(c);
    // The group spans x from 0 to 100 with its midpoint at 50, so the 10-wide c ends at x 45.
    LayoutUtils.alignGroup(g, group, null, false, (byte) 2);
    assertEquals(45, g.getX(c), 0);
    // The group spans y from 0 to 50, so a's centre goes to 25.
    LayoutUtils.alignGroup(g, group, null, true, (byte) 0);
    assertEquals(25, g.getCenterY(a), 0);
    // With b as reference, c's centre goes to b's centre y of 35, so c's top is 30.
    LayoutUtils.alignGroup(g, group, b, true, (byte) 1);
    assertEquals(30, g.getY(c), 0);
  }

  @Test
  public void describingBendsAndNodePositions() {
    Node a = node(1, 2, 10, 10);
    Edge e = edge(a, a, 3, 4);
    // One line per bend, in the format "X: x Y: y".
    assertEquals("X: 3.0 Y: 4.0\n", LayoutUtils.describeBends(g, e));
    assertEquals("Node Positions:\nn0 (1.0, 2.0)\n", LayoutUtils.describeNodePositions(g));
  }
}
