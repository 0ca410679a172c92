package dalrarel.editor.move;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.List;

import dalrarel.graph.base.Node;
import dalrarel.graph.geom.Insets;
import dalrarel.graph.view.Feedback;
import dalrarel.graph.view.GraphCanvas;
import dalrarel.graph.view.MouseInputEvent;
import dalrarel.graph.view.PickQuery;
import dalrarel.editor.move.TableModel.Column;
import dalrarel.editor.move.TableModel.ColumnParent;
import dalrarel.editor.move.TableModel.Row;
import dalrarel.editor.move.TableModel.RowParent;
import dalrarel.editor.move.TableModel.Table;

/**
 * Interactive editor that moves rows and columns of a table.
 * <p>
 * This mode has an associated {@link #getSizeEditor() edit utility}
 * that applies the moves to the table.
 * </p>
 */
public class TableResizeMode extends Mode
{
  /**
   * Constant for the mode in which only rows and columns that are
   * marked as movable can be picked up.
   */
  public static final byte MODE_FREE  = 0x01;
  /**
   * Constant for the mode in which every row and column can be picked up.
   */
  public static final byte MODE_FIXED = 0x02;
  
  private Row activeRow;
  private Column activeColumn;
  private Drawables.FeedbackDrawable feedbackDrawable;
  private Drawables.FeedbackRealizer feedbackRealizer;

  private RowParent activeRowParent;
  private ColumnParent activeColumnParent;
  private RowParent targetRowParent;
  private ColumnParent targetColumnParent;

  private OrthogonalEdgeEditor sizeEditor = new OrthogonalEdgeEditor();

  private byte resizeMode;
  private boolean enabled;

  private int activeIndex;
  private int targetIndex;
  private int activeDepth;
  private int rowLimit = Integer.MAX_VALUE;
  private int columnLimit = Integer.MAX_VALUE;

  /**
   * Creates a new instance of TableResizeMode.
   */
  public TableResizeMode()
  {
    // Starts in MODE_FREE, so only rows and columns marked movable can be picked up until
    // setResizeMode(MODE_FIXED) is called.
    resizeMode = MODE_FREE;
    feedbackDrawable = new Drawables.FeedbackDrawable();
    enabled = true;
  }


  /**
   * Gets the edit utility of this move mode.
   * @return the object that applies the moves.
   */
  public OrthogonalEdgeEditor getSizeEditor()
  {
    return sizeEditor;
  }

  /**
   * Sets the edit utility of this move mode.
   * @param sizeEditor the object that applies the moves.
   */
  public void setSizeEditor(OrthogonalEdgeEditor sizeEditor)
  {
    this.sizeEditor = sizeEditor;
  }

  /**
   * Determines whether or not the specified location denotes a movable
   * row or column and remembers it.
   */
  public boolean selectAt(double x, double y)
  {
    // Both are cleared first so that a miss leaves no row or column selected. Callers such as
    // cursorFor and acceptsPress therefore also reset the selection.
    activeColumn = null;
    activeRow = null;
    if (view != null) {
      Node v = getHitNode(new PickQuery(view, x, y, true));
      if (v != null) {
        GraphCanvas g = view.getGraph2D();
        if (g != null) {
          // Only the node painted by this mode's own realizer is considered. Hits on any other
          // node are ignored.
          if (g.getRealizer(v) == realizer) {
            // Rows are tested before columns, so a point that lies in both a movable row and a
            // movable column picks the row.
            Row row = realizer.getTable().getRowAt(x, y);
            if (row != null && canResizeRow(row, x, y)) {
              activeRow = row;
              return true;
            }
            Column column = realizer.getTable().getColumnAt(x, y);
            if (column != null && canResizeColumn(column, x, y)) {
              activeColumn = column;
              return true;
            }
          }
        }
      }
    }
    return false;
  }

