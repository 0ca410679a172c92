package layout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import dalrarel.core.geom.Rectangle2;
import dalrarel.graph.base.Edge;
import dalrarel.graph.base.EdgePath;
import dalrarel.graph.base.ElementCursor;
import dalrarel.graph.base.Graph;
import dalrarel.graph.base.Node;
import dalrarel.graph.geom.Offset;
import dalrarel.graph.geom.PointPath;
import dalrarel.graph.geom.Size2D;

/**
 * A graph whose nodes have boxes and whose edges have routes. Node locations are upper-left
 * corners; bends and end points are absolute; ports are offsets from the node centres.
 */
public class LayoutGraph extends Graph {
  /** A plain static flag that nothing sets. */
  public static int guard;

  /**
   * Boxes and routes are made on first access and never removed, so even reading an element adds
   * an entry.
   */
  private final HashMap<Object, Box> boxes = new HashMap<>();
  private final HashMap<Object, Route> routes = new HashMap<>();
  private final HashMap<Object, LabelPlacement[]> nodeLabels = new HashMap<>();
  private final HashMap<Object, EdgeRealizer[]> edgeLabels = new HashMap<>();
  /**
   * Maps each label to the node or edge it was attached to last.
   */
  private final HashMap<Object, Object> labelOwners = new HashMap<>();

  /** The live box of a node. */
  public NodeBounds getNodeBounds(Object node) {
    // An unknown key gets a zero box at the origin, so this never returns null.
    return boxes.computeIfAbsent(node, k -> new Box());
  }

  public NodeBounds getBounds(Node node) {
    return getNodeBounds(node);
  }

  public NodeBounds getNodeLayout(Node node) {
    return getNodeBounds(node);
  }

  public NodeBounds ensureBounds(Node node) {
    return getNodeBounds(node);
  }

  /** A copy of a node's box. */
  public Rectangle2 getBox(Node node) {
    NodeBounds b = getNodeBounds(node);
    // A copy: changing it does not move the node.
    return new Rectangle2(b.getX(), b.getY(), b.getWidth(), b.getHeight());
  }

  public Rectangle2 getNodeRectangle(Node node) {
    return getBox(node);
  }

  public double getX(Node node) {
    return getNodeBounds(node).getX();
  }

  public double getY(Node node) {
    return getNodeBounds(node).getY();
  }

  public double getWidth(Node node) {
    return getNodeBounds(node).getWidth();
  }

  public double getHeight(Node node) {
    return getNodeBounds(node).getHeight();
  }

  public double getCenterX(Node node) {
    // From the corner: x 10 and width 30 give a centre x of 25.
    return getX(node) + getWidth(node) / 2;
  }

  public double getCenterY(Node node) {
    return getY(node) + getHeight(node) / 2;
  }

  public double getNodeX(Node node) {
    return getCenterX(node);
  }

  public double getNodeY(Node node) {
    return getCenterY(node);
  }

  public Offset getCenter(Node node) {
    return new Offset(getCenterX(node), getCenterY(node));
  }

  /** Moves a node so that its centre is at x, y. */
  public void setCenter(Node node, double x, double y) {
    // Keeps the size: centre (50, 40) with size 30 by 20 puts the corner at (35, 30). Set the size
    // first, since a later setSize keeps the corner, not the centre.
    getNodeBounds(node).setLocation(x - getWidth(node) / 2, y - getHeight(node) / 2);
  }

  public void setCenter(Node node, Offset center) {
    setCenter(node, center.x, center.y);
  }

  /**
   * Keeps the upper-left corner, so the centre moves by half the change.
   */
  public void setSize(Node node, double w, double h) {
    getNodeBounds(node).setSize(w, h);
  }

  public void setNodeSize(Node node, Size2D size) {
    setSize(node, size.width, size.height);
  }

  public Size2D getNodeSize(Node node) {
    return new Size2D(getWidth(node), getHeight(node));
  }

  /** Moves a node so that its upper-left corner is at x, y. */
  public void setLocation(Node node, double x, double y) {
    getNodeBounds(node).setLocation(x, y);
  }

  public void setNodeLocation(Node node, Offset location) {
    setLocation(node, location.x, location.y);
  }

  public Offset getNodeLocation(Node node) {
    return new Offset(getX(node), getY(node));
  }

  /** The smallest rectangle that holds every visible node box and edge route. */
  public java.awt.Rectangle getBounds() {
    java.awt.geom.Rectangle2D r = LayoutUtils.graphBounds(this, nodeCursor(), edges());
    // A negative width is answered with an empty rectangle at the origin.
    return r.getWidth() < 0 ? new java.awt.Rectangle() : r.getBounds();
  }

