package dalrarel.layout.transform;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import dalrarel.graph.base.EdgeCursor;
import dalrarel.graph.base.ElementCursor;
import dalrarel.graph.base.Edge;
import dalrarel.graph.base.Node;
import dalrarel.graph.base.NodeCursor;
import dalrarel.graph.base.EdgePath;
import dalrarel.graph.geom.GeometryUtils;
import dalrarel.graph.geom.PointCursor;
import dalrarel.graph.geom.PointPath;
import dalrarel.graph.geom.Offset;
import dalrarel.graph.geom.Size2D;
import layout.ComponentLayouter;
import layout.LayoutAlgorithm;
import layout.LayoutGraph;
import layout.LayoutUtils;
import layout.LayouterStage;
import layout.NodeBounds;
import dalrarel.graph.layout.validation.FallbackLayout;
import dalrarel.graph.layout.validation.LayoutValidator;

/**
 * Mirrors, rotates or scales an existing layout in place. Unless the bounds are empty, the result
 * is checked and replaced by a FallbackLayout if it is invalid.
 */
public class LayoutTransformer extends LayoutAlgorithm implements LayouterStage {
    /**
     * constant representing flip/mirror layout along horizontal axis
     * @see #setMode
     * @see #getMode
     */
    public static final int MODE_FLIP_VERTICAL = 0;
    /**
     * constant representing flip/mirror layout along vertical axis
     * @see #setMode
     * @see #getMode
     */
    public static final int MODE_FLIP_HORIZONTAL = 1;
    /**
     * constant representing a rotation of the layout
     * @see #setMode
     * @see #getMode
     */
    public static final int MODE_ROTATE = 2;
    /**
     * constant representing a scale transformation
     * @see #setMode
     * @see #getMode
     */
    public static final int MODE_SCALE = 3;
  /** the mode */
  private int mode = MODE_SCALE;
  /** angle of rotation in degrees */
  private double rotationAngle = 0.0d;
  /** rotate to best angle? */
  private boolean compacting = false;
  /** width part of the aspect ratio used for compacting */
  private double spacingX = 1.41d;
  /** height part of the aspect ratio used for compacting */
  private double spacingY = 1.0d;
  /**
   * flag indicating whether node sizes are scaled as well
   */
  private boolean scaling = false;
  /**
   * scale x-axis by this much
   */
  private double scaleX = 1.0d;
  /**
   * scale y-axis by this much
   */
  private double scaleY = 1.0d;

  private ComponentLayouter coreLayouter;

    /**
     * Initializes a new <code>LayoutTransformer</code> instance.
     */
    public LayoutTransformer() {
        setRouting(false);
        setCloning(false);
        setFixed(false);
        setDirty(false);
    }

    public void setCoreLayouter( final ComponentLayouter coreLayouter ) {
        this.coreLayouter = coreLayouter;
    }
    public ComponentLayouter getCoreLayouter() {
        return coreLayouter;
    }

  /**
   * Specifies the mode used by this layout algorithm.
   * Compacting is switched off for every mode other than {@link #MODE_ROTATE}.
   * @param mode one of the constants {@link #MODE_FLIP_VERTICAL}, {@link #MODE_FLIP_HORIZONTAL},
   * {@link #MODE_ROTATE}, {@link #MODE_SCALE}.
   * @see #getMode
   */
  public void setMode(int mode) {
    this.mode = mode;
    // Leaving MODE_ROTATE clears compacting, so a mode change after setCompacting(true) can undo
    // it.
    if (mode != MODE_ROTATE) {
      compacting = false;
    }
  }

  /**
   * Returns the mode constant
   * @return the mode constant
   * @see #setMode
   */
  public int getMode() {
    return mode;
  }

  /**
   * Sets the rotation angle in degrees.
   * @param rotationAngle the rotation angle.
   * @see #getRotationAngle
   */
  public void setRotationAngle(double rotationAngle) {
    this.rotationAngle = rotationAngle;
  }

  /**
   * Returns the rotation angle
   * @return the rotation angle
   * @see #setRotationAngle
   */
  public double getRotationAngle() {
    return rotationAngle;
  }

  /**
   * Specifies whether or not to find and use the rotation angle that results
   * in a 'compact' layout.
   * @param compacting whether or not to find and use the rotation angle that results
   * in a 'compact' layout.
   * @see #isCompacting
   */
  public void setCompacting(boolean compacting) {
    this.compacting = compacting;
  }

