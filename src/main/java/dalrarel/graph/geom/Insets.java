package dalrarel.graph.geom;

/** The insets of a row or column: the space between its border and its inner area. */
public class Insets {
  public final double top;
  public final double left;
  public final double bottom;
  public final double right;

  /**
   * The arguments go in the order top, left, bottom, right.
   */
  public Insets(double top, double left, double bottom, double right) {
    this.top = top;
    this.left = left;
    this.bottom = bottom;
    this.right = right;
  }
}
