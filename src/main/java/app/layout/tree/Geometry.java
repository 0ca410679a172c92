package app.layout.tree;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import dalrarel.app.geom.Range;
import dalrarel.core.geom.Rectangle2;
import dalrarel.core.util.DataMapAdapter;
import dalrarel.graph.base.DataProvider;
import dalrarel.graph.base.Edge;
import dalrarel.graph.base.Node;
import dalrarel.graph.base.NodeMap;
import dalrarel.graph.geom.Offset;
import layout.EdgeLayout;
import layout.EdgeRealizer;
import layout.LabelContext;
import layout.LabelPlacement;
import layout.LayoutGraph;
import layout.NodeBounds;

/**
 * The generic tree engine. It walks the tree below each root (a node without in-edges) and places
 * every node after its children with the {@link Placer} that the graph's provider under
 * {@link #PLACER_KEY} gives it, a {@link ChildPlacer} if none; the trees of a forest end up side by
 * side. A node's out-edges are first sorted with the Comparator under {@link #COMPARATOR_KEY}, else
 * with the placer's own, and the {@link NodePlacer} under {@link #STRATEGY_KEY}, if any, places its
 * children. With node labeling a node's shape holds its labels, with edge labeling the labels of the
 * edges to its children move with its outline; with tree handling off, or a node with two in-edges
 * (as on a cycle below a root), nothing is laid out.
 */
public class Geometry {
  public static final Object PLACER_KEY = "app.layout.tree.Geometry.PLACER_KEY";
  public static final Object COMPARATOR_KEY = "app.layout.tree.Geometry.COMPARATOR_KEY";
  public static final Object STRATEGY_KEY = "app.layout.tree.Geometry.STRATEGY_KEY";

  protected LayoutGraph graph;
  private final Placer defaultPlacer = new ChildPlacer();
  private NodeMap placers;
  private NodeMap levels;
  private NodeMap subtrees;
  private boolean nodeLabeling;
  private boolean edgeLabeling;
  private boolean treeEnabled = true;

  /** Each node's own shape, made afresh from its current bounds. */
  private final DataProvider shapes = new DataMapAdapter() {
    public Object get(Object node) {
      Polyline shape = new Polyline(graph, (Node) node);
      LabelPlacement[] labels = nodeLabeling ? graph.getLabelPlacements(node) : null;
      for (int i = 0; labels != null && i < labels.length; i++) {
        shape.addLabel(labels[i]);
      }
      return shape;
    }
  };

  /** Lays out every tree of the graph; the node boxes move and the edges get bends. */
  public void layoutGraph(LayoutGraph graph) {
    if (!treeEnabled) {
      return;
    }
    this.graph = graph;
    placers = graph.createDataMap();
    levels = graph.createDataMap();
    subtrees = graph.createDataMap();
    NodeMap comparators = graph.createDataMap();
    DataProvider p = graph.getDataProvider(PLACER_KEY);
    DataProvider c = graph.getDataProvider(COMPARATOR_KEY);
    DataProvider s = graph.getDataProvider(STRATEGY_KEY);
    List<Node> order = new ArrayList<>();
    for (Node n : graph.getNodeArray()) {
      placers.set(n, p == null ? null : p.get(n));
      comparators.set(n, c == null ? null : c.get(n));
      if (n.firstInEdge() == null) {
        order.add(n);
      } else if (n.firstInEdge().nextInEdge() != null) {
        // A second in-edge anywhere stops the layout before any node moves.
        return;
      }
    }
    // Copied before order grows into the full top-down list. Nodes on a cycle with no root are
    // never reached and stay where they are.
    List<Node> roots = new ArrayList<>(order);
    // Top-down: each node's helper rewrites the graph, its edges are sorted and its pre-pass runs.
    List<PathBuilder> builders = new ArrayList<>();
    // order grows while it is read, which walks each tree breadth first.
    for (int i = 0; i < order.size(); i++) {
      Node n = order.get(i);
      PathBuilder b = placer(n).createPath(this, graph, n);
      if (b != null) {
        // The maps go to addSegment before this node's comparator, placer and level are read
        // below, so any values it sets there take effect.
        b.addSegment(placers, comparators, levels);
        builders.add(b);
      }
      Comparator cmp = (Comparator) comparators.get(n);
      cmp = cmp != null ? cmp : placer(n).getComparator();
      if (cmp != null) {
        n.sortEdges(cmp);
      }
      Object strategy = s == null ? null : s.get(n);
      if (strategy != null) {
        ((NodePlacer) strategy).placeNodeChildren(graph, n);
      }
      placer(n).layout(n, levels);
      // Children are queued after sorting and the strategy, so they follow the final edge order.
      for (Edge e = n.firstOutEdge(); e != null; e = e.nextOutEdge()) {
        order.add(e.target());
      }
    }
    // Bottom-up: children always come after their parent in order.
    for (int i = order.size() - 1; i >= 0; i--) {
      subtrees.set(order.get(i), computeEdgePath(order.get(i)));
    }
    // The trees of a forest stand side by side.
    for (int i = 1; i < roots.size(); i++) {
      Polyline last = (Polyline) subtrees.get(roots.get(i - 1));
      Polyline tree = (Polyline) subtrees.get(roots.get(i));
      // Example: a previous tree ending at x 100 and a tree starting at 0 move it by 120. Its top
      // is set level with the previous top.
      tree.translate(last.maxX + Geom.GAP - tree.minX, last.minY - tree.minY);
    }
    // Undone in reverse, so the last rewrite of the graph is undone first.
    for (int i = builders.size() - 1; i >= 0; i--) {
      builders.get(i).reset();
    }
  }

