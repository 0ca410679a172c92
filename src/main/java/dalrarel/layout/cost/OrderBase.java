package dalrarel.layout.cost;

import dalrarel.core.geom.Rectangle2;
import dalrarel.core.geom.SegmentCursor;
import dalrarel.graph.base.Edge;
import dalrarel.graph.base.EdgeMap;
import dalrarel.graph.base.EdgePath;
import dalrarel.graph.base.ElementCursor;
import dalrarel.graph.base.Graph;
import dalrarel.graph.base.Node;
import dalrarel.graph.base.NodeCursor;
import dalrarel.graph.base.NodeGroup;
import dalrarel.graph.base.NodeMap;
import layout.EdgeRealizer;
import layout.GraphEdge;
import layout.LabelPlacement;
import layout.LayoutGraph;

/**
 * The base of label orders. It builds a {@link LayoutItem} per label with the candidates of the
 * label's model and a conflict graph with a node per candidate and an edge between overlapping
 * candidates of different labels, scores the candidates with an {@link EnergyModel}, and applies
 * the candidates that the subclass's {@link #sortedOrder} chooses.
 */
public abstract class OrderBase {
  /** Scales conflict-edge costs: candidate costs lie between 0 and 1, overlaps count far more. */
  private static final double CONFLICT_WEIGHT = 1000;

  /** The conflict graph. */
  Graph graph;
  /** The candidate of each conflict-graph node. */
  NodeMap firstEdges;
  /** The index, in the item array, of the item that owns each conflict-graph node. */
  ItemIndex nodeIndex;
  /** The cost of each conflict edge: the overlap ratio of its two candidates. */
  EdgeMap edgeCost;
  private EnergyModel model;
  private int mode;

  /** Sets the ordering mode: 4 takes the candidates in one sorted pass, any other a greedy heap. */
  public void setMode(int mode) {
    this.mode = mode;
  }

  int mode() {
    return mode;
  }

  /** The factor on conflict-edge costs. */
  double getWeight() {
    // Fixed at 1000, against candidate costs that lie between 0 and 1.
    return CONFLICT_WEIGHT;
  }

  /** The cost of a candidate; a higher cost is a better placement. */
  double getCost(GraphEdge candidate) {
    // Valid only after route has built the model; before that the model is null.
    return model.cost(candidate);
  }

  /** A map from each conflict-graph node to the cost of its candidate. */
  NodeMap createCostMap() {
    // Reads the conflict graph of the current route call, so call it from sortedOrder.
    NodeMap costs = graph.createNodeMap();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      costs.setDouble(nc.current(), getCost((GraphEdge) firstEdges.get(nc.current())));
    }
    return costs;
  }

  /** Chooses at most one conflict-graph node per item. */
  abstract NodeGroup sortedOrder(LayoutItem[] labelItems);

  /**
   * Places labels: each node label (a {@link LabelPlacement}) and edge label (an
   * {@link EdgeRealizer}) gets the parameter and box of its chosen candidate.
   */
  public void route(LayoutGraph layout, EdgePath nodeLabels, EdgePath edgeLabels) {
    // Node labels fill the first slots and edge labels follow; count is each item's array index.
    LayoutItem[] items = new LayoutItem[nodeLabels.size() + edgeLabels.size()];
    int count = 0;
    for (ElementCursor c = nodeLabels.cursor(); c.hasNext(); c.next(), count++) {
      items[count] = new LabelItem(count, (LabelPlacement) c.current());
    }
    for (ElementCursor c = edgeLabels.cursor(); c.hasNext(); c.next(), count++) {
      items[count] = new EdgeItem(count, (EdgeRealizer) c.current());
    }
    int candidates = 0;
    // Each item fills its candidate list here; the total sizes the owner array below.
    for (LayoutItem item : items) {
      item.layout(layout);
      candidates += item.getItems().size();
    }
    // The model needs every item's candidates, so it comes after the layout loop and before
    // distances and overlaps are added.
    model = new EnergyModel(items, layout);
    graph = new Graph();
    firstEdges = graph.createNodeMap();
    edgeCost = graph.createEdgeMap();
    int[] owner = new int[candidates];
    for (int i = 0; i < items.length; i++) {
      for (ElementCursor c = items[i].getItems().cursor(); c.hasNext(); c.next()) {
        GraphEdge candidate = (GraphEdge) c.current();
        Node n = graph.createNode();
        firstEdges.set(n, candidate);
        // Indexed by node index, so node indices must stay below the candidate count.
        owner[n.index()] = i;
        // Only edge labels get distances, one per segment of their own edge's route.
        if (items[i] instanceof EdgeItem) {
          Edge e = layout.getEdge((EdgeRealizer) candidate.getOwner());
          for (SegmentCursor sc = layout.getEdgePoints(e).segments(); sc.hasNext(); sc.advance()) {
            model.addDistance(candidate, e, sc.getSegment());
          }
        }
      }
    }
    nodeIndex = new ItemIndex(owner);
    Node[] nodes = graph.getNodeArray();
    for (int i = 0; i < nodes.length; i++) {
      GraphEdge a = (GraphEdge) firstEdges.get(nodes[i]);
      Rectangle2 ra = a.getBounds();
      // Each unordered pair is tested once, with j above i; this quadratic loop grows fastest with
      // many candidates.
      for (int j = i + 1; j < nodes.length; j++) {
        GraphEdge b = (GraphEdge) firstEdges.get(nodes[j]);
        Rectangle2 rb = b.getBounds();
        // Candidates of one item are alternatives, never conflicts, so they get no edge.
        if (nodeIndex.indexOf(nodes[i]) != nodeIndex.indexOf(nodes[j]) && Rectangle2.overlaps(ra, rb)) {
          edgeCost.setDouble(graph.connect(nodes[i], nodes[j]), GeometryUtil.overlapRatio(ra, rb));
          // Recorded in both directions so each candidate's energy sees the other.
          model.addOverlap(a, nodes[j], rb);
          model.addOverlap(b, nodes[i], ra);
        }
      }
    }
    // The subclass reads graph, firstEdges, nodeIndex and edgeCost, so all must be filled first.
    for (NodeCursor nc = sortedOrder(items).nodes(); nc.ok(); nc.next()) {
      GraphEdge chosen = (GraphEdge) firstEdges.get(nc.current());
      EdgePath choice = new EdgePath();
      choice.add(chosen);
      LayoutItem item = items[nodeIndex.indexOf(nc.current())];
      // The item's candidate list shrinks to the chosen one before apply places it.
      item.setItems(choice);
      item.apply();
      chosen.getOwner().setBox(chosen.getBounds());
    }
  }

  /** The index of the item that owns each conflict-graph node. */
  static final class ItemIndex {
    private final int[] owner;

    ItemIndex(int[] owner) {
      // Keeps the array itself, not a copy.
      this.owner = owner;
    }

    int indexOf(Node node) {
      return owner[node.index()];
    }
  }
}
