package dalrarel.layout.cost;

import dalrarel.core.base.EdgePath;
import dalrarel.core.base.Node;
import dalrarel.core.util.Log;
import dalrarel.core.layout.Label;
import dalrarel.core.layout.LabelModel;
import dalrarel.core.layout.LabelPlacement;
import layout.LayoutGraph;
import dalrarel.core.geom.Offset;

/**
 * A wrapper class for node labels.
 *
 */
class LabelItem
    extends LayoutItem
{

  /**
   * The wrapped label.
   */
  Label model;


  /**
   * Creates a new instance of <code>LabelItem</code>.
   * @param index the index of the label.
   * @param label the label to use.
   */
  public LabelItem(int index, Label label)
  {
  	super(index);
    // Node labels are tagged KIND_NODE for code that branches on kind.
    kind = KIND_NODE;
    model = label;
  }

  /**
   * Computes and sets the new label contents.
   * @param graph the graph containing this label.
   */
  public void layout(LayoutGraph graph)
  {
    LabelModel labelModel = model.getLabelModel();
    Object param = model.getModelParameter();
    Node current = graph.getNode(model);
    // A selected label gets one placement, built from its current parameter or the model's
    // default.
    if (isSelected())
    {

      if (labelModel != null)
      {
        // A missing parameter falls back to the model's default before the location is computed.
        if (param == null)
        {
          param = labelModel.getDefaultParameter();
        }
        Offset off = labelModel.computeLocation(model.getBox(),
            graph.
            getNodeLayout(current), param);
        LabelPlacement lp = new LabelPlacement(off, model.getBox(),
            param, model);
        this.items = new EdgePath();
        items.add(lp);
        if (!Constants.ENABLED)
        {
          return;
        }
      }
      Log.trace((Object) "Label Model null !");
      if (!Constants.ENABLED)
      {
        return;
      }

    }
    // Unselected labels get the model's full candidate list for the node layout.
    this.items = labelModel.getCandidates(model, graph.getNodeLayout(current));
  }

  /**
   * Applies the computed label layout.
   */
  public void apply()
  {
    // Writes the label model's default parameter back to the label.
    model.setModelParameter(model.getLabelModel().getDefaultParameter());
  }

  public String toString()
  {
    return model.toString();
  }
	
}
