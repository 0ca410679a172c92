package dalrarel.layout.labels.directed;

/** The settings of a directed edge router. */
public class DirectedEdgeInfo {
  /**
   * Every setting starts false or 0 until set.
   */
  private boolean sourceArrows;
  private boolean targetArrows;
  private short edgeStyle;
  private short arrowStyle;
  private boolean segmented;
  private boolean directed;
  private int labelDistance;

  public void setSourceArrows(boolean sourceArrows) {
    this.sourceArrows = sourceArrows;
  }

  public void setTargetArrows(boolean targetArrows) {
    this.targetArrows = targetArrows;
  }

  public void setEdgeStyle(short edgeStyle) {
    this.edgeStyle = edgeStyle;
  }

  /** 2 when the layout considers labeled edges, 3 when unlabeled. */
  public short getArrowStyle() {
    return arrowStyle;
  }

  /**
   * Stored without a check; only 2 and 3 have a described meaning.
   */
  public void setArrowStyle(short arrowStyle) {
    this.arrowStyle = arrowStyle;
  }

  /** Whether routes bend at right angles (true) or run straight. */
  public boolean isSegmented() {
    return segmented;
  }

  public void setSegmented(boolean segmented) {
    this.segmented = segmented;
  }

  public void setDirected(boolean directed) {
    this.directed = directed;
  }

  /** The distance between edge labels and their routes. */
  public int getLabelDistance() {
    return labelDistance;
  }

  public void setLabelDistance(int labelDistance) {
    this.labelDistance = labelDistance;
  }
}
