/*
 * Routes edges of large graphs in several passes through the core layouter's orthogonal router.
 * doLayout splits the nodes into regions by alternating x and y median cuts, and marks edges whose
 * ends lie in different regions as long edges. It then covers the other nodes with tiles that
 * stand in as temporary nodes while the whole graph is routed. Next it switches the router to mode
 * 2 with only the marked edges selected, and routes once per region under a GraphPatcher, hiding
 * long edges near the active region first. The saved router mode and routing data provider are put
 * back at the end.
 */
package dalrarel.router.ortho;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import dalrarel.graph.base.Edge;
import dalrarel.graph.base.EdgeChain;
import dalrarel.graph.base.EdgeCursor;
import dalrarel.graph.base.EdgeMap;
import dalrarel.graph.base.DataProvider;
import dalrarel.graph.base.ElementCursor;
import dalrarel.graph.base.Node;
import dalrarel.graph.base.NodeCursor;
import dalrarel.graph.base.NodeGroup;
import dalrarel.graph.base.NodeMap;
import dalrarel.graph.util.ChainSequencer;
import dalrarel.graph.util.Log;
import dalrarel.lib.util.FlagsAdapter;
import dalrarel.lib.util.GraphPatcher;
import dalrarel.graph.util.Maps;
import dalrarel.graph.geom.Offset;
import layout.ComponentLayouter;
import layout.LayoutGraph;
import layout.LayoutUtils;
import layout.LayouterStage;
import layout.NodeBounds;
import layout.LayoutStage;

/**
 * Routes the edges of large graphs by splitting the graph into parts and
 * routing each part separately with the orthogonal edge router of the core layouter.
 */
public class TiledEdgeRouter extends LayoutStage
{
  /**
   * Static switch shared by all instances; it only enables the Log calls that print problem sizes,
   * tile sizes and graph sizes.
   */
  private static boolean debugEnabled = false;
  /**
   * Compared against node count plus edge count in isTilingApplicable; doLayout also uses a
   * quarter of it, capped at 200, as the first problem size.
   */
  private int threshold = 1000;
  public TiledEdgeRouter(ComponentLayouter coreLayouter)
  {
    setCoreLayouter(coreLayouter);
  }

  public boolean canLayout(LayoutGraph graph)
  {
    return getCoreLayouter().accepts(graph);
  }

  public void setThreshold(int threshold)
  {
    this.threshold = threshold;
  }
  
  public int getThreshold()
  {
    return threshold;
  }
  
