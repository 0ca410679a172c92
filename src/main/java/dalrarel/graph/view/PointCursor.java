package dalrarel.graph.view;

/** A cursor over view bends; {@link #valid()} tells whether it stands on one. */
public interface PointCursor {
  boolean valid();

  void next();

  /**
   * Call only while valid() is true; past the end it throws.
   */
  Point current();
}
