package dalrarel.editor.move;

import java.awt.Cursor;
import java.awt.geom.Rectangle2D;

import javax.swing.SwingUtilities;

import dalrarel.editor.move.TableModel.Column;
import dalrarel.editor.move.TableModel.Row;
import dalrarel.graph.base.Node;
import dalrarel.graph.geom.Insets;
import dalrarel.graph.view.GraphCanvas;
import dalrarel.graph.view.GraphView;
import dalrarel.graph.view.MouseInputEvent;
import dalrarel.graph.view.PickQuery;
import dalrarel.graph.view.hierarchy.GroupModel;

/**
 * The base of a mouse mode on a graph view. The view asks {@link #acceptsPress} on a press, hands
 * the accepted press and the following drags and release to {@link #dispatchEvent}, and asks
 * {@link #cursorFor} on moves. A mode edits the table of one table node, its realizer.
 */
public abstract class Mode {
  protected GraphView view;
  protected TableModel realizer;

  /** Called by {@link GraphView#setMode}. */
  public void setView(GraphView view) {
    this.view = view;
  }

  /** Sets the realizer of the table node this mode edits. */
  public void setRealizer(TableModel realizer) {
    this.realizer = realizer;
  }

  /** Whether the mode takes the press and the drag that follows. */
  public abstract boolean acceptsPress(MouseInputEvent event);

  public abstract void dispatchEvent(MouseInputEvent event);

  /** The cursor to show at the pointer, or null for the default. */
  public abstract Cursor cursorFor(MouseInputEvent event);

  /** Ends the current edit; the base has none. */
  public void cancelResize() {
  }

  /** A mode acts once it is installed on a view and has a realizer. */
  protected boolean isEnabledFor(MouseInputEvent event) {
    // Both must be set before a mode reacts.
    return view != null && realizer != null;
  }

  protected boolean isMainButton(MouseInputEvent event) {
    // Only the left button counts as the main one.
    return SwingUtilities.isLeftMouseButton(event.getEvent());
  }

  /** The topmost node whose box holds the point, or null. */
  protected Node getHitNode(PickQuery query) {
    GraphCanvas graph = query.getView().getGraph2D();
    GroupModel groups = GroupModel.of(graph);
    Node hit = null;
    // Every node is tested and the last match kept, so later nodes in the array win over earlier
    // ones.
    for (Node n : graph.getNodeArray()) {
      // Groups are skipped unless the query includes them; with no group model nothing is skipped.
      boolean skip = !query.includesGroups() && groups != null && groups.isGroup(n);
      // getX and getY are taken as the box's top-left corner.
      Rectangle2D box = new Rectangle2D.Double(graph.getX(n), graph.getY(n), graph.getWidth(n), graph.getHeight(n));
      if (!skip && box.contains(query.getX(), query.getY())) {
        hit = n;
      }
    }
    return hit;
  }

  /** Whether the point lies in the row's header, its left inset; never when enabled is false. */
  protected boolean isHit(Row row, double x, double y, boolean enabled) {
    Rectangle2D r = row.getBounds();
    Insets insets = row.getInsets();
    // No insets means no header. Example: a row at x 10 with left inset 30 is hit for 10 <= x < 40
    // inside its bounds.
    return enabled && insets != null && r.contains(x, y) && x < r.getX() + insets.left;
  }

  /** Whether the point lies in the column's header, its top inset; never when enabled is false. */
  protected boolean isHit(Column column, double x, double y, boolean enabled) {
    Rectangle2D r = column.getBounds();
    Insets insets = column.getInsets();
    // No insets means no header; the header is the strip above the row area's top inset edge.
    return enabled && insets != null && r.contains(x, y) && y < r.getY() + insets.top;
  }
}
