/*
 * Lays out the graph with the core stages, then walks the edges once and pushes each short edge's
 * target out to the minimum distance from its source.
 */
package dalrarel.core.layout.stage;

import dalrarel.graph.base.Edge;
import dalrarel.graph.geom.Offset;
import layout.LayoutGraph;
import layout.LayoutStage;

/** Runs its core, then moves the target of each edge shorter than the minimum length away. */
public class EdgeLengthStage extends LayoutStage {
  private final double minLength;

  public EdgeLengthStage(double minLength) {
    this.minLength = minLength;
  }

  public boolean canLayout(LayoutGraph graph) {
    return layoutCore(graph);
  }

  public void doLayout(LayoutGraph graph) {
    runSubStages(graph);
    for (Edge e : graph.getEdgeArray()) {
      Offset s = graph.getCenter(e.source());
      Offset t = graph.getCenter(e.target());
      double length = Offset.distance(s, t);
      // Self-loops are skipped because their two ends share one center and have no direction to
      // push along.
      if (e.isSelfLoop() || length >= minLength) {
        continue;
      }
      // The unit direction from source to target. When the two centers coincide, it falls back to
      // (1, 0), so the target lands minLength to the right.
      double dx = length == 0 ? 1 : (t.x - s.x) / length;
      double dy = length == 0 ? 0 : (t.y - s.y) / length;
      // With minLength 10, a source at (0,0) and a target at (3,4), the length is 5 and the
      // direction (0.6, 0.8), so the target's center moves to (6,8).
      graph.setCenter(e.target(), s.x + dx * minLength, s.y + dy * minLength);
    }
  }
}