  public void doLayout(LayoutGraph graph)
  {
    // Tiling switches this router's mode, so the core chain must contain one.
    final OrthogonalEdgeRouter oer = findOrthogonalRouter();
    if(oer == null) throw new IllegalStateException("No OrthogonalEdgeRouter in coreLayouter");

    if(!isTilingApplicable(graph, oer))
    {
      getCoreLayouter().route(graph);
      return;
    }

    final NodeMap layerPartition = graph.nodePartition();
    
    int optTileCount = Integer.MAX_VALUE;
    // With the default threshold of 1000 this is min(250, 200) = 200.
    int optProblemSize = Math.min(getThreshold()/4, 200);

    // Doubles the problem size up to max(start, 2000): from 200 it tries 200, 400, 800 and 1600,
    // and from 10 it tries 10 up to 1280.
    for(int problemSize = optProblemSize; problemSize <= Math.max(optProblemSize, 2000); problemSize *= 2)
    {
      if(debugEnabled) Log.log("problemSize = " + problemSize);
      final int layerCount = estimateLayerCount(graph, layerPartition, problemSize);
      // Integer division, so 1000 nodes in 3 regions give 333.
      final int nodesPerLayer = graph.nodeCount() / layerCount;
      Set tiles = selectTiles(graph, layerPartition);
      // A size wins only if it gives strictly fewer tiles and its nodes per region stay below the
      // current best tile count, so on a tie the earlier, smaller size is kept.
      if(tiles.size() < optTileCount && nodesPerLayer < optTileCount)
      {
        optTileCount = tiles.size();
        optProblemSize = problemSize;
      }
    }
    
    // Each trial overwrote the partition, so it is rebuilt for the chosen size before it is used.
    final int layerCount = estimateLayerCount(graph, layerPartition, optProblemSize);

    Set tiles = selectTiles(graph, layerPartition);
    final NodeMap inner = graph.nodePartition();
    final EdgeMap flags = graph.edgeFlags();
    final EdgeChain longEdges = new EdgeChain();
    
    // An edge whose ends lie in different regions is flagged, kept in longEdges, and both of its
    // ends are marked inner.
    for(final EdgeCursor ec1 = graph.edgeCursor(); ec1.valid(); ec1.next())
    {
      final Edge e = ec1.current();
      if(layerPartition.layerOf(e.source()) != layerPartition.layerOf(e.target()))
      {
        flags.setMarked(e, true);
        longEdges.add(e);
        inner.setMarked(e.source(), true);
        inner.setMarked(e.target(), true);
      }
    }

    ChainSequencer outerEdges = new ChainSequencer(graph);
    for(final EdgeCursor ec2 = graph.edgeCursor(); ec2.valid(); ec2.next())
      if(!flags.isMarked(ec2.current())) outerEdges.addEdge(ec2.current());
      
    ChainSequencer outerNodes = new ChainSequencer(graph);
    for(final NodeCursor nc1 = graph.nodeCursor(); nc1.valid(); nc1.next())
      if(!inner.isMarked(nc1.current())) outerNodes.addNode(nc1.current());

    final List nodes = new ArrayList(tiles.size());

    // Each tile becomes a temporary node with the tile's size and location, present only for the
    // routing pass below.
    for(Iterator iter = tiles.iterator(); iter.hasNext();)
    {
      final Rectangle2D tile = (Rectangle2D)iter.next();
      final Node n1 = graph.createNode();
      nodes.add(n1);
      graph.setSize(n1, tile.getWidth(), tile.getHeight());
      graph.setLocation(n1, tile.getX(), tile.getY());
    }

    if(debugEnabled) Log.log("long edge graph: N=" + graph.nodeCount() + "  E=" + graph.edgeCount());
    getCoreLayouter().route(graph);

    // The tile nodes are removed before the per-region passes, so those passes never see them.
    for(Iterator iter = nodes.iterator(); iter.hasNext(); )
      graph.removeNode((Node)iter.next());

    outerNodes.finish();
    outerEdges.finish();
    
    // The mode and the routing provider are saved here and restored after gp.end().
    final byte oldMode = oer.getMode();
    final DataProvider oldRouting = graph.getDataProvider(ComponentLayouter.ROUTING_KEY);
    oer.setMode((byte) 2);
    // The flags map now selects which edges the core layouter routes, so only the long edges are
    // routed in the passes below.
    graph.setDataProvider(ComponentLayouter.ROUTING_KEY, FlagsAdapter.adapt(flags));

    GraphPatcher gp = new GraphPatcher(graph, layerPartition);

    gp.begin();
      
    final NodeGroup hiddenNodes = new NodeGroup();
    final EdgeChain hiddenEdges = new EdgeChain();
    
    for(int i = 0; i < layerCount; i++)
    {
      final Integer layerIndex = new Integer(i);
      // The same boxed index is passed to activate and to deactivate.
      gp.activate(layerIndex);
      collectEdgesInRegion(hiddenEdges, hiddenNodes, longEdges, graph);
      if(debugEnabled) Log.log("patch graph " + i + ": N=" + graph.nodeCount() + "  E=" + graph.edgeCount());
      getCoreLayouter().route(graph);
      // Hidden edges and nodes are restored before the region is deactivated, so the patcher sees
      // the graph as it left it.
      restoreEdges(hiddenEdges, hiddenNodes, graph);
      gp.deactivate(layerIndex);
    }

    gp.end();
    if(oldRouting != null)
    {
      graph.setDataProvider(ComponentLayouter.ROUTING_KEY, oldRouting);
    }
    else
    {
      graph.removeDataProvider(ComponentLayouter.ROUTING_KEY);
    }
    oer.setMode(oldMode);
    // The three maps come from the graph and are handed back once all passes are done.
    graph.release(flags);
    graph.release(inner);
    graph.release(layerPartition);
  }

