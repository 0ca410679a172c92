/*
 * Keeps options by name in the order they were added. The typed add methods build and register an
 * item, and a reused name replaces the earlier item. Every read or write of an unknown name throws
 * IllegalArgumentException.
 */
package dalrarel.core.option;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/** A titled set of named options whose values a caller sets before a module runs. */
public class OptionHandler {
  private final String title;
  private final LinkedHashMap<String, OptionItem> items = new LinkedHashMap<>();
  private final ArrayList<Runnable> listeners = new ArrayList<>();

  public OptionHandler(String title) {
    this.title = title;
  }

  private OptionItem add(OptionItem item) {
    items.put(item.getName(), item);
    return item;
  }

  /**
   * The full int range is passed, so the item's integer bounds check never refuses anything here.
   */
  public OptionItem addBool(String name, boolean value) {
    return add(new OptionItem(name, value, null, Integer.MIN_VALUE, Integer.MAX_VALUE));
  }

  public OptionItem addInt(String name, int value, int min, int max) {
    return add(new OptionItem(name, value, null, min, max));
  }

  public OptionItem addString(String name, String value) {
    return add(new OptionItem(name, value, null, Integer.MIN_VALUE, Integer.MAX_VALUE));
  }

  /** An option that takes one of the given values, starting at the given index. */
  public OptionItem addEnum(String name, Object[] values, int index) {
    // A bad index throws before anything is registered. The cloned array keeps later changes to
    // the caller's array out of the allowed choices.
    return add(new OptionItem(name, values[index], values.clone(), Integer.MIN_VALUE, Integer.MAX_VALUE));
  }

  public OptionItem getItem(String name) {
    OptionItem item = items.get(name);
    if (item == null) {
      throw new IllegalArgumentException("no option " + name);
    }
    return item;
  }

  public Object get(String name) {
    return getItem(name).getValue();
  }

  public boolean getBool(String name) {
    // The cast throws ClassCastException if the option holds a value of another type.
    return (Boolean) get(name);
  }

  public int getInt(String name) {
    return (Integer) get(name);
  }

  public String getString(String name) {
    Object v = get(name);
    return v == null ? null : v.toString();
  }

  public boolean isEnabled(String name) {
    return getItem(name).isEnabled();
  }

  /** Sets an option's value and tells the listeners. */
  public void set(String name, Object value) {
    // The item checks the value first, so a refused value throws before any listener runs. Every
    // listener runs on each change, whichever option changed.
    getItem(name).setValue(value);
    for (Runnable r : listeners) {
      r.run();
    }
  }

  void addListener(Runnable listener) {
    listeners.add(listener);
    // The listener runs once at once, so a rule such as enabling an option by another option's
    // value holds from registration onward.
    listener.run();
  }
}
