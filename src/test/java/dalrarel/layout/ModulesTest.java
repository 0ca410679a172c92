/*
 * Runs several layout modules against a GraphView and checks the graph they leave behind.
 * RandomLayout is checked for keeping nodes inside the view. EdgeGroupsLayout is checked for the
 * source and target group ids it writes into DataMap providers registered on the graph.
 * OrganicEdgeRouter is checked for orthogonal routes, moved nodes and node distances. Each module
 * is configured through its OptionHandler before start, and tests that call start twice depend on
 * the state the first run left in the graph.
 */
package dalrarel.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import dalrarel.core.base.DataMap;
import dalrarel.core.layout.EdgeGroupKeys;
import dalrarel.core.option.OptionHandler;
import dalrarel.graph.base.Edge;
import dalrarel.graph.base.ElementCursor;
import dalrarel.graph.base.Node;
import dalrarel.graph.geom.Offset;
import dalrarel.graph.view.GraphCanvas;
import dalrarel.graph.view.GraphView;

public class ModulesTest {
  private final GraphCanvas graph = new GraphCanvas();
  private final GraphView view = new GraphView(graph);

  /**
   * Nodes are 20 x 20 and placed by their upper-left corner.
   */
  private Node node(double x, double y) {
    Node n = graph.createNode();
    graph.setSize(n, 20, 20);
    graph.setLocation(n, x, y);
    return n;
  }

  @Test
  public void randomLayoutKeepsNodesInTheVisibleRectangle() {
    view.setSize(300, 200);
    for (int i = 0; i < 20; i++) {
      // Every node starts far outside the 300 x 200 view, so the test passes only if the layout
      // moves each one inside.
      node(1000, 1000);
    }
    int[] events = new int[1];
    RandomLayout layout = new RandomLayout();
    layout.addLayoutListener(e -> events[0]++);
    layout.start(view);
    for (Node n : graph.getNodeArray()) {
      assertTrue(graph.getX(n) >= 0 && graph.getX(n) + 20 <= 300);
      assertTrue(graph.getY(n) >= 0 && graph.getY(n) + 20 <= 200);
    }
    // The listener counts events, and one start is expected to fire exactly one.
    assertEquals(1, events[0]);
  }

  private DataMap groups(Object key) {
    // Reads the provider the layout registered under key as a DataMap; tests call this only after
    // start has run.
    return (DataMap) graph.getDataProvider(key);
  }

  @Test
  public void sketchGroupsEdgesAtTheSamePort() {
    Node a = node(0, 0);
    Edge e1 = graph.connect(a, node(100, 0));
    Edge e2 = graph.connect(a, node(100, 50));
    Edge e3 = graph.connect(a, node(100, 100));
    // e1 and e2 get the same source offset (10, 0) while e3 keeps its default, so only e1 and e2
    // are expected to share a source group.
    graph.setSourceLabelPoint(e1, new Offset(10, 0));
    graph.setSourceLabelPoint(e2, new Offset(10, 0));
    new EdgeGroupsLayout().start(view);
    Object group = groups(EdgeGroupKeys.SOURCE_GROUP_KEY).get(e1);
    assertNotNull(group);
    assertEquals(group, groups(EdgeGroupKeys.SOURCE_GROUP_KEY).get(e2));
    assertNull(groups(EdgeGroupKeys.SOURCE_GROUP_KEY).get(e3));
  }

  @Test
  public void manualGroupsTakeTheEnteredIdsAndAnEmptyIdClears() {
    Node a = node(0, 0);
    Edge e1 = graph.connect(a, node(100, 0));
    Edge e2 = graph.connect(node(0, 100), a);
    // Only a is selected: e1 leaves a and gets the entered source id, while e2 starts at an
    // unselected node; no target id is entered, so e1 gets no target group.
    graph.setSelected(a, true);
    EdgeGroupsLayout layout = new EdgeGroupsLayout();
    OptionHandler oh = layout.getOptionHandler();
    oh.set(EdgeGroupsLayout.CONFIGURATION_METHOD_OPTION, EdgeGroupsLayout.ENTER_MANUALLY_VALUE);
    oh.set(EdgeGroupsLayout.SPHERE_OF_ACTION_OPTION, EdgeGroupsLayout.SELECTED_NODES_VALUE);
    oh.set(EdgeGroupsLayout.GROUP_AT_SOURCE_OPTION, "g1");
    layout.start(view);
    assertEquals("g1", groups(EdgeGroupKeys.SOURCE_GROUP_KEY).get(e1));
    assertNull(groups(EdgeGroupKeys.SOURCE_GROUP_KEY).get(e2));
    assertNull(groups(EdgeGroupKeys.TARGET_GROUP_KEY).get(e1));
  }

