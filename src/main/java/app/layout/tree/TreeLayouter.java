/*
 * Lays out graphs that are trees. checkTree first hides the nodes the TreeFilter accepts, tests
 * the rest for a single-rooted tree, and then restores them. layoutGraph throws if that test
 * fails. Otherwise it takes one of two paths. The plain path runs a TreeEngine followed by a
 * PostProcessStage. The labeled path is taken when any label-related setting differs from its
 * default or an edge is marked labeled. It registers per-node data maps holding a placement spec,
 * a child comparator and a placement strategy, runs a TreeEdgeRouter that reads them, and then
 * removes the maps.
 */
package app.layout.tree;

import java.util.Arrays;
import java.util.Comparator;

import dalrarel.centrality.Centrality;
import dalrarel.core.base.DataMap;
import dalrarel.graph.base.Edge;
import dalrarel.graph.base.Node;
import dalrarel.graph.base.NodeCursor;
import dalrarel.graph.base.NodeMap;
import dalrarel.graph.base.GraphException;
import dalrarel.graph.geom.Offset;
import layout.ComponentLayouter;
import layout.LayoutAlgorithm;
import dalrarel.layout.LabelTranslator;
import dalrarel.core.layout.PostProcessStage;
import layout.LayoutGraph;
import dalrarel.app.layout.support.LayoutKeys;
import dalrarel.app.layout.support.TreeFilter;
import dalrarel.graph.util.ChainSequencer;

/**
 * Lays out graphs that are trees.
 * The graph has to be a tree, otherwise a {@link GraphException} is thrown.
 */
public class TreeLayouter extends LayoutAlgorithm implements ComponentLayouter {
  /**
   * configureTree maps ROOT_ALIGN_BOTTOM to SpreadPlacementStrategy and ROOT_ALIGN_CENTER to
   * StackPlacementStrategy. ROOT_ALIGN_TOP, like any other value, leaves the strategy null.
   * runTreeLayout hands the raw mode to TreeEngine.
   */
  public static final int ROOT_ALIGN_TOP = 0;
  public static final int ROOT_ALIGN_CENTER = 1;
  public static final int ROOT_ALIGN_BOTTOM = 2;

  public static final int EDGE_STYLE_STRAIGHT = 0;
  public static final int EDGE_STYLE_ORTHOGONAL = 1;

  /**
   * These defaults also act as markers: needsLabelLayout compares the current values to them with
   * exact inequality, so any other value sends the layout through the labeled path.
   */
  static final double DEFAULT_OFFSET_RATIO = 0.3;
  static final double DEFAULT_SPACING_RATIO = 0.5;

  private Comparator childComparator = new NodeOrderComparator();

  private int rootMode;
  private int gapMode;
  private boolean treeEnabled = true;
  private double horizontalSpacing = 20.0;
  private double verticalSpacing = 40.0;
  private boolean edgeLabeling;
  private boolean nodeLabeling;
  private double labelOffset = DEFAULT_OFFSET_RATIO;
  private double labelWeight = DEFAULT_SPACING_RATIO;
  /**
   * needsLabelLayout checks this by reference against Geom.Matrix.DEFAULT, so an equal but
   * distinct matrix still counts as changed.
   */
  private Geom.Matrix placementBounds = Geom.Matrix.DEFAULT;

  /**
   * Creates a new instance of TreeLayouter
   */
  public TreeLayouter() {
    // treeEnabled starts true, so the core layouter starts enabled; setTreeEnabled keeps the two
    // in step.
    setCoreDisabled(!treeEnabled);
  }

  /**
   * Checks whether the specified graph is considered a tree.
   * This method uses {@link Centrality#isTree}
   * and also with respect to this layouter's tree definiton
   * {@link TreeFilter}. A node with more than one parent is refused.
   * @param graph the graph to check
   * @return true if this instance considers the given graph
   * a tree, false otherwise
   */
  public boolean checkTree(LayoutGraph graph) {
    int flow = Geom.flowFlag;
    boolean isTree;
    ChainSequencer remover = null;

    // Leaving this block with break check skips the Centrality test, so isTree is then only the
    // filter's verdict on the first node.
    check: {
      if (treeEnabled && TreeFilter.appliesTo(graph)) {
        // Accepted nodes are removed only for the duration of the test; the restore below puts
        // them back even when the block is left early, so the graph is unchanged afterwards.
        remover = new ChainSequencer(graph);
        TreeFilter tf = new TreeFilter(graph);
        for (NodeCursor nc = graph.nodeCursor(); nc.hasCurrent(); nc.next()) {
          Node n = nc.current();
          boolean accepted = tf.accepts(n);
          // When Geom.flowFlag is nonzero, only the first node is examined.
          if (flow != 0) {
            isTree = accepted;
            break check;
          }
          if (accepted) {
            remover.remove(n);
          }
        }
      }
      // isTree ignores directions; over its n - 1 edges, one node without in-edges leaves each
      // other node exactly one parent.
      isTree = Centrality.isTree(graph)
          && Arrays.stream(graph.getNodeArray()).filter(n -> n.firstInEdge() == null).count() == 1;
    }

    // remover stays null when tree handling is off or the filter does not apply, because nothing
    // was removed in that case.
    if (remover != null) {
      remover.restore();
    }
    return isTree;
  }

