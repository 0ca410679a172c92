/*
 * Picks, from a list of label candidates, the one whose location is nearest an anchor, as
 * Offset.distance measures it. It scans the list once.
 */
package layout;

import dalrarel.graph.base.EdgePath;
import dalrarel.graph.base.ElementCursor;
import dalrarel.graph.geom.Offset;

/** Picks a label candidate. */
public final class PlacementChooser {
  private PlacementChooser() {
  }

  /** The candidate whose location is nearest the anchor. */
  public static GraphEdge choose(EdgePath candidates, Offset anchor) {
    GraphEdge best = null;
    double bestDistance = Double.MAX_VALUE;
    for (ElementCursor c = candidates.cursor(); c.hasNext(); c.next()) {
      GraphEdge candidate = (GraphEdge) c.current();
      double d = Offset.distance(candidate.getLocation(), anchor);
      // The strict less-than keeps the earliest of equally near candidates. An empty list leaves
      // best null, and null is returned.
      if (d < bestDistance) {
        bestDistance = d;
        best = candidate;
      }
    }
    return best;
  }
}
