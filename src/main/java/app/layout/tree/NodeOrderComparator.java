/*
 * Orders edges by a value stored for each edge's target node in the data provider that the
 * target's graph registers under nodeOrderKey. Without that provider, every pair compares as
 * equal. Targets whose value is Comparable sort after targets whose value is not, and two
 * non-Comparable values tie.
 */
package app.layout.tree;

import java.util.Comparator;

import dalrarel.graph.base.DataProvider;
import dalrarel.graph.base.Edge;
import dalrarel.graph.base.Node;

public class NodeOrderComparator implements Comparator {

    public final static Object nodeOrderKey =
            "y.layout.tree.TreeLayouter.NODE_ORDER_DPKEY";

    public int compare(Object obj1, Object obj2) {

        Edge e1 = (Edge) obj1;
        Edge e2 = (Edge) obj2;
        Node owner1 = e1.target();
        Node owner2 = e2.target();

        // The provider is taken from the first target's graph only, so both edges are assumed to
        // belong to the same graph.
        DataProvider indexProvider = owner1.getGraph().getDataProvider(nodeOrderKey);

        if (indexProvider == null) {
            return 0;
        }

        Object index1 = indexProvider.get(owner1);
        Object index2 = indexProvider.get(owner2);

        if (!(index1 instanceof Comparable)) {
            if (index2 instanceof Comparable)
                return -1;
            else
                return 0;
        } else {
            Comparable comparable = (Comparable) index1;
            if (!(index2 instanceof Comparable)) {
                return 1;
            } else {
                // Both values are Comparable here, so their own compareTo decides; values of
                // unrelated types can make it throw ClassCastException.
                return comparable.compareTo(index2);
            }
        }
    }

}
