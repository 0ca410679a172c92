package layout;

import static org.junit.Assert.assertTrue;

import dalrarel.graph.base.Edge;
import dalrarel.graph.base.Node;
import dalrarel.graph.geom.Offset;
import dalrarel.graph.geom.PointPath;

/** Checks on edge routes shared by the stage and router tests. */
public final class Routes {
  private Routes() {
  }

  /** The route starts in its source's box, ends in its target's box and is axis-parallel. */
  public static void assertOrthogonalRoute(LayoutGraph g, Edge e) {
    PointPath p = g.getEdgePoints(e);
    // Only the first and last points are checked against the end boxes.
    assertTrue(e + " starts at " + p, inBox(g, e.source(), p.get(0)));
    assertTrue(e + " ends at " + p, inBox(g, e.target(), p.get(p.size() - 1)));
    for (int i = 1; i < p.size(); i++) {
      // Exact equality: a leg off by any rounding counts as not axis-parallel.
      assertTrue(e + " is not orthogonal: " + p, p.get(i).x == p.get(i - 1).x || p.get(i).y == p.get(i - 1).y);
    }
  }

  /** Whether a segment of the route runs through the inside of a node other than its ends. */
  public static boolean crossesANode(LayoutGraph g, Edge e) {
    PointPath p = g.getEdgePoints(e);
    for (Node n : g.getNodeArray()) {
      for (int i = 1; i < p.size(); i++) {
        Offset u = p.get(i - 1);
        Offset v = p.get(i);
        // The comparisons are strict, so a segment along or touching a node's border does not
        // count. The test uses the segment's bounding box, which for an axis-parallel leg is the
        // leg itself.
        if (n != e.source() && n != e.target() && Math.max(u.x, v.x) > g.getX(n)
            && Math.min(u.x, v.x) < g.getX(n) + g.getWidth(n) && Math.max(u.y, v.y) > g.getY(n)
            && Math.min(u.y, v.y) < g.getY(n) + g.getHeight(n)) {
          return true;
        }
      }
    }
    return false;
  }

  public static boolean inBox(LayoutGraph g, Node n, Offset p) {
    // The box is closed, so points on the border count as inside.
    return p.x >= g.getX(n) && p.x <= g.getX(n) + g.getWidth(n) && p.y >= g.getY(n)
        && p.y <= g.getY(n) + g.getHeight(n);
  }

  /** A node with the given box. */
  public static Node node(LayoutGraph g, double x, double y, double w, double h) {
    Node n = g.createNode();
    g.setSize(n, w, h);
    g.setLocation(n, x, y);
    return n;
  }
}
