/*
 * Lays out one parent and its children as a tree step. placeNode builds the parent's polyline and
 * stacks each child's subtree polyline after the previous one. CENTER_ALIGNED, JUSTIFIED and any
 * other value besides LEFT_ALIGNED and RIGHT_ALIGNED stack the children along y with spacing
 * between them; LEFT_ALIGNED and RIGHT_ALIGNED stack them along x with margin between them. The
 * parent is then moved against the children by placement, and routeEdge writes bends for each
 * child edge. positionLabel adds connector points for the parent's incoming edge and finishes the
 * connector. All methods read the same five configuration fields, so changing a setter between
 * calls changes the next layout.
 */
package app.layout.tree;

import java.awt.geom.Rectangle2D;
import java.util.Comparator;

import dalrarel.graph.base.Edge;
import dalrarel.graph.base.Node;
import dalrarel.graph.geom.Offset;
import dalrarel.app.geom.Range;
import layout.EdgeLayout;
import layout.LayoutGraph;
import layout.NodeBounds;
import layout.PortConstraint;

/**
 * The alignment value does two jobs: it picks the stacking axis in placeNode and the connector
 * cases in positionLabel. getComparator also uses it to pick the sort order of the children.
 */
public class ChildPlacer extends AbstractPlacer implements Placer, Cloneable                                          {

    /**
     * Alignment values. CENTER_ALIGNED's value 1 also appears as the default routing, where it
     * selects the two-bend route in routeEdge.
     */
    public final static byte CENTER_ALIGNED = 1;

    public final static byte JUSTIFIED = 3;

    public final static byte RIGHT_ALIGNED = 2;

    public final static byte LEFT_ALIGNED = 0;

    /**
     * Placement values are matched in the two switches of placeNode. PLACEMENT_BOTTOM (2) has no
     * case there, so it reaches the default branch, which centres the parent on the children's
     * extent.
     */
    public final static byte PLACEMENT_DEFAULT = 0;

    public final static byte PLACEMENT_TOP = 1;

    public final static byte PLACEMENT_BOTTOM = 2;

    public final static byte PLACEMENT_LEFT = 3;

    public final static byte PLACEMENT_RIGHT = 4;

    public final static byte PLACEMENT_TOP_LEFT = 5;

    public final static byte PLACEMENT_TOP_RIGHT = 6;

    public final static byte PLACEMENT_BOTTOM_LEFT = 7;

    public final static byte KIND_SINGLE = 1;

    public final static byte KIND_DOUBLE = 2;

    public final static byte KIND_TRIPLE = 3;

    public final static byte KIND_QUAD = 4;

    /**
     * Gap between children stacked along y. Its half and quarter are also the vertical offsets of
     * connector points in positionLabel, and its half is the y offset of parent and children in
     * the side-by-side branch.
     */
    private double spacing;

    /**
     * Gap between children stacked along x. Its half and quarter are also the horizontal offsets
     * of connector points, and its half is the x offset of parent and children in the stacked
     * branch.
     */
    private double margin;


    /**
     * These initial values never last, because every constructor ends in the five-argument one,
     * which overwrites all three.
     */
    private byte alignment = LEFT_ALIGNED;

    private byte placement = PLACEMENT_TOP;

    /**
     * 1 gives two bends through the axis line, 2 gives one corner bend, and 3 leaves the edges
     * untouched and makes rank return -2. Any other value clears the bends and adds the empty
     * layout to the polyline.
     */
    private byte routing = CENTER_ALIGNED;

    /**
     * Both comparators are static, so every ChildPlacer shares them, and a sign set on one is seen
     * by all. yOrder compares target centre Y (or X when Geom.flowFlag is non-zero), and xOrder
     * compares centre X.
     */
    private final static Comparator yOrder = new CoordinateComparator(true);
    private final static Comparator xOrder = new CoordinateComparator(false);

    /**
     * Defaults: alignment=LEFT_ALIGNED, placement=PLACEMENT_BOTTOM, routing=1, spacing=margin=40.0
     */
    public ChildPlacer()                    {
        this(LEFT_ALIGNED, PLACEMENT_BOTTOM, CENTER_ALIGNED, 40.0, 40.0);
    }

    /**
     * Defaults: placement=PLACEMENT_BOTTOM, routing=1
     */
    public ChildPlacer(final byte alignment, final double spacing, final double margin)                    {
        this(alignment, PLACEMENT_BOTTOM, CENTER_ALIGNED, spacing, margin);
    }

