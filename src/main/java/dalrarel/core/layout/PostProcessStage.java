/*
 * Lets its sub-stages lay out the graph first. Then, for each edge, it walks the bend path, drops
 * the interior bends that are collinear with their neighbours and writes the path back.
 */
package dalrarel.core.layout;

import dalrarel.graph.base.BendNode;
import dalrarel.graph.base.Edge;
import dalrarel.graph.base.EdgePath;
import dalrarel.graph.geom.GeometryUtils;
import dalrarel.graph.geom.Offset;
import layout.LayoutGraph;
import layout.LayoutStage;

/** Runs its core, then removes the bends that lie on a straight line with their neighbours. */
public class PostProcessStage extends LayoutStage {
  public boolean canLayout(LayoutGraph graph) {
    return layoutCore(graph);
  }

  public void doLayout(LayoutGraph graph) {
    runSubStages(graph);
    for (Edge e : graph.getEdgeArray()) {
      EdgePath path = graph.getPath(e);
      // Starts at the second point so that each checked bend has both a predecessor and a
      // successor; the first and last points are never removed.
      for (BendNode c = path.head().next(); c != null && c.next() != null; c = c.next()) {
        if (GeometryUtils.isCollinear((Offset) path.prev(c).value(), (Offset) c.value(), (Offset) c.next().value())) {
          path.remove(c);
        }
      }
      graph.setPath(e, path);
    }
  }
}
