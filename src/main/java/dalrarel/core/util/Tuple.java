/*
 * An immutable pair compared by value, so it can serve as a composite key in hashed collections.
 */
package dalrarel.core.util;

import java.util.Objects;

/** A pair of values, equal by both parts. */
public class Tuple {
  private final Object first;
  private final Object second;

  public Tuple(Object first, Object second) {
    this.first = first;
    this.second = second;
  }

  public static Tuple create(Object first, Object second) {
    return new Tuple(first, second);
  }

  @Override
  public boolean equals(Object o) {
    // Objects.equals makes null parts comparable, and order matters: (a, b) equals (a, b) but not
    // (b, a).
    return o instanceof Tuple && Objects.equals(first, ((Tuple) o).first) && Objects.equals(second, ((Tuple) o).second);
  }

  @Override
  public int hashCode() {
    // Hashes both parts so that equal tuples give equal hashes.
    return Objects.hash(first, second);
  }

  @Override
  public String toString() {
    return "(" + first + ", " + second + ")";
  }
}
