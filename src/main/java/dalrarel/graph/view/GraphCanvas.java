package dalrarel.graph.view;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import dalrarel.graph.base.Edge;
import dalrarel.graph.base.EdgeChain;
import dalrarel.graph.base.EdgeCursor;
import dalrarel.graph.base.Node;
import dalrarel.graph.base.NodeCursor;
import dalrarel.graph.base.NodeGroup;
import layout.LayoutGraph;

/** The graph of a view: a layout graph with a selection of nodes and edges. */
public class GraphCanvas extends LayoutGraph {
  private final LinkedHashSet<Object> selection = new LinkedHashSet<>();

  /** Selects or deselects a node or an edge. */
  public void setSelected(Object element, boolean selected) {
    if (selected) {
      selection.add(element);
    } else {
      selection.remove(element);
    }
  }

  public boolean isSelected(Object element) {
    return selection.contains(element) && contains(element);
  }

  /** The selected nodes, in graph order. */
  public NodeCursor selectedNodes() {
    NodeGroup nodes = new NodeGroup();
    for (NodeCursor nc = nodes(); nc.ok(); nc.next()) {
      if (isSelected(nc.node())) {
        nodes.add(nc.node());
      }
    }
    return nodes.cursor();
  }

  /** The selected edges, in graph order. */
  public EdgeCursor selectedEdges() {
    EdgeChain edges = new EdgeChain();
    for (EdgeCursor ec = edges(); ec.ok(); ec.next()) {
      if (isSelected(ec.edge())) {
        edges.add(ec.edge());
      }
    }
    return edges.cursor();
  }
}
