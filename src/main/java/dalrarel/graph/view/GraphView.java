package dalrarel.graph.view;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import dalrarel.core.util.DataMapAdapter;
import dalrarel.editor.move.Mode;
import dalrarel.editor.move.TableModel;
import dalrarel.graph.base.Edge;
import dalrarel.graph.base.ElementCursor;
import dalrarel.graph.base.Node;
import dalrarel.graph.geom.Offset;

/**
 * A Swing component that shows a {@link GraphCanvas}: nodes as boxes, edges as polylines, then its
 * drawables. World coordinates are the component's. It hands its mouse events to its mode.
 */
public class GraphView extends JComponent {
  /** The key of the painting context that a view registers for the nodes of its graph. */
  public static final String PAINTER_CONTEXT = "y.view.tabular.TableNodePainter.CONTEXT";

  private final GraphCanvas graph;
  private final ArrayList<Drawable> drawables = new ArrayList<>();
  private Mode mode;
  private boolean pressed;

  public GraphView(GraphCanvas graph) {
    this.graph = graph;
    graph.views.add(this);
    // The context of a node is a provider over its realizer whose value is this view.
    graph.setDataProvider(PAINTER_CONTEXT, new DataMapAdapter() {
      public Object get(Object node) {
        return new ContextAwareProvider(graph.getLayout((Node) node)) {
          @Override
          public Object getContextValue() {
            return GraphView.this;
          }
        };
      }
    });
    MouseAdapter handler = new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        MouseInputEvent event = new MouseInputEvent(e);
        // A press the mode rejects leaves pressed false, so that gesture's drags and its release
        // are not passed on either.
        pressed = mode != null && mode.acceptsPress(event);
        if (pressed) {
          mode.dispatchEvent(event);
        }
      }

      @Override
      public void mouseDragged(MouseEvent e) {
        if (pressed) {
          mode.dispatchEvent(new MouseInputEvent(e));
        }
      }

      @Override
      public void mouseReleased(MouseEvent e) {
        if (pressed) {
          // Cleared before dispatch, so the next gesture starts fresh even if dispatch throws.
          pressed = false;
          mode.dispatchEvent(new MouseInputEvent(e));
        }
      }

      @Override
      public void mouseMoved(MouseEvent e) {
        // With no mode installed, the cursor is left unchanged.
        if (mode != null) {
          Cursor cursor = mode.cursorFor(new MouseInputEvent(e));
          // A null cursor from the mode resets the default cursor.
          setViewCursor(cursor != null ? cursor : Cursor.getDefaultCursor());
        }
      }
    };
    addMouseListener(handler);
    addMouseMotionListener(handler);
  }

  /** The graph this view shows. */
  public GraphCanvas getGraph2D() {
    return graph;
  }

  /** Installs the mode that receives this view's presses, drags, releases and moves. */
  public void setMode(Mode mode) {
    this.mode = mode;
    // The mode must not be null; it is told which view it serves.
    mode.setView(this);
  }

  public void addDrawable(Drawable drawable) {
    drawables.add(drawable);
  }

  public void removeDrawable(Drawable drawable) {
    drawables.remove(drawable);
  }

  /** Repaints a world rectangle. */
  public void updateView(Rectangle2D area) {
    // getBounds gives the smallest integer rectangle enclosing the area.
    repaint(area.getBounds());
  }

  public void setViewCursor(Cursor cursor) {
    setCursor(cursor);
  }

  @Override
  protected void paintComponent(Graphics g) {
    Graphics2D g2 = (Graphics2D) g;
    // Paint order: table nodes, then edges, then other nodes, then drawables, so edges lie over
    // tables but under ordinary nodes.
    for (Node n : graph.getNodeArray()) {
      if (graph.getLayout(n) instanceof TableModel) {
        paintNode(g2, n);
        TableModel.Table table = ((TableModel) graph.getLayout(n)).getTable();
        paintBands(g2, table.getRows());
        paintBands(g2, table.getColumns());
      }
    }
    for (Edge e : graph.getEdgeArray()) {
      g2.setColor(graph.isSelected(e) ? Color.RED : Color.BLACK);
      Offset last = null;
      // A path with fewer than two points draws nothing.
      for (ElementCursor c = graph.getPath(e).cursor(); c.hasNext(); c.next()) {
        Offset p = (Offset) c.current();
        if (last != null) {
          g2.draw(new Line2D.Double(last.x, last.y, p.x, p.y));
        }
        last = p;
      }
    }
    for (Node n : graph.getNodeArray()) {
      if (!(graph.getLayout(n) instanceof TableModel)) {
        paintNode(g2, n);
      }
    }
    for (Drawable d : drawables) {
      d.paint(g2);
    }
  }

  /** Fills and outlines a node's box. */
  private void paintNode(Graphics2D g2, Node n) {
    Rectangle2D box = new Rectangle2D.Double(graph.getX(n), graph.getY(n), graph.getWidth(n), graph.getHeight(n));
    g2.setColor(graph.isSelected(n) ? Color.ORANGE : Color.LIGHT_GRAY);
    g2.fill(box);
    g2.setColor(Color.BLACK);
    g2.draw(box);
  }

  /** Outlines the bounds of rows or columns and of their nested ones. */
  private void paintBands(Graphics2D g2, List<?> bands) {
    for (Object o : bands) {
      // Anything that is not a Row is cast to a Column.
      boolean row = o instanceof TableModel.Row;
      g2.draw(row ? ((TableModel.Row) o).getBounds() : ((TableModel.Column) o).getBounds());
      // Recursion ends at bands with no nested bands.
      paintBands(g2, row ? ((TableModel.Row) o).getRows() : ((TableModel.Column) o).getColumns());
    }
  }
}
