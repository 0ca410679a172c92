package dalrarel.core.util;

import dalrarel.core.base.DataMap;

/** A map that holds nothing: reads give null, false or 0 and writes are dropped. */
public class DataMapAdapter implements DataMap {
  /**
   * Subclasses override just the reads they need; every other read stays empty.
   */
  public DataMapAdapter() {
  }

  public Object get(Object key) {
    return null;
  }

  public boolean getBool(Object key) {
    return false;
  }

  public double getDouble(Object key) {
    return 0;
  }

  public int getInt(Object key) {
    return 0;
  }

  /**
   * Writes are dropped, so a later get still gives null.
   */
  public void set(Object key, Object value) {
  }

  public void setBool(Object key, boolean value) {
  }

  public void setDouble(Object key, double value) {
  }

  public void setInt(Object key, int value) {
  }
}
