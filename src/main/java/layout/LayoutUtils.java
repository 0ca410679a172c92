/*
 * Static helpers that read and rewrite the geometry held by a LayoutGraph: node boxes, edge bend
 * lists with their end ports, label positions, and loose arrays of rectangles. Edge routes are
 * measured, reversed, translated, rounded, reset, clipped against the inflated boxes of their end
 * nodes, or rebuilt as parallel offset copies, and bounding boxes are gathered from nodes, edges
 * and labels. Rectangles are packed either on a uniform grid or in greedy rows tuned toward a
 * target aspect ratio. saveLayout captures a LayoutSnapshot that copyLayout later writes back, and
 * alignGroup lines up or spreads a node group along one axis. Many loops also test
 * LayoutGraph.guard, read at method entry, and the descriptions here follow the path taken when it
 * is zero; cursors passed in are run to their end, and only graphBoundsWithLabels rewinds them.
 */
package layout;

import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import dalrarel.graph.base.BendNode;
import dalrarel.graph.base.Edge;
import dalrarel.graph.base.EdgeChain;
import dalrarel.graph.base.EdgeCursor;
import dalrarel.graph.base.EdgePath;
import dalrarel.graph.base.ElementCursor;
import dalrarel.graph.base.Node;
import dalrarel.graph.base.NodeCursor;
import dalrarel.graph.base.NodeGroup;
import dalrarel.core.base.Tally;
import dalrarel.core.geom.Direction;
import dalrarel.graph.geom.GeometryUtils;
import dalrarel.core.geom.Line;
import dalrarel.graph.geom.Offset;
import dalrarel.graph.geom.PointPath;
import dalrarel.core.geom.Rectangle2;
import dalrarel.graph.geom.Size2D;

/**
 * Keeps no per-call state: apart from the constants below, all data lives in the graph, cursors,
 * arrays or groups passed in, and results are written back through their setters or by moving the
 * given rectangles.
 */
public class LayoutUtils {
    /**
     * Alignment codes read by the switch in packRectangles: ALIGN_RIGHT shifts every row so its
     * right end meets the widest row, ALIGN_JUSTIFY widens the gaps inside rows of two or more
     * items, ALIGN_CENTER shifts each row by half its slack, and ALIGN_LEFT or any other value
     * leaves each row starting at x = 0.
     */
    public static final int ALIGN_LEFT = 1;
    public static final int ALIGN_RIGHT = 2;
    public static final int ALIGN_JUSTIFY = 3;
    public static final int ALIGN_CENTER = 4;
    /**
     * Holds 0.5, used as the rounding offset in roundValue, as the centre factor in alignGroup,
     * and as the cap on the end-shift fraction and the centring half step in the offset-route
     * methods.
     */
    private static final double HALF;
    /**
     * Empty point list handed to setPointPath whenever an edge loses its bends; the same instance
     * goes to every edge that is reset.
     */
    private static final PointPath EMPTY_PATH;
    /**
     * Offset.ZERO, the label point written by the reset methods.
     */
    private static final Offset ORIGIN;

    /**
     * Readies a graph for a layout that draws each edge straight between node centres: every
     * edge loses its bends and ports. The graph keeps its indices dense and its depths on demand.
     */
    public static void prepare(LayoutGraph graph) {
        // Only the edge reset runs here, with label points included, so node boxes keep their size
        // and position.
        resetAllEdges(graph);
    }

    /**
     * Passes the two nodes' getNodeX and getNodeY coordinates to Offset.distance; for coordinates
     * (0, 0) and (3, 4) the result is 5.
     */
    public static double nodeCenterDistance(LayoutGraph graph, Node node, Node otherNode) {
        return Offset.distance(graph.getNodeX(node), graph.getNodeY(node), graph.getNodeX(otherNode),
                graph.getNodeY(otherNode));
    }

    /**
     * Walks the source point, each bend in order, then the target point, summing the distance of
     * each consecutive pair. For source (0, 0), one bend (3, 4) and target (3, 10) the sum is 5 +
     * 6 = 11; with no bends it is the straight source-to-target distance.
     */
    public static double edgePathLength(LayoutGraph graph, Edge edge) {
        int guard = LayoutGraph.guard;
        Offset source = graph.getSourcePoint(edge);
        // lastX and lastY hold the end of the previous segment, so each bend adds only the length
        // of its own segment.
        double lastX = source.x;
        double lastY = source.y;
        EdgeLayout layout = graph.getEdgeLayout(edge);
        double length = 0.0;
        int i = 0;
        Offset current;
        while (true) {
            if (i < layout.size()) {
                Offset bend = layout.getBend(i);
                double x = bend.x;
                current = bend;
                if (guard != 0) {
                    break;
                }
                double y = current.y;
                length += Offset.distance(lastX, lastY, x, y);
                lastX = x;
                lastY = y;
                i++;
                if (guard == 0) {
                    continue;
                }
            }
            // Reached once every bend is consumed; the target point closes the final segment.
            current = graph.getTargetPoint(edge);
            break;
        }
        Offset target = current;
        return length + Offset.distance(lastX, lastY, target.x, target.y);
    }

    /**
     * Reverses an edge layout in place: the bend order is flipped and the source and target
     * offsets trade places. A layout with no bends only has its two ends swapped.
     */
    public static void reversePath(EdgeLayout layout) {
        int guard = LayoutGraph.guard;
        EdgeLayout current;
        if (layout.size() > 0) {
            // The bends are copied out first because clearBends would otherwise discard them
            // before they can be re-added in the opposite order.
            List bends = new ArrayList<>(layout.size());
            int i = layout.size() - 1;
            while (true) {
                if (i >= 0) {
                    bends.add(layout.getBend(i));
                    i--;
                    if (guard != 0) {
                        break;
                    }
                    if (guard == 0) {
                        continue;
                    }
                }
                // Cleared only after the whole backward copy is done; the list now holds the last
                // bend first, so re-adding from index 0 yields the reversed order, and bends a, b,
                // c come back as c, b, a.
                layout.clearBends();
                break;
            }
            int j = 0;
            do {
                if (j >= bends.size()) {
                    break;
                }
                Offset bend = (Offset) bends.get(j);
                current = layout;
                if (guard != 0) {
                    Offset source = current.getSource();
                    layout.setSource(layout.getTarget());
                    layout.setTarget(source);
                    return;
                }
                current.addBend(bend.getX(), bend.getY());
                j++;
            } while (guard == 0);
        }
        // Both branches end here: the old source offset is kept in a local before setSource
        // overwrites it, then becomes the new target.
        current = layout;
        Offset source = current.getSource();
        layout.setSource(layout.getTarget());
        layout.setTarget(source);
    }

    /**
     * Clears the routes and both label points of every edge.
     */
    public static void resetAllEdges(LayoutGraph graph) {
        resetEdges(graph, true);
    }

    /**
     * With resetLabelPoints true, the first loop clears label points and paths of each edge and
     * returns when the cursor is exhausted, so the second loop runs only when the flag is false
     * and then touches paths alone.
     */
    public static void resetEdges(LayoutGraph graph, boolean resetLabelPoints) {
        int guard = LayoutGraph.guard;
        if (resetLabelPoints) {
            EdgeCursor edges = graph.getEdgeCursor();
            do {
                if (!edges.hasNext()) {
                    return;
                }
                Edge edge = edges.current();
                graph.setSourceLabelPoint(edge, ORIGIN);
                graph.setTargetLabelPoint(edge, ORIGIN);
                graph.setPointPath(edge, EMPTY_PATH);
                edges.next();
            } while (guard == 0);
        }
        // Label points keep their values on this path; only the bends are dropped.
        EdgeCursor edges = graph.getEdgeCursor();
        while (edges.hasNext()) {
            graph.setPointPath(edges.current(), EMPTY_PATH);
            edges.next();
            if (guard != 0) {
                break;
            }
        }
    }

    /**
     * Single-edge form of the label-resetting branch of resetEdges.
     */
    public static void resetEdge(LayoutGraph graph, Edge edge) {
        graph.setSourceLabelPoint(edge, ORIGIN);
        graph.setTargetLabelPoint(edge, ORIGIN);
        graph.setPointPath(edge, EMPTY_PATH);
    }

    /**
     * Applies collapseCollinear to every edge the graph cursor yields.
     */
    public static void collapseAllCollinear(LayoutGraph graph) {
        int guard = LayoutGraph.guard;
        EdgeCursor edges = graph.getEdgeCursor();
        while (edges.hasNext()) {
            collapseCollinear(graph, edges.current());
            edges.next();
            if (guard != 0) {
                break;
            }
        }
    }

    /**
     * Removes route points equal to their predecessor; the test is equality of points, not
     * collinearity. A first scan decides whether any work is needed, and an edge with no bends is
     * left as it is.
     */
    public static void collapseCollinear(LayoutGraph graph, Edge edge) {
        int guard = LayoutGraph.guard;
        EdgeLayout layout = graph.getEdgeLayoutOf(edge);
        boolean duplicate = false;
        // The comparison chain starts at the source point, so a first bend lying on the source
        // point counts as a repeat.
        Offset previous = graph.getSourcePoint(edge);
        if (layout.size() > 0) {
            int i = 0;
            boolean matched;
            while (true) {
                scan: {
                    // Stops at the first bend equal to its predecessor. For source (0, 0) and
                    // bends (0, 0), (5, 0) the first bend already matches and duplicate becomes
                    // true.
                    if (i < layout.size()) {
                        Offset bend = layout.getBend(i);
                        matched = previous.equals(bend);
                        if (guard != 0) {
                            break;
                        }
                        if (matched) {
                            duplicate = true;
                            if (guard == 0) {
                                break scan;
                            }
                        }
                        previous = bend;
                        i++;
                        if (guard == 0) {
                            continue;
                        }
                    }
                }
                matched = duplicate;
                break;
            }
            // No repeat was found among the bends; the route still needs collapsing when the last
            // bend sits on the target point, otherwise nothing changes.
            if (!matched && !previous.equals(graph.getTargetPoint(edge))) {
                return;
            }
            // drop every point that repeats its predecessor
            EdgePath path = graph.getPath(edge);
            // The removal pass compares from the path's head value onward, and the rebuilt path is
            // then written back with setPath.
            Offset last = (Offset) path.head().value();
            BendNode cell = path.head().next();
            while (cell != path.end()) {
                if (cell.value().equals(last)) {
                    path.remove(cell);
                }
                last = (Offset) cell.value();
                cell = cell.next();
                if (guard != 0) {
                    break;
                }
            }
            graph.setPath(edge, path);
            return;
        }
    }

    /**
     * Translates only the bend points of one edge by (dx, dy); the layout's source and target
     * values are not touched here, so end nodes have to be moved by other means. Each bend is set
     * independently, so walking from the last index down gives the same result as walking up.
     */
    public static void moveEdgeBends(LayoutGraph graph, Edge edge, double dx, double dy) {
        int guard = LayoutGraph.guard;
        EdgeLayout layout = graph.getEdgeLayoutOf(edge);
        int i = layout.size() - 1;
        while (i >= 0) {
            Offset bend = layout.getBend(i);
            layout.setBend(i, bend.x + dx, bend.y + dy);
            i--;
            if (guard != 0) {
                break;
            }
        }
    }

