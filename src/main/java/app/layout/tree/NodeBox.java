/*
 * Stores a node's bounds after a matrix transform as a box with a minimum corner (x, y) and
 * non-negative extents, leftInset along x and topInset along y. The constructor does the transform
 * once, and the getters derive edges, the centre and side coordinates from those four values. The
 * matrix and the original bounds are kept so callers can read them back.
 */
package app.layout.tree;

import layout.NodeBounds;

/**
 * Holds the bounds of a node transformed by a matrix.
 */
class NodeBox                    {

    private Geom.Matrix box;

    private NodeBounds node;

    /**
     * Extent along x after the transform, made non-negative in the constructor; getMaxX adds it to
     * x.
     */
    private double leftInset;

    /**
     * Extent along y after the transform, made non-negative in the constructor.
     */
    private double topInset;

    private double x;

    private double y;

    NodeBox(final Geom.Matrix box, final NodeBounds node)                    {
        this.box = box;
        this.node = node;


        Geom.Point size;

        // This transforms the size, which becomes the extents stored in
        // leftInset and topInset.
        size = Geom.Point.create(node.getWidth(), node.getHeight());
        // The size is transformed as a point, so a matrix that mirrors an axis gives a negative
        // extent. The checks below correct that.
        size = size.transform(box);
        this.leftInset = size.get(0);
        this.topInset = size.get(1);


        Geom.Point corner;

        // This is the transformed top-left corner, stored as x and y.
        corner = Geom.Point.create((node.getX()), node.getY());
        corner = corner.transform(box);
        this.x = corner.get(0);
        this.y = corner.get(1);

        // A negative extent means the transformed corner is the maximum side. With x = 100 and
        // leftInset = -30, x becomes 70 and leftInset 30, so x stays the minimum.
        if (leftInset < 0)                    {
            x = x + leftInset;
            leftInset = -leftInset;
        }

        if (topInset < 0)                    {
            y = y + topInset;
            topInset = -topInset;
        }
    }

    Geom.Matrix getBox()                    {
        return box;
    }

    NodeBounds getNode()                    {
        return node;
    }

    /**
     * NORTH gives the top y, SOUTH the bottom, WEST the left x and EAST the right. Directions are
     * matched with equals, and any other point throws IllegalArgumentException.
     */
    public double getCoordinate(final Geom.Point direction)                    {
        if (direction.equals(Geom.Point.NORTH))                    {
            return getY();
        } else if (direction.equals(Geom.Point.SOUTH))                    {
            return getY() + getTopInset();
        } else if (direction.equals(Geom.Point.WEST))                    {
            return getX();
        } else if (direction.equals(Geom.Point.EAST))                    {
            return getX() + getLeftInset();
        } else     {
            throw new IllegalArgumentException("Invalid direction " + direction);
        }
    }

    public double getTopInset()                    {
        return topInset;
    }

    public double getLeftInset()                    {
        return leftInset;
    }

    public double getX()                    {
        return x;
    }

    public double getY()                    {
        return y;
    }

    public double getMinX()                    {
        return x;
    }

    public double getMinY()                    {
        return y;
    }

    public double getMaxX()                    {
        return x + leftInset;
    }

    public double getMaxY()                    {
        return y + topInset;
    }

    /**
     * Uses leftInset, the x extent. With x = 70 and leftInset = 30, the centre is 85.
     */
    public double getCenterX()                    {
        return x + (leftInset / 2);
    }

}