  /**
   * Places a node whose children are placed and returns its subtree outline; with edge labeling the
   * labels of the edges to its children move with it.
   */
  protected Polyline computeEdgePath(Node node) {
    Polyline poly = computeEdgePathWithoutLabels(node);
    for (Edge e = node.firstOutEdge(); edgeLabeling && e != null; e = e.nextOutEdge()) {
      EdgeRealizer[] labels = graph.getRealizers(e);
      for (int i = 0; labels != null && i < labels.length; i++) {
        // The labels only move with the outline. The box does not grow to hold them.
        poly.parts.add(labels[i]);
      }
    }
    return poly;
  }

  /** Runs the node's placer; node shapes hold their labels only with node labeling. */
  protected Polyline computeEdgePathWithoutLabels(Node node) {
    Object level = levels.get(node);
    // A node with no stored level gets -1.
    return placer(node).run(shapes, subtrees, graph, node, level == null ? -1 : ((Number) level).byteValue());
  }

  public void setNodeLabeling(boolean nodeLabeling) {
    this.nodeLabeling = nodeLabeling;
  }

  public void setEdgeLabeling(boolean edgeLabeling) {
    this.edgeLabeling = edgeLabeling;
  }

  public void setTreeEnabled(boolean treeEnabled) {
    this.treeEnabled = treeEnabled;
  }

  private Placer placer(Node node) {
    Object p = placers.get(node);
    return p != null ? (Placer) p : defaultPlacer;
  }

  /**
   * The outline of a laid-out subtree: a box in layout coordinates; the connector, where the edge
   * from the parent attaches, with the path of bends that leads from the node to its end; and the
   * parts that move with it: node boxes, edge layouts and merged outlines.
   */
  public static class Polyline {
    double minX;
    double minY;
    double maxX;
    double maxY;
    /** From (x1, y1) to the end (x2, y2). */
    final double[] connector = new double[4];
    /** The connector's bends, from the node outward. */
    final List<double[]> path = new ArrayList<>();
    final List<Object> parts = new ArrayList<>();

    /** The shape of a node: its box, with the connector at its centre. */
    Polyline(LayoutGraph graph, Node node) {
      NodeBounds b = graph.getNodeBounds(node);
      minX = b.getX();
      minY = b.getY();
      maxX = minX + b.getWidth();
      maxY = minY + b.getHeight();
      setConnector(getCenterX(), getCenterY(), getCenterX(), getCenterY());
      parts.add(b);
    }

    /** A copy of the other's box and connector that moves the other along. */
    Polyline(Polyline other) {
      minX = other.minX;
      minY = other.minY;
      maxX = other.maxX;
      maxY = other.maxY;
      System.arraycopy(other.connector, 0, connector, 0, 4);
      for (double[] p : other.path) {
        // Each keeps its own bend arrays. Both this outline and the other are moved, so a shared
        // array would move twice.
        path.add(p.clone());
      }
      parts.add(other);
    }

    public Rectangle2D getBoundingBox() {
      return new Rectangle2D.Double(minX, minY, maxX - minX, maxY - minY);
    }

    public double getMinX() {
      return minX;
    }

    public double getMinY() {
      return minY;
    }

    public double getMaxX() {
      return maxX;
    }

    public double getMaxY() {
      return maxY;
    }

    double getCenterX() {
      return (minX + maxX) / 2;
    }

    double getCenterY() {
      return (minY + maxY) / 2;
    }

