package dalrarel.editor.move;

import dalrarel.editor.move.TableModel.Column;
import dalrarel.editor.move.TableModel.Row;
import dalrarel.editor.move.TableModel.Table;
import dalrarel.graph.base.Edge;
import dalrarel.graph.base.Node;
import dalrarel.graph.geom.Insets;
import dalrarel.graph.view.GraphCanvas;
import dalrarel.graph.view.GraphView;
import dalrarel.graph.view.hierarchy.GroupModel;

/**
 * A table node at the origin with rows r0..r2 (height 50, header 20 wide) below columns c0, c1
 * (width 50, header 10 deep): rows span y 10..160, columns x 20..120. Nodes a (r0/c0), b (r1/c1)
 * and c (r2/c0) lie inside it; edge ab bends in r0/c1, edge bc in r1/c0.
 */
class TableFixture {
  final GraphCanvas graph = new GraphCanvas();
  final GraphView view = new GraphView(graph);
  final Node tableNode = graph.createNode();
  final TableModel model = new TableModel(tableNode);
  final Table table = model.getTable();
  /**
   * Field initialisers run top to bottom, so the table and the group model exist before the row,
   * column and node helpers below use them.
   */
  final GroupModel groups = new GroupModel(graph);
  final Row r0 = row(0);
  final Row r1 = row(1);
  final Row r2 = row(2);
  final Column c0 = column(0);
  final Column c1 = column(1);
  /**
   * Each centre is the middle of its cell. r0 spans y 10..60 and c0 spans x 20..70, so a sits at
   * 45,35. By the same rule b in r1/c1 is at 95,85 and c in r2/c0 at 45,135.
   */
  final Node a = node(45, 35);
  final Node b = node(95, 85);
  final Node c = node(45, 135);
  final Edge ab = edge(a, b, 95, 35);
  final Edge bc = edge(b, c, 45, 85);

  private Row row(int i) {
    Row r = table.newRow(i);
    // The 20 is the row header width given in the class comment.
    r.setInsets(new Insets(0, 20, 0, 0));
    return r;
  }

  private Column column(int i) {
    Column col = table.newColumn(i);
    // The 10 is the column header depth given in the class comment.
    col.setInsets(new Insets(10, 0, 0, 0));
    return col;
  }

  Node node(double x, double y) {
    Node n = graph.createNode();
    graph.setSize(n, 10, 10);
    graph.setCenter(n, x, y);
    // The node becomes a child of the table node, so row moves carry it along, as the resize tests
    // expect.
    groups.set(n, tableNode);
    return n;
  }

  Edge edge(Node s, Node t, double x, double y) {
    Edge e = graph.connect(s, t);
    // Each fixture edge gets exactly one bend, which at() reads as bend 0.
    graph.getEdgeLayout(e).addPoint(x, y);
    return e;
  }

  /** The centre of a node or the bend of an edge, as "x,y". */
  String at(Object element) {
    if (element instanceof Node) {
      // Casting to int truncates, so the strings hold whole coordinates.
      return (int) graph.getCenterX((Node) element) + "," + (int) graph.getCenterY((Node) element);
    }
    return (int) graph.getEdgeLayout((Edge) element).getBend(0).x + "," + (int) graph.getEdgeLayout((Edge) element).getBend(0).y;
  }
}
