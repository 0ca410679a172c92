package dalrarel.layout;

/** Keys of the edge providers that describe arrows. */
public final class ArrowDataKeys {
  /** Present when the edges have arrows at their sources. */
  public static final Object SOURCE_ARROW_DPKEY = "#SOURCE_ARROW_DPKEY";
  /** Per edge, an {@link EdgeStyle}[] of arrow styles. */
  public static final Object ARROW_STYLE_DPKEY = "#ARROW_STYLE_DPKEY";

  /**
   * Holds keys only; never instantiated.
   */
  private ArrowDataKeys() {
  }
}