  /**
   * Follows getCoreLayouter through a chain of LayouterStage objects and returns the first
   * OrthogonalEdgeRouter it meets. It returns null once the chain reaches a layouter that is not a
   * LayouterStage, and a router that is not itself a LayouterStage is never found.
   */
  OrthogonalEdgeRouter findOrthogonalRouter()
  {
    ComponentLayouter core = getCoreLayouter();
    while(core instanceof LayouterStage)
    {
      if(core instanceof OrthogonalEdgeRouter)
      {
        return (OrthogonalEdgeRouter)core;
      }
      else
      {
        core = ((LayouterStage)core).getCoreLayouter();
      }
    }
    return null;
  }

  /**
   * Nodes are reattached before any edge is reinserted, so each edge finds its end nodes back in
   * the graph.
   */
  void restoreEdges(EdgeChain hiddenEdges, NodeGroup hiddenNodes, final LayoutGraph graph)
  {
    while(!hiddenNodes.isEmpty())
      graph.attachNode(hiddenNodes.pop());
    while(!hiddenEdges.isEmpty())
      graph.reinsertEdge(hiddenEdges.pop());
  }

  /**
   * Hides each long edge still in the graph that has a path point within the active nodes'
   * bounds grown by 10 on every side, along with its endpoints. Its endpoints whose bounds meet that
   * region are hidden too. Edges the GraphPatcher hid (an end outside the active layer) are skipped,
   * so active nodes keep their layer edges and restoreEdges shows only what is recorded here.
   */
  void collectEdgesInRegion(EdgeChain hiddenEdges, NodeGroup hiddenNodes, final EdgeChain longEdges, final LayoutGraph graph)
  {
    // A single rectangle is reused for every node bounds test.
    final Rectangle2D nodeRect = new Rectangle2D.Double();
    hiddenEdges.clear();
    hiddenNodes.clear();
    // The region covers all nodes currently in the graph. Example: nodes spanning (0,0,100,50)
    // give the region (-10,-10,120,70).
    final Rectangle2D region = LayoutUtils.nodesBounds(graph, graph.nodeCursor());
    region.setFrame(region.getX() - 10, region.getY() - 10, region.getWidth() + 20, region.getHeight() + 20);

    for(final EdgeCursor ec1 = longEdges.cursor(); ec1.valid(); ec1.next())
    {
      final Edge e = ec1.current();
      if(!graph.contains(e)) continue;
      for(final ElementCursor ec = graph.getPath(e).cursor(); ec.valid(); ec.next())
      {
        final Offset off = (Offset)ec.current();
        if(region.contains(off.x, off.y))
        {
          hiddenEdges.add(e);
          if(e.source().getGroup() == null)
          {
            graph.detachNode(e.source());
            hiddenNodes.add(e.source());
          }
          if(e.target().getGroup() == null)
          {
            graph.detachNode(e.target());
            hiddenNodes.add(e.target());
          }
          graph.detachEdge(e);
          // One path point inside the region is enough, so the scan of that path stops here.
          break;
        }
      }
      // This end test runs for each long edge still in the graph, whether or not its path hit the
      // region. The contains check skips ends already detached above.
      NodeBounds nb = graph.getNodeBounds(e.source());
      nodeRect.setFrame(nb.getX(), nb.getY(), nb.getWidth(), nb.getHeight());
      if(e.source().getGroup() == null && graph.contains(e.source()) && region.intersects(nodeRect))
      {
        graph.detachNode(e.source());
        hiddenNodes.add(e.source());
      }
      nb = graph.getNodeBounds(e.target());
      nodeRect.setFrame(nb.getX(), nb.getY(), nb.getWidth(), nb.getHeight());
      if(e.target().getGroup() == null && graph.contains(e.target()) && region.intersects(nodeRect))
      {
        graph.detachNode(e.target());
        hiddenNodes.add(e.target());
      }
    }
  }
  
