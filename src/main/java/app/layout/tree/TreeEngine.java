package app.layout.tree;

import java.util.Comparator;

import dalrarel.graph.base.Node;
import dalrarel.graph.base.NodeMap;
import layout.LayoutGraph;

/**
 * The plain layered tree layout: the generic engine with one {@link ChildPlacer} for every node, the
 * children side by side below their parent. The root mode puts a node over the start of its
 * children (top), their centre or their end (bottom); gap mode 1 bends the edges once at the
 * parent's level, any other mode runs them across the middle of the gap.
 */
public class TreeEngine extends Geometry {
  private Comparator childComparator;
  private int gapMode;
  private int rootMode;
  private double verticalSpacing = 40;
  private double horizontalSpacing = 20;

  public void setChildComparator(Comparator childComparator) {
    this.childComparator = childComparator;
  }

  public void setGapMode(int gapMode) {
    this.gapMode = gapMode;
  }

  public void setRootMode(int rootMode) {
    this.rootMode = rootMode;
  }

  /** The gap between a node and its children. */
  public void setVerticalSpacing(double verticalSpacing) {
    this.verticalSpacing = verticalSpacing;
  }

  /** The gap between neighbouring subtrees. */
  public void setHorizontalSpacing(double horizontalSpacing) {
    this.horizontalSpacing = horizontalSpacing;
  }

  public void layoutGraph(LayoutGraph graph) {
    // ChildPlacer has no case for PLACEMENT_BOTTOM and centres the node over its children.
    byte placement = rootMode == TreeLayouter.ROOT_ALIGN_CENTER ? ChildPlacer.PLACEMENT_BOTTOM
        : rootMode == TreeLayouter.ROOT_ALIGN_BOTTOM ? ChildPlacer.PLACEMENT_RIGHT : ChildPlacer.PLACEMENT_TOP;
    // One placer instance serves every node, so all share its settings; gap mode 1 passes 2 to it,
    // every other mode 1.
    Placer placer = new ChildPlacer(ChildPlacer.LEFT_ALIGNED, placement, (byte) (gapMode == 1 ? 2 : 1),
        verticalSpacing, horizontalSpacing);
    // Both maps are registered under the keys Geometry reads and removed once the layout has run.
    NodeMap placers = graph.createDataMap();
    NodeMap comparators = graph.createDataMap();
    for (Node n : graph.getNodeArray()) {
      placers.set(n, placer);
      // The same comparator for every node; it may be null.
      comparators.set(n, childComparator);
    }
    graph.setDataProvider(PLACER_KEY, placers);
    graph.setDataProvider(COMPARATOR_KEY, comparators);
    super.layoutGraph(graph);
    graph.removeDataProvider(PLACER_KEY);
    graph.removeDataProvider(COMPARATOR_KEY);
  }
}
