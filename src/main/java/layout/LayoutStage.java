package layout;

/** The base of stages: holds the core layouter, which may be null. */
public abstract class LayoutStage implements LayouterStage {
  private ComponentLayouter core;

  public LayoutStage() {
  }

  public LayoutStage(ComponentLayouter core) {
    this.core = core;
  }

  public ComponentLayouter getCoreLayouter() {
    return core;
  }

  public void setCoreLayouter(ComponentLayouter core) {
    this.core = core;
  }

  /** Runs the core layouter, if there is one. */
  protected void runSubStages(LayoutGraph graph) {
    // Without a core this does nothing.
    if (core != null) {
      core.doLayout(graph);
    }
  }

  /** Whether the core layouter, if there is one, can lay out the graph; runs nothing. */
  protected boolean layoutCore(LayoutGraph graph) {
    return core == null || core.canLayout(graph);
  }
}
