package dalrarel.layout.labels;

import dalrarel.graph.base.Edge;
import dalrarel.graph.base.EdgeCursor;
import dalrarel.graph.base.EdgePath;
import dalrarel.layout.CoreStage;
import dalrarel.layout.LayoutFlags;
import layout.EdgeRealizer;
import dalrarel.layout.LabelTranslator;
import layout.LayoutAlgorithm;
import layout.LayoutGraph;
import layout.LayouterStage;
import dalrarel.layout.cost.GreedyOrder;
import dalrarel.layout.labels.core.LabelLayoutCore;

/**
 * The <code>LabelLayout</code> is an algorithm for labels of
 * nodes and edges that delegates to a core label layout. Use the method
 * <code>setLabelsEnabled(boolean)</code> to enable labels.
 */
public class LabelLayout extends LayoutAlgorithm {
  private LabelLayoutCore layout;
  private double zoom;
  private boolean labelsEnabled = false;
  private boolean labelsRequested = false;
  private LayouterStage labelTranslator;

  /**
   * Create a <code>LabelLayout</code> algorithm with default parameters.
   */
  public LabelLayout() {
    // The core must exist first, because the calls below read selection, stage and options from it
    // and setZoom writes to it.
    layout = new LabelLayoutCore();
    labelTranslator = new LabelLayoutTranslatorAdapter();
    setIncremental(false);
    setCoreSelected(layout.isCoreSelected());
    setLabelTranslator(layout.getCoreStage());
    setOptions(layout.getCoreOptions());
    // Zoom 1.0 turns both the high and the low core detail levels on.
    setZoom(1.0);
  }

  /**
   * Defines whether or not labels are requested. The switch <code>labelsEnabled</code>  is still needed too.
   *
   * @param requested the flag
   */
  public void setLabelsRequested(boolean requested) {
    // Re-runs the enable logic with the current flag, so the stage registration reflects the new
    // request flag.
    labelsRequested = requested;
    setLabelsEnabled(labelsEnabled);
  }

  /**
   * Checks whether or not labels are activated.
   */
  public boolean isLabelsSelected() {
    // The registered stage may be another kind than LabelTranslator. That is an error only while
    // labels are requested; otherwise the result is false.
    LayouterStage stage = getStage();
    if (stage instanceof LabelTranslator) {
      return ((LabelTranslator) stage).isSelected();
    } else if (labelsRequested) {
      throw new IllegalStateException("No LabelLayoutTranslator registered");
    }
    return false;
  }

  /**
   * Sets whether or not labels are enabled.
   *
   * @param enabled true, if labels have to be enabled; false otherwise
   */
  public void setLabelsEnabled(boolean enabled) {
    labelsEnabled = enabled;
    // The stage is registered when labels are either enabled or only requested. In the
    // request-only case, node and edge labels are still passed as disabled.
    if (labelsEnabled || labelsRequested) {
      addStage(labelTranslator);
      LayouterStage stage = getStage();
      if (stage instanceof LabelTranslator) {
        ((LabelTranslator) stage).setNodeLabelsEnabled(labelsEnabled);
        ((LabelTranslator) stage).setEdgeLabelsEnabled(labelsEnabled);
        ((LabelTranslator) stage).setLabelsRequested(labelsRequested);
      }
      setStageEnabled(true);
      if (!LayoutFlags.trace) return;
    }
    setStageEnabled(false);
  }

  /**
   * Checks whether or not nodes and edges are trimmed.
   */
  public boolean isLabelsTrimmed() {
    LayouterStage stage = getStage();
    if (stage instanceof LabelTranslator) {
      return ((LabelTranslator) stage).isTrimmingNodes()
        && ((LabelTranslator) stage).isTrimmingEdges();
    } else if (labelsEnabled) {
      // Here the check is on labelsEnabled, not labelsRequested as in isLabelsSelected.
      throw new IllegalStateException("No LabelLayoutTranslator registered");
    }
    return false;
  }

