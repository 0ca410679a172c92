package dalrarel.graph.view;

import java.awt.Graphics2D;

/** Something a view paints above the graph. */
public interface Drawable {
  /**
   * A view calls this last in each paint, so it draws over nodes and edges.
   */
  void paint(Graphics2D g);
}
