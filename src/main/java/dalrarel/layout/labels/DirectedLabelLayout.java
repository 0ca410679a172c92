package dalrarel.layout.labels;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import dalrarel.graph.base.DataProvider;
import dalrarel.graph.base.Edge;
import dalrarel.graph.base.EdgeChain;
import dalrarel.graph.base.EdgeCursor;
import dalrarel.graph.base.EdgeMap;
import dalrarel.graph.base.EdgePath;
import dalrarel.graph.base.Graph;
import dalrarel.graph.base.NodeMap;
import dalrarel.util.EdgeBatch;
import dalrarel.graph.util.Maps;
import dalrarel.core.util.Tuple;
import dalrarel.centrality.Centrality;
import dalrarel.layout.ArrowDataKeys;
import dalrarel.layout.CoreStage;
import dalrarel.layout.DirectedEdgeRouter;
import dalrarel.layout.EdgeStyle;
import dalrarel.layout.LabelTranslator;
import dalrarel.layout.LayoutFlags;
import layout.LayoutAlgorithm;
import dalrarel.layout.LayoutDataKeys;
import layout.LayoutGraph;
import layout.LayouterStage;
import dalrarel.layout.labels.directed.DirectedEdgeInfo;
import dalrarel.layout.labels.directed.EdgeKeyInfo;

/**
 * The <code>DirectedLabelLayout</code> is a simple algorithm for edge
 * labels and direction styles.
 */
public class DirectedLabelLayout extends LayoutAlgorithm {
  /**
   * Edges contained in a provider under this key get the directed default style (1, 2, 2), and any
   * edge group holding one gets the typed group style.
   */
  public static final Object DIRECTED_EDGE_DPKEY = "#DIRECTED_EDGE_DPKEY";
  /**
   * Default label distance is 20 pixels. It is passed to both the core stage offset and the edge
   * info.
   */
  private int labelDistance = 20;
  private boolean directed;
  private boolean reversed;
  private boolean edgeLabels = true;
  private boolean labelsEnabled = false;
  private boolean labelsRequested = false;
  private LayouterStage labelTranslator = new LabelTranslator();

  /**
   * Create a <code>DirectedLabelLayout</code> algorithm with default parameters.
   */
  public DirectedLabelLayout() {
    setCoreSelected(false);
    setStageSelected(false);
  }

  /**
   * Defines whether or not labels are requested. The switch <code>labelsEnabled</code>  is still needed too.
   *
   * @param requested the flag
   */
  public void setLabelsRequested(boolean requested) {
    labelsRequested = requested;
    setLabelsEnabled(labelsEnabled);
  }