    /**
     * Same bend translation as moveEdgeBends, applied to each edge of the given cursor; the
     * caller's cursor ends up exhausted.
     */
    public static void moveEdgesBends(LayoutGraph graph, EdgeCursor edges, double dx, double dy) {
        int guard = LayoutGraph.guard;
        while (edges.hasNext()) {
            EdgeLayout layout = graph.getEdgeLayoutOf(edges.current());
            int i = layout.size() - 1;
            while (true) {
                if (i >= 0) {
                    Offset bend = layout.getBend(i);
                    layout.setBend(i, bend.x + dx, bend.y + dy);
                    i--;
                    if (guard != 0) {
                        break;
                    }
                    if (guard == 0) {
                        continue;
                    }
                }
                // The cursor moves on only after every bend of the current edge has been shifted.
                edges.next();
                break;
            }
            if (guard != 0) {
                return;
            }
        }
    }

    /**
     * Moves the node box by (dx, dy) through its NodeBounds; the size stays the same.
     */
    public static void moveNode(LayoutGraph graph, Node node, double dx, double dy) {
        NodeBounds bounds = graph.getNodeBounds(node);
        bounds.setLocation(bounds.getX() + dx, bounds.getY() + dy);
    }

    /**
     * Shifts every node the cursor yields; a node that appears twice in the cursor is moved twice.
     */
    public static void moveNodes(LayoutGraph graph, NodeCursor nodes, double dx, double dy) {
        int guard = LayoutGraph.guard;
        while (nodes.hasNext()) {
            NodeBounds bounds = graph.getNodeBounds(nodes.current());
            bounds.setLocation(bounds.getX() + dx, bounds.getY() + dy);
            nodes.next();
            if (guard != 0) {
                break;
            }
        }
    }

    /**
     * Moves the bends of each edge at once, but collects both end nodes in a set and moves them
     * afterwards, so a node shared by several edges moves only once. For edges a-b and b-c, node b
     * is shifted by (dx, dy) a single time, not twice.
     */
    public static void moveEdgesWithEndpoints(LayoutGraph graph, EdgeCursor edges, double dx, double dy) {
        int guard = LayoutGraph.guard;
        Set endpoints = new HashSet<>();
        Set result;
        while (true) {
            if (edges.hasNext()) {
                Edge edge = edges.current();
                endpoints.add(edge.getSource());
                result = endpoints;
                if (guard != 0) {
                    break;
                }
                result.add(edge.getTarget());
                moveEdgeBends(graph, edge, dx, dy);
                edges.next();
                if (guard == 0) {
                    continue;
                }
            }
            result = endpoints;
            break;
        }
        // Endpoints move after the edge loop; their order follows the HashSet and does not affect
        // the result, since every node gets the same shift.
        for (Node node : (Set<Node>) result) {
            moveNode(graph, node, dx, dy);
            if (guard != 0) {
                break;
            }
        }
    }

    /**
     * Moves the given nodes, then shifts the bends of each edge whose two ends were both among
     * them; an edge with only one moved end keeps its bends where they were. Each cursor entry is
     * moved as it comes, so a repeated node moves twice, while the set only records membership.
     */
    public static void moveNodesWithEdges(LayoutGraph graph, NodeCursor nodes, double dx, double dy) {
        int guard = LayoutGraph.guard;
        Set moved = new HashSet<>();
        LayoutGraph target;
        while (true) {
            if (nodes.hasNext()) {
                target = graph;
                if (guard != 0) {
                    break;
                }
                moveNode(target, nodes.current(), dx, dy);
                moved.add(nodes.current());
                nodes.next();
                if (guard == 0) {
                    continue;
                }
            }
            target = graph;
            break;
        }
        // All edges of the graph are visited, not only those touching the moved nodes; the two set
        // lookups filter them.
        EdgeCursor edges = target.getEdgeCursor();
        while (edges.hasNext()) {
            Edge edge = edges.current();
            if (moved.contains(edge.getSource()) && moved.contains(edge.getTarget())) {
                moveEdgeBends(graph, edge, dx, dy);
            }
            edges.next();
            if (guard != 0) {
                break;
            }
        }
    }

    /**
     * Unites the node box and the edge box. A width below zero marks empty input from nodesBounds
     * or edgesBounds, so the other box is returned as it stands; when both are empty the result is
     * the (0, 0, -1, -1) marker from edgesBounds.
     */
    public static Rectangle2D graphBounds(LayoutGraph graph, NodeCursor nodes, EdgeCursor edges) {
        Rectangle2D nodeBounds = nodesBounds(graph, nodes);
        Rectangle2D edgeBounds = edgesBounds(graph, edges);
        if (nodeBounds.getWidth() < 0.0) {
            return edgeBounds;
        }
        if (edgeBounds.getWidth() < 0.0) {
            return nodeBounds;
        }
        // Rectangle2D.add grows nodeBounds in place until it also covers edgeBounds.
        nodeBounds.add(edgeBounds);
        return nodeBounds;
    }

    /**
     * Smallest box covering every node box from the cursor. An empty cursor gives (0, 0, -1, -1),
     * the empty marker tested in graphBounds; boxes (0, 0, 10, 10) and (20, 5, 5, 5) yield (0, 0,
     * 25, 10).
     */
    public static Rectangle2D nodesBounds(LayoutGraph graph, NodeCursor nodes) {
        int guard = LayoutGraph.guard;
        if (!nodes.hasNext()) {
            return new Rectangle2D.Double(0.0, 0.0, -1.0, -1.0);
        }
        double minX = Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        while (nodes.hasNext()) {
            NodeBounds bounds = graph.getBounds(nodes.current());
            minX = Math.min(minX, bounds.getX());
            minY = Math.min(minY, bounds.getY());
            maxX = Math.max(maxX, bounds.getX() + bounds.getWidth());
            maxY = Math.max(maxY, bounds.getY() + bounds.getHeight());
            nodes.next();
            if (guard != 0) {
                break;
            }
        }
        return new Rectangle2D.Double(minX, minY, maxX - minX, maxY - minY);
    }

    /**
     * Smallest box covering the source point, each bend and the target point of every edge from
     * the cursor; an empty cursor gives the (0, 0, -1, -1) marker.
     */
    public static Rectangle2D edgesBounds(LayoutGraph graph, EdgeCursor edges) {
        int guard = LayoutGraph.guard;
        if (!edges.hasNext()) {
            return new Rectangle2D.Double(0.0, 0.0, -1.0, -1.0);
        }
        // The extremes are seeded with a real point of the first edge, so no MAX_VALUE starting
        // values are needed.
        Offset first = graph.getSourcePoint(edges.current());
        double minX = first.x;
        double maxX = first.x;
        double minY = first.y;
        double maxY = first.y;
        edgeLoop: while (edges.hasNext()) {
            Edge edge = edges.current();
            EdgeLayout layout = graph.getEdgeLayout(edge);
            int i = layout.size() - 1;
            while (true) {
                bendScan: {
                    if (i >= 0) {
                        Offset bend = layout.getBend(i);
                        minX = Math.min(minX, bend.x);
                        maxX = Math.max(maxX, bend.x);
                        minY = Math.min(minY, bend.y);
                        maxY = Math.max(maxY, bend.y);
                        i--;
                        if (guard != 0) {
                            break bendScan;
                        }
                        if (guard == 0) {
                            continue;
                        }
                    }
                    // Source and target are folded in after the bends, through temporaries, so
                    // each edge contributes all of its points before the cursor advances.
                    Offset source = graph.getSourcePoint(edge);
                    double sourceMinX = Math.min(minX, source.x);
                    double sourceMaxX = Math.max(maxX, source.x);
                    double sourceMinY = Math.min(minY, source.y);
                    double sourceMaxY = Math.max(maxY, source.y);
                    Offset target = graph.getTargetPoint(edge);
                    minX = Math.min(sourceMinX, target.x);
                    maxX = Math.max(sourceMaxX, target.x);
                    minY = Math.min(sourceMinY, target.y);
                    maxY = Math.max(sourceMaxY, target.y);
                    edges.next();
                }
                if (guard != 0) {
                    break;
                }
                continue edgeLoop;
            }
            break;
        }
        return new Rectangle2D.Double(minX, minY, maxX - minX, maxY - minY);
    }

    /**
     * Starts from graphBounds and, when includeLabels is set, widens the box to cover each node
     * label and edge label rectangle. A label's computed point is taken as one corner and the
     * opposite corner is that point plus the label size. With includeLabels false both cursors are
     * left at their end by graphBounds.
     */
    public static Rectangle2D graphBoundsWithLabels(LayoutGraph graph, NodeCursor nodes, EdgeCursor edges,
            boolean includeLabels) {
        int guard = LayoutGraph.guard;
        Rectangle2D bounds = graphBounds(graph, nodes, edges);
        if (includeLabels) {
            // graphBounds has run both cursors to their end, so they are rewound before the label
            // passes.
            nodes.rewind();
            while (true) {
                if (nodes.hasNext()) {
                    LabelPlacement[] labels = graph.getLabelPlacements(nodes.current());
                    NodeBounds nodeBounds = graph.getBounds(nodes.current());
                    if (guard != 0) {
                        break;
                    }
                    nodeLabels: {
                        if (labels != null && labels.length > 0) {
                            int i = 0;
                            do {
                                if (i >= labels.length) {
                                    break;
                                }
                                LabelModel model = labels[i].getModel();
                                Rectangle2 size = labels[i].getSize();
                                // The label's own model computes its point from the label size,
                                // the node box and the stored position; a label at (5, 5) of size
                                // 20 by 10 adds the corners (5, 5) and (25, 15).
                                Offset location = model.calculatePoint(size, nodeBounds, labels[i].getPosition());
                                bounds.add(location.x, location.y);
                                bounds.add(location.x + size.width, location.y + size.height);
                                i++;
                                if (guard != 0) {
                                    break nodeLabels;
                                }
                            } while (guard == 0);
                        }
                        nodes.next();
                    }
                    if (guard == 0) {
                        continue;
                    }
                }
                edges.rewind();
                break;
            }
            edgeLoop: do {
                if (!edges.hasNext()) {
                    return bounds;
                }
                EdgeRealizer[] labels = graph.getRealizers(edges.current());
                EdgeLayout layout = graph.getEdgeLayoutOf(edges.current());
                NodeBounds sourceBounds = graph.getNodeBounds(edges.current().getSource());
                NodeBounds targetBounds = graph.getNodeBounds(edges.current().getTarget());
                if (labels != null && labels.length > 0) {
                    int i = 0;
                    do {
                        if (i >= labels.length) {
                            break;
                        }
                        EdgeRouter router = labels[i].getRouter();
                        Rectangle2 size = labels[i].getSize();
                        // Edge labels are placed by their router from the edge layout and both end
                        // boxes, so the route and end nodes all affect where they land.
                        Offset location = router.calculatePoint(size, layout, sourceBounds, targetBounds,
                                labels[i].getPosition());
                        bounds.add(location.x, location.y);
                        bounds.add(location.x + size.width, location.y + size.height);
                        i++;
                        if (guard != 0) {
                            continue edgeLoop;
                        }
                    } while (guard == 0);
                }
                edges.next();
            } while (guard == 0);
            return bounds;
        }
        return bounds;
    }

