package layout;

import java.util.ArrayList;

import dalrarel.core.geom.Direction;
import dalrarel.core.geom.Line;
import dalrarel.graph.base.BendNode;
import dalrarel.graph.base.Edge;
import dalrarel.graph.base.EdgeChain;
import dalrarel.graph.base.EdgeCursor;
import dalrarel.graph.base.EdgePath;
import dalrarel.graph.base.ElementCursor;
import dalrarel.graph.base.Node;
import dalrarel.graph.geom.Offset;

/** Routes the edges parallel to a representative edge beside its route. */
public final class BendPlacer {
  private BendPlacer() {
  }

  /**
   * Gives the i-th edge of the list a copy of the representative's route shifted sideways, end
   * points included. Side-aligned copies lie at distance, 2 distance, ... on one side; otherwise
   * they alternate at distance, -distance, 2 distance, ...; flipped mirrors the side. A bend
   * lies where the shifted neighbouring segments meet, unless they turn by an angle whose sine
   * is below the tolerance; then it is shifted like its segment. A self-loop without bends is
   * first given a loop that runs the spacing beside its node.
   */
  public static void placeBends(LayoutGraph graph, Edge edge, EdgeChain list, double distance,
                                boolean sideAligned, boolean flipped, double spacing,
                                double tolerance) {
    final ArrayList<Offset> base = new ArrayList<>();
    for (ElementCursor c = graph.getPath(edge).cursor(); c.hasNext(); c.next()) {
      final Offset p = (Offset) c.current();
      // Repeated points are dropped so every segment has a length and a direction.
      if (base.isEmpty() || !p.equals(base.get(base.size() - 1))) {
        base.add(p);
      }
    }
    // One distinct point means a self-loop without bends; it gets a loop right of and above its
    // node before any copy is made.
    if (base.size() < 2) {
      final Node n = edge.source();
      final Offset c = base.get(0);
      final double right = graph.getX(n) + graph.getWidth(n) + spacing;
      final double top = graph.getY(n) - spacing;
      base.add(new Offset(right, c.y));
      base.add(new Offset(right, top));
      base.add(new Offset(c.x, top));
      base.add(c);
    }
    // Counting from 1 keeps the first copy off the representative's route.
    int i = 1;
    for (EdgeCursor ec = list.edges(); ec.ok(); ec.next(), i++) {
      // Example with distance 5: side-aligned gives 5, 10, 15; otherwise (i + 1) / 2 is 1, 1, 2,
      // 2, giving 5, -5, 10, -10.
      double offset = sideAligned ? i * distance : ((i + 1) / 2) * distance * (i % 2 == 0 ? -1 : 1);
      if (flipped) {
        offset = -offset;
      }
      graph.setPath(ec.edge(), shift(base, offset, tolerance));
    }
  }

  /** The polyline shifted sideways by offset along the unit normals of its segments. */
  private static EdgePath shift(ArrayList<Offset> points, double offset, double tolerance) {
    final EdgePath result = new EdgePath();
    Line previous = null;
    Direction previousUnit = null;
    for (int j = 0; j + 1 < points.size(); j++) {
      final Direction dir = new Direction(points.get(j + 1), points.get(j));
      final Direction unit = Direction.perpendicular(dir);
      final Offset start = shifted(points.get(j), unit, offset);
      final Line line = new Line(start, dir);
      if (previous == null) {
        result.add(start);
      } else {
        // The cross product of the two unit normals is the sine of the turn.
        final double sine = Math.abs(previousUnit.getX() * unit.getY() - previousUnit.getY() * unit.getX());
        // Nearly parallel lines meet far off or not at all, so the shifted start stands in.
        final Offset bend = sine < tolerance ? null : Line.intersection(previous, line);
        result.add(bend != null ? bend : start);
      }
      previous = line;
      previousUnit = unit;
    }
    // The last point follows the last segment's normal; result now holds one point per input
    // point, so n indexes both.
    result.add(shifted(points.get(points.size() - 1), previousUnit, offset));
    final int n = points.size();
    keepLeg(result.get(0), result.get(1), points.get(0), points.get(1));
    keepLeg(result.get(n - 1), result.get(n - 2), points.get(n - 1), points.get(n - 2));
    return result;
  }

  /**
   * An end leg as long as the offset, turning to the shifted side, shrinks to its bend (up to
   * rounding) and loses the direction that the copy's end is later placed by; it then keeps its
   * original's vector q to p.
   */
  private static void keepLeg(BendNode end, BendNode bend, Offset p, Offset q) {
    // The 1e-9 tolerance absorbs rounding when the leg shrinks to nothing.
    if (Offset.distance((Offset) end.value(), (Offset) bend.value()) < 1e-9) {
      end.setValue(Direction.offsetPoint((Offset) bend.value(), new Direction(p, q)));
    }
  }

  private static Offset shifted(Offset p, Direction unit, double offset) {
    final Direction d = new Direction(unit);
    d.setLength(offset);
    return Direction.offsetPoint(p, d);
  }
}
