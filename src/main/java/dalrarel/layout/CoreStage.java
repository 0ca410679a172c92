package dalrarel.layout;

import layout.LayoutGraph;
import layout.LayoutStage;

/** The core stage of a layouter: runs its core layouter, if it has one. */
public class CoreStage extends LayoutStage {
  public boolean canLayout(LayoutGraph graph) {
    return layoutCore(graph);
  }

  public void doLayout(LayoutGraph graph) {
    runSubStages(graph);
  }
}
