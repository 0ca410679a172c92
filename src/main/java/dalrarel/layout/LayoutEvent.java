package dalrarel.layout;

import java.util.EventObject;

/** Tells that a layout module changed the layout of its graph; the source is the module. */
public class LayoutEvent extends EventObject {
  /**
   * EventObject rejects a null source, so every event needs its module.
   */
  public LayoutEvent(LayoutAlgorithm source) {
    super(source);
  }
}
