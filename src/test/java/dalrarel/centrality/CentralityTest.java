/*
 * Tests Centrality's betweenness routines in unweighted and weighted, node and edge, directed and
 * undirected forms. It also tests the tree helpers: isTree, isForest, center, first, last,
 * rootEdges and indexNodes. Weighted edges come from edge(), which records each weight in the
 * weights map that edgeMap() wraps, so edgeMap() is called only after all weighted edges exist.
 * Results are written into fresh hashed maps and read back per node or edge. Expected values come
 * from counting the shortest paths that pass through each node or edge.
 */
package dalrarel.centrality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import dalrarel.graph.base.Edge;
import dalrarel.graph.base.EdgeChain;
import dalrarel.graph.base.EdgeMap;
import dalrarel.graph.base.Graph;
import dalrarel.graph.base.Node;
import dalrarel.graph.base.NodeMap;
import dalrarel.graph.util.Maps;

public class CentralityTest {
  private final Graph g = new Graph();
  /**
   * Weight per edge; only edges made by edge() have an entry.
   */
  private final Map<Edge, Double> weights = new HashMap<>();

  private Node[] nodes(int n) {
    Node[] result = new Node[n];
    for (int i = 0; i < n; i++) {
      result[i] = g.createNode();
    }
    return result;
  }

  private Edge edge(Node s, Node t, double w) {
    Edge e = g.connect(s, t);
    weights.put(e, w);
    return e;
  }

  private NodeMap nodeMap() {
    return Maps.createHashedMap(new HashMap<>());
  }

  private EdgeMap edgeMap() {
    return Maps.createHashedMap(weights);
  }

  @Test
  public void unweightedNodeAndEdgeBetweennessOnAPath() {
    Node[] n = nodes(3);
    Edge ab = g.connect(n[0], n[1]);
    g.connect(n[1], n[2]);
    NodeMap bc = nodeMap();
    // n1 is seeded with 0.5 and ends at 1.5, while the combined call below gives 1.0 without a
    // seed. This shows the score is added to the map's existing value rather than replacing it.
    bc.setDouble(n[1], 0.5);
    Centrality.unweightedNodeCentrality(g, bc, true);
    assertEquals(1.5, bc.getDouble(n[1]), 1e-9);
    assertEquals(0.0, bc.getDouble(n[0]), 1e-9);
    EdgeMap be = Maps.createHashedMap(new HashMap<>());
    Centrality.unweightedEdgeCentrality(g, be, true);
    // Directed edge n0→n1 lies on the shortest paths for the pairs (n0,n1) and (n0,n2), giving 2.
    assertEquals(2.0, be.getDouble(ab), 1e-9);
    NodeMap both = nodeMap();
    EdgeMap bothEdges = Maps.createHashedMap(new HashMap<>());
    Centrality.unweightedNodeAndEdgeCentrality(g, both, bothEdges, true);
    assertEquals(1.0, both.getDouble(n[1]), 1e-9);
    assertEquals(2.0, bothEdges.getDouble(ab), 1e-9);
  }

  @Test
  public void undirectedCycleCountsEachPairFromBothEnds() {
    Node[] n = nodes(4);
    Edge first = null;
    for (int i = 0; i < 4; i++) {
      // Builds the directed cycle n0→n1→n2→n3→n0 with every weight 1; first keeps n0→n1.
      Edge e = edge(n[i], n[(i + 1) % 4], 1);
      first = first == null ? e : first;
    }
    NodeMap bc = nodeMap();
    EdgeMap be = Maps.createHashedMap(new HashMap<>());
    Centrality.weightedNodeAndEdgeCentrality(g, bc, be, edgeMap(), false);
    // The pair (n1,n3) has two equal paths, one via n2 and one via n0, so n2 gets ½. Counting the
    // pair from both ends makes 1.0. Edge n0–n1 carries (n0,n1) = 1, (n0,n2) = ½ and (n1,n3) = ½,
    // which is 2, doubled to 4.
    assertEquals(1.0, bc.getDouble(n[2]), 1e-9);
    assertEquals(4.0, be.getDouble(first), 1e-9);
  }

