/*
 * Builds its options from a default OrthogonalEdgeRouter's settings. On layout, it runs a router
 * configured from those options through a StageRunner. A stage chain can run first: the router's
 * own layouter, a post-process stage when bends are used, and an edge-length stage. Routing can be
 * limited to selected edges by registering a selected-edges map for the run.
 */
package dalrarel.layout;

import dalrarel.core.base.DataMap;
import dalrarel.core.option.OptionGroup;
import dalrarel.core.option.OptionHandler;
import dalrarel.core.layout.LayoutSequence;
import dalrarel.core.layout.StageChain;
import layout.LayouterStage;
import dalrarel.core.layout.runner.StageRunner;
import dalrarel.core.layout.stage.EdgeLengthStage;
import dalrarel.core.layout.PostProcessStage;
import dalrarel.router.ortho.OrthogonalEdgeRouter;
import dalrarel.core.view.Selections;

/**
 * Runs an OrthogonalEdgeRouter configured from the options. When moving nodes is allowed, a stage
 * chain runs before it.
 */
public class OrganicEdgeRouter extends LayoutAlgorithm {
  private static final String ALGORITHM_NAME_KEY = "ORGANIC_EDGE_ROUTER";
  private static final String MIN_NODE_DISTANCE_OPTION = "MINIMAL_NODE_DISTANCE";
  private static final String USE_BENDS_OPTION = "USE_BENDS";
  private static final String ROUTE_ONLY_NECESSARY_OPTION = "ROUTE_ONLY_NECESSARY";
  private static final String SELECTION_ONLY_OPTION = "SELECTION_ONLY";
  private static final String MOVING_NODES_OPTION = "ALLOW_MOVING_NODES";
  private static final String OPTION_GROUP_KEY = "LAYOUT_OPTIONS";


  public OrganicEdgeRouter() {
    super(ALGORITHM_NAME_KEY, "Jane Doe",
          "Routes edges organically");
  }

  public OptionHandler createOptions() {
    // A throwaway router supplies the default values for the options.
    OrthogonalEdgeRouter router = new OrthogonalEdgeRouter();
    OptionHandler oh = new OptionHandler(getModuleName());
    OptionGroup group = new OptionGroup();
    group.setAttribute("OptionGroup.title", OPTION_GROUP_KEY);
    group.addItem(
        oh.addBool(SELECTION_ONLY_OPTION, false));
    group.addItem(
      oh.addInt(MIN_NODE_DISTANCE_OPTION,
                     (int) router.getMinNodeDistance(), 10, 300));
    group.addItem(
        oh.addBool(USE_BENDS_OPTION, router.isUseBends()));

    group.addItem(
        oh.addBool(ROUTE_ONLY_NECESSARY_OPTION,
                         !router.isRouteOnlyNecessary()));

    group.addItem(
      oh.addBool(MOVING_NODES_OPTION, false));

    return oh;
  }

  protected void doLayout() {
    OrthogonalEdgeRouter router = new OrthogonalEdgeRouter();
    OptionHandler oh = getOptionHandler();
    router.setMinNodeDistance(oh.getInt(MIN_NODE_DISTANCE_OPTION));
    router.setUseBends(oh.getBool(USE_BENDS_OPTION));
    router.setRouteOnlyNecessary(!oh.getBool(ROUTE_ONLY_NECESSARY_OPTION));
    // The edge length stage with 0.0 runs last in the chain, after the optional post-process
    // stage.
    EdgeLengthStage els = new EdgeLengthStage(0.0);
    LayouterStage lo = router.getLayouter();
    StageChain sc = new StageChain();
    sc.add(lo);
    if(router.isUseBends()) sc.add(new PostProcessStage());
     sc.add(els);

    LayoutSequence ss = new LayoutSequence();

    // The chain runs only when moving nodes is allowed, and always before the router.
    if(oh.getBool(MOVING_NODES_OPTION)) ss.append(sc);
    ss.append(router);
    StageRunner sr = new StageRunner(ss);
    if(oh.getBool(SELECTION_ONLY_OPTION)) {
      DataMap sm  = Selections.createSelectedEdgesMap(getGraph());
      // The map is registered only for this run and removed after it, so later layouts see no
      // selection restriction.
      getGraph().addDataProvider(OrthogonalEdgeRouter.SELECTED_EDGES_KEY, sm);
      launchLayouter(sr);
      getGraph().removeDataProvider(OrthogonalEdgeRouter.SELECTED_EDGES_KEY);
      // When LayoutFlags.FLAG is zero, the selection-only run is the only run; otherwise the
      // layouter runs again below without the selection map.
      if (LayoutFlags.FLAG == 0) {
        return;
      }
    }
    launchLayouter(sr);
  }
}
