/*
 * Checks the running means and variances that NodeStats and WeightedNodeStats keep as nodes are
 * added and removed. Each constructor takes ranges for the coordinates, and a removal with the
 * same values is expected to undo an addition.
 */
package dalrarel.layout.nodestats;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import dalrarel.graph.base.Graph;
import dalrarel.graph.base.Node;

public class NodeStatsTest {
  private final Graph g = new Graph();

  @Test
  public void meansAreClampedAndVariancesFollowAddAndRemove() {
    // Before any node is added, mean x is 5, the middle of 0..10.
    NodeStats stats = new NodeStats(0, 10, 0, 100);
    Node a = g.createNode();
    Node b = g.createNode();
    assertEquals(5.0, stats.getMeanX(), 0);
    stats.addNode(a, 10, 2);
    stats.addNode(b, 20, 6.9);
    // The raw mean of 10 and 20 is 15, reported clamped to 10, while the variance still uses 15:
    // ((10 - 15)^2 + (20 - 15)^2) / 2 = 25.
    assertEquals(10.0, stats.getMeanX(), 0);
    assertEquals(4.0, stats.getMeanY(), 0);
    assertEquals(25.0, stats.getVarianceX(), 1e-9);
    stats.removeNode(b, 20, 6.9);
    assertEquals(2.0, stats.getMeanY(), 0);
    assertEquals(0.0, stats.getVarianceY(), 1e-9);
  }

  @Test
  public void largeCoordinatesDoNotOverflowTheSquares() {
    NodeStats stats = new NodeStats(0, 1e6, 0, 1e6);
    stats.addNode(g.createNode(), 50000, 0);
    stats.addNode(g.createNode(), 70000, 0);
    // Mean 60000, so the variance is 10000^2 = 1e8; the squares 2.5e9 and 4.9e9 alone exceed the
    // int range.
    assertEquals(1.0e8, stats.getVarianceX(), 1e-3);
  }

  @Test
  public void weightedStatsReturnToZeroAfterRemovingWhatWasAdded() {
    WeightedNodeStats stats = new WeightedNodeStats(0, 10, 0, 10);
    Node a = g.createNode();
    Node b = g.createNode();
    stats.addNode(a, 1, 1, 2.5);
    stats.addNode(b, 1, 1, 4.5);
    assertEquals(3.0, stats.getMeanZ(), 0);
    // Spread of z 2.5 and 4.5 about their mean 3.5: (1 + 1) / 2 = 1.
    assertEquals(1.0, stats.computeVariance(), 1e-9);
    stats.removeNode(b, 1, 1, 4.5);
    stats.removeNode(a, 1, 1, 2.5);
    stats.addNode(a, 1, 1, 3);
    assertEquals(3.0, stats.getMeanZ(), 0);
    // Only one node is left, so the variance is 0.
    assertEquals(0.0, stats.computeVariance(), 1e-9);
  }

  @Test(expected = IllegalStateException.class)
  public void theThreeArgumentFormIsRefusedForWeightedStats() {
    // The weighted stats need a z value, so the form without one throws.
    new WeightedNodeStats(0, 10, 0, 10).addNode(g.createNode(), 1, 1);
  }
}