    /**
     * Sets the source and target label points of every edge to Offset.ZERO and leaves the bends
     * alone, the label half of resetEdges.
     */
    public static void clearEdgePorts(LayoutGraph graph) {
        int guard = LayoutGraph.guard;
        Offset zero = Offset.ZERO;
        EdgeCursor edges = graph.getEdgeCursor();
        while (edges.hasNext()) {
            Edge edge = edges.current();
            graph.setSourceLabelPoint(edge, zero);
            graph.setTargetLabelPoint(edge, zero);
            edges.next();
            if (guard != 0) {
                break;
            }
        }
    }

    /**
     * Clips the edge route to the bare node boxes, with no margin.
     */
    public static PointPath computeEdgePath(EdgeLayout layout, NodeBounds sourceBounds, NodeBounds targetBounds) {
        return computeEdgePathWithMargin(layout, sourceBounds, targetBounds, 0.0);
    }

    /**
     * Looks up the layout and both end boxes of an edge and returns its route clipped to those
     * boxes.
     */
    public static PointPath edgePathOf(LayoutGraph graph, Edge edge) {
        return computeEdgePath(graph.getEdgeLayout(edge), graph.getBounds(edge.getSource()),
                graph.getBounds(edge.getTarget()));
    }

    /**
     * Builds the full point list of an edge (source centre plus port offset, each bend, target
     * centre plus port offset) and cuts it where it leaves the source box and enters the target
     * box, each inflated by margin on every side. Box (10, 10, 20, 20) with margin 5 becomes
     * origin (5, 5) and size 30 by 30, with the same centre.
     */
    public static PointPath computeEdgePathWithMargin(EdgeLayout layout, NodeBounds sourceBounds,
            NodeBounds targetBounds, double margin) {
        int guard = LayoutGraph.guard;
        Offset sourceOrigin = new Offset(sourceBounds.getX() - margin, sourceBounds.getY() - margin);
        Size2D sourceSize = new Size2D(sourceBounds.getWidth() + 2.0 * margin, sourceBounds.getHeight() + 2.0 * margin);
        Offset targetOrigin = new Offset(targetBounds.getX() - margin, targetBounds.getY() - margin);
        Size2D targetSize = new Size2D(targetBounds.getWidth() + 2.0 * margin, targetBounds.getHeight() + 2.0 * margin);
        Vector points = new Vector<>(layout.size() + 2);
        // The layout source is read as an offset from the box centre, so a zero port gives the
        // centre itself.
        points.addElement(new Offset(layout.getSource().getX() + sourceOrigin.getX() + sourceSize.getWidth() / 2.0,
                layout.getSource().getY() + sourceOrigin.getY() + sourceSize.getHeight() / 2.0));
        int i = 0;
        while (i < layout.size()) {
            points.addElement(layout.getBend(i));
            i++;
            if (guard != 0) {
                break;
            }
        }
        points.addElement(new Offset(layout.getTarget().getX() + targetOrigin.getX() + targetSize.getWidth() / 2.0,
                layout.getTarget().getY() + targetOrigin.getY() + targetSize.getHeight() / 2.0));
        Offset first = (Offset) points.firstElement();
        Offset last = (Offset) points.lastElement();
        Vector clipped = new Vector<>();
        // skip the points inside the source box
        int start = 0;
        // Leading points inside the source box are skipped; if every point is inside, no part of
        // the route lies outside and an empty path is returned.
        while (isPointInBox(sourceOrigin, sourceSize, (Offset) points.elementAt(start))) {
            start++;
            if (start == points.size()) {
                return new PointPath();
            }
        }
        // Point start-1 lies inside and point start outside, so the segment between them crosses
        // the source border and clipSegment finds that crossing. With source box (0, 0, 10, 10),
        // first point (5, 5) and bend (20, 5), the crossing is (10, 5).
        if (start > 0) {
            clipped.addElement(boxLineIntersection(sourceOrigin, sourceSize, (Offset) points.elementAt(start - 1),
                    (Offset) points.elementAt(start)));
        }
        // skip the points inside the target box
        int end = points.size() - 1;
        int index;
        while (true) {
            // Trailing points inside the target box are dropped, but never below start, so the two
            // trimmed ends cannot overlap.
            if (end >= start) {
                index = isPointInBox(targetOrigin, targetSize, (Offset) points.elementAt(end)) ? 1 : 0;
                if (guard != 0) {
                    break;
                }
                if (index != 0) {
                    end--;
                    if (guard == 0) {
                        continue;
                    }
                }
            }
            // index carries start into the copy loop; points start through end are the ones kept
            // between the trimmed ends.
            index = start;
            break;
        }
        int j = index;
        while (true) {
            if (j <= end) {
                clipped.addElement(points.elementAt(j));
                j++;
                if (guard != 0) {
                    break;
                }
                if (guard == 0) {
                    continue;
                }
            }
            // The last point lies outside the target box, so no target crossing is needed and the
            // copied points are the result.
            if (end == points.size() - 1) {
                return new PointPath(clipped);
            }
            break;
        }
        if (!clipped.isEmpty()) {
            // Clipped from the first dropped point, which is inside the target box, toward the
            // last kept point. Continuing the example with target box (30, 0, 10, 10), dropped
            // (35, 5) and kept (20, 5), the crossing is (30, 5), giving the path (10, 5), (20, 5),
            // (30, 5).
            clipped.addElement(boxLineIntersection(targetOrigin, targetSize, (Offset) points.elementAt(end + 1),
                    (Offset) clipped.lastElement()));
            if (guard != 0) {
                clipped = points;
            }
        } else {
            // Reached when the first point is already outside the source box and every point lies
            // inside the target box; the unclipped list is returned.
            clipped = points;
        }
        PointPath path = new PointPath(clipped);
        if (Tally.guard != 0) {
            guard++;
            LayoutGraph.guard = guard;
        }
        return path;
    }

    /**
     * Tests the edge's route against its bare end-node boxes, with zero margin.
     */
    public static boolean hasClearRoute(LayoutGraph graph, Edge edge) {
        return isPathClear(graph.getEdgeLayout(edge), graph.getBounds(edge.getSource()),
                graph.getBounds(edge.getTarget()), 0.0);
    }

    /**
     * Reports whether the route leaves both end boxes: true only if at least one point lies
     * outside the inflated source box and at least one point lies outside the inflated target box.
     * Only the points are tested, not the segments between them.
     */
    public static boolean isPathClear(EdgeLayout layout, NodeBounds sourceBounds, NodeBounds targetBounds,
            double margin) {
        int guard = LayoutGraph.guard;
        Offset sourceOrigin = new Offset(sourceBounds.getX() - margin, sourceBounds.getY() - margin);
        Size2D sourceSize = new Size2D(sourceBounds.getWidth() + 2.0 * margin, sourceBounds.getHeight() + 2.0 * margin);
        Offset targetOrigin = new Offset(targetBounds.getX() - margin, targetBounds.getY() - margin);
        Size2D targetSize = new Size2D(targetBounds.getWidth() + 2.0 * margin, targetBounds.getHeight() + 2.0 * margin);
        Vector points = new Vector<>(layout.size() + 2);
        points.addElement(new Offset(layout.getSource().getX() + sourceOrigin.getX() + sourceSize.getWidth() / 2.0,
                layout.getSource().getY() + sourceOrigin.getY() + sourceSize.getHeight() / 2.0));
        int i = 0;
        while (i < layout.size()) {
            points.addElement(layout.getBend(i));
            i++;
            if (guard != 0) {
                int tally = Tally.guard;
                tally++;
                Tally.guard = tally;
                break;
            }
        }
        points.addElement(new Offset(layout.getTarget().getX() + targetOrigin.getX() + targetSize.getWidth() / 2.0,
                layout.getTarget().getY() + targetOrigin.getY() + targetSize.getHeight() / 2.0));
        Offset first = (Offset) points.firstElement();
        Offset last = (Offset) points.lastElement();
        // A first point outside the source box, from a port set beyond the box, gets the box
        // centre put in front of it, so the list starts inside the source box; the target end gets
        // the same treatment.
        if (!isPointInBox(sourceOrigin, sourceSize, first)) {
            points.insertElementAt(new Offset(sourceOrigin.getX() + sourceSize.getWidth() / 2.0,
                    sourceOrigin.getY() + sourceSize.getHeight() / 2.0), 0);
        }
        if (!isPointInBox(targetOrigin, targetSize, last)) {
            points.addElement(new Offset(targetOrigin.getX() + targetSize.getWidth() / 2.0,
                    targetOrigin.getY() + targetSize.getHeight() / 2.0));
        }
        // Used as a flag holding 0 or 1.
        int leavesSource = 0;
        boolean leavesTarget = false;
        int j = 0;
        boolean result;
        while (true) {
            if (j < points.size()) {
                Offset point = (Offset) points.elementAt(j);
                result = isPointInBox(sourceOrigin, sourceSize, point);
                if (guard != 0) {
                    break;
                }
                if (!result) {
                    leavesSource = 1;
                }
                if (!isPointInBox(targetOrigin, targetSize, point)) {
                    leavesTarget = true;
                }
                j++;
                if (guard == 0) {
                    continue;
                }
            }
            result = leavesTarget;
            break;
        }
        // With overlapping boxes (0, 0, 10, 10) and (5, 0, 10, 10), zero ports and no bends, the
        // points (5, 5) and (10, 5) lie inside both boxes, since borders count as inside, so the
        // result is false.
        return result && leavesSource != 0;
    }

    /**
     * Replaces each edge's route with its box-clipped form through simplifyEdgeRoute.
     */
    public static void routeAllEdges(LayoutGraph graph) {
        int guard = LayoutGraph.guard;
        EdgeCursor edges = graph.getEdgeCursor();
        while (edges.hasNext()) {
            simplifyEdgeRoute(graph, edges.current());
            edges.next();
            if (guard != 0) {
                break;
            }
        }
    }

    /**
     * Clips the route to both node boxes, then stores the first clipped point as the edge's first
     * point, the last as its last point, and the points between as bends. An empty clipped path,
     * which arises when every point lies inside the source box, leaves the edge as it was.
     */
    public static void simplifyEdgeRoute(LayoutGraph graph, Edge edge) {
        Vector points = edgePathOf(graph, edge).getPoints();
        if (!points.isEmpty()) {
            graph.setFirstPoint(edge, (Offset) points.elementAt(0));
            graph.setLastPoint(edge, (Offset) points.elementAt(points.size() - 1));
            points.removeElementAt(points.size() - 1);
            points.removeElementAt(0);
            graph.setPointPath(edge, new PointPath(points));
        }
    }