    /** A copy of the border on a side: 0 top, 1 right, 2 bottom, 3 left. */
    public Range getBorder(int side) {
      switch (side) {
      case 0:
        return new Range(minX, maxX, minY);
      case 1:
        return new Range(minY, maxY, maxX);
      case 2:
        return new Range(minX, maxX, maxY);
      default:
        return new Range(minY, maxY, minX);
      }
    }

    /** Moves the outline with everything that moves with it, each part once. */
    public void translate(double dx, double dy) {
      Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());
      // Marking this outline first keeps a part that leads back to it from moving it a second
      // time.
      seen.add(this);
      move(dx, dy, seen);
    }

    private void move(double dx, double dy, Set<Object> seen) {
      minX += dx;
      maxX += dx;
      minY += dy;
      maxY += dy;
      for (int i = 0; i < 4; i++) {
        connector[i] += i % 2 == 0 ? dx : dy;
      }
      for (double[] p : path) {
        p[0] += dx;
        p[1] += dy;
      }
      for (Object part : parts) {
        if (!seen.add(part)) {
          continue;
        }
        if (part instanceof Polyline) {
          ((Polyline) part).move(dx, dy, seen);
        } else if (part instanceof NodeBounds) {
          NodeBounds b = (NodeBounds) part;
          b.setLocation(b.getX() + dx, b.getY() + dy);
        } else if (part instanceof LabelContext) {
          Rectangle2 b = ((LabelContext) part).getBox();
          ((LabelContext) part).setBox(new Rectangle2(b.x + dx, b.y + dy, b.width, b.height));
        } else {
          // Any other kind of part must be an EdgeLayout, or the cast fails.
          EdgeLayout layout = (EdgeLayout) part;
          for (int i = 0; i < layout.size(); i++) {
            Offset p = layout.getBend(i);
            layout.setBend(i, p.x + dx, p.y + dy);
          }
        }
      }
    }

    /** Unites the other outline into this one; it then moves with this one. */
    public void merge(Polyline other) {
      include(other.minX, other.minY);
      include(other.maxX, other.maxY);
      parts.add(other);
    }

    void include(double x, double y) {
      minX = Math.min(minX, x);
      minY = Math.min(minY, y);
      maxX = Math.max(maxX, x);
      maxY = Math.max(maxY, y);
    }

    /** Grows the outline to hold the label, which then moves with it. */
    public void addLabel(LabelContext label) {
      Rectangle2 b = label.getBox();
      include(b.x, b.y);
      include(b.x + b.width, b.y + b.height);
      parts.add(label);
    }

    /** Adds the node boxes that move with this outline to out. */
    void collect(List<NodeBounds> out, Set<Object> seen) {
      for (Object part : parts) {
        if (seen.add(part)) {
          if (part instanceof Polyline) {
            ((Polyline) part).collect(out, seen);
          } else if (part instanceof NodeBounds) {
            out.add((NodeBounds) part);
          }
        }
      }
    }

    public void setConnector(double x1, double y1, double x2, double y2) {
      connector[0] = x1;
      connector[1] = y1;
      connector[2] = x2;
      connector[3] = y2;
    }

    /** The connector's end, where the edge from the parent arrives. */
    public double getConnectorX() {
      return connector[2];
    }

    public double getConnectorY() {
      return connector[3];
    }

    /** Appends a bend to the connector path; the connector then ends there. */
    public void addConnectorPoint(double x, double y) {
      path.add(new double[] {x, y});
      // The old end becomes the start. Example: (5, 5) to (5, 5), then adding (5, 30), gives (5,
      // 5) to (5, 30).
      setConnector(getConnectorX(), getConnectorY(), x, y);
    }

    /** Closes the connector path: the outline grows to hold its bends. */
    public void finishConnector() {
      for (double[] p : path) {
        include(p[0], p[1]);
      }
    }

    /** Registers the edge so that its bends move with this outline. */
    public void addEdge(LayoutGraph graph, Edge edge) {
      parts.add(graph.getEdgeLayout(edge));
    }

    /**
     * Appends the connector path, outermost bend first, to the bends of the incoming edge's layout,
     * which then move with this outline.
     */
    public void addEdgeLayout(EdgeLayout layout) {
      for (int i = path.size() - 1; i >= 0; i--) {
        double[] p = path.get(i);
        Offset last = layout.size() == 0 ? null : layout.getBend(layout.size() - 1);
        // Skips a bend equal to the layout's last one, so the joint is not doubled.
        if (last == null || last.x != p[0] || last.y != p[1]) {
          layout.addPoint(p[0], p[1]);
        }
      }
      parts.add(layout);
    }
  }
}
