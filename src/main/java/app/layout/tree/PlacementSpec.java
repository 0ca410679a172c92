package app.layout.tree;

import java.util.ArrayList;
import java.util.List;

import dalrarel.app.geom.Range;
import dalrarel.core.geom.Rectangle2;
import dalrarel.graph.base.Edge;
import dalrarel.graph.base.Node;
import dalrarel.graph.geom.Offset;
import layout.EdgeRealizer;

/**
 * The placer of the label-aware layered tree layout. In its matrix's local coordinates a node's
 * children hang below it side by side, centred under it, their tops the gap below it and their
 * subtrees the horizontal spacing apart. The gap is the vertical spacing, with labeling grown by the
 * tallest label of the node's edges. The edges cross the gap at the label weight of its height, in
 * gap mode 1 at the label offset instead.
 */
public class PlacementSpec extends Geom {
  private double verticalSpacing = 40;
  private double horizontalSpacing = 20;
  private int gapMode;
  private double labelOffset = TreeLayouter.DEFAULT_OFFSET_RATIO;
  private double labelWeight = TreeLayouter.DEFAULT_SPACING_RATIO;
  private boolean labeling;

  /** Places in matrix; the layouter passes its placement bounds as both matrices. */
  public PlacementSpec(Matrix matrix, Matrix bounds) {
    super(matrix);
  }

  protected byte rank(Node node) {
    return 0;
  }

  protected Geometry.Polyline placeNode(Node root, byte level) {
    Block rblock = createBlock(root);
    double[] box = rblock.local();
    List<Block> blocks = new ArrayList<>();
    // Starts one spacing short so n children add n - 1 spacings: widths 30 and 50 with spacing 20
    // give 100.
    double width = -horizontalSpacing;
    double gapHeight = verticalSpacing;
    for (Edge e = root.firstOutEdge(); e != null; e = e.nextOutEdge()) {
      // Blocks are gathered in a first pass because the total width must be known before the first
      // child is placed; the second pass takes them back in the same edge order.
      Block b = blockOf(e.target());
      blocks.add(b);
      width += b.getMax() - b.getMin() + horizontalSpacing;
      EdgeRealizer[] labels = labeling ? graph.getRealizers(e) : null;
      for (int i = 0; labels != null && i < labels.length; i++) {
        Rectangle2 r = labels[i].getBox();
        // Label heights are measured in the block's local frame, where the sign may flip, hence
        // the absolute value.
        gapHeight = Math.max(gapHeight, verticalSpacing + Math.abs(rblock.toLocal(r.width, r.height).y));
      }
    }
    // For example, a bottom at 100, a gap of 40 and a weight of 0.5 put the crossing at 120.
    double cross = box[3] + gapHeight * (gapMode == 1 ? labelOffset : labelWeight);
    // Centres the row under root's own box, which was read before any child was merged.
    double x = (box[0] + box[2] - width) / 2;
    int i = 0;
    for (Edge e = root.firstOutEdge(); e != null; e = e.nextOutEdge()) {
      Block b = blocks.get(i++);
      b.alignLeft(new Range(x));
      b.alignTop(new Range(box[3] + gapHeight));
      b.clear();
      // Read after alignLeft, so the next child starts one spacing past this one's placed edge.
      x = b.getMax() + horizontalSpacing;
      Routing.Connector c = createConnector(e, b);
      // Keeps the source's position across and moves the anchor down to the crossing; start 1 then
      // runs the first leg along it.
      c.setAnchor(new Routing.Anchor(new Offset(c.getAnchor().getPosition(), cross)));
      c.setStart(1);
      c.commit();
      rblock.merge(b);
    }
    return rblock;
  }

  public void setVerticalSpacing(double verticalSpacing) {
    this.verticalSpacing = verticalSpacing;
  }

  public void setHorizontalSpacing(double horizontalSpacing) {
    this.horizontalSpacing = horizontalSpacing;
  }

  public void setGapMode(int gapMode) {
    this.gapMode = gapMode;
  }

  public void setLabelOffset(double labelOffset) {
    this.labelOffset = labelOffset;
  }

  public void setLabelWeight(double labelWeight) {
    this.labelWeight = labelWeight;
  }

  /** Whether the gap below a node holds the labels of its edges. */
  public void setLabeling(boolean labeling) {
    this.labeling = labeling;
  }
}