  /**
   * Called to check whether or not the specified column can be picked up.
   * @param column the column to move
   * @param x the x coordinate of the pointer, in world coordinates
   * @param y the y coordinate of the pointer, in world coordinates
   * @return <code>true</code> if the specified column can be picked up;
   * <code>false</code> otherwise
   */
  protected boolean canResizeColumn(Column column, double x, double y)
  {
    // MODE_FIXED accepts every column; otherwise the column must report itself movable. The hit
    // test is required in both modes.
    return (getResizeMode() == MODE_FIXED || column.isMovable()) &&
           isHit(column, x, y, getEnabled());
  }
  
  /**
   * Called to check whether or not the specified row can be picked up.
   * @param row the row to move
   * @param x the x coordinate of the pointer, in world coordinates
   * @param y the y coordinate of the pointer, in world coordinates
   * @return <code>true</code> if the specified row can be picked up; 
   * <code>false</code> otherwise
   */
  protected boolean canResizeRow(Row row, double x, double y)
  {
    return (getResizeMode() == MODE_FIXED || row.isMovable()) && 
           isHit(row, x, y, getEnabled());
  }

  /**
   * Initializes a move operation.
   * @param x the x-coordinate of the start position
   * @param y the y-coordinate of the start position
   */
  protected void startResize(double x, double y)
  {
    if (selectAt(x, y)) {
      if (activeColumn != null || activeRow != null) {

        // Reset before filling in the row or column branch, so values from an earlier drag of the
        // other kind do not remain.
        activeRowParent = null;
        activeColumnParent = null;
        activeIndex = -1;
        activeDepth = 0;

        Rectangle2D bounds = null;
        if (activeRow != null) {
          bounds = activeRow.getBounds();
          feedbackDrawable.setFeedback(createRowFeedback(activeRow,bounds));
          activeRowParent = activeRow.getRowParent();
          activeIndex = activeRow.getRowIndex();
          // Subtree depth of the picked row: 0 for a row without child rows. updateRowTarget adds
          // it to the target depth to enforce rowLimit.
          activeDepth = rowSubtreeDepth(activeRow);
        } else if (activeColumn != null) {
          bounds = activeColumn.getBounds();
          feedbackDrawable.setFeedback(createColumnFeedback(activeColumn,bounds));
          activeColumnParent = activeColumn.getColumnParent();
          activeIndex = activeColumn.getColumnIndex();
          activeDepth = columnSubtreeDepth(activeColumn);
        }

        // The feedback must be registered with the view here. cancelResize removes it only while a
        // feedback is set.
        view.addDrawable(feedbackDrawable);
        view.updateView(bounds);

        // The target starts equal to the source. A release without movement then sees the same
        // parent and index and changes nothing.
        targetRowParent = activeRowParent;
        targetColumnParent = activeColumnParent;
        targetIndex = activeIndex;
      }
    }
  }

  /**
   * Finishes the current move operation.
   * @param x the current x-coordinate
   * @param y the current y-coordinate
   */
  protected void continueResize(double x, double y)
  {
    if (activeRow != null) {
      updateRowTarget(x, y);

      // Reattaching and reordering run inside one beginChange/endChange pair so they form a single
      // change. The finally block closes the pair even if the editor throws.
      if (activeRowParent != targetRowParent) {
        view.getGraph2D().beginChange();
        try {
          sizeEditor.reattachVertical(activeRow, targetRowParent);
          sizeEditor.setVerticalOrder(activeRow, targetIndex);
        } finally {
          view.getGraph2D().endChange();
        }
        cancelResize();
        return;
      }

      // Same parent and same index means the row did not move, so the table is left untouched.
      if (activeIndex == targetIndex) {
        cancelResize();
        return;
      }

      sizeEditor.setVerticalOrder(activeRow, targetIndex);

      if (TableModel.controlFlag == 0) {
        cancelResize();
        return;
      }
    }

    if (activeColumn != null) {
      updateColumnTarget(x, y);

      // Same rule as for rows: a new parent needs a reattach plus an order, bracketed as one
      // change. Within the old parent only a changed index is applied.
      if (activeColumnParent != targetColumnParent) {
        view.getGraph2D().beginChange();
        try {
          sizeEditor.reattachHorizontal(activeColumn, targetColumnParent);
          sizeEditor.setHorizontalOrder(activeColumn, targetIndex);
        } finally {
          view.getGraph2D().endChange();
        }
      } else if (activeIndex != targetIndex) {
        sizeEditor.setHorizontalOrder(activeColumn, targetIndex);
      }
    }
    
    // Every path ends here or in an earlier cancelResize, so the feedback and cursor are always
    // reset after a release.
    cancelResize();
  }


