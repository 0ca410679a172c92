/*
 * Writes a value per key through four abstract setters; three default methods only forward to them
 * under other names.
 */
package dalrarel.lib.base;

/** Write access to a value per graph element. */
public interface DataAcceptor {
  void set(Object key, Object value);

  void setBool(Object key, boolean value);

  void setDouble(Object key, double value);

  void setInt(Object key, int value);

  /**
   * An implementation's override of set also changes what put does.
   */
  default void put(Object key, Object value) {
    set(key, value);
  }

  default void setMarked(Object key, boolean value) {
    setBool(key, value);
  }

  default void setLayer(Object key, int value) {
    setInt(key, value);
  }
}
