package dalrarel.layout.nodestats;

/** Holds a plain static counter that nothing sets. */
final class Counters {
  /**
   * Starts at 0 and, being static, is shared package-wide.
   */
  static int count;

  private Counters() {
  }
}