    /**
     * Update the preview visual by setting the correct bounds on {@link Drawables.FeedbackDrawable}.
     * @param x the x-coordinate
     * @param y the y-coordinate
     */
  protected void updateFeedback(double x, double y)
  {
    // calculate the bounds of the insertion marker
    if (activeRow != null) {
      updateRowTarget(x,y);

      if (targetRowParent instanceof Table) {
        Table table = (Table)targetRowParent;
        // The marker anchors on the row at the target index, or on the last row when the index is
        // one past the end. Example: 3 rows, targetIndex 3 uses row 2 and moves the marker to its
        // bottom edge.
        Row otherRow = table.getRow(table.getRowCount() > targetIndex ? targetIndex : targetIndex - 1);
        Rectangle2D rd = otherRow.getBounds();

        // place the marker at the neighbouring row
        double rx = rd.getX();
        double ry = rd.getY();
        double rw = rd.getWidth();
        // The marker takes its x, y and width from the neighbouring row but the height of the row
        // being moved, which previews the space it will take.
        double rh = activeRow.getHeight();

        if (table.getRowCount() <= targetIndex) {
          // if we are a last element
          ry += rd.getHeight();
        }

        feedbackDrawable.setFeedback(createRowFeedback(activeRow,new Rectangle2D.Double(rx,ry,rw,rh)));
        if (TableModel.controlFlag == 0) {
          view.getGraph2D().updateViews();
          return;
        }
      }

      if (targetRowParent instanceof Row) {
        Row targetRow = (Row)targetRowParent;

        double rx, ry, rw, rh;

        computeBounds:
        {
          // An empty target row has no neighbour to anchor on, so the marker fills the row's inner
          // area. Example: height 40 with top inset 10 and bottom inset 5 gives 25.
          if (targetRow.getRows().isEmpty()) {
            // target row is empty, use row's insets
            Rectangle2D r = targetRow.getBounds();

            rx = r.getX();
            ry = r.getY();
            rw = r.getWidth();
            rh = r.getHeight();

            Insets insets = targetRow.getInsets();
            if (insets != null) {
              rx += insets.left;
              ry += insets.top;
              rw -= (insets.left + insets.right);
              rh -= (insets.top + insets.bottom);
            }

            // If the inner area is at least as tall as the moved row, it is used as is. Otherwise
            // the marker is stretched to the moved row's height.
            if (!(rh < activeRow.getHeight())) {
              break computeBounds;
            }
            // row height is too small; adapt.
            rh = activeRow.getHeight();
            if (TableModel.controlFlag == 0) {
              break computeBounds;
            }
          }
          // target row has one or more elements, we calculate the
          // size of the selection using cell boundaries
          Row otherRow = targetRow.getRow(targetRow.getRowCount() > targetIndex ? targetIndex : targetIndex - 1);
          Rectangle2D rd = otherRow.getBounds();

          // place the marker at the neighbouring row
          rx = rd.getX();
          rw = rd.getWidth();
          // use the moved row's height
          rh = activeRow.getHeight();
          ry = rd.getY();
          if (targetRow.getRowCount() <= targetIndex) {
            // if we are a last element
            ry += rd.getHeight();
          }
        }
        feedbackDrawable.setFeedback(createRowFeedback(activeRow,new Rectangle2D.Double(rx, ry, rw, rh)));
        if (TableModel.controlFlag == 0) {
          view.getGraph2D().updateViews();
          return;
        }
      } else {
        // Any other target parent gets no new marker; the previous feedback stays and only the
        // views are refreshed.
        view.getGraph2D().updateViews();
        return;
      }
    }

    if (activeColumn != null) {
      updateColumnTarget(x,y);

      if (targetColumnParent instanceof Table) {
        Table table = (Table)targetColumnParent;
        // Mirror of the row case: anchor on the column at the target index, or on the last column
        // and shift to its right edge when the index is one past the end.
        Column otherColumn = table.getColumn(table.getColumnCount() > targetIndex ? targetIndex : targetIndex - 1);
        Rectangle2D cd = otherColumn.getBounds();

        double cx = cd.getX();
        double cy = cd.getY();
        // The marker uses the moved column's width and the neighbour's height.
        double cw = activeColumn.getWidth();
        double ch = cd.getHeight();

        if (table.getColumnCount() <= targetIndex) {
          // if we are a last element
          cx += cd.getWidth();
        }

        feedbackDrawable.setFeedback(createColumnFeedback(activeColumn,new Rectangle2D.Double(cx, cy, cw, ch)));
        if (TableModel.controlFlag == 0) {
          view.getGraph2D().updateViews();
          return;
        }
      }

      if (targetColumnParent instanceof Column) {
        Column targetColumn = (Column)targetColumnParent;

        double cx, cy, cw, ch;

        computeBounds:
        {
          // An empty target column gets its inner area from the insets, widened to the moved
          // column's width when narrower.
          if (targetColumn.getColumns().isEmpty()) {
            // target column is empty, use column's insets
            Rectangle2D c = targetColumn.getBounds();

            cx = c.getX();
            cy = c.getY();
            cw = c.getWidth();
            ch = c.getHeight();

            Insets insets = targetColumn.getInsets();
            if (insets != null) {
              cx += insets.left;
              cy += insets.top;
              cw -= (insets.left + insets.right);
              ch -= (insets.top + insets.bottom);
            }

            if (!(cw < activeColumn.getWidth())) {
              break computeBounds;
            }
            // column width is too small; adapt.
            cw = activeColumn.getWidth();
            if (TableModel.controlFlag == 0) {
              break computeBounds;
            }
          }
          // target column has one or more elements, we calculate the
          // size of the selection using cell boundaries
          Column otherColumn = targetColumn.getColumn(targetColumn.getColumnCount() > targetIndex ? targetIndex : targetIndex - 1);
          Rectangle2D cd = otherColumn.getBounds();

          cx = cd.getX();
          cy = cd.getY();
          cw = activeColumn.getWidth();
          ch = cd.getHeight();

          if (targetColumn.getColumnCount() <= targetIndex) {
            // if we are a last element
            cx += cd.getWidth();
          }
        }

        feedbackDrawable.setFeedback(createColumnFeedback(activeColumn,new Rectangle2D.Double(cx, cy, cw, ch)));
      }
    }
    view.getGraph2D().updateViews();
  }

