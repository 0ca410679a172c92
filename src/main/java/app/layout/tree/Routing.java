package app.layout.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;

import dalrarel.graph.base.Edge;
import dalrarel.graph.geom.Offset;
import layout.EdgeLayout;
import layout.LayoutGraph;
import layout.NodeBounds;

/** The pieces that join a {@link Geom} placer's node to its children and to its parent. */
public class Routing {
  /** A fixed point, in a placer's local coordinates, that edges to children leave from. */
  public static class Anchor {
    final Offset point;

    public Anchor(Offset point) {
      this.point = point;
    }

    /** The point's position across. */
    public double getPosition() {
      return point.x;
    }
  }

  /**
   * The edge from a node to a child block. It runs from the anchor, by default the source port, to
   * the block's connector end, with vertical first and last legs; start 1 makes the first leg
   * horizontal, and select(1) draws the edge straight. It is routed when the placer is done.
   */
  public static class Connector {
    private final LayoutGraph graph;
    private final Edge edge;
    private final Block block;
    private final List<Connector> committed;
    private Anchor anchor;
    private int start;
    private int selected;

    Connector(LayoutGraph graph, Edge edge, Block block, List<Connector> committed) {
      this.graph = graph;
      this.edge = edge;
      this.block = block;
      this.committed = committed;
    }

    public void setStart(int i) {
      start = i;
    }

    /** The last leg stays vertical: end choice 0, the only one the placers ask for. */
    public void setEnd(int i) {
    }

    public void select(int i) {
      selected = i;
    }

    public Anchor getAnchor() {
      return new Anchor(from());
    }

    public void setAnchor(Anchor anchor) {
      this.anchor = anchor;
    }

    /** The first bend for start choice i, with the blocks as they are now. */
    public Offset getStart(int i) {
      return bends(i).get(0);
    }

    public void commit() {
      // Only queues the connector; the edge's layout is untouched until route runs.
      committed.add(this);
    }

    private Offset from() {
      if (anchor != null) {
        return anchor.point;
      }
      // The source port is in layout coordinates; an anchor is already local.
      Offset p = graph.getSourcePoint(edge);
      return block.toLocal(p.x, p.y);
    }

    private Offset to() {
      return block.toLocal(block.getConnectorX(), block.getConnectorY());
    }

    private List<Offset> bends(int s) {
      Offset a = from();
      Offset c = to();
      List<Offset> result = new ArrayList<>();
      // For a = (0, 0) and c = (30, 40): start 1 bends once at (30, 0); otherwise at (0, 20) and
      // (30, 20).
      if (s == 1) {
        result.add(new Offset(c.x, a.y));
      } else {
        result.add(new Offset(a.x, (a.y + c.y) / 2));
        result.add(new Offset(c.x, (a.y + c.y) / 2));
      }
      return result;
    }

    /**
     * Start choice 0 from a source above its blocks: down to half a gap below the source, across,
     * and down into the block. Where a node of the outline stands in the way, the route goes down
     * a quarter gap beside the nearest node that leaves it free and in a quarter gap above the
     * child's own outline; the middle route if no such line is free.
     */
    private List<Offset> down(Geometry.Polyline outline) {
      Offset a = from();
      Offset c = to();
      double q = block.gap / 4;
      Geometry.Polyline own = (Geometry.Polyline) block.parts.get(0);
      // Half a gap below the source's box, in the block's local frame.
      double y1 = local(graph.getNodeBounds(edge.source()))[3] + 2 * q;
      // A quarter gap above the child's own outline, which is part 0 of the block.
      double y2 = block.local(own.minX, own.minY, own.maxX, own.maxY)[1] - q;
      List<NodeBounds> nodes = new ArrayList<>();
      outline.collect(nodes, Collections.newSetFromMap(new IdentityHashMap<>()));
      // The child's connector x comes first, so a straight drop wins whenever it is free.
      List<Double> xs = new ArrayList<>(List.of(c.x));
      List<double[]> others = new ArrayList<>();
      for (NodeBounds n : nodes) {
        double[] l = local(n);
        xs.add(l[0] - q);
        xs.add(l[2] + q);
        // Source and target stay out of the test, since every route starts and ends at them.
        if (n != graph.getNodeBounds(edge.source()) && n != graph.getNodeBounds(edge.target())) {
          others.add(l);
        }
      }
      Double best = null;
      for (double x : xs) {
        // Only the descending leg and the leg at y2 are checked against the boxes.
        if ((best == null || Math.abs(x - c.x) < Math.abs(best - c.x)) && free(others, x, y1, x, y2)
            && free(others, x, y2, c.x, y2)) {
          best = x;
        }
      }
      if (best == null) {
        return bends(0);
      }
      List<Offset> result = new ArrayList<>(List.of(new Offset(a.x, y1), new Offset(best, y1)));
      // If the drop at c.x is free, the two bends at y1 suffice and the route runs straight down
      // from there.
      if (best != c.x) {
        result.add(new Offset(best, y2));
        result.add(new Offset(c.x, y2));
      }
      return result;
    }

