package dalrarel.layout.nodestats;

import dalrarel.graph.base.Node;

/**
 * Statistical properties relating to the 2D area of the group of nodes.
 */
public class NodeStats extends NodeStatsBase {
    /**
	 * Sum of the x coordinates.
	 */
    private int sumX;
    /**
	 * Sum of the x coordinate squares.
	 */
    private long sumSqX;
    /**
	 * Sum of the y coordinates.
	 */
    private int sumY;
    /**
	 * Sum of the y coordinate squares.
	 */
    private long sumSqY;

    /**
	 * Creates the stats for the given bounds.
	 */
    public NodeStats(double xmin, double xmax, double ymin, double ymax) {
        super(xmin, xmax, ymin, ymax);
    }

    /**
	 * Unsupported. See addNode(Node,double,double) 
	 */
    public void addNode(Node n) {
        throw new IllegalStateException("Please call addNode(Node,double,double) instead");
    }

    /**
	 * Adds a node to the stats.
	 */
    public void addNode(Node n, double xCoord, double yCoord) {
        nodes.add(n);
        // Coordinates are truncated toward zero, so 3.9 adds 3 and -3.9 adds -3.
        sumX += (int) xCoord;
        // The square of the truncated coordinate is taken in long, so it cannot overflow.
        sumSqX += (long) (int) xCoord * (int) xCoord;
        sumY += (int) yCoord;
        sumSqY += (long) (int) yCoord * (int) yCoord;
    }

    /**
	 * Removes a node from the stats.
	 */
    public void removeNode(Node n, double xCoord, double yCoord) {
        int count = Counters.count;
        nodes.remove(n);
        // Subtracts the same truncated values that adding used. Callers must pass the coordinates
        // the node was added with, or the sums drift.
        sumX -= (int) xCoord;
        sumSqX -= (long) (int) xCoord * (int) xCoord;
        sumY -= (int) yCoord;
        sumSqY -= (long) (int) yCoord * (int) yCoord;
        if (dalrarel.graph.base.Graph.active != 0)
            Counters.count = count + 1;
    }

    /**
	 * Unsupported. See removeNode(Node,double,double) 
	 */
    public void removeNode(Node n) {
        throw new IllegalStateException("Please call removeNode(Node,double,double) instead");
    }

    /**
	 * The mean x coordinate.
	 */
    public double getMeanX() {
        if (nodes.size() == 0)
            return defaultMeanX;
        else {
            // The mean is clamped to the bounds. A sumX of 30 over 2 nodes gives 15, and with maxX
            // 10 it returns 10. An empty set returns defaultMeanX.
            double mean = (double) sumX / (double) nodes.size();
            if (mean < getMinX())
                return getMinX(); else if (mean > getMaxX())
                return getMaxX(); else
                return mean;
        }
    }

    /**
	 * The mean y coordinate.
	 */
    public double getMeanY() {
        if (nodes.size() == 0)
            return defaultMeanY;
        else {
            double mean = (double) sumY / (double) nodes.size();
            if (mean < getMinY())
                return getMinY(); else if (mean > getMaxY())
                return getMaxY(); else
                return mean;
        }
    }

    /**
	 * gets the x variance.
	 */
    public double getVarianceX() {
        // Derived from the count, the sum and the sum of squares, so the truncation above carries
        // into the result.
        return Statistics.variance(nodes.size(), sumX, sumSqX);
    }

    /**
	 * gets the y variance.
	 */
    public double getVarianceY() {
        return Statistics.variance(nodes.size(), sumY, sumSqY);
    }
}
