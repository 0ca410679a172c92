package dalrarel.graph.base;

/** A cursor over edges; {@link #ok()} tells whether it stands on an edge. */
public interface EdgeCursor {
  boolean ok();

  Edge edge();

  void next();

  void rewind();

  /**
   * valid and hasNext both mean the cursor stands on an edge now, not that another follows.
   */
  default boolean valid() {
    return ok();
  }

  default boolean hasNext() {
    return ok();
  }

  default Edge current() {
    return edge();
  }
}
