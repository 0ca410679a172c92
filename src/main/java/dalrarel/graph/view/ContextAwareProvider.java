package dalrarel.graph.view;

import dalrarel.graph.base.DataProvider;
import dalrarel.graph.base.Node;

/**
 * A realizer that wraps another one of the same node, provides a context value and looks up the
 * providers registered for its node on the node's graph.
 */
public class ContextAwareProvider extends ProviderContext {
  private final ProviderContext delegate;

  public ContextAwareProvider(ProviderContext delegate) {
    // Shares the wrapped realizer's node, so lookups go to that node's graph.
    super(delegate.getNode());
    this.delegate = delegate;
  }

  /** The value this provider stands for; here the realizer it wraps. */
  public Object getContextValue() {
    return delegate;
  }

  /** The value that the provider registered under key on the graph gives for this node, or null. */
  protected Object lookup(String key) {
    Node node = getNode();
    // A key with no provider on the graph gives null rather than throwing.
    DataProvider provider = node.getOwner().getDataProvider(key);
    return provider == null ? null : provider.get(node);
  }
}
