package layout;

/** A live view of a node's box; the location is the upper-left corner. */
public interface NodeBounds {
  double getX();

  double getY();

  double getWidth();

  double getHeight();

  void setLocation(double x, double y);

  void setSize(double w, double h);

  /**
   * Short aliases; x and y are the upper-left corner, not the centre.
   */
  default double x() {
    return getX();
  }

  default double y() {
    return getY();
  }

  default double width() {
    return getWidth();
  }

  default double height() {
    return getHeight();
  }
}
