package layout;

import dalrarel.graph.base.DataProvider;
import dalrarel.graph.base.Edge;

/**
 * The side of its target node that an edge attaches to: 1 north (upper), 2 south (lower), 4 east
 * (inner), 8 west (outer), 0 none. A caller stores constraints by registering, on the graph
 * under {@link #KEY}, a provider that maps edges to PortConstraints.
 */
public class PortConstraint {
  /** The graph's data provider key for the edges' constraints. */
  public static final Object KEY = "layout.PortConstraint.KEY";

  private final byte sides;

  /**
   * Private: instances come only from create.
   */
  private PortConstraint(byte sides) {
    this.sides = sides;
  }

  /** A constraint for the given side code; 0 means none. */
  public static PortConstraint create(byte sides) {
    return new PortConstraint(sides);
  }

  /** The constraint stored for the edge, or null. */
  public static PortConstraint of(LayoutGraph graph, Edge edge) {
    DataProvider p = graph.getDataProvider(KEY);
    // Null without a provider under KEY or without an entry; a value of another type throws
    // ClassCastException.
    return p == null ? null : (PortConstraint) p.get(edge);
  }

  public static PortConstraint getPortConstraint(LayoutGraph graph, Edge edge) {
    return of(graph, edge);
  }

  /** The side code: 0, 1, 2, 4 or 8. */
  public int getKind() {
    // create does not check the code, so any byte comes back as given.
    return sides;
  }

  public int getSides() {
    return getKind();
  }

  /**
   * Each side is one bit: a code of 5 reads as both north and east.
   */
  public boolean isNorth() {
    return (sides & 1) != 0;
  }

  public boolean isSouth() {
    return (sides & 2) != 0;
  }

  public boolean isEast() {
    return (sides & 4) != 0;
  }

  public boolean isWest() {
    return (sides & 8) != 0;
  }

  public boolean isUpper() {
    return isNorth();
  }

  public boolean isLower() {
    return isSouth();
  }

  public boolean isInner() {
    return isEast();
  }
}
