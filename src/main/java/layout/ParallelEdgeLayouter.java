package layout;

import java.util.Comparator;

import dalrarel.graph.base.DataProvider;
import dalrarel.graph.base.Edge;
import dalrarel.graph.base.EdgeCursor;
import dalrarel.graph.base.EdgeChain;
import dalrarel.graph.base.EdgeMap;
import dalrarel.graph.base.Graph;
import dalrarel.graph.base.EdgePath;
import dalrarel.graph.base.Node;
import dalrarel.graph.base.NodeCursor;
import dalrarel.graph.base.NodeMap;
import dalrarel.core.geom.Line;
import dalrarel.core.geom.Segment;
import dalrarel.graph.geom.Offset;
import dalrarel.graph.geom.PointPath;
import dalrarel.core.geom.Rectangle2;
import dalrarel.core.geom.Direction;

public class ParallelEdgeLayouter extends LayoutStage {
  private static final double EPSILON = 1.0E-3D;
  /** Needed in {@link #groupParallelEdges(Graph)}. */
  public static final Object SCOPE_DPKEY;

  static
  {
    SCOPE_DPKEY = "y.layout.ParallelEdgeLayouter.SCOPE_DPKEY";
  }

  /**
   * This map will contain the information about what edges are parallel.
   * Non-<code>null</code> objects stored in this map are
   * <code>EdgeChain</code> instances containing edges that share the
   * same end nodes with the edge that is specified as the key
   * of the map entry.
   */
  public EdgeMap nodeDataMap;
  boolean reversed = false;
  /**
   * Pending edges
   */
  protected EdgeChain pending;

  /**
   * Indicates whether the order of the parallel edges shall be flipped.
   */
  private boolean flipped = false;

  /**
   * Minimum gap between placed edges.
   */
  private double spacing = 20.0;

  /**
   * Relative tolerance passed on to the bend placement.
   */
  private double tolerance = 0.1;

  /**
   * Place bend points at side parallel to edge segments.
   */
  private boolean sideAligned = true;

  /**
   * Whether to compute bend positions from the geometry of the end nodes.
   */
  private boolean useSpacing = true;

  /**
   * The maximum distance of the bends of parallel edges.
   */
  protected double maxOffset;

  /**
   * Creates a new instance of ParallelEdgeLayouter.
   * @param coreLayouter  The layouter which is invoked for actual
   * layouting of edges.
   */
  public ParallelEdgeLayouter(ComponentLayouter coreLayouter) {
    this();
    setCoreLayouter(coreLayouter);
  }

  /**
   * Instantiates a new ParallelEdgeLayouter.
   */
  public ParallelEdgeLayouter() {
    this.pending = new EdgeChain();
    this.maxOffset = 10.0D;
  }

  /**
   * Returns whether the edges are grouped by the reverse edge direction.
   */
  public boolean isReversed() {
    return reversed;
  }

  public void setReversed(boolean reversed) {
    this.reversed = reversed;
  }

  /**
   * Retrieves whether the layouter should adjust bend positions to the spacing
   * between the edges at their common endpoints.
   */
  public boolean isUseSpacing() {
    return useSpacing;
  }

  /**
   * Specifies whether the layouter should adjust bend positions to the spacing
   * between the edges at their common endpoints.
   */
  public void setUseSpacing(final boolean useSpacing) {
    this.useSpacing = useSpacing;
  }

  /**
   * Returns the maximum distance of the parallel edge to center between source
   * and target node. See {@link #setMaxOffset(double)} for a more detailed description.
   *
   * @return the maximum distance of the parallel edge to center between source
   * and target node.
   */
  public double getMaxOffset() {
    return maxOffset;
  }

  /**
   * Sets the maximum distance of the parallel edge to center between source
   * and target node.
   *
   * @param maxOffset the maximum distance of the parallel edge to center between
   * source and target node.
   */
  public void setMaxOffset(double maxOffset) {
    this.maxOffset = maxOffset;
  }

  public void doLayout(LayoutGraph graph) {
    this.nodeDataMap = graph.createEdgeMap();

    groupParallelEdges(graph);

    runSubStages(graph);

    flushPending(graph);
    placeParallelEdges(graph, this.nodeDataMap);

    graph.disposeEdgeMap(this.nodeDataMap);
  }