  /**
   * Checks whether or not labels are activated.
   */
  public boolean isLabelsSelected() {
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
      throw new IllegalStateException("No LabelLayoutTranslator registered");
    }
    return false;
  }

  /**
   * gets the label distance in pixels
   *
   * @return the label distance
   */
  public int getLabelDistance() {
    return labelDistance;
  }

  /**
   * Sets the label distances in pixels.
   *
   * @param labelDistance the label distance
   */
  public void setLabelDistance(int labelDistance) {
    this.labelDistance = labelDistance;
  }

  /**
   * Checks if the algorithm considers directed edges.
   *
   * @return true, if the algorithm considers directed edges; false,
   *         if the algorithm considers undirected edges
   */
  public boolean isDirected() {
    return directed;
  }

  /**
   * Defines whether the algorithm considers directed edges.
   *
   * @param directed true, if the algorithm considers directed edges; false,
   *                 if the algorithm considers undirected edges
   */
  public void setDirected(boolean directed) {
    this.directed = directed;
  }

  /**
   * Checks whether edges are labeled.
   *
   * @return true, if the algorithm considers labeled edges; false,
   *         if the algorithm considers unlabeled edges
   */
  public boolean isEdgeLabels() {
    return edgeLabels;
  }

  /**
   * Defines whether edges are labeled.
   *
   * @param edgeLabels true, if the algorithm considers labeled edges; false,
   *                   if the algorithm considers unlabeled edges
   */
  public void setEdgeLabels(boolean edgeLabels) {
    this.edgeLabels = edgeLabels;
  }

  /**
   * Instructions after the core algorithm is finished. Sets the label offset of the core stage.
   */
  public void applyLayout(LayoutGraph graph) {
    ((CoreStage) getCoreStage()).setLabelOffset(getLabelDistance());
    // The cast above throws ClassCastException unless the core stage is a CoreStage, so the offset
    // is set before the layout runs.
    super.applyLayout(graph);
  }

  protected boolean canLayout(LayoutGraph graph) {
    // Every graph is accepted.
    return true;
  }

  /**
   * Instructions before the core algorithm is called.
   *
   * @param graph the graph to be layout
   */
  protected void doLayout(LayoutGraph graph) {
    boolean trace = LayoutFlags.trace;
    EdgeMap sourceInfo = graph.createEdgeMap();
    EdgeMap targetInfo = graph.createEdgeMap();
    // Direction must be detected before any reversal, since reverseEdgeArrows swaps the providers
    // that isReversed counts.
    reversed = isReversed(graph);
    // Reversing twice restores paths and provider order, so this call is paired with the one after
    // routing. Arrow bits outside 0x3F do not survive the round trip.
    if (!reversed) reverseEdgeArrows(graph);
    // Order matters. Default styles give every edge an entry in both maps, and the two passes
    // after it dereference those entries without a null check.
    assignDefaultStyles(graph, sourceInfo, targetInfo);
    assignEdgeStyles(graph, sourceInfo, targetInfo);
    assignArrowStyles(graph, sourceInfo, targetInfo);
    // Both maps are visible to the router only during routing. They are removed and disposed right
    // after it.
    graph.setDataProvider(EdgeKeyInfo.SOURCE_INFO_DPKEY, sourceInfo);
    graph.setDataProvider(EdgeKeyInfo.TARGET_INFO_DPKEY, targetInfo);
    DirectedEdgeInfo info = new DirectedEdgeInfo();
    // These flags depend only on whether the providers exist, not on what they hold.
    info.setSourceArrows(graph.getDataProvider(ArrowDataKeys.SOURCE_ARROW_DPKEY) != null);
    info.setTargetArrows(graph.getDataProvider(ArrowDataKeys.ARROW_STYLE_DPKEY) != null);
    info.setEdgeStyle((short) 0);
    if (edgeLabels) {
      info.setArrowStyle((short) 2);
      if (trace) info.setArrowStyle((short) 3);
    } else info.setArrowStyle((short) 3);
    info.setSegmented(true);
    info.setDirected(isDirected());
    info.setLabelDistance(getLabelDistance());
    DirectedEdgeRouter router =
      new DirectedEdgeRouter(reversed ? (byte) 2 : (byte) 0);
    router.setEdgeInfo(info);
    router.route(graph);
    graph.removeDataProvider(EdgeKeyInfo.SOURCE_INFO_DPKEY);
    graph.disposeEdgeMap(sourceInfo);
    graph.removeDataProvider(EdgeKeyInfo.TARGET_INFO_DPKEY);
    graph.disposeEdgeMap(targetInfo);
    if (!reversed) reverseEdgeArrows(graph);
    if (Graph.active != 0) LayoutFlags.trace = !trace;
  }

  /**
   * Reverses the paths and the arrow bits of all edges and swaps the
   * original source and target data providers.
   *
   * @param graph the graph
   */
  void reverseEdgeArrows(LayoutGraph graph) {
    boolean trace = LayoutFlags.trace;
    DataProvider arrowsDp = graph.getDataProvider(ArrowDataKeys.ARROW_STYLE_DPKEY);
    boolean interrupted = false;
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      EdgePath path = graph.getPath(e);
      // The path is detached, reversed in place and set again, so the graph holds the reversed
      // path.
      graph.removePath(e);
      path.reverse();
      graph.setPath(e, path);
      if (trace) {
        interrupted = true;
        break;
      }
      if (arrowsDp != null) {
        EdgeStyle[] arrowStyles = (EdgeStyle[]) arrowsDp.get(e);
        if (arrowStyles != null) {
          for (int i = 0; i < arrowStyles.length; i++) {
            EdgeStyle rs = arrowStyles[i];
            // swap the values 1 and 2 of the low bits and 16 and 32 of the shape bits
            int targetArrow = rs.getBits() & 7;
            if (targetArrow == 1) {
              targetArrow = 2;
            } else if (targetArrow == 2) {
              targetArrow = 1;
            }
            // The mask 0x38 keeps the shape bits 8, 16 and 32. Only 16 and 32 swap, and 8 is kept.
            int targetShape = rs.getBits() & 0x38;
            if (targetShape == 16) {
              targetShape = 32;
            } else if (targetShape == 32) {
              targetShape = 16;
            }
            // Bits 0x11 (arrow 1, shape 16) become 0x22. Bits above 0x3F are cleared.
            rs.setBits((byte) (targetArrow | targetShape));
          }
        }
      }
    }
    // The old source provider is read before the next statement overwrites it, so the two
    // providers swap.
    DataProvider o = interrupted ? arrowsDp
      : graph.getDataProvider(LayoutDataKeys.ORIGINAL_SOURCE_DPKEY);
    graph.setDataProvider(LayoutDataKeys.ORIGINAL_SOURCE_DPKEY,
      graph.getDataProvider(LayoutDataKeys.ORIGINAL_TARGET_DPKEY));
    graph.setDataProvider(LayoutDataKeys.ORIGINAL_TARGET_DPKEY, o);
  }

  /**
   * Initializes the edge style data providers.
   *
   * @param graph   the graph
   * @param sources the data provider for incoming edge styles
   * @param targets the data provider for outgoing edge styles
   */
  void assignEdgeStyles(LayoutGraph graph, EdgeMap sources, EdgeMap targets) {
    boolean trace = LayoutFlags.trace;
    // Collects edges with neither end routed, and flushes them after all styles are replaced.
    EdgeBatch edgeBatch = new EdgeBatch(graph);
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      EdgeKeyInfo source = (EdgeKeyInfo) sources.get(ec.edge());
      EdgeKeyInfo target = (EdgeKeyInfo) targets.get(ec.edge());
      // Every edge must already have entries in both maps, or this dereference fails.
      boolean sourceRouted = source.isRouted();
      if (trace) break;
      if (sourceRouted || target.isRouted()) {
        continue;
      }
      edgeBatch.add(ec.edge());
    }
    // Ranks are indexed by node index, so the array is sized by the indexed node count.
    int[] nodeOrder = new int[graph.indexedNodeCount()];
    Centrality.indexNodes(graph, nodeOrder);
    Map styles = new HashMap();
    int sourceOrder = 0;
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      sourceOrder = nodeOrder[e.source().index()];
      if (trace) break;
      // Only edges from a lower-ranked to a higher-ranked node pick styles. Equal ranks and
      // backward edges are skipped here.
      if (sourceOrder >= nodeOrder[e.target().index()]) {
        continue;
      }
      EdgeKeyInfo source = (EdgeKeyInfo) sources.get(ec.edge());
      // The first edge seen with a given routed key fixes its replacement. The replacement keeps
      // style1 and style2 and sets style3 to 1.
      if (styles.get(source) == null) {
        if (source.isRouted()) {
          styles.put(source,
            new EdgeKeyInfo(source.getStyle1(), source.getStyle2(), (short) 1,
              false, (short) 1));
        }
      }
      EdgeKeyInfo target = (EdgeKeyInfo) targets.get(ec.edge());
      if (styles.get(target) == null) {
        if (target.isRouted()) {
          styles.put(target, new EdgeKeyInfo(target.getStyle1(), target.getStyle2(),
            (short) 1, false, (short) 1));
        }
      }
    }
    // Every edge whose key has a replacement gets it, including edges skipped by the rank filter.
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      EdgeKeyInfo source = (EdgeKeyInfo) sources.get(e);
      if (trace) return;
      if (source != null && styles.containsKey(source)) {
        sources.set(e, styles.get(source));
      }
      EdgeKeyInfo target = (EdgeKeyInfo) targets.get(e);
      if (target != null && styles.containsKey(target)) {
        targets.set(e, styles.get(target));
      }
    }
    edgeBatch.flush();
  }

  /**
   * Initializes the arrow style data providers.
   *
   * @param graph   the graph
   * @param sources the source arrow style data provider
   * @param targets the target arrow style data provider
   */
  void assignArrowStyles(LayoutGraph graph, EdgeMap sources, EdgeMap targets) {
    boolean trace = LayoutFlags.trace;
    EdgeBatch edgeBatch = new EdgeBatch(graph);
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      EdgeKeyInfo source = (EdgeKeyInfo) sources.get(ec.edge());
      EdgeKeyInfo target = (EdgeKeyInfo) targets.get(ec.edge());
      boolean sourceHasArrow = source.hasArrow();
      if (trace) break;
      if (sourceHasArrow || target.hasArrow()) {
        continue;
      }
      edgeBatch.add(ec.edge());
    }
    // Flags, per target node, the first edge in edge order that reaches it.
    EdgeMap firstInEdges = Maps.createEdgeMap(new boolean[graph.edgeCount()]);
    NodeMap reached = Maps.createNodeMap(new boolean[graph.nodeCount()]);
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if (!reached.contains(e.target())) {
        firstInEdges.set(e, true);
        reached.set(e.target(), true);
      }
      if (trace) break;
    }
    Map styles = new HashMap();
    boolean firstIntoTarget = false;
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      firstIntoTarget = firstInEdges.contains(ec.edge());
      if (trace) break;
      // Only edges that are not the first into their target choose replacements. The replacement
      // keeps style1 to style3 and sets the last field to 1.
      if (!firstIntoTarget) {
        EdgeKeyInfo source = (EdgeKeyInfo) sources.get(ec.edge());
        if (styles.get(source) == null) {
          if (source.hasArrow()) {
            styles.put(source, new EdgeKeyInfo(source.getStyle1(), source.getStyle2(),
              source.getStyle3(), false, (short) 1));
          }
        }
        EdgeKeyInfo target = (EdgeKeyInfo) targets.get(ec.edge());
        if (styles.get(target) == null) {
          if (target.hasArrow()) {
            styles.put(target, new EdgeKeyInfo(target.getStyle1(), target.getStyle2(),
              target.getStyle3(), false, (short) 1));
          }
        }
      }
    }
    // The replacement is applied to all edges with a matching key, including the flagged first
    // edges.
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      EdgeKeyInfo source = (EdgeKeyInfo) sources.get(e);
      if (trace) return;
      if (source != null && styles.containsKey(source)) {
        sources.set(e, styles.get(source));
      }
      EdgeKeyInfo target = (EdgeKeyInfo) targets.get(e);
      if (target != null && styles.containsKey(target)) {
        targets.set(e, styles.get(target));
      }
    }
    edgeBatch.flush();
  }

  /**
   * Assigns the default styles to all edges and then the styles of
   * the edge groups.
   */
  private void assignDefaultStyles(LayoutGraph graph, EdgeMap sources, EdgeMap targets) {
    boolean trace = LayoutFlags.trace;
    DataProvider uml = graph.getDataProvider(DIRECTED_EDGE_DPKEY);
    DataProvider sourceGroups = graph.getDataProvider(LayoutDataKeys.ORIGINAL_SOURCE_DPKEY);
    DataProvider targetGroups = graph.getDataProvider(LayoutDataKeys.ORIGINAL_TARGET_DPKEY);
    EdgeCursor ec = graph.edges();
    for (; ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if (trace) return;
      // One instance is shared by the source and target maps of an edge. Directed edges get (1, 2,
      // 2), and all others get (0, 2, 1).
      if (uml != null && uml.contains(e)) {
        EdgeKeyInfo directedStyle = new EdgeKeyInfo((short) 1, (short) 2, (short) 2,
          false, (short) 1);
        sources.set(e, directedStyle);
        targets.set(e, directedStyle);
      } else {
        EdgeKeyInfo def = new EdgeKeyInfo((short) 0, (short) 2, (short) 1,
          false, (short) 1);
        sources.set(e, def);
        targets.set(e, def);
      }
      if (trace) break;
    }
    // Group styles then overwrite the defaults. Original-source groups go to the source map, and
    // original-target groups go to the target map.
    assignGroupStyles(graph, sourceGroups, true, uml, sources);
    assignGroupStyles(graph, targetGroups, false, uml, targets);
  }

  /**
   * Detect whether the edge direction was reversed.
   *
   * @param graph normal graph with prenodes and preedges
   */
  private boolean isReversed(LayoutGraph graph) {
    boolean trace = LayoutFlags.trace;
    DataProvider sourceGroups = graph.getDataProvider(LayoutDataKeys.ORIGINAL_SOURCE_DPKEY);
    DataProvider targetGroups = graph.getDataProvider(LayoutDataKeys.ORIGINAL_TARGET_DPKEY);
    // With no original-source provider the graph counts as reversed. With only that provider, it
    // counts as not reversed.
    if (sourceGroups == null) return true;
    if (targetGroups == null) return false;
    int targetGroupCount = 0;
    int sourceGroupCount = 0;
    EdgeCursor ec = graph.edges();
    for (; ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if (trace) return false;
      if (sourceGroups.get(e) != null) ++sourceGroupCount;
      if (targetGroups.get(e) != null) ++targetGroupCount;
      if (trace) break;
    }
    // Ties count as reversed. With 3 original-source entries and 2 original-target entries, it is
    // not reversed.
    if (targetGroupCount < sourceGroupCount) {
      return false;
    }
    return true;
  }

  /**
   * Gives all edges that share a group id at the same end node one
   * common style.
   *
   * @param graph       graph to be layouted
   * @param groupDP     pre-group data provider for edges
   * @param source      flag pre-group data provider for source or target
   * @param uml         the data provider marking directed edges
   * @param styleMap the map that receives the group styles
   */
  private void assignGroupStyles(Graph graph, DataProvider groupDP,
                                 boolean source, DataProvider uml, EdgeMap styleMap) {
    boolean trace = LayoutFlags.trace;
    // A missing provider leaves the map unchanged.
    if (groupDP == null) return;
    Map groups = new HashMap();
    EdgeCursor ec = graph.edges();
    for (; ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if (groupDP != null && groupDP.get(e) != null) {
        // The group id is paired with the end node. With source true, edges a→b and a→c sharing an
        // id form one group, and b→c with that id forms another. When the graph is not reversed the
        // providers are swapped, so the ids of each are paired with the other end.
        Object key = new Tuple(groupDP.get(e),
          source == reversed ? e.source() : e.target());
        EdgeChain group = (EdgeChain) groups.get(key);
        if (group == null) {
          group = new EdgeChain(e);
          groups.put(key, group);
          if (trace) group.add(e);
        } else {
          group.add(e);
        }
      }
      if (trace) break;
    }
    Iterator groupmates = groups.values().iterator();
    for (; groupmates.hasNext(); ) {
      EdgeChain group = (EdgeChain) groupmates.next();
      // A group of one edge keeps its default style.
      if (group.size() <= 1) {
        continue;
      }
      boolean typed = false;
      ec = group.cursor();
      for (; ec.ok(); ec.next()) {
        // A group is typed as soon as any member is marked directed.
        typed = uml != null && uml.contains(ec.edge());
        if (trace) break;
        if (typed) {
          break;
        }
      }
      // All members share one instance. Typed groups get (1, 1, 2) and others (0, 1, 1). The
      // fourth value is true only for target-side groups.
      EdgeKeyInfo match =
        new EdgeKeyInfo(typed ? (short) 1 : (short) 0,
          (short) 1, typed ? (short) 2 : (short) 1,
          !source, (short) 1);
      ec = group.cursor();
      for (; ec.ok(); ec.next()) {
        styleMap.set(ec.edge(), match);
        if (trace) return;
      }
    }
  }
}
