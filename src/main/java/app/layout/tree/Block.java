package app.layout.tree;

import dalrarel.app.geom.Range;
import dalrarel.graph.geom.Offset;

/**
 * A subtree outline while a {@link Geom} placer builds it, read and moved in the placer's local
 * coordinates: x across, y down from the parent. The attach and align calls wait until clear, open
 * or addChild applies them; the last one on each axis wins, but an align never replaces a pending
 * attach, whose gap it would lose.
 */
public class Block extends Geometry.Polyline {
  /**
   * The matrix must be invertible. A zero determinant makes the inverse divide by zero.
   */
  final Geom.Matrix matrix;
  private final Geom.Matrix inverse;
  final double gap;
  /**
   * Per axis (x at 0, y at 2): the kind (0 none, 1 low side, 2 high side, 3 centre), negative for an
   * attach, and the value.
   */
  private final double[] pending = new double[4];
  private double floor = -Double.MAX_VALUE;
  /** Whether the last clear put the block by its right side, so that addChild moves it left. */
  private boolean byRight;

  Block(Geom.Matrix matrix, Geometry.Polyline shape, double gap) {
    super(shape);
    this.matrix = matrix;
    this.inverse = matrix.invert();
    this.gap = gap;
  }

  Offset toLocal(double x, double y) {
    Geom.Point p = Geom.Point.create(x, y).transform(inverse);
    return new Offset(p.get(0), p.get(1));
  }

  Offset toWorld(double x, double y) {
    Geom.Point p = Geom.Point.create(x, y).transform(matrix);
    return new Offset(p.get(0), p.get(1));
  }

  /** The local box of a layout box: {minX, minY, maxX, maxY}. */
  double[] local(double x0, double y0, double x1, double y1) {
    Offset a = toLocal(x0, y0);
    Offset b = toLocal(x1, y1);
    // Min and max are taken again because the matrix may flip or swap the axes, so a layout corner
    // need not stay a local corner.
    return new double[] {Math.min(a.x, b.x), Math.min(a.y, b.y), Math.max(a.x, b.x), Math.max(a.y, b.y)};
  }

  double[] local() {
    return local(minX, minY, maxX, maxY);
  }

  private void includeLocal(double x, double y) {
    Offset p = toWorld(x, y);
    include(p.x, p.y);
  }

  void moveLocal(double dx, double dy) {
    // Mapping a delta like a point works only because the matrix is linear with no translation
    // part.
    Offset d = toWorld(dx, dy);
    translate(d.x, d.y);
  }

  public double getMin() {
    return local()[0];
  }

  public double getMax() {
    return local()[2];
  }

  public double getTop() {
    return local()[1];
  }

  public double getCenter() {
    double[] l = local();
    return (l[0] + l[2]) / 2;
  }

  /** A copy of the local border on a side: 0 top, 1 right, 2 bottom, 3 left. */
  public Range getSide(int side) {
    double[] l = local();
    switch (side) {
    case 0:
      return new Range(l[0], l[2], l[1]);
    case 1:
      return new Range(l[1], l[3], l[2]);
    case 2:
      return new Range(l[0], l[2], l[3]);
    default:
      return new Range(l[1], l[3], l[0]);
    }
  }

  /** Puts the left side d to the right of r. */
  public void attachLeft(Range r, double d) {
    pend(0, -1, r.getAt() + d);
  }

  /** Puts the right side d to the left of r. */
  public void attachRight(Range r, double d) {
    pend(0, -2, r.getAt() - d);
  }

  /** Puts the top d below r. */
  public void attachTop(Range r, double d) {
    pend(2, -1, r.getAt() + d);
  }

  /** Puts the bottom d above r. */
  public void attachBottom(Range r, double d) {
    pend(2, -2, r.getAt() - d);
  }

  public void alignLeft(Range r) {
    pend(0, 1, r.getAt());
  }

  public void alignRight(Range r) {
    pend(0, 2, r.getAt());
  }

  public void alignTop(Range r) {
    pend(2, 1, r.getAt());
  }

