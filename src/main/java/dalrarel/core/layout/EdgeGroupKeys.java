package dalrarel.core.layout;

/** The keys under which a graph holds the group ids of its edges. */
public final class EdgeGroupKeys {
  /** The group of an edge at its source. */
  public static final Object SOURCE_GROUP_KEY = "dalrarel.core.layout.EdgeGroupKeys.SOURCE_GROUP_KEY";
  /** The group of an edge at its target. */
  public static final Object TARGET_GROUP_KEY = "dalrarel.core.layout.EdgeGroupKeys.TARGET_GROUP_KEY";

  /**
   * Private, so the class only holds its two keys.
   */
  private EdgeGroupKeys() {
  }
}
