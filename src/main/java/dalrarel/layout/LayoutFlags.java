package dalrarel.layout;

/** Flags the layout files test; plain static fields that nothing sets. */
public final class LayoutFlags {
  public static int FLAG;
  public static boolean trace;

  /**
   * The private constructor keeps this a holder of static flags only.
   */
  private LayoutFlags() {
  }
}
