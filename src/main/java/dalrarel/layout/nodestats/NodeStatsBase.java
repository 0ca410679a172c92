package dalrarel.layout.nodestats;

import java.util.HashSet;
import java.util.Set;

import dalrarel.graph.base.Node;

/** Statistics over a set of nodes inside rectangular bounds. */
public abstract class NodeStatsBase {
  /** The nodes the statistics cover. */
  protected final Set<Node> nodes = new HashSet<>();
  /** The mean x of an empty set: the middle of the bounds. */
  protected double defaultMeanX;
  /** The mean y of an empty set: the middle of the bounds. */
  protected double defaultMeanY;
  private final double minX;
  private final double maxX;
  private final double minY;
  private final double maxY;

  protected NodeStatsBase(double xmin, double xmax, double ymin, double ymax) {
    this.minX = xmin;
    this.maxX = xmax;
    this.minY = ymin;
    this.maxY = ymax;
    // The bounds' midpoint, e.g. x from 0 to 10 gives 5; subclasses may overwrite these fields.
    this.defaultMeanX = (xmin + xmax) / 2;
    this.defaultMeanY = (ymin + ymax) / 2;
  }

  public abstract void addNode(Node n);

  public abstract void removeNode(Node n);

  public double getMinX() {
    return minX;
  }

  public double getMaxX() {
    return maxX;
  }

  public double getMinY() {
    return minY;
  }

  public double getMaxY() {
    return maxY;
  }
}
