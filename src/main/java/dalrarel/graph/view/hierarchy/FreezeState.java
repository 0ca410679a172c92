package dalrarel.graph.view.hierarchy;

/** A lock on a table: while locked, its rows and columns do not change. */
public class FreezeState {
  /**
   * Unlocked until set.
   */
  private boolean locked;

  public boolean isLocked() {
    return locked;
  }

  public void setLocked(boolean locked) {
    this.locked = locked;
  }
}