  /**
   * Returns whether or not to find and use the rotation angle that results
   * in a 'compact' layout.
   * @return whether or not to find and use the rotation angle that results
   * in a 'compact' layout.
   */
  public boolean isCompacting() {
    return compacting;
  }

  /**
   * Specifies a constraint for the compaction of the layout.
   * This value is only taken into account if the compacting mode is applied.
   * @param spacingX the width part of the desired aspect ratio width/height.
   * @param spacingY the height part of the desired aspect ratio width/height.
   * @see #setCompacting
   */
  public void setSpacing(double spacingX, double spacingY) {
    // The two values form a width:height ratio and are used only when compacting in MODE_ROTATE.
    this.spacingX = spacingX;
    this.spacingY = spacingY;
  }

  /**
   * Switch scaling on or off. If scaling is switched on, object sizes are scaled as well.
   * @param scaling whether or not object sizes are scaled
   */
  public void setScaling(boolean scaling) {
    this.scaling = scaling;
  }

  /**
   * Determine whether or not scaling is switched on. If scaling is switched on, object sizes are scaled as well.
   * @return whether or not scaling is on.
   */
  public boolean isScaling() {
    return scaling;
  }

  /**
   * Scale by a uniform factor
   * @param unifScale the factor for both axes
   */
  public void setUniformScale(double unifScale){
    this.scaleX = unifScale;
    this.scaleY = unifScale;
  }

  /**
   * Scale the x-axis by scaleX, the y-axis by scaleY.
   * @param scaleX the factor for the x-axis
   * @param scaleY the factor for the y-axis
   */
  public void setScaleXY(double scaleX, double scaleY){
    this.scaleX = scaleX;
    this.scaleY = scaleY;
  }

  /**
   * get the scaling along the y-axis
   * @return the scaling
   */
  public double getScaleY(){
    return scaleY;
  }

  /**
   * get the scaling along the x-axis
   * @return the scaling
   */
  public double getScaleX() {
    return scaleX;
  }
 /**
   * @see layout.LayoutAlgorithm#canLayout
   */
  public boolean canLayout(LayoutGraph graph) {
    // Every graph is accepted. Empty bounds are handled in apply.
    return true;
  }

