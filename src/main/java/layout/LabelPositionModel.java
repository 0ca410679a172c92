/*
 * Computes where a node label goes for a bit-mask of allowed positions and a gap distance, and
 * turns that into candidate placements. createPlacements walks POSITION_VALUES, keeps each bit
 * that is set in the mask, and asks calculatePointAt for the label's top-left point. findPosition
 * builds those candidates for an existing label box and lets PlacementChooser pick one, falling
 * back to getDefaultPosition when there are none. The mask is fixed at construction, while the
 * distance can change later and affects every point computed afterwards.
 */
package layout;

import dalrarel.core.geom.Rectangle2;
import dalrarel.graph.base.EdgePath;
import dalrarel.graph.geom.Offset;
import dalrarel.graph.geom.Size2D;

public class LabelPositionModel implements LabelModel {
  // position constants
  public static final int TOP_LEFT = 0x1;
  public static final int TOP = 0x2;
  public static final int TOP_RIGHT = 0x4;
  public static final int RIGHT = 0x8;
  public static final int BOTTOM_RIGHT = 0x10;
  public static final int BOTTOM = 0x20;
  public static final int BOTTOM_LEFT = 0x40;
  public static final int LEFT = 0x80;
  public static final int CENTER = 0x100;

  /**
   * Bits from here upward, together with CENTER, are the ones createPlacements flags as outer; the
   * eight bits of ALL_INNER (0x1 to 0x80) are flagged inner.
   */
  public static final int ABOVE = 0x200;
  public static final int BELOW = 0x400;
  public static final int OUTER_WEST = 0x800;
  public static final int OUTER_EAST = 0x1000;
  public static final int OUTER_NORTH_EAST = 0x2000;
  public static final int OUTER_SOUTH_WEST = 0x4000;
  public static final int OUTER_NORTH_WEST = 0x8000;
  public static final int OUTER_SOUTH_EAST = 0x10000;

  // value shortcuts
  public static final int LEFT_AND_BOTTOM = TOP_LEFT | BOTTOM;

  /**
   * Default mask of the no-argument constructor; it holds CENTER and the eight bits from ABOVE to
   * OUTER_SOUTH_EAST, and none of the ALL_INNER bits.
   */
  public static final int OUTSIDE_POSITIONS = CENTER | OUTER_EAST | OUTER_WEST
      | ABOVE | BELOW | OUTER_NORTH_EAST | OUTER_NORTH_WEST | OUTER_SOUTH_EAST
      | OUTER_SOUTH_WEST;
  public static final int CORNERS = TOP_LEFT | RIGHT | BOTTOM_RIGHT
      | BOTTOM;
  public static final int SIDES = TOP | TOP_RIGHT | BOTTOM_LEFT | LEFT;
  public static final int ALL_INNER = 0xff;

  /**
   * One boxed value per single bit, in ascending bit order; createPlacements emits candidates in
   * this order, and a mask bit not listed here never yields a candidate.
   */
  static final Integer[] POSITION_VALUES = {
    new Integer(TOP_LEFT), new Integer(TOP), new Integer(TOP_RIGHT),
    new Integer(RIGHT), new Integer(BOTTOM_RIGHT), new Integer(BOTTOM),
    new Integer(BOTTOM_LEFT), new Integer(LEFT), new Integer(CENTER),
    new Integer(ABOVE), new Integer(BELOW), new Integer(OUTER_WEST),
    new Integer(OUTER_EAST), new Integer(OUTER_NORTH_EAST),
    new Integer(OUTER_SOUTH_WEST), new Integer(OUTER_NORTH_WEST),
    new Integer(OUTER_SOUTH_EAST),
    };
  /**
   * Keys returned by getDefaultPosition; they are separate Integer objects from the
   * POSITION_VALUES entries, so they match those entries by equals but not by identity.
   */
  private static final Object CENTER_KEY = new Integer(CENTER);
  private static final Object TOP_RIGHT_KEY = new Integer(TOP_RIGHT);
  private static final Object TOP_LEFT_KEY = new Integer(TOP_LEFT);
  private static final Object RIGHT_KEY = new Integer(RIGHT);
  // the position of the label
  private final int position;
  // the distance between label and node box
  private double distance;