  /**
   * Writes a region index into partition for every node and returns how many regions were made.
   */
  int estimateLayerCount(LayoutGraph graph, NodeMap partition, int threshold)
  {
    final Node[] nodes = graph.nodesArray();
    final Comparator hComp = new EdgeComparator(graph, true);
    final Comparator vComp = new EdgeComparator(graph, false);
    
    return assignLayers(partition, threshold, nodes, 0, nodes.length, hComp, vComp, true, 0);
  }
  
  /**
   * count is one less than the range size. A range with count below threshold becomes one region.
   * Otherwise the range is sorted on the current axis, split at start + count/2, and both halves
   * recurse on the other axis, so regions are numbered in order. Example with 9 nodes and
   * threshold 4: count 8 leads to a split by x into 4 nodes (count 3, region 0) and 5 nodes (count
   * 4). The 5 are split by y into 2 nodes (region 1) and 3 nodes (region 2), and the call returns
   * 3.
   */
  int assignLayers(NodeMap partition, int threshold, Node[] nodes, int start, int end, Comparator hComp, Comparator vComp, boolean horizontal, int layerIndex)
  {
    final int count = end - start - 1;

    if(count < threshold)
    {
      for(int i = start; i < end; i++)
        partition.setLayer(nodes[i], layerIndex);
      layerIndex++;
    }
    else
    {
      Arrays.sort(nodes, start, end, horizontal ? hComp : vComp);
      layerIndex = assignLayers(partition, threshold, nodes, start, start + count/2, hComp, vComp, !horizontal, layerIndex);
      layerIndex = assignLayers(partition, threshold, nodes, start + count/2, end, hComp, vComp, !horizontal, layerIndex);
    }
    return layerIndex;
  }

  /**
   * Averages width and height over all nodes; an empty graph gives 0. Example: a 10x20 node and a
   * 30x40 node give (30 + 70) / 4 = 25.
   */
  double averageNodeSize(final LayoutGraph graph)
  {
    if(graph.isEmpty()) return 0;
    double avgSize = 0;
    for(NodeCursor nc = graph.nodeCursor(); nc.valid(); nc.next())
    {
      avgSize += graph.getWidth(nc.current()) + graph.getHeight(nc.current());
    }
    return avgSize / (2 * graph.nodeCount());
  }
  
  /**
   * Marks the ends of edges that cross regions as inner. It then tries tile sides of avgNodeSize,
   * halves of it while above 10, and doubles of it while below 1000, and keeps the side that gives
   * the fewest tiles; ties keep the side found first. Example: with an average of 40 it tries 40,
   * 20, 80, 160, 320 and 640.
   */
  Set selectTiles(final LayoutGraph graph, DataProvider partition)
  {
    final double avgNodeSize = averageNodeSize(graph);
    final NodeMap inner = Maps.create(new boolean[graph.nodeCount()]);
    
    for(final EdgeCursor ec = graph.edgeCursor(); ec.valid(); ec.next())
    {
      final Edge e = ec.current();
      if(partition.layerOf(e.source()) != partition.layerOf(e.target()))
      {
        inner.setMarked(e.source(), true);
        inner.setMarked(e.target(), true);
      }
    }

    Set tiles = buildTiles(graph, inner, avgNodeSize);
    if(debugEnabled) Log.log("tileDim = " + avgNodeSize + "   tileCount = " + tiles.size());
    double optDim = avgNodeSize;
    double optCount = tiles.size();
    double curDim = avgNodeSize/2;
    
    for(; curDim > 10; curDim /= 2)
    {
      final Set curTiles = buildTiles(graph, inner, curDim);
      if(debugEnabled) Log.log("tileDim = " + curDim + "   tileCount = " + curTiles.size());
      if(curTiles.size() < optCount)
      {
        optCount = curTiles.size();
        optDim = curDim;
      }
    }
    for(curDim = avgNodeSize * 2; curDim < 1000; curDim *= 2)
    {
      tiles = buildTiles(graph, inner, curDim);
      if(debugEnabled) Log.log("tileDim = " + curDim + "   tileCount = " + tiles.size());
      if(tiles.size() < optCount)
      {
        optCount = tiles.size();
        optDim = curDim;
      }
    }
    tiles = buildTiles(graph, inner, optDim);
    return tiles;
  }
  
