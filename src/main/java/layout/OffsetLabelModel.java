/*
 * Places a label at a fixed offset from the top-left corner of its owner's box, ignoring the label
 * size, and offers exactly one candidate placement. A single LabelOffset instance, starting at
 * (-20, -20), serves as both the default position and the candidate parameter; setOffset changes
 * it in place, so any object earlier returned by getDefaultPosition changes with it.
 */
package layout;

import dalrarel.core.geom.Rectangle2;
import dalrarel.graph.base.EdgePath;
import dalrarel.graph.geom.Offset;
import dalrarel.graph.geom.Size2D;

public class OffsetLabelModel implements LabelModel {

  LabelOffset offset = new LabelOffset(-20, -20);

  public OffsetLabelModel() {
  }

  public Object getDefaultPosition() {
    return offset;
  }

  public Offset calculatePoint(Size2D labelSize, NodeBounds box,
                               Object param) {
    // The parameter must be a LabelOffset; a box at (100, 50) with the default offset gives (80,
    // 30).
    LabelOffset off = (LabelOffset) param;
    return new Offset(box.getX() + off.offsetX, box.getY() + off.offsetY);
  }

  public static class LabelOffset {
    double offsetX;
    double offsetY;

    public LabelOffset() {
      this.offsetX = this.offsetY = 0;
    }

    public LabelOffset(double x, double y) {
      this.offsetX = x;
      this.offsetY = y;
    }

    public Offset toPoint() {
      return new Offset(offsetX, offsetY);
    }

    public void setOffsetXY(double x, double y) {
      offsetX = x;
      offsetY = y;
    }
  }

  public EdgePath createPlacements(LabelContext labelContext,
          NodeBounds labelOwnerBox) {
    EdgePath result = new EdgePath();
    result.add(new GraphEdge(this.calculatePoint(labelContext.getBox(),
                                                 labelOwnerBox, offset),
                             labelContext.getBox(), offset, labelContext));
    return result;
  }

  public void setOffset(double offsetX, double offsetY) {
    this.offset.setOffsetXY(offsetX, offsetY);
  }

  public Object findPosition(Rectangle2 labelBox,
                             NodeBounds labelOwnerBox) {
    // Inverse of calculatePoint: a label at (80, 30) on an owner at (100, 50) yields a new
    // LabelOffset of (-20, -20).
    Offset labelCorner = new Offset(labelBox.x,
        labelBox.y);
    Offset ownerCorner = new Offset(labelOwnerBox.
        getX(), labelOwnerBox.getY());
    return new LabelOffset(labelCorner.
                      getX() - ownerCorner.getX(),
                      labelCorner.getY() -
                      ownerCorner.getY());
  }
}