  private void updateRowTarget(double x, double y)
  {
    if (realizer != null) {
      Row row = realizer.getTable().getRowAt(x, y);
      // A row other than the moved one is only considered while there is room for nesting below
      // it: activeDepth + 1 must stay under rowLimit.
      if (row != null &&
          (row == activeRow ||
           activeDepth + 1 < rowLimit)) {
        int depth = rowDepth(row);

        // refine target row
        while (row != activeRow &&
               depth + activeDepth > rowLimit) {
          row = (Row)row.getRowParent();
          depth--;
          if (TableModel.controlFlag != 0) {
            break;
          }
        }

        Insets insets = row.getInsets();
        Rectangle2D r = row.getBounds();

        RowParent parent;
        int index;

        // Nest into the hovered row when the limit still allows one more level and the pointer is
        // past its left inset. Otherwise insert before it among its siblings.
        if (TableModel.controlFlag != 0 ||
            depth + activeDepth < rowLimit &&
            (insets == null ||
             x >= r.getX() + insets.left)) {
          index = 0;
          parent = row;

          // A pointer in the bottom inset appends at the end. In its own parent the moved row is
          // already counted, hence count - 1.
          if (TableModel.controlFlag == 0 && insets != null && y > r.getMaxY() - insets.bottom) {
            if (parent == activeRow.getRowParent()) {
              index = parent.getRowCount() - 1;
            } else {
              index = parent.getRowCount();
            }
          }
        } else {
          parent = row.getRowParent();
          index = row.getRowIndex();
        }

        // a target inside the subtree of the moved row is not allowed,
        // in that case the row keeps its original position
        RowParent target = parent;
        boolean insideMovedRow = false;

        // Walks from the chosen parent up to the table. Finding the moved row on that path means
        // the drop would land inside its own subtree.
        while (target instanceof Row) {
          if (target == activeRow) {
            insideMovedRow = true;
          }
          target = ((Row)target).getRowParent();
          if (TableModel.controlFlag != 0) {
            break;
          }
        }

        if (insideMovedRow && TableModel.controlFlag == 0) {
          targetRowParent = activeRowParent;
          targetIndex = activeIndex;
        } else {
          targetRowParent = parent;
          targetIndex = index;
        }
        if (TableModel.controlFlag == 0) {
          return;
        }
      }

      // Fallback when no row is under the pointer or nesting is not allowed. The pointer's y is
      // compared with the running bottom edges of the top-level rows, starting below the table's
      // top offset.
      double targetY = realizer.getY() + realizer.getTopOffset();
      Table t = realizer.getTable();
      if (y < targetY) {
        // row is above the first row
        targetRowParent = t;
        targetIndex = 0;
        if (TableModel.controlFlag == 0) {
          return;
        }
      }
      for (Row r : (List<Row>) t.getRows()) {
        targetY += r.getHeight();
        if (y < targetY) {
          // row is inside the table
          targetRowParent = t;
          targetIndex = r.getRowIndex();
          if (TableModel.controlFlag != 0) {
            return;
          } else {
            break;
          }
        }
      }

      if (y >= targetY) {
        // row is below the last row
        targetRowParent = t;
        // Past the last row the index is the end of the table. count - 1 is used when the row
        // already sits in the table, because it is counted there.
        targetIndex = (activeRowParent == t) ? t.getRowCount() - 1 : t.getRowCount();
      }
    }
  }

