/*
 * Drives a TableResizeMode installed on the fixture's view with synthetic mouse events, then
 * checks the table model and the painted image. Each test sends press, drag and release through
 * view.dispatchEvent, so the mode sees them in the order of a real gesture. It then reads row and
 * column order, nesting, or node and bend positions from the fixture. The pixel helper paints the
 * whole view off screen, so a test can see what is drawn at a point during or after a gesture.
 */
package dalrarel.editor.move;

import static java.awt.event.MouseEvent.MOUSE_DRAGGED;
import static java.awt.event.MouseEvent.MOUSE_MOVED;
import static java.awt.event.MouseEvent.MOUSE_PRESSED;
import static java.awt.event.MouseEvent.MOUSE_RELEASED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class TableResizeModeTest extends TableFixture {
  /**
   * RGB colour the tests expect under the drop marker, compared with the low 24 bits that pixel
   * returns.
   */
  private static final int MARKER = 0x005ac8;
  private final TableResizeMode mode = new TableResizeMode();

  /**
   * The 200 x 300 size matches the image that pixel paints into; the mode is installed and given
   * the model before any test dispatches events.
   */
  public TableResizeModeTest() {
    view.setSize(200, 300);
    view.setMode(mode);
    mode.setRealizer(model);
  }

  private void mouse(int id, int x, int y) {
    // Only press and release name BUTTON1 as the changing button, while press and drag carry
    // BUTTON1_DOWN_MASK, as AWT reports a left-button gesture; move events carry neither.
    int button = id == MOUSE_PRESSED || id == MOUSE_RELEASED ? MouseEvent.BUTTON1 : MouseEvent.NOBUTTON;
    int down = id == MOUSE_PRESSED || id == MOUSE_DRAGGED ? InputEvent.BUTTON1_DOWN_MASK : 0;
    view.dispatchEvent(new MouseEvent(view, id, 0, down, x, y, 1, false, button));
  }

  private void drag(int x0, int y0, int x1, int y1) {
    mouse(MOUSE_PRESSED, x0, y0);
    mouse(MOUSE_DRAGGED, x1, y1);
    mouse(MOUSE_RELEASED, x1, y1);
  }

  private int pixel(int x, int y) {
    BufferedImage image = new BufferedImage(200, 300, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    view.paint(g);
    g.dispose();
    // Masks off the alpha byte so the value compares directly with MARKER and with 0 for black.
    return image.getRGB(x, y) & 0xffffff;
  }

  @Test
  public void aDragMovesTheRowThroughTheEditorWithAMarker() {
    // x 5 lies in the 20 wide row header and y 35 in r0 (y 10..60); the drop at y 150 lands in r2,
    // so r0 becomes row 2 and a moves with it from y 35 to 135, while b moves up with r1 from y 85
    // to 35.
    mouse(MOUSE_MOVED, 5, 35);
    assertEquals(Cursor.MOVE_CURSOR, view.getCursor().getType());
    mouse(MOUSE_PRESSED, 5, 35);
    mouse(MOUSE_DRAGGED, 5, 150);
    assertEquals(MARKER, pixel(10, 130));
    mouse(MOUSE_RELEASED, 5, 150);
    assertNotEquals(MARKER, pixel(10, 130));
    assertSame(r0, table.getRow(2));
    assertEquals("45,135 95,35", at(a) + " " + at(b));
  }

  @Test
  public void freeModeTakesOnlyMovableRowsAndFixedModeAll() {
    // r1 is grabbed at y 85 and dropped at y 15 inside r0; in the default mode the unmovable r1
    // stays at index 1, and in MODE_FIXED it moves to index 0.
    r1.setMovable(false);
    drag(5, 85, 5, 15);
    assertSame(r1, table.getRow(1));
    mode.setResizeMode(TableResizeMode.MODE_FIXED);
    drag(5, 85, 5, 15);
    assertSame(r1, table.getRow(0));
  }

  @Test
  public void dropsInsideARowOrColumnNest() {
    // The drop at (60, 135) falls inside the body of r2, and the column drag from c0's header at
    // (45, 5) ends inside c1, so each dragged band nests under the one it lands in.
    drag(5, 35, 60, 135);
    assertSame(r2, r0.getRowParent());
    drag(45, 5, 95, 100);
    assertSame(c1, c0.getColumnParent());
  }

  @Test
  public void limitsKeepDropsAmongTheSiblings() {
    // With a limit of 1, the same two drags as in dropsInsideARowOrColumnNest reorder instead of
    // nesting: r0 ends at index 2 and c0 at index 1.
    mode.setRowLimit(1);
    mode.setColumnLimit(1);
    drag(5, 35, 60, 135);
    assertSame(r0, table.getRow(2));
    drag(45, 5, 95, 100);
    assertSame(c0, table.getColumn(1));
  }

  @Test
  public void theTableNodeShowsItsBandLinesUnderTheEdgesBetweenItsCells() {
    // Each point lies on a boundary between bands, x 70 between c0 and c1 or y 60 between r0 and
    // r1; (70, 35) and (70, 85) also lie on the segments from a to ab's bend and from b to bc's
    // bend, and all four are expected to be black.
    assertEquals(0, pixel(70, 35));
    assertEquals(0, pixel(70, 85));
    assertEquals(0, pixel(110, 60));
    assertEquals(0, pixel(70, 135));
  }
}
