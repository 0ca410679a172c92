package dalrarel.graph.view;

import java.util.ArrayList;

/** A list of view bends. */
@SuppressWarnings("rawtypes")
public class PointList extends ArrayList {
  /** A cursor over a snapshot of the list, on the first bend. */
  public PointCursor cursor() {
    // A snapshot: later changes to the list do not reach this cursor.
    Object[] points = toArray();
    return new PointCursor() {
      private int i;

      public boolean valid() {
        return i < points.length;
      }

      public void next() {
        i++;
      }

      public Point current() {
        // Throws ArrayIndexOutOfBoundsException once the cursor has moved past the last bend.
        return (Point) points[i];
      }
    };
  }
}
