package dalrarel.app.layout.support;

import dalrarel.graph.base.DataProvider;
import dalrarel.graph.base.Node;
import layout.LayoutGraph;

/** The nodes a tree layouter leaves out of its tree test: those marked under {@link LayoutKeys#LABELED_EDGES}. */
public class TreeFilter {
  private final DataProvider marks;

  public TreeFilter(LayoutGraph graph) {
    // Null when the graph has no such map.
    marks = graph.getDataProvider(LayoutKeys.LABELED_EDGES);
  }

  /** Whether the graph marks nodes at all. */
  public static boolean appliesTo(LayoutGraph graph) {
    return graph.getDataProvider(LayoutKeys.LABELED_EDGES) != null;
  }

  public boolean accepts(Node node) {
    // Call only where appliesTo holds: without a map, marks is null and this throws a
    // NullPointerException.
    return marks.getBool(node);
  }
}
