package dalrarel.util;

import dalrarel.graph.base.Edge;
import dalrarel.graph.base.Graph;
import dalrarel.graph.util.ChainSequencer;

/** Takes edges out of a graph for a while: each added edge is hidden until {@link #flush()}. */
public class EdgeBatch extends ChainSequencer {
  public EdgeBatch(Graph graph) {
    super(graph);
  }

  /** Hides the edge. */
  public void add(Edge e) {
    // Edges stay hidden until flush, so skipping flush leaves them out of the graph.
    addEdge(e);
  }

  /** Shows the hidden edges again, at the end of the edge sequence. */
  public void flush() {
    unhideAll();
  }
}
