import dalrarel.centrality.Centrality;
import dalrarel.graph.base.Graph;
import dalrarel.graph.base.Node;

/** Builds a small tree and prints whether it is one and which node is its centre. */
public class Example {
  public static void main(String[] args) {
    Graph graph = new Graph();
    Node[] n = new Node[6];
    for (int i = 0; i < n.length; i++) {
      n[i] = graph.createNode();
    }
    // Five edges join the six nodes into one tree: a path 0-1-2-3 with a branch 2-4-5.
    graph.connect(n[0], n[1]);
    graph.connect(n[1], n[2]);
    graph.connect(n[2], n[3]);
    graph.connect(n[2], n[4]);
    graph.connect(n[4], n[5]);
    System.out.println("tree: " + Centrality.isTree(graph));
    System.out.println("centre: " + Centrality.center(graph));
  }
}
