package dalrarel.lib.util;

import java.util.Comparator;

import dalrarel.graph.base.DataProvider;

/** Comparators built from data providers. */
public final class Comparators {
  private Comparators() {
  }

  /** Compares two elements by the Comparable values the provider holds for them. */
  @SuppressWarnings({"rawtypes", "unchecked"})
  public static Comparator createComparator(final DataProvider provider) {
    // Values must be non-null and mutually Comparable, or the cast or compareTo throws.
    return (a, b) -> ((Comparable) provider.get(a)).compareTo(provider.get(b));
  }
}
