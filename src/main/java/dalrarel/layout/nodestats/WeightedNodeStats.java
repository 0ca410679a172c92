package dalrarel.layout.nodestats;

import dalrarel.graph.base.Node;

/**
 * Node statistics that also track a z coordinate for each node.
 */

public class WeightedNodeStats extends NodeStats {
    /**
     * Sum of the z coordinates, each truncated toward zero like x and y. Adding z = 2.5 twice
     * gives sumZ 2, then 4.
     */
    private int sumZ;
    /**
     * Sum of the truncated z coordinate squares. Adding z = 2.5 twice gives 4, then 8.
     */
    private long sumSqZ;

    /**
	 * Creates the stats for the given bounds.
	 */
    public WeightedNodeStats(double xmin, double xmax, double ymin, double ymax) {
        super(xmin, xmax, ymin, ymax);
    }

    /**
	 * gets the variance of the z coordinates.
	 */
    public double computeVariance() {
        // Uses the node count kept by the base class, so it only matches the z sums when every add
        // and remove goes through the four-argument overloads.
        return Statistics.variance(nodes.size(), sumZ, sumSqZ);
    }

    /**
	 * The mean Z coordinate.
	 */
    public double getMeanZ() {
        // An empty set gives 0.0 and no clamping to bounds, unlike the x and y means.
        return nodes.size() == 0 ? 0.0 : (double) sumZ / (double) nodes.size();
    }

    /**
	 * Removes a node from the stats.
	 */
    public void removeNode(Node n, double xCoord, double yCoord, double zCoord) {
        // All three coordinates are checked before any state changes, so a NaN leaves the node set
        // and the sums untouched.
        if (Double.isNaN(xCoord))
            throw new IllegalArgumentException("x is NaN");
        if (Double.isNaN(yCoord))
            throw new IllegalArgumentException("y is NaN");
        if (Double.isNaN(zCoord))
            throw new IllegalArgumentException("z is NaN");
        // A super call is bound statically, so this reaches NodeStats even though the
        // three-argument overload here throws.
        super.removeNode(n, xCoord, yCoord);
        sumZ -= (int) zCoord;
        sumSqZ -= (long) (int) zCoord * (int) zCoord;
    }

    /**
	 * Adds a node to the stats.
	 */
    public void addNode(Node n, double xCoord, double yCoord, double zCoord) {
        if (Double.isNaN(xCoord))
            throw new IllegalArgumentException("x is NaN");
        if (Double.isNaN(yCoord))
            throw new IllegalArgumentException("y is NaN");
        if (Double.isNaN(zCoord))
            throw new IllegalArgumentException("z is NaN");
        super.addNode(n, xCoord, yCoord);
        sumZ += (int) zCoord;
        sumSqZ += (long) (int) zCoord * (int) zCoord;
    }

    /**
	 * Unsupported. See addNode(Node,double,double,double) 
	 */
    public void addNode(Node n, double xCoord, double yCoord) {
        // Throws so that no node can enter the set without its z being added to the sums.
        throw new IllegalStateException("Please call addNode(Node,double,double,double) instead");
    }

    /**
	 * Unsupported. See removeNode(Node,double,double,double) 
	 */
    public void removeNode(Node n, double xCoord, double yCoord) {
        throw new IllegalStateException("Please call removeNode(Node,double,double,double) instead");
    }
}