  public java.awt.Rectangle getBoundingBox() {
    return getBounds();
  }

  /** Sets where the edge from the node's parent leaves the parent, relative to its centre. */
  public void setNodeOffset(Node node, Offset offset) {
    // A node without an in-edge stores the port under a null key, which reaches no edge.
    setSourceLabelPoint(node.firstInEdge(), offset);
  }

  /** Sets where the edge enters its target, relative to the target's centre. */
  public void setEdgeOffset(Edge edge, Offset offset) {
    setTargetLabelPoint(edge, offset);
  }

  /** The node's labels; null or empty when it has none. */
  public LabelPlacement[] getLabelPlacements(Object node) {
    return nodeLabels.get(node);
  }

  /** Attaches labels to a node. */
  public void setLabelPlacements(Node node, LabelPlacement... labels) {
    // Replaces the node's label array; a label attached again elsewhere reports its latest owner.
    nodeLabels.put(node, labels);
    for (LabelPlacement l : labels) {
      labelOwners.put(l, node);
    }
  }

  /** The edge's labels; null or empty when it has none. */
  public EdgeRealizer[] getRealizers(Object edge) {
    return edgeLabels.get(edge);
  }

  /** Attaches labels to an edge. */
  public void setRealizers(Edge edge, EdgeRealizer... labels) {
    edgeLabels.put(edge, labels);
    for (EdgeRealizer l : labels) {
      labelOwners.put(l, edge);
    }
  }

  public Node getNode(LabelPlacement label) {
    // Null for a label that was never attached.
    return (Node) labelOwners.get(label);
  }

  public Edge getEdge(EdgeRealizer label) {
    return (Edge) labelOwners.get(label);
  }

  @Override
  protected boolean hasLabels(Edge e) {
    EdgeRealizer[] labels = getRealizers(e);
    // An empty array counts as no labels.
    return labels != null && labels.length > 0;
  }

  /** The live geometry of an edge. */
  public EdgeLayout getEdgeLayout(Edge edge) {
    return route(edge);
  }

  public EdgeLayout getEdgeLayoutOf(Object edge) {
    return route(edge);
  }

  public EdgeLayout getRealizer(Object edge) {
    return route(edge);
  }

  private Route route(Object edge) {
    return routes.computeIfAbsent(edge, k -> new Route());
  }

  /** The absolute source point: the source centre plus the port. */
  public Offset getSourcePoint(Edge e) {
    Offset port = route(e).source;
    // Source centre (25, 10) with port (5, -10) gives (30, 0).
    return new Offset(getCenterX(e.source()) + port.x, getCenterY(e.source()) + port.y);
  }

  /** The absolute target point: the target centre plus the port. */
  public Offset getTargetPoint(Edge e) {
    Offset port = route(e).target;
    return new Offset(getCenterX(e.target()) + port.x, getCenterY(e.target()) + port.y);
  }

  /** Sets the source port from an absolute point. */
  public void setFirstPoint(Edge e, Offset p) {
    // The port is taken against the current centre, so moving the node later moves this end point
    // with it. Place the nodes before setting end points.
    route(e).source = new Offset(p.x - getCenterX(e.source()), p.y - getCenterY(e.source()));
  }

  public void setSourcePoint(Edge e, Offset p) {
    setFirstPoint(e, p);
  }

  /** Sets the target port from an absolute point. */
  public void setLastPoint(Edge e, Offset p) {
    route(e).target = new Offset(p.x - getCenterX(e.target()), p.y - getCenterY(e.target()));
  }

  public void setTargetPoint(Edge e, Offset p) {
    setLastPoint(e, p);
  }

  public void setEndpoints(Edge e, Offset source, Offset target) {
    setFirstPoint(e, source);
    setLastPoint(e, target);
  }

  /** The source port, relative to the source centre. */
  public Offset getSourceOffset(Edge e) {
    return route(e).source;
  }

  public Offset getSourceLabelPoint(Edge e) {
    return getSourceOffset(e);
  }

  /** The target port, relative to the target centre. */
  public Offset getTargetOffset(Edge e) {
    return route(e).target;
  }

  public Offset getTargetLabelPoint(Edge e) {
    return getTargetOffset(e);
  }

  public void setSourceLabelPoint(Edge e, Offset port) {
    route(e).source = port;
  }

  public void setTargetLabelPoint(Edge e, Offset port) {
    route(e).target = port;
  }

