/*
 * Tests ParallelEdgeLayouter around an OrthogonalEdgeRouter. Edges between the same nodes, and
 * self-loops, are grouped, one representative is routed by the core, and the others are placed
 * beside it. The tests vary the flipped, side-aligned, max-offset, reversed and scope settings and
 * check the resulting routes.
 */
package layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

import dalrarel.graph.base.Edge;
import dalrarel.graph.base.Node;
import dalrarel.graph.geom.Offset;
import dalrarel.graph.geom.PointPath;
import dalrarel.router.ortho.OrthogonalEdgeRouter;

public class ParallelEdgeLayouterTest {
  private final LayoutGraph g = new LayoutGraph();
  private final Node a = Routes.node(g, 0, 0, 60, 40);

  private ParallelEdgeLayouter layouter() {
    return new ParallelEdgeLayouter(new OrthogonalEdgeRouter());
  }

  @Test
  public void routesParallelEdgesAndSelfLoopsBesideTheirRepresentative() {
    Node b = Routes.node(g, 200, 150, 60, 40);
    Edge[] ab = {g.connect(a, b), g.connect(a, b), g.connect(a, b)};
    Edge[] loops = {g.connect(b, b), g.connect(b, b)};
    g.connect(b, a);

    layouter().doLayout(g);

    // The count is unchanged, so no helper edges remain after layout.
    assertEquals(6, g.edgeCount());
    for (Edge e : g.getEdgeArray()) {
      Routes.assertOrthogonalRoute(g, e);
    }
    // the copies run 10 apart below and left of the representative's bend at (230, 20)
    for (int i = 0; i < 3; i++) {
      // For example, i = 2 puts the second point at (210,40).
      assertEquals(new Offset(230 - 10 * i, 20 + 10 * i), g.getEdgePoints(ab[i]).get(1));
    }
    // The two loops on b get different routes rather than sharing one.
    assertNotEquals(g.getEdgePoints(loops[0]).get(1), g.getEdgePoints(loops[1]).get(1));
  }

  @Test
  public void flippedCentredCopiesUseTheMaxOffset() {
    Node b = Routes.node(g, 200, 0, 60, 40);
    Edge[] ab = {g.connect(a, b), g.connect(a, b), g.connect(a, b)};
    ParallelEdgeLayouter layouter = layouter();
    layouter.setFlipped(true);
    layouter.setSideAligned(false);
    layouter.setMaxOffset(7);
    layouter.doLayout(g);
    // Centred copies spread about a's middle at y 20 by the maximum offset 7, giving 13 and 27 for
    // the other two.
    assertEquals(20, g.getSourcePoint(ab[0]).y, 0);
    assertEquals(13, g.getSourcePoint(ab[1]).y, 0);
    assertEquals(27, g.getSourcePoint(ab[2]).y, 0);
  }

  @Test
  public void reversedGroupsOnlyEdgesBetweenTheSameNodes() {
    Node b = Routes.node(g, 200, 100, 60, 40);
    Node c = Routes.node(g, 0, 200, 60, 40);
    g.connect(c, a);
    g.connect(c, b);
    ParallelEdgeLayouter layouter = layouter();
    layouter.setReversed(true);
    layouter.doLayout(g);
    for (Edge e : g.getEdgeArray()) {
      Routes.assertOrthogonalRoute(g, e);
    }
  }

  @Test
  public void edgesOutsideTheScopeAreNotGrouped() {
    Node b = Routes.node(g, 200, 0, 60, 40);
    Edge e1 = g.connect(a, b);
    Edge e2 = g.connect(a, b);
    // An empty map marks no edge, so neither edge is grouped and both get the same route.
    g.setDataProvider(ParallelEdgeLayouter.SCOPE_DPKEY, g.createEdgeMap());
    layouter().doLayout(g);
    PointPath p1 = g.getEdgePoints(e1);
    assertEquals(p1.getPoints(), g.getEdgePoints(e2).getPoints());
  }

  @Test
  public void fourSideAlignedCopiesStartAndEndOnTheirNodes() {
    Node b = Routes.node(g, 200, 0, 60, 40);
    for (int i = 0; i < 4; i++) {
      // Four side-aligned copies must still start and end inside their node boxes.
      g.connect(a, b);
    }
    layouter().doLayout(g);
    for (Edge e : g.getEdgeArray()) {
      Routes.assertOrthogonalRoute(g, e);
    }
  }

  @Test
  public void copiesWhoseFirstOrLastLegIsAsLongAsTheirOffsetStayOnTheirNodes() {
    // offset 10: the core routes end with a leg of 10 into (200, 10), start with one to (20, 200)
    Node[] b = {Routes.node(g, 200, 10, 40, 40), Routes.node(g, 20, 200, 40, 40)};
    for (int i = 0; i < 4; i++) {
      // i / 2 sends edges 0 and 1 to b[0] and edges 2 and 3 to b[1].
      g.connect(a, b[i / 2]);
    }
    layouter().doLayout(g);
    for (Edge e : g.getEdgeArray()) {
      Routes.assertOrthogonalRoute(g, e);
    }
  }
}