  public boolean canLayout(LayoutGraph graph) {
    ComponentLayouter coreLayouter = getCoreLayouter();
    if (coreLayouter == null) {
      // Without a core layouter there is nothing to check, so any graph is accepted.
      return true;
    }

    this.nodeDataMap = graph.createEdgeMap();

    groupParallelEdges(graph);

    boolean returnValue = layoutCore(graph);

    // Grouping hid edges, so they are reinserted before returning, leaving the graph as it was
    // given.
    flushPending(graph);

    graph.disposeEdgeMap(this.nodeDataMap);
    return returnValue;
  }

  protected void placeParallelEdges(LayoutGraph graph,
                                    EdgeMap nodeDataMap) {
    for (EdgeCursor eit = graph.edges(); eit.ok(); eit.next()) {
      Edge edge = eit.edge();

      if (nodeDataMap.get(edge) != null) {
        EdgeChain list = (EdgeChain) nodeDataMap.
            get(edge);
        double bendDistance = this.maxOffset;
        // Centred copies spread to both sides of the edge and share list.size() + 2 slots across
        // its ends; side-aligned ones stack on one side, so more than two need 2 * list.size().
        final double slots = sideAligned ? Math.max(list.size() + 2d, 2d * list.size()) : list.size() + 2d;

        // Geometry-based spacing is used only when not flipped; flipped layouts fall through to
        // the plain maxOffset branches below.
        if (this.useSpacing && !flipped) { // handle self-loops
          // For self-loops the spacing is derived from the node's smaller side. Example: a 60 by
          // 40 box with 2 listed edges gives baseCount 3 and dist 0.5 * 40 / 4 = 5.
          if (edge.isSelfLoop()) {
            // The edge that keys the map is not itself in the list, so it is added to the count.
            int baseCount = list.size() + 1;

            Rectangle2 box = graph.getBox(edge.source());
            double dist = 0.5d * Math.min(box.getWidth(), box.getHeight()) / (baseCount + 1.0d);

            BendPlacer.placeBends(graph,
                edge,
                list,
                Math.floor(Math.min(dist, maxOffset)),
                this.sideAligned,
                false,
                spacing,
                tolerance);
          } else if (graph.getPointList(edge).isEmpty()) {
            final Direction baseDir = new Direction(graph.getSourcePoint(edge),
                graph.getTargetPoint(edge));
            final EdgePath ports1 = createPortLines(graph.getBox(edge.source()), baseDir);
            final EdgePath ports2 = createPortLines(graph.getBox(edge.target()), baseDir);
            // The four ports of both nodes are merged and sorted by intercept; entries 1 and 2 are
            // the two inner lines of the four, used as the source and target port lines.
            ports1.appendList(ports2);
            ports1.sort(new YOrderComparator());
            final Line sourcePorts = ((Line) ports1.get(1).value());
            final Line targetPorts = ((Line) ports1.get(2).value());

            final Line baseline = new Line(
                graph.getSourcePoint(edge),
                baseDir);
            // Twice the smaller port-to-baseline distance shared among the slots.
            // Example: distance 30 with 2 listed edges gives 2 * 30 / 4 = 15.
            final double dist2 = 2.0d * Math.min(
                    computeDistance(sourcePorts, baseline, baseDir),
                    computeDistance(targetPorts, baseline, baseDir)) /
                slots;

            BendPlacer.placeBends(graph,
                edge,
                list,
                Math.floor(Math.min(dist2, bendDistance)),
                this.sideAligned,
                this.flipped,
                spacing,
                tolerance);
            // Runs after placeBends so the end points are moved onto the bends just placed.
            positionEndPoints(list, edge.source(), sourcePorts, targetPorts, graph);
            positionEndPoints(list, edge.target(), sourcePorts, targetPorts, graph);
          } else {
            final PointPath bends = graph.getEdgePoints(edge);
            // Port lines follow the first segment at the source and the last segment at the
            // target, since the edge already has bends.
            final Direction slope = bends.getSegment(0).getDirection();
            final EdgePath sourcePorts = createPortLines(
                    graph.getBox(edge.source()), slope);

            final Line baseline = new Line(
                graph.getSourcePoint(edge),
                slope);
            final double dist2 =
                    2.0d * Math.min(
                    computeDistance((Line) sourcePorts.first(), baseline, slope),
                    computeDistance((Line) sourcePorts.last(), baseline, slope)) /
                slots;

            final Direction targetSlope = bends.getSegment(
                bends.length() - 2).getDirection();
            final EdgePath targetPorts = createPortLines(
                    graph.getBox(edge.target()), targetSlope);
            final double dist3 = computeDistance((Line) targetPorts.first(), (Line) targetPorts.last(), targetSlope) /
                slots;

            BendPlacer.placeBends(graph,
                edge,
                list,
                Math.floor(Math.min(Math.min(dist2, dist3), bendDistance)),
                this.sideAligned,
                this.flipped,
                spacing,
                tolerance);
            positionEndPoints(list, edge.source(), (Line) sourcePorts.first(), (Line) sourcePorts.last(), graph);
            positionEndPoints(list, edge.target(), (Line) targetPorts.first(), (Line) targetPorts.last(), graph);
          }
        } else if (edge.isSelfLoop()) { // self-loops are placed without flipping
          BendPlacer.placeBends(graph,
              edge,
              list,
              Math.floor(bendDistance),
              this.sideAligned,
              false,
              spacing,
              tolerance);
        } else {
          BendPlacer.placeBends(graph,
              edge,
              list,
              Math.floor(bendDistance),
              this.sideAligned,
              this.flipped,
              spacing,
              tolerance);
        }
      }
    }
  }

