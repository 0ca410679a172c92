package dalrarel.graph.base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import dalrarel.core.base.DataMap;
import dalrarel.graph.util.Maps;

/**
 * A directed graph. Nodes and edges can be hidden and shown again; hidden elements keep their
 * identity and map values but leave cursors, counts and indices. Indices of the visible elements
 * are dense.
 */
public class Graph {
  /** A plain static flag that nothing sets. */
  public static int active;

  /**
   * Both lists hold only visible elements, and each element's index equals its position in its
   * list.
   */
  private final ArrayList<Node> nodes = new ArrayList<>();
  private final ArrayList<Edge> edgeList = new ArrayList<>();
  private final HashMap<Object, DataProvider> providers = new HashMap<>();

  public int nodeCount() {
    return nodes.size();
  }

  public int countNodes() {
    return nodeCount();
  }

  public int getNodeCount() {
    return nodeCount();
  }

  public int indexedNodeCount() {
    return nodeCount();
  }

  public int edgeCount() {
    return edgeList.size();
  }

  public boolean isEmpty() {
    return nodes.isEmpty();
  }

  /** A fresh cursor over the visible nodes, on the first one. */
  public NodeCursor nodeCursor() {
    // The cursor walks a copy of the node list, so hiding or adding nodes during the walk does not
    // disturb it.
    return new NodeArrayCursor(getNodeArray());
  }

  public NodeCursor nodes() {
    return nodeCursor();
  }

  public NodeCursor getNodeCursor() {
    return nodeCursor();
  }

  /** A fresh cursor over the visible edges, on the first one. */
  public EdgeCursor edges() {
    return new EdgeArrayCursor(getEdgeArray());
  }

  public EdgeCursor edgeCursor() {
    return edges();
  }

  public EdgeCursor getEdgeCursor() {
    return edges();
  }

  public Node[] getNodeArray() {
    return nodes.toArray(new Node[0]);
  }

  public Node[] nodesArray() {
    return getNodeArray();
  }

  public Edge[] getEdgeArray() {
    return edgeList.toArray(new Edge[0]);
  }

  public Node createNode() {
    Node n = new Node(this);
    // The index is set before the add, so it equals the node's position.
    n.index = nodes.size();
    nodes.add(n);
    return n;
  }

  /** Adds an edge from s to t at the end of the edge sequence and of both adjacency lists. */
  public Edge connect(Node s, Node t) {
    Edge e = new Edge(this, s, t);
    insert(e);
    return e;
  }

  public Edge createEdge(Node s, Node t) {
    return connect(s, t);
  }

  public void removeNode(Node n) {
    hideNode(n);
  }

  public void removeEdge(Edge e) {
    hideEdge(e);
  }

  /** Swaps source and target of an edge. */
  public void reverseEdge(Edge e) {
    // A hidden edge is in no adjacency list, so only its ends are swapped. Going through reroute
    // would add it to lists while it is still hidden.
    if (e.hidden) {
      Node s = e.source;
      e.source = e.target;
      e.target = s;
    } else {
      // The arguments go in as (newTarget, newSource), so the old source becomes the target.
      reroute(e, e.source, e.target);
    }
  }

  /** Makes e run from newSource to newTarget, at the end of their adjacency lists. */
  public void reroute(Edge e, Node newTarget, Node newSource) {
    e.source.out.remove(e);
    e.target.in.remove(e);
    e.source = newSource;
    e.target = newTarget;
    newSource.out.add(e);
    newTarget.in.add(e);
  }

  /** Moves e to the end of the edge sequence, its source's out-list and its target's in-list. */
  public void moveToBack(Edge e) {
    move(e, false);
  }

  public void moveEdgeToLast(Edge e) {
    moveToBack(e);
  }

  /** Moves e to the front of the edge sequence, its source's out-list and its target's in-list. */
  public void moveToFront(Edge e) {
    move(e, true);
  }

  private void move(Edge e, boolean front) {
    for (List<Edge> list : List.of(edgeList, e.source.out, e.target.in)) {
      // A list that does not hold e, as for a hidden edge, is left alone rather than given e.
      if (list.remove(e)) {
        list.add(front ? 0 : list.size(), e);
      }
    }
    // Moving an edge shifts the others, so every edge index is recomputed.
    renumberEdges();
  }

  /** Hides a node with its visible edges; hiding a hidden node does nothing. */
  public void detachNode(Node n) {
    if (n.hidden) {
      return;
    }
    // n.edges() is a copy, so hiding edges inside the loop is allowed.
    for (EdgeCursor ec = n.edges(); ec.ok(); ec.next()) {
      hideEdge(ec.edge());
    }
    n.hidden = true;
    nodes.remove(n);
    // Later nodes shift down by one. Hiding index 2 of 5 nodes turns the old indices 3 and 4 into
    // 2 and 3.
    renumberNodes();
  }

