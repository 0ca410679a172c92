package dalrarel.app.layout.support;

/** Keys of the node maps a tree layouter reads. */
public final class LayoutKeys {
  /** Per node, true for a node that stands in for a label of an edge; such nodes stay out of the tree test. */
  public static final Object LABELED_EDGES = "dalrarel.app.layout.support.LayoutKeys.LABELED_EDGES";

  /**
   * Private, so the class only holds its key.
   */
  private LayoutKeys() {
  }
}
