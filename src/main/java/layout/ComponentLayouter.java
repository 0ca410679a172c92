package layout;

/** A layouter of a layout graph. */
public interface ComponentLayouter {
  /** A key under which routing flags are registered for the graph's elements. */
  Object ROUTING_KEY = "layout.ComponentLayouter.ROUTING_KEY";

  boolean canLayout(LayoutGraph graph);

  void doLayout(LayoutGraph graph);

  /**
   * Same answer as canLayout; either name may be called.
   */
  default boolean accepts(LayoutGraph graph) {
    return canLayout(graph);
  }

  /**
   * Routing runs the whole layout; there is no separate routing step.
   */
  default void route(LayoutGraph graph) {
    doLayout(graph);
  }

  default void layout(LayoutGraph graph) {
    doLayout(graph);
  }
}
