package dalrarel.layout;

import java.util.HashMap;
import java.util.Map;

import dalrarel.core.geom.Rectangle2;
import dalrarel.core.util.Tuple;
import dalrarel.graph.base.DataProvider;
import dalrarel.graph.base.Edge;
import dalrarel.graph.base.EdgePath;
import dalrarel.graph.geom.Offset;
import dalrarel.layout.labels.directed.DirectedEdgeInfo;
import dalrarel.layout.labels.directed.EdgeKeyInfo;
import layout.EdgeRealizer;
import layout.LayoutGraph;

/**
 * Routes directed edges along the axis of a direction (0 down, 1 right, 2 up, 3 left). Each edge keeps
 * the ends its path has: a segmented route leaves the source end along the axis, crosses on a bus
 * line and enters the target end along the axis. The bus lies halfway between the ends; an end that
 * is routed with its group ({@link EdgeKeyInfo#isRouted()}, styles under
 * {@link EdgeKeyInfo#SOURCE_INFO_DPKEY} and {@link EdgeKeyInfo#TARGET_INFO_DPKEY}) shares the bus of
 * its group, halfway to the nearest other end of the group; source-side and target-side groups keep
 * their own buses. Edge labels go beside the route, level with the bus, at the label distance, unless
 * the arrow style is 3 (unlabeled edges): then they stay where they are.
 */
public class DirectedEdgeRouter {
  private final boolean vertical;
  private DirectedEdgeInfo info = new DirectedEdgeInfo();

  public DirectedEdgeRouter(byte direction) {
    // Directions 0 and 2 route along y, 1 and 3 along x; only the axis matters, not the sign.
    vertical = direction % 2 == 0;
  }

  public void setEdgeInfo(DirectedEdgeInfo info) {
    this.info = info;
  }

  /** Routes every edge of the graph and places its labels. */
  public void route(LayoutGraph graph) {
    DataProvider sources = graph.getDataProvider(EdgeKeyInfo.SOURCE_INFO_DPKEY);
    DataProvider targets = graph.getDataProvider(EdgeKeyInfo.TARGET_INFO_DPKEY);
    Edge[] edges = graph.getEdgeArray();
    // First pass fixes every group's bus from all its edges; the second pass routes, so no edge
    // routes before its group is complete.
    Map<Tuple, Double> buses = new HashMap<>();
    for (Edge e : edges) {
      EdgePath path = graph.getPath(e);
      Offset s = (Offset) path.first();
      Offset t = (Offset) path.last();
      // The source end joins its group's bus, measured from the source point toward the target.
      joinBus(buses, groupKey(sources, e, s), along(s), along(t));
      joinBus(buses, groupKey(targets, e, t), along(t), along(s));
    }
    for (Edge e : edges) {
      EdgePath path = graph.getPath(e);
      Offset s = (Offset) path.first();
      Offset t = (Offset) path.last();
      // A bus from the source-side group takes precedence over one from the target side.
      Double bus = buses.get(groupKey(sources, e, s));
      bus = bus != null ? bus : buses.get(groupKey(targets, e, t));
      // Ungrouped ends meet halfway: source at 0 and target at 100 give a bus at 50.
      double at = bus != null ? bus : (along(s) + along(t)) / 2;
      EdgePath route = new EdgePath();
      route.add(s);
      // Unsegmented routes, or ends level across the axis, go straight from source to target.
      if (info.isSegmented() && across(s) != across(t)) {
        route.add(point(across(s), at));
        route.add(point(across(t), at));
      }
      route.add(t);
      graph.setPath(e, route);
      if (info.getArrowStyle() != 3) {
        // Labels go beyond the end lying further across the axis.
        placeLabels(graph.getRealizers(e), Math.max(across(s), across(t)), at);
      }
    }
  }

  /** The labels side by side, the first at the label distance beyond the route. */
  private void placeLabels(EdgeRealizer[] labels, double route, double at) {
    double side = route + info.getLabelDistance();
    // A null label array means the edge has no labels.
    for (int i = 0; labels != null && i < labels.length; i++) {
      Rectangle2 box = labels[i].getBox();
      labels[i].setBox(vertical ? new Rectangle2(side, at - box.height / 2, box.width, box.height)
          : new Rectangle2(at - box.width / 2, side, box.width, box.height));
      // With distance 5, route at 100 and width 20: the first label starts at 105, the next at
      // 130.
      side += (vertical ? box.width : box.height) + info.getLabelDistance();
    }
  }

  /** Keeps, for a group, the bus nearest its end. */
  private static void joinBus(Map<Tuple, Double> buses, Tuple group, double end, double other) {
    if (group == null) {
      return;
    }
    double bus = (end + other) / 2;
    Double known = buses.get(group);
    // Keeps the bus nearest the end: an end at 0 with others at 40 and 100 gives 20 and 50, and 20
    // is kept; on a tie the first stays.
    if (known == null || Math.abs(bus - end) < Math.abs(known - end)) {
      buses.put(group, bus);
    }
  }

  /**
   * The group of an end routed with its group: its side (the provider of its style), its style and its
   * point; null for any other end.
   */
  private static Tuple groupKey(DataProvider styles, Edge e, Offset end) {
    EdgeKeyInfo style = styles == null ? null : (EdgeKeyInfo) styles.get(e);
    // The key holds the provider, so source-side and target-side groups stay apart even with the
    // same style, and the point, so only ends at that point share a bus.
    return style != null && style.isRouted() ? Tuple.create(Tuple.create(styles, style), end) : null;
  }

  private double along(Offset p) {
    return vertical ? p.y : p.x;
  }

  private double across(Offset p) {
    return vertical ? p.x : p.y;
  }

  private Offset point(double across, double along) {
    return vertical ? new Offset(across, along) : new Offset(along, across);
  }
}
