/*
 * Holds an immutable width and height with plain getters; toString prints them as width x height,
 * such as 3.0 x 4.0.
 */
package dalrarel.graph.geom;

/** An immutable width and height. */
public class Size2D {
  public final double width;
  public final double height;

  public Size2D(double width, double height) {
    this.width = width;
    this.height = height;
  }

  public double getWidth() {
    return width;
  }

  public double getHeight() {
    return height;
  }

  @Override
  public String toString() {
    return width + " x " + height;
  }
}
