package dalrarel.graph.view;

/** A hit-test request at a world point of a view. */
public class PickQuery {
  /**
   * x and y are world coordinates of this view, which are its component coordinates.
   */
  private final GraphView view;
  private final double x;
  private final double y;
  private final boolean groups;

  /** With groups false, group nodes are not hit. */
  public PickQuery(GraphView view, double x, double y, boolean groups) {
    this.view = view;
    this.x = x;
    this.y = y;
    this.groups = groups;
  }

  public GraphView getView() {
    return view;
  }

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }

  public boolean includesGroups() {
    return groups;
  }
}
