package dalrarel.graph.layout.validation;

import dalrarel.graph.base.Edge;
import dalrarel.graph.base.Node;
import layout.LayoutGraph;

/**
 * A plain layout that always gives a valid result: the nodes on a square grid in node order,
 * each edge a straight line between the node centres. A size that is not finite or is negative
 * becomes the default size.
 */
public class FallbackLayout {
  /** The size given to nodes whose size is not valid. */
  private static final double DEFAULT_SIZE = 30;
  /** The gap between grid cells. */
  private static final double SPACING = 20;

  public void apply(LayoutGraph graph) {
    Node[] nodes = graph.getNodeArray();
    double cell = 0;
    for (Node n : nodes) {
      // The check is written with negation so that NaN, which fails every comparison, also gets
      // the default size.
      if (!(graph.getWidth(n) >= 0 && graph.getWidth(n) < Double.POSITIVE_INFINITY)
          || !(graph.getHeight(n) >= 0 && graph.getHeight(n) < Double.POSITIVE_INFINITY)) {
        graph.setSize(n, DEFAULT_SIZE, DEFAULT_SIZE);
      }
      cell = Math.max(cell, Math.max(graph.getWidth(n), graph.getHeight(n)));
    }
    cell += SPACING;
    // For example, 10 nodes give 4 columns and 3 rows. An empty graph gives 0 columns, but then
    // the loop below never divides by it.
    int columns = (int) Math.ceil(Math.sqrt(nodes.length));
    for (int i = 0; i < nodes.length; i++) {
      // The node at i = 5 with 4 columns is centred at (1.5 * cell, 1.5 * cell).
      graph.setCenter(nodes[i], (i % columns) * cell + cell / 2, (i / columns) * cell + cell / 2);
    }
    for (Edge e : graph.getEdgeArray()) {
      graph.removePath(e);
    }
  }
}
