package dalrarel.graph.view;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;

import dalrarel.graph.base.Edge;
import dalrarel.graph.base.EdgeChain;
import dalrarel.graph.base.EdgeCursor;
import dalrarel.graph.base.Node;
import dalrarel.graph.base.NodeCursor;
import layout.EdgeLayout;
import layout.LayoutGraph;

/**
 * The graph of a view: a layout graph with a selection of nodes and edges, node realizers, the
 * bends of its edges as view points, and update brackets that repaint its views.
 */
public class GraphCanvas extends LayoutGraph {
  /**
   * May still hold elements that have left the graph; isSelected filters them out.
   */
  private final LinkedHashSet<Object> selection = new LinkedHashSet<>();
  private final HashMap<Node, ProviderContext> realizers = new HashMap<>();
  private final HashMap<Edge, EdgePath> viewPaths = new HashMap<>();
  final ArrayList<GraphView> views = new ArrayList<>();
  private int updates;

  /** The realizer of a node: the one set for it, or one over its box. */
  public ProviderContext getLayout(Node node) {
    // The first request creates a plain realizer and caches it, so later calls return that same
    // object.
    return realizers.computeIfAbsent(node, ProviderContext::new);
  }

  public ProviderContext getRealizer(Node node) {
    return getLayout(node);
  }

  public void setRealizer(Node node, ProviderContext realizer) {
    realizers.put(node, realizer);
  }

  /** The bends of an edge as view points; the same points while the number of bends stays. */
  public EdgePath getViewPath(Edge edge) {
    EdgeLayout layout = getEdgeLayout(edge);
    EdgePath path = viewPaths.get(edge);
    // Points address bends by index, so the path is rebuilt only when the bend count changes;
    // otherwise callers keep the same Point objects.
    if (path == null || path.size() != layout.size()) {
      path = new EdgePath(edge, layout);
      viewPaths.put(edge, path);
    }
    return path;
  }

  /** Opens an update; brackets nest, and the views repaint when the outermost one closes. */
  public void beginUpdate() {
    updates++;
  }

  public void endUpdate() {
    // Every endUpdate must match a beginUpdate; views repaint only when the count returns to zero.
    if (--updates == 0) {
      updateViews();
    }
  }

  public void beginChange() {
    beginUpdate();
  }

  public void endChange() {
    endUpdate();
  }

  /** Marks nodes that change in the current update; this graph keeps no undo, so nothing is saved. */
  public void setActiveNodes(NodeCursor nodes) {
  }

  /** Marks edges that change in the current update; their view points stay the same. */
  public void setActiveEdges(EdgeCursor edges) {
  }

  /** Repaints every view of this graph. */
  public void updateViews() {
    // Each GraphView adds itself to this list in its constructor.
    for (GraphView view : views) {
      view.repaint();
    }
  }

  /** Selects or deselects a node or an edge. */
  public void setSelected(Object element, boolean selected) {
    if (selected) {
      selection.add(element);
    } else {
      selection.remove(element);
    }
  }

  public boolean isSelected(Object element) {
    // An element removed from the graph reads as unselected, even though it stays in the set.
    return selection.contains(element) && contains(element);
  }

  /** The selected edges, in graph order. */
  public EdgeCursor selectedEdges() {
    EdgeChain edges = new EdgeChain();
    // Walks the graph's edges rather than the selection, so the result is in graph order and skips
    // removed edges.
    for (EdgeCursor ec = edges(); ec.ok(); ec.next()) {
      if (isSelected(ec.edge())) {
        edges.add(ec.edge());
      }
    }
    return edges.cursor();
  }
}
