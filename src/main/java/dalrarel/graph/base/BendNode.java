package dalrarel.graph.base;

/** A cell of an {@link EdgePath}: one value with links to its neighbours. */
public class BendNode {
  Object value;
  BendNode prev;
  BendNode next;

  /**
   * Made only by the path that links it.
   */
  BendNode(Object value) {
    this.value = value;
  }

  public Object value() {
    return value;
  }

  public Object getPoint() {
    return value;
  }

  public Object getValue() {
    return value;
  }

  /** Replaces the value in place. */
  public void setPoint(Object v) {
    // Neighbours and the cell's place in the path stay.
    value = v;
  }

  public void setValue(Object v) {
    setPoint(v);
  }

  /** The next cell, null after the last. */
  public BendNode next() {
    return next;
  }
}
