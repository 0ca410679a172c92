/*
 * Writes edge group ids into two edge maps that the graph exposes under the source and target
 * group keys. It creates those maps when they are absent and removes them when REMOVE_ALL is set.
 * doLayout binds the maps through initGroupMaps, then picks the edges to touch from the scope
 * option. It fills the groups according to the method option: pairing edges that share a port
 * offset in the sketch, writing user-entered values, or letting nodes compete greedily for their
 * busiest edge ends. For the selected-nodes scope, the instance maps are swapped for
 * FilteredSetter wrappers during the run and restored at the end.
 */
package dalrarel.layout;

import java.util.HashMap;
import java.util.WeakHashMap;

import dalrarel.core.base.DataMap;
import dalrarel.graph.base.DataProvider;
import dalrarel.graph.base.EdgeCursor;
import dalrarel.graph.base.Edge;
import dalrarel.graph.base.Node;
import dalrarel.graph.base.NodeCursor;
import dalrarel.graph.geom.Offset;
import dalrarel.core.layout.EdgeGroupKeys;
import layout.LayoutGraph;
import dalrarel.core.option.ConditionalEnabler;
import dalrarel.core.option.OptionHandler;
import dalrarel.core.util.DataMapAdapter;
import dalrarel.core.util.EdgeFilters;
import dalrarel.graph.util.Maps;
import dalrarel.core.util.Tuple;
import dalrarel.graph.util.pq.NodePriorityQueue;
import dalrarel.graph.view.GraphCanvas;
import dalrarel.core.view.Selections;

public class EdgeGroupsLayout extends LayoutAlgorithm {
  private GraphCanvas graph;
  /**
   * Maps each edge to its group id at the source end. In selected-nodes scope it is replaced
   * during doLayout by a FilteredSetter around the registered map.
   */
  private DataMap sourceGroups;
  /**
   * Maps each edge to its group id at the target end. It is bound and swapped in the same way as
   * sourceGroups.
   */
  private DataMap targetGroups;

    /**
     * Option value: edge groups configuration option key.
     */
    final static String EDGE_GROUPS_OPTION = "EDGE_GROUPS";
    /**
     * Option value: configuration method option key.
     */
    final static String CONFIGURATION_METHOD_OPTION = "CONFIGURATION_METHOD";
    /**
     * Option value: configuration method option value for "from sketch".
     */
    final static String SELECTED_EDGES_VALUE = "FROM_SKETCH";
    /**
     * Configuration method that writes the GROUP_AT_SOURCE and GROUP_AT_TARGET strings to every
     * edge in scope.
     */
    final static String ENTER_MANUALLY_VALUE = "ENTER_MANUALLY";
    /**
     * Configuration method that computes groups with assignEdgeGroups.
     */
    final static String AUTOMATIC_VALUE = "AUTOMATIC";
    /**
     * Option value: sphere of action option key, value: apply to all edges.
     * @see EdgeGroupsLayout#SPHERE_OF_ACTION_OPTION
     */
    final static String ALL_VALUE = "ALL";
    /**
     * Option value: sphere of action option key, value: only apply to selected edges.
     */
    final static String SELECTED_EDGES_OPTION_VALUE = "SELECTED_EDGES";
    /**
     * Option value: sphere of action option key, value: only apply to selected nodes.
     */
    final static String SELECTED_NODES_VALUE = "SELECTED_NODES";
    /**
     * Option key.
     */
    final static String GROUP_AT_SOURCE_OPTION = "GROUP_AT_SOURCE";
    /**
     * Option key.
     */
    final static String GROUP_AT_TARGET_OPTION = "GROUP_AT_TARGET";
    /**
     * Option value: sphere of action option key.
     */
    final static String SPHERE_OF_ACTION_OPTION = "SPHERE_OF_ACTION";
    /**
     * Option value: remove all edge groups.
     */
    final static String REMOVE_ALL_OPTION = "REMOVE_ALL";

