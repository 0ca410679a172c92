package layout;

import dalrarel.core.geom.Rectangle2;
import dalrarel.graph.geom.Offset;

/** A label candidate: a location for a label's box with the model parameter that gives it. */
public class GraphEdge {
  /**
   * The location is the box's upper-left corner; the box's own x and y are not used.
   */
  private final Offset location;
  private final Rectangle2 box;
  private final Object param;
  private final LabelContext owner;

  public GraphEdge(Offset location, Rectangle2 box, Object param, LabelContext owner) {
    this.location = location;
    this.box = box;
    this.param = param;
    this.owner = owner;
  }

  /** A candidate that lies outside its owner; the flag does not change the candidate. */
  public GraphEdge(Offset location, Rectangle2 box, Object param, LabelContext owner, boolean outer) {
    // The outer flag is dropped, so this equals a candidate made without it.
    this(location, box, param, owner);
  }

  public LabelContext getOwner() {
    return owner;
  }

  public Offset getLocation() {
    return location;
  }

  /** The box moved to the location. */
  public Rectangle2 getBounds() {
    // A new rectangle on each call; changing it moves neither the box nor the location.
    return new Rectangle2(location.x, location.y, box.width, box.height);
  }

  public double getWidth() {
    return box.width;
  }

  public double getHeight() {
    return box.height;
  }

  public Object getValue() {
    return param;
  }

  /**
   * Both penalties are always zero.
   */
  public double getDistancePenalty() {
    return 0.0;
  }

  public double getOverlapPenalty() {
    return 0.0;
  }

  @Override
  public String toString() {
    return "candidate " + param + " at " + location;
  }
}
