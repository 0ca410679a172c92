/*
 * Listener callback interface notified with a LayoutEvent whenever a layout changes.
 */
package dalrarel.layout;

import java.util.EventListener;

public interface LayoutListener extends EventListener {

  void layoutChanged(LayoutEvent event);
}
