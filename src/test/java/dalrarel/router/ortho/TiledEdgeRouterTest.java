/*
 * Tests TiledEdgeRouter around an OrthogonalEdgeRouter subclass that logs each pass it runs as
 * "mode:has routing provider" in passes. On its first pass, that subclass also collects into
 * uncovered every original node that is hidden and not fully covered by non-original nodes.
 * assertRun records the starting nodes and edges, runs the tiled router with a threshold, and then
 * checks that the graph is restored. Restored means the same nodes and edges, router mode 0, the
 * same routing provider object, nothing uncovered, and orthogonal routes.
 */
package dalrarel.router.ortho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

import dalrarel.graph.base.DataProvider;
import dalrarel.graph.base.Edge;
import dalrarel.graph.base.EdgePath;
import dalrarel.graph.base.EdgeMap;
import dalrarel.graph.base.Node;
import dalrarel.graph.geom.Offset;
import layout.ComponentLayouter;
import layout.LayoutGraph;
import layout.Routes;

public class TiledEdgeRouterTest {
  private final LayoutGraph g = new LayoutGraph();
  /**
   * One entry per call of the router's doLayout, in call order, such as "2:true" for mode 2 with a
   * ROUTING_KEY provider present.
   */
  private final List<String> passes = new ArrayList<>();
  private final List<Node> uncovered = new ArrayList<>();
  /**
   * Filled by assertRun before layout; a visible node that is not in this set is taken to be a
   * tile.
   */
  private final HashSet<Node> originals = new HashSet<>();

  /** The router; its first pass also checks that tiles cover every hidden (outer) node. */
  private final OrthogonalEdgeRouter router = new OrthogonalEdgeRouter() {
    public void doLayout(LayoutGraph graph) {
      passes.add(getMode() + ":" + (graph.getDataProvider(ROUTING_KEY) != null));
      // Only the first pass is checked for coverage; later passes are only logged.
      if (passes.size() == 1) {
        List<Node> visible = Arrays.asList(graph.getNodeArray());
        for (Node n : originals) {
          if (!visible.contains(n) && !covered(graph, n, visible)) {
            uncovered.add(n);
          }
        }
      }
      super.doLayout(graph);
    }
  };

  /**
   * Tests the four corners of n's box, each pulled 0.1 inward, and needs every corner to lie
   * inside some visible non-original node. For a 30 x 30 box at (0,0), the corners tested are
   * (0.1,0.1), (29.9,0.1), (0.1,29.9) and (29.9,29.9).
   */
  private boolean covered(LayoutGraph graph, Node n, List<Node> visible) {
    double x = graph.getX(n) + 0.1;
    double y = graph.getY(n) + 0.1;
    double x2 = x + graph.getWidth(n) - 0.2;
    double y2 = y + graph.getHeight(n) - 0.2;
    for (Offset p : new Offset[] {new Offset(x, y), new Offset(x2, y), new Offset(x, y2), new Offset(x2, y2)}) {
      boolean in = false;
      for (Node t : visible) {
        in |= !originals.contains(t) && Routes.inBox(graph, t, p);
      }
      if (!in) {
        return false;
      }
    }
    return true;
  }

  /**
   * Captures the routing provider before layout so the identity check afterwards can show that the
   * tiled router put back the very same object.
   */
  private void assertRun(int threshold) {
    originals.addAll(Arrays.asList(g.getNodeArray()));
    List<Edge> edges = Arrays.asList(g.getEdgeArray());
    TiledEdgeRouter tiled = new TiledEdgeRouter(router);
    tiled.setThreshold(threshold);
    DataProvider routing = g.getDataProvider(ComponentLayouter.ROUTING_KEY);
    tiled.doLayout(g);
    assertEquals(originals, new HashSet<>(Arrays.asList(g.getNodeArray())));
    assertEquals(new HashSet<>(edges), new HashSet<>(Arrays.asList(g.getEdgeArray())));
    assertEquals(0, router.getMode());
    assertSame(routing, g.getDataProvider(ComponentLayouter.ROUTING_KEY));
    assertEquals(new ArrayList<Node>(), uncovered);
    for (Edge e : edges) {
      Routes.assertOrthogonalRoute(g, e);
    }
  }

  @Test
  public void belowTheThresholdTheRouterFoundThroughStagesRoutesAll() {
    Node a = Routes.node(g, 0, 0, 30, 30);
    Node b = Routes.node(g, 100, 80, 30, 30);
    g.connect(a, b);
    g.connect(b, a);
    EndpointClamper clamper = new EndpointClamper();
    clamper.setCoreLayouter(router);
    // Below the default threshold, the router is reached through the clamper's core and everything
    // is routed in a single plain pass, hence exactly one "0:false" entry.
    new TiledEdgeRouter(clamper).doLayout(g);
    for (Edge e : g.getEdgeArray()) {
      Routes.assertOrthogonalRoute(g, e);
    }
    assertEquals(Arrays.asList("0:false"), passes);
    // A clamper with no core leaves nothing to find, so doLayout throws IllegalStateException.
    assertThrows(IllegalStateException.class, () -> new TiledEdgeRouter(new EndpointClamper()).doLayout(g));
  }

