package app.layout.tree;

import java.util.ArrayList;

import dalrarel.app.base.FlowFlags;
import dalrarel.graph.base.DataProvider;
import dalrarel.graph.base.Edge;
import dalrarel.graph.base.Node;
import dalrarel.graph.base.NodeGroup;
import dalrarel.graph.base.NodeMap;
import layout.LayoutGraph;
import layout.NodeBounds;

/**
 * A layouter that realizes the two sided tree layout.
 */
public class TwoSidedLayouter extends Geom {

  /**
   * Side values read by layoutTree: SIDE_LEFT aligns children to the root's left and top edges,
   * any other value to its right and bottom edges.
   */
  public static final byte SIDE_LEFT = 0;
  public static final byte SIDE_RIGHT = 1;

  private final Placer leftStyle;
  private final Placer rightStyle;
  
  private byte side;

  /**
   * Creates a new two sided layouter instance with the
   * specified matrix.
   */
  public TwoSidedLayouter(Matrix matrix, Placer leftStyle,
      Placer rightStyle) {
    super(matrix);
    this.leftStyle = leftStyle;
    this.rightStyle = rightStyle;
  }
  
  /**
   * Each call returns a new SideArranger bound to the given root; the layout argument is not used.
   */
  public PathBuilder createPath(Geometry layout, LayoutGraph graph, Node root) {
    return new SideArranger(graph, root);
  }

  public void layout(Node root, NodeMap slots) {
    // noop
  }

  /**
   * A root with no edges gets no children placed; the box already stored for it is returned as the
   * result.
   */
  public Geometry.Polyline run(DataProvider boxes, DataProvider subtrees, LayoutGraph graph, Node root,
      byte placement) {
    int flow = Geom.flowFlag;
    if (root.getDegree() == 0) {
      return (Geometry.Polyline) boxes.get(root);
    }
    targetMap = boxes;
    sourceMap = subtrees;
    this.graph = graph;
    visited = new ArrayList();

    // The root's edge values are read once before any union, so every child is aligned to the
    // root's own box and not to the growing combined box.
    Extent root_bounds = getExtent(root);
    double pl = root_bounds.getLeft();
    double pb = root_bounds.getBottom();
    double pll = root_bounds.getLowerLeft();
    double plb = root_bounds.getLowerBottom();
    double pr = root_bounds.getRight();
    double pt = root_bounds.getTop();

    // build the upper tree arcs (the first half of the edges)
    NodeGroup upper = collectUpperHalf(root);
    // index at which the lower half starts
    int start = 0;
    for (int i = 0; i < upper.size(); ++i) {
      Node n = (Node) upper.get(i);
      Extent target = getTargetExtent(n);
      Extent bounds = getExtent(n);
      if (flow != 0) {
        // Casts the byte side to an index: the lower loop then starts at 0 for SIDE_LEFT and at 1
        // for SIDE_RIGHT.
        start = side;
        break;
      }

      if (side == SIDE_LEFT) {
        target.translateX(-bounds.getLeft() + pl);
        target.translateY(-bounds.getTop() + pt);
      } else {
        target.translateX(-bounds.getRight() + pr);
        target.translateY(-bounds.getBottom() + pb);
      }
      root_bounds.union(target);
    }

    // build the lower tree arcs (the second half of the edges)
    NodeGroup lower = collectLowerHalf(root);
    // Without an early stop in the upper loop start stays 0, so every lower child is placed.
    for (int i = start; i < lower.size(); ++i) {
      Node n = (Node) lower.get(i);
      Extent target = getTargetExtent(n);
      Extent bounds = getExtent(n);
      if (flow != 0) {
        return root_bounds.toPolyline();
      }

      if (side == SIDE_LEFT) {
        // The lower half uses the root's lower-left edge for x, where the upper half uses its left
        // edge; the right side likewise uses the lower bottom for y.
        target.translateX(-bounds.getLowerLeft() + pll);
        target.translateY(-bounds.getTop() + pt);
      } else {
        target.translateX(-bounds.getRight() + pr);
        target.translateY(-bounds.getLowerBottom() + plb);
      }
      root_bounds.union(target);
    }
    // we must compute the effective bounding box
    root_bounds.normalize();
    return root_bounds.toPolyline();

  }
  
