/*
 * Checks LayoutTransformer's flips, rotations, scaling and fitting on a three-node graph with two
 * bent edges. Most tests record node centres and bends, run the transformer, and use check to
 * confirm that one affine map explains every moved point. assertLinear then compares the 2 x 2
 * part of that map with the expected one. The map is built from the three node centres, so they
 * must stay non-collinear. Ports are checked separately: each edge end must stay inside its node's
 * box, and some tests compare offsets or sizes directly.
 */
package dalrarel.layout.transform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

import dalrarel.core.geom.Rectangle2;
import dalrarel.graph.base.Edge;
import dalrarel.graph.base.Node;
import dalrarel.graph.geom.Offset;
import dalrarel.graph.geom.PointPath;
import layout.ComponentLayouter;
import layout.LayoutGraph;

public class LayoutTransformerTest {
  private static final double EPS = 1e-6;
  private final LayoutGraph g = new LayoutGraph();
  /**
   * Boxes: a 30..70 x 30..50, b 140..160 x 100..140, c 45..75 x 145..175, so the graph's bounds
   * are (30, 30, 130, 145).
   */
  private final Node a = node(50, 40, 40, 20);
  private final Node b = node(150, 120, 20, 40);
  private final Node c = node(60, 160, 30, 30);

  public LayoutTransformerTest() {
    // a's right side, along y 40 and down to b's top; then from b's centre left and down to c's top
    edge(a, b, new Offset(20, 0), new Offset(0, -20), new Offset(150, 40));
    edge(b, c, Offset.ZERO, new Offset(0, -15), new Offset(60, 120));
  }

  private Node node(double cx, double cy, double w, double h) {
    Node n = g.createNode();
    g.setSize(n, w, h);
    g.setCenter(n, cx, cy);
    return n;
  }

  private void edge(Node s, Node t, Offset sp, Offset tp, Offset bend) {
    Edge e = g.createEdge(s, t);
    g.setSourceLabelPoint(e, sp);
    g.setTargetLabelPoint(e, tp);
    g.setEdgePath(e, new PointPath(new Vector<>(List.of(bend))));
  }

  /** Node centres, then all bends. */
  private List<Offset> points() {
    List<Offset> p = new ArrayList<>();
    for (Node n : g.getNodeArray()) {
      p.add(g.getCenter(n));
    }
    for (Edge e : g.getEdgeArray()) {
      for (Object o : g.getEdgePath(e).getPoints()) {
        p.add((Offset) o);
      }
    }
    return p;
  }

  private static AffineTransform triangle(List<Offset> p) {
    // Maps the unit x and y vectors to p1 - p0 and p2 - p0 and the origin to p0; AffineTransform
    // takes the matrix column by column.
    return new AffineTransform(p.get(1).x - p.get(0).x, p.get(1).y - p.get(0).y,
        p.get(2).x - p.get(0).x, p.get(2).y - p.get(0).y, p.get(0).x, p.get(0).y);
  }

  /**
   * Checks that one affine map takes every old centre and bend to its new place, that each edge
   * still starts in its source box and ends in its target box, and returns the map.
   */
  private AffineTransform check(List<Offset> before) throws Exception {
    List<Offset> after = points();
    AffineTransform t = triangle(after);
    // Composing triangle(after) with the inverse of triangle(before) sends the first three old
    // centres to their new places; the loop checks every other point against that same map, and
    // createInverse throws if the three old centres are collinear.
    t.concatenate(triangle(before).createInverse());
    for (int i = 0; i < before.size(); i++) {
      Point2D p = t.transform(new Point2D.Double(before.get(i).x, before.get(i).y), null);
      assertEquals("x of point " + i, p.getX(), after.get(i).x, EPS);
      assertEquals("y of point " + i, p.getY(), after.get(i).y, EPS);
    }
    for (Edge e : g.getEdgeArray()) {
      assertInBox(g.getSourcePoint(e), e.source());
      assertInBox(g.getTargetPoint(e), e.target());
    }
    return t;
  }

