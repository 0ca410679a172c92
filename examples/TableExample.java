/*
 * Builds a table node with three rows, each paired with a 10 by 10 node that is grouped into the
 * table. The nodes are centred at x 60 and y 25, 75 and 125. It installs a table resize mode on
 * the view and feeds it a press, a drag and a release as synthetic mouse events. Row bounds and
 * node centres are printed before and after.
 */
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

import dalrarel.editor.move.TableModel;
import dalrarel.editor.move.TableModel.Row;
import dalrarel.editor.move.TableResizeMode;
import dalrarel.graph.base.Node;
import dalrarel.graph.geom.Insets;
import dalrarel.graph.view.GraphCanvas;
import dalrarel.graph.view.GraphView;
import dalrarel.graph.view.hierarchy.GroupModel;

/** Drags the first row of a table node below the last one on a view and prints the rows. */
public class TableExample {
  public static void main(String[] args) {
    GraphCanvas graph = new GraphCanvas();
    GraphView view = new GraphView(graph);
    Node tableNode = graph.createNode();
    TableModel table = new TableModel(tableNode);
    GroupModel groups = new GroupModel(graph);
    Map<Row, String> names = new HashMap<>();
    Map<Row, Node> cells = new HashMap<>();
    String[] labels = {"north", "middle", "south"};
    for (int i = 0; i < labels.length; i++) {
      Row row = table.getTable().newRow(i);
      row.setInsets(new Insets(0, 20, 0, 0));
      Node node = graph.createNode();
      graph.setSize(node, 10, 10);
      // Rows are 50 apart in the node centres, so i = 2 gives y = 125.
      graph.setCenter(node, 60, 25 + 50 * i);
      groups.set(node, tableNode);
      names.put(row, labels[i]);
      cells.put(row, node);
    }
    table.setBounds(0, 0, 100, 0);

    TableResizeMode mode = new TableResizeMode();
    view.setMode(mode);
    mode.setRealizer(table);
    print("before", table, names, cells, graph);
    // The press is at y 25, the first node's centre height, and at x 5, left of the cell nodes' x
    // span of 55 to 65.
    send(view, MouseEvent.MOUSE_PRESSED, 5, 25);
    // The drag ends at y 140, below the last node, whose box ends at 130.
    send(view, MouseEvent.MOUSE_DRAGGED, 5, 140);
    send(view, MouseEvent.MOUSE_RELEASED, 5, 140);
    print("after", table, names, cells, graph);
  }

  private static void send(GraphView view, int id, int x, int y) {
    // AWT gives the button only on press and release, so drags carry no button. The button-down
    // mask is held through the drag and cleared on release, when no button is down.
    int button = id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1;
    int down = id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK;
    view.dispatchEvent(new MouseEvent(view, id, System.currentTimeMillis(), down, x, y, 1, false, button));
  }

  private static void print(String when, TableModel table, Map<Row, String> names, Map<Row, Node> cells, GraphCanvas graph) {
    StringBuilder out = new StringBuilder("rows " + when + ":");
    // The rows come back as plain objects, so each one is cast to Row.
    for (Object o : table.getTable().getRows()) {
      Row row = (Row) o;
      Rectangle2D r = row.getBounds();
      out.append(String.format(" %s [%.0f..%.0f] node at y=%.0f,", names.get(row), r.getY(), r.getMaxY(),
          graph.getCenterY(cells.get(row))));
    }
    // Each row's text ends in a comma, and the last one is cut off here.
    System.out.println(out.substring(0, out.length() - 1));
  }
}