  private void updateColumnTarget(double x, double y)
  {
    if (realizer != null) {
      Column column = realizer.getTable().getColumnAt(x, y);
      if (column != null &&
          (column == activeColumn ||
           activeDepth + 1 < columnLimit)) {
        // Same limit handling as for rows, measured with columnLimit and the pointer's position
        // against the top and right insets.
        int depth = columnDepth(column);

        // refine target column
        while (column != activeColumn &&
               depth + activeDepth > columnLimit) {
          column = (Column)column.getColumnParent();
          depth--;
          if (TableModel.controlFlag != 0) {
            break;
          }
        }

        Insets insets = column.getInsets();
        Rectangle2D r = column.getBounds();

        ColumnParent parent;
        int index;

        if (TableModel.controlFlag != 0 ||
            depth + activeDepth < columnLimit &&
            (insets == null ||
             y >= r.getY() + insets.top)) {
          index = 0;
          parent = column;

          if (TableModel.controlFlag == 0 && insets != null && x > r.getMaxX() - insets.right) {
            if (parent == activeColumn.getColumnParent()) {
              index = parent.getColumnCount() - 1;
            } else {
              index = parent.getColumnCount();
            }
          }
        } else {
          parent = column.getColumnParent();
          index = column.getColumnIndex();
        }

        // a target inside the subtree of the moved column is not allowed,
        // in that case the column keeps its original position
        ColumnParent target = parent;
        boolean insideMovedColumn = false;
        while (target instanceof Column) {
          if (target == activeColumn) {
            insideMovedColumn = true;
          }
          target = ((Column)target).getColumnParent();
          if (TableModel.controlFlag != 0) {
            break;
          }
        }

        if (insideMovedColumn && TableModel.controlFlag == 0) {
          targetColumnParent = activeColumnParent;
          targetIndex = activeIndex;
        } else {
          targetColumnParent = parent;
          targetIndex = index;
        }
        if (TableModel.controlFlag == 0) {
          return;
        }
      }

      // Fallback for columns: the pointer's x is compared with the running right edges of the
      // top-level columns, starting after the left offset.
      double targetX = realizer.getX() + realizer.getLeftOffset();
      Table t = realizer.getTable();
      if (x < targetX) {
        // column is left of the first column
        targetColumnParent = t;
        targetIndex = 0;
        if (TableModel.controlFlag == 0) {
          return;
        }
      }
      for (Column c : (List<Column>) t.getColumns()) {
        targetX += c.getWidth();
        if (x < targetX) {
          // column is inside the table
          targetColumnParent = t;
          targetIndex = c.getColumnIndex();
          if (TableModel.controlFlag != 0) {
            return;
          } else {
            break;
          }
        }
      }

      if (x >= targetX) {
        // column is right of the last column
        targetColumnParent = t;
        targetIndex = (activeColumnParent == t) ? t.getColumnCount() - 1 : t.getColumnCount();
      }
    }
  }

