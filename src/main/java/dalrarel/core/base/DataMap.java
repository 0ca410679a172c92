package dalrarel.core.base;

import dalrarel.graph.base.DataProvider;
import dalrarel.lib.base.DataAcceptor;

/** A readable and writable map from graph elements to values. */
public interface DataMap extends DataProvider, DataAcceptor {
}
