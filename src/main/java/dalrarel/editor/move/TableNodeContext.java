package dalrarel.editor.move;

import dalrarel.graph.view.ContextAwareProvider;
import dalrarel.graph.view.ProviderContext;

/**
 * Provider that returns the context value of the table node painter's context.
 */
class TableNodeContext extends ContextAwareProvider
{
  private final TableNodeEditor owner;

  TableNodeContext(TableNodeEditor owner, ProviderContext delegate)
  {
    super(delegate);
    this.owner = owner;
  }

  @Override
  public Object getContextValue()
  {
    // Reads the value from the provider registered under the painter's context key, which must be
    // a ContextAwareProvider.
    return ((ContextAwareProvider)lookup("y.view.tabular.TableNodePainter.CONTEXT")).getContextValue();
  }
}