  private int rowDepth(Row row)
  {
    // A row directly in the table has depth 1; each enclosing row adds 1.
    int depth = 1;
    RowParent parent = row.getRowParent();
    while (parent instanceof Row) {
      depth++;
      parent = ((Row)parent).getRowParent();
      if (TableModel.controlFlag != 0) {
        break;
      }
    }
    return depth;
  }

  private int columnDepth(Column column)
  {
    int depth = 1;
    ColumnParent parent = column.getColumnParent();
    while (parent instanceof Column) {
      depth++;
      parent = ((Column)parent).getColumnParent();
      if (TableModel.controlFlag != 0) {
        break;
      }
    }
    return depth;
  }

  private int rowSubtreeDepth(Row row)
  {
    // Returns 0 for a leaf and the longest chain of nested child rows otherwise. Example: a row
    // with a child that has a child gives 2.
    int height = 0;
    if (row.getRowCount() > 0) {
      List rows = row.getRows();
      for (int i = 0; i < rows.size(); i++) {
        int childHeight = rowSubtreeDepth((Row)rows.get(i)) + 1;
        if (TableModel.controlFlag != 0) {
          return childHeight;
        }
        if (childHeight > height) {
          height = childHeight;
        }
      }
    }
    return height;
  }

  private int columnSubtreeDepth(Column column)
  {
    int height = 0;
    if (column.getColumnCount() > 0) {
      List columns = column.getColumns();
      for (int i = 0; i < columns.size(); i++) {
        int childHeight = columnSubtreeDepth((Column)columns.get(i)) + 1;
        if (TableModel.controlFlag != 0) {
          return childHeight;
        }
        if (childHeight > height) {
          height = childHeight;
        }
      }
    }
    return height;
  }

  /**
   * Ends the active edit and removes the feedback.
   */
  @Override
  public void cancelResize()
  {
    // The drawable is removed only while a feedback is set, so calling this twice, or without a
    // started drag, does not remove it again.
    if (feedbackDrawable.getFeedback() != null) {
      feedbackDrawable.setFeedback(null);
      view.removeDrawable(feedbackDrawable);
    }
    view.setViewCursor(Cursor.getDefaultCursor());
    view.getGraph2D().updateViews();
    super.cancelResize();
  }

