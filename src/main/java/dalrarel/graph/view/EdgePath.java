package dalrarel.graph.view;

import dalrarel.graph.base.Edge;
import layout.EdgeLayout;

/** The bends of an edge in the view, in order from source to target. */
public class EdgePath {
  private final PointList points = new PointList();

  /**
   * PointList is a raw ArrayList.
   */
  @SuppressWarnings("unchecked")
  EdgePath(Edge edge, EdgeLayout layout) {
    // One point per bend, each addressing its bend by index.
    for (int i = 0; i < layout.size(); i++) {
      points.add(new Point(edge, layout, i));
    }
  }

  int size() {
    return points.size();
  }

  public PointCursor pointCursor() {
    return points.cursor();
  }
}
