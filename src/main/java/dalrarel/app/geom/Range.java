package dalrarel.app.geom;

/**
 * A 1-D interval [low, high] lying at a coordinate on the other axis, such as the bottom border
 * of a box (x from low to high at y). {@code new Range(v)} is the point v in both roles.
 */
public class Range {
  private double low;
  private double high;
  private double at;

  public Range(double v) {
    this(v, v, v);
  }

  public Range(double low, double high, double at) {
    set(low, high, at);
  }

  public void set(double low, double high, double at) {
    this.low = low;
    this.high = high;
    this.at = at;
  }

  public double getLow() {
    return low;
  }

  public double getHigh() {
    return high;
  }

  /** The coordinate on the other axis. */
  public double getAt() {
    return at;
  }

  /** Moves the coordinate by d, which may be negative, and widens the interval to cover it. */
  public void extend(double d) {
    // Example: [0, 10] at 5, extend(-7) gives at -2 and [-2, 10].
    at += d;
    low = Math.min(low, at);
    high = Math.max(high, at);
  }

  /** The signed distance from this range to the other: the other's coordinate less this one's. */
  public double distanceTo(Range other) {
    return other.at - at;
  }

  /** The distance to the other range where the intervals overlap, otherwise Double.MAX_VALUE. */
  public double fit(Range other) {
    // Touching intervals count as overlapping: [0, 5] and [5, 8] fit.
    return other.low <= high && low <= other.high ? distanceTo(other) : Double.MAX_VALUE;
  }

  /** Grows this range to cover the other; the coordinate becomes the larger one (bottom or right borders). */
  public void merge(Range other) {
    low = Math.min(low, other.low);
    high = Math.max(high, other.high);
    // Keeps the larger coordinate, so merged bottom or right borders move outwards only.
    at = Math.max(at, other.at);
  }
}
