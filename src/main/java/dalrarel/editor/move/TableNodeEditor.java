package dalrarel.editor.move;

/** The editor of one table node; it reads the table node painter's context through its provider. */
public class TableNodeEditor {
  private final TableNodeContext context;

  public TableNodeEditor(TableModel table) {
    // The context gets this editor and the table once, here.
    context = new TableNodeContext(this, table);
  }

  /** The value of the painter context registered for the table node: the view that paints it. */
  public Object getContextValue() {
    // Read through the context on each call.
    return context.getContextValue();
  }
}
