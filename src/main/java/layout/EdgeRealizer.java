package layout;

/** An edge label, placed by its edge-label model. */
public class EdgeRealizer extends LabelContext {
  private final EdgeRouter model;
  private final int preferredPlacement;

  /** A label with its model and its preferred placement: 1 source, 2 target, 4 middle. */
  public EdgeRealizer(EdgeRouter model, int preferredPlacement) {
    this.model = model;
    this.preferredPlacement = preferredPlacement;
    // Starts at the model's default parameter; a null model throws here.
    setPosition(model.getDefaultParameter());
  }

  public EdgeRouter getLabelModel() {
    return model;
  }

  public EdgeRouter getRouter() {
    return getLabelModel();
  }

  public int getPreferredPlacement() {
    // Keeps the low three bits only: 13 reads as 5, which is source and middle.
    return preferredPlacement & 0x07;
  }
}
