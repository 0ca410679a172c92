package dalrarel.core.option;

/** Enables options only while another option holds a given value. */
public class ConditionalEnabler {
  private final OptionHandler handler;

  public ConditionalEnabler(OptionHandler handler) {
    this.handler = handler;
  }

  /** Keeps {@code target} enabled exactly while {@code source} equals {@code value}. */
  public void enableOnValue(String source, Object value, String target) {
    // Runs once when added and again after every set; a null value throws on the first run.
    handler.addListener(() -> handler.getItem(target).setEnabled(value.equals(handler.get(source))));
  }
}
