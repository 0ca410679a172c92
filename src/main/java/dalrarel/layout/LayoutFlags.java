package dalrarel.layout;

/** Plain static flags that nothing sets. */
public final class LayoutFlags {
  public static int FLAG;
  public static boolean trace;

  private LayoutFlags() {
  }
}
