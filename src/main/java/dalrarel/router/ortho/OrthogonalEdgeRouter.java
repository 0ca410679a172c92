package dalrarel.router.ortho;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.PriorityQueue;
import java.util.TreeSet;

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
 * route of axis-parallel segments from its source node's centre to its target node's centre
 * that keeps the minimum node distance from the boxes of all other nodes, where such a route exists.
 * In mode 0 every edge is routed; in mode 2 the edges that the provider under
 * {@link ComponentLayouter#ROUTING_KEY} marks keep their routes. With a provider under
 * {@link #SELECTED_EDGES_KEY}, only the edges it marks are routed.
 */
public class OrthogonalEdgeRouter extends LayoutStage {
  /** The key of a provider that marks the only edges to route. */
  public static final Object SELECTED_EDGES_KEY = "dalrarel.router.ortho.OrthogonalEdgeRouter.SELECTED_EDGES_KEY";
  /**
   * Starts at 0, so by default every edge is routed.
   */
  private byte mode;
  /** What one bend costs in the route search, counted as route length. */
  private static final double BEND_COST = 50;
  /**
   * How far routes keep from other nodes, how far self-loops run beside their node, and how far
   * apart the node mover keeps nodes.
   */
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
    // A fresh mover on each call; it reads this router's minimum node distance when it runs.
    return new NodeMover();
  }

  public boolean canLayout(LayoutGraph graph) {
    return layoutCore(graph);
  }

  public void doLayout(LayoutGraph graph) {
    // Sub-stages run first so routes are computed on the final node positions.
    runSubStages(graph);
    // The routing key is looked up only in mode 2; without a provider no edge keeps its route.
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
    boolean moves = false;
    for (BendNode c = path.head(); c.next() != null; c = c.next()) {
      final Offset p = (Offset) c.value();
      final Offset q = (Offset) c.next().value();
      // Exact comparisons: a step off the axis by any rounding counts as diagonal.
      if (p.x != q.x && p.y != q.y) {
        return false;
      }
      moves |= !p.equals(q);
    }
    // a route that stays at one point, as a fresh self-loop's does, is not routed yet
    return moves;
  }

  /**
   * Gives one edge its route: the one {@link #findRoute} finds around the other nodes; where none
   * exists, straight when the centres share an x or y, else one bend at the target's x and the
   * source's y. Without bends, boxes that overlap in x or y are joined from the middle of the
   * overlap, straight where nothing stands between. A self-loop runs right, up, left and back down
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
      // Example: boxes spanning x 0 to 40 and 20 to 60 overlap from 20 to 40, so the edge runs
      // vertically at x 30; an x overlap wins over a y overlap.
      if (left <= right) {
        from = new Offset((left + right) / 2, from.y);
        to = new Offset(from.x, to.y);
      } else if (top <= bottom) {
        from = new Offset(from.x, (top + bottom) / 2);
        to = new Offset(to.x, from.y);
      }
    }
    // Self-loops skip the search, as start and end share one centre.
    final EdgePath found = e.isSelfLoop() ? null : findRoute(graph, e, from, to);
    if (found != null) {
      graph.setPath(e, found);
      return;
    }
    final EdgePath path = new EdgePath();
    path.add(from);
    if (e.isSelfLoop()) {
      // The loop clears the box by the minimum distance on the right and at the top.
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

  /**
   * The route from p to q along the lines through p, q and the sides of the other nodes' boxes
   * grown by the minimum node distance that enters no grown box and costs least: its length plus
   * {@link #BEND_COST} per bend, ties going to a first segment that runs horizontally. Null when
   * there is none. Example: with distance 10, a 20x20 box at (100, 5) between p (15, 15) and q
   * (215, 15) sends the route round it at y 35 or y -5.
   */
  private EdgePath findRoute(LayoutGraph graph, Edge e, Offset p, Offset q) {
    final TreeSet<Double> xSet = new TreeSet<>(Arrays.asList(p.x, q.x));
    final TreeSet<Double> ySet = new TreeSet<>(Arrays.asList(p.y, q.y));
    final ArrayDeque<Rectangle2> grown = new ArrayDeque<>();
    for (Node n : graph.getNodeArray()) {
      // Source and target boxes are left out so the route can leave and enter them from their
      // centres.
      if (n != e.source() && n != e.target()) {
        final Rectangle2 b = graph.getBox(n);
        final double d = minNodeDistance;
        final Rectangle2 g = new Rectangle2(b.x - d, b.y - d, b.width + 2 * d, b.height + 2 * d);
        grown.add(g);
        xSet.addAll(Arrays.asList(g.x, g.x + g.width));
        ySet.addAll(Arrays.asList(g.y, g.y + g.height));
      }
    }
    final double[] xs = xSet.stream().mapToDouble(Double::doubleValue).toArray();
    final double[] ys = ySet.stream().mapToDouble(Double::doubleValue).toArray();
    final int nx = xs.length;
    final int ny = ys.length;
    // blocked[0][i][j]: (xs[i], ys[j]) to (xs[i + 1], ys[j]) runs inside a grown box;
    // blocked[1][i][j]: (xs[i], ys[j]) to (xs[i], ys[j + 1]) does
    final boolean[][][] blocked = new boolean[2][nx][ny];
    for (Rectangle2 g : grown) {
      // The same sums went into the sets, so each search finds an exact index.
      final int i0 = Arrays.binarySearch(xs, g.x);
      final int i1 = Arrays.binarySearch(xs, g.x + g.width);
      final int j0 = Arrays.binarySearch(ys, g.y);
      final int j1 = Arrays.binarySearch(ys, g.y + g.height);
      for (int i = i0; i <= i1; i++) {
        for (int j = j0; j <= j1; j++) {
          // Only steps strictly inside a grown box are blocked; its sides stay open, so routes may
          // run along them.
          blocked[0][i][j] |= i < i1 && j > j0 && j < j1;
          blocked[1][i][j] |= j < j1 && i > i0 && i < i1;
        }
      }
    }
    // a state is a grid point, times 4, plus the direction it was reached in: +x, -x, +y, -y
    final int[] dx = {1, -1, 0, 0};
    // A state's direction is state % 4; direction / 2 picks the blocked layer, 0 horizontal, 1
    // vertical.
    final int[] dy = {0, 0, 1, -1};
    final double[] cost = new double[nx * ny * 4];
    final int[] prev = new int[cost.length];
    Arrays.fill(cost, Double.POSITIVE_INFINITY);
    final int start = (Arrays.binarySearch(xs, p.x) * ny + Arrays.binarySearch(ys, p.y)) * 4;
    // The goal is a grid point, not a state: any arrival direction ends the search.
    final int goal = Arrays.binarySearch(xs, q.x) * ny + Arrays.binarySearch(ys, q.y);
    final PriorityQueue<double[]> queue = new PriorityQueue<>((u, v) -> Double.compare(u[0], v[0]));
    // Seeding all four directions means the first step never pays a bend.
    for (int dir = 0; dir < 4; dir++) {
      // The tiny extra cost makes a vertical first segment lose ties to a horizontal one.
      cost[start + dir] = dir < 2 ? 0 : 1e-9;
      prev[start + dir] = -1;
      queue.add(new double[] {cost[start + dir], start + dir});
    }
    while (!queue.isEmpty()) {
      final double[] top = queue.poll();
      final int state = (int) top[1];
      // Stale queue entries, left behind by later cheaper updates, are skipped.
      if (top[0] > cost[state]) {
        continue;
      }
      // Costs never fall along a step, so the first time the goal is popped its cost is least.
      if (state / 4 == goal) {
        return path(state, prev, xs, ys, ny, p, q);
      }
      final int i = state / 4 / ny;
      final int j = state / 4 % ny;
      for (int dir = 0; dir < 4; dir++) {
        final int i2 = i + dx[dir];
        final int j2 = j + dy[dir];
        if (i2 < 0 || j2 < 0 || i2 >= nx || j2 >= ny
            || blocked[dir / 2][Math.min(i, i2)][Math.min(j, j2)]) {
          continue;
        }
        // Example: with ny 5, grid point (2, 3) reached going +y is state (2 * 5 + 3) * 4 + 2 =
        // 54.
        final int next = (i2 * ny + j2) * 4 + dir;
        final double c = top[0] + Math.abs(xs[i2] - xs[i]) + Math.abs(ys[j2] - ys[j])
            + (dir == state % 4 ? 0 : BEND_COST);
        if (c < cost[next]) {
          cost[next] = c;
          prev[next] = state;
          queue.add(new double[] {c, next});
        }
      }
    }
    // No route avoids the grown boxes; the caller then falls back to a plain route.
    return null;
  }

  /** The route from p over the grid points where the states that lead to last turn, to q. */
  private static EdgePath path(int last, int[] prev, double[] xs, double[] ys, int ny, Offset p,
                               Offset q) {
    final EdgePath path = new EdgePath();
    path.add(q);
    for (int s = last; prev[s] >= 0; s = prev[s]) {
      // A grid point is a bend where the direction changes; the start state is skipped because p
      // is added after the loop.
      if (prev[prev[s]] >= 0 && prev[s] % 4 != s % 4) {
        path.addFirst(new Offset(xs[prev[s] / 4 / ny], ys[prev[s] / 4 % ny]));
      }
    }
    path.addFirst(p);
    return path;
  }

  /** Moves nodes to the right until no two boxes come closer than the minimum node distance. */
  private final class NodeMover extends LayoutStage {
    public boolean canLayout(LayoutGraph graph) {
      return layoutCore(graph);
    }

    public void doLayout(LayoutGraph graph) {
      runSubStages(graph);
      final Node[] nodes = graph.getNodeArray();
      // Sorted by x so each node is checked only against those before it, which never move again.
      java.util.Arrays.sort(nodes, (a, b) -> Double.compare(graph.getX(a), graph.getX(b)));
      for (int i = 1; i < nodes.length; i++) {
        boolean moved = true;
        // Repeats because a push past one node can bring this one close to another.
        while (moved) {
          moved = false;
          for (int j = 0; j < i; j++) {
            final Rectangle2 a = graph.getBox(nodes[j]);
            final Rectangle2 b = graph.getBox(nodes[i]);
            if (b.y < a.y + a.height + minNodeDistance && a.y < b.y + b.height + minNodeDistance
                && b.x < a.x + a.width + minNodeDistance && a.x < b.x + b.width + minNodeDistance) {
              // Only x changes and it grows on every push, so the loop ends; the node lands the
              // minimum distance right of the box it met.
              graph.setLocation(nodes[i], a.x + a.width + minNodeDistance, b.y);
              moved = true;
            }
          }
        }
      }
    }
  }
}
