/*
 * Builds a hub node with three 30 by 30 leaves, each joined to it by an edge, on a canvas shown in
 * a 400 by 300 view. It then starts three layout modules on the same view, one after another, and
 * prints what each leaves behind: node locations after the random layout, each edge's source group
 * after the edge-groups layout, and each edge's path after the organic router.
 */
import dalrarel.core.layout.EdgeGroupKeys;
import dalrarel.graph.base.Edge;
import dalrarel.graph.base.Node;
import dalrarel.graph.geom.Offset;
import dalrarel.graph.view.GraphCanvas;
import dalrarel.graph.view.GraphView;
import dalrarel.layout.EdgeGroupsLayout;
import dalrarel.layout.OrganicEdgeRouter;
import dalrarel.layout.RandomLayout;

/** Does a host's part: builds a graph on a view, starts each layout module once, prints the changes. */
public class ModulesExample {
  public static void main(String[] args) {
    GraphCanvas graph = new GraphCanvas();
    GraphView view = new GraphView(graph);
    view.setSize(400, 300);
    Node hub = graph.createNode();
    graph.setSize(hub, 30, 30);
    for (int i = 0; i < 3; i++) {
      Node n = graph.createNode();
      graph.setSize(n, 30, 30);
      Edge e = graph.connect(hub, n);
      // Sets the label point at the source end of the edge, 15 across from the hub.
      graph.setSourceLabelPoint(e, new Offset(15, 0));
    }
    new RandomLayout().start(view);
    for (Node n : graph.getNodeArray()) {
      System.out.println("random: " + n + " at " + graph.getNodeLocation(n));
    }
    new EdgeGroupsLayout().start(view);
    for (Edge e : graph.getEdgeArray()) {
      // Reads the source group of each edge from the graph's provider under the source-group key,
      // after the edge-groups layout has run.
      System.out.println("edge groups: " + e + " source group "
          + graph.getDataProvider(EdgeGroupKeys.SOURCE_GROUP_KEY).get(e));
    }
    new OrganicEdgeRouter().start(view);
    for (Edge e : graph.getEdgeArray()) {
      System.out.println("organic edge router: " + e + " route " + graph.getPath(e));
    }
  }
}
