package dalrarel.core.option;

/** One named option with its value, its allowed values and whether it is enabled. */
public class OptionItem {
  private final String name;
  private Object value;
  private final Object[] choices;
  private final int min;
  private final int max;
  private boolean enabled = true;

  OptionItem(String name, Object value, Object[] choices, int min, int max) {
    this.name = name;
    this.choices = choices;
    this.min = min;
    this.max = max;
    // Choices and limits are assigned first, so a starting value goes through the same checks and
    // a bad one throws here.
    setValue(value);
  }

  public String getName() {
    return name;
  }

  public Object getValue() {
    return value;
  }

  /** Sets the value; a value outside the allowed ones is refused. */
  public void setValue(Object v) {
    // Membership is by equals; null passes only when it is among the choices.
    if (choices != null && !java.util.Arrays.asList(choices).contains(v)) {
      throw new IllegalArgumentException(name + ": " + v + " is not one of the choices");
    }
    // Only Integer values are range checked. Example: 5 with limits 0..3 throws.
    if (v instanceof Integer && ((Integer) v < min || (Integer) v > max)) {
      throw new IllegalArgumentException(name + ": " + v + " is outside " + min + ".." + max);
    }
    value = v;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
}