    /**
     * Lists the points of the edge's path, one line of the form X: x Y: y each; an empty path
     * yields an empty string.
     */
    public static String describeBends(LayoutGraph graph, Edge edge) {
        int guard = LayoutGraph.guard;
        StringBuffer buffer = new StringBuffer();
        ElementCursor cursor = graph.getEdgePath(edge).cursor();
        StringBuffer result;
        while (true) {
            if (cursor.hasNext()) {
                Offset point = (Offset) cursor.current();
                result = buffer.append("X: " + point.getX() + " Y: " + point.getY() + "\n");
                if (guard != 0) {
                    break;
                }
                cursor.next();
                if (guard == 0) {
                    continue;
                }
            }
            result = buffer;
            break;
        }
        return result.toString();
    }

    /**
     * Rounds the node size and then its location to whole numbers through roundValue; labels are
     * not touched.
     */
    public static void refreshLabelLayouts(LayoutGraph graph, Node node) {
        graph.setNodeSize(node, roundSize(graph.getNodeSize(node)));
        graph.setNodeLocation(node, roundPoint(graph.getNodeLocation(node)));
    }

    /**
     * Rounds every path point of the edge and both label points to whole numbers. The rounded
     * points go into a new list that replaces the path; the list read from getEdgePath is only
     * read.
     */
    public static void transformEdgeBends(LayoutGraph graph, Edge edge) {
        int guard = LayoutGraph.guard;
        Vector points = graph.getEdgePath(edge).getPoints();
        Vector rounded = new Vector<>(points.size());
        int i = 0;
        while (i < points.size()) {
            rounded.addElement(roundPoint((Offset) points.elementAt(i)));
            i++;
            if (guard != 0) {
                return;
            }
            if (guard != 0) {
                break;
            }
        }
        graph.setPointPath(edge, new PointPath(rounded));
        graph.setSourceLabelPoint(edge, roundPoint(graph.getSourceLabelPoint(edge)));
        graph.setTargetLabelPoint(edge, roundPoint(graph.getTargetLabelPoint(edge)));
    }

    /**
     * Rounds all edge geometry first, then every node's size and location.
     */
    public static void transformAllEdges(LayoutGraph graph) {
        int guard = LayoutGraph.guard;
        EdgeCursor edges = graph.getEdgeCursor();
        LayoutGraph target;
        while (true) {
            if (edges.hasNext()) {
                target = graph;
                if (guard != 0) {
                    break;
                }
                transformEdgeBends(target, edges.current());
                edges.next();
                if (guard == 0) {
                    continue;
                }
            }
            target = graph;
            break;
        }
        NodeCursor nodes = target.getNodeCursor();
        while (nodes.hasNext()) {
            refreshLabelLayouts(graph, nodes.current());
            nodes.next();
            if (guard != 0) {
                break;
            }
        }
    }

    /**
     * Offset copy without end adjustment: the copy's ends are the reference ends moved sideways by
     * distance.
     */
    public static void smoothEdge(LayoutGraph graph, Edge edge, Edge target, double distance) {
        smoothEdgeBends(graph, edge, target, distance, false, 0.0, 0.0);
    }

    /**
     * Rebuilds the route of target as a copy of edge's route shifted sideways by distance. Each
     * segment's line is moved along its perpendicular, and consecutive moved lines are intersected
     * to give the new bends. With adjustEnds the copy keeps the reference end points and adds an
     * extra bend near each end, derived from ratio and offset, that steps it out to the shifted
     * line.
     */
    public static void smoothEdgeBends(LayoutGraph graph, Edge edge, Edge target, double distance,
            boolean adjustEnds, double offset, double ratio) {
        int guard = LayoutGraph.guard;
        // The array is sized for every point, repeats included, though fewer may be kept.
        int count = graph.getEdgePoints(edge).size();
        Offset[] points = new Offset[count];
        int n = 0;
        ElementCursor cursor = graph.getEdgePoints(edge).cursor();
        int size;
        // collect the points, dropping duplicates and merging collinear runs
        while (true) {
            if (cursor.hasNext()) {
                Offset point = (Offset) cursor.current();
                size = n;
                if (guard != 0) {
                    break;
                }
                skip: {
                    // Repeats of the last kept point are skipped. A point collinear with the two
                    // previously kept points overwrites the last one, so a straight run keeps only
                    // its ends: (0, 0), (5, 0), (10, 0), (10, 5) becomes (0, 0), (10, 0), (10, 5).
                    if (size <= 0 || !point.equals(points[n - 1])) {
                        if (n > 1 && GeometryUtils.isCollinear(points[n - 2], points[n - 1], point)) {
                            points[n - 1] = new Offset(point.getX(), point.getY());
                            if (guard == 0) {
                                break skip;
                            }
                        }
                        points[n] = new Offset(point.getX(), point.getY());
                        n++;
                    }
                }
                cursor.next();
                if (guard == 0) {
                    continue;
                }
            }
            count = n;
            size = count;
            break;
        }
        // Fewer than two distinct points define no segment; target keeps its current route.
        if (size < 2) {
            return;
        }
        EdgePath bends = new EdgePath();
        // firstOffset is the perpendicular of the first segment scaled to distance; firstEnd is
        // the second point moved by it, the far end of the shifted first segment.
        Direction firstSegment = new Direction(points[1], points[0]);
        Direction firstOffset = Direction.perpendicular(firstSegment);
        firstOffset.setLength(distance);
        Offset firstEnd = Direction.offsetPoint(points[1], firstOffset);
        Offset sourcePoint;
        if (adjustEnds) {
            Direction shift = new Direction(firstSegment);
            int addShift = 1;
            double length = shift.getLength();
            // fraction = (ratio * length + offset) / length; for a first segment of length 100
            // with ratio 0.1 and offset 10 this is (10 + 10) / 100 = 0.2, and a two-point route
            // caps it at HALF.
            double fraction = (ratio * length + offset) / length;
            if (count == 2 && fraction > HALF) {
                fraction = HALF;
            }
            shift.setLength(fraction);
            shift.setDirection(firstOffset);
            // With a third point, the shifted first and second segments are intersected; if the
            // shift is longer than the distance from that crossing to the first point, no extra
            // bend is added and the crossing becomes the end of the shifted first segment.
            if (count > 2) {
                Line firstLine = new Line(Direction.offsetPoint(points[1], firstOffset),
                        Direction.offsetPoint(points[0], firstOffset));
                Direction nextOffset = Direction.perpendicular(new Direction(points[2], points[1]));
                nextOffset.setLength(distance);
                Offset crossing = Line.intersect(firstLine, new Line(Direction.offsetPoint(points[2], nextOffset),
                        Direction.offsetPoint(points[1], nextOffset)));
                if (crossing != null) {
                    Direction toStart = new Direction(crossing, points[0]);
                    if (shift.getLength() > toStart.getLength()) {
                        addShift = 0;
                        firstEnd = crossing;
                    }
                }
            }
            if (addShift != 0) {
                bends.add(Direction.offsetPoint(points[0], shift));
            }
            // With adjustEnds the copy starts on the reference source point itself; otherwise it
            // starts on that point moved by firstOffset.
            sourcePoint = points[0];
            if (guard != 0) {
                sourcePoint = Direction.offsetPoint(points[0], firstOffset);
            }
        } else {
            sourcePoint = Direction.offsetPoint(points[0], firstOffset);
        }
        // Shifted first segment, the line that the loop intersects with the next shifted segment.
        Line segment = new Line(Direction.offsetPoint(points[0], firstOffset), firstEnd);
        int i = 1;
        Direction lastSegment;
        while (true) {
            // For each interior point i, the segment from i to i+1 is shifted by its own
            // perpendicular and intersected with the previous shifted line; the crossing becomes
            // the bend at that corner, and parallel lines give a null crossing and no bend.
            if (i < count - 1) {
                Line previousLine = segment;
                Direction normal = Direction.perpendicular(new Direction(points[i + 1], points[i]));
                lastSegment = normal;
                if (guard != 0) {
                    break;
                }
                lastSegment.setLength(distance);
                Offset start = Direction.offsetPoint(points[i], normal);
                Offset end = Direction.offsetPoint(points[i + 1], normal);
                segment = new Line(start, end);
                Offset crossing = Line.intersect(previousLine, segment);
                if (crossing != null) {
                    bends.add(crossing);
                }
                i++;
                if (guard == 0) {
                    continue;
                }
            }
            // Once the loop ends, the last reference segment supplies the perpendicular for the
            // target end.
            lastSegment = new Direction(points[count - 1], points[count - 2]);
            break;
        }
        Direction lastDirection = lastSegment;
        Direction lastOffset = Direction.perpendicular(lastDirection);
        lastOffset.setLength(distance);
        Offset targetPoint;
        if (adjustEnds) {
            Direction shift = new Direction(lastDirection);
            int addShift = 1;
            double length = shift.getLength();
            // Same fraction formula as at the source end, applied with negative length to step
            // back from the last point. For a two-point route whose fraction exceeds HALF, the
            // fraction is capped and no target-side bend is added.
            double fraction = (ratio * length + offset) / length;
            if (count == 2 && fraction > HALF) {
                fraction = HALF;
                addShift = 0;
            }
            shift.setLength(-fraction);
            shift.setDirection(lastOffset);
            // The crossing of the last two shifted segments limits the target-side shift in the
            // same way as at the source end.
            if (count > 2) {
                Direction previousOffset = Direction.perpendicular(new Direction(points[count - 2], points[count - 3]));
                previousOffset.setLength(distance);
                Offset crossing = Line.intersect(
                        new Line(Direction.offsetPoint(points[count - 2], previousOffset),
                                Direction.offsetPoint(points[count - 3], previousOffset)),
                        new Line(Direction.offsetPoint(points[count - 1], lastOffset),
                                Direction.offsetPoint(points[count - 2], lastOffset)));
                if (crossing != null) {
                    Direction toEnd = new Direction(crossing, points[count - 1]);
                    if (shift.getLength() > toEnd.getLength()) {
                        addShift = 0;
                    }
                }
            }
            if (addShift != 0) {
                bends.add(Direction.offsetPoint(points[count - 1], shift));
            }
            // Mirrors the source end: the reference target point with adjustEnds, the shifted one
            // otherwise.
            targetPoint = points[count - 1];
            if (guard != 0) {
                targetPoint = Direction.offsetPoint(points[count - 1], lastOffset);
            }
        } else {
            targetPoint = Direction.offsetPoint(points[count - 1], lastOffset);
        }
        // When target shares its source node with edge, bends and ends are stored in reference
        // order. Otherwise target runs the other way, so the bend list is reversed and the two
        // ends are swapped before storing.
        if (edge.getSource().equals(target.getSource())) {
            graph.setBends(target, bends);
            graph.setEndpoints(target, sourcePoint, targetPoint);
            if (guard == 0) {
                return;
            }
        }
        bends.reverse();
        graph.setBends(target, bends);
        graph.setEndpoints(target, targetPoint, sourcePoint);
    }

