package app.layout.tree;

import java.util.ArrayList;
import java.util.List;

import dalrarel.graph.base.DataProvider;
import dalrarel.graph.base.Edge;
import dalrarel.graph.base.Node;
import layout.LayoutGraph;
import layout.PortConstraint;

/**
 * The base of placers that work in an orientation: a {@link Matrix} maps their local coordinates,
 * in which children hang below their parent, to the layout's. A subclass builds a node's subtree as
 * a {@link Block} in placeNode, joins the children with {@link Routing.Connector}s and adds the
 * parent edge's port segments with {@link Routing.Ports}.
 */
public abstract class Geom extends AbstractPlacer {
  /** Plain static flags that nothing sets. */
  public static int flowFlag;
  public static int mode;

  static final double GAP = 20;

  protected final Matrix matrix;
  /** The spacing unit. */
  protected double gap = GAP;
  /** The local downward direction in layout coordinates. */
  protected Point direction;
  /**
   * A linear map with no translation part, so it maps directions and deltas as well as points.
   */
  protected List visited;
  private List<Routing.Connector> connectors = new ArrayList<>();

  protected Geom(Matrix matrix) {
    this.matrix = matrix;
    // SOUTH is the local downward direction, mapped into layout coordinates.
    direction = Point.SOUTH.transform(matrix);
  }

  /** Places root through placeNode, then routes the edges of the connectors committed there. */
  public Geometry.Polyline run(DataProvider t, DataProvider s, LayoutGraph graph, Node root, byte b) {
    // Each run gets a fresh list, so an earlier node's connectors are not routed again.
    // createConnector registers into the list current when it is called.
    connectors = new ArrayList<>();
    Geometry.Polyline result = super.run(t, s, graph, root, b);
    for (Routing.Connector c : connectors) {
      // Routes only after the whole subtree is placed, so the bends follow the final positions.
      c.route(result);
    }
    return result;
  }

  /** The matrix that maps this placer's local coordinates to the layout's. */
  public Matrix getMatrix() {
    return matrix;
  }

  /** The value the pre-pass stores for a level. */
  protected byte levelOf(byte level) {
    return level;
  }

  /** A block of the node's own shape. */
  protected Block createBlock(Node node) {
    return new Block(matrix, createNodePolyline(node), gap);
  }

  /** A block of the placed child's subtree, handed over with its local box from the origin. */
  protected Block blockOf(Node node) {
    Block block = new Block(matrix, getSubtreePolyline(node), gap);
    double[] l = block.local();
    // Moving the block moves the subtree too, because the copy holds the subtree outline as a
    // part. Example: a local box from (35, 10) moves by (-35, -10).
    block.moveLocal(-l[0], -l[1]);
    return block;
  }

  protected Routing.Connector createConnector(Edge edge, Block block) {
    return new Routing.Connector(graph, edge, block, connectors);
  }

  /** The port segments of the node's incoming edge, added to the block. */
  protected Routing.Ports createPorts(Node node, Block block) {
    return new Routing.Ports(block, createBlock(node));
  }

  /** The constraint of the node's incoming edge; never null. */
  protected PortConstraint getPortConstraint(Node node) {
    // Only the first in-edge is read. Without one, or without a stored constraint, the result is a
    // new one of kind 0.
    PortConstraint pc = node.firstInEdge() == null ? null : PortConstraint.of(graph, node.firstInEdge());
    return pc != null ? pc : PortConstraint.create((byte) 0);
  }

  /** The node's own box. */
  protected Extent getExtent(Node node) {
    return new Extent(createNodePolyline(node));
  }

  /** The placed child's subtree box. */
  protected Extent getTargetExtent(Node node) {
    return new Extent(getSubtreePolyline(node));
  }

  /** A linear map from local to layout coordinates: (x, y) goes to (a x + b y, c x + d y). */
  public static class Matrix {
    public static final Matrix DEFAULT = new Matrix(1, 0, 0, 1);
    /**
     * The same instance as DEFAULT.
     */
    public static final Matrix IDENTITY = DEFAULT;

    final double a;
    final double b;
    final double c;
    final double d;

    public Matrix(double a, double b, double c, double d) {
      this.a = a;
      this.b = b;
      this.c = c;
      this.d = d;
    }

    Matrix invert() {
      double det = a * d - b * c;
      // Example: the quarter turn (0, -1, 1, 0) has determinant 1 and inverts to (0, 1, -1, 0).
      return new Matrix(d / det, -b / det, -c / det, a / det);
    }
  }

  /** A point or a direction; the compass points are layout directions, y pointing down. */
  public static class Point {
    public static final Point NORTH = new Point(0, -1);
    public static final Point SOUTH = new Point(0, 1);
    public static final Point WEST = new Point(-1, 0);
    public static final Point EAST = new Point(1, 0);

    private final double x;
    private final double y;

    private Point(double x, double y) {
      this.x = x;
      this.y = y;
    }

    public static Point create(double x, double y) {
      return new Point(x, y);
    }

    public Point transform(Matrix m) {
      return new Point(m.a * x + m.b * y, m.c * x + m.d * y);
    }

    /** The coordinate: 0 for x, 1 for y. */
    public double get(int i) {
      return i == 0 ? x : y;
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof Point && ((Point) o).x == x && ((Point) o).y == y;
    }

    @Override
    public int hashCode() {
      // Adding 0.0 turns -0.0 into 0.0, so points that equals treats as the same also hash alike.
      return Double.hashCode(x + 0.0) * 31 + Double.hashCode(y + 0.0);
    }

    @Override
    public String toString() {
      return "(" + x + ", " + y + ")";
    }
  }
}