  public void alignBottom(Range r) {
    pend(2, 2, r.getAt());
  }

  public void alignCenter(Range r) {
    pend(0, 3, r.getAt());
  }

  private void pend(int axis, int kind, double value) {
    // pending[axis] is negative only for an attach. An attach always overwrites, and an align
    // overwrites only none or another align.
    if (kind < 0 || pending[axis] >= 0) {
      pending[axis] = kind;
      pending[axis + 1] = value;
    }
  }

  /** Applies the pending constraints and lets the outline hold the connector path. */
  public void clear() {
    double[] l = local();
    // Example: an attach left to 30 with the low side at 10 gives dx = 20.
    double dx = shift(0, l[0], l[2]);
    double dy = shift(2, l[1], l[3]);
    // With nothing pending across, byRight keeps its last value. A right-side attach or align,
    // kind 2 either way, sets it.
    byRight = pending[0] == 0 ? byRight : Math.abs(pending[0]) == 2;
    // Cleared so that a later clear or addChild doesn't apply the same constraint again.
    pending[0] = 0;
    pending[2] = 0;
    // The shifts come from the box read before the move. Moving first would measure them from the
    // new place.
    moveLocal(dx, dy);
    finishConnector();
  }

  private double shift(int axis, double low, double high) {
    double v = pending[axis + 1];
    switch ((int) Math.abs(pending[axis])) {
    case 1:
      return v - low;
    case 2:
      return v - high;
    case 3:
      // Example: a centre at 50 with sides at 0 and 40 gives a shift of 30.
      return v - (low + high) / 2;
    default:
      return 0;
    }
  }

  /** Like clear; children added from now on go below the block as it is. */
  public void open() {
    clear();
    floor = local()[3];
  }

  /**
   * Applies the child's pending constraints and unites it into this block: its top goes a gap
   * below the block as it was when opened, then it moves across, left if put by its right side and
   * right otherwise, until its outline keeps half a gap from the outlines this block holds (its own
   * shape and the children added before).
   */
  public void addChild(Block child) {
    child.clear();
    double[] b = child.local();
    // The -MAX floor means open was never called, so the child keeps its own height.
    double dy = floor == -Double.MAX_VALUE ? 0 : floor + gap - b[1];
    double dx = 0;
    double g = gap / 2;
    // Every collision sets dx anew to clear that part. The scan repeats until a full pass meets no
    // outline.
    for (boolean moved = true; moved;) {
      moved = false;
      for (Object part : parts) {
        if (part instanceof Geometry.Polyline) {
          Geometry.Polyline p = (Geometry.Polyline) part;
          double[] a = local(p.minX, p.minY, p.maxX, p.maxY);
          // The test is strict, so a child exactly half a gap away counts as clear.
          if (a[0] < b[2] + dx + g && b[0] + dx < a[2] + g && a[1] < b[3] + dy + g && b[1] + dy < a[3] + g) {
            // Example: gap 20 gives g = 10, and a part spanning 0 to 40 with a child spanning 0 to
            // 30 gives dx = 50, which leaves 10 between them.
            dx = child.byRight ? a[0] - g - b[2] : a[2] + g - b[0];
            moved = true;
          }
        }
      }
    }
    child.moveLocal(dx, dy);
    merge(child);
  }

  /** Widens the outline to at least the given span across. */
  public void setSpan(double span) {
    double[] l = local();
    // Grows only to the right of the current low side.
    includeLocal(l[0] + span, l[1]);
  }

  /** Widens the outline across to cover r's interval. */
  public void setBounds(Range r) {
    double top = local()[1];
    includeLocal(r.getLow(), top);
    includeLocal(r.getHigh(), top);
  }

  /** Makes the outline cover r: its interval across at its coordinate down. */
  public void addConstraint(Range r) {
    includeLocal(r.getLow(), r.getAt());
    includeLocal(r.getHigh(), r.getAt());
  }

  /**
   * Stores nothing: the point is taken before the pending alignment moves the block, and the
   * {@link Routing.Connector} already gives that bend from its anchor when it routes.
   */
  public void setEdge(Offset end) {
  }
}
