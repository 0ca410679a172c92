package layout;

import dalrarel.layout.CoreStage;
import dalrarel.layout.LabelTranslator;

/**
 * A layouter that runs its own layout step, then its core stage (while the core is selected)
 * wrapped in its label stage (while the stage is enabled).
 */
public abstract class LayoutAlgorithm {
  private LayouterStage coreStage = new CoreStage();
  private LayouterStage stage;
  private boolean coreSelected = true;
  private boolean stageEnabled;
  private boolean incremental;
  private Object options;
  private boolean routing;
  private boolean cloning;
  private boolean fixed;
  private boolean dirty;

  /** Runs the layout on the graph when {@link #canLayout} accepts it. */
  public void applyLayout(LayoutGraph graph) {
    // A refused graph is left untouched: no own step and no stages run.
    if (!canLayout(graph)) {
      return;
    }
    // The own step runs first, so the stages see its result.
    doLayout(graph);
    // With the core deselected, the label stage still runs, with a null core.
    ComponentLayouter run = coreSelected ? coreStage : null;
    if (stageEnabled && stage != null) {
      // The stage's core is replaced on every run, possibly with null.
      stage.setCoreLayouter(run);
      run = stage;
    }
    // Nothing runs after the own step when the core is deselected and the stage is off or unset.
    if (run != null) {
      run.doLayout(graph);
    }
  }

  protected boolean canLayout(LayoutGraph graph) {
    return true;
  }

  /** The layouter's own step, before its stages. */
  protected void doLayout(LayoutGraph graph) {
  }

  /**
   * Runs only the own step, without canLayout and without either stage.
   */
  public void apply(LayoutGraph graph) {
    doLayout(graph);
  }

  public void setCoreSelected(boolean selected) {
    coreSelected = selected;
  }

  /**
   * Inverse of setCoreSelected.
   */
  public void setCoreDisabled(boolean disabled) {
    setCoreSelected(!disabled);
  }

  public LayouterStage getCoreStage() {
    return coreStage;
  }

  public void setCoreStage(LayouterStage coreStage) {
    this.coreStage = coreStage;
  }

  public void setStageEnabled(boolean enabled) {
    stageEnabled = enabled;
  }

  public void setLabelingActive(boolean enabled) {
    setStageEnabled(enabled);
  }

  public void setStageSelected(boolean enabled) {
    setStageEnabled(enabled);
  }

  /** Sets the label stage. */
  public void setLabelTranslator(LayouterStage stage) {
    this.stage = stage;
  }

  public void addStage(LayouterStage stage) {
    setLabelTranslator(stage);
  }

  public LayouterStage getStage() {
    return stage;
  }

  public LabelTranslator getLabelTranslator() {
    // Null when no stage is set; throws ClassCastException when the stage is not a
    // LabelTranslator.
    return (LabelTranslator) getStage();
  }

  public void setIncremental(boolean incremental) {
    this.incremental = incremental;
  }

  public void setOptions(Object options) {
    this.options = options;
  }

  public void setRouting(boolean routing) {
    this.routing = routing;
  }

  public void setCloning(boolean cloning) {
    this.cloning = cloning;
  }

  public void setFixed(boolean fixed) {
    this.fixed = fixed;
  }

  public void setDirty(boolean dirty) {
    this.dirty = dirty;
  }
}
