package dalrarel.graph.base;

/** Thrown when a graph does not meet an algorithm's precondition. */
public class GraphException extends RuntimeException {
  /**
   * Unchecked, so callers need not declare it.
   */
  public GraphException(String message) {
    super(message);
  }
}