  protected NodeGroup collectLowerHalf(Node root) {
    int flow = Geom.flowFlag;
    NodeGroup result = new NodeGroup();
    // The lower half takes the larger share: with degree 5 the upper half gets 5 / 2 = 2 nodes and
    // this half gets 5 - 2 = 3.
    int len = root.getDegree() / 2;
    len = root.getDegree() - len;
    int i = 0;
    // Skips the out-edges of the upper half; the list stops early if the node has
    // fewer out-edges than len.
    Edge e = root.getFirstOutEdge();
    for (int k = root.getDegree() / 2; k > 0; k--) {
      e = e.getNextOutEdge();
    }
    for (; e != null && i < len; ++i) {
      result.add(e.opposite(root));
      e = e.getNextOutEdge();
      if (flow != 0) {
        break;
      }
    }
    return result;
  }

  protected NodeGroup collectUpperHalf(Node root) {
    int flow = Geom.flowFlag;
    NodeGroup result = new NodeGroup();
    // Integer division rounds down, so a root of degree 1 gets an empty upper half.
    int len = root.getDegree() / 2;
    int i = 0;
    Edge e = root.getFirstOutEdge();
    for (; e != null && i < len; ++i) {
      result.add(e.opposite(root));
      e = e.getNextOutEdge();
      if (flow != 0) {
        break;
      }
    }
    return result;
  }

  /**
   * Never expected to run in this layouter; calling it always throws.
   */
  protected byte rank(Node root) {
    throw new IllegalArgumentException("Should not reach");
  }
  
  protected Geometry.Polyline placeNode(Node node, byte rootSide) {
    throw new IllegalArgumentException("Should not reach");
  }

  
  public void setSide(byte side) {
    this.side = side;
  }
  
  public byte getSide() {
    return side;
  }
  
  public Placer getRightStyle() {
    return rightStyle;
  }

  
  public Placer getLeftStyle() {
    return leftStyle;
  }
  
  /**
   * Arranger for two-sided trees.
   * This implementation tries to split the root node's
   * adjacent edges into two equal parts.
   */
  private class SideArranger implements PathBuilder {
    private LayoutGraph graph;
    private Node node;
    private Node n1;
    private Node n2;

    SideArranger(LayoutGraph graph, Node node) {
      this.graph = graph;
      this.node = node;
    }
    
    /**
     * Both clones copy the root's location and size, so the subtrees laid out under them start
     * from the root's position; the left clone gets leftStyle and the right clone gets rightStyle.
     */
    public void addSegment(NodeMap placers, NodeMap comparators, NodeMap levels) {
      int flow = Geom.flowFlag;
      NodeBounds bn = graph.getBounds(node);

      // create a clone
      n1 = graph.createNode();
      NodeBounds bn1 = graph.ensureBounds(n1);
      bn1.setLocation(bn.getX(), bn.getY());
      bn1.setSize(bn.getWidth(), bn.getHeight());
      placers.put(n1, leftStyle);

      // create another clone
      n2 = graph.createNode();
      NodeBounds bn2 = graph.ensureBounds(n2);
      bn2.setLocation(bn.getX(), bn.getY());
      bn2.setSize(bn.getWidth(), bn.getHeight());
      placers.put(n2, rightStyle);

      // redirect the first half of the edges to the first clone, the rest to the second
      int half = node.getDegree() / 2;
      boolean completed = true;
      int i = 0;
      Edge e = node.getFirstOutEdge();
      for (; e != null; ++i) {
        // The next edge is read before reroute, because rerouting takes e off this node's out-edge
        // list.
        Edge next = e.getNextOutEdge();
        if (flow != 0) {
          completed = false;
          break;
        }
        if (i < half) {
          graph.reroute(e, e.opposite(node), n1);
        } else {
          graph.reroute(e, e.opposite(node), n2);
        }
        e = next;
      }

      // finally reconnect them with the source
      if (completed) {
        graph.connect(node, n1);
        graph.connect(node, n2);
      }
      // propagate the shared flow flag
      if (FlowFlags.flag != 0) {
        flow++;
        Geom.flowFlag = flow;
      }
    }

    /**
     * Moves the edges back from the clones to the original node. Each clone is removed only after
     * its edge list has been fully walked, so no edge is deleted along with it.
     */
    public void reset() {
      int flow = Geom.flowFlag;
      boolean removeFirst = true;
      Edge e = n1.getFirstOutEdge();
      for (; e != null; ) {
        Edge next = e.getNextOutEdge();
        graph.reroute(e, e.opposite(n1), node);
        e = next;
        if (flow != 0) {
          removeFirst = false;
          break;
        }
      }
      if (removeFirst) {
        graph.removeNode(n1);
      }

      e = n2.getFirstOutEdge();
      for (; e != null; ) {
        Edge next = e.getNextOutEdge();
        graph.reroute(e, e.opposite(n2), node);
        e = next;
        if (flow != 0) {
          return;
        }
      }
      graph.removeNode(n2);
    }
    

  }
  
}
