package dalrarel.graph.base;

import dalrarel.core.base.DataMap;

/** A map keyed by edges. */
public interface EdgeMap extends DataMap {
}