  /**
   * Splits the plane into square cells of side tileDim, aligned to multiples of tileDim. Cells
   * overlapping inner nodes are collected first. Each other node adds the cells it overlaps, but
   * the first inner cell it meets adds the node's own bounds instead and ends its scan. Cells
   * added before that stay in the result. The tiles are then merged first along rows and then
   * along columns. Example: with x=25, w=12 and tileDim=10, the columns start at 20 and 30.
   */
  Set buildTiles(final LayoutGraph graph, DataProvider inner, double tileDim)
  {
    final Set result = new HashSet();
    final Set innerTiles = new HashSet();
    final Rectangle2D.Double tmpRect = new Rectangle2D.Double();

    for(NodeCursor nc = graph.nodeCursor(); nc.valid(); nc.next())
    {
      final Node node = nc.current();
      if(inner.isMarked(node))
      {
        final double x = graph.getX(node);
        final double y = graph.getY(node);
        final double w = graph.getWidth(node);
        final double h = graph.getHeight(node);
        for(double tx = Math.floor(x / tileDim) * tileDim; tx < x + w; tx += tileDim)
        {
          for(double ty = Math.floor(y / tileDim) * tileDim; ty < y + h; ty += tileDim)
          {
            tmpRect.setFrame(tx, ty, tileDim, tileDim);
            if(innerTiles.contains(tmpRect)) continue;
            // A copy is stored because tmpRect is reused; Rectangle2D equality compares
            // coordinates, so contains matches cells by value.
            innerTiles.add(tmpRect.getBounds2D());
          }
        }
      }
    }

    for(NodeCursor nc = graph.nodeCursor(); nc.valid(); nc.next())
    {
      final Node node = nc.current();
      if(!inner.isMarked(node))
      {
        final double x = graph.getX(node);
        final double y = graph.getY(node);
        final double w = graph.getWidth(node);
        final double h = graph.getHeight(node);
        tileColumns:
        for(double tx = Math.floor(x / tileDim) * tileDim; tx < x + w; tx += tileDim)
        {
          for(double ty = Math.floor(y / tileDim) * tileDim; ty < y + h; ty += tileDim)
          {
            tmpRect.setFrame(tx, ty, tileDim, tileDim);
            if(innerTiles.contains(tmpRect))
            {
              // the node touches an inner tile, so its own bounds become a tile
              tmpRect.setFrame(x, y, w, h);
              result.add(tmpRect.getBounds2D());
              break tileColumns;
            }
            else if(!result.contains(tmpRect)) result.add(tmpRect.getBounds2D());
          }
        }
      }
    }
  
    Rectangle2D.Double[] tiles = (Rectangle2D.Double[])result.toArray(new Rectangle2D.Double[result.size()]);
    if(tiles.length == 0) return result;
    Arrays.sort(tiles, new Comparator(){
      public int compare(Object o1, Object o2)
      {
        final Rectangle2D.Double rc1 = (Rectangle2D.Double)o1, rc2 = (Rectangle2D.Double)o2;
        double diff = rc1.y - rc2.y;
        if(diff < 0) return -1; else if(diff > 0) return 1;
        diff = rc1.x - rc2.x;
        if(diff < 0) return -1; else if(diff > 0) return 1;
        return 0;
      }
    });
    Rectangle2D.Double lastRect = tiles[0];
    
    for(int i = 1; i < tiles.length; i++)
    {
      final Rectangle2D.Double rc = tiles[i];
      if(lastRect.getMaxX() == rc.getMinX() && lastRect.getMinY() == rc.getMinY() && lastRect.getMaxY() == rc.getMaxY())
      {
        // Both rectangles are removed before lastRect is widened and added again, because its hash
        // depends on its coordinates. lastRect is not moved forward, so a whole run of adjacent
        // cells merges into it.
        result.remove(lastRect);
        result.remove(rc);
        lastRect.setFrame(lastRect.x, lastRect.y, lastRect.width + rc.width, lastRect.height);
        result.add(lastRect);
      }
      else
      {
        lastRect = rc;
      }
    }

    tiles = (Rectangle2D.Double[])result.toArray(new Rectangle2D.Double[result.size()]);
    Arrays.sort(tiles, new Comparator(){
      public int compare(Object o1, Object o2)
      {
        final Rectangle2D.Double rc1 = (Rectangle2D.Double)o1, rc2 = (Rectangle2D.Double)o2;
        double diff = rc1.x - rc2.x;
        if(diff < 0) return -1; else if(diff > 0) return 1;
        diff = rc1.y - rc2.y;
        if(diff < 0) return -1; else if(diff > 0) return 1;
        return 0;
      }
    });
    lastRect = tiles[0];

    for(int i = 1; i < tiles.length; i++)
    {
      final Rectangle2D.Double rc = tiles[i];
      // Works like the row merge, but for rectangles stacked vertically with equal x range, after
      // sorting by x and then y.
      if(lastRect.getMaxY() == rc.getMinY() && lastRect.getMinX() == rc.getMinX() && lastRect.getMaxX() == rc.getMaxX())
      {
        result.remove(lastRect);
        result.remove(rc);
        lastRect.setFrame(lastRect.x, lastRect.y, lastRect.width, lastRect.height + rc.height);
        result.add(lastRect);
      }
      else lastRect = rc;
    }

    return result;
  }

