/*
 * Chains component layouters. A graph is accepted only if every appended layouter accepts it, and
 * doLayout runs the layouters in append order on the same graph, so each one sees the previous
 * one's result.
 */
package dalrarel.core.layout;

import java.util.ArrayList;

import layout.ComponentLayouter;
import layout.LayoutGraph;

/** Runs layouters one after another. */
public class LayoutSequence implements ComponentLayouter {
  private final ArrayList<ComponentLayouter> layouters = new ArrayList<>();

  public void append(ComponentLayouter layouter) {
    layouters.add(layouter);
  }

  public boolean canLayout(LayoutGraph graph) {
    for (ComponentLayouter l : layouters) {
      if (!l.canLayout(graph)) {
        return false;
      }
    }
    // With no layouters appended, the sequence accepts any graph and leaves it unchanged.
    return true;
  }

  public void doLayout(LayoutGraph graph) {
    for (ComponentLayouter l : layouters) {
      l.doLayout(graph);
    }
  }
}
