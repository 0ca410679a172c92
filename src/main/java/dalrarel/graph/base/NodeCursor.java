package dalrarel.graph.base;

/** A cursor over nodes; {@link #ok()} tells whether it stands on a node. */
public interface NodeCursor {
  boolean ok();

  Node current();

  void next();

  void rewind();

  /**
   * valid, hasNext and hasCurrent are other names for ok, and node is another name for current.
   */
  default boolean valid() {
    return ok();
  }

  default boolean hasNext() {
    return ok();
  }

  default boolean hasCurrent() {
    return ok();
  }

  default Node node() {
    return current();
  }
}