  /**
   * Checks if the tiled router is applicable to the specified graph <code>graph</code>.
   * @see #route(LayoutGraph)
   */
  boolean isTilingApplicable(final LayoutGraph graph, OrthogonalEdgeRouter oer)
  {
    // Only mode 0 allows tiling. The total must reach the threshold: 600 nodes and 500 edges give
    // 1100, which passes the default of 1000.
    if(oer.getMode() != 0) return false;

    final int complexity = graph.nodeCount() + graph.edgeCount();
    if(complexity < getThreshold()) return false;
    return true;
  }
  
  /**
   * Orders nodes by x and then y when horizontal is set, and by y and then x when it is not,
   * returning only the sign of the difference. assignLayers uses it to sort the ranges it splits.
   */
  static class EdgeComparator implements Comparator
  {
    LayoutGraph graph;
    boolean horizontal;

    EdgeComparator(LayoutGraph graph, boolean horizontal)
    {
      this.graph = graph;
      this.horizontal = horizontal;
    }

    public int compare(Object o1, Object o2)
    {
      double delta = horizontal ? graph.getX((Node)o1) - graph.getX((Node)o2) : graph.getY((Node)o1) - graph.getY((Node)o2);
      if(delta > 0) return 1;
      if(delta < 0) return -1;
      delta = !horizontal ? graph.getX((Node)o1) - graph.getX((Node)o2) : graph.getY((Node)o1) - graph.getY((Node)o2);
      if(delta > 0) return 1;
      if(delta < 0) return -1;
      return 0;
    }
  }

}