    /**
     * Possible values to the {@link #CONFIGURATION_METHOD_OPTION} Option.
     */
    final static String[] CONFIGURATION_METHOD_VALUES = {
        SELECTED_EDGES_VALUE,
        ENTER_MANUALLY_VALUE,
        AUTOMATIC_VALUE};

    /**
     * Possible values to the {@link #SPHERE_OF_ACTION_OPTION} Option.
     */
    final static String[] SPHERE_OF_ACTION_VALUES = {
        ALL_VALUE,
        SELECTED_EDGES_OPTION_VALUE,
        SELECTED_NODES_VALUE};


  public EdgeGroupsLayout() {
    super("EDGE_GROUPS", "Example Corp", "Configures edge group constraints.");
  }

    protected OptionHandler createOptions() {
      OptionHandler oh = new OptionHandler(getModuleName());

      // Default index 0 selects FROM_SKETCH here, and ALL for the scope option below.
      oh.addEnum(CONFIGURATION_METHOD_OPTION, CONFIGURATION_METHOD_VALUES, 0);
      // An empty string means no group; doLayout turns it into null so that end is cleared.
      oh.addString(GROUP_AT_SOURCE_OPTION, "");
      oh.addString(GROUP_AT_TARGET_OPTION, "");
      oh.addEnum(SPHERE_OF_ACTION_OPTION, SPHERE_OF_ACTION_VALUES, 0);
      oh.addBool(REMOVE_ALL_OPTION, false);


      ConditionalEnabler ce = new ConditionalEnabler(oh);
      //disable several options when doing a removeAll

      ce.enableOnValue(REMOVE_ALL_OPTION, Boolean.FALSE, CONFIGURATION_METHOD_OPTION);

      ce.enableOnValue(REMOVE_ALL_OPTION, Boolean.FALSE, GROUP_AT_SOURCE_OPTION);
      ce.enableOnValue(REMOVE_ALL_OPTION, Boolean.FALSE, GROUP_AT_TARGET_OPTION);
      ce.enableOnValue(REMOVE_ALL_OPTION, Boolean.FALSE, SPHERE_OF_ACTION_OPTION);
      return oh;
    }

    /**
     * The group maps must be bound first, because clearGroupMaps and every writer below go through
     * the instance fields.
     */
    protected void doLayout() {
        // When LayoutFlags.FLAG is zero, each matched case below breaks out of its do-while, so
        // both blocks act as if/else chains with the last case as the fallback.
        int flag=LayoutFlags.FLAG;
      initGroupMaps();

        OptionHandler oh = getOptionHandler();
        // Removal returns early, so no cursor is built and all other options are ignored.
        if(oh.getBool(REMOVE_ALL_OPTION)) {
            clearGroupMaps();
            return;
        }

        DataMap oldSource = null;
        DataMap oldTarget = null;

        String scope = oh.getString(SPHERE_OF_ACTION_OPTION);

        EdgeCursor ec = null;
        do{
            if (scope.equals(ALL_VALUE)){
                ec = graph.edges();
                if(flag==0)break;
            }
            if (scope.equals(SELECTED_EDGES_OPTION_VALUE)) {
                ec = graph.selectedEdges();
                if(flag==0)break;
            }
            // In selected-nodes scope the old maps are kept so the wrappers can be undone at the
            // end. The cursor covers every edge because the filters decide, end by end, which
            // writes land. For example, an edge from a selected node to an unselected node gets
            // only its source group written.
            oldSource = sourceGroups;
            oldTarget = targetGroups;
            sourceGroups = new FilteredSetter(sourceGroups,
                    EdgeFilters.sourceFilter(Selections.createSelectedNodesProvider(graph)));
            targetGroups = new FilteredSetter(targetGroups,
                    EdgeFilters.targetFilter(Selections.createSelectedNodesProvider(graph)));
            ec = graph.edges();
        }while(false);

        String method = oh.getString(CONFIGURATION_METHOD_OPTION);
        do{
            if (method.equals(SELECTED_EDGES_VALUE)) {
                sketchGroups(graph, ec);
                if(flag==0)break;
            }
            if (method.equals(ENTER_MANUALLY_VALUE)) {
                String from = oh.getString(GROUP_AT_SOURCE_OPTION);
                // Empty input becomes null, so applyGroupValues clears that end instead of storing
                // an empty group id.
                if (from != null && from.length() < 1)from = null;
                String to = oh.getString(GROUP_AT_TARGET_OPTION);
                if (to != null && to.length() < 1)to = null;
                applyGroupValues(graph, ec, sourceGroups, from, targetGroups,
                                 to);
                if(flag!=0){assignEdgeGroups(graph, ec, sourceGroups, targetGroups, false);}
            } else
                assignEdgeGroups(graph, ec, sourceGroups, targetGroups, false);
        }while(false);

      //restore the unfiltered group maps
        if(oldSource!=null){
            // This puts back the registered maps, so later runs see them unwrapped rather than
            // through FilteredSetter.
            sourceGroups = oldSource;
            oldSource = null;
            targetGroups = oldTarget;
            oldTarget = null;
        }
    }

