package dalrarel.graph.util;

/** A debug log that writes one line per message to standard error. */
public final class Log {
  private Log() {
  }

  public static void log(String message) {
    // Messages are written with no level or filter.
    System.err.println(message);
  }

  public static void print(Object message) {
    log(String.valueOf(message));
  }

  public static void trace(Object message) {
    log(String.valueOf(message));
  }
}
