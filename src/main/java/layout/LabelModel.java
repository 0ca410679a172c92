package layout;

import dalrarel.core.geom.Rectangle2;
import dalrarel.graph.base.EdgePath;
import dalrarel.graph.geom.Offset;
import dalrarel.graph.geom.Size2D;

/** Places a node label around its owner by a model parameter. */
public interface LabelModel {
  Object getDefaultPosition();

  /** The label's upper-left corner for a parameter. */
  Offset calculatePoint(Size2D labelSize, NodeBounds owner, Object param);

  /** The candidate placements, a list of {@link GraphEdge}. */
  EdgePath createPlacements(LabelContext label, NodeBounds owner);

  /** The parameter that places a label nearest the given box. */
  Object findPosition(Rectangle2 labelBox, NodeBounds owner);

  /**
   * Alias of getDefaultPosition.
   */
  default Object getDefaultParameter() {
    return getDefaultPosition();
  }

  /**
   * This alias and computeLocation both forward to calculatePoint.
   */
  default Offset calculatePointAt(Size2D labelSize, NodeBounds owner, Object param) {
    return calculatePoint(labelSize, owner, param);
  }

  default Offset computeLocation(Size2D labelSize, NodeBounds owner, Object param) {
    return calculatePoint(labelSize, owner, param);
  }

  /**
   * Forwards to createPlacements; the items are GraphEdge candidates.
   */
  default EdgePath getCandidates(LabelContext label, NodeBounds owner) {
    return createPlacements(label, owner);
  }
}