    /**
     * Spreads the edges of the chain alongside edge in steps of distance, without centring or end
     * adjustment.
     */
    public static void offsetEdgeRoute(LayoutGraph graph, Edge edge, EdgeChain edges, double distance) {
        offsetEdgeRoutes(graph, edge, edges, distance, false, false, 0.0, 0.0);
    }

    /**
     * Gives each edge of the chain a copy of edge's route through smoothEdgeBends, at a sideways
     * distance that alternates sides and grows. With centered and an odd chain size every offset
     * is moved by minus half a step, and edge itself is then shifted by minus half a step, so the
     * group straddles the original line.
     */
    public static void offsetEdgeRoutes(LayoutGraph graph, Edge edge, EdgeChain edges, double distance,
            boolean centered, boolean adjustEnds, double offset, double ratio) {
        int guard = LayoutGraph.guard;
        double current = distance;
        double shift = 0.0;
        // With distance 10 the offsets run 10, -10, 20, -20; with the half-step shift of -5 they
        // become 5, -15, 15, -25.
        if (centered && edges.size() % 2 == 1) {
            shift -= distance * HALF;
        }
        EdgeCursor cursor = edges.edgeCursor();
        int sign;
        // alternate the offsets: d, -d, 2d, -2d, ...
        while (true) {
            if (cursor.hasNext()) {
                smoothEdgeBends(graph, edge, cursor.current(), current + shift, adjustEnds, offset, ratio);
                // The sign of the offset just used decides the next step: a negative offset is
                // grown by one step before the sign flips, so the magnitude increases every second
                // edge.
                sign = current < 0.0 ? -1 : current == 0.0 ? 0 : 1;
                if (guard != 0) {
                    break;
                }
                if (sign < 0) {
                    current -= distance;
                }
                current = -current;
                cursor.next();
                if (guard == 0) {
                    continue;
                }
            }
            // sign is reused to carry the centered flag out of the loop.
            sign = centered ? 1 : 0;
            break;
        }
        if (sign != 0 && edges.size() % 2 == 1) {
            // The reference edge is given a route half a step to the side of its own line.
            smoothEdgeBends(graph, edge, edge, -distance * HALF, adjustEnds, offset, ratio);
        }
    }

    /**
     * Builds a three-bend loop 20 units out from the node's location corner, with both ports on
     * the same point a quarter of the way into the node. A node at (100, 100) of size 40 by 40
     * gets port (110, 110) and bends (110, 80), (80, 80), (80, 110).
     */
    public static void createSelfLoop(LayoutGraph graph, Edge edge) {
        Vector bends = new Vector<>();
        Offset location = graph.getNodeLocation(edge.getSource());
        Size2D size = graph.getNodeSize(edge.getSource());
        // The port is computed in the same coordinates as the node location and passed as both the
        // first and the last point.
        Offset port = new Offset(location.getX() + size.getWidth() / 4.0, location.getY() + size.getHeight() / 4.0);
        bends.addElement(new Offset(location.getX() + size.getWidth() / 4.0, location.getY() - 20.0));
        bends.addElement(new Offset(location.getX() - 20.0, location.getY() - 20.0));
        bends.addElement(new Offset(location.getX() - 20.0, location.getY() + size.getHeight() / 4.0));
        graph.setPointPath(edge, new PointPath(bends));
        graph.setFirstPoint(edge, port);
        graph.setLastPoint(edge, port);
    }

    /**
     * Gives edge the reverse of other's route: its first point is other's target point, its last
     * point other's source point, and the bend list is flipped with Collections.reverse.
     */
    public static void copyEdgeGeometry(LayoutGraph graph, Edge edge, Edge other) {
        graph.setFirstPoint(edge, graph.getTargetPoint(other));
        graph.setLastPoint(edge, graph.getSourcePoint(other));
        Vector bends = graph.getEdgePath(other).getPoints();
        java.util.Collections.reverse(bends);
        graph.setPointPath(edge, new PointPath(bends));
    }

    /**
     * A header line followed by one line per node, holding the node's string form and its
     * location's string form.
     */
    public static String describeNodePositions(LayoutGraph graph) {
        int guard = LayoutGraph.guard;
        StringBuffer buffer = new StringBuffer("Node Positions:\n");
        NodeCursor nodes = graph.getNodeCursor();
        StringBuffer result;
        while (true) {
            if (nodes.hasNext()) {
                result = buffer.append(nodes.current() + " " + graph.getNodeLocation(nodes.current()) + "\n");
                if (guard != 0) {
                    break;
                }
                nodes.next();
                if (guard == 0) {
                    continue;
                }
            }
            result = buffer;
            break;
        }
        return result.toString();
    }

    /**
     * Puts every node at (0, 0), then clears every edge's bends and label points through
     * resetAllEdges.
     */
    public static void resetNodePositions(LayoutGraph graph) {
        int guard = LayoutGraph.guard;
        NodeCursor nodes = graph.getNodeCursor();
        while (nodes.hasNext()) {
            graph.setNodeLocation(nodes.current(), new Offset(0.0, 0.0));
            nodes.next();
            if (guard != 0) {
                return;
            }
            if (guard != 0) {
                break;
            }
        }
        resetAllEdges(graph);
    }

    /**
     * Borders count as inside: for origin (0, 0) and size 10 by 10 the point (10, 10) is inside.
     * Route clipping and isPathClear both use this test.
     */
    private static boolean isPointInBox(Offset origin, Size2D size, Offset point) {
        return point.x >= origin.x && point.y >= origin.y && point.x <= origin.x + size.getWidth()
                && point.y <= origin.y + size.getHeight();
    }

    /**
     * Point where the ray from from toward to crosses out of the box, computed by clipSegment.
     */
    private static Offset boxLineIntersection(Offset origin, Size2D size, Offset from, Offset to) {
        Point2D.Double point = clipSegment(origin.x, origin.y, size.getWidth(), size.getHeight(), from.x, from.y,
                to.x, to.y, null);
        return new Offset(point.x, point.y);
    }

    // point where the ray from (x1, y1) towards (x2, y2) leaves the box; (x1, y1) itself if it lies outside
    private static Point2D.Double clipSegment(double x, double y, double width, double height, double x1, double y1,
            double x2, double y2, Point2D.Double result) {
        // A null result makes a fresh point, so callers such as boxLineIntersection may pass null.
        if (result == null) {
            result = new Point2D.Double();
        }
        if (x1 >= x && y1 >= y && x1 <= x + width && y1 <= y + height) {
            double dx = x2 - x1;
            double dy = y2 - y1;
            // Vertical ray: it leaves through the top when heading to smaller y, else through the
            // bottom; equal points, with dx and dy both zero, fall here and give the bottom
            // border.
            if (dx == 0.0) {
                if (dy < 0.0) {
                    result.x = x1;
                    result.y = y;
                } else {
                    result.x = x1;
                    result.y = y + height;
                }
            } else if (dy == 0.0) {
                if (dx < 0.0) {
                    result.x = x;
                    result.y = y1;
                } else {
                    result.x = x + width;
                    result.y = y1;
                }
            } else {
                double slope = dy / dx;
                double edgeY;
                // For a ray toward greater x, edgeY is where the line meets the right border:
                // above the top it leaves through the top, below the bottom through the bottom,
                // else through the right side. Box (0, 0, 10, 10) from (5, 5) toward (20, 20):
                // slope 1, edgeY 10, exit (10, 10); toward (6, -10): slope -15, edgeY -70, exit
                // (5.33, 0).
                if (dx > 0.0) {
                    edgeY = y1 + slope * (x + width - x1);
                    if (edgeY < y) {
                        result.x = x1 + (y - y1) / slope;
                        result.y = y;
                    } else if (edgeY <= y + height) {
                        result.x = x + width;
                        result.y = edgeY;
                    } else {
                        result.x = x1 + (y + height - y1) / slope;
                        result.y = y + height;
                    }
                } else {
                    // Ray toward smaller x: the same three-way test against the left border.
                    edgeY = y1 + slope * (x - x1);
                    if (edgeY < y) {
                        result.x = x1 + (y - y1) / slope;
                        result.y = y;
                    } else if (edgeY <= y + height) {
                        result.x = x;
                        result.y = edgeY;
                    } else {
                        result.x = x1 + (y + height - y1) / slope;
                        result.y = y + height;
                    }
                }
            }
        } else {
            // A start outside the box is returned as the result unchanged.
            result.x = x1;
            result.y = y1;
        }

        return result;
    }

    /**
     * Rounds each coordinate with roundValue into a new Offset.
     */
    private static Offset roundPoint(Offset point) {
        return new Offset(roundValue(point.getX()), roundValue(point.getY()));
    }

    private static Size2D roundSize(Size2D size) {
        return new Size2D(roundValue(size.getWidth()), roundValue(size.getHeight()));
    }

    /**
     * Rounds half up: 2.5 gives 3, 2.4 gives 2, and -2.5 gives -2, because floor is applied after
     * adding HALF.
     */
    private static double roundValue(double value) {
        return Math.floor(value + HALF);
    }

    /**
     * Packs the rectangles with left alignment and returns the row count that packRectangles
     * reports.
     */
    public static int gridSlots(Rectangle2D[] rects, Rectangle2D bounds, double aspectRatio) {
        return packRectangles(rects, bounds, aspectRatio, ALIGN_LEFT);
    }