    public void doLayout( final LayoutGraph graph ) {
        if( getListener() != null ) getListener().layout( graph );
    Rectangle bounds = graph.getBounds();

    // A layout with no width or no height is left unchanged and is not checked by the validator.
    // The bounds are read after the listener has run, so they reflect its result.
    if(bounds.width<=0 || bounds.height<=0) {
      return;
    }

        switch( mode ) {
            case MODE_FLIP_VERTICAL:
        for (NodeCursor nodes = graph.nodeCursor(); nodes.ok(); nodes.next()) {
          Node n = nodes.node();
          graph.setCenter(n, mirrorVertically(graph.getCenter(n), bounds));
        }
        for(EdgeCursor edges = graph.edgeCursor(); edges.ok(); edges.next() ) {
          Edge e = edges.edge();
          Offset sp = graph.getSourceOffset(e);
          // Source and target points are only negated, not mirrored against the bounds, because
          // they are offsets from the node. Centers and bends are absolute and are mirrored about
          // the bounds.
          graph.setSourceLabelPoint(e, new Offset(sp.getX(), -sp.getY()));
          Offset tp = graph.getTargetOffset(e);
          graph.setTargetLabelPoint(e, new Offset(tp.getX(), -tp.getY()));
          Vector bendPoints = new Vector();
          for(PointCursor bps = graph.getEdgePath(e).cursor(); bps.ok(); bps.next()) {
            bendPoints.addElement(mirrorVertically(bps.point(), bounds));
          }
          graph.setEdgePath(e, new PointPath(bendPoints));
        }
        break;

            case MODE_FLIP_HORIZONTAL:
        for (NodeCursor nodes = graph.nodeCursor(); nodes.ok(); nodes.next()) {
          Node n = nodes.node();
          graph.setCenter(n, mirrorHorizontally(graph.getCenter(n), bounds));
        }
        // This vector is declared inside this case but stays in scope for the rest of the switch,
        // and MODE_SCALE reuses it through the plain assignment further down. Reordering the cases
        // or giving each case its own braces breaks that reuse.
        Vector bendPoints = new Vector();
        for(EdgeCursor edges = graph.edgeCursor(); edges.ok(); edges.next() ) {
          Edge e = edges.edge();
          Offset sp = graph.getSourceOffset(e);
          graph.setSourceLabelPoint(e, new Offset(-sp.getX(), sp.getY()));
          Offset tp = graph.getTargetOffset(e);
          graph.setTargetLabelPoint(e, new Offset(-tp.getX(), tp.getY()));
          bendPoints.removeAllElements();
          for(PointCursor bps = graph.getEdgePath(e).cursor(); bps.ok(); bps.next()) {
            bendPoints.addElement(mirrorHorizontally(bps.point(), bounds));
          }
          graph.setEdgePath(e, new PointPath(bendPoints));
        }
        break;

            case MODE_ROTATE:
        if (compacting) {
          rotateToBestAngle(graph, spacingX, spacingY);
        } else {
          rotate(graph, rotationAngle, bounds);
        }
        break;

            case MODE_SCALE:
        //transform node positions
        AffineTransform trans = new AffineTransform();
        // Rectangle fields are int, so this halving truncates. A width of 5 gives a center offset
        // of 2, not 2.5.
        double transCenterX = bounds.x + (bounds.width / 2);
        double transCenterY = bounds.y + (bounds.height / 2);
        Point2D resPoint = new Point2D.Double();
        // Translate, scale, translate back scales about the bounds center: x' = c + s*(x - c).
        // With c 50, s 2 and x 60, x' is 70.
        trans.translate(transCenterX, transCenterY);
        trans.scale(scaleX, scaleY);
        trans.translate(-transCenterX, -transCenterY);

        for (NodeCursor nodes = graph.nodeCursor(); nodes.ok(); nodes.next()) {
          Node n = nodes.node();
          resPoint.setLocation(graph.getCenterX(n), graph.getCenterY(n));
          trans.transform(resPoint, resPoint);
          //transform node sizes
          if (scaling) {
            graph.setSize(n, graph.getWidth(n) * scaleX, graph.getHeight(n) * scaleY);
            //scale the edge end points at this node as well
            for(EdgeCursor edges = n.edges(); edges.ok(); edges.next() ) {
              Edge e = edges.edge();
              // The two checks are separate so that a self-loop has both of its end points scaled.
              // Any other edge is visited once from each end, and each visit scales only the end
              // at this node.
              if (e.getSource() == n) {
                Offset sp = graph.getSourceOffset(e);
                graph.setSourceLabelPoint(e, new Offset(sp.x*scaleX, sp.y*scaleY));
              }
              if (e.getTarget() == n) {
                Offset tp = graph.getTargetOffset(e);
                graph.setTargetLabelPoint(e, new Offset(tp.x*scaleX, tp.y*scaleY));
              }
            }
          }
          // The location is set after setSize, so the transformed location is the one that
          // remains.
          graph.setCenter(n, resPoint.getX(), resPoint.getY());
        }
        bendPoints = new Vector();
        for(EdgeCursor edges = graph.edgeCursor(); edges.ok(); edges.next() ) {
          Edge e = edges.edge();
          //scale the bendPoint
          bendPoints.removeAllElements();
          for(PointCursor bps = graph.getEdgePath(e).cursor(); bps.ok(); bps.next()) {
            Offset bp = bps.point();
            resPoint.setLocation(bp.getX(), bp.getY());
            trans.transform(resPoint, resPoint);
            bendPoints.addElement(new Offset(resPoint.getX(), resPoint.getY()));
          }
          graph.setEdgePath(e, new PointPath(bendPoints));
        }
                break;
      }

    // check the resulting layout
    if(!LayoutValidator.isValid(graph)) {
      // and apply fallback
      new FallbackLayout().apply(graph);
    }
  }