  @Test
  public void atTheThresholdLongEdgesThenEachLayerAreRouted() {
    // a 12 x 12 grid left of and above the origin, some nodes twice as tall
    Node[][] n = new Node[12][12];
    for (int i = 0; i < 12; i++) {
      for (int j = 0; j < 12; j++) {
        // Nodes with (i*7 + j*3) % 5 == 0 are 100 tall. For example, (0,0) and (1,1) give 0 and
        // are tall, while (1,0) gives 2 and stays 50.
        n[i][j] = Routes.node(g, -500 + i * 50, -500 + j * 100, 50, (i * 7 + j * 3) % 5 == 0 ? 100 : 50);
        if (i > 0) {
          g.connect(n[i - 1][j], n[i][j]);
        }
        if (j > 0) {
          g.connect(n[i][j - 1], n[i][j]);
        }
      }
    }
    g.connect(n[0][0], n[11][11]);
    g.connect(n[11][0], n[0][11]);
    for (Edge e : g.getEdgeArray()) {
      // a diagonal detour, so an edge that no pass routes is seen
      EdgePath detour = new EdgePath();
      detour.add(g.getSourcePoint(e));
      detour.add(new Offset(1, 1));
      detour.add(g.getTargetPoint(e));
      g.setPath(e, detour);
    }
    // 144 nodes plus 132 horizontal, 132 vertical and 2 diagonal edges give 410. Using that sum as
    // the threshold makes tiling run: first a mode 0 pass without a routing provider, then a mode
    // 2 pass with one, then further passes.
    assertRun(g.nodeCount() + g.edgeCount());
    assertTrue(passes.size() > 2);
    assertEquals("0:false", passes.get(0));
    assertEquals("2:true", passes.get(1));
  }

  @Test
  public void everyNodeAtALongEdgeLeavesNoTiles() {
    Node[] n = new Node[80];
    // 80 nodes, each with two edges to the nodes 40 and 20 steps on, give 160 edges. With the 80
    // nodes that is 240, well over the threshold of 100, and every node is an end of such a long
    // edge.
    for (int i = 0; i < 80; i++) {
      n[i] = Routes.node(g, i * 50, i % 5 * 40, 30, 20);
    }
    for (int i = 0; i < 80; i++) {
      g.connect(n[i], n[(i + 40) % 80]);
      g.connect(n[i], n[(i + 20) % 80]);
    }
    // An empty map is installed first so assertRun can check that this same provider is back after
    // tiling.
    g.setDataProvider(ComponentLayouter.ROUTING_KEY, g.createEdgeMap());
    assertRun(100);
  }

  @Test
  public void inModeTwoTheRouterKeepsTheEdgesMarkedUnderTheRoutingKey() {
    Edge kept = g.connect(Routes.node(g, 0, 0, 30, 30), Routes.node(g, 100, 80, 30, 30));
    Edge routed = g.connect(kept.target(), kept.source());
    EdgeMap marks = g.createEdgeMap();
    marks.setBool(kept, true);
    g.setDataProvider(ComponentLayouter.ROUTING_KEY, marks);
    // In mode 2, the edge marked true under ROUTING_KEY keeps its two-point straight path, and
    // only the unmarked edge is routed.
    router.setMode((byte) 2);
    router.doLayout(g);
    assertEquals(2, g.getEdgePoints(kept).size());
    Routes.assertOrthogonalRoute(g, routed);
  }

  @Test
  public void longEdgesOfATiledGridGoRoundTheNodes() {
    Node[] n = new Node[16];
    for (int i = 0; i < 16; i++) {
      // A 4 x 4 grid of 40 x 40 nodes, 100 apart. With 24 grid edges and 3 long diagonals, nodes
      // plus edges total 43, the threshold used below.
      n[i] = Routes.node(g, i % 4 * 100, i / 4 * 100, 40, 40);
      if (i % 4 > 0) {
        g.connect(n[i - 1], n[i]);
      }
      if (i >= 4) {
        g.connect(n[i - 4], n[i]);
      }
    }
    Edge[] longEdges = {g.connect(n[0], n[15]), g.connect(n[3], n[12]), g.connect(n[4], n[11])};
    assertRun(43);
    for (Edge e : longEdges) {
      assertFalse(e + " " + g.getEdgePoints(e), Routes.crossesANode(g, e));
    }
  }

  @Test
  public void onlyNecessaryRoutingLoopsAFreshSelfLoopAndThenKeepsIt() {
    Node a = Routes.node(g, 0, 0, 30, 30);
    Edge loop = g.connect(a, a);
    router.setRouteOnlyNecessary(true);
    router.doLayout(g);
    router.setMinNodeDistance(20); // a rerouted loop would run 20 beside the node
    // The loop leaves the centre (15,15) and runs 10 right of and 10 above the 30 x 30 node.
    // Because only necessary edges are routed, the second run keeps this route instead of moving
    // it 20 out.
    router.doLayout(g);
    assertEquals("[(15.0, 15.0), (40.0, 15.0), (40.0, -10.0), (15.0, -10.0), (15.0, 15.0)]",
        g.getEdgePoints(loop).toString());
  }
}
