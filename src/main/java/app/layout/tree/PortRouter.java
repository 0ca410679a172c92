/*
 * Renames the leg and turn calls of Routing.Ports for DefaultPlacer. Each method passes its index
 * unchanged to one Ports method, so the segments, their order and the choice of edges are those of
 * Ports: index 0 measures from the node's box, index 1 from the block's.
 */
package app.layout.tree;

/** Holds the port helper of {@link DefaultPlacer}. */
public class PortRouter {
  /** {@link Routing.Ports} under the names DefaultPlacer uses. */
  public static class Helper extends Routing.Ports {
    /**
     * Segments are added to outline, starting from the centre of node's box.
     */
    public Helper(PolylineBuilder outline, PolylineBuilder node) {
      super(outline, node);
    }

    public void addUp(int i, boolean on) {
      enableInner(i, on);
    }

    public void addDown(int i, boolean on) {
      enableSide(i, on);
    }

    public void addLeft(int i, boolean on) {
      enableOuter(i, on);
    }

    public void addRight(int i, boolean on) {
      enableCorner(i, on);
    }

    public void turnRight(int i) {
      setHeight(i);
    }

    public void turnLeft(int i) {
      setDepth(i);
    }

    public void turnUp(int i) {
      setSpan(i);
    }

    public void turnDown(int i) {
      finish(i);
    }
  }
}
