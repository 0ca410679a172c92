package dalrarel.lib.util;

import dalrarel.graph.base.DataProvider;
import dalrarel.graph.base.EdgeMap;

/** Views edge flags as a data provider. */
public final class FlagsAdapter {
  private FlagsAdapter() {
  }

  /** A provider whose getBool(edge) is the flag of the edge; an edge map already is one. */
  public static DataProvider adapt(EdgeMap flags) {
    // Returns the same map, not a copy, so later flag changes show through.
    return flags;
  }
}
