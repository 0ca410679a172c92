package dalrarel.core.util;

import dalrarel.graph.base.DataProvider;
import dalrarel.graph.base.Edge;

/** Edge providers derived from node providers. */
public final class EdgeFilters {
  private EdgeFilters() {
  }

  /** getBool(edge) is the node provider's getBool of the edge's source. */
  public static DataProvider sourceFilter(DataProvider nodes) {
    return new DataMapAdapter() {
      public boolean getBool(Object edge) {
        // The key must be an Edge or this throws ClassCastException; other reads give the
        // adapter's defaults.
        return nodes.getBool(((Edge) edge).source());
      }
    };
  }

  /** getBool(edge) is the node provider's getBool of the edge's target. */
  public static DataProvider targetFilter(DataProvider nodes) {
    return new DataMapAdapter() {
      public boolean getBool(Object edge) {
        // Same as sourceFilter, but reads the target.
        return nodes.getBool(((Edge) edge).target());
      }
    };
  }
}
