package dalrarel.core.layout.random;

import java.awt.Rectangle;
import java.util.Random;

import dalrarel.graph.base.Edge;
import dalrarel.graph.base.Node;
import layout.LayoutGraph;
import layout.LayoutStage;

/** Places every node at a random place inside its bounds, from a seed. */
public class RandomGenerator extends LayoutStage {
  private Rectangle bounds = new Rectangle(0, 0, 500, 500);
  private long seed;

  public void setBounds(Rectangle bounds) {
    this.bounds = new Rectangle(bounds);
  }

  public void setSeed(long seed) {
    this.seed = seed;
  }

  public boolean canLayout(LayoutGraph graph) {
    return true;
  }

  /** Puts each node's box at a random place inside the bounds where it fits; edges become straight. */
  public void doLayout(LayoutGraph graph) {
    // A new generator from the seed on each run, so the same seed and node order give the same
    // placement.
    Random random = new Random(seed);
    for (Node n : graph.getNodeArray()) {
      // Room left for the box; a node wider than the bounds gets 0 and sits at the left edge.
      // Example: width 500, node 100, x from 0 to 400.
      double freeX = Math.max(0, bounds.width - graph.getWidth(n));
      double freeY = Math.max(0, bounds.height - graph.getHeight(n));
      graph.setLocation(n, bounds.x + random.nextDouble() * freeX, bounds.y + random.nextDouble() * freeY);
    }
    // Bends are dropped, so every edge becomes a straight line.
    for (Edge e : graph.getEdgeArray()) {
      graph.getEdgeLayout(e).clearPoints();
    }
  }
}