  /**
   * Returns whether the tree handling is enabled.
   */
  public boolean isTreeEnabled() {
    return treeEnabled;
  }

  /**
   * Specifies whether the tree handling is enabled; the core
   * layouter is disabled otherwise.
   */
  public void setTreeEnabled(boolean enabled) {
    // The assignment inside the expression stores the flag and disables the core layouter exactly
    // when tree handling is turned off.
    setCoreDisabled(!(treeEnabled = enabled));
  }

  /**
   * This performs the full check, including the temporary removal and restore of filtered nodes.
   */
  public boolean canLayout(LayoutGraph graph) {
    return checkTree(graph);
  }

  /** Runs {@link #layoutGraph}, so that stages can drive this layouter. */
  public void doLayout(LayoutGraph graph) {
    layoutGraph(graph);
  }

  public void layoutGraph(LayoutGraph graph) {
    // The check comes first, so a graph that is not a tree is rejected before any data map is
    // created.
    if (!checkTree(graph)) {
      throw new GraphException("Graph is not a tree");
    }

    if (needsLabelLayout(graph)) {
      configureTree(graph);
      // With flowFlag 0, the labeled path replaces the plain one; otherwise both paths run, one
      // after the other.
      if (Geom.flowFlag == 0) {
        return;
      }
    }

    runTreeLayout(graph);
    new PostProcessStage().doLayout(graph);
  }

  private boolean needsLabelLayout(LayoutGraph graph) {
    // For example, setting labelOffset to 0.4 has no effect while gapMode is 0, but with gapMode 1
    // it selects the labeled path.
    return placementBounds != Geom.Matrix.DEFAULT
        || edgeLabeling || nodeLabeling
        || hasLabeledEdges(graph)
        || labelWeight != DEFAULT_SPACING_RATIO
        || (gapMode == 1 && labelOffset != DEFAULT_OFFSET_RATIO);
  }

  private boolean hasLabeledEdges(LayoutGraph graph) {
    int flow = Geom.flowFlag;
    if (treeEnabled && TreeFilter.appliesTo(graph)) {
      // Returns true at the first node the LABELED_EDGES map marks. It returns false whatever the
      // map holds when tree handling is off or the filter does not apply.
      NodeMap map = graph.getDataMap(LayoutKeys.LABELED_EDGES);
      for (NodeCursor nc = graph.nodeCursor(); nc.hasCurrent(); nc.next()) {
        boolean labeled = map.test(nc.current());
        if (flow != 0) {
          return labeled;
        }
        if (labeled) {
          return true;
        }
      }
    }
    return false;
  }

