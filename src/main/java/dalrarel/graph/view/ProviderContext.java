package dalrarel.graph.view;

import dalrarel.graph.base.Node;
import layout.LayoutGraph;
import layout.NodeBounds;

/** The realizer of a node on a view graph: the node's box, read and moved through its graph. */
public class ProviderContext {
  private final Node node;

  public ProviderContext(Node node) {
    this.node = node;
  }

  /** The node this realizer belongs to. */
  public Node getNode() {
    return node;
  }

  private NodeBounds box() {
    // The node's owner must be a LayoutGraph; the box is looked up on each call, so values follow
    // the graph.
    return ((LayoutGraph) node.getOwner()).getNodeBounds(node);
  }

  public double getX() {
    return box().getX();
  }

  public double getY() {
    return box().getY();
  }

  public double getWidth() {
    return box().getWidth();
  }

  public double getHeight() {
    return box().getHeight();
  }

  public double getCenterX() {
    // With x 10 and width 30, the center is 25.
    return getX() + getWidth() / 2;
  }

  public double getCenterY() {
    return getY() + getHeight() / 2;
  }

  /** Moves this node only; nodes inside it stay. */
  public void translate(double dx, double dy) {
    box().setLocation(getX() + dx, getY() + dy);
  }

  /** Sets the node's upper-left corner and size. */
  public void setBounds(double x, double y, double w, double h) {
    // Location is set first, then size, so the upper-left corner ends at x, y.
    box().setLocation(x, y);
    box().setSize(w, h);
  }
}