    /**
     * Places the rectangles on a grid of equal cells, each as wide as the widest and as tall as
     * the tallest rectangle, choosing a column count that brings the grid near aspectRatio. Each
     * rectangle keeps its size and moves to its cell's top-left corner; bounds, if given, receives
     * the covered area, and result receives the row count in slot 0 and the column count in slot
     * 1.
     */
    static void computeGridLayout(Rectangle2D[] rects, Rectangle2D bounds, double aspectRatio, int[] result) {
        int guard = LayoutGraph.guard;
        if (rects == null || rects.length < 1) {
            if (bounds != null) {
                bounds.setFrame(0.0, 0.0, 0.0, 0.0);
            }
            // With nothing to place, both counts are zero and bounds, if given, is emptied.
            result[1] = 0;
            result[0] = 0;
            return;
        }
        double cellWidth = 0.0;
        double cellHeight = 0.0;
        int i = 0;
        double max;
        while (true) {
            if (i < rects.length) {
                Rectangle2D rect = rects[i];
                cellWidth = Math.max(cellWidth, rect.getWidth());
                max = Math.max(cellHeight, rect.getHeight());
                if (guard != 0) {
                    break;
                }
                cellHeight = max;
                i++;
                if (guard == 0) {
                    continue;
                }
            }
            // Total area of all cells: cell width times cell height times the number of
            // rectangles.
            max = cellWidth * cellHeight * rects.length;
            break;
        }
        double area = max;
        // side = area / sqrt(area / aspectRatio) = sqrt(area * aspectRatio), the width of a block
        // of that area with the requested aspect.
        double side = area / Math.sqrt(area / aspectRatio);
        // Floor and ceiling of the ideal column count are both tried; the floor is kept at least
        // 1.
        int columnsFloor = Math.max(1, (int) Math.floor(side / cellWidth));
        int columnsCeil = (int) Math.ceil(side / cellWidth);
        int rowsFloor = (int) Math.ceil((double) rects.length / columnsFloor);
        int rowsCeil = (int) Math.ceil((double) rects.length / columnsCeil);
        int columns;
        int rows;
        // The choice with fewer slots wins, and a tie goes to the ceiling. Five 10 by 10
        // rectangles with aspect 1: side is sqrt(500), about 22.4, so 2 or 3 columns needing 3 or
        // 2 rows; both have 6 slots, so 3 columns by 2 rows.
        if (columnsFloor * rowsFloor < columnsCeil * rowsCeil) {
            columns = columnsFloor;
            rows = rowsFloor;
            if (guard != 0) {
                columns = columnsCeil;
                rows = rowsCeil;
            }
        } else {
            columns = columnsCeil;
            rows = rowsCeil;
        }
        int row = 0;
        int column = 0;
        double maxX = 0.0;
        double maxY = 0.0;
        place: {
            // wide cells fill row by row, tall cells column by column
            if (cellWidth > cellHeight) {
                int j = 0;
                do {
                    if (j >= rects.length) {
                        break place;
                    }
                    // x = column * cellWidth and y = row * cellHeight; a smaller rectangle sits in
                    // the top-left corner of its cell.
                    rects[j].setFrame(column * cellWidth, row * cellHeight, rects[j].getWidth(), rects[j].getHeight());
                    maxX = Math.max(maxX, rects[j].getMaxX());
                    maxY = Math.max(maxY, rects[j].getMaxY());
                    column++;
                    if (guard != 0) {
                        return;
                    }
                    // After columns cells the next row begins at column 0.
                    if (column >= columns) {
                        row++;
                        column = 0;
                    }
                    j++;
                } while (guard == 0);
            }
            int j = 0;
            while (j < rects.length) {
                rects[j].setFrame(column * cellWidth, row * cellHeight, rects[j].getWidth(), rects[j].getHeight());
                maxX = Math.max(maxX, rects[j].getMaxX());
                maxY = Math.max(maxY, rects[j].getMaxY());
                row++;
                if (guard != 0) {
                    return;
                }
                // After rows cells the next column begins at row 0.
                if (row >= rows) {
                    column++;
                    row = 0;
                }
                j++;
                if (guard != 0) {
                    break;
                }
            }
        }
        // bounds spans from the origin to the largest right and bottom edges actually placed, not
        // to the full grid.
        if (bounds != null) {
            bounds.setFrame(0.0, 0.0, maxX, maxY);
        }
        result[0] = rows;
        result[1] = columns;
    }

    /**
     * Runs the grid layout and returns its counts, with the row count as the Dimension's width and
     * the column count as its height.
     */
    public static Dimension gridSize(Rectangle2D[] rects, Rectangle2D bounds, double aspectRatio) {
        int[] result = new int[2];
        computeGridLayout(rects, bounds, aspectRatio, result);
        return new Dimension(result[0], result[1]);
    }

    /**
     * Places the rectangles from the origin and returns the number of rows used. Nearly uniform
     * sizes go to the grid layout; others are sorted and packed greedily into rows under a width
     * limit that grows while the layout is taller than aspectRatio asks. The attempt whose
     * width-to-height ratio came closest to aspectRatio is then placed row by row and aligned, and
     * bounds, if given, receives the overall size.
     */
    public static int packRectangles(Rectangle2D[] rects, Rectangle2D bounds, double aspectRatio, int alignment) {
        int guard = LayoutGraph.guard;
        if (rects != null && rects.length >= 1) {
            double maxWidth;
            double minWidth = maxWidth = rects[0].getWidth();
            double maxHeight;
            double minHeight = maxHeight = rects[0].getHeight();
            int i = 1;
            while (true) {
                if (i < rects.length) {
                    double width = rects[i].getWidth();
                    minWidth = Math.min(minWidth, width);
                    maxWidth = Math.max(maxWidth, width);
                    double height = rects[i].getHeight();
                    minHeight = Math.min(minHeight, height);
                    maxHeight = Math.max(maxHeight, height);
                    i++;
                    if (guard != 0) {
                        break;
                    }
                    if (guard == 0) {
                        continue;
                    }
                }
                // nearly uniform sizes are placed on a regular grid
                if (minHeight / maxHeight > 0.95 && minWidth / maxWidth > 0.95) {
                    int[] gridResult = new int[2];
                    computeGridLayout(rects, bounds, aspectRatio, gridResult);
                    return gridResult[0];
                }
                break;
            }
            EdgePath items = new EdgePath();
            double totalArea = 0.0;
            int j = 0;
            while (true) {
                if (j < rects.length) {
                    Rectangle2D rect = rects[j];
                    items.add(rects[j]);
                    // totalArea sets the first row limit.
                    totalArea += rect.getWidth() * rect.getHeight();
                    j++;
                    if (guard != 0) {
                        break;
                    }
                    if (guard == 0) {
                        continue;
                    }
                }
                // tallest first, then widest
                items.sortWith(new Comparator() {
                    public int compare(Object o, Object o1) {
                        Rectangle2D first = (Rectangle2D) o;
                        Rectangle2D second = (Rectangle2D) o1;
                        int diff = (int) second.getHeight() - (int) first.getHeight();
                        if (diff == 0) {
                            return (int) second.getWidth() - (int) first.getWidth();
                        }
                        return diff;
                    }
                });
                break;
            }
            double totalWidth = 0.0;
            double totalHeight = 0.0;
            // First limit: 0.9 * aspectRatio * sqrt(totalArea / aspectRatio) = 0.9 *
            // sqrt(totalArea * aspectRatio), at least the narrowest width. Rectangles 40x20, 30x20
            // and 30x10 with aspect 1 have area 1700, so the limit is about 37.1.
            double rowLimit = Math.max(minWidth, 0.9 * (aspectRatio * Math.sqrt(totalArea / aspectRatio)));
            double bestDeviation = Double.MAX_VALUE;
            EdgePath bestRows = null;
            EdgePath rows = new EdgePath();
            int attempts = 0;
            // Each pass packs every item into rows; rows is the list filled by the current
            // attempt.
            while (true) {
                attempts++;
                double nextBreak = Double.MAX_VALUE;
                EdgePath row = new EdgePath();
                rows.add(row);
                double widest = 0.0;
                double heightSum = 0.0;
                double currentWidth = 0.0;
                BendNode cell = items.head();
                int cmp;
                // break the items into rows no wider than rowLimit
                while (true) {
                    if (cell != null) {
                        Rectangle2D rect = (Rectangle2D) cell.value();
                        double extended = currentWidth + rect.getWidth();
                        cmp = extended > rowLimit ? 1 : extended == rowLimit ? 0 : -1;
                        if (guard != 0) {
                            break;
                        }
                        // An item that would push the row past the limit starts a new row, unless
                        // the row is empty, so an item wider than the limit still gets a row to
                        // itself. nextBreak records the smallest such overflowing row width, the
                        // least limit at which that item would have fitted.
                        if (cmp > 0 && row.size() > 0) {
                            nextBreak = Math.min(currentWidth + rect.getWidth(), nextBreak);
                            widest = Math.max(widest, currentWidth);
                            row = new EdgePath();
                            row.add(rect);
                            rows.add(row);
                            currentWidth = rect.getWidth();
                            if (guard != 0) {
                                row.add(rect);
                                currentWidth += rect.getWidth();
                            }
                        } else {
                            // Equality with the limit still fits: in the example's second pass, 30
                            // + 30 = 60 against a limit of 60 shares a row.
                            row.add(rect);
                            currentWidth += rect.getWidth();
                        }
                        // Items come sorted by height, so the first item of a row is its tallest
                        // and heightSum adds one row height per row.
                        if (row.size() == 1) {
                            heightSum += ((Rectangle2D) row.last()).getHeight();
                        }
                        widest = Math.max(widest, currentWidth);
                        cell = cell.next();
                        if (guard == 0) {
                            continue;
                        }
                    }
                    cmp = rows.size();
                    break;
                }
                int rowCount = cmp;
                // ratio is width over height for this attempt; deviation divides the larger of
                // ratio and aspectRatio by the smaller, so it is at least 1. The example's first
                // pass packs three rows, widest 40 and height 50: ratio 0.8, deviation 1.25.
                double ratio = widest / heightSum;
                if (ratio > 0.0) {
                    double deviation = Math.max(ratio, aspectRatio) / Math.min(ratio, aspectRatio);
                    if (deviation < bestDeviation) {
                        bestDeviation = deviation;
                        bestRows = rows;
                        // The best attempt keeps its list, and rows is replaced by an empty one
                        // for later passes.
                        rows = new EdgePath();
                    }
                }
                int done = 1;
                EdgePath discard = null;
                int check;
                // Still taller than aspectRatio asks, with more than one row: this attempt is
                // discarded and the limit widened. Otherwise the best attempt so far is laid out.
                if (aspectRatio * heightSum > widest && rowCount > 1) {
                    done = 0;
                    discard = rows;
                    check = 0;
                } else {
                    check = 1;
                }
                while (true) {
                    if (check != 0) {
                        if (attempts > 50) {
                            done = 1;
                        }
                        if (done != 0) {
                            discard = bestRows;
                            if (guard == 0) {
                                if (discard != null) {
                                    // bestRows stays null only if no attempt had a positive ratio,
                                    // and then the current rows are placed.
                                    rows = bestRows;
                                }
                                double y = 0.0;
                                ElementCursor rowCursor = rows.cursor();
                                EdgePath lastRow;
                                int size;
                                layout: while (true) {
                                    ElementCursor cursor;
                                    place: {
                                        if (rowCursor.hasNext()) {
                                            double x = 0.0;
                                            EdgePath currentRow = (EdgePath) rowCursor.current();
                                            cursor = currentRow.cursor();
                                            if (guard != 0) {
                                                break place;
                                            }
                                            ElementCursor rectCursor = cursor;
                                            while (true) {
                                                if (rectCursor.hasNext()) {
                                                    Rectangle2D rect = (Rectangle2D) rectCursor.current();
                                                    // Items of a row are placed left to right from x = 0
                                                    // at the row's y; the next row starts below this
                                                    // row's tallest item.
                                                    rect.setFrame(x, y, rect.getWidth(), rect.getHeight());
                                                    x += rect.getWidth();
                                                    rectCursor.next();
                                                    if (guard != 0) {
                                                        break;
                                                    }
                                                    if (guard == 0) {
                                                        continue;
                                                    }
                                                }
                                                totalWidth = Math.max(totalWidth, x);
                                                y += maxRowHeight(currentRow);
                                                totalHeight = Math.max(totalHeight, y);
                                                rowCursor.next();
                                                break;
                                            }
                                            if (guard == 0) {
                                                continue;
                                            }
                                        }
                                        // totalWidth now holds the widest row, the reference for
                                        // the alignment shifts.
                                        switch (alignment) {
                                            case ALIGN_RIGHT:
                                                cursor = rows.cursor();
                                                break;
                                            case ALIGN_JUSTIFY:
                                                {
                                                    ElementCursor justifyCursor = rows.cursor();
                                                    justify: do {
                                                        if (!justifyCursor.hasNext()) {
                                                            break;
                                                        }
                                                        double x = 0.0;
                                                        EdgePath currentRow = (EdgePath) justifyCursor.current();
                                                        size = currentRow.size();
                                                        if (guard != 0) {
                                                            return size;
                                                        }
                                                        if (size > 1) {
                                                            // Spare width is split evenly between neighbours: a
                                                            // row 60 wide with 3 items in a 100-wide layout gets
                                                            // gaps of 20. A single-item row is not moved.
                                                            double gap = (totalWidth - rowWidth(currentRow))
                                                                    / (currentRow.size() - 1);
                                                            BendNode rowCell = currentRow.head();
                                                            do {
                                                                if (rowCell == null) {
                                                                    break;
                                                                }
                                                                Rectangle2D rect = (Rectangle2D) rowCell.value();
                                                                rect.setFrame(x, rect.getY(), rect.getWidth(),
                                                                        rect.getHeight());
                                                                x += rect.getWidth() + gap;
                                                                rowCell = rowCell.next();
                                                                if (guard != 0) {
                                                                    continue justify;
                                                                }
                                                            } while (guard == 0);
                                                        }
                                                        justifyCursor.next();
                                                    } while (guard == 0);
                                                    break layout;
                                                }
                                            case ALIGN_CENTER:
                                                {
                                                    ElementCursor centerCursor = rows.cursor();
                                                    center: while (centerCursor.hasNext()) {
                                                        EdgePath currentRow = (EdgePath) centerCursor.current();
                                                        // Each row moves right by half its slack: 20 for a
                                                        // 60-wide row in a 100-wide layout.
                                                        double shift = (totalWidth - rowWidth(currentRow)) / 2.0;
                                                        lastRow = currentRow;
                                                        if (guard != 0) {
                                                            int rowSize = lastRow.size();
                                                            return rowSize;
                                                        }
                                                        BendNode rowCell = lastRow.head();
                                                        while (rowCell != null) {
                                                            Rectangle2D rect = (Rectangle2D) rowCell.value();
                                                            rect.setFrame(rect.getX() + shift, rect.getY(),
                                                                    rect.getWidth(), rect.getHeight());
                                                            rowCell = rowCell.next();
                                                            if (guard != 0) {
                                                                continue center;
                                                            }
                                                            if (guard != 0) {
                                                                break;
                                                            }
                                                        }
                                                        centerCursor.next();
                                                    }
                                                    break layout;
                                                }
                                            default:
                                                break layout;
                                        }
                                    }
                                    // right alignment
                                    ElementCursor rightCursor = cursor;
                                    right: while (rightCursor.hasNext()) {
                                        EdgePath currentRow = (EdgePath) rightCursor.current();
                                        // ALIGN_RIGHT reaches this loop from the switch with a
                                        // cursor over all rows; each row shifts by its full slack,
                                        // so its right end lands on totalWidth.
                                        double shift = totalWidth - rowWidth(currentRow);
                                        lastRow = currentRow;
                                        if (guard != 0) {
                                            int rowSize = lastRow.size();
                                            return rowSize;
                                        }
                                        BendNode rowCell = lastRow.head();
                                        while (rowCell != null) {
                                            Rectangle2D rect = (Rectangle2D) rowCell.value();
                                            rect.setFrame(rect.getX() + shift, rect.getY(), rect.getWidth(),
                                                    rect.getHeight());
                                            rowCell = rowCell.next();
                                            if (guard != 0) {
                                                continue right;
                                            }
                                            if (guard != 0) {
                                                break;
                                            }
                                        }
                                        rightCursor.next();
                                    }
                                    break;
                                }
                                if (bounds != null) {
                                    bounds.setFrame(0.0, 0.0, totalWidth, totalHeight);
                                }
                                // The result is the row count of the placed layout. In the example
                                // the second pass, with limit 60, gives two rows of width 60 and
                                // height 40, deviation 1.5, which is not below 1.25, so the
                                // three-row first pass is placed and 3 is returned.
                                lastRow = rows;
                                size = lastRow.size();
                                return size;
                            }
                            check = 0;
                            continue;
                        }
                        break;
                    }
                    // the layout is too tall: widen the row limit and try again
                    discard.clear();
                    if (nextBreak < Double.MAX_VALUE) {
                        // The new limit grows by at least 10% and reaches nextBreak, so the item
                        // that overflowed most narrowly now fits; in the example 37.1 becomes
                        // max(40.8, 60) = 60.
                        rowLimit = Math.max(1.1 * rowLimit, nextBreak);
                        if (guard == 0) {
                            check = 1;
                            continue;
                        }
                    }
                    rowLimit *= 1.1;
                    check = 1;
                }
            }
        }
        if (bounds != null) {
            bounds.setFrame(0.0, 0.0, 0.0, 0.0);
        }
        return 0;
    }