  private static void rotate(LayoutGraph graph, double rotAngle, Rectangle bounds) {
    //transform node positions
    AffineTransform trans = new AffineTransform();
    double transCenterX = bounds.x + (bounds.width / 2);
    double transCenterY = bounds.y + (bounds.height / 2);
    Point2D resPoint = new Point2D.Double();
    trans.translate(transCenterX, transCenterY);
    // The angle is in degrees. With y pointing down, a positive angle turns the layout clockwise
    // on screen. Node sizes and end-point offsets stay unchanged.
    trans.rotate(GeometryUtils.toRadians(rotAngle));
    trans.translate(-transCenterX, -transCenterY);

    for (NodeCursor nodes = graph.nodeCursor(); nodes.ok(); nodes.next()) {
      Node n = nodes.node();
      resPoint.setLocation(graph.getCenterX(n), graph.getCenterY(n));
      trans.transform(resPoint, resPoint);
      graph.setCenter(n, resPoint.getX(), resPoint.getY());
    }

    Vector bendPoints = new Vector();
    for(EdgeCursor edges = graph.edgeCursor(); edges.ok(); edges.next() ) {
      Edge e = edges.edge();
      bendPoints.removeAllElements();
      for(PointCursor bps = graph.getEdgePath(e).cursor(); bps.ok(); bps.next()) {
        Offset bp = bps.point();
        resPoint.setLocation(bp.getX(), bp.getY());
        trans.transform(resPoint, resPoint);
        bendPoints.addElement(new Offset(resPoint.getX(), resPoint.getY()));
      }
      graph.setEdgePath(e, new PointPath(bendPoints));
    }
  }

  public static double rotateToBestAngle(LayoutGraph graph, double spacingX, double spacingY) {
    // The angle is chosen before the bounds are read. The rotation then turns about the center of
    // the unrotated layout.
    double angle = findBestAngle(graph, spacingX, spacingY);
    Rectangle bounds = graph.getBounds();
    rotate(graph, angle, bounds);

    return angle;
  }

  /**
   * Tries 0, 10, ..., 350 degrees and returns the first angle whose rotated hull best matches
   * spacingX:spacingY. A graph with fewer than two nodes always gets 0. The ratio test is
   * cross-multiplied, so a zero-height box needs no division. With the default 1.41:1, a 141 by
   * 100 box scores 0.
   */
  public static double findBestAngle(LayoutGraph graph, double spacingX, double spacingY) {
    double resAngle = 0;
    double minDiff = Double.MAX_VALUE;
    if(graph.countNodes()>1) {
      // convex hull of all node centers and bend points
      EdgePath path = collectHullPoints(graph);
      // starting from 0 degrees, calculate bbox for path rotated around 0/0 in 10 degree increments
      for(double angle=0; angle<360; angle+=10) {
        // determine bounding box
        Size2D bboxSize =  boundsAtAngle(path, angle);
        // compute difference of the bounding box aspect ratio and the aspect ratio given by the spacing
        double diff = Math.abs(bboxSize.getWidth()*spacingY-spacingX*bboxSize.getHeight());
        // if difference of the 'new' angle is smaller, then record new minimum
        if(diff<minDiff) {
          minDiff=diff;
          resAngle = angle;
        }
      }
    }
    return resAngle;
  }

  /**
   * Scales node locations and bends so that the graph fits the given bounds and moves it to
   * the origin of the bounds.
   * @return the applied scale factors for x and y
   */
  public static double[] scaleToFit(LayoutGraph graph, Rectangle bounds) {
    double[] scaleFactors = new double[2];
    // An empty graph returns factors of 0 and 0 and is not changed.
    if(graph.countNodes()==0) return scaleFactors;
    Node lMostNode=null, rMostNode=null, tMostNode=null, bMostNode=null;
    double lMost = Double.MAX_VALUE, rMost = -Double.MAX_VALUE,
        tMost = Double.MAX_VALUE, bMost = -Double.MAX_VALUE;
    // determine the outermost nodes of the graph
    for(NodeCursor nc = graph.nodeCursor(); nc.ok(); nc.next() ) {
      Node n = nc.node();
      NodeBounds nb = graph.getNodeBounds(n);
      if(nb.x()<lMost) {
        lMost = nb.x(); lMostNode = n;
      }
      if(nb.x()+nb.width()>rMost) {
        rMost = nb.x()+nb.width(); rMostNode = n;
      }
      if(nb.y()<tMost) {
        tMost = nb.y(); tMostNode = n;
      }
      if(nb.y()+nb.height()>bMost) {
        bMost = nb.y()+nb.height(); bMostNode = n;
      }
    }
    // This box spans node locations only. The halved sizes of the outermost nodes are taken off
    // the target as margins instead.
    Rectangle centerBounds = new Rectangle((int)graph.getCenterX(lMostNode), (int)graph.getCenterY(tMostNode),
        (int)(graph.getCenterX(rMostNode)-graph.getCenterX(lMostNode)),
        (int)(graph.getCenterY(bMostNode)-graph.getCenterY(tMostNode)));
    double marginLeft = graph.getWidth(lMostNode)/2d;
    double marginRight = graph.getWidth(rMostNode)/2d;
    double marginTop = graph.getHeight(tMostNode)/2d;
    double marginBottom = graph.getHeight(bMostNode)/2d;
    Rectangle constraint = new Rectangle((int)(bounds.x+marginLeft),
                                         (int)(bounds.y+marginRight),
                                         (int)(bounds.width-marginLeft-marginRight),
                                         (int)(bounds.height-marginTop-marginBottom));

    // now scale entire graph to fit the bounds
    if(centerBounds.width<=1 || centerBounds.height<=1) return new double[] {1d,1d};
    double scaleX = ((double)constraint.width)/(double)centerBounds.width;
    double scaleY = ((double)constraint.height)/(double)centerBounds.height;
    scaleFactors[0] = scaleX;
    scaleFactors[1] = scaleY;

    // Scales about the origin, not a center. The translate below then puts the new top-left corner
    // at bounds.x and bounds.y.
    for(NodeCursor nc = graph.nodeCursor(); nc.ok(); nc.next() ) {
      Node n = nc.node();
      graph.setCenter(n, graph.getCenterX(n)*scaleX, graph.getCenterY(n)*scaleY);
    }
    Vector bendPoints = new Vector();
    for(EdgeCursor ec = graph.edgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      bendPoints.removeAllElements();
      PointPath ep = graph.getEdgePath(e);
      for(PointCursor pc = ep.cursor(); pc.ok(); pc.next() ) {
        Offset off = pc.point();
        bendPoints.addElement(new Offset(off.x*scaleX, off.y*scaleY));
      }
      graph.setEdgePath(e, new PointPath(bendPoints));
    }

    Rectangle scaledBounds = graph.getBounds();
    translate(graph, bounds.x-scaledBounds.x, bounds.y-scaledBounds.y);
    return scaleFactors;
  }

