package dalrarel.layout.labels.core;

import dalrarel.core.geom.Segment;
import dalrarel.graph.base.Edge;
import dalrarel.graph.base.EdgeCursor;
import dalrarel.graph.base.EdgePath;
import dalrarel.graph.geom.Offset;
import dalrarel.graph.geom.PointPath;
import dalrarel.layout.CoreStage;
import dalrarel.layout.LabelTranslator;
import layout.EdgeRealizer;
import layout.GraphEdge;
import layout.LayoutGraph;
import layout.LayouterStage;
import layout.PlacementChooser;

/**
 * The label layout engine behind a label layout. It places node labels at low or high detail and
 * edge labels at high detail, each by its model; at a set position (1 near the source, 2 near the
 * target, 4 in the middle) an edge label first takes the candidate of its model nearest that point.
 */
public class LabelLayoutCore {
  /**
   * Both levels start on, so by default node and edge labels are placed.
   */
  private boolean detailHigh = true;
  private boolean detailLow = true;
  private int position;
  private LayouterStage coreStage;

  /** Whether the layouter runs its core stage with this core: always. */
  public boolean isCoreSelected() {
    return true;
  }

  /** The stage the layouter hands over; a {@link CoreStage} carries the label placement. */
  public LayouterStage getCoreStage() {
    return coreStage;
  }

  public void setCoreStage(LayouterStage stage) {
    coreStage = stage;
  }

  /** The options of this core: the core itself holds them. */
  public LabelLayoutCore getCoreOptions() {
    return this;
  }

  public void setCoreDetailHigh(boolean high) {
    detailHigh = high;
  }

  public void setCoreDetailLow(boolean low) {
    detailLow = low;
  }

  public void setCorePosition(int position) {
    this.position = position;
  }

  public int getCorePosition() {
    return position;
  }

  /** Whether the core stage, if any, can lay out the graph. */
  public boolean canLayout(LayoutGraph graph) {
    return coreStage == null || coreStage.canLayout(graph);
  }

  /** Places the labels of the graph for the detail level and position. */
  public void doLayout(LayoutGraph graph) {
    // A CoreStage's placement overrides the set position; with any other stage or none the
    // position holds.
    int placement = coreStage instanceof CoreStage ? ((CoreStage) coreStage).getLabelPlacement() : position;
    // Any other placement skips this pass; the translator below runs either way.
    if (detailHigh && (placement == 1 || placement == 2 || placement == 4)) {
      for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        EdgeRealizer[] labels = graph.getRealizers(e);
        // One anchor per edge, shared by all its labels.
        Offset anchor = placement == 1 ? graph.getSourcePoint(e)
            : placement == 2 ? graph.getTargetPoint(e) : middle(graph, e);
        for (int i = 0; labels != null && i < labels.length; i++) {
          EdgePath candidates = labels[i].getLabelModel().getCandidates(labels[i], graph.getEdgeLayout(e),
              graph.getNodeBounds(e.source()), graph.getNodeBounds(e.target()));
          GraphEdge nearest = PlacementChooser.choose(candidates, anchor);
          // With no candidate the label keeps its current position.
          if (nearest != null) {
            labels[i].setPosition(nearest.getValue());
          }
        }
      }
    }
    LabelTranslator placer = new LabelTranslator();
    // With both levels off, the translator places no labels at all.
    placer.setNodeLabelsEnabled(detailLow || detailHigh);
    placer.setEdgeLabelsEnabled(detailHigh);
    placer.layoutLabels(graph);
  }

  /** The middle of the edge's middle segment. */
  private static Offset middle(LayoutGraph graph, Edge e) {
    PointPath path = graph.getEdgePoints(e);
    // (count - 1) / 2 takes the earlier middle: 1 segment gives 0, 4 give 1, 5 give 2.
    Segment s = path.segment((path.segmentCount() - 1) / 2);
    return Offset.midpoint(s.getStart(), s.getEnd());
  }
}
