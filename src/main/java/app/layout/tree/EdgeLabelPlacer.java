package app.layout.tree;

import dalrarel.core.geom.Rectangle2;
import dalrarel.graph.base.Edge;
import dalrarel.graph.base.EdgePath;
import dalrarel.graph.base.Node;
import dalrarel.graph.geom.Offset;
import layout.EdgeRealizer;
import layout.LayoutGraph;

/** Places the labels of the edges from a node to its children next to their routes. */
public class EdgeLabelPlacer {
  private final Node node;
  private final LayoutGraph graph;

  public EdgeLabelPlacer(Node node, LayoutGraph graph) {
    this.node = node;
    this.graph = graph;
  }

  /**
   * Centres each label on the middle leg of its edge's route, moved distance off it: below a
   * horizontal leg or right of a vertical one for side 0, above or left for any other side. The
   * outline grows to hold the labels.
   */
  public void placeLabels(Geometry.Polyline poly, byte side, double distance) {
    double sign = side == 0 ? 1 : -1;
    for (Edge e = node.firstOutEdge(); e != null; e = e.nextOutEdge()) {
      EdgeRealizer[] labels = graph.getRealizers(e);
      EdgePath path = graph.getPath(e);
      // A path of 4 points gives k = 1, the leg from point 1 to point 2. A path of 2 points gives
      // the only leg.
      int k = (path.size() - 2) / 2;
      Offset a = (Offset) path.get(k).value();
      Offset b = (Offset) path.get(k + 1).value();
      // A leg as tall as it is wide counts as vertical.
      boolean horizontal = Math.abs(b.x - a.x) > Math.abs(b.y - a.y);
      for (int i = 0; labels != null && i < labels.length; i++) {
        Rectangle2 r = labels[i].getBox();
        // Half the label's size plus distance puts its near edge exactly distance off the leg.
        double x = (a.x + b.x - r.width) / 2 + (horizontal ? 0 : sign * (distance + r.width / 2));
        double y = (a.y + b.y - r.height) / 2 + (horizontal ? sign * (distance + r.height / 2) : 0);
        labels[i].setBox(new Rectangle2(x, y, r.width, r.height));
        poly.include(x, y);
        poly.include(x + r.width, y + r.height);
      }
    }
  }
}
