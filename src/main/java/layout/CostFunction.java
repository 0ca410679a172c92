package layout;

/** The cost of a label candidate; a cost function may add the cost of a parent function. */
public interface CostFunction {
  double cost(GraphEdge candidate);

  /**
   * Sets the function whose cost this one may add to its own.
   */
  void setParent(CostFunction parent);
}
