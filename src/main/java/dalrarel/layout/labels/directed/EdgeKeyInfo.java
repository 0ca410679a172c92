package dalrarel.layout.labels.directed;

import java.util.Objects;

/** The style of one end of an edge, for the directed edge router; equal by its five fields. */
public class EdgeKeyInfo {
  /** Key of the edge provider with the style of each edge's source end. */
  public static final Object SOURCE_INFO_DPKEY = "#SOURCE_INFO_DPKEY";
  /** Key of the edge provider with the style of each edge's target end. */
  public static final Object TARGET_INFO_DPKEY = "#TARGET_INFO_DPKEY";

  private final short style1;
  private final short style2;
  private final short style3;
  private final boolean targetSide;
  private final short last;

  /**
   * @param style1     1 for a directed edge, 0 otherwise
   * @param style2     1 when the end is routed with its edge group, 2 when on its own
   * @param style3     2 when the end has an arrow, 1 when not
   * @param targetSide whether the group sits at the target end
   * @param last       the last style value
   */
  public EdgeKeyInfo(short style1, short style2, short style3, boolean targetSide, short last) {
    this.style1 = style1;
    this.style2 = style2;
    this.style3 = style3;
    this.targetSide = targetSide;
    this.last = last;
  }

  public short getStyle1() {
    return style1;
  }

  public short getStyle2() {
    return style2;
  }

  public short getStyle3() {
    return style3;
  }

  /** Whether the end is routed with its edge group. */
  public boolean isRouted() {
    // Only 1 counts; 2 and any other value mean not routed.
    return style2 == 1;
  }

  /** Whether the end has an arrow. */
  public boolean hasArrow() {
    // Only 2 counts; 1 and any other value mean no arrow.
    return style3 == 2;
  }

  @Override
  public boolean equals(Object o) {
    // instanceof also returns false for null and admits subclasses.
    if (!(o instanceof EdgeKeyInfo)) {
      return false;
    }
    EdgeKeyInfo k = (EdgeKeyInfo) o;
    // All five fields count, so ends that differ only in side or last value are different keys.
    return style1 == k.style1 && style2 == k.style2 && style3 == k.style3 && targetSide == k.targetSide
        && last == k.last;
  }

  @Override
  public int hashCode() {
    // Hashes exactly the fields equals compares, so equal keys hash alike.
    return Objects.hash(style1, style2, style3, targetSide, last);
  }
}