  private void assertInBox(Offset p, Node n) {
    // The EPS slack lets a point on the box edge pass despite rounding.
    assertTrue(p + " in " + g.getBox(n), Math.abs(p.x - g.getCenterX(n)) <= g.getWidth(n) / 2 + EPS
        && Math.abs(p.y - g.getCenterY(n)) <= g.getHeight(n) / 2 + EPS);
  }

  private static void assertLinear(AffineTransform t, double m00, double m01, double m10, double m11) {
    // getShearX is the m01 entry and getShearY is m10, so the arguments read row by row.
    assertEquals(m00, t.getScaleX(), EPS);
    assertEquals(m01, t.getShearX(), EPS);
    assertEquals(m10, t.getShearY(), EPS);
    assertEquals(m11, t.getScaleY(), EPS);
  }

  @Test
  public void flipsMirrorCentresBendsAndPorts() throws Exception {
    for (int mode : new int[] {LayoutTransformer.MODE_FLIP_VERTICAL, LayoutTransformer.MODE_FLIP_HORIZONTAL}) {
      List<Offset> before = points();
      Offset source = g.getSourcePoint(g.getEdgeArray()[0]);
      Rectangle bounds = g.getBounds();
      // A new transformer is made for each mode, but the second flip runs on the graph the first
      // one flipped, so before and bounds are read again.
      LayoutTransformer lt = new LayoutTransformer();
      lt.setMode(mode);
      lt.apply(g);
      boolean vertical = mode == LayoutTransformer.MODE_FLIP_VERTICAL;
      assertLinear(check(before), vertical ? 1 : -1, 0, 0, vertical ? -1 : 1);
      // the port is mirrored with its node, so the end point is the mirrored end point
      Offset mirrored = vertical ? new Offset(source.x, 2 * bounds.y + bounds.height - source.y)
          : new Offset(2 * bounds.x + bounds.width - source.x, source.y);
      assertEquals(mirrored, g.getSourcePoint(g.getEdgeArray()[0]));
      // A flip mirrors within the bounds, so the bounds stay the same.
      assertEquals(bounds, g.getBounds());
    }
  }

  @Test
  public void rotatesAfterTheCoreLayouter() throws Exception {
    List<Offset> before = points();
    LayoutTransformer lt = new LayoutTransformer();
    lt.setMode(LayoutTransformer.MODE_ROTATE);
    lt.setRotationAngle(90);
    lt.setCoreLayouter(new ComponentLayouter() {
      public boolean canLayout(LayoutGraph graph) {
        return true;
      }

      public void doLayout(LayoutGraph graph) {
        LayoutTransformer.translate(graph, 1000, 0);
      }
    });
    lt.apply(g);
    AffineTransform t = check(before);
    // This matrix gives x' = -y and y' = x.
    assertLinear(t, 0, -1, 1, 0);
    // bounds (30, 30, 130, 145), moved by 1000, turn about their centre (1095, 102)
    Point2D centre = t.transform(new Point2D.Double(95, 102), null);
    assertEquals(1095, centre.getX(), EPS);
    assertEquals(102, centre.getY(), EPS);
    // Node sizes are not turned: a stays 40 wide.
    assertEquals(40, g.getWidth(a), 0);
  }

  @Test
  public void compactingRotatesToTheBestAngle() throws Exception {
    // a wide layout and a tall aspect ratio: the best angle turns it upright
    g.setCenter(b, 450, 60);
    List<Offset> before = points();
    // The bounds become x 30..460 and y 30..175; the accepted angles are within 10 degrees of a
    // quarter turn either way.
    double angle = LayoutTransformer.findBestAngle(g, 1, 3);
    assertTrue(angle == 80 || angle == 90 || angle == 100 || angle == 260 || angle == 270 || angle == 280);
    LayoutTransformer lt = new LayoutTransformer();
    lt.setMode(LayoutTransformer.MODE_ROTATE);
    lt.setCompacting(true);
    lt.setSpacing(1, 3);
    lt.apply(g);
    double rad = Math.toRadians(angle);
    // The map is the rotation by the same angle that findBestAngle chose.
    assertLinear(check(before), Math.cos(rad), -Math.sin(rad), Math.sin(rad), Math.cos(rad));
    assertTrue(g.getBounds().height > 2 * g.getBounds().width);
  }

