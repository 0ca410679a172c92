package dalrarel.router.ortho;

import dalrarel.graph.base.DataProvider;
import dalrarel.graph.base.Edge;
import dalrarel.graph.base.EdgeCursor;
import dalrarel.graph.base.EdgePath;
import dalrarel.graph.base.Node;
import dalrarel.graph.geom.Offset;
import layout.ComponentLayouter;
import layout.LayoutGraph;
import layout.LayoutStage;

/**
 * Routes edges orthogonally: after its core layouter, if any, has run, each routed edge gets a
 * route of axis-parallel segments from its source node's centre to its target node's centre.
 * In mode 0 every edge is routed; in mode 2 the edges that the provider under
 * {@link ComponentLayouter#ROUTING_KEY} marks keep their routes.
 */
public class OrthogonalEdgeRouter extends LayoutStage {
  /** How far a self-loop runs beside its node. */
  private static final double LOOP_DISTANCE = 10;
  private byte mode;

  public byte getMode() {
    return mode;
  }

  /** Sets the mode: 0 routes every edge, 2 only the edges not marked under the routing key. */
  public void setMode(byte mode) {
    this.mode = mode;
  }

  public boolean canLayout(LayoutGraph graph) {
    return layoutCore(graph);
  }

  public void doLayout(LayoutGraph graph) {
    runSubStages(graph);
    final DataProvider marked = mode == 2 ? graph.getDataProvider(ROUTING_KEY) : null;
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      if (marked == null || !marked.getBool(ec.edge())) {
        routeEdge(graph, ec.edge());
      }
    }
  }

  /**
   * Gives one edge its route: straight when the centres share an x or y, else one bend at the
   * target's x and the source's y. A self-loop runs right, up, left and back down into the node.
   */
  protected void routeEdge(LayoutGraph graph, Edge e) {
    final Node s = e.source();
    final Offset from = graph.getCenter(s);
    final Offset to = graph.getCenter(e.target());
    final EdgePath path = new EdgePath();
    path.add(from);
    if (e.isSelfLoop()) {
      final double right = graph.getX(s) + graph.getWidth(s) + LOOP_DISTANCE;
      final double top = graph.getY(s) - LOOP_DISTANCE;
      path.add(new Offset(right, from.y));
      path.add(new Offset(right, top));
      path.add(new Offset(from.x, top));
    } else if (from.x != to.x && from.y != to.y) {
      path.add(new Offset(to.x, from.y));
    }
    path.add(to);
    graph.setPath(e, path);
  }
}
