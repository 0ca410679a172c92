/*
 * Lays out a graph one component at a time, in two stages. A graph forming one component, or a
 * forest, goes straight to the tree layouter; a single component that is not a tree is wrapped in
 * a DelegatingLayouter first. Otherwise each component of more than two nodes is laid out alone
 * and replaced by a dummy node of its size, joined to the component's first node. The core
 * layouter then arranges the dummies, which it can recognise through the NodeSetFilter registered
 * under dummyNodeKey. Each component's nodes and bends are then moved to their dummy's position,
 * mirrored on an axis where the dummy edge points left or up, and the dummies are removed.
 */
package app.layout.tree;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import layout.ComponentLayouter;
import layout.DelegatingLayouter;
import layout.EdgeLayout;
import layout.LayoutGraph;
import layout.LayouterStage;
import layout.NodeBounds;
import dalrarel.graph.base.BendNode;
import dalrarel.graph.base.DataProvider;
import dalrarel.graph.base.Edge;
import dalrarel.graph.base.EdgeChain;
import dalrarel.graph.base.EdgeCursor;
import dalrarel.graph.base.EdgePath;
import dalrarel.graph.base.Node;
import dalrarel.graph.base.NodeCursor;
import dalrarel.graph.base.NodeGroup;
import dalrarel.graph.util.ChainSequencer;
import dalrarel.graph.geom.Offset;
import dalrarel.centrality.GraphUtils;
import dalrarel.centrality.Centrality;

public class TreeComponentLayouter implements LayouterStage {

    /**
     * Key under which doCoreLayout registers the dummy filter, so the core layouter can ask
     * getBool whether a node is a dummy.
     */
    public final static Object dummyNodeKey =
            "y.layout.tree.TreeComponentLayouter.DUMMY_NODE_DPKEY";

    /**
     * Arranges the dummy nodes. doCoreLayout reads it through getCoreLayouter, so a subclass that
     * overrides the getter changes what runs.
     */
    private ComponentLayouter coreLayouter;
    private ComponentLayouter layouter;
    /**
     * False by default. When set, doLayout ends by flipping the whole graph on any axis whose
     * signed chain-size sum is negative.
     */
    private boolean mirrored;

    /**
     * Sets only the tree layouter, so canLayout returns false until setCoreLayouter has been
     * called.
     */
    public TreeComponentLayouter(ComponentLayouter treeLayouter) {
        layouter = treeLayouter;
    }

    /**
     * Ignores the graph and only checks that both layouters are present; doCoreLayout calls the
     * core layouter without a null check.
     */
    public boolean canLayout(LayoutGraph graph) {
        return coreLayouter != null && layouter != null;
    }