  private void positionEndPoints(final EdgeChain parallelEdges,
                                 final Node node,
                                 final Line port1,
                                 final Line port2,
                                 final LayoutGraph graph) {
    final Rectangle2 box = graph.getBox(node);
    final Offset nodeCenter = graph.getCenter(node);
    // Decides whether reference points are projected onto the horizontal or the vertical line
    // through the node centre.
    final boolean nodeCutHorizontal = crossesLine(box, port1, port2);

    for (EdgeCursor ec = parallelEdges.edges(); ec.ok(); ec.next()) {
      final Edge edge = ec.edge();
      final PointPath bends = graph.getEdgePoints(edge);

      final Segment refPort;
      if (edge.source() == node) {
        refPort = bends.getSegment(0);
      } else {
        // An edge that does not start at the node is assumed to end there, so its last segment is
        // used.
        refPort = bends.getSegment(bends.length() - 2);
      }

      final Line portLine = new Line(refPort.getStart(), refPort.getDirection());
      final Offset refPoint;
      if (nodeCutHorizontal) {
        refPoint = Line.intersection(new Line(nodeCenter, new Direction(1.0, 0.0)), portLine);
      } else {
        refPoint = Line.intersection(new Line(nodeCenter, new Direction(0.0, 1.0)), portLine);
      }

      if (edge.source() == node) {
        graph.setSourcePoint(edge, refPoint);
      } else {
        graph.setTargetPoint(edge, refPoint);
      }
    }
  }

  private boolean crossesLine(final Rectangle2 box,
                              final Line line1,
                              final Line line2) {
    final double y = box.getY() + box.getHeight() * 0.5d;
    final Line line = new Line(new Offset(0.0, y), new Direction(1.0, 0.0));
    final Offset isec1 = Line.intersection(line, line1);
    // Parallel lines give no intersection and count as not crossing.
    if (isec1 == null) {
      return false;
    }
    final Offset isec2 = Line.intersection(line, line2);
    return isInsideNode(box, isec1) && isInsideNode(box, isec2);
  }

  private static boolean isInsideNode(final Rectangle2 box, final Offset point) {
    // EPSILON makes points on or just outside the border still count as inside.
    return point.getX() + EPSILON >= box.getX() &&
            point.getX() - box.getX() <= box.getWidth() + EPSILON &&
            point.getY() + EPSILON >= box.getY() &&
            point.getY() - box.getY() <= box.getHeight() + EPSILON;
  }

  private static double computeDistance(final Line line1,
                                        final Line line2,
                                        final Direction direction) {
    // Both lines are cut by a line through the origin orthogonal to direction, so the result is
    // the gap between the two parallel lines.
    final Line line = new Line(new Offset(0.0, 0.0), Direction.orthogonal(direction));
    return Offset.distance(Line.intersection(line1, line), Line.intersection(line2, line));
  }

  // returns the first and the last of the four side-center port lines of the box, ordered by the comparator
  private static EdgePath createPortLines(final Rectangle2 box,
                                           final Direction direction) {
    final Offset top = new Offset(
        box.getX() + 0.5d * box.getWidth(), box.getY());
    final Offset left = new Offset(box.getX(),
        box.getY() + 0.5d * box.getHeight());
    final Offset bottom = new Offset(box.getX() + 0.5d * box.getWidth(),
        box.getY() + box.getHeight());
    final Offset right = new Offset(box.getX() + box.getWidth(),
        box.getY() + 0.5d * box.getHeight());
    final EdgePath portLines = new EdgePath();
    portLines.add(new Line(top, direction));
    portLines.add(new Line(left, direction));
    portLines.add(new Line(right, direction));
    portLines.add(new Line(bottom, direction));
    // Sorted by intercept, so the first and last entries are the two outermost of the four
    // side-centre lines.
    portLines.sort(new YOrderComparator());
    final EdgePath outerPorts = new EdgePath();
    outerPorts.add(portLines.first());
    outerPorts.add(portLines.last());
    return outerPorts;
  }