    /**
     * Assigns edge groups to the edges of the cursor and stores them in sourceGroups and targetGroups.
     *
     * @param graph routed graph.
     * @param ec    edge cursor to edges
     */
    public static void assignEdgeGroups(GraphCanvas graph, EdgeCursor ec, DataMap sourceGroups, DataMap targetGroups, boolean all) {
        int flag=LayoutFlags.FLAG;
/*
   * nodes compete for edge groups: the node with the most processed edges
   * at its source or target side wins and groups these edges.
   * the edges of the cursor are marked in the boolean map 'processedEdges'.
   * **/
        DataMap processedEdges = Maps.createBooleanMap(new boolean[graph.edgeCount()]);

        // Marks the cursor's edges, then opens a fresh cursor over all edges for the reset. The
        // cursor passed in is left exhausted.
        while (true) {
            if (ec.ok()) {
                processedEdges.setBool(ec.edge(), true);
                if (flag != 0) break;
                ec.next();
                if (flag == 0) continue;
            }
            ec = graph.edges();
            break;
        }
        // reset the groups before assigning new ones
        while (ec.ok()) {
            // Clears only the cursor's edges, so groups outside the scope stay. A filtered map
            // clears only the edges its filter accepts.
            if (processedEdges.getBool(ec.edge())) {
                sourceGroups.set(ec.edge(), null);
                targetGroups.set(ec.edge(), null);
            }
            ec.next();
            if (flag != 0) break;
        }

        // Priorities are negated edge counts, so each queue's minimum is the node with the most
        // edges it could group. Every node is added, even with a count of zero.
        NodePriorityQueue nodesSourceCrowds = new NodePriorityQueue(graph);
        NodePriorityQueue nodesTargetCrowds = new NodePriorityQueue(graph);

        NodeCursor nc = graph.nodes();

        crowdLoop:
        while (true) {
            boolean hasNode = nc.ok();
            nodeLoop:
            while (true) {
                if (hasNode) {
                    Node node = nc.node();

                    // Counts processed out-edges that are not self-loops, which are the edges this
                    // node could group at its source end.
                    int sourceCrowdEntries = 0;
                    ec = node.outEdges();
                    if (flag != 0) break;
                    int processed;
                    while (true) {
                        if (ec.ok()) {
                            processed = processedEdges.getBool(ec.edge()) ? 1 : 0;
                            if (flag != 0) break;
                            if (processed != 0 && !ec.edge().isSelfLoop())
                                sourceCrowdEntries++;
                            ec.next();
                            if (flag == 0) continue;
                        }
                        nodesSourceCrowds.add(node, -sourceCrowdEntries);
                        processed = 0;
                        break;
                    }

                    // processed was reset to zero just above, so the in-edge count starts from
                    // zero.
                    int targetCrowdEntries = processed;
                    ec = node.inEdges();
                    while (ec.ok()) {
                        hasNode = processedEdges.getBool(ec.edge());
                        if (flag != 0) continue nodeLoop;
                        if (hasNode && !ec.edge().isSelfLoop())
                            targetCrowdEntries++;
                        ec.next();
                        if (flag != 0) break;
                    }
                    nodesTargetCrowds.add(node, -targetCrowdEntries);
                    nc.next();
                    if (flag == 0) continue crowdLoop;
                }
                bestLoop:
                while (!nodesSourceCrowds.isEmpty() && !nodesTargetCrowds.isEmpty()) {
                    // find the highest crowd at source/target
                    int highestSourceCrowd=0, highestTargetCrowd=0;
                    // Example: edges A->B, A->C, A->D and E->B give source crowds A 3, E 1 and
                    // target crowds B 2, C 1, D 1. Source 3 beats target 2, so A groups its three
                    // out-edges, and B, C and D each lose one (B drops to 1, C and D to 0).
                    if (!nodesSourceCrowds.isEmpty())
                        highestSourceCrowd = (int) -nodesSourceCrowds.getMinPriority();
                    if (!nodesTargetCrowds.isEmpty())
                        highestTargetCrowd = (int) -nodesTargetCrowds.getMinPriority();

                    Node bestNode=null;
                    EdgeCursor bestEC=null;

                    boolean bestNodeTakesSource;
                    // Ties go to the source side; the target side wins only with a strictly larger
                    // crowd.
                    if (highestTargetCrowd > highestSourceCrowd) {
                        bestNode = nodesTargetCrowds.removeMin();
                        bestEC = bestNode.inEdges();
                        bestNodeTakesSource = false;
                    } else {
                        bestNodeTakesSource = true;
                    }

                    // assign the group
                    assignLoop:
                    while (true) {
                        Edge edge = null;
                        Object group = null;
                        boolean sourceStep;
                        if (bestNodeTakesSource) {
                            // The winning source node is removed only here. Its out-edges are
                            // walked until the cursor runs out, which starts the next round.
                            bestNode = nodesSourceCrowds.removeMin();
                            bestEC = bestNode.outEdges();
                            sourceStep = true;
                        } else {
                            if (!bestEC.ok())
                                continue bestLoop;
                            edge = bestEC.edge();
                            group = sourceGroups.get(edge);
                            sourceStep = false;
                        }
                        while (true) {
                            if (sourceStep) {
                                if (!bestEC.ok())
                                    continue bestLoop;
                                edge = bestEC.edge();
                                if (flag != 0) return;
                                // An edge already grouped at its target end is skipped, so this
                                // loop never groups an edge at both ends.
                                group = targetGroups.get(edge);
                                if (flag != 0) {
                                    sourceStep = false;
                                    continue;
                                }
                            } else if (flag == 0) {
                                // The group id is the winning node's index as a string. The edge's
                                // source then loses one from its source crowd, so it competes only
                                // with its edges that are still ungrouped.
                                if (group==null&&processedEdges.getBool(edge)&&!edge.isSelfLoop()){
                                    targetGroups.set(edge, ""+ bestNode.index());
                                    nodesSourceCrowds.increasePriority(edge.source(), nodesSourceCrowds.getPriority(edge.source())+1);
                                }
                                bestEC.next();
                                if (flag != 0) {
                                    bestNodeTakesSource = true;
                                    break;
                                }
                                bestNodeTakesSource = false;
                                break;
                            }
                            // In the example, A's index string goes to A->B, A->C and A->D at
                            // their source ends, and each target's target-queue priority rises by
                            // one toward zero.
                            if (group==null&&processedEdges.getBool(edge)&&!edge.isSelfLoop()){
                                sourceGroups.set(edge, ""+bestNode.index());
                                nodesTargetCrowds.changePriority(edge.target(), nodesTargetCrowds.getPriority(edge.target())+1);
                            }
                            bestEC.next();
                            if (flag != 0) break assignLoop;
                            sourceStep = true;
                        }
                    }
                    break;
                }
                // Without all, the ids stay one-sided. With all, every edge gets the same id at
                // both ends below.
                if (!all)
                    return;
                ec = graph.edges();
                break;
            }
            //link up sources and targets
            Edge e;
            while(ec.ok()){
              e = ec.edge();
              do {
                // When LayoutFlags.FLAG is zero and both ids are set, the source id wins;
                // otherwise a target-only id is copied back to the source map.
                if (sourceGroups.get(e) != null) {
                  targetGroups.set(e, sourceGroups.get(e));
                  if (flag == 0) break;
                }
                if (targetGroups.get(e) != null) {
                  sourceGroups.set(e, targetGroups.get(e));
                }
              } while (false);
              ec.next();
              if (flag != 0) break;
            }
            return;
        }
    }