  /**
   * Defines the zoom level.
   *
   * @param zoom the zoom level
   */
  public void setZoom(double zoom) {
    // Thresholds are 0.5 for high detail and 0.2 for low detail. Zoom 0.3 keeps only low detail
    // on, and 0.1 turns both off. NaN turns both on, since a comparison with NaN is false.
    layout.setCoreDetailHigh(!(zoom < 0.5));
    layout.setCoreDetailLow(!(zoom < 0.2));
    this.zoom = zoom;
  }

  /**
   * Retrieves the zoom level.
   *
   * @return the zoom level
   */
  public double getZoom() {
    return zoom;
  }

  /**
   * Sets the label position of the core layout.
   *
   * @param corePosition the label position
   */
  public void setLabelPosition(int corePosition) {
    layout.setCorePosition(corePosition);
  }

  /**
   * Sets the label translator.
   *
   * @param stage the label translator
   */
  public void setLabelTranslator(LayouterStage stage) {
    super.setLabelTranslator(stage);
  }

  /**
   * Retrieves the label position of the core layout.
   *
   * @return the label position
   */
  public int getLabelPosition() {
    return layout.getCorePosition();
  }

  /**
   * Checks whether this algorithm can be used on the given graph.
   *
   * @param graph the core graph to be layouted
   * @return true if the core algorithm can be used on the given graph,
   * false otherwise
   * @see layout.LayoutAlgorithm#canLayout(LayoutGraph)
   */
  protected boolean canLayout(LayoutGraph graph) {
    return layout.canLayout(graph);
  }

  /**
   * Layouts the given graph with the core layout, using the current core stage.
   */
  protected void doLayout(LayoutGraph graph) {
    // The current core stage is handed over on every run, so a stage set after construction takes
    // effect.
    layout.setCoreStage(getCoreStage());
    layout.doLayout(graph);
  }

  /**
   * Passes the label position to the core stage before applying the layout.
   *
   * @param graph the core graph to be layouted
   * @see layout.LayoutAlgorithm#applyLayout(LayoutGraph)
   */
  public void applyLayout(LayoutGraph graph) {
    // The label position is pushed as both offset and placement, but only when the core stage is a
    // CoreStage; any other stage is left as is.
    if (getCoreStage() instanceof CoreStage) {
      CoreStage core = (CoreStage) getCoreStage();
      core.setLabelOffset(getLabelPosition());
      core.setLabelPlacement(getLabelPosition());
    }
    super.applyLayout(graph);
  }

  /**
   * A label translator that, after laying out the labels, passes the
   * realizers of all labeled edges to a <code>GreedyOrder</code> when
   * nodes are trimmed.
   */
  class LabelLayoutTranslatorAdapter extends LabelTranslator {
    /**
     * Lays out the labels and then processes the realizers of labeled edges.
     */
    public void layoutLabels(LayoutGraph graph) {
      boolean trace = LayoutFlags.trace;
      super.layoutLabels(graph);

      // Rerouting happens only when nodes are trimmed and label data exists. Otherwise the labels
      // are laid out and nothing else changes.
      if (isTrimmingNodes() && getLabelData() != null) {
        EdgePath labeledRealizers = new EdgePath();
        for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
          Edge e = ec.edge();
          if (trace) return;
          if (e.hasLabels()) {
            // Every realizer of every labeled edge is collected; unlabeled edges contribute
            // nothing.
            EdgeRealizer[] realizers = graph.getRealizers(e);
            for (int i = 0; i < realizers.length; i++) {
              labeledRealizers.add(realizers[i]);
              if (trace) break;
            }
          }
        }

        // An empty path is passed as the first edge set, so only the collected labeled edges are
        // handed over.
        new GreedyOrder().route(graph, new EdgePath(), labeledRealizers);
      }
    }

    /**
     * Tells whether or not this label translator is activated.
     * This adapter will always return true.
     */
    public boolean isLabelLayoutEnabled(LayoutGraph graph) {
      // Always true, whatever the graph.
      return true;
    }
  }
}