    /*
      Components with more than two nodes are laid out on their own and
      replaced by dummy nodes of their size. The graph of dummies is then
      laid out by the core layouter and the components are moved to the
      positions of their dummies.
    */
    public void doLayout(LayoutGraph graph) {
        // a single component containing all nodes is handed to the
        // tree layouter directly
        NodeGroup[] groups = GraphUtils.getComponents(graph);
        // One group holding every node leaves nothing to pack, so the whole graph goes to the tree
        // layouter at once.
        if (groups.length == 1 && groups[0].size() == graph.nodeCount()) {
            if (Centrality.isTree(graph)) {
                layouter.doLayout(graph);
            } else {
                DelegatingLayouter adapter = new DelegatingLayouter(layouter);
                adapter.doLayout(graph);
            }
            return;
        }

        // A forest is also handed over whole, and no dummies are created.
        if (Centrality.isForest(graph)) {
            layouter.doLayout(graph);
            return;
        }

        // the components are computed again with all edges reversed
        for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
            Edge edge = ec.edge();
            graph.reverseEdge(edge);
        }
        NodeGroup[] reversedGroups = GraphUtils.getComponents(graph);
        // Reversing a second time restores each edge's original direction before anything else
        // reads the graph.
        for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
            graph.reverseEdge(ec.edge());
        }

        // The same one-component shortcut, applied to the components found while the edges were
        // reversed.
        if (reversedGroups.length == 1 && reversedGroups[0].size() == graph.nodeCount()) {
            if (Centrality.isTree(graph)) {
                layouter.doLayout(graph);
            } else {
                DelegatingLayouter delegatingLayouter = new DelegatingLayouter(layouter);
                delegatingLayouter.doLayout(graph);
            }
            return;
        }

        // Hiding everything before the loop means each tree-layouter call is shown only the edges
        // unhidden for that component.
        ChainSequencer chainSequencer = new ChainSequencer(graph);

        Set dummies = new HashSet();

        // routes[i] holds the edges of groups[i], and the loop below indexes the two arrays
        // together.
        EdgeChain[] routes = GraphUtils.getComponentEdges(graph, groups);

        List placements = new ArrayList();

        chainSequencer.hideAll();

        for (int i = 0; i < groups.length; i++) {
            // lay out each larger component on its own and replace it
            // by a dummy node covering its bounds
            NodeGroup subGraph = groups[i];
            EdgeChain route = routes[i];

            subGraph.firstNode();

            // Components of one or two nodes get no dummy and stay visible, so the core layouter
            // places them directly.
            if (subGraph.size() > 2) {

                ChainSequencer.unhideEdges(graph, route.edges());
                // The bounding box is read before the component is laid out, and its corner
                // becomes the dummy's initial location.
                Rectangle rect = graph.getBoundingBox();
                layouter.doLayout(graph);

                // The extremes start at opposite infinities so that the first point sets them;
                // with more than two nodes, at least one node always contributes.
                double minX = Double.MAX_VALUE;
                double minY = Double.MAX_VALUE;
                double maxX = -Double.MAX_VALUE;
                double maxY = -Double.MAX_VALUE;

                // the first node of the component is not part of the bounds
                NodeCursor nc = subGraph.nodes();
                for (nc.next(); nc.ok(); nc.next()) {
                    NodeBounds nodeBounds = graph.getNodeLayout(nc.node());
                    minX = Math.min(minX, nodeBounds.getX());
                    minY = Math.min(minY, nodeBounds.getY());
                    maxX = Math.max(maxX, nodeBounds.getX() + nodeBounds.getWidth());
                    maxY = Math.max(maxY, nodeBounds.getY() + nodeBounds.getHeight());
                }
                // Edge points are included as well, so an edge that bulges beyond the nodes still
                // fits inside the dummy.
                for (EdgeCursor ec = route.edges(); ec.ok(); ec.next()) {
                    EdgeLayout edgeLayout = graph.getEdgeLayout(ec.edge());

                    for (int j = 0; j < edgeLayout.pointCount(); j++) {
                        Offset point = edgeLayout.getPoint(j);
                        minX = Math.min(minX, point.x);
                        minY = Math.min(minY, point.y);
                        maxX = Math.max(maxX, point.x);
                        maxY = Math.max(maxY, point.y);
                    }
                }

                // create dummy
                subGraph.nodes().next();
                // Each dummy is also recorded in dummies, the set that the core layouter's filter
                // reports as true.
                Node dummyNode = graph.createNode();
                dummies.add(dummyNode);
                NodeBounds bounds = graph.getNodeLayout(dummyNode);
                // Example: nodes and bends spanning x 10..110 and y 0..40 give a 100 by 40 dummy.
                bounds.setSize(maxX - minX, maxY - minY);
                bounds.setLocation(rect.x, rect.y);

                // connect the first node of the component to the dummy
                Edge dummyEdge = graph.createEdge(subGraph.firstNode(), dummyNode);
                // The component is hidden again so that later tree-layouter calls for other
                // components do not move it.
                chainSequencer.hideNodes(subGraph);
                chainSequencer.hideAll();

                ChainPlacement placement = new ChainPlacement();
                placement.edge = dummyEdge;
                placement.node = dummyNode;
                // Extent in the component's own coordinates; its centre is the reference point for
                // the translation after the core layout.
                placement.bounds = new Rectangle2D.Double(minX, minY, maxX - minX, maxY - minY);
                placement.chain = subGraph;
                placement.route = routes[i];

                placements.add(placement);
            }
        }

        chainSequencer.unhideAll();

        // only the first node of each replaced component stays visible
        for (int i = 0; i < placements.size(); i++) {
            ChainPlacement placement = (ChainPlacement)placements.get(i);
            NodeCursor nc = placement.chain.nodes();
            for (nc.next(); nc.ok(); nc.next()) {
                chainSequencer.hideNode(nc.node());
            }
        }

        // While the core layouter runs, the filter marks exactly the nodes in dummies as true
        // under dummyNodeKey.
        doCoreLayout(graph, new NodeSetFilter(dummies));
        // Everything is unhidden so that the placement pass below can reach every component node
        // and edge.
        chainSequencer.unhideAll();

        // remove the dummies and place the chains

        int directionSumX = 0, directionSumY = 0;

        // Each placement adds its chain size to directionSumX and directionSumY, with a minus sign
        // on an inverted axis. Example: a 5-node chain placed right and a 3-node chain placed left
        // give directionSumX = 2.
        for (int i = 0; i < placements.size(); i++) {
            ChainPlacement placement = (ChainPlacement)placements.get(i);
            Edge dummyEdge = placement.edge;
            // Read before the dummy edge is removed; edges leaving the first node later take this
            // as their source point.
            Offset edgePos = graph.getEdgeLayout(dummyEdge).getSourcePoint();
            EdgeLayout dummyEdgeLayout = graph.getEdgeLayout(dummyEdge);
            int dummyBendsCount = dummyEdgeLayout.pointCount();


            // The dummy edge's first segment decides: from the source point to the first bend, or
            // to the target point if there is none. It counts as horizontal only when |dx| exceeds
            // |dy|, so a tie is vertical. Example: source (0,0) and bend (10,3) give horizontal.
            boolean horizontal;
            if (dummyBendsCount > 0) {
                Offset eStart = graph.getSourcePoint(placement.edge);
                Offset firstDummyBendPos = dummyEdgeLayout.getPoint(0);


                if (Math.abs(eStart.x - firstDummyBendPos.x)
                        > Math.abs(eStart.y - firstDummyBendPos.y)) {
                    horizontal = true;
                } else {
                    horizontal = false;
                }
            } else {
                Offset eStart = graph.getSourcePoint(placement.edge);
                Offset eDest = graph.getTargetPoint(placement.edge);
                if (Math.abs(eStart.x - eDest.x)
                        > Math.abs(eStart.y - eDest.y)) {
                    horizontal = true;
                } else {
                    horizontal = false;
                }
            }

            double centerX, centerY;

            NodeBounds bounds = graph.getNodeLayout(placement.node);
            // componentCenter is the component's centre in its own layout and dummyCenter the
            // dummy's centre after the core layout. Each position p maps to dummyCenter +
            // (p - componentCenter), or to dummyCenter - (p - componentCenter) on an inverted axis.
            double componentCenterX = placement.bounds.getCenterX();
            double componentCenterY = placement.bounds.getCenterY();
            double dummyCenterX = bounds.getX() + bounds.getWidth() / 2;
            double dummyCenterY = bounds.getY() + bounds.getHeight() / 2;

            NodeCursor nc = placement.chain.nodes();
            // The cursor starts on the first node, which keeps its core-layout position; the loop
            // below begins with next(), so only the other nodes are moved.
            Node contactedNode = nc.node();

            bounds = graph.getNodeLayout(contactedNode);

            // A dummy edge running left or up inverts that axis, mirroring the component about the
            // dummy's centre.
            boolean invX = graph.getTargetPoint(placement.edge).x < graph.getSourcePoint(placement.edge).x;
            boolean invY = graph.getTargetPoint(placement.edge).y < graph.getSourcePoint(placement.edge).y;

            // Every value needed from the dummy edge was read above, so it can be removed now.
            graph.removeEdge(placement.edge);

            if (invX) {
                directionSumX -= placement.chain.size();
            } else {
                directionSumX += placement.chain.size();
            }

            if (invY) {
                directionSumY -= placement.chain.size();
            } else {
                directionSumY += placement.chain.size();
            }

            for (nc.next(); nc.ok(); nc.next()) {
                Node node = nc.node();
                bounds = graph.getNodeLayout(node);
                centerX = bounds.getX() + bounds.getWidth() / 2;
                centerY = bounds.getY() + bounds.getHeight() / 2;
                if (invX) {
                    // Example: componentCenterX 50, dummyCenterX 200 and a node centre of 70 give
                    // 220, or 180 when invX holds.
                    centerX = dummyCenterX - (centerX - componentCenterX);
                } else {
                    centerX = dummyCenterX + (centerX - componentCenterX);
                }
                if (invY) {
                    centerY = dummyCenterY - (centerY - componentCenterY);
                } else {
                    centerY = dummyCenterY + (centerY - componentCenterY);
                }
                bounds.setLocation(centerX - bounds.getWidth() / 2,
                        centerY - bounds.getHeight() / 2);
            }

            // move the bends of the component's edges along with the component
            List points = new ArrayList(6);
            for (EdgeCursor ec = placement.route.edges(); ec.ok(); ec.next()) {
                points.clear();
                EdgeLayout edgeLayout = graph.getEdgeLayout(ec.edge());
                points.clear();
                for (int j = 0; j < edgeLayout.pointCount(); j++) {
                    Offset bendPos = edgeLayout.getPoint(j);
                    double bendX = bendPos.x, bendY = bendPos.y;

                    if (invX) {
                        bendX = dummyCenterX - (bendX - componentCenterX);
                    } else {
                        bendX = dummyCenterX + (bendX - componentCenterX);
                    }
                    if (invY) {
                        bendY = dummyCenterY - (bendY - componentCenterY);
                    } else {
                        bendY = dummyCenterY + (bendY - componentCenterY);
                    }
                    points.add(new Offset(bendX, bendY));
                }
                // Points are collected first and written back after clearPoints, so every bend is
                // replaced by its mapped position.
                edgeLayout.clearPoints();
                for (int j = 0; j < points.size(); j++) {
                    Offset point = (Offset)points.get(j);
                    edgeLayout.addPoint(point.x, point.y);
                }

                // edges starting at the first node take over the source point of
                // the removed dummy edge and get an additional corner bend
                if (ec.edge().source() == placement.chain.firstNode()) {
                    Offset pos = edgeLayout.getTargetPoint();
                    double contactX = pos.x, contactY = pos.y;
                    if (invX) {
                        contactX = -contactX;
                    }
                    if (invY) {
                        contactY = -contactY;
                    }
                    edgeLayout.setTargetPoint(new Offset(contactX, contactY));
                    edgeLayout.setSourcePoint(edgePos);

                    Offset srcPos = graph.getSourcePoint(ec.edge());
                    EdgePath path = graph.getPath(ec.edge());
                    // The corner takes its missing coordinate from the first bend, or from the
                    // target point if the edge has none. With horizontal, srcPos (5,5) and bend
                    // (40,30) overwrite the path's head with (40,5), and srcPos is then added in
                    // front of it.
                    Offset bendPos = edgeLayout.pointCount() > 0 ? edgeLayout.getPoint(0) : graph.getTargetPoint(ec.edge());
                    if (horizontal) {
                        path.head().setValue(new Offset(bendPos.x, srcPos.y));
                        path.addFirst(srcPos);
                    } else {
                        path.head().setValue(new Offset(srcPos.x, bendPos.y));
                        path.addFirst(srcPos);
                    }
                    graph.setPath(ec.edge(), path);

                } else {
                    // Edges that do not leave the first node only have their source and target
                    // points negated on the inverted axes; their bends were already mapped above.
                    Offset pos = edgeLayout.getSourcePoint();
                    double contactX = pos.x, contactY = pos.y;
                    if (invX) {
                        contactX = -contactX;
                    }
                    if (invY) {
                        contactY = -contactY;
                    }
                    edgeLayout.setSourcePoint(new Offset(contactX, contactY));
                    pos = edgeLayout.getTargetPoint();
                    edgeLayout.setTargetPoint(new Offset(invX ? -pos.x : pos.x, invY ? -pos.y : pos.y));
                }
            }

            // The dummy is removed only after all of its component's edges have been placed.
            graph.removeNode(placement.node);
        }

        // Flips only when mirroring is on and some axis sum is negative, that is, when more chain
        // nodes were placed leftward or upward on that axis.
        if (mirrored()) {
            if (directionSumX < 0 || directionSumY < 0) {
                for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
                    Node node = nc.node();
                    NodeBounds bounds = graph.getNodeLayout(node);

                    if (directionSumX < 0) {
                        // Mirror about the axis: x becomes -x - width, so a box spanning 10..30
                        // ends up spanning -30..-10.
                        bounds.setLocation(-bounds.getX() - bounds.getWidth(), bounds.getY());
                    }
                    if (directionSumY < 0) {
                        bounds.setLocation(bounds.getX(), -bounds.getY() - bounds.getHeight());
                    }

                    // Walking each node's out-edges visits every edge exactly once, since each
                    // edge has one source.
                    for (EdgeCursor ec = node.outEdges(); ec.ok(); ec.next()) {
                        Edge edge = ec.edge();
                        EdgeLayout edgeLayout = graph.getEdgeLayout(edge);
                        Offset offset = edgeLayout.getSourcePoint();
                        double contactX = offset.x;
                        double contactY = offset.y;
                        if (directionSumX < 0) {
                            contactX = -contactX;
                        }
                        if (directionSumY < 0) {
                            contactY = -contactY;
                        }
                        edgeLayout.setSourcePoint(new Offset(contactX, contactY));
                        offset = edgeLayout.getTargetPoint();
                        contactX = offset.x;
                        contactY = offset.y;
                        if (directionSumX < 0) {
                            contactX = -contactX;
                        }
                        if (directionSumY < 0) {
                            contactY = -contactY;
                        }
                        edgeLayout.setTargetPoint(new Offset(contactX, contactY));

                        EdgePath path = graph.getPath(edge);
                        // Cells from the one after firstCell up to, but not including, the last
                        // cell are negated on the flipped axes; the first and last cells keep
                        // their values.
                        BendNode bn = path.firstCell().next();
                        while (bn.next() != null) {
                            offset = (Offset)bn.getValue();
                            bn.setValue(new Offset(directionSumX >= 0 ? offset.x : -offset.x,
                                    directionSumY >= 0 ? offset.y : -offset.y));
                            bn = bn.next();
                        }
                        graph.setPath(edge, path);
                    }
                }
            }
        }

        placements.clear();
    }

    /**
     * Invokes the core layouter for the given graph. The given data provider
     * is registered under {@link #dummyNodeKey} during the call.
     * @param graph the graph to be layouted
     * @param dummyMapping marks the dummy nodes
     */
    protected void doCoreLayout(LayoutGraph graph, DataProvider dummyMapping) {
        ComponentLayouter subLayouter = getCoreLayouter();
        graph.addDataProvider(dummyNodeKey, dummyMapping);

        // invoke the tree layouter
        subLayouter.doLayout(graph);

        // This line runs only when the core layouter returns normally; an exception leaves the
        // provider registered under dummyNodeKey.
        graph.removeDataProvider(dummyNodeKey);
    }

    /**
     * Retrieves the internally-used sub layouter
     * @see #setCoreLayouter(ComponentLayouter)
     * @see #doLayout(LayoutGraph)
     */
    public ComponentLayouter getCoreLayouter() {
        return coreLayouter;
    }

    /**
     * @see #getCoreLayouter()
     * @see #doLayout(LayoutGraph)
     */
    public void setCoreLayouter(ComponentLayouter subLayouter) {
        this.coreLayouter = subLayouter;
    }

    public ComponentLayouter getLayouter() {
        return layouter;
    }

    public void setLayouter(ComponentLayouter treeLayouter) {
        layouter = treeLayouter;
    }

    /**
     * Returns whether the final layout is mirrored along the axes in which
     * the placed chains point mostly to the negative side.
     */
    public boolean mirrored() {
        return mirrored;
    }

    public void setMirrored(boolean flipped) {
        this.mirrored = flipped;
    }

    /**
     * One entry per component replaced by a dummy: node is the dummy, edge joins the component's
     * first node to it, bounds is the extent in the component's own layout, and chain and route
     * are its nodes and edges.
     */
    static final class ChainPlacement {
        public Node node;
        public Edge edge;
        public Rectangle2D bounds;
        public NodeGroup chain;
        public EdgeChain route;
    }

    /**
     * This data provider maps every object that is contained in a given set
     * to <code>true</code> and every other object to <code>false</code>.
     * All non-boolean getters throw an <code>UnsupportedOperationException</code>.
     */
    static final class NodeSetFilter implements DataProvider {
        /**
         * Held by reference and not copied, so later changes to the set show up in getBool.
         */
        private Set nodes;

        /**
         * Creates a new instance of NodeSetFilter using the given set.
         */
        NodeSetFilter(Set nodes) {
            this.nodes = nodes;
        }

        /**
         * Throws a UnsupportedOperationException, since this provider does
         * only support boolean objects
         */
        public Object get(Object queryObject) {
            throw new UnsupportedOperationException("Objects not supported!");
        }

        /**
         * Returns <code>true</code> if the query object is contained in the
         * set, <code>false</code> otherwise.
         */
        public boolean getBool(Object queryObject) {
            return nodes.contains(queryObject);
        }

        /**
         * Throws a UnsupportedOperationException, since this provider does
         * only support boolean objects
         */
        public double getDouble(Object queryObject) {
            throw new UnsupportedOperationException("doubles not supported!");
        }

        /**
         * Throws a UnsupportedOperationException, since this provider does
         * only support boolean objects
         */
        public int getInt(Object queryObject) {
            throw new UnsupportedOperationException("ints not supported!");
        }
    }

}
