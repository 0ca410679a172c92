package dalrarel.layout.cost;

import dalrarel.graph.base.EdgePath;
import dalrarel.graph.base.Node;
import dalrarel.graph.util.Log;
import layout.LabelPlacement;
import layout.LabelModel;
import layout.GraphEdge;
import layout.LayoutGraph;
import dalrarel.graph.geom.Offset;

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
  LabelPlacement label;


  /**
   * Creates a new instance of <code>LabelItem</code>.
   * @param index the index of the label.
   * @param label the label to use.
   */
  public LabelItem(int index, LabelPlacement label)
  {
  	super(index);
    // Node labels are tagged KIND_NODE for code that branches on kind.
    kind = KIND_NODE;
    this.label = label;
  }

  /**
   * Computes and sets the new label contents.
   * @param graph the graph containing this label.
   */
  public void layout(LayoutGraph graph)
  {
    LabelModel labelModel = label.getLabelModel();
    Object param = label.getModelParameter();
    Node current = graph.getNode(label);
    // A selected label gets one placement, built from its current parameter or the model's
    // default. A label without a model, selected or not, gets none.
    if (isSelected() || labelModel == null)
    {

      if (labelModel != null)
      {
        // A missing parameter falls back to the model's default before the location is computed.
        if (param == null)
        {
          param = labelModel.getDefaultParameter();
        }
        Offset off = labelModel.computeLocation(label.getBox(),
            graph.
            getNodeLayout(current), param);
        GraphEdge lp = new GraphEdge(off, label.getBox(),
            param, label);
        this.items = new EdgePath();
        items.add(lp);
        if (!Constants.ENABLED)
        {
          return;
        }
      }
      Log.trace("Label Model null !");
      if (!Constants.ENABLED)
      {
        return;
      }

    }
    // Unselected labels get the model's full candidate list for the node layout.
    this.items = labelModel.getCandidates(label, graph.getNodeLayout(current));
  }

  /**
   * Applies the computed label layout.
   */
  public void apply()
  {
    // Writes the chosen candidate's parameter, the first of the item's list, back to the label.
    label.setModelParameter(((GraphEdge) items.first()).getValue());
  }

  public String toString()
  {
    return label.toString();
  }
	
}
