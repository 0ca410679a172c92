/*
 * Runs a layout sequence as one stage: the constructor hands the sequence to the superclass as its
 * core.
 */
package dalrarel.core.layout.runner;

import dalrarel.core.layout.LayoutSequence;
import layout.LayoutGraph;
import layout.LayoutStage;

/** Runs a sequence of layouters as one layouter. */
public class StageRunner extends LayoutStage {
  public StageRunner(LayoutSequence sequence) {
    super(sequence);
  }

  public boolean canLayout(LayoutGraph graph) {
    return layoutCore(graph);
  }

  /**
   * The check and the layout both use inherited methods, so this class adds no logic of its own.
   */
  public void doLayout(LayoutGraph graph) {
    runSubStages(graph);
  }
}
