package dalrarel.layout.cost;

import dalrarel.graph.base.EdgePath;
import layout.LayoutGraph;

/**
 * An abstract class representing one entity of the optimization problem.
 */
abstract class LayoutItem
{

  /**
   * Constant indicating a node item.
   */
  public static final int KIND_NODE = 0;

  /**
   * Constant indicating an edge item.
   */
  public static final int KIND_EDGE = 1;

  /**
   * A list of possible label placements associated with this item.
   */
  protected EdgePath items;

  /**
   * The kind of the item.
   * @see #KIND_EDGE
   * @see #KIND_NODE
   */
  protected int   kind;

  /**
   * Flag indicating whether this item is to be processed
   * during optimization.
   */
  private boolean  selected;

  /**
   * The unique index of this item.
   */
  private int     index;

  /**
   * Creates a new item with a given <code>index</code>.
   * @param index     the index of the item.
   */
  public LayoutItem(int index)
  {
    // The index is fixed at construction and only exposed through getIndex.
    this.index = index;
    // Items start unselected, so layout() produces full candidate lists until setSelected(true) is
    // called.
    selected = false;
  }

  /**
   * Gets the current index for this item.
   * @return the index for this item.
   */
  public int getIndex()
  {
    return index;
  }

  /**
   * Gets a list of possible positions for this object.
   * @return a list of possible positions for this object.
   */
  public EdgePath getItems()
  {
    // Returns the list that layout() or setItems stored, not a copy; it is null before either
    // runs.
    return items;
  }

  /**
   * Gets the selection status of this item.
   * @return whether this item is selected. If so, it will be considered
   *         during layout.
   * @see #setSelected(boolean)
   */
  public boolean isSelected()
  {
    return selected;
  }

  /**
   * Sets the selection status for this item.
   * @param selected whether this item will be considered during
   * layout.
   * @see #isSelected()
   */
  public void setSelected(boolean selected)
  {
    this.selected = selected;
  }

  /**
   * Sets a list of possible positions for this object.
   * @param items a list of possible positions for this object.
   */
  void setItems(EdgePath items)
  {
    // Replaces the candidate list directly, without going through layout().
    this.items = items;
  }

  /**
   * Compute the possible layout representations for this <code>LayoutItem</code>.
   * @param graph the graph containing this item.
   */
  public abstract void layout(LayoutGraph graph);

  /**
   * Apply the placement of this <code>LayoutItem</code> to the underlying
   * graph.
   */
  public abstract void apply();

}
