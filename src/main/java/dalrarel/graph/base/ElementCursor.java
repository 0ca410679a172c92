package dalrarel.graph.base;

/** A cursor over the values of a list; {@link #hasNext()} tells whether it stands on one. */
public interface ElementCursor {
  boolean hasNext();

  Object current();

  void next();

  /**
   * ok and valid are other names for hasNext.
   */
  default boolean ok() {
    return hasNext();
  }

  default boolean valid() {
    return hasNext();
  }
}
