package dalrarel.core.option;

import java.util.ArrayList;
import java.util.HashMap;

/** A group of options with attributes such as its title. */
public class OptionGroup {
  private final HashMap<String, Object> attributes = new HashMap<>();
  private final ArrayList<OptionItem> items = new ArrayList<>();

  public void setAttribute(String name, Object value) {
    // A later value for the same name replaces the earlier one.
    attributes.put(name, value);
  }

  public void addItem(OptionItem item) {
    // Items keep the order added; the same item may be added twice.
    items.add(item);
  }
}
