/*
 * Checks the routes and label boxes that DirectedLabelLayout gives small graphs of 20 x 20 nodes.
 * Tests put group ids and flags into hashed maps registered as data providers, run applyLayout,
 * and compare each edge path as its string of points. Every expected path leaves its source
 * vertically, turns onto a horizontal bus and enters its target vertically. The buses sit halfway
 * between end points, and edges of one group share one bus. Some tests also check which providers
 * remain registered afterwards.
 */
package dalrarel.layout.labels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.HashMap;

import dalrarel.core.geom.Rectangle2;
import dalrarel.graph.base.Edge;
import dalrarel.graph.base.EdgePath;
import dalrarel.graph.base.Node;
import dalrarel.graph.geom.Offset;
import dalrarel.graph.util.Maps;
import dalrarel.layout.ArrowDataKeys;
import dalrarel.layout.EdgeStyle;
import dalrarel.layout.LayoutDataKeys;
import dalrarel.layout.cost.GreedyOrderTest;
import dalrarel.layout.labels.directed.EdgeKeyInfo;
import layout.EdgeRealizer;
import layout.LayoutGraph;
import org.junit.Test;

public class DirectedLabelLayoutTest {
  private final LayoutGraph graph = new LayoutGraph();

  /** A 20 x 20 node with its upper-left corner at x, y. */
  private Node node(double x, double y) {
    Node n = graph.createNode();
    graph.setSize(n, 20, 20);
    graph.setLocation(n, x, y);
    return n;
  }

  /**
   * Maps every given edge to the same value, registers the map under key, and returns it so a test
   * can check its identity later.
   */
  private Maps.HashedMap provider(Object key, Object value, Edge... edges) {
    Maps.HashedMap map = Maps.createHashedMap(new HashMap());
    for (Edge e : edges) {
      map.set(e, value);
    }
    graph.setDataProvider(key, map);
    return map;
  }

  @Test
  public void groupedEndsShareTheirBusAndLabelsKeepTheDistance() {
    Node a = node(0, 0);
    Node b = node(100, 100);
    Node c = node(40, 200);
    Node d = node(200, 100);
    Edge e1 = graph.connect(a, c);
    Edge e2 = graph.connect(b, c);
    Edge e3 = graph.connect(a, d);
    // Two entries per end: a tie, so the graph counts as reversed and is routed as it stands.
    provider(LayoutDataKeys.ORIGINAL_SOURCE_DPKEY, "h", e1, e3);
    provider(LayoutDataKeys.ORIGINAL_TARGET_DPKEY, "g", e1, e2);
    provider(DirectedLabelLayout.DIRECTED_EDGE_DPKEY, true, e2);
    EdgeRealizer label = new EdgeRealizer(new GreedyOrderTest.Along(), 2);
    label.setBox(new Rectangle2(0, 0, 10, 6));
    graph.setRealizers(e2, label);
    DirectedLabelLayout layout = new DirectedLabelLayout();
    layout.setLabelDistance(15);
    layout.applyLayout(graph);
    // e1 crosses on the bus of its source group at a (halfway to d), not halfway to c.
    assertEquals("[(10.0, 10.0), (10.0, 60.0), (50.0, 60.0), (50.0, 210.0)]", graph.getPath(e1).toString());
    assertEquals("[(10.0, 10.0), (10.0, 60.0), (210.0, 60.0), (210.0, 110.0)]", graph.getPath(e3).toString());
    // e2 crosses halfway between b's centre y 110 and c's y 210.
    assertEquals("[(110.0, 110.0), (110.0, 160.0), (50.0, 160.0), (50.0, 210.0)]", graph.getPath(e2).toString());
    // x 125 is e2's vertical at 110 plus the label distance 15, and y 157 centres the 6 high box
    // on e2's bus at y 160.
    assertEquals(new Rectangle2(125, 157, 10, 6), label.getBox());
    assertNull(graph.getDataProvider(EdgeKeyInfo.SOURCE_INFO_DPKEY));
  }

  /**
   * Gives the edge an explicit path of only its two end points, and the expected routes start and
   * end at these points rather than at the node centres.
   */
  private Edge connect(Node s, Node t, Offset from, Offset to) {
    Edge e = graph.connect(s, t);
    EdgePath ends = new EdgePath();
    ends.add(from);
    ends.add(to);
    graph.setPath(e, ends);
    return e;
  }