  @Test
  public void automaticGroupsGoToTheLargestCrowdOfSelectedEdges() {
    Node hub = node(0, 0);
    Edge e1 = graph.connect(node(100, 0), hub);
    Edge e2 = graph.connect(node(100, 50), hub);
    Edge other = graph.connect(node(100, 100), hub);
    graph.setSelected(e1, true);
    graph.setSelected(e2, true);
    EdgeGroupsLayout layout = new EdgeGroupsLayout();
    OptionHandler oh = layout.getOptionHandler();
    oh.set(EdgeGroupsLayout.CONFIGURATION_METHOD_OPTION, EdgeGroupsLayout.AUTOMATIC_VALUE);
    oh.set(EdgeGroupsLayout.SPHERE_OF_ACTION_OPTION, EdgeGroupsLayout.SELECTED_EDGES_OPTION_VALUE);
    layout.start(view);
    // Automatic target groups are named after the shared target node's index, as a string.
    String id = "" + hub.index();
    assertEquals(id, groups(EdgeGroupKeys.TARGET_GROUP_KEY).get(e1));
    assertEquals(id, groups(EdgeGroupKeys.TARGET_GROUP_KEY).get(e2));
    assertNull(groups(EdgeGroupKeys.TARGET_GROUP_KEY).get(other));
    assertNull(groups(EdgeGroupKeys.SOURCE_GROUP_KEY).get(e1));
    // A second run on another selection keeps the groups of the edges outside it.
    graph.setSelected(e1, false);
    graph.setSelected(e2, false);
    graph.setSelected(other, true);
    layout.start(view);
    assertEquals(id, groups(EdgeGroupKeys.TARGET_GROUP_KEY).get(e1));
    assertEquals(id, groups(EdgeGroupKeys.TARGET_GROUP_KEY).get(e2));
  }

  @Test
  public void removeAllUnregistersTheMapsAndDisablesTheOtherOptions() {
    graph.connect(node(0, 0), node(100, 0));
    // A first run with default options registers the group maps that the second layout then
    // removes.
    new EdgeGroupsLayout().start(view);
    assertNotNull(graph.getDataProvider(EdgeGroupKeys.SOURCE_GROUP_KEY));
    EdgeGroupsLayout layout = new EdgeGroupsLayout();
    OptionHandler oh = layout.getOptionHandler();
    oh.set(EdgeGroupsLayout.REMOVE_ALL_OPTION, true);
    // Setting REMOVE_ALL disables CONFIGURATION_METHOD_OPTION before start is ever called.
    assertFalse(oh.isEnabled(EdgeGroupsLayout.CONFIGURATION_METHOD_OPTION));
    layout.start(view);
    assertNull(graph.getDataProvider(EdgeGroupKeys.SOURCE_GROUP_KEY));
    assertNull(graph.getDataProvider(EdgeGroupKeys.TARGET_GROUP_KEY));
  }

  private boolean orthogonalFromSourceToTarget(Edge e) {
    // Walks the path points in order and fails at the first step that changes both x and y; the
    // end points must also lie inside the boxes of their nodes.
    Offset last = null;
    for (ElementCursor c = graph.getPath(e).cursor(); c.hasNext(); c.next()) {
      Offset p = (Offset) c.current();
      if (last != null && last.x != p.x && last.y != p.y) {
        return false;
      }
      last = p;
    }
    return graph.getBox(e.source()).contains(graph.getSourcePoint(e))
        && graph.getBox(e.target()).contains(graph.getTargetPoint(e));
  }

