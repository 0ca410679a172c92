package dalrarel.graph.view;

/** A marker that a mode shows while dragging, such as an insertion preview. */
public interface Feedback extends Drawable {
}
