package dalrarel.layout;

/**
 * An arrow style of an edge, as bits: the low three bits are the arrow kind (1 at the source, 2 at
 * the target), bits 8, 16 and 32 its shape.
 */
public class EdgeStyle {
  /**
   * Stored as given; 0 until set.
   */
  private byte bits;

  public byte getBits() {
    return bits;
  }

  public void setBits(byte bits) {
    this.bits = bits;
  }
}