  /** A detached copy of the whole route: source point, bends, target point. */
  public EdgePath getPath(Edge e) {
    EdgePath path = new EdgePath();
    path.add(getSourcePoint(e));
    for (Offset p : route(e).bends) {
      path.add(p);
    }
    path.add(getTargetPoint(e));
    return path;
  }

  /** Sets the whole route: the first value is the source point, the last the target point. */
  public void setPath(Edge e, EdgePath path) {
    ArrayList<Offset> points = new ArrayList<>();
    for (ElementCursor c = path.cursor(); c.hasNext(); c.next()) {
      points.add((Offset) c.current());
    }
    Route r = route(e);
    // Bends are cleared even for an empty path; the ports then stay as they were.
    r.bends.clear();
    if (points.isEmpty()) {
      return;
    }
    // A one-point path puts both ends at that point.
    setFirstPoint(e, points.get(0));
    setLastPoint(e, points.get(points.size() - 1));
    // The inner values become bends, stored as absolute points.
    for (int i = 1; i < points.size() - 1; i++) {
      r.bends.add(points.get(i));
    }
  }

  /** Clears the bends and puts both ports at the node centres. */
  public void removePath(Edge e) {
    Route r = route(e);
    r.bends.clear();
    // Zero ports put both ends at the node centres.
    r.source = Offset.ZERO;
    r.target = Offset.ZERO;
  }

  /** The whole route as a polyline. */
  @SuppressWarnings("unchecked")
  public PointPath getEdgePoints(Edge e) {
    Vector v = new Vector();
    v.add(getSourcePoint(e));
    v.addAll(route(e).bends);
    v.add(getTargetPoint(e));
    return new PointPath(v);
  }

  /** The bends only. */
  public PointPath getEdgePath(Edge e) {
    // The bends are copied into a new Vector first, so later changes to the route do not reach it.
    return new PointPath(new Vector<>(route(e).bends));
  }

  public PointPath getBends(Edge e) {
    return getEdgePath(e);
  }

  public PointPath getPointList(Edge e) {
    return getEdgePath(e);
  }

  /** Replaces the bends with a copy of the given points. */
  @SuppressWarnings("unchecked")
  public void setEdgePath(Edge e, PointPath bends) {
    Route r = route(e);
    r.bends.clear();
    // The points are added unchecked; a value that is not an Offset fails only when it is read as
    // one.
    r.bends.addAll(bends.getPoints());
  }

  public void setPointPath(Edge e, PointPath bends) {
    setEdgePath(e, bends);
  }

  /** Replaces the bends with the points of a list. */
  public void setBends(Edge e, EdgePath bends) {
    Route r = route(e);
    r.bends.clear();
    for (ElementCursor c = bends.cursor(); c.hasNext(); c.next()) {
      // Each value is cast to Offset; any other type throws here.
      r.bends.add((Offset) c.current());
    }
  }

  /** Reverses an edge; its ports swap and its bends reverse, so the drawn route stays. */
  @Override
  public void reverseEdge(Edge e) {
    // Swapping after the base reversal lets a second reversal restore ports and bends exactly,
    // which DelegatingLayouter relies on.
    super.reverseEdge(e);
    Route r = route(e);
    Offset s = r.source;
    // The old target port becomes the source port; it stays relative to the same node, which is
    // now the source.
    r.source = r.target;
    r.target = s;
    java.util.Collections.reverse(r.bends);
  }

  /** A node's box. */
  private static final class Box implements NodeBounds {
    double x;
    double y;
    double w;
    double h;

    public double getX() {
      return x;
    }

    public double getY() {
      return y;
    }

    public double getWidth() {
      return w;
    }

    public double getHeight() {
      return h;
    }

    public void setLocation(double x, double y) {
      this.x = x;
      this.y = y;
    }

    public void setSize(double w, double h) {
      this.w = w;
      this.h = h;
    }
  }

  /** An edge's ports and bends. */
  private static final class Route implements EdgeLayout {
    /**
     * Zero ports: a new edge runs between the centres.
     */
    Offset source = Offset.ZERO;
    Offset target = Offset.ZERO;
    final ArrayList<Offset> bends = new ArrayList<>();

    public int size() {
      return bends.size();
    }

    public Offset getBend(int i) {
      return bends.get(i);
    }

    public void setBend(int i, double x, double y) {
      bends.set(i, new Offset(x, y));
    }

    public void addPoint(double x, double y) {
      bends.add(new Offset(x, y));
    }

    public void clearPoints() {
      bends.clear();
    }

    public Offset getSource() {
      return source;
    }

    public void setSource(Offset port) {
      source = port;
    }

    public Offset getTarget() {
      return target;
    }

    public void setTarget(Offset port) {
      target = port;
    }
  }
}