    /**
     * Tallest item of a row, 0 for an empty row.
     */
    private static double maxRowHeight(EdgePath row) {
        int guard = LayoutGraph.guard;
        double height = 0.0;
        BendNode cell = row.head();
        double max;
        while (cell != null) {
            max = Math.max(((Rectangle2D) cell.value()).getHeight(), height);
            if (guard != 0) {
                return max;
            }
            height = max;
            cell = cell.next();
            if (guard != 0) {
                break;
            }
        }
        max = height;
        return max;
    }

    /**
     * Sum of the item widths of a row, 0 for an empty row; the alignment shifts subtract it from
     * totalWidth.
     */
    private static double rowWidth(EdgePath row) {
        int guard = LayoutGraph.guard;
        double width = 0.0;
        BendNode cell = row.head();
        double sum;
        while (cell != null) {
            sum = width + ((Rectangle2D) cell.value()).getWidth();
            if (guard != 0) {
                return sum;
            }
            width = sum;
            cell = cell.next();
            if (guard != 0) {
                break;
            }
        }
        sum = width;
        return sum;
    }

    /**
     * Tests each segment of the edge's path against the rectangle and stops at the first hit. The
     * first test pairs the first point with itself, a zero-length line, so a first point inside
     * the rectangle already counts as a hit.
     */
    public static boolean edgeIntersectsRect(LayoutGraph graph, Edge edge, Rectangle2D rect) {
        int guard = LayoutGraph.guard;
        EdgePath path = graph.getPath(edge);
        ElementCursor cursor = path.cursor();
        Offset previous = (Offset) path.first();
        boolean intersects;
        for (; cursor.hasNext(); cursor.next()) {
            Offset point = (Offset) cursor.current();
            intersects = rect.intersectsLine(previous.x, previous.y, point.x, point.y);
            if (guard != 0) {
                return intersects;
            }
            if (intersects) {
                return true;
            }
            previous = point;
            if (guard != 0) {
                break;
            }
        }
        intersects = false;
        return intersects;
    }

    /**
     * Saves the node boxes, edge routes and label positions of the graph for copyLayout. Elements
     * added to the graph afterwards have no saved entry.
     */
    public static LayoutSnapshot saveLayout(LayoutGraph graph) {
        // Node and edge geometry is stored in a separate LayoutGraph under the same node and edge
        // keys.
        final LayoutGraph saved = new LayoutGraph();
        // keys records the elements present now, so the snapshot returns null bounds and null
        // layouts for anything added later.
        final Set keys = new HashSet<>();
        for (NodeCursor nodes = graph.getNodeCursor(); nodes.hasNext(); nodes.next()) {
            Node node = nodes.current();
            keys.add(node);
            saved.setSize(node, graph.getWidth(node), graph.getHeight(node));
            saved.setLocation(node, graph.getX(node), graph.getY(node));
            LabelPlacement[] labels = graph.getLabelPlacements(node);
            if (labels != null) {
                // Only the label position is carried over, into new LabelPlacement objects.
                LabelPlacement[] copies = new LabelPlacement[labels.length];
                for (int i = 0; i < labels.length; i++) {
                    copies[i] = new LabelPlacement();
                    copies[i].setPosition(labels[i].getPosition());
                }
                saved.setLabelPlacements(node, copies);
            }
        }
        for (EdgeCursor edges = graph.getEdgeCursor(); edges.hasNext(); edges.next()) {
            Edge edge = edges.current();
            keys.add(edge);
            EdgeLayout layout = graph.getEdgeLayout(edge);
            // saved.getEdgeLayout supplies the layout to fill, and bends are added to it by
            // coordinates.
            EdgeLayout copy = saved.getEdgeLayout(edge);
            copy.setSource(layout.getSource());
            copy.setTarget(layout.getTarget());
            for (int i = 0; i < layout.size(); i++) {
                copy.addBend(layout.getBend(i).x, layout.getBend(i).y);
            }
            EdgeRealizer[] labels = graph.getRealizers(edge);
            if (labels != null) {
                EdgeRealizer[] copies = new EdgeRealizer[labels.length];
                for (int i = 0; i < labels.length; i++) {
                    // Edge label copies keep the router, the preferred placement and the position.
                    copies[i] = new EdgeRealizer(labels[i].getRouter(), labels[i].getPreferredPlacement());
                    copies[i].setPosition(labels[i].getPosition());
                }
                saved.setRealizers(edge, copies);
            }
        }
        return new LayoutSnapshot() {
            public NodeBounds getNodeBounds(Node node) {
                return keys.contains(node) ? saved.getNodeBounds(node) : null;
            }

            // Label queries are not filtered by keys and return whatever saved holds for the
            // element.
            public LabelPlacement[] getLabelPlacements(Node node) {
                return saved.getLabelPlacements(node);
            }

            public EdgeLayout getEdgeLayout(Edge edge) {
                return keys.contains(edge) ? saved.getEdgeLayout(edge) : null;
            }

            public EdgeRealizer[] getRealizers(Edge edge) {
                return saved.getRealizers(edge);
            }
        };
    }

