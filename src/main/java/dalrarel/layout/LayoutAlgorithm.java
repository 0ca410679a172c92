package dalrarel.layout;

import java.util.ArrayList;

import javax.swing.JComponent;

import dalrarel.core.option.OptionHandler;
import dalrarel.graph.view.GraphCanvas;
import dalrarel.graph.view.GraphView;
import layout.ComponentLayouter;

/**
 * A layout module run on the graph of a view: it has a name, an author and a description, builds
 * its options once, and runs layouters on the view's graph.
 */
public abstract class LayoutAlgorithm {
  private final String name;
  private final String author;
  private final String description;
  private final ArrayList<LayoutListener> listeners = new ArrayList<>();
  private OptionHandler options;
  private GraphView view;

  protected LayoutAlgorithm(String name, String author, String description) {
    this.name = name;
    this.author = author;
    this.description = description;
  }

  public String getModuleName() {
    return name;
  }

  /** Builds the module's options; a module without options returns null. */
  protected OptionHandler createOptions() {
    return null;
  }

  /** The module's options, built once by {@link #createOptions()}. */
  public OptionHandler getOptionHandler() {
    // A null result is not kept, so a module without options calls createOptions again on every
    // request.
    if (options == null) {
      options = createOptions();
    }
    return options;
  }

  /** Runs the module with the options as they are set. */
  protected abstract void doLayout();

  /** Fits the module to the view before it runs; does nothing unless a module needs it. */
  public void adjustToView() {
  }

  /** The start a host calls: runs the module on the graph of the given view. */
  public void start(GraphView view) {
    // The view is set before options, adjustToView and doLayout run, so those can reach it through
    // getView and getGraph.
    this.view = view;
    getOptionHandler();
    adjustToView();
    doLayout();
  }

  public GraphView getView() {
    return view;
  }

  public JComponent getViewComponent() {
    return view;
  }

  /**
   * Throws before the first start, while no view is set.
   */
  public GraphCanvas getGraph() {
    return view.getGraph2D();
  }

  public void addLayoutListener(LayoutListener listener) {
    listeners.add(listener);
  }

  /** Runs a layouter on the view's graph, repaints the view and tells the listeners. */
  protected void launchLayouter(ComponentLayouter layouter) {
    // A layouter that cannot lay out the graph is skipped, but the view still repaints and the
    // listeners are still told.
    if (layouter.canLayout(getGraph())) {
      layouter.doLayout(getGraph());
    }
    view.repaint();
    for (LayoutListener l : listeners) {
      // Each listener gets its own event.
      l.layoutChanged(new LayoutEvent(this));
    }
  }

  @Override
  public String toString() {
    return name + " by " + author + ": " + description;
  }
}
