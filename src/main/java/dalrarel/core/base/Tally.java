package dalrarel.core.base;

/** Holds a plain static flag that nothing sets. */
public class Tally {
  /**
   * Starts at 0, the default of an int field; it is public and mutable.
   */
  public static int guard;
}