    /**
     * Writes a snapshot back onto the graph. Nodes and edges without saved geometry keep their
     * own; labels receive saved positions index by index up to the shorter of the two arrays, so
     * extra labels on either side are left as they are.
     */
    public static void copyLayout(LayoutGraph graph, LayoutSnapshot snapshot) {
        int guard = LayoutGraph.guard;
        NodeCursor nodes = graph.getNodeCursor();
        while (nodes.hasNext()) {
            Node node = nodes.current();
            NodeBounds savedBounds = snapshot.getNodeBounds(node);
            if (savedBounds != null) {
                graph.getNodeBounds(node);
                // Size is set before location.
                graph.setSize(node, savedBounds.getWidth(), savedBounds.getHeight());
                graph.setLocation(node, savedBounds.getX(), savedBounds.getY());
            }
            LabelPlacement[] savedLabels = snapshot.getLabelPlacements(node);
            LabelPlacement[] labels = graph.getLabelPlacements(node);
            if (savedLabels != null && labels != null) {
                int i = 0;
                nodeLabels: do {
                    // Each pass checks i against the saved array and then against the graph's
                    // array; reaching either length ends the copy.
                    int index = i;
                    int limit = savedLabels.length;
                    do {
                        if (index >= limit) {
                            break nodeLabels;
                        }
                        index = i;
                        limit = labels.length;
                    } while (guard != 0);
                    if (index >= limit) {
                        break;
                    }
                    labels[i].setPosition(savedLabels[i].getPosition());
                    i++;
                } while (guard == 0);
            }
            nodes.next();
            if (guard != 0) {
                break;
            }
        }
        EdgeCursor edges = graph.getEdgeCursor();
        edgeLoop: while (edges.hasNext()) {
            Edge edge = edges.current();
            EdgeLayout savedLayout = snapshot.getEdgeLayout(edge);
            copyBends: {
                if (savedLayout != null) {
                    EdgeLayout layout = graph.getEdgeLayoutOf(edge);
                    layout.setSource(savedLayout.getSource());
                    layout.setTarget(savedLayout.getTarget());
                    // Bend lists of different length are rebuilt from scratch, while equal lengths
                    // are overwritten in place with setBend. With 2 saved bends over 3 current
                    // ones, the layout is cleared and the 2 are added.
                    if (layout.size() != savedLayout.size()) {
                        layout.clearBends();
                        int i = 0;
                        do {
                            if (i >= savedLayout.size()) {
                                break copyBends;
                            }
                            Offset bend = savedLayout.getBend(i);
                            layout.addBend(bend.getX(), bend.getY());
                            i++;
                            if (guard != 0) {
                                continue edgeLoop;
                            }
                        } while (guard == 0);
                    }
                    int i = 0;
                    do {
                        if (i >= savedLayout.size()) {
                            break;
                        }
                        Offset bend = savedLayout.getBend(i);
                        layout.setBend(i, bend.getX(), bend.getY());
                        i++;
                        if (guard != 0) {
                            continue edgeLoop;
                        }
                    } while (guard == 0);
                }
            }
            EdgeRealizer[] savedLabels = snapshot.getRealizers(edge);
            EdgeRealizer[] labels = graph.getRealizers(edge);
            if (savedLabels != null && labels != null) {
                int i = 0;
                edgeLabels: do {
                    // Same bounded index-by-index position copy as for node labels.
                    int index = i;
                    int limit = savedLabels.length;
                    do {
                        if (index >= limit) {
                            break edgeLabels;
                        }
                        index = i;
                        limit = labels.length;
                    } while (guard != 0);
                    if (index >= limit) {
                        break;
                    }
                    labels[i].setPosition(savedLabels[i].getPosition());
                    i++;
                } while (guard == 0);
            }
            edges.next();
            if (guard != 0) {
                break;
            }
        }
    }

    /**
     * Aligns or spreads the nodes of a group along x, or along y when vertical is set. For modes
     * -1, 0 and 1 the line comes from reference's box when reference is given and from the group's
     * span otherwise; other modes beyond 2 change nothing, and groups of fewer than two nodes are
     * left alone.
     */
    public static void alignGroup(LayoutGraph graph, NodeGroup group, Node reference, boolean vertical, byte mode) {
        int guard = LayoutGraph.guard;
        if (group.size() > 1) {
            double min = Double.MAX_VALUE;
            double max = -Double.MAX_VALUE;
            // min and max span the group on the chosen axis and extentSum adds up the nodes' sizes
            // on it; mode 2 uses the difference as free space.
            double extentSum = 0.0;
            NodeCursor nodes = group.getNodes();
            NodeBounds referenceBounds;
            while (true) {
                scan: {
                    if (nodes.hasNext()) {
                        NodeBounds bounds = graph.getNodeBounds(nodes.current());
                        if (guard != 0) {
                            break scan;
                        }
                        if (vertical) {
                            extentSum += bounds.getHeight();
                            min = Math.min(min, bounds.getY());
                            max = Math.max(max, bounds.getY() + bounds.getHeight());
                            if (guard != 0) {
                                extentSum += bounds.getWidth();
                                min = Math.min(min, bounds.getX());
                                max = Math.max(max, bounds.getX() + bounds.getWidth());
                            }
                        } else {
                            extentSum += bounds.getWidth();
                            min = Math.min(min, bounds.getX());
                            max = Math.max(max, bounds.getX() + bounds.getWidth());
                        }
                        nodes.next();
                        if (guard == 0) {
                            continue;
                        }
                    }
                    if (reference != null) {
                        // reference need not belong to the group; only its box sets the line.
                        referenceBounds = graph.getNodeBounds(reference);
                        break;
                    }
                }
                referenceBounds = null;
                break;
            }
            NodeBounds anchor = referenceBounds;
            // -1: leading edges, 0: centers, 1: trailing edges, 2: distribute evenly
            switch (mode) {
                case -1:
                    {
                        if (vertical) {
                            double position = anchor != null ? anchor.getY() : min;
                            NodeCursor cursor = group.getNodes();
                            do {
                                if (!cursor.hasNext()) {
                                    return;
                                }
                                NodeBounds bounds = graph.getNodeBounds(cursor.current());
                                bounds.setLocation(bounds.getX(), position);
                                cursor.next();
                            } while (guard == 0);
                        }
                        // Horizontal leading edges: every node's x becomes the anchor's x or min,
                        // keeping its y.
                        double position = anchor != null ? anchor.getX() : min;
                        NodeCursor cursor = group.getNodes();
                        do {
                            if (!cursor.hasNext()) {
                                return;
                            }
                            NodeBounds bounds = graph.getNodeBounds(cursor.current());
                            bounds.setLocation(position, bounds.getY());
                            cursor.next();
                        } while (guard == 0);
                    }
                case 0:
                    {
                        if (vertical) {
                            // Centre line: the anchor's centre or the middle of the span. Nodes
                            // spanning x 0 to 10 and 30 to 50 give centre 25, so they move to x 20
                            // and 15.
                            double position = anchor != null ? anchor.getY() + anchor.getHeight() * HALF
                                    : (min + max) * HALF;
                            NodeCursor cursor = group.getNodes();
                            do {
                                if (!cursor.hasNext()) {
                                    return;
                                }
                                NodeBounds bounds = graph.getNodeBounds(cursor.current());
                                bounds.setLocation(bounds.getX(), position - bounds.getHeight() * HALF);
                                cursor.next();
                            } while (guard == 0);
                        }
                        double position = anchor != null ? anchor.getX() + anchor.getWidth() * HALF : (min + max) * HALF;
                        NodeCursor cursor = group.getNodes();
                        do {
                            if (!cursor.hasNext()) {
                                return;
                            }
                            NodeBounds bounds = graph.getNodeBounds(cursor.current());
                            bounds.setLocation(position - bounds.getWidth() * HALF, bounds.getY());
                            cursor.next();
                        } while (guard == 0);
                    }
                case 1:
                    {
                        if (vertical) {
                            // Trailing edges: each node moves so its far side meets the anchor's
                            // far side or max; within the span 0 to 50 a node 10 wide moves to 40.
                            double position = anchor != null ? anchor.getY() + anchor.getHeight() : max;
                            NodeCursor cursor = group.getNodes();
                            do {
                                if (!cursor.hasNext()) {
                                    return;
                                }
                                NodeBounds bounds = graph.getNodeBounds(cursor.current());
                                bounds.setLocation(bounds.getX(), position - bounds.getHeight());
                                cursor.next();
                            } while (guard == 0);
                        }
                        double position = anchor != null ? anchor.getX() + anchor.getWidth() : max;
                        NodeCursor cursor = group.getNodes();
                        do {
                            if (!cursor.hasNext()) {
                                return;
                            }
                            NodeBounds bounds = graph.getNodeBounds(cursor.current());
                            bounds.setLocation(position - bounds.getWidth(), bounds.getY());
                            cursor.next();
                        } while (guard == 0);
                        break;
                    }
                case 2:
                    break;
                default:
                    return;
            }
            // Mode 2 only: nodes are ordered by their centre on the axis, so the spacing follows
            // their current order.
            group.sortWith(new Comparator() {
                public int compare(Object o, Object o1) {
                    NodeBounds first = graph.getNodeBounds(o);
                    NodeBounds second = graph.getNodeBounds(o1);
                    if (vertical) {
                        double diff = first.getY() + first.getHeight() * HALF
                                - (second.getY() + second.getHeight() * HALF);
                        return diff > 0.0 ? 1 : diff < 0.0 ? -1 : 0;
                    }
                    double diff = first.getX() + first.getWidth() * HALF - (second.getX() + second.getWidth() * HALF);
                    return diff > 0.0 ? 1 : diff < 0.0 ? -1 : 0;
                }
            });
            // free = span minus total size, spread over size - 1 gaps; with no free space the
            // nodes are packed edge to edge. Three nodes 10 wide at x 0, 15 and 90 give span 100,
            // sizes 30, free 70 and gap 35, so they land at 0, 45 and 90.
            double free = max - min - extentSum;
            double gap;
            if (free <= 0.0) {
                gap = 0.0;
                if (guard != 0) {
                    gap = free / (group.size() - 1);
                }
            } else {
                gap = free / (group.size() - 1);
            }
            if (vertical) {
                double position = graph.getNodeBounds(group.firstNode()).getY();
                NodeCursor cursor = group.getNodes();
                do {
                    if (!cursor.hasNext()) {
                        return;
                    }
                    NodeBounds bounds = graph.getNodeBounds(cursor.current());
                    bounds.setLocation(bounds.getX(), position);
                    position += bounds.getHeight() + gap;
                    cursor.next();
                } while (guard == 0);
            }
            // Placement starts where the first node after sorting already is and advances by each
            // node's size plus the gap.
            double position = graph.getNodeBounds(group.firstNode()).getX();
            NodeCursor cursor = group.getNodes();
            do {
                if (!cursor.hasNext()) {
                    return;
                }
                NodeBounds bounds = graph.getNodeBounds(cursor.current());
                bounds.setLocation(position, bounds.getY());
                position += bounds.getWidth() + gap;
                cursor.next();
            } while (guard == 0);
            return;
        }
    }

    static {
        // Sets the shared constants once when the class loads.
        HALF = 0.5;
        EMPTY_PATH = new PointPath();
        ORIGIN = Offset.ZERO;
    }
}
