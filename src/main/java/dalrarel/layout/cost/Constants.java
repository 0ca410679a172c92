package dalrarel.layout.cost;

/** The flag the cost files test; a plain static field that nothing sets. */
final class Constants {
  static boolean ENABLED;

  /**
   * The private constructor leaves the class with its static flag only.
   */
  private Constants() {
  }
}
