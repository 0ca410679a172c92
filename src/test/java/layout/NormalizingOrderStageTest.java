/*
 * Checks that NormalizingOrderStage reads order keys from node and edge providers, sorts the
 * graph's nodes and edges back into that stored order, and then runs its core layouter. doLayout
 * throws IllegalStateException when a key provider is missing.
 */
package layout;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import dalrarel.graph.base.Edge;
import dalrarel.graph.base.EdgeMap;
import dalrarel.graph.base.Node;
import dalrarel.graph.base.NodeMap;
import dalrarel.router.ortho.OrthogonalEdgeRouter;

public class NormalizingOrderStageTest {
  @Test
  public void bringsBackTheStoredOrderThenRunsTheCore() {
    LayoutGraph g = new LayoutGraph();
    Node a = Routes.node(g, 0, 0, 30, 30);
    Node b = Routes.node(g, 100, 50, 30, 30);
    Node c = Routes.node(g, 0, 100, 30, 30);
    Edge ab = g.connect(a, b);
    Edge bc = g.connect(b, c);
    Edge ca = g.connect(c, a);
    NodeMap nodeKeys = g.createNodeMap();
    EdgeMap edgeKeys = g.createEdgeMap();
    // Records the current order, a, b, c and ab, bc, ca, in the two maps.
    NormalizingOrderStage.storeOrderKeys(g, nodeKeys, edgeKeys);
    g.setDataProvider(NormalizingOrderStage.COMPARABLE_NODE_DPKEY, nodeKeys);
    g.setDataProvider(NormalizingOrderStage.COMPARABLE_EDGE_DPKEY, edgeKeys);
    // a and its edges go to the back: nodes b, c, a and edges bc, ca, ab
    g.hideNode(a);
    // Hiding a also hides ab and ca, so reinserting puts a and both edges at the back.
    g.reinsertNode(a);
    g.reinsertEdge(ca);
    g.reinsertEdge(ab);

    new NormalizingOrderStage(new OrthogonalEdgeRouter()).doLayout(g);

    // The stage sorts by the stored keys, undoing the reinsertion order.
    assertArrayEquals(new Node[] {a, b, c}, g.getNodeArray());
    assertArrayEquals(new Edge[] {ab, bc, ca}, g.getEdgeArray());
    for (Edge e : g.getEdgeArray()) {
      Routes.assertOrthogonalRoute(g, e);
    }
  }

  @Test
  public void missingKeysRaiseIllegalState() {
    LayoutGraph g = new LayoutGraph();
    g.connect(g.createNode(), g.createNode());
    NormalizingOrderStage stage = new NormalizingOrderStage();
    // With neither provider set, doLayout fails.
    assertThrows(IllegalStateException.class, () -> stage.doLayout(g));
    g.setDataProvider(NormalizingOrderStage.COMPARABLE_NODE_DPKEY, g.createNodeMap());
    // Node keys alone still fail, so edge keys are required as well.
    assertThrows(IllegalStateException.class, () -> stage.doLayout(g));
  }
}
