package dalrarel.app.base;

/** A plain static flag that nothing sets. */
public final class FlowFlags {
  /**
   * Starts at 0, the default of an int field.
   */
  public static int flag;

  /**
   * Private, so the class is never instantiated.
   */
  private FlowFlags() {
  }
}
