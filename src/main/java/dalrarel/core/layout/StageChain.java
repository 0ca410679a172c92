package dalrarel.core.layout;

import layout.LayouterStage;

/** A chain of stages, run in the order they were added. */
public class StageChain extends LayoutSequence {
  /**
   * Appends after the stages already added, so this one runs last.
   */
  public void add(LayouterStage stage) {
    append(stage);
  }
}