    /**
     * Initializes the source and target group maps.
     * Also sets the respective Instance fields.<br>
     * If the graph returns no table for the sources/target key a new table will be constructed and assigned to the graph.
     */
    private void initGroupMaps() {
        int flag=LayoutFlags.FLAG;
        // Stored in the field because doLayout and sketchGroups read the graph from it.
        graph = getGraph();

        do{
        DataProvider sourceProvider = graph.getDataProvider(
                EdgeGroupKeys.SOURCE_GROUP_KEY);
        // An existing provider that is a DataMap is reused, which keeps groups written by earlier
        // runs. Otherwise a new map is built and registered under the key.
        if (sourceProvider != null && sourceProvider instanceof DataMap) {
            sourceGroups = (DataMap) sourceProvider;
            if(flag==0)break;
        }
        // The WeakHashMap lets entries for edges that are no longer referenced elsewhere be
        // dropped.
        sourceGroups = Maps.createHashedMap(new WeakHashMap());
        graph.addDataProvider(
                EdgeGroupKeys.SOURCE_GROUP_KEY, sourceGroups);
        }while(false);
        DataProvider targetProvider = graph.getDataProvider(EdgeGroupKeys.TARGET_GROUP_KEY);
        if (targetProvider != null && targetProvider instanceof DataMap) {
            targetGroups = (DataMap) targetProvider;
            if(flag==0)return;
        }
        targetGroups = Maps.createHashedMap(new WeakHashMap());
        graph.addDataProvider(
                EdgeGroupKeys.TARGET_GROUP_KEY, targetGroups);
    }

