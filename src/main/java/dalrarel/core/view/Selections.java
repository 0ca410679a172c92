package dalrarel.core.view;

import java.util.HashMap;

import dalrarel.core.base.DataMap;
import dalrarel.core.util.DataMapAdapter;
import dalrarel.graph.base.DataProvider;
import dalrarel.graph.base.EdgeCursor;
import dalrarel.graph.util.Maps;
import dalrarel.graph.view.GraphCanvas;

/** Data providers over the selection of a view graph. */
public final class Selections {
  private Selections() {
  }

  /** A provider whose getBool(node) tells whether the node is selected. */
  public static DataProvider createSelectedNodesProvider(final GraphCanvas graph) {
    return new DataMapAdapter() {
      public boolean getBool(Object key) {
        // Reads the selection on each call, so it follows later changes.
        return graph.isSelected(key);
      }
    };
  }

  /** A map holding true for each edge that is selected now. */
  public static DataMap createSelectedEdgesMap(GraphCanvas graph) {
    // A snapshot: edges selected later are not added and edges deselected later stay true.
    DataMap map = Maps.createHashedMap(new HashMap<>());
    for (EdgeCursor ec = graph.selectedEdges(); ec.ok(); ec.next()) {
      map.setBool(ec.edge(), true);
    }
    return map;
  }
}