  /**
   * Create a label model instance that allows the positions of
   * {@link #OUTSIDE_POSITIONS} and a default distance of 4.
   */
  public LabelPositionModel() {
    this(OUTSIDE_POSITIONS, 4);
  }

  /*
   * Create a label model instance that instructs to place the label on given
   * position and a default distance of 4.
   *
   * @param positionValue the position of the label relative to the node bounding box
   * @see #getPosition()
   */
  public LabelPositionModel(int positionValue) {
    this(positionValue, 4);
  }

  /**
   * Create a label model instance that instructs to place the label on given
   * position and given distance.
   *
   * @param position the position of the label relative to the node bounding box
   * @param distance the distance to be kept between label and node box
   * @see #getPosition()
   */
  public LabelPositionModel(int position, double distance) {
    this.distance = distance;
    this.position = position;
  }

  public int getPosition() {
    return this.position;
  }

  public double getDistance() {
    return this.distance;
  }

  /**
   * Sets the distance to be kept between label and node box.
   *
   * @param distance the distance to be kept between label and node box
   */
  public void setDistance(final double distance) {
    this.distance = distance;
  }

  /**
   * Checks CENTER, TOP_RIGHT, TOP_LEFT and RIGHT in that order and returns the first one found in
   * the mask, otherwise CENTER; the default mask gives CENTER, and a mask of TOP | RIGHT gives
   * RIGHT.
   */
  public Object getDefaultPosition() {
    if ((position & CENTER) != 0) {
      return CENTER_KEY;
    }
    if ((position & TOP_RIGHT) != 0) {
      return TOP_RIGHT_KEY;
    }
    if ((position & TOP_LEFT) != 0) {
      return TOP_LEFT_KEY;
    }
    if ((position & RIGHT) != 0) {
      return RIGHT_KEY;
    } //else
    return CENTER_KEY;
  }

  /**
   * Expects an Integer; any overlapping bit counts, so a combined value such as LEFT_AND_BOTTOM is
   * enabled when either TOP_LEFT or BOTTOM is in the mask.
   */
  public boolean isPositionEnabled(Object position) {
    int value = ((Integer) position).intValue();
    return (this.position & value) != 0;
  }

  public Offset calculatePoint(Size2D labelSize, NodeBounds box,
                               Object param) {
    // The parameter must be an Integer holding a single position bit; a combined value reaches no
    // case in calculatePointAt and yields NaN coordinates.
    return calculatePointAt(labelSize, box, ((Integer) param).intValue());
  }

  public EdgePath createPlacements(LabelContext labelContext, NodeBounds box) {
    EdgePath result = new EdgePath();

    final Rectangle2 labelBox = labelContext.getBox();
    // The label box itself serves as the size for calculatePointAt, so each candidate uses the
    // label's current width and height.
    for (int i = 0; i < POSITION_VALUES.length; i++) {
      final int currentPosValue = POSITION_VALUES[i].intValue();
      if ((this.position & currentPosValue) != 0) {
        // The fall-through cases all set outer, so it is true exactly for CENTER and the outer
        // bits and stays false for the eight ALL_INNER bits.
        boolean outer = false;
        switch (currentPosValue) {
          case CENTER:
          case ABOVE:
          case BELOW:
          case OUTER_EAST:
          case OUTER_WEST:
          case OUTER_NORTH_EAST:
          case OUTER_NORTH_WEST:
          case OUTER_SOUTH_EAST:
          case OUTER_SOUTH_WEST:
            outer = true;
        }
        Offset point = calculatePointAt(labelBox, box, currentPosValue);
        result.add(new GraphEdge(point, labelBox, POSITION_VALUES[i],
                                 labelContext, outer));
      }
    }
    return result;
  }

