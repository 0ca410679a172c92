package dalrarel.layout;

import layout.LayoutGraph;
import layout.LayoutStage;

/** The label stage of a layouter: runs its core layouter, if it has one. */
public class LabelTranslator extends LayoutStage {
  public boolean canLayout(LayoutGraph graph) {
    return layoutCore(graph);
  }

  public void doLayout(LayoutGraph graph) {
    runSubStages(graph);
  }
}
