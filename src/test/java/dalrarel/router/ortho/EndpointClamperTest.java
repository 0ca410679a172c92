/*
 * Checks that EndpointClamper first runs the layouter set as its core, then moves the first and
 * last points of the resulting path onto the boxes of the source and target nodes. The inner bends
 * are left where the core put them.
 */
package dalrarel.router.ortho;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import dalrarel.graph.base.Edge;
import dalrarel.graph.base.EdgePath;
import dalrarel.graph.geom.Offset;
import layout.ComponentLayouter;
import layout.LayoutGraph;
import layout.Routes;

public class EndpointClamperTest {
  @Test
  public void runsItsCoreThenClampsTheEndsOntoTheNodes() {
    final LayoutGraph g = new LayoutGraph();
    final Edge e = g.connect(Routes.node(g, 0, 0, 60, 40), Routes.node(g, 200, 0, 60, 40));
    EndpointClamper clamper = new EndpointClamper();
    clamper.setCoreLayouter(new ComponentLayouter() {
      public boolean canLayout(LayoutGraph graph) {
        return true;
      }

      public void doLayout(LayoutGraph graph) {
        EdgePath p = new EdgePath();
        p.add(new Offset(-20, 50));
        p.add(new Offset(100, 20));
        p.add(new Offset(300, -10));
        graph.setPath(e, p);
      }
    });
    // The source box spans (0,0) to (60,40), so (-20,50) is clamped to (0,40). The target box
    // spans (200,0) to (260,40), so (300,-10) becomes (260,0). The bend (100,20) is not moved.
    clamper.doLayout(g);
    assertEquals(Arrays.asList(new Offset(0, 40), new Offset(100, 20), new Offset(260, 0)),
        g.getEdgePoints(e).getPoints());
  }
}