  /** Return <code>Offset</code> for given position relative to node. */
  protected Offset calculatePointAt(Size2D labelSize,
                                                    NodeBounds box,
                                                    int positionValue) {
    // NaN stays in place for any value that matches no case, such as zero or a combined mask, so
    // the caller gets Offset(NaN, NaN).
    double x = Double.NaN;
    double y = Double.NaN;
    switch (positionValue) {
      // Centres the label on the node: a 100 by 40 box at (0, 0) with a 20 by 10 label gives (40,
      // 15).
      case CENTER:
        x = box.getX() + (box.getWidth() - labelSize.getWidth()) / 2.0;
        y = box.getY() + (box.getHeight() - labelSize.getHeight()) / 2.0;
        break;
      case LEFT:
        x = box.getX() + box.getWidth() + getDistance();
        y = box.getY() + box.getHeight();
        break;
      // With the same box and label and distance 4 this gives (104, 15), right of the node and
      // vertically centred.
      case RIGHT:
        x = box.getX() + box.getWidth() + getDistance();
        y = box.getY() + (box.getHeight() - labelSize.getHeight()) / 2.0;
        break;
      case TOP:
        x = box.getX() - labelSize.getWidth() - getDistance();
        y = box.getY() - labelSize.getHeight();
        break;
      case BOTTOM:
        x = box.getX() + (box.getWidth() - labelSize.getWidth()) / 2.0;
        y = box.getY() + box.getHeight() + getDistance();
        break;

      case BOTTOM_LEFT:
        x = box.getX() - labelSize.getWidth() - getDistance();
        y = box.getY() + box.getHeight();
        break;
      case TOP_LEFT:
        x = box.getX() + (box.getWidth() - labelSize.getWidth()) / 2.0;
        y = box.getY() - labelSize.getHeight() - getDistance();
        break;

      case TOP_RIGHT:
        x = box.getX() + box.getWidth() + getDistance();
        y = box.getY() - labelSize.getHeight();
        break;
      case BOTTOM_RIGHT:
        x = box.getX() - labelSize.getWidth() - getDistance();
        y = box.getY() + (box.getHeight() - labelSize.getHeight()) / 2.0;
        break;
      // From here on the distance is applied inward from a box edge, so the label's top-left point
      // lies inside the box whenever label plus distance fit; the same example gives (76, 15)
      // here.
      case OUTER_EAST:
        x = box.getX() + (box.getWidth() - labelSize.getWidth()) - getDistance();
        y = box.getY() + (box.getHeight() - labelSize.getHeight()) / 2.0;
        break;
      case OUTER_WEST:
        x = box.getX() + getDistance();
        y = box.getY() + (box.getHeight() - labelSize.getHeight()) / 2.0;
        break;
      case ABOVE:
        x = box.getX() + (box.getWidth() - labelSize.getWidth()) / 2.0;
        y = box.getY() + (box.getHeight() - labelSize.getHeight()) - getDistance();
        break;
      case BELOW:
        x = box.getX() + (box.getWidth() - labelSize.getWidth()) / 2.0;
        y = box.getY() + getDistance();
        break;
      case OUTER_NORTH_WEST:
        x = box.getX() + getDistance();
        y = box.getY() + (box.getHeight() - labelSize.getHeight()) - getDistance();
        break;
      case OUTER_SOUTH_EAST:
        x = box.getX() + (box.getWidth() - labelSize.getWidth()) - getDistance();
        y = box.getY() + (box.getHeight() - labelSize.getHeight()) - getDistance();
        break;
      case OUTER_NORTH_EAST:
        x = box.getX() + getDistance();
        y = box.getY() + getDistance();
        break;
      case OUTER_SOUTH_WEST:
        x = box.getX() + (box.getWidth() - labelSize.getWidth()) - getDistance();
        y = box.getY() + getDistance();
        break;
    }
    return new Offset(x, y);
  }

  /**
   * Wraps the existing label box in a fresh LabelPlacement so createPlacements can compute
   * candidates for it.
   */
  public Object findPosition(Rectangle2 labelBox, NodeBounds nodeBox) {
    // create a label context for labelBox
    LabelPlacement labelContext = new LabelPlacement();
    labelContext.setBox(labelBox);

    EdgePath placements = createPlacements(labelContext, nodeBox);
    // Empty only when the mask has none of the 17 listed bits, for example zero.
    if (placements.isEmpty()) {
      return getDefaultPosition();
    }
    // Hands the candidates and the label box anchor to PlacementChooser.choose and returns the
    // chosen candidate's value.
    GraphEdge p = PlacementChooser.choose(placements, labelBox.getAnchor());
    return p.getValue();
  }
}