  /**
   * Scale a graph to fit inside a given rectangle. Nothing is done if a single node does not fit.
   * If the whole content (nodes and edges) is not contained in the rectangle afterwards,
   * it is moved to the center of the rectangle.
   * @param graph the graph
   * @param x the x-coordinate of the rectangle
   * @param y the y-coordinate of the rectangle
   * @param width the width of the rectangle
   * @param height the height of the rectangle
   */
  public static void fitInside(LayoutGraph graph, double x, double y, double width, double height) {
    Rectangle2D bounds = new Rectangle2D.Double(x,y,width,height);
    if(graph.getNodeCount()==0) return;
    double avgX = 0;
    double avgY = 0;
    double maxNodeWidth;
    double maxNodeHeight;
    double minX = Double.MAX_VALUE;
    double minY = Double.MAX_VALUE;
    double maxX = -Double.MAX_VALUE;
    double maxY = -Double.MAX_VALUE;

    for(NodeCursor nc = graph.nodeCursor(); nc.ok(); nc.next()) {
      Node node = nc.node();
      maxNodeWidth = graph.getWidth(node);
      maxNodeHeight = graph.getHeight(node);
      // Returns before any change if a single node is wider or taller than the rectangle.
      if(maxNodeWidth>width || maxNodeHeight>height) return; //fails, because bounds are too small
      minX = Math.min(minX, graph.getX(node));
      minY = Math.min(minY, graph.getY(node));
      maxX = Math.max(maxX, graph.getX(node));
      maxY = Math.max(maxY, graph.getY(node));
    }

    // This is the midpoint of the location range, not a mean of the locations.
    avgX=minX+(maxX-minX)/2;
    avgY=minY+(maxY-minY)/2;

    double hWidth = width/2;
    double hHeight = height/2;
    double scaleX=1d;
    double scaleY=1d;
    for(NodeCursor nc=graph.nodeCursor(); nc.ok(); nc.next() ) {
      Node node = nc.node();
      double diffX = Math.abs(avgX-graph.getX(node));
      double diffY = Math.abs(avgY-graph.getY(node));
      maxNodeWidth=hWidth-graph.getWidth(node)/2;
      maxNodeHeight=hHeight-graph.getHeight(node)/2;

      // A node at the midpoint gives diffX 0 and sets no limit, so it is skipped. The factor
      // starts at 1, so it only shrinks. For example, width 100, node
      // width 20 and diffX 80 give 40/80 = 0.5.
      if(diffX>0) scaleX = Math.min(scaleX, maxNodeWidth/diffX);
      if(diffY>0) scaleY = Math.min(scaleY, maxNodeHeight/diffY);
    }
    //is scale operation necessary?
    if(scaleX<1d||scaleY<1d) {
      //yes, scale
      LayoutTransformer lt = new LayoutTransformer();
      lt.setMode(MODE_SCALE);
      lt.setScaleXY(scaleX, scaleY);
      lt.setScaling(false);
      // This runs the full apply path, including validation and the fallback. Sizes are kept
      // because scaling is off.
      lt.apply(graph);
    }
    //also fit the whole content including edges into the bounds
    Rectangle2D allContent = LayoutUtils.graphBounds(graph, graph.nodeCursor(), graph.edgeCursor());
    // Content is moved only when it sticks out. It is then centered, not scaled again.
    if(!bounds.contains(allContent)) {
      //move the content to the center of the bounds
      double deltaX = bounds.getCenterX()-allContent.getCenterX();
      double deltaY = bounds.getCenterY()-allContent.getCenterY();
      LayoutUtils.moveNodesWithEdges(graph, graph.nodeCursor(), deltaX, deltaY);
    }
  }


