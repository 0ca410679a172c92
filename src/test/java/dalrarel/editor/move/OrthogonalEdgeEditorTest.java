/*
 * Tests OrthogonalEdgeEditor on the table built by TableFixture: nodes a, b and c, edges ab and
 * bc, rows r0 to r2, and columns c0 and c1. Each step compares the positions of all five items
 * through one string. Inserting, resizing, reordering and reattaching rows or columns must move
 * the affected nodes and bends, and the table's model size must grow with them. The editor works
 * while the freeze state is locked, whereas a direct size change on a locked row throws.
 */
package dalrarel.editor.move;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import dalrarel.editor.move.TableModel.Column;
import dalrarel.editor.move.TableModel.Row;
import dalrarel.graph.base.Edge;
import dalrarel.graph.base.Node;

public class OrthogonalEdgeEditorTest extends TableFixture {
  private final OrthogonalEdgeEditor editor = new OrthogonalEdgeEditor();

  /**
   * Lists the positions of the three nodes and then the two edges in a fixed order, so that one
   * string compares the whole layout.
   */
  private String all() {
    return at(a) + " " + at(b) + " " + at(c) + " " + at(ab) + " " + at(bc);
  }

  @Test
  public void insertAndResizeRowsMoveTheContentBelow() {
    model.getFreezeState().setLocked(true);
    // Inserting at index 1 pushes the content from row 1 downward by 50; b moves from 85 to 135.
    Row inserted = editor.insertVertical(table, 1);
    assertSame(inserted, table.getRow(1));
    assertEquals("45,35 95,135 45,185 95,35 45,135", all());
    assertEquals(210, model.getHeight(), 0);
    // Growing r0 to 80 with false moves only the content below r0, by 30. Growing it to 100 with
    // true moves everything by 20, including r0's own cell.
    assertTrue(editor.resizeVertical(r0, 80, false));
    assertEquals("45,35 95,165 45,215 95,35 45,165", all());
    assertTrue(editor.resizeVertical(r0, 100, true));
    assertEquals("45,55 95,185 45,235 95,55 45,185", all());
    assertEquals(260, model.getHeight(), 0);
    r2.setMinSize(40);
    // The minimum of 40 rejects 30, so the call returns false and neither r2 nor any position
    // changes.
    assertFalse(editor.resizeVertical(r2, 30, true));
    assertEquals(50, r2.getSize(), 0);
    assertEquals("45,55 95,185 45,235 95,55 45,185", all());
    assertTrue(model.getFreezeState().isLocked());
  }

  @Test(expected = IllegalStateException.class)
  public void aFrozenTableRefusesDirectChanges() {
    model.getFreezeState().setLocked(true);
    r0.setSize(70);
  }

  @Test
  public void reorderAndReattachRowsMoveTheirCells() {
    // Moving r2 to the top puts c at 35 and shifts a and b down by 50.
    editor.setVerticalOrder(r2, 0);
    assertEquals("45,85 95,135 45,35 95,85 45,135", all());
    editor.setVerticalOrder(r2, 2);
    // r0 goes into the empty r2: r1 closes the gap, and the row headers widen by 20.
    editor.reattachVertical(r0, r2);
    assertSame(r2, r0.getRowParent());
    assertEquals(40, model.getLeftPadding(), 0);
    assertEquals("65,85 115,35 65,85 115,85 65,35", all());
  }

  @Test
  public void aRowMovedBackIntoAnEmptyRowShiftsTheBendsBetweenOnce() {
    r0.setSize(30);
    // r2 goes into r0, which grows by 20: r1 and its bend move down by 20, once.
    editor.reattachVertical(r2, r0);
    assertEquals("65,35 115,105 65,55 115,35 65,105", all());
  }

  @Test
  public void withoutANodeResizingChangesOnlyTheModel() {
    // A model without a node still accepts both resizes and updates only its own height and width.
    TableModel bare = new TableModel(graph.createNode()) {
      @Override
      public Node getNode() {
        return null;
      }
    };
    assertTrue(editor.resizeVertical(bare.getTable().newRow(0), 80, true));
    assertTrue(editor.resizeHorizontal(bare.getTable().newColumn(0), 70, false));
    assertEquals(80, bare.getHeight(), 0);
    assertEquals(70, bare.getWidth(), 0);
  }

  @Test
  public void columnEditsMoveTheirCells() {
    // Inserting column 0 shifts every item right by 50, from 45 to 95.
    Column inserted = editor.insertHorizontal(table, 0);
    assertEquals("95,35 145,85 95,135 145,35 95,85", all());
    assertTrue(editor.resizeHorizontal(inserted, 30, true));
    assertEquals("75,35 125,85 75,135 125,35 75,85", all());
    // A negative width is refused.
    assertFalse(editor.resizeHorizontal(inserted, -1, false));
    editor.setHorizontalOrder(c1, 0);
    assertEquals("125,35 45,85 125,135 45,35 125,85", all());
    editor.reattachHorizontal(c0, inserted);
    assertSame(inserted, c0.getColumnParent());
    // The empty column grows to c0's width, and c0's cells move into it.
    assertEquals(50, inserted.getSize(), 0);
    assertEquals("95,35 45,85 95,135 45,35 95,85", all());
  }

  @Test
  public void withoutAutoRouteBendsOfEdgesLeavingTheMovedNodesStay() {
    Node outside = graph.createNode();
    groups.set(outside, null);
    Edge out = edge(c, outside, 45, 150);
    // With auto-route off, c moves down by 50 while out's bend stays at 150. With it on, the next
    // insert moves both c and the bend down by 50.
    editor.setAutoRoute(false);
    editor.insertVertical(table, 2);
    assertEquals("45,185 45,150", at(c) + " " + at(out));
    editor.setAutoRoute(true);
    editor.insertVertical(table, 2);
    assertEquals("45,235 45,200", at(c) + " " + at(out));
  }
}
