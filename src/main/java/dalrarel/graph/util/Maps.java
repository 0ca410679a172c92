/*
 * Builds node and edge maps of two kinds on one value-converting base. Index maps read and write a
 * caller-owned array through java.lang.reflect.Array at the key's index, so the array must cover
 * every index in use and a slot follows whatever element currently holds that index. Hashed maps
 * delegate to a backing java.util.Map and accept any key. The typed getters convert between
 * Boolean and Number, so a stored true reads as 1 and a nonzero number reads as true.
 */
package dalrarel.graph.util;

import java.lang.reflect.Array;
import java.util.Map;

import dalrarel.graph.base.Edge;
import dalrarel.graph.base.EdgeMap;
import dalrarel.graph.base.Node;
import dalrarel.graph.base.NodeMap;

/**
 * Map factories. Index maps keep their values in the caller's array at the element's index;
 * hashed maps keep them in a java.util.Map.
 */
public final class Maps {
  private Maps() {
  }

  public static NodeMap createIndexNodeMap(double[] values) {
    return new IndexMap(values);
  }

  public static NodeMap createIndexNodeMap(int[] values) {
    return new IndexMap(values);
  }

  public static NodeMap createIndexNodeMap(Object[] values) {
    return new IndexMap(values);
  }

  public static NodeMap createBooleanIndexNodeMap(boolean[] values) {
    return new IndexMap(values);
  }

  public static NodeMap createNodeMap(boolean[] values) {
    return createBooleanIndexNodeMap(values);
  }

  public static NodeMap create(boolean[] values) {
    return createBooleanIndexNodeMap(values);
  }

  public static EdgeMap createIndexEdgeMap(double[] values) {
    return new IndexMap(values);
  }

  public static EdgeMap createBooleanMap(boolean[] values) {
    return new IndexMap(values);
  }

  public static EdgeMap createEdgeMap(boolean[] values) {
    return createBooleanMap(values);
  }

  /** A map over the given backing map, for keys of any kind. */
  public static HashedMap createHashedMap(Map backing) {
    return new HashedMap(backing);
  }

  /** A map that converts stored values for the typed getters and setters. */
  public abstract static class ValueMap implements NodeMap, EdgeMap {
    public boolean getBool(Object key) {
      Object v = get(key);
      // A Boolean is returned as is, a Number is true when nonzero, and anything else, including
      // null for an unset key, is false.
      return v instanceof Boolean ? (Boolean) v : v instanceof Number && ((Number) v).doubleValue() != 0;
    }

    public double getDouble(Object key) {
      Object v = get(key);
      // Numbers convert directly, true becomes 1, and false, null or any other value becomes 0.
      return v instanceof Number ? ((Number) v).doubleValue() : v instanceof Boolean && (Boolean) v ? 1 : 0;
    }

    public int getInt(Object key) {
      Object v = get(key);
      return v instanceof Number ? ((Number) v).intValue() : v instanceof Boolean && (Boolean) v ? 1 : 0;
    }

    /**
     * Each typed setter boxes its value and hands it to set, so a hashed map stores a Boolean,
     * Double or Integer.
     */
    public void setBool(Object key, boolean value) {
      set(key, value);
    }

    public void setDouble(Object key, double value) {
      set(key, value);
    }

    public void setInt(Object key, int value) {
      set(key, value);
    }
  }

  /** A map over a java.util.Map. */
  public static class HashedMap extends ValueMap {
    private final Map backing;

    HashedMap(Map backing) {
      this.backing = backing;
    }

    /**
     * An unset key reads as null, which the typed getters turn into false or 0.
     */
    public Object get(Object key) {
      return backing.get(key);
    }

    @SuppressWarnings("unchecked")
    public void set(Object key, Object value) {
      backing.put(key, value);
    }
  }

  /** A map over an array, indexed by node or edge index. */
  static class IndexMap extends ValueMap {
    private final Object array;

    IndexMap(Object array) {
      this.array = array;
    }

    private static int index(Object key) {
      // Any key that is not a Node is cast to Edge, so a key of another type throws
      // ClassCastException.
      return key instanceof Node ? ((Node) key).index() : ((Edge) key).index();
    }

    public Object get(Object key) {
      // Array.get boxes primitives, so a double[] slot comes back as a Double; an index past the
      // array end throws ArrayIndexOutOfBoundsException.
      return Array.get(array, index(key));
    }

    public void set(Object key, Object value) {
      Array.set(array, index(key), value);
    }

    @Override
    public double getDouble(Object key) {
      // Array.getDouble cannot read a boolean[], so boolean arrays go through the base conversion
      // and give 1 or 0.
      return array instanceof boolean[] ? super.getDouble(key) : Array.getDouble(array, index(key));
    }

    @Override
    public int getInt(Object key) {
      // Only int arrays are read directly; a double[] goes through the base, which truncates, so
      // 2.7 reads as 2.
      return array instanceof int[] ? Array.getInt(array, index(key)) : super.getInt(key);
    }

    @Override
    public void setDouble(Object key, double value) {
      // Array.setDouble needs a double[] slot, since a double does not narrow to int or convert to
      // boolean.
      Array.setDouble(array, index(key), value);
    }

    @Override
    public void setInt(Object key, int value) {
      // Array.setInt widens into a double[] slot, so setInt(key, 3) on a double map stores 3.0.
      Array.setInt(array, index(key), value);
    }
  }
}