  @Test
  public void notReversedGraphIsRoutedBetweenItsOwnEndsWithItsGroups() {
    Node a = node(0, 0);
    Edge e1 = connect(a, node(40, 200), new Offset(10, 20), new Offset(50, 200));
    Edge e3 = connect(a, node(200, 100), new Offset(10, 20), new Offset(210, 100));
    // Only source groups: not reversed, so paths, arrows and groups are flipped around the routing.
    Maps.HashedMap groups = provider(LayoutDataKeys.ORIGINAL_SOURCE_DPKEY, "h", e1, e3);
    EdgeStyle arrow = new EdgeStyle();
    arrow.setBits((byte) 0x11);
    provider(ArrowDataKeys.ARROW_STYLE_DPKEY, new EdgeStyle[] {arrow}, e1);
    new DirectedLabelLayout().applyLayout(graph);
    // The source group at a still crosses on one bus.
    assertEquals("[(10.0, 20.0), (10.0, 60.0), (50.0, 60.0), (50.0, 200.0)]", graph.getPath(e1).toString());
    assertEquals("[(10.0, 20.0), (10.0, 60.0), (210.0, 60.0), (210.0, 100.0)]", graph.getPath(e3).toString());
    // The arrow style comes back with its bits unchanged, and the group map is still the same
    // registered object.
    assertEquals(0x11, arrow.getBits());
    assertSame(groups, graph.getDataProvider(LayoutDataKeys.ORIGINAL_SOURCE_DPKEY));
    assertNull(graph.getDataProvider(LayoutDataKeys.ORIGINAL_TARGET_DPKEY));
  }

  @Test
  public void graphWithoutProvidersIsRouted() {
    Edge e = graph.connect(node(0, 0), node(40, 200));
    new DirectedLabelLayout().applyLayout(graph);
    // Without any providers the single edge crosses halfway, at y 110, between the centres y 10
    // and y 210.
    assertEquals("[(10.0, 10.0), (10.0, 110.0), (50.0, 110.0), (50.0, 210.0)]", graph.getPath(e).toString());
  }
  @Test
  public void outGroupAndInGroupAtOneNodeCrossOnTheirOwnLines() {
    Node y1 = node(0, 0);
    Node y2 = node(100, 0);
    Node x = node(50, 100);
    Edge in1 = graph.connect(y1, x);
    Edge in2 = graph.connect(y2, x);
    Edge out1 = graph.connect(x, node(0, 220));
    Edge out2 = graph.connect(x, node(100, 220));
    provider(LayoutDataKeys.ORIGINAL_TARGET_DPKEY, "in", in1, in2);
    provider(LayoutDataKeys.ORIGINAL_SOURCE_DPKEY, "out", out1, out2);
    new DirectedLabelLayout().applyLayout(graph);
    // The in group crosses at y 60, halfway between y1's centre y 10 and x's y 110, and the out
    // group at y 170, halfway between x's y 110 and the lower centres at y 230.
    assertEquals("[(10.0, 10.0), (10.0, 60.0), (60.0, 60.0), (60.0, 110.0)]", graph.getPath(in1).toString());
    assertEquals("[(60.0, 110.0), (60.0, 170.0), (10.0, 170.0), (10.0, 230.0)]", graph.getPath(out1).toString());
    assertEquals("[(60.0, 110.0), (60.0, 170.0), (110.0, 170.0), (110.0, 230.0)]", graph.getPath(out2).toString());
  }

  @Test
  public void unlabeledEdgesLeaveEdgeLabelsWhereTheyAre() {
    Edge e = graph.connect(node(0, 0), node(40, 200));
    EdgeRealizer label = new EdgeRealizer(new GreedyOrderTest.Along(), 2);
    label.setBox(new Rectangle2(0, 0, 10, 6));
    graph.setRealizers(e, label);
    DirectedLabelLayout layout = new DirectedLabelLayout();
    layout.setEdgeLabels(false);
    layout.applyLayout(graph);
    // The box is still the one set above, so no Along candidate was applied.
    assertEquals(new Rectangle2(0, 0, 10, 6), label.getBox());
  }
}
