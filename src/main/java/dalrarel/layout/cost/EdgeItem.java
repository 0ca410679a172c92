/*
 * Wraps an edge label realizer as an edge-kind optimization item. layout fills the inherited
 * candidate list. A selected edge gets one placement, computed from its current or default model
 * parameter. Unless the flag check returns early, the label model's candidate list for the edge
 * and its end nodes then replaces that placement. apply writes the first candidate's parameter
 * back to the realizer.
 */
package dalrarel.layout.cost;

import dalrarel.graph.base.Edge;
import dalrarel.graph.base.EdgePath;
import layout.EdgeRealizer;
import layout.LayoutGraph;
import layout.NodeBounds;
import layout.EdgeLayout;
import layout.EdgeRouter;
import layout.GraphEdge;
import dalrarel.graph.geom.Offset;

class EdgeItem extends LayoutItem
          {
           EdgeRealizer edge;

          public EdgeItem(int index,EdgeRealizer edge)
          {
            super(index);
            this.kind = KIND_EDGE;
            this.edge = edge;
          }

          public void layout(LayoutGraph graph)
          {
            EdgeRouter model = edge.getLabelModel();
            Object param = edge.getModelParameter();
            Edge e = graph.getEdge(edge);
            if (isSelected() || model == null)
            {
              // An edge with no label model, selected or not, returns early and keeps its previous
              // candidate list.
              if (model == null)
              {
                return;
              }
              if (param == null)
              {
                // A missing parameter falls back to the model's default, so the single placement
                // carries a value for apply to write back.
                param = model.getDefaultParameter();
              }

              EdgeLayout realizer = graph.getRealizer(e);

              NodeBounds source = graph.getNodeBounds(e.source());
              NodeBounds target = graph.getNodeBounds(e.target());

              Offset off = model.computeLocation(edge.getBox(),
                  realizer, source, target, param);
              GraphEdge plc = new GraphEdge(off, edge.getBox(), param, edge);
              items = new EdgePath();
              items.add(plc);
              if (!Constants.ENABLED)
              {
                return;
              }
            }
            // Unselected edges reach this line directly, and selected ones reach it when the flag
            // check passes; either way the model's full candidate list replaces the list built
            // above.
            items = model.getCandidates(edge, graph.getEdgeLayout(e), graph.getNodeLayout(e.source()) ,graph.getNodeLayout(e.target()));
          }

          /**
           * layout must have run first, so that items holds at least one candidate.
           */
          public void apply()
          {
            // Writes the chosen candidate's parameter, the first of the item's list, back to the
            // edge realizer.
            edge.setModelParameter(((GraphEdge) items.first()).getValue());
          }

          public String toString()
          {
            return edge.toString();
          }

  }
