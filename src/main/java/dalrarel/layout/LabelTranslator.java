package dalrarel.layout;

import dalrarel.core.geom.Rectangle2;
import dalrarel.graph.base.Edge;
import dalrarel.graph.base.EdgeCursor;
import dalrarel.graph.base.EdgePath;
import dalrarel.graph.base.Node;
import dalrarel.graph.base.NodeCursor;
import dalrarel.graph.geom.Offset;
import layout.EdgeRealizer;
import layout.LabelContext;
import layout.LabelPlacement;
import layout.LayoutGraph;
import layout.LayoutStage;

/**
 * The label stage of a layouter: runs its core layouter, if it has one, then collects the labels
 * of the graph and places the enabled ones by their models at their parameters.
 */
public class LabelTranslator extends LayoutStage {
  private boolean nodeLabelsEnabled;
  private boolean edgeLabelsEnabled;
  private boolean labelsRequested;
  private EdgePath labelData;

  public boolean canLayout(LayoutGraph graph) {
    return layoutCore(graph);
  }

  public void doLayout(LayoutGraph graph) {
    runSubStages(graph);
    // Sub stages run first, so labels are placed against the nodes and edges they leave.
    if (isLabelLayoutEnabled(graph)) {
      layoutLabels(graph);
    }
  }

  /** Whether the stage places node or edge labels. */
  public boolean isSelected() {
    // Tells whether any label kind is placed; it is unrelated to view selection.
    return nodeLabelsEnabled || edgeLabelsEnabled;
  }

  public void setNodeLabelsEnabled(boolean enabled) {
    nodeLabelsEnabled = enabled;
  }

  public void setEdgeLabelsEnabled(boolean enabled) {
    edgeLabelsEnabled = enabled;
  }

  /** Whether node labels are placed; the same switch as {@link #setNodeLabelsEnabled}. */
  public void setNodeLabelsPlaced(boolean placed) {
    setNodeLabelsEnabled(placed);
  }

  /** Whether the stage collects the labels even when it places none. */
  public void setLabelsRequested(boolean requested) {
    labelsRequested = requested;
  }

  /** Whether node labels are fitted to their nodes. */
  public boolean isTrimmingNodes() {
    // Trimming follows the same switch as placing node labels.
    return nodeLabelsEnabled;
  }

  /** Whether edge labels are fitted to their edges. */
  public boolean isTrimmingEdges() {
    // Trimming follows the same switch as placing edge labels.
    return edgeLabelsEnabled;
  }

  /** The labels the last run collected, an EdgePath of node and edge labels; null before it. */
  public Object getLabelData() {
    return labelData;
  }

  /** Collects the labels of the graph and places the enabled ones. */
  public void layoutLabels(LayoutGraph graph) {
    // Each run starts a new collection; every label is collected, even of a kind that is not
    // placed.
    labelData = new EdgePath();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node n = nc.current();
      LabelPlacement[] labels = graph.getLabelPlacements(n);
      for (int i = 0; labels != null && i < labels.length; i++) {
        labelData.add(labels[i]);
        if (nodeLabelsEnabled) {
          Object param = labels[i].getPosition();
          // A label with no position uses its model's default, and place stores it, so every
          // placed label leaves with a position.
          param = param != null ? param : labels[i].getLabelModel().getDefaultPosition();
          place(labels[i], labels[i].getLabelModel().calculatePoint(labels[i].getBox(),
              graph.getNodeBounds(n), param), param);
        }
      }
    }
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      EdgeRealizer[] labels = graph.getRealizers(e);
      for (int i = 0; labels != null && i < labels.length; i++) {
        labelData.add(labels[i]);
        if (edgeLabelsEnabled) {
          Object param = labels[i].getPosition();
          param = param != null ? param : labels[i].getLabelModel().getDefaultParameter();
          // An edge label's point comes from the edge layout and the boxes of both end nodes.
          place(labels[i], labels[i].getLabelModel().calculatePoint(labels[i].getBox(), graph.getEdgeLayout(e),
              graph.getNodeBounds(e.source()), graph.getNodeBounds(e.target()), param), param);
        }
      }
    }
  }

  /** Whether {@link #doLayout} runs {@link #layoutLabels}: labels are placed or requested. */
  public boolean isLabelLayoutEnabled(LayoutGraph graph) {
    // True when any label kind is placed or collection was requested.
    return isSelected() || labelsRequested;
  }

  private static void place(LabelContext label, Offset location, Object param) {
    Rectangle2 box = label.getBox();
    // Keeps the label's size; only the location changes, to the computed point.
    label.setBox(new Rectangle2(location.x, location.y, box.width, box.height));
    label.setPosition(param);
  }
}