    /**
     * Removes the group tables from the graph and disposes the group maps at the graph.
     * Also sets instance fields to null.
     */
    private void clearGroupMaps() {
        graph = getGraph();

        // initGroupMaps runs first in doLayout, so the fields hold the same maps that are
        // unregistered here before being disposed.
        if (graph.getDataProvider(EdgeGroupKeys.SOURCE_GROUP_KEY) != null)
            graph.removeDataProvider(EdgeGroupKeys.SOURCE_GROUP_KEY);

        if (graph.getDataProvider(EdgeGroupKeys.TARGET_GROUP_KEY) != null)
            graph.removeDataProvider(EdgeGroupKeys.TARGET_GROUP_KEY);

        if (sourceGroups != null) {
            graph.disposeEdgeMap(sourceGroups);
            sourceGroups = null;
        }
        if (targetGroups != null) {
            graph.disposeEdgeMap(targetGroups);
            targetGroups = null;
        }
    }

  /**
   * Puts the edges of the cursor that share a node and the same port offset
   * at that node into a common group.
   */
  private void sketchGroups(LayoutGraph graph, EdgeCursor ec) {

      int flag=LayoutFlags.FLAG;
    // Only edges of the cursor may be grouped. The cursor is consumed here, and the nodes are
    // walked instead.
    DataMap inScope = Maps.createBooleanMap(
        new boolean[graph.edgeCount()]);
    while (ec.ok()) {
      inScope.setBool(ec.edge(), true);
      ec.next();
      if(flag!=0)break;
    }

      HashMap lastEdgeAt = new HashMap();
      Offset offset;
      NodeCursor nodes = graph.nodes();
      nodeLoop:
      while (true) {
          boolean hasNode = nodes.ok();
          while (hasNode) {
              Node n = nodes.node();
              // lastEdgeAt maps an offset to the last edge seen at it. It is cleared per node and
              // between out- and in-edges, so no group spans two nodes or two ends. Lookup relies
              // on Offset's equals and hashCode.
              lastEdgeAt.clear();
              // forward edges
              Edge e;

              ec = n.outEdges();
              boolean hasOldGroup = false;
              boolean checked;
              while (true) {
                  if (ec.ok()) {
                      e = ec.edge();
                      offset = graph.getSourceOffset(e);
                      hasOldGroup = inScope.getBool(e);
                      if (flag != 0) {
                          checked = true;
                          break;
                      }
                      if(hasOldGroup){
                          // Edges at Offset.ORIGIN are never grouped.
                          if (!offset.equals(Offset.ORIGIN)) {
                              Edge sharedMaster = (Edge) lastEdgeAt.get(
                                      offset);
                              // Example: out-edges e1, e2 and e3 at offset (5,0). e1 is only
                              // stored; e2 finds e1 and both get a tuple of n and (5,0); e3 finds
                              // e2 and both get a new such tuple, chaining all three. An edge
                              // alone at its offset gets nothing written, and older groups are not
                              // cleared.
                              if (sharedMaster != null) {
                                  Object gr = Tuple.create(n, offset);
                                  sourceGroups.set(sharedMaster,
                                          gr);
                                  sourceGroups.set(e, gr);
                              }
                              lastEdgeAt.put(offset, e);
                          }
                      }
                      ec.next();
                      if (flag == 0) continue;
                  }
                  lastEdgeAt.clear();
                  ec = n.inEdges();
                  checked = false;
                  break;
              }
              // backward edges
              while (true) {
                  // checked means hasOldGroup already holds ec.ok() for the current in-edge. When
                  // checked is false, the next pass refreshes it, and once the in-edges run out
                  // the walk moves on to the next node.
                  if (checked) {
                      if (hasOldGroup) {
                          e = ec.edge();
                          offset = graph.getTargetOffset(e);
                          // The in-scope test reuses hasNode, which is set again from nodes.ok()
                          // when the next node starts.
                          hasNode = inScope.getBool(e);
                          if (flag != 0) break;
                          if(hasNode){
                              if (!offset.equals(Offset.ORIGIN)) {
                                  Edge sharedMaster = (Edge) lastEdgeAt.get(
                                          offset);
                                  if (sharedMaster != null) {
                                      Object gr = Tuple.create(n, offset);
                                      targetGroups.set(sharedMaster,
                                              gr);
                                      targetGroups.set(e, gr);
                                  }
                                  lastEdgeAt.put(offset, e);
                              }
                          }
                          ec.next();
                          if (flag == 0) {
                              checked = false;
                              continue;
                          }
                      }
                      nodes.next();
                      if (flag != 0) return;
                      continue nodeLoop;
                  }
                  hasOldGroup = ec.ok();
                  checked = true;
              }
          }
          return;
      }
  }

  /**
   * Overwrites both ends of every cursor edge with the given values, with null clearing that end.
   * With FilteredSetter maps, writes at unselected ends are dropped.
   */
  private void applyGroupValues(LayoutGraph graph, EdgeCursor ec, DataMap sourceGroups, Object sourceValue, DataMap targetGroups, Object targetValue) {
        int flag=LayoutFlags.FLAG;
        Edge e;
        while (ec.ok()) {
            e = ec.edge();
            sourceGroups.set(e, sourceValue);
            targetGroups.set(e, targetValue);
            ec.next();
            if(flag!=0)break;
        }
    }

  /**
   * Silently drops writes for keys the filter rejects; reads go to the wrapped map.
   */
  class FilteredSetter extends DataMapAdapter{
    DataMap map;
    DataProvider filter;
    FilteredSetter(DataMap map,  DataProvider filter){
      this.map = map;
      this.filter=filter;
    }

    public Object get(Object key){
      return map.get(key);
    }

    public void set(Object key, Object value){
      // The filter comes from the selected-nodes provider, applied to the edge's source or target,
      // so a rejected edge keeps its old value.
      if(filter.getBool(key)){
        map.set(key, value);
      }
    }

  }
}
