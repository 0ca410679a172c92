package dalrarel.graph.base;

/** Read access to a value per graph element; absent keys read as null, false, 0.0 or 0. */
public interface DataProvider {
  Object get(Object key);

  boolean getBool(Object key);

  double getDouble(Object key);

  int getInt(Object key);

  default Object getValue(Object key) {
    return get(key);
  }

  default boolean contains(Object key) {
    // contains, isMarked and test all read getBool, so an absent key gives false.
    return getBool(key);
  }

  default boolean isMarked(Object key) {
    return getBool(key);
  }

  default boolean test(Object key) {
    return getBool(key);
  }

  default int layerOf(Object key) {
    // Reads getInt, so an absent key gives layer 0.
    return getInt(key);
  }
}
