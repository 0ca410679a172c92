package dalrarel.layout;

/** Keys of the edge providers a layouter reads. */
public final class LayoutDataKeys {
  /** Per edge, the id of its group at the source end; null when it is in none. */
  public static final Object ORIGINAL_SOURCE_DPKEY = "#ORIGINAL_SOURCE_DPKEY";
  /** Per edge, the id of its group at the target end; null when it is in none. */
  public static final Object ORIGINAL_TARGET_DPKEY = "#ORIGINAL_TARGET_DPKEY";

  /**
   * Holds keys only; never instantiated.
   */
  private LayoutDataKeys() {
  }
}