    /**
     * Defaults: routing=1
     */
    public ChildPlacer(final byte alignment, final byte placement, final double spacing, final double margin)                    {
        this(alignment, placement, CENTER_ALIGNED, spacing, margin);
    }

    /**
     * Every other constructor delegates here. No value is checked: any alignment other than
     * LEFT_ALIGNED or RIGHT_ALIGNED takes the stacked-along-y branch, and positionLabel then adds
     * no points for it.
     */
    public ChildPlacer(final byte alignment, final byte placement, final byte routing, final double spacing, final double margin)                    {
        this.alignment = alignment;
        this.placement = placement;
        this.routing = routing;
        this.spacing = spacing;
        this.margin = margin;
    }

    /**
     * Returns the parent's polyline with all child polylines merged in and their edges added.
     * routeDir is only passed on to positionLabel, which uses it for the incoming edge. Each
     * child's polyline is fetched with getSubtreePolyline twice: once to stack it and once to
     * route its edge.
     */
    protected Geometry.Polyline placeNode(final Node parent, final byte routeDir)                                          {

        final NodeBounds parentBounds = graph.getNodeBounds(parent);
        Geometry.Polyline childField = null;

        Geometry.Polyline fieldPolyline = null;

        // A leaf only gets its own node polyline. No stacking or routing happens, but the
        // incoming-edge connector below still runs.
        if (parent.outDegree() == 0)                    {
            fieldPolyline = createNodePolyline(parent);
        } else     {
            fieldPolyline = createNodePolyline(parent);

            // Captured before any translation. The translation below moves the parent only along
            // the stacking axis's cross direction, so the other coordinate of this box still
            // matches the parent when the placement offset is computed from it.
            final Rectangle2D initialBbox = fieldPolyline.getBoundingBox();

            //calculate the polyline for our children
            if ((alignment != RIGHT_ALIGNED) && (alignment != LEFT_ALIGNED))                    {

                // One unbounded Range is the shared reference that the parent and every child are
                // aligned against, so all of them are measured from the same axis.
                final Range fieldRange = new Range(-Double.MAX_VALUE, Double.MAX_VALUE, 0.0);

                // True only for CENTER_ALIGNED. Any other value in this
                // branch, such as JUSTIFIED, takes the opposite side.
                final boolean isCenterAligned = alignment == CENTER_ALIGNED;


                Range lastYRange = null; //yup, use Range for 1-dim range

                double yMiddle = 0.0;

                int childCount = 0;
                // Index of the middle child for an odd count, or of the upper of the two middle
                // children for an even count. With 5 children this is 2; with 4 it is 1, and the
                // two middle children 1 and 2 are averaged. With 1 child it is 0.
                final int topMiddle = (parent.outDegree() % 2) == 1 ? (parent.outDegree() - 1) / 2 : (parent.outDegree() / 2) - 1;
                final boolean drawDoubleMiddle = (parent.outDegree() % 2) == 0;

                if (isCenterAligned)                    {
                    // The parent and the children are shifted by margin*0.5 with opposite signs,
                    // and centre and justified alignment swap the sides. This keeps the parent on
                    // one side of the reference and the children on the other.
                    fieldPolyline.translate(-fieldRange.distanceTo(fieldPolyline.getBorder(3)) + (margin * 0.5), 0.0);
                } else     {
                    fieldPolyline.translate(fieldPolyline.getBorder(1).distanceTo(fieldRange) - (margin * 0.5), 0.0);
                }

                            for (Edge edge = parent.firstOutEdge(); edge != null; edge = edge.nextOutEdge())                    {
                    final Geometry.Polyline childPolyline = getSubtreePolyline(edge.target());
                    if (isCenterAligned)                        {
                        childPolyline.translate((childPolyline.getBorder(1).distanceTo(fieldRange)) - (margin * 0.5), 0.0);
                    } else     {
                        childPolyline.translate(-fieldRange.distanceTo(childPolyline.getBorder(3)) + (margin * 0.5), 0.0);
                    }

                    // The connector keeps its start and moves its end to x = 0 at the same y. This
                    // matches the x = 0 bends that routing 1 writes for this branch in routeEdge.
                    childPolyline.setConnector(childPolyline.getConnectorX(), childPolyline.getConnectorY(), 0.0, childPolyline.getConnectorY());

                    // The first child fixes the running lower border. Each later child is moved
                    // along y by its distance to that border plus spacing, and the border is then
                    // widened with its own, so children follow in out-edge order, spacing apart.
                    if (lastYRange == null)                        {
                        lastYRange = childPolyline.getBorder(2);
                    } else     {
                        childPolyline.translate(0.0, (-lastYRange.distanceTo(childPolyline.getBorder(0))) + spacing);
                        lastYRange.merge(childPolyline.getBorder(2));
                    }

                    // childField holds the first child's polyline object itself, so later children
                    // are merged into that object and it ends up holding all children.
                    if (childField == null)                        {
                        childField = childPolyline;
                    } else     {
                        childField.merge(childPolyline);
                    }

                    // Example with 4 children: child 1 sets yMiddle to its connector y, say 100,
                    // and child 2 at 160 turns it into (100 + 160) * 0.5 = 130.
                    if (drawDoubleMiddle)                        {
                        if (childCount == topMiddle)
                            yMiddle = childPolyline.getConnectorY();

                        else if (childCount == (topMiddle + 1))
                            yMiddle = (yMiddle + childPolyline.getConnectorY()) * 0.5;

                    } else if (childCount == topMiddle)                        {
                        yMiddle = childPolyline.getConnectorY();
                    }


                    //reset last bends
                    resetRoute(null, childPolyline, edge);

                    childCount++;

                }

                double yField = 0.0;

                double xField = 0.0;

                // yField moves the parent along y relative to the stacked children. TOP aligns the
                // tops, LEFT centres the parent on yMiddle, and RIGHT aligns the bottoms. DEFAULT
                // ends the parent spacing before the children's minimum y, while TOP_LEFT starts
                // it spacing after their maximum y. TOP_RIGHT and BOTTOM_LEFT also shift x by the
                // parent's negated centre X.
                switch (placement)                        {


                case (PLACEMENT_DEFAULT):
                    yField = childField.getMinY() - initialBbox.getMaxY() - spacing;

                    break;

                case (PLACEMENT_TOP):
                    yField = childField.getMinY() - initialBbox.getY();

                    break;

                case (PLACEMENT_LEFT):
                    yField = yMiddle - initialBbox.getCenterY();

                    break;

                case (PLACEMENT_RIGHT):
                    yField = childField.getMaxY() - initialBbox.getMaxY();

                    break;

                case (PLACEMENT_TOP_LEFT):
                    yField = childField.getMaxY() - initialBbox.getMinY() + spacing;

                    break;

                case (PLACEMENT_TOP_RIGHT):
                    yField = childField.getMaxY() - initialBbox.getMinY() + spacing;
                    xField = -graph.getCenterX(parent);

                    break;

                case (PLACEMENT_BOTTOM_LEFT):
                    yField = childField.getMinY() - initialBbox.getMaxY() - spacing;
                    xField = -graph.getCenterX(parent);

                    break;

                // Reached by PLACEMENT_BOTTOM and any unknown value. With children from y = 0 to
                // 200 and a parent centred at 30, yField = 100 - 30 = 70, which centres the parent
                // on the children.
                default:
                                        yField = (childField.getMaxY() + childField.getMinY()) * 0.5 - initialBbox.getCenterY();
                                        break;

                }

                // The parent is moved first and merged afterwards, so the children keep their
                // stacked positions and the parent moves into place beside them.
                fieldPolyline.translate(xField, yField);
                fieldPolyline.merge(childField);


            } else

            {

                double leftMost = Double.MAX_VALUE;

                double rightMost = -Double.MAX_VALUE;

                final Range fieldRange = new Range(-Double.MAX_VALUE, Double.MAX_VALUE, 0.0);

                // True only for LEFT_ALIGNED; RIGHT_ALIGNED takes the opposite side in every step
                // below.
                final boolean isTopAlign = alignment == LEFT_ALIGNED;


                Range lastXRange = null; //yup, use Range for 1-dim range

                // In this branch this holds an x coordinate: the middle
                // connector X.
                double xMiddle = 0.0;

                int childCount = 0;
                final int topMiddle = (parent.outDegree() % 2) == 1 ? (parent.outDegree() - 1) / 2 : (parent.outDegree() / 2) - 1;
                final boolean drawDoubleMiddle = (parent.outDegree() % 2) == 0;

                if (isTopAlign)                    {
                    // This mirrors the stacked branch on the other axis: parent and children get
                    // spacing*0.5 of opposite sign along y.
                    fieldPolyline.translate(0.0, (fieldPolyline.getBorder(2).distanceTo(fieldRange)) - (spacing * 0.5));
                } else     {
                    fieldPolyline.translate(0.0, -fieldRange.distanceTo(fieldPolyline.getBorder(0)) + (spacing * 0.5));
                }

                            for (Edge edge = parent.firstOutEdge(); edge != null; edge = edge.nextOutEdge())                    {
                    final Geometry.Polyline childPolyline = getSubtreePolyline(edge.target());
                    if (isTopAlign)                        {
                        childPolyline.translate(0.0, -fieldRange.distanceTo(childPolyline.getBorder(0)) + (spacing * 0.5));
                    } else     {
                        childPolyline.translate(0.0, (childPolyline.getBorder(2).distanceTo(fieldRange)) - (spacing * 0.5));
                    }

                    childPolyline.setConnector(childPolyline.getConnectorX(), childPolyline.getConnectorY(), childPolyline.getConnectorX(), 0.0);

                    if (lastXRange == null)                        {
                        lastXRange = childPolyline.getBorder(1);
                    } else     {
                        // Children placed side by side are separated by margin along x, in
                        // out-edge order.
                        childPolyline.translate(-lastXRange.distanceTo(childPolyline.getBorder(3)) + margin, 0.0);
                        lastXRange.merge(childPolyline.getBorder(1));
                    }

                    // leftMost and rightMost are collected here but not read afterwards in this
                    // method.
                    leftMost = Math.min(leftMost, childPolyline.getConnectorX());
                    rightMost = Math.max(rightMost, childPolyline.getConnectorX());

                    if (childField == null)                        {
                        childField = childPolyline;
                    } else     {
                        childField.merge(childPolyline);
                    }

                    if (drawDoubleMiddle)                        {
                        if (childCount == topMiddle)
                            xMiddle = childPolyline.getConnectorX();

                        else if (childCount == (topMiddle + 1))
                            xMiddle = (xMiddle + childPolyline.getConnectorX()) * 0.5;

                    } else if (childCount == topMiddle)                        {
                        xMiddle = childPolyline.getConnectorX();
                    }


                    //reset last bends
                    resetRoute(null, childPolyline, edge);

                    childCount++;

                }

                double yField = 0.0;

                double xField = 0.0;

                // The same placement mapping as the stacked branch, applied along x with margin as
                // the gap. TOP_RIGHT and BOTTOM_LEFT also shift y by the parent's negated centre
                // Y.
                switch (placement)                        {


                case (PLACEMENT_DEFAULT):
                    xField = childField.getMinX() - initialBbox.getMaxX() - margin;

                    break;

                case (PLACEMENT_TOP):
                    xField = childField.getMinX() - initialBbox.getX();

                    break;

                case (PLACEMENT_LEFT):
                    xField = xMiddle - initialBbox.getCenterX();

                    break;

                case (PLACEMENT_RIGHT):
                    xField = childField.getMaxX() - initialBbox.getMaxX();

                    break;

                case (PLACEMENT_TOP_LEFT):
                    xField = childField.getMaxX() - initialBbox.getMinX() + margin;

                    break;

                case (PLACEMENT_TOP_RIGHT):
                    xField = childField.getMaxX() - initialBbox.getMinX() + margin;
                    yField = -graph.getCenterY(parent);

                    break;

                case (PLACEMENT_BOTTOM_LEFT):
                    xField = childField.getMinX() - initialBbox.getMaxX() - margin;
                    yField = -graph.getCenterY(parent);

                    break;

                default:
                    xField = (childField.getMaxX() + childField.getMinX()) * 0.5 - initialBbox.getCenterX();
                    break;

                }

                fieldPolyline.translate(xField, yField);
                fieldPolyline.merge(childField);


            }

            //route the edges to the children
            Edge edge;

            // Routing runs only after every child is stacked and the parent is placed, so
            // routeEdge reads final connector coordinates.
            for (edge = parent.firstOutEdge(); (edge != null); edge = edge.nextOutEdge())                    {
                routeEdge(parentBounds, getSubtreePolyline(edge.target()), edge);
                fieldPolyline.addEdge(graph, edge);
            }
        }

        // Only the first incoming edge is used. A node with no incoming edge gets no connector
        // points and no finishConnector call.
        if (parent.firstInEdge() != null)                    {
            final EdgeLayout inEdgeLayout = graph.getEdgeLayout(parent.firstInEdge());
            positionLabel(graph, parent, parentBounds, fieldPolyline, parent.firstInEdge(), inEdgeLayout, routeDir);
        }

        return fieldPolyline;
    }