  @Test
  public void organicEdgeRouterRoutesTheSelectedEdgesOrthogonally() {
    // Neither pair of boxes shares a row or a column, so a straight edge would be diagonal;
    // routing only the selected e1 gives it one bend and leaves e2 diagonal.
    Edge e1 = graph.connect(node(0, 0), node(200, 100));
    Edge e2 = graph.connect(node(0, 300), node(200, 400));
    graph.setSelected(e1, true);
    OrganicEdgeRouter router = new OrganicEdgeRouter();
    router.getOptionHandler().set("SELECTION_ONLY", true);
    router.start(view);
    assertTrue(orthogonalFromSourceToTarget(e1));
    assertEquals(1, graph.getEdgePath(e1).size());
    assertFalse(orthogonalFromSourceToTarget(e2));
    // No provider stays registered under the orthogonal router's selected-edges key after start.
    assertNull(graph.getDataProvider(dalrarel.router.ortho.OrthogonalEdgeRouter.SELECTED_EDGES_KEY));
    router.getOptionHandler().set("SELECTION_ONLY", false);
    router.getOptionHandler().set("USE_BENDS", false);
    // Moving the target to y 310..330 lets its box share y 310..320 with the source box at
    // 300..320, so with USE_BENDS off e2 becomes one horizontal segment with no bends.
    graph.setLocation(e2.target(), 205, 310);
    router.start(view);
    assertTrue(orthogonalFromSourceToTarget(e2));
    assertEquals(0, graph.getEdgePath(e2).size());
    graph.getEdgeLayout(e1).clearPoints();
    graph.getEdgeLayout(e1).addPoint(10, 110);
    // With ROUTE_ONLY_NECESSARY off, the run is expected to leave the hand-set point (10, 110) as
    // e1's first bend.
    router.getOptionHandler().set("ROUTE_ONLY_NECESSARY", false);
    router.start(view);
    assertEquals(new Offset(10, 110), graph.getEdgePath(e1).first());
  }

  @Test
  public void organicEdgeRouterMovesNodesApartWhenAllowed() {
    Node a = node(0, 0);
    // b's box (x 10..30) overlaps a's (0..20); with a distance of 30, b ends at x 50, which is a's
    // right side 20 plus 30.
    Node b = node(10, 5);
    Edge e = graph.connect(a, b);
    OrganicEdgeRouter router = new OrganicEdgeRouter();
    router.getOptionHandler().set("ALLOW_MOVING_NODES", true);
    router.getOptionHandler().set("MINIMAL_NODE_DISTANCE", 30);
    router.start(view);
    assertEquals(50.0, graph.getX(b), 1e-9);
    assertTrue(orthogonalFromSourceToTarget(e));
  }

  @Test
  public void selectedNodesScopeWithEveryNodeSelectedGroupsAsAll() {
    // t is created first (index 0) and s1 second (index 1); s1 has four outgoing edges and t three
    // incoming ones, and the first edge belongs to both crowds.
    Node t = node(100, 0);
    Node s1 = node(0, 0);
    graph.connect(s1, t);
    graph.connect(node(0, 50), t);
    graph.connect(node(0, 100), t);
    graph.connect(s1, node(200, 0));
    graph.connect(s1, node(200, 50));
    graph.connect(s1, node(200, 100));
    for (Node n : graph.getNodeArray()) {
      graph.setSelected(n, true);
    }
    EdgeGroupsLayout layout = new EdgeGroupsLayout();
    OptionHandler oh = layout.getOptionHandler();
    oh.set(EdgeGroupsLayout.CONFIGURATION_METHOD_OPTION, EdgeGroupsLayout.AUTOMATIC_VALUE);
    for (String scope : new String[] {EdgeGroupsLayout.ALL_VALUE, EdgeGroupsLayout.SELECTED_NODES_VALUE}) {
      oh.set(EdgeGroupsLayout.SPHERE_OF_ACTION_OPTION, scope);
      layout.start(view);
      String found = "";
      for (Edge e : graph.getEdgeArray()) {
        found += groups(EdgeGroupKeys.SOURCE_GROUP_KEY).get(e) + "/" + groups(EdgeGroupKeys.TARGET_GROUP_KEY).get(e) + " ";
      }
      // The s1 to t edge joins s1's larger source group 1 and gets no target group, the two other
      // edges into t share target group 0, and s1's other edges take group 1; with every node
      // selected, both scopes must give this same string.
      assertEquals(scope, "1/null null/0 null/0 1/null 1/null 1/null ", found);
    }
  }

  @Test
  public void organicEdgeRouterKeepsTheMinimalNodeDistanceFromOtherNodes() {
    // This node's box, x 100..120, lies on the straight line at y 10 between the two ends, so the
    // route must go around it.
    node(100, 0);
    Edge e = graph.connect(node(0, 0), node(200, 0));
    OrganicEdgeRouter router = new OrganicEdgeRouter();
    for (int distance : new int[] {10, 30}) {
      router.getOptionHandler().set("MINIMAL_NODE_DISTANCE", distance);
      router.start(view);
      assertFalse(layout.Routes.crossesANode(graph, e));
      // The first bend lies 10 + distance from y 10: half of the 20 high middle node plus the
      // minimal distance, e.g. y 30 or -10 for a distance of 10.
      assertEquals(10 + distance, Math.abs(graph.getEdgePath(e).first().y - 10), 1e-9);
    }
  }
}
