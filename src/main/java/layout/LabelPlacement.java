package layout;

/** A node label, placed by its {@link LabelModel}. */
public class LabelPlacement extends LabelContext {
  private LabelModel model;

  /**
   * Without a model, getLabelModel returns null and the position stays null.
   */
  public LabelPlacement() {
  }

  public LabelPlacement(LabelModel model) {
    this.model = model;
    setPosition(model.getDefaultPosition());
  }

  public LabelModel getLabelModel() {
    return model;
  }

  public LabelModel getModel() {
    return getLabelModel();
  }
}
