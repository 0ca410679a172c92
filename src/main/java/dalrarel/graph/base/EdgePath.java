package dalrarel.graph.base;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/** An ordered, doubly linked list of values with cells; it holds routes and other lists. */
public class EdgePath {
  /**
   * Cells link both ways; head and tail are null exactly when size is 0.
   */
  private BendNode head;
  private BendNode tail;
  private int size;

  public EdgePath() {
  }

  /** Appends a value. */
  public void add(Object value) {
    BendNode c = new BendNode(value);
    c.prev = tail;
    if (tail == null) {
      head = c;
    } else {
      tail.next = c;
    }
    tail = c;
    size++;
  }

  public void addFirst(Object value) {
    BendNode c = new BendNode(value);
    c.next = head;
    if (head == null) {
      tail = c;
    } else {
      head.prev = c;
    }
    head = c;
    size++;
  }

  /** Appends the other list's values. */
  public void addAll(EdgePath other) {
    for (BendNode c = other.head; c != null; c = c.next) {
      add(c.value);
    }
  }

  public void appendList(EdgePath other) {
    addAll(other);
  }

  public int size() {
    return size;
  }

  public boolean isEmpty() {
    return size == 0;
  }

  public void clear() {
    head = null;
    tail = null;
    size = 0;
  }

  /** The first value, null if empty. */
  public Object first() {
    return head == null ? null : head.value;
  }

  /** The last value, null if empty. */
  public Object last() {
    return tail == null ? null : tail.value;
  }

  public BendNode head() {
    return head;
  }

  public BendNode firstCell() {
    return head;
  }

  /** The position after the last cell. */
  public BendNode end() {
    // No cell follows the last one, so null serves as the end position and loops can run while c
    // != end().
    return null;
  }

  /** The i-th cell. */
  public BendNode get(int i) {
    // A negative i returns the head; an i of size or more returns null.
    BendNode c = head;
    for (int k = 0; k < i && c != null; k++) {
      c = c.next;
    }
    return c;
  }

  /** The cell after c; after the last cell comes the head again. */
  public BendNode next(BendNode c) {
    // The list is walked as a ring here, so a single cell is its own successor.
    return c.next == null ? head : c.next;
  }

  /** The cell before c; before the head comes the last cell. */
  public BendNode prev(BendNode c) {
    return c.prev == null ? tail : c.prev;
  }

  /** Removes a cell; the cell keeps its link to its old successor. */
  public void remove(BendNode c) {
    // The cell's own links stay as they were, so a caller can still step to c.next after removing
    // c. Size is decremented without checking that c belongs to this list.
    if (c.prev == null) {
      head = c.next;
    } else {
      c.prev.next = c.next;
    }
    if (c.next == null) {
      tail = c.prev;
    } else {
      c.next.prev = c.prev;
    }
    size--;
  }

  /** A cursor over the values in order. */
  public ElementCursor cursor() {
    return new ElementCursor() {
      private BendNode cell = head;

      public boolean hasNext() {
        return cell != null;
      }

      public Object current() {
        return cell == null ? null : cell.value;
      }

      public void next() {
        // Calling next after the last value fails with a NullPointerException.
        cell = cell.next;
      }
    };
  }

  public ElementCursor elementCursor() {
    return cursor();
  }

  /** Sorts the values in place, stably. */
  @SuppressWarnings("unchecked")
  public void sort(Comparator c) {
    ArrayList<Object> values = toList();
    // List.sort is stable, so equal values keep their relative order.
    values.sort(c);
    // Values are written back into the existing cells, so a kept cell reference now holds whatever
    // value was sorted into its position.
    setValues(values);
  }

  public void sortWith(Comparator c) {
    sort(c);
  }

  public void reverse() {
    ArrayList<Object> values = toList();
    Collections.reverse(values);
    setValues(values);
  }

  /** Puts the given values into the cells, in order. */
  private void setValues(ArrayList<Object> values) {
    int i = 0;
    for (BendNode cell = head; cell != null; cell = cell.next) {
      cell.value = values.get(i++);
    }
  }

  private ArrayList<Object> toList() {
    ArrayList<Object> values = new ArrayList<>();
    for (BendNode c = head; c != null; c = c.next) {
      values.add(c.value);
    }
    return values;
  }

  @Override
  public String toString() {
    return toList().toString();
  }
}
