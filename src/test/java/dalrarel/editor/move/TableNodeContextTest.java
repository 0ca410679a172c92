/*
 * Checks that a TableNodeEditor built on the fixture's model reports the fixture's view as its
 * context value.
 */
package dalrarel.editor.move;

import static org.junit.Assert.assertSame;

import org.junit.Test;

public class TableNodeContextTest extends TableFixture {
  @Test
  public void theEditorReadsTheContextTheViewRegisteredForTheTableNode() {
    assertSame(view, new TableNodeEditor(model).getContextValue());
  }
}
