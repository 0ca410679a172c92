/*
 * Runs LabelLayout on the two-labelled edge graph from GreedyOrderTest, with an extra node label
 * on the first node. AboveBelow gives that node label two candidates, centred above or below the
 * node. The tests check which labels are placed at each zoom, and that enabled edge labels end up
 * where GreedyOrder puts them.
 */
package dalrarel.layout.labels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import dalrarel.core.geom.Rectangle2;
import dalrarel.graph.base.EdgePath;
import dalrarel.graph.geom.Offset;
import dalrarel.graph.geom.Size2D;
import dalrarel.layout.cost.GreedyOrderTest;
import layout.EdgeRealizer;
import layout.GraphEdge;
import layout.LabelContext;
import layout.LabelModel;
import layout.LabelPlacement;
import layout.LayoutGraph;
import layout.NodeBounds;
import org.junit.Test;

public class LabelLayoutTest {
  /** Parameter 0 centres the label above its node, 1 below. */
  static class AboveBelow implements LabelModel {
    public Object getDefaultPosition() {
      return 0;
    }

    public Offset calculatePoint(Size2D size, NodeBounds n, Object param) {
      // Centred horizontally; for the 20 x 20 node at the origin and an 8 x 4 label, parameter 0
      // gives (6, -4).
      double y = (Integer) param == 0 ? n.getY() - size.getHeight() : n.getY() + n.getHeight();
      return new Offset(n.getX() + (n.getWidth() - size.getWidth()) / 2, y);
    }

    public EdgePath createPlacements(LabelContext label, NodeBounds n) {
      EdgePath candidates = new EdgePath();
      for (int k = 0; k < 2; k++) {
        candidates.add(new GraphEdge(calculatePoint(label.getBox(), n, k), label.getBox(), k, label));
      }
      return candidates;
    }

    public Object findPosition(Rectangle2 box, NodeBounds n) {
      // Every box maps back to parameter 0.
      return 0;
    }
  }

  private final LayoutGraph graph = GreedyOrderTest.twoLabelledEdge();
  /**
   * Both edge labels start with the box (0, 0, 10, 10) that twoLabelledEdge gives them.
   */
  private final EdgeRealizer[] edgeLabels = graph.getRealizers(graph.getEdgeArray()[0]);
  private final LabelPlacement nodeLabel = new LabelPlacement(new AboveBelow());

  public LabelLayoutTest() {
    nodeLabel.setBox(new Rectangle2(0, 0, 8, 4));
    graph.setLabelPlacements(graph.getNodeArray()[0], nodeLabel);
  }

  @Test
  public void placesLabelsByModelAtDetailLevelAndPosition() {
    LabelLayout layout = new LabelLayout();
    layout.setZoom(0.3);
    layout.setLabelPosition(2);
    layout.applyLayout(graph);
    // Low detail places node labels only.
    assertEquals(new Rectangle2(6, -4, 8, 4), nodeLabel.getBox());
    // Still the starting box that twoLabelledEdge set.
    assertEquals(new Rectangle2(0, 0, 10, 10), edgeLabels[0].getBox());
    layout.setZoom(1);
    layout.applyLayout(graph);
    // High detail places edge labels too, at their candidates nearest the target.
    assertEquals(10, edgeLabels[1].getPosition());
    assertEquals(new Rectangle2(205, -2, 10, 10), edgeLabels[1].getBox());
  }

  @Test
  public void labelStageHandsEdgeLabelsToGreedyOrder() {
    LabelLayout layout = new LabelLayout();
    layout.setLabelPosition(2);
    layout.setLabelsEnabled(true);
    layout.applyLayout(graph);
    // Same outcome as GreedyOrderTest.route: positions 10 and 9, with boxes at x 205..215 and
    // 185..195.
    assertEquals(10, edgeLabels[0].getPosition());
    assertEquals(9, edgeLabels[1].getPosition());
    assertFalse(Rectangle2.overlaps(edgeLabels[0].getBox(), edgeLabels[1].getBox()));
  }
}