  public void hideNode(Node n) {
    detachNode(n);
  }

  /** Shows a hidden node again at the end of the node sequence; its edges stay hidden. */
  public void reinsertNode(Node n) {
    if (!n.hidden) {
      return;
    }
    n.hidden = false;
    // Appending at index nodes.size() keeps the indices dense without renumbering.
    n.index = nodes.size();
    nodes.add(n);
  }

  public void attachNode(Node n) {
    reinsertNode(n);
  }

  public void hideEdge(Edge e) {
    if (e.hidden) {
      return;
    }
    unlink(e);
    e.hidden = true;
  }

  public void detachEdge(Edge e) {
    hideEdge(e);
  }

  /** Shows a hidden edge again at the end of the sequences; both ends must be visible. */
  public void reinsertEdge(Edge e) {
    if (!e.hidden) {
      return;
    }
    e.hidden = false;
    insert(e);
  }

  /** True when the element is visible in this graph. */
  public boolean contains(Object element) {
    if (element instanceof Node) {
      Node n = (Node) element;
      // An element of another graph is never contained.
      return n.graph == this && !n.hidden;
    }
    return element instanceof Edge && ((Edge) element).graph == this && !((Edge) element).hidden;
  }

  private void insert(Edge e) {
    e.index = edgeList.size();
    edgeList.add(e);
    e.source.out.add(e);
    e.target.in.add(e);
  }

  private void unlink(Edge e) {
    edgeList.remove(e);
    e.source.out.remove(e);
    e.target.in.remove(e);
    renumberEdges();
  }

  private void renumberNodes() {
    for (int i = 0; i < nodes.size(); i++) {
      nodes.get(i).index = i;
    }
  }

  private void renumberEdges() {
    for (int i = 0; i < edgeList.size(); i++) {
      edgeList.get(i).index = i;
    }
  }

  /** A new node map; unwritten entries read as null, false or 0. */
  public NodeMap createDataMap() {
    return Maps.createHashedMap(new HashMap<>());
  }

  public NodeMap createNodeMap() {
    return createDataMap();
  }

  public NodeMap createNodeValues() {
    return createDataMap();
  }

  public NodeMap nodePartition() {
    return createDataMap();
  }

  public EdgeMap createEdgeMap() {
    return Maps.createHashedMap(new HashMap<>());
  }

  public EdgeMap edgeFlags() {
    return createEdgeMap();
  }

  /** Releases a node map; maps of any origin are accepted. */
  public void disposeNodeMap(NodeMap map) {
  }

  public void disposeMap(NodeMap map) {
    disposeNodeMap(map);
  }

  public void dispose(NodeMap map) {
    disposeNodeMap(map);
  }

  public void release(NodeMap map) {
    disposeNodeMap(map);
  }

  public void disposeDataMap(DataMap map) {
  }

  /** Releases an edge map; maps of any origin are accepted. */
  public void disposeEdgeMap(DataMap map) {
  }

  public void release(EdgeMap map) {
    disposeEdgeMap(map);
  }

  public DataProvider getDataProvider(Object key) {
    return providers.get(key);
  }

  public NodeMap getDataMap(Object key) {
    // Throws ClassCastException if the registered provider is not a NodeMap.
    return (NodeMap) getDataProvider(key);
  }

  /** Registers a provider under a key, replacing any earlier one. */
  public void setDataProvider(Object key, DataProvider provider) {
    providers.put(key, provider);
  }

  public void addDataProvider(Object key, DataProvider provider) {
    setDataProvider(key, provider);
  }

  public void setDataMap(Object key, DataMap map) {
    setDataProvider(key, map);
  }

  public void removeDataProvider(Object key) {
    providers.remove(key);
  }

  public void removeDataMap(Object key) {
    removeDataProvider(key);
  }

  /** Whether the edge has labels; a plain graph holds none. */
  protected boolean hasLabels(Edge e) {
    return false;
  }

  /** A cursor over a snapshot of nodes. */
  static class NodeArrayCursor implements NodeCursor {
    /**
     * A snapshot taken when the cursor is made. Later graph changes do not show in it.
     */
    private final Node[] items;
    private int i;

    NodeArrayCursor(Node[] items) {
      this.items = items;
    }

    public boolean ok() {
      return i >= 0 && i < items.length;
    }

    public Node current() {
      return ok() ? items[i] : null;
    }

    public void next() {
      i++;
    }

    public void rewind() {
      i = 0;
    }
  }

  /** A cursor over a snapshot of edges. */
  static class EdgeArrayCursor implements EdgeCursor {
    private final Edge[] items;
    private int i;

    EdgeArrayCursor(Edge[] items) {
      this.items = items;
    }

    public boolean ok() {
      return i >= 0 && i < items.length;
    }

    public Edge edge() {
      return ok() ? items[i] : null;
    }

    public void next() {
      i++;
    }

    public void rewind() {
      i = 0;
    }
  }
}
