package app.layout.tree;

/** A {@link Block} over one node's shape that DefaultPlacer closes into an outline with port segments. */
public class PolylineBuilder extends Block {
  public PolylineBuilder(Geom.Matrix matrix, Geometry.Polyline shape) {
    super(matrix, shape, Geom.GAP);
  }

  public void init() {
    // Only clears the block.
    clear();
  }

  public void close() {
    finishConnector();
  }

  public Geometry.Polyline toPolyline() {
    // Returns the builder itself, not a copy.
    return this;
  }
}
