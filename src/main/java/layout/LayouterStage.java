package layout;

/** A layouter that wraps a core layouter. */
public interface LayouterStage extends ComponentLayouter {
  ComponentLayouter getCoreLayouter();

  void setCoreLayouter(ComponentLayouter core);

  /**
   * The listener methods get and set the same core layouter.
   */
  default ComponentLayouter getListener() {
    return getCoreLayouter();
  }

  default void setListener(ComponentLayouter core) {
    setCoreLayouter(core);
  }
}
