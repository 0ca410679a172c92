/*
 * Holds the state that node and edge labels share. The box starts empty at the origin. The model
 * parameter stays null until a subclass constructor or a setter sets it. Each alias getter or
 * setter forwards to one of the pairs below.
 */
package layout;

import dalrarel.core.geom.Rectangle2;

/** A label: its current box and the parameter of its model that places it. */
public abstract class LabelContext {
  /**
   * setBox stores the reference it is given and getBox returns that same object, without copying
   * it.
   */
  private Rectangle2 box = new Rectangle2(0, 0, 0, 0);
  private Object position;

  public Rectangle2 getBox() {
    return box;
  }

  public Rectangle2 getSize() {
    return getBox();
  }

  public void setBox(Rectangle2 box) {
    this.box = box;
  }

  public Object getPosition() {
    return position;
  }

  public Object getModelParameter() {
    return getPosition();
  }

  public void setPosition(Object position) {
    this.position = position;
  }

  public void setModelParameter(Object position) {
    setPosition(position);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + box + " at " + position;
  }
}
