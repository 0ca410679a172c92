package app.layout.tree;

import dalrarel.app.geom.Range;

/** How a {@link ChainLayouter} widens its root block before setting its bounds. */
public class Style {
  /** Pads the block by the given amount on both sides across the flow. */
  public static final Style DEFAULT = new Style();

  /** direction is the placer's flow in layout coordinates; the block is read in local ones. */
  public void apply(Block block, Geom.Point direction, double pad) {
    // For min 10, max 50 and pad 5 the bounds become [5, 55] with the centre unchanged.
    block.setBounds(new Range(block.getMin() - pad, block.getMax() + pad, block.getCenter()));
  }
}