  /**
   * Group parallel edges and store the information in this.nodeDataMap.
   */
  protected void groupParallelEdges(Graph graph) {
    NodeMap registry = graph.createNodeMap();
    DataProvider scope = graph.getDataProvider(SCOPE_DPKEY);

    // map each opposite node to the first edge leading to it
    for (NodeCursor nit = graph.nodes(); nit.ok(); nit.next()) {
      Node node = nit.node();

      // With reversed set, edges are grouped by in-edges, so each group shares the same pair of
      // end nodes in the opposite direction.
      for (EdgeCursor it = (reversed) ? node.inEdges() : node.outEdges(); it.ok(); it.next()) {
        Edge edge = it.edge();
        // With no scope provider every edge is grouped; otherwise only edges it marks true.
        if (scope == null || scope.getBool(edge)) {
          Node opposite = edge.opposite(node);
          Edge firstEdge = (Edge) registry.get(opposite);
          // The first edge seen per opposite node becomes the key; later edges to that node are
          // put in its list.
          if (firstEdge == edge) {
            continue;
          } else if (firstEdge == null) {
            registry.set(opposite, edge);
            continue;
          }

          //summarize parallel edges in an EdgeChain
          if (nodeDataMap.get(firstEdge) == null) {
            nodeDataMap.set(firstEdge, new EdgeChain());
          }
          EdgeChain edges = (EdgeChain) this.nodeDataMap.
              get(firstEdge);
          edges.add(edge);

          //these edges are hidden and placed later
          pending.addLast(edge);
          graph.hideEdge(edge);
        }
      }

      //reset all visits
      for (EdgeCursor it = (reversed) ? node.inEdges() : node.outEdges(); it.ok(); it.next()) {
        registry.set(it.edge().opposite(node), null);
      }

    }

    graph.disposeNodeMap(registry);
  }

  /**
   * Flushes the pending edges, that is, restores the original edge set as seen by the core layouter.
   */
  private void flushPending(Graph graph) {
    // Must run before placeParallelEdges so hidden edges are back in the graph when their bends
    // are placed.
    while (!pending.isEmpty()) {
      graph.reinsertEdge(pending.popEdge());
    }
  }

  /**
   * Returns whether the order of the parallel edges shall be flipped.
   */
  public boolean isFlipped() {
    return this.flipped;
  }

  /**
   * Specifies whether the order of the parallel edges shall be flipped.
   */
  public void setFlipped(final boolean flipped) {
    this.flipped = flipped;
  }

  /**
   * Returns the minimum gap between placed parallel edges.
   */
  public double getSpacing() {
    return this.spacing;
  }

  /**
   * Sets the minimum gap between placed parallel edges.
   */
  public void setSpacing(final double spacing) {
    this.spacing = spacing;
  }

  /**
   * Returns the relative tolerance value used for bend placement.
   */
  public double getTolerance() {
    return this.tolerance;
  }

  /**
   * Sets the relative tolerance value used for bend placement.
   */
  public void setTolerance(final double tolerance) {
    this.tolerance = tolerance;
  }

  /**
   * Returns whether to place bend points at a side parallel to edge segments.
   */
  public boolean isSideAligned() {
    return this.sideAligned;
  }

  /**
   * Specifies whether to place bend points at a side parallel to edge segments.
   */
  public void setSideAligned(final boolean sideAligned) {
    this.sideAligned = sideAligned;
  }

  static class YOrderComparator implements Comparator
  {
    public int compare(final Object obj1, final Object obj2) {
      final Line p1 = (Line) obj1;
      final Line p2 = (Line) obj2;

      // Compares by intercept alone; equal intercepts compare as 0 and their order after the sort
      // is not fixed here.
      if (p1.getIntercept() < p2.getIntercept()) {
        return -1;
      } else if (p1.getIntercept() > p2.getIntercept()) {
        return 1;
      } else {
        return 0;
      }
    }
  }
}
