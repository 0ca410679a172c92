package dalrarel.graph.util;

/** A first-in first-out queue backed by a growing ring array. */
public class ArrayQueue {
  private Object[] items;
  private int head;
  private int size;

  public ArrayQueue(int capacity) {
    // A capacity of 0 or less becomes 1, so doubling always grows the array.
    items = new Object[Math.max(1, capacity)];
  }

  public void add(Object item) {
    if (size == items.length) {
      Object[] grown = new Object[items.length * 2];
      for (int i = 0; i < size; i++) {
        // Copies the items in queue order, so the oldest lands at index 0 and head can reset.
        grown[i] = items[(head + i) % items.length];
      }
      items = grown;
      head = 0;
    }
    items[(head + size++) % items.length] = item;
  }

  /** Removes and returns the oldest item. */
  public Object remove() {
    Object item = items[head];
    items[head] = null;
    head = (head + 1) % items.length;
    size--;
    return item;
  }

  public boolean isEmpty() {
    return size == 0;
  }
}