  /**
   * Moves node locations and bends. End points are offsets, so they move with their nodes.
   */
  public static void translate(LayoutGraph graph, double deltaX, double deltaY) {
    for(NodeCursor nc = graph.nodeCursor(); nc.ok(); nc.next()) {
      Node node = nc.node();
      graph.setLocation(node, graph.getX(node)+deltaX, graph.getY(node)+deltaY);
    }
    Vector bps = new Vector();
    for(EdgeCursor ec = graph.edgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      bps.removeAllElements();
      PointPath ep = graph.getEdgePath(e);
      for(PointCursor pc=ep.cursor(); pc.ok(); pc.next()) {
        Offset bp = pc.point();
        bps.addElement(new Offset(bp.x+deltaX, bp.y+deltaY));
      }
      graph.setEdgePath(e, new PointPath(bps));
    }
  }


  private static Offset mirrorVertically(Offset point, Rectangle bounds) {
    // Reflects across the horizontal center line: y' = 2*by + bh - y. With by 0 and bh 100, y 30
    // becomes 70.
    return new Offset(point.x, 2 * bounds.y + bounds.height - point.y);
  }


  private static Offset mirrorHorizontally(Offset point, Rectangle bounds) {
    // Reflects across the vertical center line: x' = 2*bx + bw - x.
    return new Offset(2 * bounds.x + bounds.width - point.x, point.y);
  }

  /**
   * Takes node centers and bends as input. Only the convex hull matters for the bounding-box size
   * at any angle, so inner points are dropped.
   */
  private static EdgePath collectHullPoints(LayoutGraph graph) {
    EdgePath points = new EdgePath();
    //collect all points, convex hull takes care of the rest.
    for(NodeCursor nc = graph.nodeCursor(); nc.ok(); nc.next()) {
      NodeBounds nb = graph.getNodeBounds(nc.node());
      points.add(new Offset(nb.x()+nb.width()/2, nb.y()+nb.height()/2));
    }
    for(EdgeCursor ec = graph.edgeCursor(); ec.ok(); ec.next()) {
      PointPath bends = graph.getBends(ec.edge());
      for(int i=0; i< bends.size(); i++) {
        points.add(bends.get(i));
      }
    }
    return GeometryUtils.convexHull(points);
  }

  /**
   * Rotates about the origin rather than the layout center. The size of the box does not depend on
   * where the rotation happens, so the angle found here still holds when rotate() turns about the
   * bounds center.
   */
  private static Size2D boundsAtAngle(EdgePath path, double angle) {
    angle = GeometryUtils.toRadians(angle);
    double minX=Double.MAX_VALUE, minY=Double.MAX_VALUE,
           maxX=-Double.MAX_VALUE, maxY=-Double.MAX_VALUE;
    double cosa = Math.cos(angle);
    double sina = Math.sin(angle);
    double x, y;
    for(ElementCursor ec = path.elementCursor(); ec.ok(); ec.next()) {
      Offset off = (Offset)ec.current();
      x = off.getX()*cosa-off.getY()*sina;
      y = off.getX()*sina+off.getY()*cosa;
      if(x<minX) minX=x;
      if(y<minY) minY=y;
      if(x>maxX) maxX=x;
      if(y>maxY) maxY=y;
    }
    return new Size2D(maxX-minX, maxY-minY);
  }
}
