package dalrarel.core.base;

/** Holds a guard flag. */
public class Tally {
  /** A plain static flag that nothing sets. */
  public static int guard;
}
