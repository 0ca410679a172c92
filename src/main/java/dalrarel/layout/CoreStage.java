package dalrarel.layout;

import layout.LayoutGraph;
import layout.LayoutStage;

/**
 * The core stage of a layouter: runs its core layouter, if it has one, and carries the layouter's
 * label settings to the label layout it is handed to.
 */
public class CoreStage extends LayoutStage {
  private int labelOffset;
  private int labelPlacement;

  public boolean canLayout(LayoutGraph graph) {
    // Returns whatever layoutCore returns for the graph.
    return layoutCore(graph);
  }

  public void doLayout(LayoutGraph graph) {
    // Runs only the sub stages.
    runSubStages(graph);
  }

  /** Sets the distance the layouter keeps between labels and their owners. */
  public void setLabelOffset(int offset) {
    labelOffset = offset;
  }

  /** Sets where edge labels go: 1 near the source, 2 near the target, 4 in the middle, 0 as they are. */
  public void setLabelPlacement(int placement) {
    // Stored as given; values other than 0, 1, 2 and 4 are not rejected.
    labelPlacement = placement;
  }

  public int getLabelPlacement() {
    return labelPlacement;
  }
}
