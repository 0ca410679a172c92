package dalrarel.router.ortho;

import dalrarel.core.geom.Rectangle2;
import dalrarel.graph.base.BendNode;
import dalrarel.graph.base.DataProvider;
import dalrarel.graph.base.Edge;
import dalrarel.graph.base.EdgeCursor;
import dalrarel.graph.base.EdgePath;
import dalrarel.graph.base.Node;
import dalrarel.graph.geom.Offset;
import layout.ComponentLayouter;
import layout.LayoutGraph;
import layout.LayoutStage;
import layout.LayouterStage;

/**
 * Routes edges orthogonally: after its core layouter, if any, has run, each routed edge gets a
 * route of axis-parallel segments from its source node's centre to its target node's centre.
 * In mode 0 every edge is routed; in mode 2 the edges that the provider under
 * {@link ComponentLayouter#ROUTING_KEY} marks keep their routes. With a provider under
 * {@link #SELECTED_EDGES_KEY}, only the edges it marks are routed.
 */
public class OrthogonalEdgeRouter extends LayoutStage {
  /** The key of a provider that marks the only edges to route. */
  public static final Object SELECTED_EDGES_KEY = "dalrarel.router.ortho.OrthogonalEdgeRouter.SELECTED_EDGES_KEY";
  private byte mode;
  /** How far self-loops run beside their node, and how far apart the node mover keeps nodes. */
  private double minNodeDistance = 10;
  private boolean useBends = true;
  private boolean routeOnlyNecessary;

  public byte getMode() {
    return mode;
  }

  /** Sets the mode: 0 routes every edge, 2 only the edges not marked under the routing key. */
  public void setMode(byte mode) {
    this.mode = mode;
  }

  public double getMinNodeDistance() {
    return minNodeDistance;
  }

  public void setMinNodeDistance(double minNodeDistance) {
    this.minNodeDistance = minNodeDistance;
  }

  public boolean isUseBends() {
    return useBends;
  }

  /** Without bends, an edge between boxes that face each other is routed straight. */
  public void setUseBends(boolean useBends) {
    this.useBends = useBends;
  }

  public boolean isRouteOnlyNecessary() {
    return routeOnlyNecessary;
  }

  /** Whether edges whose routes are already orthogonal keep them. */
  public void setRouteOnlyNecessary(boolean routeOnlyNecessary) {
    this.routeOnlyNecessary = routeOnlyNecessary;
  }

  /** A layouter that moves nodes apart so that their boxes keep the minimum node distance. */
  public LayouterStage getLayouter() {
    return new NodeMover();
  }

  public boolean canLayout(LayoutGraph graph) {
    return layoutCore(graph);
  }

  public void doLayout(LayoutGraph graph) {
    runSubStages(graph);
    final DataProvider marked = mode == 2 ? graph.getDataProvider(ROUTING_KEY) : null;
    final DataProvider selected = graph.getDataProvider(SELECTED_EDGES_KEY);
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      final Edge e = ec.edge();
      if ((marked == null || !marked.getBool(e)) && (selected == null || selected.getBool(e))
          && !(routeOnlyNecessary && isOrthogonal(graph.getPath(e)))) {
        routeEdge(graph, e);
      }
    }
  }

  private static boolean isOrthogonal(EdgePath path) {
    for (BendNode c = path.head(); c.next() != null; c = c.next()) {
      final Offset p = (Offset) c.value();
      final Offset q = (Offset) c.next().value();
      if (p.x != q.x && p.y != q.y) {
        return false;
      }
    }
    return true;
  }

  /**
   * Gives one edge its route: straight when the centres share an x or y, else one bend at the
   * target's x and the source's y. Without bends, boxes that overlap in x or y are joined by a
   * straight segment in the middle of the overlap. A self-loop runs right, up, left and back down
   * into the node.
   */
  protected void routeEdge(LayoutGraph graph, Edge e) {
    final Node s = e.source();
    Offset from = graph.getCenter(s);
    Offset to = graph.getCenter(e.target());
    if (!useBends && !e.isSelfLoop()) {
      final Rectangle2 a = graph.getBox(s);
      final Rectangle2 b = graph.getBox(e.target());
      final double left = Math.max(a.x, b.x);
      final double right = Math.min(a.x + a.width, b.x + b.width);
      final double top = Math.max(a.y, b.y);
      final double bottom = Math.min(a.y + a.height, b.y + b.height);
      if (left <= right) {
        from = new Offset((left + right) / 2, from.y);
        to = new Offset(from.x, to.y);
      } else if (top <= bottom) {
        from = new Offset(from.x, (top + bottom) / 2);
        to = new Offset(to.x, from.y);
      }
    }
    final EdgePath path = new EdgePath();
    path.add(from);
    if (e.isSelfLoop()) {
      final double right = graph.getX(s) + graph.getWidth(s) + minNodeDistance;
      final double top = graph.getY(s) - minNodeDistance;
      path.add(new Offset(right, from.y));
      path.add(new Offset(right, top));
      path.add(new Offset(from.x, top));
    } else if (from.x != to.x && from.y != to.y) {
      path.add(new Offset(to.x, from.y));
    }
    path.add(to);
    graph.setPath(e, path);
  }

  /** Moves nodes to the right until no two boxes come closer than the minimum node distance. */
  private final class NodeMover extends LayoutStage {
    public boolean canLayout(LayoutGraph graph) {
      return layoutCore(graph);
    }

    public void doLayout(LayoutGraph graph) {
      runSubStages(graph);
      final Node[] nodes = graph.getNodeArray();
      java.util.Arrays.sort(nodes, (a, b) -> Double.compare(graph.getX(a), graph.getX(b)));
      for (int i = 1; i < nodes.length; i++) {
        boolean moved = true;
        while (moved) {
          moved = false;
          for (int j = 0; j < i; j++) {
            final Rectangle2 a = graph.getBox(nodes[j]);
            final Rectangle2 b = graph.getBox(nodes[i]);
            if (b.y < a.y + a.height + minNodeDistance && a.y < b.y + b.height + minNodeDistance
                && b.x < a.x + a.width + minNodeDistance && a.x < b.x + b.width + minNodeDistance) {
              graph.setLocation(nodes[i], a.x + a.width + minNodeDistance, b.y);
              moved = true;
            }
          }
        }
      }
    }
  }
}
