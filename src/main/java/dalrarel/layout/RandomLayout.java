/*
 * Places nodes at random positions, bounded to the visible view area when a view exists, with a
 * fresh time-based seed for each run.
 */
package dalrarel.layout;

import dalrarel.core.layout.random.RandomGenerator;

/**
 * A extremely simple layout algorithm that arranges the nodes at
 * random places.
 */
public class RandomLayout extends LayoutAlgorithm {
  private RandomGenerator random = new RandomGenerator();

  public RandomLayout() {
    super("Random", "John Roe",
          "Produces a random node layout");
  }

  public void adjustToView() {
    if(getView() != null) {
      random.setBounds(
          getViewComponent().getVisibleRect());
    }
  }

  public void reset() {

  }

  public void doLayout() {
    // Reseeding from the clock gives each run a new arrangement.
    random.setSeed(System.currentTimeMillis());
    launchLayouter(random);
  }
}
