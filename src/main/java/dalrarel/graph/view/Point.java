package dalrarel.graph.view;

import dalrarel.graph.base.Edge;
import layout.EdgeLayout;

/** A bend of an edge in the view; moving it moves the bend on the view graph. Equal by identity. */
public class Point {
  private final Edge edge;
  private final EdgeLayout layout;
  private final int index;

  Point(Edge edge, EdgeLayout layout, int index) {
    this.edge = edge;
    this.layout = layout;
    this.index = index;
  }

  /** The edge this bend belongs to. */
  public Edge getEdge() {
    return edge;
  }

  public double getX() {
    // Reads the bend anew on each call; the index must stay within the layout's bend count.
    return layout.getBend(index).x;
  }

  public double getY() {
    return layout.getBend(index).y;
  }

  public void setLocation(double x, double y) {
    // Writes straight through to the edge layout.
    layout.setBend(index, x, y);
  }
}
