package dalrarel.graph.view;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

import dalrarel.graph.base.Edge;
import dalrarel.graph.base.ElementCursor;
import dalrarel.graph.base.Node;
import dalrarel.graph.geom.Offset;

/** A Swing component that shows a {@link GraphCanvas}: nodes as boxes, edges as polylines. */
public class GraphView extends JComponent {
  private final GraphCanvas graph;

  public GraphView(GraphCanvas graph) {
    this.graph = graph;
  }

  /** The graph this view shows. */
  public GraphCanvas getGraph2D() {
    return graph;
  }

  @Override
  protected void paintComponent(Graphics g) {
    Graphics2D g2 = (Graphics2D) g;
    for (Edge e : graph.getEdgeArray()) {
      g2.setColor(graph.isSelected(e) ? Color.RED : Color.BLACK);
      Offset last = null;
      for (ElementCursor c = graph.getPath(e).cursor(); c.hasNext(); c.next()) {
        Offset p = (Offset) c.current();
        if (last != null) {
          g2.draw(new Line2D.Double(last.x, last.y, p.x, p.y));
        }
        last = p;
      }
    }
    for (Node n : graph.getNodeArray()) {
      Rectangle2D box = new Rectangle2D.Double(graph.getX(n), graph.getY(n), graph.getWidth(n), graph.getHeight(n));
      g2.setColor(graph.isSelected(n) ? Color.ORANGE : Color.LIGHT_GRAY);
      g2.fill(box);
      g2.setColor(Color.BLACK);
      g2.draw(box);
    }
  }
}