  private void runTreeLayout(LayoutGraph graph) {
    // A fresh engine is built on each run and configured through the getters, whereas
    // configureTree reads the fields directly.
    TreeEngine tl = new TreeEngine();
    tl.setChildComparator(getChildComparator());
    tl.setGapMode(getGapMode());
    tl.setVerticalSpacing(getVerticalSpacing());
    tl.setHorizontalSpacing(getHorizontalSpacing());
    tl.setRootMode(getRootMode());
    tl.layoutGraph(graph);
  }
  /**
   * Creates the general data for the tree placer, applies the
   * information to the graph and runs the tree placer layouter.
   */
  private void configureTree(LayoutGraph graph) {
    int flow = Geom.flowFlag;

    // initialize data map
    DataMap placers = graph.createDataMap();
    // The maps must be registered under the Geometry keys before edgeRouter.layoutGraph runs,
    // because PlacementStrategy.placeNodeChildren looks up each node's placer through PLACER_KEY.
    graph.setDataMap(Geometry.PLACER_KEY, placers);
    DataMap comparators = graph.createDataMap();
    graph.setDataMap(Geometry.COMPARATOR_KEY, comparators);
    DataMap strategies = graph.createDataMap();
    graph.setDataMap(Geometry.STRATEGY_KEY, strategies);

    // setup node placer
    PlacementSpec spec = new PlacementSpec(placementBounds, placementBounds);
    spec.setVerticalSpacing(verticalSpacing);
    spec.setHorizontalSpacing(horizontalSpacing);
    spec.setGapMode(gapMode);
    spec.setLabelOffset(labelOffset);
    spec.setLabelWeight(labelWeight);
    spec.setLabeling(nodeLabeling || edgeLabeling);

    PlacementStrategy strategy = null;
    switch (rootMode) {
    case (ROOT_ALIGN_BOTTOM):
      strategy = new SpreadPlacementStrategy();
      break;
    case (ROOT_ALIGN_CENTER):
      strategy = new StackPlacementStrategy();
      break;
    }

    // populate map with values
    for (NodeCursor nc = graph.nodeCursor(); nc.hasCurrent(); nc.next()) {
      Node n = nc.current();
      placers.put(n, spec);
      comparators.put(n, childComparator);
      strategies.put(n, strategy);
      if (flow != 0) {
        break;
      }
    }

    TreeEdgeRouter edgeRouter = new TreeEdgeRouter(this);
    edgeRouter.setNodeLabeling(nodeLabeling);
    edgeRouter.setEdgeLabeling(edgeLabeling);
    edgeRouter.setTreeEnabled(treeEnabled);
    edgeRouter.layoutGraph(graph);

    // Each map is disposed and then unregistered, so no stale map stays under a key once this
    // method returns.
    graph.disposeDataMap(placers);
    graph.disposeDataMap(comparators);
    graph.disposeDataMap(strategies);

    // remove data maps from the graph structure
    graph.removeDataMap(Geometry.PLACER_KEY);
    graph.removeDataMap(Geometry.COMPARATOR_KEY);
    graph.removeDataMap(Geometry.STRATEGY_KEY);
  }
  
  public void setChildComparator(Comparator comp) {
    this.childComparator = comp;
  }

  public Comparator getChildComparator() {
    return childComparator;
  }

  public void setRootMode(int mode) {
    this.rootMode = mode;
  }

  public int getRootMode() {
    return rootMode;
  }

  public void setGapMode(int mode) {
    this.gapMode = mode;
  }

  public int getGapMode() {
    return gapMode;
  }

  public void setHorizontalSpacing(double space) {
    this.horizontalSpacing = space;
  }

  public double getHorizontalSpacing() {
    return horizontalSpacing;
  }

  public void setVerticalSpacing(double space) {
    this.verticalSpacing = space;
  }

  public double getVerticalSpacing() {
    return verticalSpacing;
  }

  public boolean isEdgeLabeling() {
    return edgeLabeling;
  }

  public void setEdgeLabeling(boolean enabled) {
    this.edgeLabeling = enabled;
    updateLabelModes();
  }

  public boolean isNodeLabeling() {
    return nodeLabeling;
  }

  public void setNodeLabeling(boolean enabled) {
    this.nodeLabeling = enabled;
    updateLabelModes();
  }
  
  /**
   * Configures the label translator for the current labeling
   * settings and switches labeling on or off accordingly.
   */
  private void updateLabelModes() {
    int flow = Geom.flowFlag;
    // Each call installs a new LabelTranslator, so settings made on an earlier translator are
    // discarded. Node labels are both enabled and placed when node labeling is on.
    if (nodeLabeling || edgeLabeling) {
      setLabelTranslator(new LabelTranslator());
      LabelTranslator translator = getLabelTranslator();
      if (translator instanceof LabelTranslator) {
        translator.setNodeLabelsEnabled(nodeLabeling);
        translator.setNodeLabelsPlaced(nodeLabeling);
        translator.setEdgeLabelsEnabled(edgeLabeling);
        if (flow == 0) {
          setLabelingActive(true);
          return;
        }
      }
      // The exception is reached when the translator is not a LabelTranslator or flowFlag is
      // nonzero; the setter has already stored the new flag by then.
      throw new IllegalStateException("No LabelLayoutTranslator registered");
    }
    // Labeling is switched off only when both node and edge labeling are off.
    setLabelingActive(false);
  }

  /**
   * Returns the label offset ratio. The default value is
   * {@link #DEFAULT_OFFSET_RATIO}.
   */
  public double getLabelOffset() {
    return labelOffset;
  }

  /**
   * Specifies the label offset ratio.
   */
  public void setLabelOffset(double offset) {
    this.labelOffset = offset;
  }

  /**
   * Returns the label weight. The default value is
   * {@link #DEFAULT_SPACING_RATIO}.
   */
  public double getLabelWeight() {
    return labelWeight;
  }

  /**
   * Specifies the label weight.
   */
  public void setLabelWeight(double weight) {
    this.labelWeight = weight;
  }

  public void setPlacementBounds(Geom.Matrix placementBounds) {
    this.placementBounds = placementBounds;
  }

  public Geom.Matrix getPlacementBounds() {
    return placementBounds;
  }

