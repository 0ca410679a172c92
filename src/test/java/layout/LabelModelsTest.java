/*
 * Tests both node label models against one owner box, 100 x 50 at (10,20). LabelPositionModel
 * works with named positions and OffsetLabelModel with an offset from the owner's corner. For each
 * model the test computes a label point, finds a position from a label box, and lists candidate
 * placements.
 */
package layout;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import dalrarel.core.geom.Rectangle2;
import dalrarel.graph.base.EdgePath;
import dalrarel.graph.base.Node;
import dalrarel.graph.geom.Offset;

public class LabelModelsTest {
  private final LayoutGraph g = new LayoutGraph();
  private final NodeBounds owner = owner();

  private NodeBounds owner() {
    Node n = g.createNode();
    g.setSize(n, 100, 50);
    g.setLocation(n, 10, 20);
    return g.getNodeBounds(n);
  }

  @Test
  public void positionModelPlacesFindsAndListsPositions() {
    LabelPositionModel model = new LabelPositionModel();
    Rectangle2 label = new Rectangle2(0, 0, 20, 10);
    assertEquals(LabelPositionModel.CENTER, model.getDefaultPosition());
    assertEquals(LabelPositionModel.TOP_RIGHT, new LabelPositionModel(LabelPositionModel.SIDES).getDefaultPosition());
    // The owner centre (60,45) minus half the 20 x 10 label (10,5) gives the label's corner
    // (50,40).
    assertEquals(new Offset(50, 40), model.calculatePoint(label, owner, LabelPositionModel.CENTER));
    assertEquals(new Offset(50, 56), model.calculatePoint(label, owner, LabelPositionModel.ABOVE));
    LabelPlacement placement = new LabelPlacement(model);
    placement.setBox(label);
    EdgePath candidates = model.createPlacements(placement, owner);
    // The default model lists nine candidates, the first at the CENTER point.
    assertEquals(9, candidates.size());
    assertEquals(new Offset(50, 40), ((GraphEdge) candidates.first()).getLocation());
    // A box one unit off the ABOVE point (50,56) is still found as ABOVE.
    assertEquals(LabelPositionModel.ABOVE, model.findPosition(new Rectangle2(51, 55, 20, 10), owner));
    assertEquals(LabelPositionModel.CENTER, new LabelPositionModel(0).findPosition(label, owner));
  }

  @Test
  public void offsetModelPlacesByTheOffsetFromTheOwnersCorner() {
    OffsetLabelModel model = new OffsetLabelModel();
    Rectangle2 label = new Rectangle2(0, 0, 20, 10);
    assertEquals(new Offset(-10, 0), model.calculatePoint(label, owner, model.getDefaultPosition()));
    Object position = model.findPosition(new Rectangle2(30, 50, 20, 10), owner);
    // The stored offset is the box corner minus the owner corner: (30,50) - (10,20) = (20,30).
    // calculatePoint adds it back to give (30,50).
    assertEquals(new Offset(20, 30), ((OffsetLabelModel.LabelOffset) position).toPoint());
    assertEquals(new Offset(30, 50), model.calculatePoint(label, owner, position));
    model.setOffset(5, 6);
    LabelPlacement placement = new LabelPlacement(model);
    placement.setBox(label);
    EdgePath candidates = model.createPlacements(placement, owner);
    assertEquals(1, candidates.size());
    // After setOffset(5,6) there is a single candidate, at the owner corner (10,20) plus (5,6) =
    // (15,26).
    assertEquals(new Offset(15, 26), ((GraphEdge) candidates.first()).getLocation());
  }
}