    /**
     * @return <code>Feedback</code> that is used for feedback in row mode.
     */
    protected Feedback createRowFeedback(final Row activeRow, final Rectangle2D bounds) {
        // One realizer is reused for every feedback. Each call reconfigures its orientation, inset
        // and frame.
        if(feedbackRealizer == null) {
            feedbackRealizer = new Drawables.FeedbackRealizer();
        }
        feedbackRealizer.setHorizontal(true);
        if (activeRow != null && activeRow.getInsets() != null) {
            // The inset is updated only when the row has insets; otherwise the value from an
            // earlier call stays.
            feedbackRealizer.setInset(activeRow.getInsets().left);
        }
        feedbackRealizer.setFrame(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
        return feedbackRealizer;
    }


    /**
     * @return <code>Feedback</code> that is used for the feedback in column mode.
     */
    protected Feedback createColumnFeedback(final Column activeColumn, final Rectangle2D bounds) {
        if(feedbackRealizer == null) {
            feedbackRealizer = new Drawables.FeedbackRealizer();
        }
        feedbackRealizer.setHorizontal(false);
        if (activeColumn != null && activeColumn.getInsets() != null) {
            feedbackRealizer.setInset(activeColumn.getInsets().top);
        }
        feedbackRealizer.setFrame(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
        return feedbackRealizer;
    }

    /**
   * Gets the row nesting limit.
   *
   * @return the row nesting limit
   */
  public int getRowLimit()
  {
    return rowLimit;
  }

  /**
   * Sets the row nesting limit. Values that are not positive are ignored.
   *
   * @param limit the row nesting limit
   */
  public void setRowLimit(int limit)
  {
    // The default Integer.MAX_VALUE means no nesting limit. Zero or negative values leave the
    // current limit unchanged.
    if (limit > 0) {
      rowLimit = limit;
    }
  }

  /**
   * Gets the column nesting limit.
   *
   * @return the column nesting limit
   */
  public int getColumnLimit()
  {
    return columnLimit;
  }

  /**
   * Sets the column nesting limit. Values that are not positive are ignored.
   *
   * @param limit the column nesting limit
   */
  public void setColumnLimit(int limit)
  {
    if (limit > 0) {
      columnLimit = limit;
    }
  }

  /**
   * Gets the current resize mode.
   *
   * @return the current resize mode.
   */
  public byte getResizeMode()
  {
    return resizeMode;
  }

  /**
   * Sets the current resize mode.
   * @param resizeMode the new resize mode.
   */
  public void setResizeMode(byte resizeMode)
  {
    // Only MODE_FIXED and MODE_FREE are accepted; any other value throws IllegalArgumentException
    // and leaves the mode unchanged.
    switch (resizeMode) {
      case MODE_FIXED:
      case MODE_FREE:
        this.resizeMode = resizeMode;
        if (TableModel.controlFlag == 0) {
          return;
        }
        // falls through
      default:
        throw new IllegalArgumentException();
    }
  }

  public boolean acceptsPress(MouseInputEvent event)
  {
    // selectAt also stores the hit row or column, which the following press then uses.
    return isEnabledFor(event) && selectAt(event.getX(), event.getY());
  }

  public void dispatchEvent(MouseInputEvent event)
  {
    // Press picks up a row or column, drag moves the marker, and release with the main button
    // applies the move.
    switch (event.getId()) {
    case MouseEvent.MOUSE_PRESSED:
      if (isMainButton(event)) {
        startResize(event.getX(), event.getY());
        if (TableModel.controlFlag != 0) {
          updateFeedback(event.getX(), event.getY());
          if (isMainButton(event)) {
            continueResize(event.getX(), event.getY());
          }
        }
      }
      break;
    case MouseEvent.MOUSE_DRAGGED:
      updateFeedback(event.getX(), event.getY());
      if (TableModel.controlFlag == 0) {
        break;
      }
      // falls through
    case MouseEvent.MOUSE_RELEASED:
      if (isMainButton(event)) {
        continueResize(event.getX(), event.getY());
      }
    }
  }

  public Cursor cursorFor(MouseInputEvent event)
  {
    if (selectAt(event.getX(), event.getY())) {
      // Returns null when no movable row or column is under the pointer.
      return Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
    }
    return null;
  }

  /**
   * Returns the flag that is passed on when testing whether a row or
   * column is hit.
   * @return the current flag
   */
  public boolean getEnabled()
  {
    return enabled;
  }

  /**
   * Sets the flag that is passed on when testing whether a row or
   * column is hit.
   * @param enabled the new flag
   */
  public void setEnabled(boolean enabled)
  {
    // Passed to isHit as its last argument when testing rows and columns.
    this.enabled = enabled;
  }
}