  /**
   * Reads the labeling flags from the owning layouter each time a path is computed, so they
   * reflect the layouter's state at routing time.
   */
  private static class TreeEdgeRouter extends Geometry {

    private double edgeOffset;
    private final TreeLayouter layouter;
    
    private TreeEdgeRouter(TreeLayouter layouter) {
      this.layouter = layouter;
      // This fixed distance of 2 is passed to EdgeLabelPlacer when labels are placed along a path.
      this.edgeOffset = 2;
    }
    
    protected Polyline computeEdgePath(Node node) {
      Polyline poly = super.computeEdgePath(node);
      if (layouter.edgeLabeling) {
        EdgeLabelPlacer placer = new EdgeLabelPlacer(node, graph);
        placer.placeLabels(poly, (byte) 0, edgeOffset);
      }
      return poly;
    }

    protected Polyline computeEdgePathWithoutLabels(Node node) {
      if (layouter.nodeLabeling) {
        // This branch runs only while node labeling is on, so setting it back to true returns the
        // superclass to its prior state.
        super.setNodeLabeling(false);
        Polyline poly = super.computeEdgePathWithoutLabels(node);
        super.setNodeLabeling(true);
        return poly;
      }
      return super.computeEdgePathWithoutLabels(node);
    }


  }

  /**
   * Spreads a node's children evenly across its left inset and lifts the parent edge by half the
   * top inset.
   */
  private static class SpreadPlacementStrategy extends PlacementStrategy {
    private SpreadPlacementStrategy() {
    }

    protected void placeLabelNode(Node node, LayoutGraph graph, NodeBox box) {
      Edge e = node.getParentEdge();
      if (e != null) {
        graph.setEdgeOffset(e, new Offset(0, -box.getTopInset()/2));
      }
    }

    protected void placeChildrenLayout(Node node, LayoutGraph graph, NodeBox box) {
      int flow = Geom.flowFlag;
      int count = node.getDegree();
      // Divides by count + 1 so that no child sits on either edge of the inset. For example, a
      // left inset of 90 and a degree of 2 give a stepX of 30 and x offsets of -15 and 15.
      double stepX = box.getLeftInset() / (count + 1);
      int pos = 0;

      for (NodeCursor cc = node.getChildCursor(); cc.hasCurrent(); cc.next()) {
        Node n = cc.current();
        graph.setNodeOffset(n,
            new Offset(-box.getLeftInset()/2 + (pos + 1) * stepX,
            box.getTopInset()/2));
        ++pos;
        if (flow != 0) {
          return;
        }
      }
    }
  }

  /**
   * Places every child at the same offset, half the top inset below, giving a stacked arrangement.
   */
  private static class StackPlacementStrategy extends PlacementStrategy {
    private StackPlacementStrategy() {
    }

    protected void placeChildrenLayout(Node node, LayoutGraph graph, NodeBox box) {
      int flow = Geom.flowFlag;
      for (NodeCursor cc = node.getChildCursor(); cc.hasCurrent(); cc.next()) {
        Node n = cc.current();
        // For example, a top inset of 40 gives each child the offset (0, 20) and the parent edge
        // the offset (0, -20).
        graph.setNodeOffset(n, new Offset(0, box.getTopInset()/2));
        if (flow != 0) {
          return;
        }
      }
    }

    protected void placeLabelNode(Node node, LayoutGraph graph, NodeBox box) {
      Edge e = node.getParentEdge();
      if (e != null) {
        graph.setEdgeOffset(e, new Offset(0, -box.getTopInset()/2));
      }
    }
  }


  /**
   * Builds a NodeBox from the node's bounds and its placer's matrix, then lets subclasses set the
   * parent edge offset and the child offsets.
   */
  private static abstract class PlacementStrategy implements NodePlacer {

    PlacementStrategy() {
    }

    public void placeNodeChildren(LayoutGraph graph, Node node) {
      // This works only while configureTree's PLACER_KEY map is registered; a placer that is not a
      // Geom falls back to the default matrix.
      Placer p = (Placer) graph.getDataMap(Geometry.PLACER_KEY).get(node);
      Geom.Matrix mat = Geom.Matrix.DEFAULT;
      if (p instanceof Geom) {
        mat = ((Geom) p).getMatrix();
      }
      NodeBox nb = new NodeBox(mat, graph.getBounds(node));
      // The label step runs before the child step, and both use the same box.
      placeLabelNode(node, graph, nb);
      placeChildrenLayout(node, graph, nb);
    }

    protected abstract void placeChildrenLayout(Node node, LayoutGraph graph, NodeBox box);

    protected abstract void placeLabelNode(Node node, LayoutGraph graph, NodeBox box);

  }

}