    /**
     * Adds connector points for the incoming edge of the parent, depending on
     * the alignment, the route direction and the edge's port constraint.
     * Route directions -2 and -1 leave the polyline untouched.
     */
    protected void positionLabel(final LayoutGraph graph, final Node parent, final NodeBounds bounds, final Geometry.Polyline fieldPolyline, final Edge inEdge, final EdgeLayout inEdgeLayout,
                                 final byte routeDir                                                                       )                    {

        // -2 is what rank returns when routing is 3. That case, and -1, add no connector
        // points and skip finishConnector.
        if ((routeDir == -2) || (routeDir == -1))                    {
            return;
        }

        // A missing constraint is replaced by the one created from 0, so the constraint checks
        // below always have an object.
        PortConstraint constraint = PortConstraint.getPortConstraint(graph, inEdge);

        if (constraint == null)
            constraint = PortConstraint.create((byte) 0);


        // The parent's right and bottom edges. The connector offsets are half (sd, dd) or a
        // quarter (sd2, dd2) of the gaps: spacing 40 gives sd = 20 and sd2 = 10.
        final double rightMost = bounds.getX() + bounds.getWidth();

        final double bottomMost = bounds.getY() + bounds.getHeight();

        final double sd = spacing * 0.5;

        final double dd = margin * 0.5;

        final double sd2 = spacing * 0.25;

        final double dd2 = margin * 0.25;


        // Within each route direction, only the first matching constraint check adds points. A
        // constraint that matches none of them, or a direction without a case, adds nothing, and
        // finishConnector still runs.
        switch (alignment)                    {

        case LEFT_ALIGNED:

            switch (routeDir)                    {

            case 0:

                if (constraint.isEast())                                {
                    fieldPolyline.addConnectorPoint(rightMost + dd, fieldPolyline.getConnectorY());
                } else if (constraint.isSouth())                                {
                    fieldPolyline.addConnectorPoint(fieldPolyline.getConnectorX(), bottomMost + sd2);
                    fieldPolyline.addConnectorPoint(bounds.getX() - dd, fieldPolyline.getConnectorY());
                } else if (constraint.isWest())                                {
                    fieldPolyline.addConnectorPoint(bounds.getX() - dd, fieldPolyline.getConnectorY());
                }

                break;

            case 1:

                if (constraint.isNorth())                                {
                    fieldPolyline.addConnectorPoint(fieldPolyline.getConnectorX(), bounds.getY() - sd);
                } else if (constraint.isSouth())                                {
                    fieldPolyline.addConnectorPoint(fieldPolyline.getConnectorX(), bottomMost + sd2);
                } else if (constraint.isWest())                                {
                    fieldPolyline.addConnectorPoint(bounds.getX() - dd, fieldPolyline.getConnectorY());
                    fieldPolyline.addConnectorPoint(fieldPolyline.getConnectorX(), fieldPolyline.getMinY() - sd);
                }

                break;

            case 2:
            case 3:

                if (constraint.isEast())                                {
                    fieldPolyline.addConnectorPoint(rightMost + dd, fieldPolyline.getConnectorY());
                    fieldPolyline.addConnectorPoint(fieldPolyline.getConnectorX(), fieldPolyline.getMinY() - sd);
                } else if (constraint.isNorth())                                {
                    fieldPolyline.addConnectorPoint(fieldPolyline.getConnectorX(), bounds.getY() - sd);
                } else if (constraint.isSouth())                                {
                    fieldPolyline.addConnectorPoint(fieldPolyline.getConnectorX(), bottomMost + sd2);
                }

                // For direction 2 these two points come after the constraint points. They run
                // along the left of the whole field, margin*0.5 outside its minimum x, first at
                // connector height and then down to the field's maximum y.
                if (routeDir == 2)                                {
                    fieldPolyline.addConnectorPoint(fieldPolyline.getMinX() - dd, fieldPolyline.getConnectorY());
                    fieldPolyline.addConnectorPoint(fieldPolyline.getMinX() - dd, fieldPolyline.getMaxY());
                }

                break;
            }

            break;

        case CENTER_ALIGNED:

            switch (routeDir)                    {

            case 0:
            case 3:

                if (constraint.isEast())                                {
                    fieldPolyline.addConnectorPoint(fieldPolyline.getMaxX() + dd, fieldPolyline.getConnectorY());
                } else if (constraint.isSouth())                                {
                    fieldPolyline.addConnectorPoint(fieldPolyline.getConnectorX(), bottomMost + sd);
                    fieldPolyline.addConnectorPoint(fieldPolyline.getMaxX() + dd, fieldPolyline.getConnectorY());
                } else if (constraint.isWest())                                {
                    fieldPolyline.addConnectorPoint(bounds.getX() - dd2, fieldPolyline.getConnectorY());
                }

                // Direction 3 adds a pass above the field, spacing*0.5 before its minimum y,
                // ending at its minimum x.
                if (routeDir == 3)                                {

                    fieldPolyline.addConnectorPoint(fieldPolyline.getConnectorX(), fieldPolyline.getMinY() - sd);
                    fieldPolyline.addConnectorPoint(fieldPolyline.getMinX(), fieldPolyline.getMinY() - sd);
                }

                break;

            case 1:

                if (constraint.isNorth())                                {
                    fieldPolyline.addConnectorPoint(fieldPolyline.getConnectorX(), bounds.getY() - sd);
                } else if (constraint.isSouth())                                {
                    fieldPolyline.addConnectorPoint(fieldPolyline.getConnectorX(), bottomMost + sd);
                } else if (constraint.isWest())                                {
                    fieldPolyline.addConnectorPoint(bounds.getX() - dd2, fieldPolyline.getConnectorY());
                    fieldPolyline.addConnectorPoint(fieldPolyline.getConnectorX(), bounds.getY() - sd);
                }

                break;

            case 2:

                if (constraint.isEast())                                {
                    fieldPolyline.addConnectorPoint(fieldPolyline.getMaxX() + dd, fieldPolyline.getConnectorY());
                } else if (constraint.isNorth())                                {
                    fieldPolyline.addConnectorPoint(fieldPolyline.getConnectorX(), bounds.getY() - sd);
                    fieldPolyline.addConnectorPoint(fieldPolyline.getMaxX() + dd, fieldPolyline.getConnectorY());
                } else if (constraint.isWest())                                {
                    fieldPolyline.addConnectorPoint(bounds.getX() - dd2, fieldPolyline.getConnectorY());
                }

                break;
            }

            break;

            case RIGHT_ALIGNED:

                            switch (routeDir)                    {

                            case 0:
                            case 3:

                                                    if (constraint.isEast())                                {
                                                        fieldPolyline.addConnectorPoint(rightMost + dd, fieldPolyline.getConnectorY());
                                                        fieldPolyline.addConnectorPoint(fieldPolyline.getConnectorX(), fieldPolyline.getMaxY() + sd);
                                                    } else if (constraint.isNorth())                                {
                                                        fieldPolyline.addConnectorPoint(fieldPolyline.getConnectorX(), bounds.getY() - sd2);
                                                    } else if (constraint.isSouth())                                {
                                                        fieldPolyline.addConnectorPoint(fieldPolyline.getConnectorX(), bottomMost + sd);
                                                    }

                                                    // Direction 0 adds a path left of the whole field,
                                                    // ending at the field's minimum y.
                                                    if (routeDir == 0)                                {
                                                        fieldPolyline.addConnectorPoint(fieldPolyline.getMinX() - dd, fieldPolyline.getConnectorY());
                                                        fieldPolyline.addConnectorPoint(fieldPolyline.getMinX() - dd, fieldPolyline.getMinY());
                                                    }

                                                    break;

                            case 1:

                                                    if (constraint.isNorth())                                {
                                                        fieldPolyline.addConnectorPoint(fieldPolyline.getConnectorX(), bounds.getY() - sd2);
                                                    } else if (constraint.isSouth())                                {
                                                        fieldPolyline.addConnectorPoint(fieldPolyline.getConnectorX(), fieldPolyline.getMaxY() + sd);
                                                    } else if (constraint.isWest())                                {
                                                        fieldPolyline.addConnectorPoint(bounds.getX() - dd, fieldPolyline.getConnectorY());
                                                        fieldPolyline.addConnectorPoint(fieldPolyline.getConnectorX(), fieldPolyline.getMaxY() + sd);
                                                    }

                                                    break;

                            case 2:

                                                    if (constraint.isEast())                                {
                                                        fieldPolyline.addConnectorPoint(rightMost + dd, fieldPolyline.getConnectorY());
                                                    } else if (constraint.isNorth())                                {
                                                        fieldPolyline.addConnectorPoint(fieldPolyline.getConnectorX(), bounds.getY() - sd2);
                                                        fieldPolyline.addConnectorPoint(bounds.getX() - dd, fieldPolyline.getConnectorY());
                                                    } else if (constraint.isWest())                                {
                                                        fieldPolyline.addConnectorPoint(bounds.getX() - dd, fieldPolyline.getConnectorY());
                                                    }

                                                    break;
                            }

                break;

        case JUSTIFIED:

                    switch (routeDir)                    {

                    case 0:
                    case 1:

                                            if (constraint.isEast())                                {
                                                fieldPolyline.addConnectorPoint(rightMost + dd2, fieldPolyline.getConnectorY());
                                            } else if (constraint.isSouth())                                {
                                                fieldPolyline.addConnectorPoint(fieldPolyline.getConnectorX(), bottomMost + sd);
                                                fieldPolyline.addConnectorPoint(fieldPolyline.getMinX() - dd, fieldPolyline.getConnectorY());
                                            } else if (constraint.isWest())                                {
                                                fieldPolyline.addConnectorPoint(bounds.getX() - dd, fieldPolyline.getConnectorY());
                                            }

                                            // Direction 1 adds a pass above the field, ending at
                                            // its maximum x.
                                            if (routeDir == 1)                                {
                                                fieldPolyline.addConnectorPoint(fieldPolyline.getConnectorX(), fieldPolyline.getMinY() - sd);
                                                fieldPolyline.addConnectorPoint(fieldPolyline.getMaxX(), fieldPolyline.getMinY() - sd);
                                            }

                                            break;

                    case 2:

                                            if (constraint.isEast())                                {
                                                fieldPolyline.addConnectorPoint(rightMost + dd2, fieldPolyline.getConnectorY());
                                            } else if (constraint.isNorth())                                {
                                                fieldPolyline.addConnectorPoint(fieldPolyline.getConnectorX(), bounds.getY() - sd);
                                                fieldPolyline.addConnectorPoint(fieldPolyline.getMinX() - dd, fieldPolyline.getConnectorY());
                                            } else if (constraint.isWest())                                {
                                                fieldPolyline.addConnectorPoint(fieldPolyline.getMinX() - dd2, fieldPolyline.getConnectorY());
                                            }

                                            break;

                    case 3:

                                            if (constraint.isNorth())                                {
                                                fieldPolyline.addConnectorPoint(fieldPolyline.getConnectorX(), bounds.getY() - sd);
                                            } else if (constraint.isSouth())                                {
                                                fieldPolyline.addConnectorPoint(fieldPolyline.getConnectorX(), bottomMost + sd);
                                            } else if (constraint.isEast())                                {
                                                fieldPolyline.addConnectorPoint(rightMost + dd2, fieldPolyline.getConnectorY());
                                                fieldPolyline.addConnectorPoint(fieldPolyline.getConnectorX(), bounds.getY() - sd);
                                            }

                                            break;
                    }

                    break;

        // Unknown alignment values add no points, but still reach finishConnector.
        default:
                    break;

      }

        // Runs for every route direction except -2 and -1, which return earlier.
        fieldPolyline.finishConnector();

    }