  @Test
  public void scalesWithAndWithoutNodeSizes() throws Exception {
    List<Offset> before = points();
    LayoutTransformer lt = new LayoutTransformer();
    lt.setScaleXY(2, 0.5);
    lt.apply(g);
    // Only positions scale here: a keeps width 40 and its port keeps offset (20, 0).
    assertLinear(check(before), 2, 0, 0, 0.5);
    assertEquals(40, g.getWidth(a), 0);
    assertEquals(new Offset(20, 0), g.getSourceOffset(g.getEdgeArray()[0]));

    before = points();
    // The uniform scale replaces the 2 x 0.5 factors; with node scaling on, a's 40 x 20 becomes
    // 120 x 60 and the port offset 20 becomes 60.
    lt.setUniformScale(3);
    lt.setScaling(true);
    lt.apply(g);
    assertLinear(check(before), 3, 0, 0, 3);
    assertEquals(120, g.getWidth(a), EPS);
    assertEquals(60, g.getHeight(a), EPS);
    assertEquals(new Offset(60, 0), g.getSourceOffset(g.getEdgeArray()[0]));
  }

  @Test
  public void invalidResultIsReplacedByTheFallback() {
    LayoutTransformer lt = new LayoutTransformer();
    // A negative x factor with node scaling on would make widths negative; the assertions expect
    // positive sizes, non-overlapping boxes, and edges reduced to straight lines from the source
    // centre.
    lt.setScaleXY(-1, 1);
    lt.setScaling(true);
    lt.apply(g);
    for (Node n : g.getNodeArray()) {
      assertTrue(g.getWidth(n) > 0 && g.getHeight(n) > 0);
      for (Node m : g.getNodeArray()) {
        assertTrue(n == m || !Rectangle2.overlaps(g.getBox(n), g.getBox(m)));
      }
    }
    for (Edge e : g.getEdgeArray()) {
      assertEquals(0, g.getEdgePath(e).size());
      assertEquals(g.getCenter(e.source()), g.getSourcePoint(e));
    }
  }

  @Test
  public void scaleToFitAndFitInside() throws Exception {
    List<Offset> before = points();
    // f holds the x and y factors that scaleToFit applied.
    double[] f = LayoutTransformer.scaleToFit(g, new Rectangle(10, 20, 300, 400));
    AffineTransform t = check(before);
    assertLinear(t, f[0], 0, 0, f[1]);
    Rectangle r = g.getBounds();
    assertEquals(10, r.x);
    assertEquals(20, r.y);
    // Bounds are whole-number rectangles, so each size may miss by up to 2.
    assertTrue(r + "", Math.abs(r.width - 300) <= 2 && Math.abs(r.height - 400) <= 2);

    before = points();
    LayoutTransformer.fitInside(g, -500, 0, 100, 120);
    check(before);
    assertTrue(g.getBounds() + "", new Rectangle(-500, 0, 100, 120).contains(g.getBounds()));
  }

  @Test
  public void fitInsideKeepsAColumnOrRowAsWideAsTheRectangle() {
    for (int horizontal = 0; horizontal < 2; horizontal++) {
      LayoutGraph h = new LayoutGraph();
      Node[] n = new Node[3];
      for (int i = 0; i < 3; i++) {
        n[i] = h.createNode();
        h.setSize(n[i], 30, 20);
        // Nodes form a column when horizontal is 0 (tops at y 0, 100, 200) and a row when it is 1
        // (lefts at x 0, 100, 200).
        h.setLocation(n[i], horizontal * 100 * i, (1 - horizontal) * 100 * i);
      }
      LayoutTransformer.fitInside(h, 0, 0, horizontal == 1 ? 100 : 30, horizontal == 1 ? 20 : 100);
      for (int i = 0; i < 3; i++) {
        // The nodes keep their 30 x 20 size and fill the rectangle end to end: in the column, tops
        // 0, 40, 80 end at 100, and in the row, lefts 0, 35, 70 end at 100.
        double[] want = horizontal == 1 ? new double[] {15 + 35 * i, 10} : new double[] {15, 10 + 40 * i};
        assertEquals(want[0], h.getCenterX(n[i]), EPS);
        assertEquals(want[1], h.getCenterY(n[i]), EPS);
      }
    }
  }
}
