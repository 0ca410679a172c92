/*
 * Tests label placement in the cost package with a hand-made candidate model. Along places a label
 * above the edge at k tenths of the way between the node centres and offers k = 0..10 as
 * candidates. twoLabelledEdge builds the graph that other label tests reuse. The tests run
 * GreedyOrder in two modes, compare EnergyModel costs of two candidates, and check that a
 * LabelItem without a model gets no candidates.
 */
package dalrarel.layout.cost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dalrarel.core.geom.Rectangle2;
import dalrarel.graph.base.Edge;
import dalrarel.graph.base.EdgePath;
import dalrarel.graph.base.Node;
import dalrarel.graph.geom.Offset;
import dalrarel.graph.geom.Size2D;
import layout.EdgeLayout;
import layout.EdgeRealizer;
import layout.EdgeRouter;
import layout.GraphEdge;
import layout.LayoutGraph;
import layout.NodeBounds;
import org.junit.Test;

public class GreedyOrderTest {
  /** Parameter k puts the label 2 above the edge, k tenths of the way from source to target. */
  public static class Along implements EdgeRouter {
    public Object getDefaultParameter() {
      return 0;
    }

    public Offset calculatePoint(Size2D size, EdgeLayout edge, NodeBounds s, NodeBounds t, Object param) {
      // sx is the source centre x; for the nodes of twoLabelledEdge sx = 10 and the target centre
      // is 210.
      double sx = s.getX() + s.getWidth() / 2;
      double x = sx + (Integer) param / 10.0 * (t.getX() + t.getWidth() / 2 - sx);
      // The label is centred on x with its bottom 2 above the source centre: for k = 10 and a 10 x
      // 10 box that gives x = 210 - 5 = 205 and y = 10 - 10 - 2 = -2.
      return new Offset(x - size.getWidth() / 2, s.getY() + s.getHeight() / 2 - size.getHeight() - 2);
    }

    public EdgePath getCandidates(EdgeRealizer label, EdgeLayout edge, NodeBounds s, NodeBounds t) {
      EdgePath candidates = new EdgePath();
      // Eleven candidates, one per tenth including both ends, each carrying its k as the
      // parameter.
      for (int k = 0; k <= 10; k++) {
        Offset at = calculatePoint(label.getBox(), edge, s, t, k);
        candidates.add(new GraphEdge(at, label.getBox(), k, label));
      }
      return candidates;
    }
  }

  /** Nodes at (0,0) and (200,0), 20 wide; an edge between them with two labels that prefer the target. */
  public static LayoutGraph twoLabelledEdge() {
    LayoutGraph g = new LayoutGraph();
    Node a = g.createNode();
    Node b = g.createNode();
    g.setSize(a, 20, 20);
    g.setSize(b, 20, 20);
    g.setLocation(b, 200, 0);
    Edge e = g.connect(a, b);
    EdgeRealizer r1 = new EdgeRealizer(new Along(), 2);
    EdgeRealizer r2 = new EdgeRealizer(new Along(), 2);
    r1.setBox(new Rectangle2(0, 0, 10, 10));
    r2.setBox(new Rectangle2(0, 0, 10, 10));
    g.setRealizers(e, r1, r2);
    return g;
  }

  /**
   * mode is passed straight to GreedyOrder.setMode; the expected result is the same for each mode
   * tried.
   */
  private static void route(int mode) {
    LayoutGraph g = twoLabelledEdge();
    EdgeRealizer[] labels = g.getRealizers(g.getEdgeArray()[0]);
    EdgePath edgeLabels = new EdgePath();
    edgeLabels.add(labels[0]);
    edgeLabels.add(labels[1]);
    GreedyOrder order = new GreedyOrder();
    order.setMode(mode);
    // Only the two edge labels are passed; the first list stays empty.
    order.route(g, new EdgePath(), edgeLabels);
    // Both start at the source, overlapping; the target goes to one, the next best free candidate
    // to the other.
    assertEquals(10, labels[0].getPosition());
    // Candidate 9 is centred at x 190, so its box at 185..195 ends before the box at 205..215
    // chosen for label 0.
    assertEquals(9, labels[1].getPosition());
    assertEquals(new Rectangle2(205, -2, 10, 10), labels[0].getBox());
    assertFalse(Rectangle2.overlaps(labels[0].getBox(), labels[1].getBox()));
  }

  @Test
  public void heapGreedyChoosesFreeCandidatesOfHighestCost() {
    route(0);
  }

  @Test
  public void sortedPassChoosesFreeCandidatesOfHighestCost() {
    route(4);
  }

  @Test
  public void proximityCostFallsWithDistanceFromThePreferredEnd() {
    LayoutGraph g = twoLabelledEdge();
    // layout is run on the item before the energy model is built, and the test then reads
    // candidates 5 and 9 from its items.
    EdgeItem item = new EdgeItem(0, g.getRealizers(g.getEdgeArray()[0])[0]);
    item.layout(g);
    EnergyModel model = new EnergyModel(new LayoutItem[] {item}, g);
    GraphEdge far = (GraphEdge) item.getItems().get(5).value();
    GraphEdge near = (GraphEdge) item.getItems().get(9).value();
    // 95 and 15 apart from the target within the radius of 100.
    assertTrue(model.cost(near) - model.cost(far) > 0.05);
  }

  @Test
  public void unselectedLabelWithoutModelGetsNoCandidates() {
    // A LabelPlacement built without a model has nothing to make candidates from, and layout is
    // expected to leave getItems null.
    LabelItem item = new LabelItem(0, new layout.LabelPlacement());
    item.layout(twoLabelledEdge());
    assertEquals(null, item.getItems());
  }
}