  @Test
  public void weightedSeedingKeepsTheShorterOfParallelEdges() {
    Node[] n = nodes(3);
    Node s = n[0];
    Node a = n[1];
    Node x = n[2];
    // Parallel edges s→a weigh 1 and 5. Since s→a→x costs 2, which is less than the direct 3, a
    // lies on the only shortest s–x path and scores 1.
    Edge shortEdge = edge(s, a, 1);
    Edge longEdge = edge(s, a, 5);
    edge(s, x, 3);
    edge(a, x, 1);
    NodeMap bc = nodeMap();
    Centrality.weightedNodeCentrality(g, bc, edgeMap(), true);
    assertEquals(1.0, bc.getDouble(a), 1e-9);
    EdgeMap be = Maps.createHashedMap(new HashMap<>());
    Centrality.weightedEdgeCentrality(g, be, edgeMap(), true);
    // The short edge carries the pairs (s,a) and (s,x); the long parallel edge carries none.
    assertEquals(2.0, be.getDouble(shortEdge), 1e-9);
    assertEquals(0.0, be.getDouble(longEdge), 1e-9);
  }

  @Test
  public void weightedSelfLoopAtTheStartScoresNothing() {
    Node[] n = nodes(2);
    Edge loop = edge(n[0], n[0], 1);
    Edge lm = edge(n[0], n[1], 1);
    EdgeMap be = Maps.createHashedMap(new HashMap<>());
    NodeMap bc = nodeMap();
    Centrality.weightedNodeAndEdgeCentrality(g, bc, be, edgeMap(), true);
    assertEquals(0.0, be.getDouble(loop), 1e-9);
    // Only the pair (n0,n1) uses lm; the self-loop lies on no shortest path.
    assertEquals(1.0, be.getDouble(lm), 1e-9);
  }

  @Test
  public void weightedUndirectedSeedingTakesTheShorterDirection() {
    Node[] n = nodes(3);
    edge(n[0], n[1], 1);
    edge(n[1], n[0], 5);
    edge(n[0], n[2], 3);
    edge(n[1], n[2], 1);
    NodeMap bc = nodeMap();
    Centrality.weightedNodeCentrality(g, bc, edgeMap(), false);
    // Undirected, n0–n1 costs the shorter 1, so n0 reaches n2 via n1 at cost 2 instead of 3.
    // Counting (n0,n2) from both ends gives n1 a score of 2 and n2 a score of 0.
    assertEquals(2.0, bc.getDouble(n[1]), 1e-9);
    assertEquals(0.0, bc.getDouble(n[2]), 1e-9);
  }

  @Test
  public void treeTestsAndRootChoice() {
    Node[] n = nodes(5);
    g.connect(n[1], n[0]);
    g.connect(n[1], n[2]);
    g.connect(n[3], n[2]);
    // Node n4 is still isolated, so there are two components: a forest but not a tree. Edge
    // directions do not matter here, since n2 has two incoming edges yet still counts.
    assertFalse(Centrality.isTree(g));
    assertTrue(Centrality.isForest(g));
    g.connect(n[2], n[4]);
    assertTrue(Centrality.isTree(g));
    assertSame(n[2], Centrality.center(g));
    assertSame(n[0], Centrality.first(g));
    assertSame(n[4], Centrality.last(g));
    // Edge n4→n3 closes the undirected cycle n2–n3–n4.
    g.connect(n[4], n[3]);
    assertFalse(Centrality.isForest(g));
  }

  @Test
  public void rootingLeadsOutEdgesAwayAndRestoresTheCallersEdges() {
    Node[] n = nodes(3);
    Edge ab = g.connect(n[0], n[1]);
    Edge cb = g.connect(n[2], n[1]);
    // Rooting at n0 adds one temporary edge, leading from n1 to n2, and returns it. Removing every
    // returned edge restores the caller's two edges unchanged.
    EdgeChain temporary = Centrality.rootEdges(g, n[0]);
    assertEquals(1, temporary.size());
    assertSame(n[2], n[1].firstOutEdge().target());
    assertEquals(2, n[2].getDepth());
    while (!temporary.isEmpty()) {
      g.removeEdge(temporary.removeFirst());
    }
    assertEquals(2, g.edgeCount());
    assertSame(n[1], cb.target());
    assertSame(cb, n[2].firstOutEdge());
    assertSame(ab, n[0].firstOutEdge());
  }

  @Test
  public void indexNodesRanksAlongEdges() {
    Node[] n = nodes(4);
    g.connect(n[3], n[1]);
    g.connect(n[1], n[0]);
    g.connect(n[0], n[2]);
    g.connect(n[2], n[0]);
    // The array is sized by indexedNodeCount; the ranks follow the chain n3→n1→n0, then n2.
    int[] order = new int[g.indexedNodeCount()];
    Centrality.indexNodes(g, order);
    assertTrue(order[3] < order[1]);
    assertTrue(order[1] < order[0]);
    assertTrue(order[0] < order[2]);
  }
}
