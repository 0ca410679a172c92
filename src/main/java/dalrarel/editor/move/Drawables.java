package dalrarel.editor.move;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import dalrarel.graph.view.Drawable;
import dalrarel.graph.view.Feedback;

/** The drawables that modes add to a view. */
public final class Drawables {
  private Drawables() {
  }

  /** A drawable that paints the current feedback, if any. */
  public static class FeedbackDrawable implements Drawable {
    private Feedback feedback;

    public Feedback getFeedback() {
      return feedback;
    }

    public void setFeedback(Feedback feedback) {
      this.feedback = feedback;
    }

    public void paint(Graphics2D g) {
      // With no feedback set, nothing is painted.
      if (feedback != null) {
        feedback.paint(g);
      }
    }
  }

  /**
   * An insertion marker for a row (horizontal) or a column: an outlined frame whose header strip,
   * the inset at the left of a row or the top of a column, is filled.
   */
  public static class FeedbackRealizer implements Feedback {
    static final Color COLOR = new Color(0, 90, 200);
    private boolean horizontal;
    private double inset;
    private final Rectangle2D frame = new Rectangle2D.Double();

    public void setHorizontal(boolean horizontal) {
      this.horizontal = horizontal;
    }

    public void setInset(double inset) {
      this.inset = inset;
    }

    public void setFrame(double x, double y, double w, double h) {
      frame.setFrame(x, y, w, h);
    }

    public void paint(Graphics2D g) {
      g.setColor(COLOR);
      // Outline first, then the header strip filled over it.
      g.draw(frame);
      // A row's header is a strip inset wide at its left over the full height; a column's is inset
      // high over the full width. Example: frame (0,0,200,40), inset 20, row: fill (0,0,20,40).
      g.fill(horizontal ? new Rectangle2D.Double(frame.getX(), frame.getY(), inset, frame.getHeight())
          : new Rectangle2D.Double(frame.getX(), frame.getY(), frame.getWidth(), inset));
    }
  }
}
