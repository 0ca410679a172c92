/*
 * Moves the first and last path points of edges into the bounds of their source and target nodes
 * once the sub-stages have run. doLayout walks every node and its edges, tests the end point that
 * belongs to that node against the node's box, with the box edges counting as inside, and passes a
 * point outside it to clampBend, which snaps each coordinate onto the nearest box side.
 */
package dalrarel.router.ortho;

import dalrarel.graph.base.BendNode;
import dalrarel.graph.base.Edge;
import dalrarel.graph.base.EdgeCursor;
import dalrarel.graph.base.EdgePath;
import dalrarel.graph.base.Node;
import dalrarel.graph.base.NodeCursor;
import dalrarel.graph.geom.Offset;
import layout.ComponentLayouter;
import layout.LayoutGraph;
import layout.NodeBounds;
import layout.LayoutStage;

/**
 * This layouter stage ensures that the edge ends are located inside the bounding box
 * of the corresponding node.
 */
public class EndpointClamper extends LayoutStage
{

  /**
   * Returns true iff the specified LayoutGraph is acceptable for this layouter.
   * @param graph the graph to test
   * @return true iff the specified LayoutGraph is acceptable for this layouter.
   */
  public boolean canLayout(LayoutGraph graph)
  {
    final ComponentLayouter core = getCoreLayouter();
    return core == null || core.accepts(graph);
  }

  public void doLayout(final LayoutGraph graph)
  {
    // Sub-stages run first so that clamping works on the paths they produced.
    runSubStages(graph);
    // clamp edges
    for(final NodeCursor nc = graph.nodeCursor(); nc.valid(); nc.next())
    {
      final Node n = nc.current();
      for(final EdgeCursor ec = n.edges(); ec.valid(); ec.next())
      {
        final Edge e = ec.current();
        final EdgePath p = graph.getPath(e);
        // A self-loop passes both this test and the next one, so both of its ends are clamped
        // against the same box.
        if(e.source() == n)
        {
          final BendNode bn = p.get(0);
          Offset off = (Offset)bn.getPoint();
          final NodeBounds bounds = graph.getBounds(n);
          if(!(off.getY() >= bounds.getY() && off.getY() <= bounds.getY() + bounds.getHeight() &&
             off.getX() >= bounds.getX() && off.getX() <= bounds.getX() + bounds.getWidth()))
          {
            clampBend(bounds, bn);
          }
        }
        if(e.target() == n)
        {
          final BendNode bn = p.get(p.size() - 1);
          Offset off = (Offset)bn.getPoint();
          final NodeBounds bounds = graph.getBounds(n);
          if(!(off.getY() >= bounds.getY() && off.getY() <= bounds.getY() + bounds.getHeight() &&
             off.getX() >= bounds.getX() && off.getX() <= bounds.getX() + bounds.getWidth()))
          {
            clampBend(bounds, bn);
          }
        }
        // The path is written back on every visit, whether or not a point moved.
        graph.setPath(e, p);
      }
    }
  }
  /**
   * Clamps each axis on its own, and later checks read the point left by earlier ones, so a point
   * past a corner moves on both axes. Example: with a box at x=0, y=0, w=10, h=10, the point
   * (-5,15) fails the low-Y test, becomes (0,15) by the low-X test, then (0,10) by the high-Y
   * test, and the high-X test leaves it there.
   */
  private void clampBend(final NodeBounds bounds, BendNode bn)
  {
    Offset off = (Offset)bn.getPoint();
    if(off.getY() < bounds.getY())
    {
      off = new Offset(off.x, bounds.getY());
      bn.setPoint(off);
    }
    if(off.getX() < bounds.getX())
    {
      off = new Offset(bounds.getX(), off.y);
      bn.setPoint(off);
    }
    if(off.getY() > bounds.getY() + bounds.getHeight())
    {
      off = new Offset(off.x, bounds.getY() + bounds.getHeight());
      bn.setPoint(off);
    }
    if(off.getX() > bounds.getX() + bounds.getWidth())
    {
      bn.setPoint(new Offset(bounds.getX() + bounds.getWidth(), off.y));
    }
  }
}
