package dalrarel.graph.base;

import dalrarel.core.base.DataMap;

/** A map keyed by nodes. */
public interface NodeMap extends DataMap {
}