    /** Whether the leg from (x0, y0) to (x1, y1) keeps a quarter gap from the local boxes. */
    private boolean free(List<double[]> boxes, double x0, double y0, double x1, double y1) {
      double q = block.gap / 4;
      for (double[] l : boxes) {
        // Comparisons are strict, so a leg exactly a quarter gap from a box counts as free: box
        // [0, 0, 10, 10] with q = 5 leaves x = 15 free.
        if (l[0] - q < Math.max(x0, x1) && Math.min(x0, x1) < l[2] + q && l[1] - q < Math.max(y0, y1)
            && Math.min(y0, y1) < l[3] + q) {
          return false;
        }
      }
      return true;
    }

    private double[] local(NodeBounds n) {
      return block.local(n.getX(), n.getY(), n.getX() + n.getWidth(), n.getY() + n.getHeight());
    }

    /** Writes the bends to the edge's layout, which then moves with the outline. */
    void route(Geometry.Polyline outline) {
      List<Offset> points = new ArrayList<>();
      // The anchor, when set, is the first point; without one the list starts with the first bend.
      if (anchor != null) {
        points.add(anchor.point);
      }
      // Selection 1 keeps only the end point, which draws the edge straight.
      if (selected == 0) {
        points.addAll(start == 0 ? down(outline) : bends(start));
      }
      points.add(to());
      EdgeLayout layout = graph.getEdgeLayout(edge);
      // Cleared first, so routing an edge again replaces its bends instead of adding to them.
      layout.clearPoints();
      NodeBounds target = graph.getNodeBounds(edge.target());
      for (Offset local : points) {
        Offset p = block.toWorld(local.x, local.y);
        // Points strictly inside the target's box are dropped; points on its border are kept.
        boolean inside = p.x > target.getX() && p.x < target.getX() + target.getWidth()
            && p.y > target.getY() && p.y < target.getY() + target.getHeight();
        if (!inside) {
          layout.addPoint(p.x, p.y);
        }
      }
      block.addEdgeLayout(layout);
      outline.addEdge(graph, edge);
    }
  }

  /**
   * The port segments of a node's incoming edge. From the node's centre each call adds a leg of the
   * connector path out to a side: index 0 half a gap out of the node's box, index 1 a gap out of
   * the block's, so that it passes the node's children. A corner leg goes south, an inner leg east,
   * an outer leg west and a side leg north (local directions). The last call turns towards the
   * parent, which lies north, east, south or west of the node for the levels 0 to 3 that placers
   * hand down: setHeight, setDepth, setSpan or finish.
   */
  public static class Ports {
    private final Block block;
    private final double[] own;
    private final double[] box;
    private final double step;
    private double x;
    private double y;

    /** Adds the segments to block, from the centre of node. */
    public Ports(Block block, Block node) {
      this.block = block;
      this.own = node.local();
      this.box = block.local();
      // Half a gap: index 0 goes one step past the node's box, index 1 two steps, a full gap, past
      // the block's.
      this.step = block.gap / 2;
      // Legs start at the node's centre; each call changes one coordinate only, so every leg is
      // axis-parallel.
      x = (own[0] + own[2]) / 2;
      y = (own[1] + own[3]) / 2;
    }

    public void enableCorner(int i, boolean on) {
      if (on) {
        // Own box [0, 0, 20, 10] with a gap of 20: from the centre (10, 5), corner 0 goes to (10,
        // 20).
        to(x, side(i)[3] + step * (i + 1));
      }
    }

    public void enableInner(int i, boolean on) {
      if (on) {
        to(side(i)[2] + step * (i + 1), y);
      }
    }

    public void enableOuter(int i, boolean on) {
      if (on) {
        to(side(i)[0] - step * (i + 1), y);
      }
    }

    public void enableSide(int i, boolean on) {
      if (on) {
        to(x, side(i)[1] - step * (i + 1));
      }
    }

    /** Turns north, towards a parent above. */
    public void setHeight(int i) {
      enableSide(i, true);
    }

    /** Turns east. */
    public void setDepth(int i) {
      enableInner(i, true);
    }

    /** Turns south. */
    public void setSpan(int i) {
      enableCorner(i, true);
    }

    /** Turns west. */
    public void finish(int i) {
      enableOuter(i, true);
    }

    private double[] side(int i) {
      return i == 0 ? own : box;
    }

    private void to(double nx, double ny) {
      // A leg of zero length adds no point, so consecutive calls never repeat a point.
      if (nx != x || ny != y) {
        x = nx;
        y = ny;
        // Connector points are kept in layout coordinates.
        Offset p = block.toWorld(nx, ny);
        block.addConnectorPoint(p.x, p.y);
      }
    }
  }
}