    /**
     * Clears the bends of the given edge.
     */
    protected void resetRoute(final NodeBounds bounds, final Geometry.Polyline fieldPolyline, final Edge routedEdge)                    {
      // Only the edge's layout changes; the bounds and the polyline argument are not read.
      EdgeLayout bends = graph.getEdgeLayout(routedEdge);
      bends.clearPoints();
    }

    /**
     * Sets the bends of the edge to a child according to the routing and adds the edge to the polyline.
     * Routing 3 leaves the edge untouched.
     */
    protected void routeEdge(final NodeBounds bounds, final Geometry.Polyline fieldPolyline, final Edge routedEdge)                    {

        // Returns before clearing or adding the layout, so under routing 3 the polyline gets no
        // edge layout from here.
        if (routing == 3)                    {
            return;
        }

        final EdgeLayout bends = graph.getEdgeLayout(routedEdge);
        bends.clearPoints();

        switch (routing)                    {

        case 1:

            {
                final Offset sourcePoint = graph.getSourcePoint(routedEdge);
                // Side-by-side children have their connectors pinned to y = 0 and stacked children
                // to x = 0, so the two bends follow whichever axis line the children were laid out
                // against.
                if ((alignment == RIGHT_ALIGNED) || (alignment == LEFT_ALIGNED))                        {
                    // For side-by-side children, the edge goes vertically from the source port,
                    // then along y = 0 to the child's connector x. This matches the connector
                    // pinned to y = 0 during layout.
                    bends.addPoint(sourcePoint.x, 0);

                    bends.addPoint(fieldPolyline.getConnectorX(), 0.0);
                } else     {
                    // For stacked children, the route leaves the source's y at x = 0 and runs
                    // along x = 0 to the child's connector y.
                    bends.addPoint(0.0, sourcePoint.y);


                    bends.addPoint(0.0, fieldPolyline.getConnectorY());

                }

                fieldPolyline.addEdgeLayout(bends);
            }

            break;

        case 2:

            {
                final Offset sourcePoint = graph.getSourcePoint(routedEdge);
                if ((alignment == RIGHT_ALIGNED) || (alignment == LEFT_ALIGNED))                        {
                    // Routing 2 uses a single bend at the corner between the connector and the
                    // source port.
                    bends.addPoint(fieldPolyline.getConnectorX(), sourcePoint.y);
                } else     {
                    // For example, a source point at (10, 0) and a connector at y = 120 give one
                    // bend at (10, 120).
                    bends.addPoint(sourcePoint.x, fieldPolyline.getConnectorY());
                }
            }

            fieldPolyline.addEdgeLayout(bends);

            return;

        // Bends were already cleared above, so this adds an edge layout with no points.
        default:

            fieldPolyline.addEdgeLayout(bends);

            return;
        }

    }

