package dalrarel.editor.move;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import dalrarel.graph.base.Node;
import dalrarel.graph.geom.Insets;
import dalrarel.graph.view.GraphCanvas;
import dalrarel.graph.view.ProviderContext;
import dalrarel.graph.view.hierarchy.FreezeState;

/**
 * The realizer of a table node: the node's box holding a tree of rows and a tree of columns. Rows
 * stack downwards below the column headers (the top padding) and span the table's width; columns
 * stack rightwards after the row headers (the left padding) and span its height. The header of a
 * row is its left inset, that of a column its top inset; nested rows and columns lie inside their
 * parent's insets. After a change of the structure the box fits it, unless the layout is suspended.
 * While the freeze state is locked, the structure and the sizes do not change.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class TableModel extends ProviderContext {
  /** A plain static flag that nothing sets. */
  public static int controlFlag;

  /** The size of a new row or column. */
  public static final double DEFAULT_SIZE = 50;

  // Holds the top-level rows and columns; nested ones hang off their parents.
  private final Table table = new Table();
  // Checked by every change of structure and by setSize; setInsets, setMinSize and setMovable go
  // through while locked.
  private final FreezeState freezeState = new FreezeState();
  // While true, fit leaves the box as it was set.
  private boolean layoutSuspended;

  /** Makes a table the realizer of a node of a view graph. */
  public TableModel(Node node) {
    // The node's owner must be a GraphCanvas or the cast throws.
    super(node);
    ((GraphCanvas) node.getOwner()).setRealizer(node, this);
  }

  public static TableModel forColumn(Column column) {
    return column.model();
  }

  public static TableModel forRow(Row row) {
    return row.model();
  }

  public static TableModel forColumnParent(ColumnParent parent) {
    // The parent must be a Table, Row or Column of some model; any other implementation throws
    // ClassCastException.
    return ((Part) parent).model();
  }

  public static TableModel forRowParent(RowParent parent) {
    return ((Part) parent).model();
  }

  public Table getTable() {
    return table;
  }

  public FreezeState getFreezeState() {
    return freezeState;
  }

  /** The depth of the column headers: the distance from the table's top to its first row. */
  public double getTopPadding() {
    // Nested headers add up and the deepest chain wins. Example: top insets 20 and 30, the second
    // holding one of 15, give 45.
    return headerDepth(table.columns);
  }

  public double getTopOffset() {
    return getTopPadding();
  }

  /** The width of the row headers: the distance from the table's left side to its first column. */
  public double getLeftPadding() {
    return headerDepth(table.rows);
  }

  public double getLeftOffset() {
    return getLeftPadding();
  }

  public boolean isLayoutSuspended() {
    return layoutSuspended;
  }

  public void setLayoutSuspended(boolean suspended) {
    layoutSuspended = suspended;
  }

  /** Sets the node's box, which then fits the rows and columns unless the layout is suspended. */
  @Override
  public void setBounds(double x, double y, double w, double h) {
    super.setBounds(x, y, w, h);
    fit();
  }

  private void fit() {
    if (!layoutSuspended) {
      // An empty list leaves that side as set; otherwise the box is the headers plus the top-level
      // sizes. Example: left padding 30, columns 50 and 80, width 160.
      double w = table.columns.isEmpty() ? getWidth() : getLeftPadding() + total(table.columns);
      double h = table.rows.isEmpty() ? getHeight() : getTopPadding() + total(table.rows);
      // The super call so fit does not call itself again.
      super.setBounds(getX(), getY(), w, h);
    }
  }

  private static double total(List<Band> bands) {
    double sum = 0;
    for (Band b : bands) {
      // Only the given list; nested bands are already counted in their parent's size.
      sum += b.size;
    }
    return sum;
  }

  private static double headerDepth(List<Band> bands) {
    double depth = 0;
    for (Band b : bands) {
      depth = Math.max(depth, b.header() + headerDepth(b.children));
    }
    return depth;
  }

  private static Band bandAt(List<Band> bands, double x, double y) {
    for (Band b : bands) {
      // The first band holding the point, then the deepest child of it that does too.
      if (b.getBounds().contains(x, y)) {
        Band inner = bandAt(b.children, x, y);
        return inner != null ? inner : b;
      }
    }
    return null;
  }

  private void checkOpen() {
    if (freezeState.isLocked()) {
      throw new IllegalStateException("the table is frozen");
    }
  }

  private List<Band> childList(Object parent, boolean rows) {
    // Anything that is not a Band stands for the table itself.
    return parent instanceof Band ? ((Band) parent).children : rows ? table.rows : table.columns;
  }

  /**
   * Puts a band under a parent at an index. A parent row or column grows by the band; when the
   * band is its only child, the band first widens to the parent's inner size.
   */
  private Band insertBand(Object parent, Band band, int order) {
    checkOpen();
    // An index outside 0..size throws before any size changes.
    childList(parent, band.row).add(order, band);
    band.parent = parent;
    if (parent instanceof Band) {
      Band p = (Band) parent;
      // The room for children between the parent's leading and trailing insets.
      double inner = p.size - p.lead() - p.trail();
      // Example: parent 100 with insets 10 and 10 has room 80. A first child of 50 widens to 80
      // and the parent stays 100; one of 120 grows it by 40. A later child grows it by its whole
      // size.
      if (p.children.size() == 1) {
        band.size = Math.max(band.size, inner);
        grow(p, band.size - inner);
      } else {
        grow(p, band.size);
      }
    }
    // Refits the box, which may have grown or gained headers.
    fit();
    return band;
  }

  /** Takes a band out; a parent with children left shrinks by it, an emptied one keeps its size. */
  private void removeBand(Band band) {
    // Read before parent changes, since siblings() depends on it.
    List<Band> siblings = band.siblings();
    siblings.remove(band);
    // Nothing here refits the box; moveTo follows with insertBand, which does.
    if (band.parent instanceof Band && !siblings.isEmpty()) {
      grow((Band) band.parent, -band.size);
    }
  }

  /** Changes the size of a band and of all its ancestors. */
  private static void grow(Band band, double delta) {
    // Stops at the table, which is not a Band; the table's box follows through fit.
    for (Object b = band; b instanceof Band; b = ((Band) b).parent) {
      ((Band) b).size += delta;
    }
  }

  /** Anything that holds rows. */
  public interface RowParent {
    Row getRow(int index);

    int getRowCount();

    /** Makes a row and puts it at the index among this parent's rows. */
    Row newRow(int order);
  }

  /** Anything that holds columns. */
  public interface ColumnParent {
    Column getColumn(int index);

    int getColumnCount();

    /** Makes a column and puts it at the index among this parent's columns. */
    Column newColumn(int order);
  }

  /** A part of this table. */
  abstract class Part {
    TableModel model() {
      return TableModel.this;
    }
  }

  /** The root of the row tree and of the column tree. */
  public class Table extends Part implements RowParent, ColumnParent {
    final List<Band> rows = new ArrayList<>();
    final List<Band> columns = new ArrayList<>();

    public Row getRow(int index) {
      return (Row) rows.get(index);
    }

    public int getRowCount() {
      return rows.size();
    }

    public Row newRow(int order) {
      return (Row) insertBand(this, new Row(), order);
    }

    /** The top-level rows. */
    public List getRows() {
      return rows;
    }

    /** The innermost row at a world point, or null. */
    public Row getRowAt(double x, double y) {
      return (Row) bandAt(rows, x, y);
    }

    public Column getColumn(int index) {
      return (Column) columns.get(index);
    }

    public int getColumnCount() {
      return columns.size();
    }

    public Column newColumn(int order) {
      return (Column) insertBand(this, new Column(), order);
    }

    /** The top-level columns. */
    public List getColumns() {
      return columns;
    }

    /** The innermost column at a world point, or null. */
    public Column getColumnAt(double x, double y) {
      return (Column) bandAt(columns, x, y);
    }
  }

  /** A row or a column; its size is its height or width. */
  abstract class Band extends Part {
    final boolean row;
    final List<Band> children = new ArrayList<>();
    Object parent;
    double size = DEFAULT_SIZE;
    double minSize;
    Insets insets;
    boolean movable = true;

    Band(boolean row) {
      this.row = row;
    }

    /** The inset before the children along the band. */
    double lead() {
      return insets == null ? 0 : row ? insets.top : insets.left;
    }

    double trail() {
      return insets == null ? 0 : row ? insets.bottom : insets.right;
    }

    /** The header: the inset before the children across the band. */
    double header() {
      return insets == null ? 0 : row ? insets.left : insets.top;
    }

    double footer() {
      return insets == null ? 0 : row ? insets.right : insets.bottom;
    }

    List<Band> siblings() {
      return childList(parent, row);
    }

    void moveTo(Object newParent) {
      checkOpen();
      removeBand(this);
      // checkOpen runs before removal, so a frozen table is left untouched; the band ends last.
      insertBand(newParent, this, childList(newParent, row).size());
    }

    /** The world bounds. */
    public Rectangle2D getBounds() {
      TableModel t = TableModel.this;
      double along;
      double across;
      double span;
      if (parent instanceof Band) {
        Band p = (Band) parent;
        Rectangle2D r = p.getBounds();
        // Children start after the parent's lead inset and header and span its breadth less header
        // and footer.
        along = (row ? r.getY() : r.getX()) + p.lead();
        across = (row ? r.getX() : r.getY()) + p.header();
        span = (row ? r.getWidth() : r.getHeight()) - p.header() - p.footer();
      } else {
        // Top-level bands start after the header padding and span the whole box across.
        along = row ? t.getY() + t.getTopPadding() : t.getX() + t.getLeftPadding();
        across = row ? t.getX() : t.getY();
        span = row ? t.getWidth() : t.getHeight();
      }
      // Offset by the sizes of earlier siblings. Example: siblings of 50 and 30 before it put it
      // 80 past the start.
      for (Band b : siblings()) {
        if (b == this) {
          break;
        }
        along += b.size;
      }
      return row ? new Rectangle2D.Double(across, along, span, size) : new Rectangle2D.Double(along, across, size, span);
    }

    public double getSize() {
      return size;
    }

    public void setSize(double size) {
      checkOpen();
      // Only this band changes; parents and the box keep their sizes and fit is not run.
      this.size = size;
    }

    public double getMinSize() {
      return minSize;
    }

    public void setMinSize(double minSize) {
      // Stored only; setSize does not enforce it.
      this.minSize = minSize;
    }

    /** The insets, or null when there are none. */
    public Insets getInsets() {
      return insets;
    }

    public void setInsets(Insets insets) {
      this.insets = insets;
      // New insets can change the header padding, so the box refits; band sizes stay.
      fit();
    }

    public boolean isMovable() {
      return movable;
    }

    public void setMovable(boolean movable) {
      this.movable = movable;
    }

    /** The index among the siblings. */
    public int getOrder() {
      return siblings().indexOf(this);
    }

    public void setOrder(int order) {
      checkOpen();
      List<Band> siblings = siblings();
      // Sizes do not change. After removal the valid range is 0..size-1; outside it throws with
      // the band already out of the list.
      siblings.remove(this);
      siblings.add(order, this);
    }

    public List getChildren() {
      return children;
    }
  }

  /** A row, which may hold rows. */
  public class Row extends Band implements RowParent {
    Row() {
      super(true);
    }

    public RowParent getRowParent() {
      // A row's parent is always the Table or a Row, both RowParents.
      return (RowParent) parent;
    }

    public RowParent getParent() {
      return getRowParent();
    }

    /** Moves this row to the end of another parent's rows. */
    public void setParent(RowParent parent) {
      // The parent must be a Table or Row of this kind; the row ends last there.
      moveTo(parent);
    }

    public int getRowIndex() {
      return getOrder();
    }

    public double getHeight() {
      return getSize();
    }

    public List getRows() {
      return getChildren();
    }

    public Row getRow(int index) {
      return (Row) children.get(index);
    }

    public int getRowCount() {
      return children.size();
    }

    public Row newRow(int order) {
      return (Row) insertBand(this, new Row(), order);
    }
  }

  /** A column, which may hold columns. */
  public class Column extends Band implements ColumnParent {
    Column() {
      super(false);
    }

    public ColumnParent getColumnParent() {
      return (ColumnParent) parent;
    }

    public ColumnParent getParent() {
      return getColumnParent();
    }

    /** Moves this column to the end of another parent's columns. */
    public void setParent(ColumnParent parent) {
      moveTo(parent);
    }

    public int getColumnIndex() {
      return getOrder();
    }

    public double getWidth() {
      return getSize();
    }

    public List getColumns() {
      return getChildren();
    }

    public Column getColumn(int index) {
      return (Column) children.get(index);
    }

    public int getColumnCount() {
      return children.size();
    }

    public Column newColumn(int order) {
      return (Column) insertBand(this, new Column(), order);
    }
  }
}
