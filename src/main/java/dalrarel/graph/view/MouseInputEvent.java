package dalrarel.graph.view;

import java.awt.event.MouseEvent;

/** A mouse event of a view, in world coordinates. */
public class MouseInputEvent {
  private final MouseEvent event;

  public MouseInputEvent(MouseEvent event) {
    this.event = event;
  }

  /** The AWT event id, such as MouseEvent.MOUSE_PRESSED. */
  public int getId() {
    return event.getID();
  }

  public double getX() {
    // World coordinates are the component's, so the event's values pass through unchanged.
    return event.getX();
  }

  public double getY() {
    return event.getY();
  }

  public MouseEvent getEvent() {
    return event;
  }
}