    public byte getAlignment()                    {
        return alignment;
    }

    public void setAlignment(final byte alignment)                    {

        this.alignment = alignment;
    }

    public byte getPlacement()                    {
        return placement;
    }

    public void setPlacement(final byte placement)                    {
        this.placement = placement;
    }

    /**
     * Returns -2 when the routing is 3, otherwise the alignment.
     */
    protected byte rank(final Node parent)                    {
        if (routing == 3)                    {
            return -2;
        } else     {
            return alignment;
        }
    }

    public byte getRouting()                    {
        return routing;
    }

    public void setRouting(final byte routing)                    {
        this.routing = routing;
    }

    public double getSpacing()                    {
        return spacing;
    }

    public void setSpacing(double spacing)                    {
        this.spacing = spacing;
    }

    public double getMargin()                    {
        return margin;
    }

    public void setMargin(double margin)                    {
        this.margin = margin;
    }

    /**
     * Children placed side by side are ordered by target centre X, and all other alignments use
     * yOrder.
     */
    public Comparator getComparator()                    {
        return alignment == LEFT_ALIGNED || alignment == RIGHT_ALIGNED ? xOrder : yOrder;
    }

    /**
     * Compares edges by the coordinates of their target nodes.
     */
    static final class CoordinateComparator implements Comparator                    {
        /**
         * True selects centre-Y comparison unless Geom.flowFlag is non-zero, in which case centre
         * X is compared; false always compares centre X.
         */
        private final boolean horizontal;

        /**
         * 1 sorts ascending and -1 reverses the order.
         */
        private int sign = 1;

        public int getSign()                    {
            return sign;
        }

        public void setSign(final int sign)                    {
            this.sign = sign;
        }

        CoordinateComparator(final boolean horizontal)                    {
            this.horizontal = horizontal;
        }

        public int compare(final Object a, final Object b)                    {
            final Edge e1 = (Edge) a;
            final Edge e2 = (Edge) b;

            double value;

            // The graph is taken from the first edge only, so both edges must belong to the same
            // LayoutGraph. Arguments that are not Edges fail the cast.
            final LayoutGraph graph = (LayoutGraph) e1.getGraph();
            if (horizontal)                        {
                value = graph.getCenterY(e1.target()) - graph.getCenterY(e2.target());
                if (Geom.flowFlag != 0)
                    value = graph.getCenterX(e1.target()) - graph.getCenterX(e2.target());

            } else                        {
                value = graph.getCenterX(e1.target()) - graph.getCenterX(e2.target());
            }

            // Only the sign of the difference is returned, so a difference of 0.3 still gives 1
            // instead of being truncated to 0.
            return sign * (value > 0.0 ? 1 : (value < 0 ? -1 : 0));
        }

    }
}
