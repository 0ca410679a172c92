package dalrarel.centrality;

import java.util.ArrayList;
import java.util.Stack;

import dalrarel.graph.base.DataProvider;
import dalrarel.graph.base.Edge;
import dalrarel.graph.base.EdgeChain;
import dalrarel.graph.base.EdgeCursor;
import dalrarel.graph.base.EdgeMap;
import dalrarel.graph.base.Graph;
import dalrarel.graph.base.Node;
import dalrarel.graph.base.NodeCursor;
import dalrarel.graph.base.NodeMap;
import dalrarel.graph.util.ArrayQueue;
import dalrarel.graph.util.Maps;
import dalrarel.graph.util.pq.NodePriorityQueue;

/**
 * Computes betweenness centrality with a shortest-path count per start node. Each search records,
 * for every node, how many shortest paths reach it and which nodes or edges precede it on them.
 * The nodes are then revisited in reverse order of distance to pass dependency back toward the
 * start. All results are added onto the caller's maps and never reset here, so a map that already
 * holds values is accumulated into.
 */
public class Centrality
{
	/*---------------------------------------------------------------------------
	 * Basic centrality algorithms
	 *---------------------------------------------------------------------------
	 */

	/**
	 * <CODE>unweightedNodeCentrality</CODE> calculates the betweenness
	 * centrality of the nodes of an unweighted graph.
	 * @param g graph for which betweenness-centrality should be calculated
	 * @param bCN map in which the centrality values are accumulated
	 * @param directed whether only outgoing edges are followed (true) or
	 * incoming edges are followed, too (false)
	 */
	protected static void unweightedNodeCentrality(Graph g, NodeMap bCN,
		boolean directed)
	{
		// A graph without edges has no paths through any node, so the caller's map is left exactly
		// as it was.
		if (g.edgeCount() == 0)
		{
			return;
		}
		int nodeCount = g.nodeCount();
		NodeMap numberOfPaths, distance;

		//Create map to store predecessors
		NodeMap predecessors;

		//Create map to store dependency
		NodeMap dependency;

		//Define stack for searches and list for predecessors
		Stack stack;
		ArrayList nodeList;

		// Index-based maps are backed by arrays of nodeCount entries, so they rely on node indices
		// running from 0 to nodeCount - 1.
		numberOfPaths = Maps.createIndexNodeMap(new double[nodeCount]);
		distance = Maps.createIndexNodeMap(new int[nodeCount]);
		predecessors = Maps.createIndexNodeMap(new ArrayList[nodeCount]);
		dependency = Maps.createIndexNodeMap(new double[nodeCount]);

		//Get nodeCursor and iterate over all nodes to find shortest paths
		NodeCursor nc = g.nodes();
		// Each node serves once as the start of a search, so in undirected mode every unordered
		// pair of nodes is handled from both of its endpoints.
		while (nc.ok())
		{
			Node node, startNode, y;
			Edge currentEdge;

			startNode = nc.node();
			// Nodes are pushed in the order they leave the queue, which is nondecreasing distance.
			// Popping therefore sees every node before any of its predecessors.
			stack = new Stack();

			//Initialize temporary datastructures
			NodeCursor initCursor = g.nodes();
			while (initCursor.ok())
			{
				y = initCursor.node();
				// A fresh predecessor list per node and start node keeps entries from the previous
				// search out of this one.
				predecessors.set(y, new ArrayList());
				dependency.setDouble(y, 0.0);

				if (y != startNode)
				{
					numberOfPaths.setDouble(y, 0.0);
					// A distance of -1 marks a node the search has not reached yet. The check
					// below relies on it being negative.
					distance.setInt(y, -1);
				}
				else
				{
					// The start node counts as reached by exactly one path of length 0. This 1.0
					// is the seed from which all path counts grow.
					numberOfPaths.setDouble(y, 1.0);
					distance.setInt(y, 0);
				}
				initCursor.next();
			}

			ArrayQueue queue = new ArrayQueue(nodeCount);
			queue.add(startNode);

			//BFS-Search
			while (!queue.isEmpty())
			{
				y = (Node) queue.remove();
				stack.push(y);
				currentEdge = y.firstOutEdge();
				while (currentEdge != null)
				{
					node = currentEdge.target();
					// The first time a node is seen fixes its BFS level. Later edges into it only
					// add paths if they come from the level directly above.
					if (distance.getInt(node) < 0)
					{
						queue.add(node);
						distance.setInt(node, distance.getInt(y) + 1);
					}
					// This is not an else branch, so a node discovered just now also gets its
					// first path count and predecessor from y. Example: A->B, A->C, B->D, C->D
					// from A gives D two paths, one via B and one via C.
					if (distance.getInt(node) == distance.getInt(y) + 1)
					{
						// The sum of two finite doubles exceeds MAX_VALUE only when it rounds to
						// infinity, so this catches path counts that can no longer be represented.
						if (numberOfPaths.getDouble(node) + numberOfPaths.getDouble(y) > Double.MAX_VALUE)
						{
							throw new ArithmeticException("Number of Paths between " +
								startNode + " and " +
								node + " overflows double");
						}
						numberOfPaths.setDouble(node, numberOfPaths.getDouble(node) + numberOfPaths.getDouble(y));
						nodeList = (ArrayList) predecessors.get(node);
						nodeList.add(y);
						predecessors.set(node, nodeList);
					}
					currentEdge = currentEdge.nextOutEdge();
				}

				//If the graph is not directed, follow incoming edges, too
				if (!directed)
				{
					// In undirected mode an in-edge is walked backwards, so its source is the
					// neighbour being reached.
					currentEdge = y.firstInEdge();
					while (currentEdge != null)
					{
						node = currentEdge.source();

						//If a new Node was found, insert in queue
						if (distance.getInt(node) < 0)
						{
							queue.add(node);
							distance.setInt(node, distance.getInt(y) + 1);
						}

						//If the distance of current Node is one longer
						//than from the node the new Node is reachable
						//from, add number of all paths to current
						if (distance.getInt(node) == (distance.getInt(y) + 1))
						{
							if (numberOfPaths.getDouble(node) + numberOfPaths.getDouble(y) > Double.MAX_VALUE)
							{
								throw new ArithmeticException("Number of Paths between " +
									startNode + " and " +
									node + " overflows double");
							}
							numberOfPaths.setDouble(node, numberOfPaths.getDouble(node)
								+ numberOfPaths.getDouble(y));
							nodeList = (ArrayList) predecessors.get(node);
							nodeList.add(y);
							predecessors.set(node, nodeList);
						}
						currentEdge = currentEdge.nextInEdge();
					}
				}
			}

			//Calculate dependency of all nodes
			while (!stack.isEmpty())
			{
				// At this point every successor of y has already been popped and has added its
				// share to dependency(y), so that value is final.
				y = (Node) stack.pop();
				nodeList = (ArrayList) predecessors.get(y);
				int i = nodeList.size();
				double d;
				//Add Dependency of the Node to predecessors
				while (i != 0)
				{
					node = (Node) nodeList.get(i - 1);

					// Each predecessor receives the fraction of y's shortest paths that run
					// through it, numberOfPaths(node) / numberOfPaths(y), applied to y itself plus
					// everything y lies before. In the A,B,C,D example, B and C each get 1/2 * (1
					// + 0) = 0.5 from D.
					d =
						dependency.getDouble(node)
						+ numberOfPaths.getDouble(node) * (1.0 + dependency.getDouble(y))
							/ numberOfPaths.getDouble(y);
					if (d == Double.POSITIVE_INFINITY)
					{
						throw new ArithmeticException("Centrality index of "
							+ node
							+ " too high");
					}
					dependency.setDouble(node, d);
					i--;
				}

				// A start node is not between itself and another node, so its own dependency is
				// not added to its centrality.
				if (y != startNode)
				{
					d = bCN.getDouble(y) + dependency.getDouble(y);
					if (d == Double.POSITIVE_INFINITY)
					{
						throw new ArithmeticException("Centrality index of "
							+ y
							+ " too high");
					}
					bCN.setDouble(y, d);
				}
			}
			nc.next();
		}

		// The maps are created only after the empty-graph return, so each of them is disposed of
		// here.
		g.disposeNodeMap(numberOfPaths);
		g.disposeNodeMap(dependency);
		g.disposeNodeMap(predecessors);
		g.disposeNodeMap(distance);
	}


	/**
	 * <CODE>weightedNodeCentrality</CODE> calculates the betweenness
	 * centrality of the nodes of a weighted graph.
	 * @param g graph for which betweenness-centrality should be calculated
	 * @param bCN map in which the centrality values are accumulated
	 * @param edgeWeights provider of the edge weights
	 * @param directed whether only outgoing edges are followed (true) or
	 * incoming edges are followed, too (false)
	 */
	protected static void weightedNodeCentrality(Graph g,
		NodeMap bCN,
		DataProvider edgeWeights,
		boolean directed)
	{
		// With no edges, the caller's map is returned unchanged.
		if (g.edgeCount() == 0)
		{
			return;
		}
		int nodeCount = g.nodeCount();
		// Distances that differ by less than this are treated as equal, so floating-point sums of
		// the same path length still count as alternative shortest paths. Example: 3.005 and 3.0
		// tie, while 3.02 and 3.0 do not.
		double epsilon = 0.01;

		//Create maps to store numberOfPaths, distance-Labels and
		//predecessors
		NodeMap numberOfPaths, distance;
		NodeMap predecessors, dependency;
		NodeMap labels;
		NodeMap settledNodes;

		//Define stack for searches
		Stack stack;
		ArrayList nodeList;

		//Define priority queue for faster search of node with lowest label
		NodePriorityQueue heap;
		numberOfPaths = Maps.createIndexNodeMap(new double[nodeCount]);
		distance = Maps.createIndexNodeMap(new double[nodeCount]);
		predecessors = Maps.createIndexNodeMap(new ArrayList[nodeCount]);
		dependency = Maps.createIndexNodeMap(new double[nodeCount]);
		labels = Maps.createIndexNodeMap(new double[nodeCount]);
		settledNodes = Maps.createBooleanIndexNodeMap(new boolean[nodeCount]);
		// One queue is shared by all start nodes and emptied at the start of each search.
		heap = new NodePriorityQueue(g);

		//Get nodeCursor and iterate over all nodes
		NodeCursor nc = g.nodes();
		while (nc.ok())
		{
			Node node, startNode, y;
			Edge currentEdge;
			double w, c;

			startNode = nc.node();
			stack = new Stack();

			//Initialize temporary datastructures
			NodeCursor initCursor = g.nodes();
			while (initCursor.ok())
			{
				y = initCursor.node();
				predecessors.set(y, new ArrayList());
				dependency.setDouble(y, 0.0);
				if (y != startNode)
				{
					numberOfPaths.setDouble(y, 0.0);
					// MAX_VALUE serves as "not reached yet". Any real path length compares smaller
					// than it.
					distance.setDouble(y, Double.MAX_VALUE);
					labels.setDouble(y, Double.MAX_VALUE);
					settledNodes.setBool(y, false);
				}
				else
				{
					numberOfPaths.setDouble(y, 1.0);
					distance.setDouble(y, 0.0);
					// The start node is marked settled so that edges leading back to it never make
					// it a candidate again.
					settledNodes.setBool(y, true);
				}
				initCursor.next();
			}

			//Reset the priority queue for the current start node
			heap.clear();

			//Set labels of all neighbor nodes, if the graph is not directed
			//use the sources of incoming edges as neighbors, too
			currentEdge = startNode.firstOutEdge();
			// The direct neighbours of the start node are seeded here instead of through the main
			// loop, with the start node as their predecessor.
			while (currentEdge != null)
			{
				node = currentEdge.target();
				w = edgeWeights.getDouble(currentEdge);
				if (w == Double.POSITIVE_INFINITY)
				{
					throw new ArithmeticException("Edge weight between " +
						startNode + " and " +
						node + " overflows double");
				}
				if (!seed(node, w, labels, predecessors, settledNodes, heap, epsilon))
				{
					currentEdge = currentEdge.nextOutEdge();
					continue;
				}
				nodeList = (ArrayList) predecessors.get(node);
				nodeList.add(startNode);
				predecessors.set(node, nodeList);
				currentEdge = currentEdge.nextOutEdge();
			}


			if (!directed)
			{
				currentEdge = startNode.firstInEdge();
				while (currentEdge != null)
				{
					node = currentEdge.source();
					//Calculate the weight of the new path...
					w = edgeWeights.getDouble(currentEdge);
					if (!seed(node, w, labels, predecessors, settledNodes, heap, epsilon))
					{
						currentEdge = currentEdge.nextInEdge();
						continue;
					}
					nodeList = (ArrayList) predecessors.get(node);
					nodeList.add(startNode);
					predecessors.set(node, nodeList);
					currentEdge = currentEdge.nextInEdge();
				}
			}

			//Insert startNode as first node of current level in graph
			stack.push(startNode);

			//Main Loop for Dijkstra-Algorithm
			while (!heap.isEmpty())
			{
				// Nodes leave the queue in order of label, so a node's predecessors have all been
				// settled before it is, and their path counts are already final.
				node = heap.removeMin();
				stack.push(node);
				// The label becomes the final distance only now. Distances of unsettled nodes stay
				// at MAX_VALUE.
				distance.setDouble(node, labels.getDouble(node));
				settledNodes.setBool(node, true);
				//Add to current node number paths of all predecessors
				nodeList = (ArrayList) predecessors.get(node);
				// Path counts are summed when a node is settled instead of during relaxation,
				// because the predecessor list can still be cleared until then.
				int j = nodeList.size();
				while (j != 0)
				{
					numberOfPaths.setDouble(node,
						numberOfPaths.getDouble(node)
							+ numberOfPaths.getDouble(nodeList.get(j - 1)));
					j--;
				}
				if (numberOfPaths.getDouble(node) == Double.POSITIVE_INFINITY)
				{
					throw new ArithmeticException("Number of Paths between " +
						startNode + " and " +
						node + " overflows double");
				}

				//look at neighbor nodes
				currentEdge = node.firstOutEdge();
				while (currentEdge != null)
				{
					y = currentEdge.target();

					//if node is already settled, skip
					if (settledNodes.getBool(y))
					{
						currentEdge = currentEdge.nextOutEdge();
						continue;
					}

					//Temporary distance from startNode to node's neighbor y
					w =
						distance.getDouble(node)
							+ edgeWeights.getDouble(currentEdge);
					c = labels.getDouble(y);

					if (w == Double.POSITIVE_INFINITY)
					{
						throw new ArithmeticException("Distance between " +
							startNode + " and " +
							node + " overflows double");
					}
					// A tie within epsilon adds another predecessor but leaves the label
					// unchanged.
					if (Math.abs(w - c) < epsilon)
					{
						// equal labels, add to pre-List
						nodeList = (ArrayList) predecessors.get(y);
						nodeList.add(node);
						predecessors.set(y, nodeList);
					}
					else if (w < c)
					{
						// only shorter edges
						labels.setDouble(y, w);
						if (!heap.contains(y))
						{
							heap.add(y, labels.getDouble(y));
						}
						else
						{
							heap.decreasePriority(y, labels.getDouble(y));
						}
						nodeList = (ArrayList) predecessors.get(y);
						nodeList.clear();
						nodeList.add(node);
						predecessors.set(y, nodeList);
					}
					currentEdge = currentEdge.nextOutEdge();
				}

				if (!directed)
				{
					currentEdge = node.firstInEdge();
					while (currentEdge != null)
					{
						y = currentEdge.source();

						//if node is already settled, skip
						if (settledNodes.getBool(y))
						{
							currentEdge = currentEdge.nextInEdge();
							continue;
						}

						//Temporary distance from startNode to node's neighbor y
						w =
							distance.getDouble(node)
								+ edgeWeights.getDouble(currentEdge);
						c = labels.getDouble(y);

						if (w == Double.POSITIVE_INFINITY)
						{
							throw new ArithmeticException("Distance between " +
								startNode + " and " +
								node + " overflows double");
						}
						if (Math.abs(w - c) < epsilon)
						{
							// equal labels, add to pre-List
							nodeList = (ArrayList) predecessors.get(y);
							nodeList.add(node);
							predecessors.set(y, nodeList);
						}
						else if (w < c)
						{
							// only shorter edges
							labels.setDouble(y, w);
							if (!heap.contains(y))
							{
								heap.add(y, labels.getDouble(y));
							}
							else
							{
								heap.decreasePriority(y, labels.getDouble(y));
							}
							nodeList = (ArrayList) predecessors.get(y);
							nodeList.clear();
							nodeList.add(node);
							predecessors.set(y, nodeList);
						}
						currentEdge = currentEdge.nextInEdge();
					}
				}
			}

			//Calculate dependency-sum from all nodes with dependency of current
			//nodes to its parent-nodes
			while (!stack.isEmpty())
			{
				// Nodes are popped in reverse settling order, which is nonincreasing distance, so
				// dependency(y) is complete before it is passed on.
				y = (Node) stack.pop();

				nodeList = (ArrayList) predecessors.get(y);
				int i = nodeList.size();
				double d;
				while (i != 0)
				{
					node = (Node) nodeList.get(i - 1);
					// This uses the same share rule as the unweighted search: numberOfPaths(node)
					// / numberOfPaths(y) * (1 + dependency(y)).
					d =
						dependency.getDouble(node)
						+ numberOfPaths.getDouble(node) * (1.0 + dependency.getDouble(y))
							/ numberOfPaths.getDouble(y);

					if (d == Double.POSITIVE_INFINITY)
					{
						throw new ArithmeticException("Centrality index of "
							+ node
							+ " too high");
					}

					dependency.setDouble(node, d);
					i--;
				}
				// The start node is popped last and does not add to its own centrality.
				if (y != startNode)
				{
					d = bCN.getDouble(y) + dependency.getDouble(y);
					if (d == Double.POSITIVE_INFINITY)
					{
						throw new ArithmeticException("Centrality index of "
							+ y
							+ " too high");
					}
					bCN.setDouble(y, d);
				}
			}
			nc.next();
		}

		g.disposeNodeMap(numberOfPaths);
		g.disposeNodeMap(dependency);
		g.disposeNodeMap(predecessors);
		g.disposeNodeMap(labels);
		g.disposeNodeMap(distance);
		g.disposeNodeMap(settledNodes);
	}

	/**
	 * <CODE>unweightedEdgeCentrality</CODE> calculates the betweenness
	 * centrality of the edges of an unweighted graph.
	 * @param g graph for which betweenness-centrality should be calculated
	 * @param bCE map in which the centrality values of the edges are
	 * accumulated
	 * @param directed whether only outgoing edges are followed (true) or
	 * incoming edges are followed, too (false)
	 */
	protected static void unweightedEdgeCentrality(Graph g, EdgeMap bCE, boolean directed)
	{
		// No edges means no edge lies on any path, so the caller's map is left unchanged.
		if (g.edgeCount() == 0)
		{
			return;
		}
		int nodeCount = g.nodeCount();
		NodeMap numberOfPaths, distance, dependency;
		EdgeMap dependencies;

		//Initialize a map for predecessor-edges
		NodeMap predecessors;

		//Initialize stack for BFS
		Stack stack;

		//List for predecessor-edges
		ArrayList nodeList;

		numberOfPaths = Maps.createIndexNodeMap(new double[nodeCount]);
		distance = Maps.createIndexNodeMap(new int[nodeCount]);
		predecessors = Maps.createIndexNodeMap(new ArrayList[nodeCount]);
		// The per-edge scratch values are indexed by edge index over edgeCount entries.
		dependencies = Maps.createIndexEdgeMap(new double[g.edgeCount()]);
		dependency = Maps.createIndexNodeMap(new double[nodeCount]);

		NodeCursor nc = g.nodes();
		while (nc.ok())
		{
			Node node, startNode, y;
			Edge currentEdge;
			startNode = nc.node();
			stack = new Stack();

			//Set for each edge a dependency of 0
			EdgeCursor ec = g.edges();
			// The per-edge values only hold the share for the current start node and are cleared
			// for each search.
			while (ec.ok())
			{
				dependencies.setDouble(ec.edge(), 0.0);
				ec.next();
			}

			//Set distance of all nodes other than startNode to -1
			NodeCursor initCursor = g.nodes();
			while (initCursor.ok())
			{
				y = initCursor.node();
				predecessors.set(y, new ArrayList());
				dependency.setDouble(y, 0.0);

				if (y != startNode)
				{
					numberOfPaths.setDouble(y, 0.0);
					distance.setInt(y, -1);
				}
				else
				{
					numberOfPaths.setDouble(y, 1.0);
					distance.setInt(y, 0);
				}
				initCursor.next();
			}

			ArrayQueue nodesToVisit = new ArrayQueue(nodeCount);
			nodesToVisit.add(startNode);

			//BFS-Search
			while (!nodesToVisit.isEmpty())
			{
				y = (Node) nodesToVisit.remove();
				stack.push(y);
				currentEdge = y.firstOutEdge();
				while (currentEdge != null)
				{
					node = currentEdge.target();
					if (distance.getInt(node) < 0)
					{
						nodesToVisit.add(node);
						distance.setInt(node, distance.getInt(y) + 1);
					}

					if (distance.getInt(node) == (distance.getInt(y) + 1))
					{
						if (numberOfPaths.getDouble(node) + numberOfPaths.getDouble(y) > Double.MAX_VALUE)
						{
							throw new ArithmeticException("Number of Paths between " +
								startNode + " and " +
								node + " overflows double");
						}
						numberOfPaths.setDouble(node, numberOfPaths.getDouble(node) + numberOfPaths.getDouble(y));
						nodeList = (ArrayList) predecessors.get(node);
						// The edge is stored instead of the predecessor node, so parallel edges
						// each receive their own share of the paths.
						nodeList.add(currentEdge);
						predecessors.set(node, nodeList);
					}
					currentEdge = currentEdge.nextOutEdge();
				}

				if (!directed)
				{
					currentEdge = y.firstInEdge();
					while (currentEdge != null)
					{
						node = currentEdge.source();

						//If a new Node was found, insert in queue
						if (distance.getInt(node) < 0)
						{
							nodesToVisit.add(node);
							distance.setInt(node, distance.getInt(y) + 1);
						}

						//If the distance of current Node is one longer
						//than from the node the new Node is reachable
						//from, add number of all paths to current
						if (distance.getInt(node) == (distance.getInt(y) + 1))
						{
							if (numberOfPaths.getDouble(node) + numberOfPaths.getDouble(y) > Double.MAX_VALUE)
							{
								throw new ArithmeticException("Number of Paths between " +
									startNode + " and " +
									node + " overflows double");
							}
							numberOfPaths.setDouble(node,
								numberOfPaths.getDouble(node)
								+ numberOfPaths.getDouble(y));
							nodeList = (ArrayList) predecessors.get(node);
							// In undirected mode the in-edge is stored as is. Calling opposite(y)
							// later still yields the predecessor, whichever way the edge points.
							nodeList.add(currentEdge);
							predecessors.set(node, nodeList);
						}
						currentEdge = currentEdge.nextInEdge();
					}
				}
			}

			//Calculate node and edge dependencies
			while (!stack.isEmpty())
			{
				y = (Node) stack.pop();
				nodeList = (ArrayList) predecessors.get(y);
				int j = nodeList.size();
				while (j != 0)
				{
					// Every successor of y has already been popped, so dependency(y) is final when
					// it is used here.
					currentEdge = (Edge) nodeList.get(j - 1);
					//the predecessor at the other end of the edge
					node = currentEdge.opposite(y);
					dependency.setDouble(node,
						dependency.getDouble(node)
						+ numberOfPaths.getDouble(node) / numberOfPaths.getDouble(y)
							* (dependency.getDouble(y) + 1.0));

					// An edge's share for this start node is the node formula without the
					// predecessor's earlier total: numberOfPaths(node) / numberOfPaths(y) * (1 +
					// dependency(y)). Example: in the four-node example, edge B->D gets 1/2 * (1 +
					// 0) = 0.5.
					dependencies.setDouble(currentEdge, numberOfPaths.getDouble(node) / numberOfPaths.getDouble(y) * (dependency.getDouble(y) + 1.0));

					// Every edge lies on a single predecessor list per search, so it is added to
					// its total at most once per start node.
					bCE.setDouble(currentEdge, bCE.getDouble(currentEdge) + dependencies.getDouble(currentEdge));
					j--;
				}
			}

			nc.next();
		}

		g.disposeNodeMap(numberOfPaths);
		g.disposeNodeMap(predecessors);
		g.disposeNodeMap(distance);
		g.disposeEdgeMap(dependencies);
		g.disposeNodeMap(dependency);
	}


	/**
	 * <CODE>weightedEdgeCentrality</CODE> calculates the betweenness
	 * centrality of the edges of a weighted graph.
	 * @param g graph for which weighted-edge-centrality should be calculated
	 * @param bCE map in which the centrality values of the edges are
	 * accumulated
	 * @param edgeWeights provider of the edge weights
	 * @param directed whether only outgoing edges are followed (true) or
	 * incoming edges are followed, too (false)
	 */
	protected static void weightedEdgeCentrality(Graph g,
		EdgeMap bCE,
		DataProvider edgeWeights,
		boolean directed)
	{
		// With no edges, the caller's map is returned unchanged.
		if (g.edgeCount() == 0)
		{
			return;
		}
		int nodeCount = g.nodeCount();
		// Distances closer than this count as equal, as in the weighted node search.
		double epsilon = 0.01;
		NodeMap numberOfPaths, distance;
		NodeMap predecessors, dependency;

		NodeMap labels;
		NodeMap settledNodes;

		//Create map to store the dependency that is passed on to the edges
		NodeMap tempDependency;

		//Create EdgeMap for edge-dependencies
		EdgeMap dependencies;

		//Define stack for searches
		Stack stack;
		ArrayList nodeList;

		//Define priority queue for faster search of node with lowest label
		NodePriorityQueue heap;
		numberOfPaths = Maps.createIndexNodeMap(new double[nodeCount]);
		distance = Maps.createIndexNodeMap(new double[nodeCount]);
		predecessors = Maps.createIndexNodeMap(new ArrayList[nodeCount]);
		dependency = Maps.createIndexNodeMap(new double[nodeCount]);
		labels = Maps.createIndexNodeMap(new double[nodeCount]);
		settledNodes = Maps.createBooleanIndexNodeMap(new boolean[nodeCount]);
		// This holds node dependencies in the weighted edge search. The separately allocated
		// dependency map is only reset here, never read.
		tempDependency = Maps.createIndexNodeMap(new double[nodeCount]);
		dependencies = Maps.createIndexEdgeMap(new double[g.edgeCount()]);
		heap = new NodePriorityQueue(g);

		//Get nodeCursor and iterate over all nodes
		NodeCursor nc = g.nodes();
		while (nc.ok())
		{
			Node node, startNode, y;
			Edge currentEdge;
			double w, c;

			startNode = nc.node();
			stack = new Stack();

			//Initialize temporary datastructures
			EdgeCursor ec = g.edges();
			while (ec.ok())
			{
				dependencies.setDouble(ec.edge(), 0.0);
				ec.next();
			}

			NodeCursor initCursor = g.nodes();
			while (initCursor.ok())
			{
				y = initCursor.node();
				predecessors.set(y, new ArrayList());
				dependency.setDouble(y, 0.0);
				tempDependency.setDouble(y, 0.0);
				if (y != startNode)
				{
					numberOfPaths.setDouble(y, 0.0);
					distance.setDouble(y, Double.MAX_VALUE);
					labels.setDouble(y, Double.MAX_VALUE);
					settledNodes.setBool(y, false);
				}
				else
				{
					numberOfPaths.setDouble(y, 1.0);
					distance.setDouble(y, 0.0);
					settledNodes.setBool(y, true);
				}
				initCursor.next();
			}

			//Reset the priority queue for the current start node
			heap.clear();

			//Set labels of all neighbor nodes, if the graph is not directed
			//use the sources of incoming edges as neighbors, too
			currentEdge = startNode.firstOutEdge();
			while (currentEdge != null)
			{
				node = currentEdge.target();
				w = edgeWeights.getDouble(currentEdge);
				if (w == Double.POSITIVE_INFINITY)
				{
					throw new ArithmeticException("Edge weight between " +
						startNode + " and " +
						node + " overflows double");
				}
				if (!seed(node, w, labels, predecessors, settledNodes, heap, epsilon))
				{
					currentEdge = currentEdge.nextOutEdge();
					continue;
				}
				nodeList = (ArrayList) predecessors.get(node);
				// The edge itself is recorded as the predecessor, so the edge gets its share when
				// the paths are traced back.
				nodeList.add(currentEdge);
				predecessors.set(node, nodeList);
				currentEdge = currentEdge.nextOutEdge();
			}


			if (!directed)
			{
				currentEdge = startNode.firstInEdge();
				while (currentEdge != null)
				{
					node = currentEdge.source();

					//Calculate the weight of the new path...
					w = edgeWeights.getDouble(currentEdge);
					if (!seed(node, w, labels, predecessors, settledNodes, heap, epsilon))
					{
						currentEdge = currentEdge.nextInEdge();
						continue;
					}
					nodeList = (ArrayList) predecessors.get(node);
					nodeList.add(currentEdge);
					predecessors.set(node, nodeList);
					currentEdge = currentEdge.nextInEdge();
				}
			}
			//Insert startNode as first node of current level.
			stack.push(startNode);

			while (!heap.isEmpty())
			{
				// The path count comes from the far end of each predecessor edge. Those nodes are
				// all settled earlier because their labels are smaller.
				node = heap.removeMin();
				stack.push(node);
				distance.setDouble(node, labels.getDouble(node));
				settledNodes.setBool(node, true);
				nodeList = (ArrayList) predecessors.get(node);
				int j = nodeList.size();
				while (j != 0)
				{
					numberOfPaths.setDouble(node, numberOfPaths.getDouble(node)
							+ numberOfPaths.getDouble(((Edge) nodeList.get(j - 1)).opposite(node)));
					j--;
				}
				if (numberOfPaths.getDouble(node) == Double.POSITIVE_INFINITY)
				{
					throw new ArithmeticException("Number of Paths between " +
						startNode + " and " +
						node + " overflows double");
				}
				//look at neighbor nodes
				currentEdge = node.firstOutEdge();
				while (currentEdge != null)
				{
					y = currentEdge.target();

					if (settledNodes.getBool(y))
					{
						currentEdge = currentEdge.nextOutEdge();
						continue;
					}

					//Temporary distance from startNode to node's neighbor y
					w =
						distance.getDouble(node)
							+ edgeWeights.getDouble(currentEdge);
					c = labels.getDouble(y);

					if (w == Double.POSITIVE_INFINITY)
					{
						throw new ArithmeticException("Distance between " +
							startNode + " and " +
							node + " overflows double");
					}
					// A tie within epsilon adds this edge as a further predecessor edge.
					if (Math.abs(w - c) < epsilon)
					{
						// equal labels, add to pre-List
						nodeList = (ArrayList) predecessors.get(y);
						nodeList.add(currentEdge);
						predecessors.set(y, nodeList);
					}
					else if (w < c)
					{
						// only shorter edges
						labels.setDouble(y, w);
						if (!heap.contains(y))
						{
							heap.add(y, labels.getDouble(y));
						}
						else
						{
							heap.decreasePriority(y, labels.getDouble(y));
						}
						nodeList = (ArrayList) predecessors.get(y);
						// A strictly shorter path makes every previously recorded predecessor edge
						// obsolete.
						nodeList.clear();
						nodeList.add(currentEdge);
						predecessors.set(y, nodeList);
					}
					currentEdge = currentEdge.nextOutEdge();
				}

				if (!directed)
				{
					currentEdge = node.firstInEdge();
					while (currentEdge != null)
					{
						y = currentEdge.source();

						//if node is already settled, skip
						if (settledNodes.getBool(y))
						{
							currentEdge = currentEdge.nextInEdge();
							continue;
						}

						//Temporary distance from startNode to node's neighbor y
						w =
							distance.getDouble(node)
								+ edgeWeights.getDouble(currentEdge);
						c = labels.getDouble(y);

						if (w == Double.POSITIVE_INFINITY)
						{
							throw new ArithmeticException("Distance between " +
								startNode + " and " +
								node + " overflows double");
						}
						if (Math.abs(w - c) < epsilon)
						{
							// equal labels, add to pre-List
							nodeList = (ArrayList) predecessors.get(y);
							nodeList.add(currentEdge);
							predecessors.set(y, nodeList);
						}
						else if (w < c)
						{
							// only shorter edges
							labels.setDouble(y, w);
							if (!heap.contains(y))
							{
								heap.add(y, labels.getDouble(y));
							}
							else
							{
								heap.decreasePriority(y, labels.getDouble(y));
							}
							nodeList = (ArrayList) predecessors.get(y);
							nodeList.clear();
							nodeList.add(currentEdge);
							predecessors.set(y, nodeList);
						}
						currentEdge = currentEdge.nextInEdge();
					}
				}
			}

			//Calculating dependency-sum from all nodes with dependency of current
			//nodes to its parent-nodes
			while (!stack.isEmpty())
			{
				y = (Node) stack.pop();

				nodeList = (ArrayList) predecessors.get(y);
				int i = nodeList.size();
				while (i != 0)
				{
					currentEdge = (Edge) nodeList.get(i - 1);
					node = currentEdge.opposite(y);
					// The node dependency is kept only to compute edge shares. This method does
					// not update node centralities.
					tempDependency.setDouble(node,
						tempDependency.getDouble(node)
						+ numberOfPaths.getDouble(node) / numberOfPaths.getDouble(y)
							* (tempDependency.getDouble(y) + 1.0));

					// This is the share of the current start node's paths that run through this
					// edge.
					dependencies.setDouble(currentEdge, numberOfPaths.getDouble(node) / numberOfPaths.getDouble(y) * (tempDependency.getDouble(y) + 1.0));

					bCE.setDouble(currentEdge, bCE.getDouble(currentEdge) + dependencies.getDouble(currentEdge));
					i--;
				}
			}

			nc.next();
		}

		g.disposeNodeMap(numberOfPaths);
		g.disposeNodeMap(dependency);
		g.disposeNodeMap(predecessors);
		g.disposeNodeMap(labels);
		g.disposeNodeMap(distance);
		g.disposeNodeMap(settledNodes);
		g.disposeEdgeMap(dependencies);
		g.disposeNodeMap(tempDependency);
	}

	/**
	 * <CODE>unweightedNodeAndEdgeCentrality</CODE> führt die Algorithmen zur
	 * Betweenness für Knoten und Kanten für einen Graphen mit ungewichteten
	 * Kanten zugleich aus.
	 * @param g Graph, für den die Betweenness-Centrality berechnet werden soll
	 * @param bCN die Knoten-Map, in der die Werte der Knoten aufsummiert werden
	 * @param bCE die Kanten-Map, in der die Werte der Kanten aufsummiert werden
	 * @param directed Sollen nur ausgehende Kanten verfolgt werden (true) oder
	 * auch eingehende (false)?
	 */
	protected static void unweightedNodeAndEdgeCentrality(Graph g, NodeMap bCN, EdgeMap bCE, boolean directed)
	{
		// With no edges, neither map is touched.
		if (g.edgeCount() == 0)
		{
			return;
		}
		int nodeCount = g.nodeCount();
		NodeMap numberOfPaths, distance, dependency;
		EdgeMap dependencies;

		//Initialize a map for predecessor-edges
		NodeMap predecessors;
		//Define stack for searches and list for predecessor-edges
		Stack stack;
		ArrayList nodeList;
		numberOfPaths = Maps.createIndexNodeMap(new double[nodeCount]);
		distance = Maps.createIndexNodeMap(new int[nodeCount]);
		predecessors = Maps.createIndexNodeMap(new ArrayList[nodeCount]);
		dependency = Maps.createIndexNodeMap(new double[nodeCount]);
		dependencies = Maps.createIndexEdgeMap(new double[g.edgeCount()]);

		// This is updated with exactly the same rule as dependency. It feeds the edge shares,
		// while dependency feeds the node totals.
		NodeMap tempDependency = Maps.createIndexNodeMap(new double[nodeCount]);

		//Now look for shortest paths by searching breadth-first for all nodes
		//Get nodeCursor to iterate over all nodes
		NodeCursor nc = g.nodes();
		while (nc.ok())
		{
			Node node, startNode, y;
			Edge currentEdge;

			startNode = nc.node();
			stack = new Stack();

			//Set for each edge a dependency of 0
			EdgeCursor ec = g.edges();
			while (ec.ok())
			{
				dependencies.setDouble(ec.edge(), 0.0);
				ec.next();
			}

			//Set distance of all nodes other than startNode to -1
			NodeCursor initCursor = g.nodes();
			while (initCursor.ok())
			{
				y = initCursor.node();
				predecessors.set(y, new ArrayList());
				dependency.setDouble(y, 0.0);
				tempDependency.setDouble(y, 0.0);

				if (y != startNode)
				{
					numberOfPaths.setDouble(y, 0.0);
					distance.setInt(y, -1);
				}
				else
				{
					numberOfPaths.setDouble(y, 1.0);
					distance.setInt(y, 0);
				}
				initCursor.next();
			}

			ArrayQueue queue = new ArrayQueue(nodeCount);
			queue.add(startNode);

			//BFS-Search
			while (!queue.isEmpty())
			{
				y = (Node) queue.remove();
				stack.push(y);
				currentEdge = y.firstOutEdge();
				while (currentEdge != null)
				{
					// This is the same BFS as in the node-only search, except that predecessor
					// edges are stored so that node and edge values come from one pass.
					node = currentEdge.target();
					if (distance.getInt(node) < 0)
					{
						queue.add(node);
						distance.setInt(node, distance.getInt(y) + 1);
					}
					if (distance.getInt(node) == distance.getInt(y) + 1)
					{
						if (numberOfPaths.getDouble(node) + numberOfPaths.getDouble(y) > Double.MAX_VALUE)
						{
							throw new ArithmeticException("Number of Paths between " +
								startNode + " and " +
								node + " overflows double");
						}
						numberOfPaths.setDouble(node, numberOfPaths.getDouble(node) + numberOfPaths.getDouble(y));
						nodeList = (ArrayList) predecessors.get(node);
						nodeList.add(currentEdge);
						predecessors.set(node, nodeList);
					}
					currentEdge = currentEdge.nextOutEdge();
				}

				//If the graph is not directed, follow incoming edges, too
				if (!directed)
				{
					currentEdge = y.firstInEdge();
					while (currentEdge != null)
					{
						node = currentEdge.source();

						//If a new Node was found, insert in queue
						if (distance.getInt(node) < 0)
						{
							queue.add(node);
							distance.setInt(node, distance.getInt(y) + 1);
						}

						//If the distance of current Node is one longer
						//than from the node the new Node is reachable
						//from, add number of all paths to current
						if (distance.getInt(node) == (distance.getInt(y) + 1))
						{
							if (numberOfPaths.getDouble(node) + numberOfPaths.getDouble(y) > Double.MAX_VALUE)
							{
								throw new ArithmeticException("Number of Paths between " +
									startNode + " and " +
									node + " overflows double");
							}
							numberOfPaths.setDouble(node, numberOfPaths.getDouble(node) + numberOfPaths.getDouble(y));
							nodeList = (ArrayList) predecessors.get(node);
							nodeList.add(currentEdge);
							predecessors.set(node, nodeList);
						}
						currentEdge = currentEdge.nextInEdge();
					}
				}
			}

			//Calculate dependency of all nodes
			while (!stack.isEmpty())
			{
				// Every successor of y has already been popped, so both dependency maps hold the
				// final values for y.
				y = (Node) stack.pop();
				nodeList = (ArrayList) predecessors.get(y);
				int i = nodeList.size();

				//Add Dependency of the Node to predecessors
				double d;
				while (i != 0)
				{
					currentEdge = (Edge) nodeList.get(i - 1);
					//the predecessor at the other end of the edge
					node = currentEdge.opposite(y);
					// The same quantity goes to the node total and the edge share. Example:
					// numberOfPaths(node) = 1 and numberOfPaths(y) = 2 with dependency(y) = 0 give
					// 0.5 to both.
					d = dependency.getDouble(node)
						+ numberOfPaths.getDouble(node) * (1.0 + dependency.getDouble(y))
							/ numberOfPaths.getDouble(y);
					if (d == Double.POSITIVE_INFINITY)
					{
						throw new ArithmeticException("Centrality index of "
							+ node
							+ " too high");
					}
					dependency.setDouble(node, d);
					tempDependency.setDouble(node,
						tempDependency.getDouble(node)
						+ numberOfPaths.getDouble(node) / numberOfPaths.getDouble(y)
							* (tempDependency.getDouble(y) + 1.0));
					dependencies.setDouble(currentEdge, numberOfPaths.getDouble(node) / numberOfPaths.getDouble(y) * (tempDependency.getDouble(y) + 1.0));

					bCE.setDouble(currentEdge, bCE.getDouble(currentEdge) + dependencies.getDouble(currentEdge));

					i--;
				}

				// The start node does not add to its own node centrality, although edges leaving
				// it do receive shares.
				if (y != startNode)
				{
					d = bCN.getDouble(y) + dependency.getDouble(y);
					if (d == Double.POSITIVE_INFINITY)
					{
						throw new ArithmeticException("Centrality index of "
							+ y
							+ " too high");
					}
					bCN.setDouble(y, d);
				}
			}
			nc.next();
		}

		g.disposeNodeMap(numberOfPaths);
		g.disposeNodeMap(dependency);
		g.disposeNodeMap(predecessors);
		g.disposeNodeMap(distance);
		g.disposeEdgeMap(dependencies);
		g.disposeNodeMap(tempDependency);
	}

	/**
	 * <CODE>weightedNodeAndEdgeCentrality</CODE> führt die Algorithmen zur
	 * Betweenness für Knoten und Kanten für einen Graphen mit gewichteten
	 * Kanten zugleich aus.
	 * @param g Graph, für den die Betweenness-Centrality berechnet werden soll
	 * @param bCN die Knoten-Map, in der die Werte der Knoten aufsummiert werden
	 * @param bCE die Kanten-Map, in der die Werte der Kanten aufsummiert werden
	 * @param edgeWeights liefert das Gewicht der Kanten
	 * @param directed Sollen nur ausgehende Kanten verfolgt werden (true) oder
	 * auch eingehende (false)?
	 */
	protected static void weightedNodeAndEdgeCentrality(Graph g,
		NodeMap bCN,
		EdgeMap bCE,
		DataProvider edgeWeights,
		boolean directed)
	{
		// With no edges, neither map is touched.
		if (g.edgeCount() == 0)
		{
			return;
		}
		int nodeCount = g.nodeCount();
		// Distances closer than this are treated as equal shortest paths.
		double epsilon = 0.01;

		//Create maps to store numberOfPaths, distance-Labels and
		//predecessors
		NodeMap numberOfPaths, distance;
		NodeMap predecessors, dependency;
		NodeMap labels;
		NodeMap settledNodes;

		//Create map to store the dependency that is passed on to the edges
		NodeMap tempDependency;

		//Define stack for searches
		Stack stack;
		ArrayList nodeList;

		//Define priority queue for faster search of node with lowest label
		NodePriorityQueue heap;

		numberOfPaths = Maps.createIndexNodeMap(new double[nodeCount]);
		distance = Maps.createIndexNodeMap(new double[nodeCount]);
		predecessors = Maps.createIndexNodeMap(new ArrayList[nodeCount]);
		dependency = Maps.createIndexNodeMap(new double[nodeCount]);
		labels = Maps.createIndexNodeMap(new double[nodeCount]);
		settledNodes = Maps.createBooleanIndexNodeMap(new boolean[nodeCount]);
		// The per-edge shares are indexed by edge index and cleared for every start node.
		EdgeMap dependencies = Maps.createIndexEdgeMap(new double[g.edgeCount()]);
		tempDependency = Maps.createIndexNodeMap(new double[nodeCount]);
		heap = new NodePriorityQueue(g);


		//Get nodeCursor and iterate over all nodes
		NodeCursor nc = g.nodes();
		while (nc.ok())
		{
			Node node, startNode, y;
			Edge currentEdge;

			startNode = nc.node();
			stack = new Stack();
			double w, c;
			//Initialize temporary datastructures
			EdgeCursor ec = g.edges();
			while (ec.ok())
			{
				dependencies.setDouble(ec.edge(), 0.0);
				ec.next();
			}

			NodeCursor initCursor = g.nodes();
			while (initCursor.ok())
			{
				y = initCursor.node();
				predecessors.set(y, new ArrayList());
				dependency.setDouble(y, 0.0);
				tempDependency.setDouble(y, 0.0);
				if (y != startNode)
				{
					numberOfPaths.setDouble(y, 0.0);
					distance.setDouble(y, Double.MAX_VALUE);
					labels.setDouble(y, Double.MAX_VALUE);
					settledNodes.setBool(y, false);
				}
				else
				{
					numberOfPaths.setDouble(y, 1.0);
					distance.setDouble(y, 0.0);
					settledNodes.setBool(y, true);
				}
				initCursor.next();
			}

			//Reset the priority queue for the current start node
			heap.clear();

			//Set labels of all neighbor nodes, if the graph is not directed
			//use the sources of incoming edges as neighbors, too
			currentEdge = startNode.firstOutEdge();
			// The direct neighbours of the start node are seeded with the edge weight and that
			// edge as their predecessor.
			while (currentEdge != null)
			{
				node = currentEdge.target();
				w = edgeWeights.getDouble(currentEdge);
				if (w == Double.POSITIVE_INFINITY)
				{
					throw new ArithmeticException("Edge weight between " +
						startNode + " and " +
						node + " overflows double");
				}
				if (!seed(node, w, labels, predecessors, settledNodes, heap, epsilon))
				{
					currentEdge = currentEdge.nextOutEdge();
					continue;
				}
				nodeList = (ArrayList) predecessors.get(node);
				nodeList.add(currentEdge);
				predecessors.set(node, nodeList);
				currentEdge = currentEdge.nextOutEdge();
			}

			if (!directed)
			{
				currentEdge = startNode.firstInEdge();
				while (currentEdge != null)
				{
					node = currentEdge.source();
					//Calculate the weight of the new path...
					w = edgeWeights.getDouble(currentEdge);
					if (!seed(node, w, labels, predecessors, settledNodes, heap, epsilon))
					{
						currentEdge = currentEdge.nextInEdge();
						continue;
					}
					nodeList = (ArrayList) predecessors.get(node);
					nodeList.add(currentEdge);
					predecessors.set(node, nodeList);
					currentEdge = currentEdge.nextInEdge();
				}
			}

			//Insert startNode as first node of current level in graph
			stack.push(startNode);

			//Main Loop for Dijkstra-Algorithm
			while (!heap.isEmpty())
			{
				// Nodes are settled in order of label, so the path counts of all predecessors are
				// final when they are summed here.
				node = heap.removeMin();
				stack.push(node);
				distance.setDouble(node, labels.getDouble(node));
				settledNodes.setBool(node, true);
				//Add to current node number paths of all predecessors
				nodeList = (ArrayList) predecessors.get(node);
				int j = nodeList.size();
				while (j != 0)
				{
					numberOfPaths.setDouble(node,
						numberOfPaths.getDouble(node)
							+ numberOfPaths.getDouble(((Edge) nodeList.get(j - 1)).opposite(node)));
					j--;
				}
				if (numberOfPaths.getDouble(node) == Double.POSITIVE_INFINITY)
				{
					throw new ArithmeticException("Number of Paths between " +
						startNode + " and " +
						node + " overflows double");
				}

				//look at neighbor nodes
				currentEdge = node.firstOutEdge();
				while (currentEdge != null)
				{
					y = currentEdge.target();

					//if node is already settled, skip
					if (settledNodes.getBool(y))
					{
						currentEdge = currentEdge.nextOutEdge();
						continue;
					}

					//Temporary distance from startNode to node's neighbor y
					w =
						distance.getDouble(node)
							+ edgeWeights.getDouble(currentEdge);
					c = labels.getDouble(y);

					if (w == Double.POSITIVE_INFINITY)
					{
						throw new ArithmeticException("Distance between " +
							startNode + " and " +
							node + " overflows double");
					}

					// A tie within epsilon adds this edge as another predecessor edge. A strictly
					// smaller distance below replaces all earlier ones.
					if (Math.abs(w - c) < epsilon)
					{
						// equal labels, add to pre-List
						nodeList = (ArrayList) predecessors.get(y);
						nodeList.add(currentEdge);
						predecessors.set(y, nodeList);
					}
					else if (w < c)
					{
						// only shorter edges
						labels.setDouble(y, w);
						if (!heap.contains(y))
						{
							heap.add(y, labels.getDouble(y));
						}
						else
						{
							heap.decreasePriority(y, labels.getDouble(y));
						}
						nodeList = (ArrayList) predecessors.get(y);
						nodeList.clear();
						nodeList.add(currentEdge);
						predecessors.set(y, nodeList);
					}
					currentEdge = currentEdge.nextOutEdge();
				}

				if (!directed)
				{
					currentEdge = node.firstInEdge();
					while (currentEdge != null)
					{
						y = currentEdge.source();

						//if node is already settled, skip
						if (settledNodes.getBool(y))
						{
							currentEdge = currentEdge.nextInEdge();
							continue;
						}

						//Temporary distance from startNode to node's neighbor y
						w =
							distance.getDouble(node)
								+ edgeWeights.getDouble(currentEdge);
						c = labels.getDouble(y);

						if (w == Double.POSITIVE_INFINITY)
						{
							throw new ArithmeticException("Distance between " +
								startNode + " and " +
								node + " overflows double");
						}

						if (Math.abs(w - c) < epsilon)
						{
							// equal labels, add to pre-List
							nodeList = (ArrayList) predecessors.get(y);
							nodeList.add(currentEdge);
							predecessors.set(y, nodeList);
						}
						else if (w < c)
						{
							// only shorter edges
							labels.setDouble(y, w);
							if (!heap.contains(y))
							{
								heap.add(y, labels.getDouble(y));
							}
							else
							{
								heap.decreasePriority(y, labels.getDouble(y));
							}
							nodeList = (ArrayList) predecessors.get(y);
							nodeList.clear();
							nodeList.add(currentEdge);
							predecessors.set(y, nodeList);
						}
						currentEdge = currentEdge.nextInEdge();
					}
				}
			}
			double d;
			//Calculate dependency-sum from all nodes with dependency of current
			//nodes to its parent-nodes
			while (!stack.isEmpty())
			{
				// Nodes are popped in reverse settling order, so dependency(y) and
				// tempDependency(y) are complete before they are passed to predecessors.
				y = (Node) stack.pop();
				nodeList = (ArrayList) predecessors.get(y);
				int i = nodeList.size();
				while (i != 0)
				{
					currentEdge = (Edge) nodeList.get(i - 1);
					node = currentEdge.opposite(y);

					// An infinite sum means the centrality can no longer be represented as a
					// double, and the search stops with an exception.
					d = dependency.getDouble(node)
						+ numberOfPaths.getDouble(node) * (1.0 + dependency.getDouble(y))
							/ numberOfPaths.getDouble(y);
					if (d == Double.POSITIVE_INFINITY)
					{
						throw new ArithmeticException("Centrality index of "
							+ node
							+ " too high");
					}
					dependency.setDouble(node, d);

					tempDependency.setDouble(node,
						tempDependency.getDouble(node)
						+ numberOfPaths.getDouble(node) / numberOfPaths.getDouble(y)
							* (tempDependency.getDouble(y) + 1.0));

					dependencies.setDouble(currentEdge, numberOfPaths.getDouble(node) / numberOfPaths.getDouble(y) * (tempDependency.getDouble(y) + 1.0));

					bCE.setDouble(currentEdge, bCE.getDouble(currentEdge) + dependencies.getDouble(currentEdge));

					i--;
				}
				// The start node is excluded from its own node total, but edges next to it still
				// accumulate shares.
				if (y != startNode)
				{
					d = bCN.getDouble(y) + dependency.getDouble(y);
					if (d == Double.POSITIVE_INFINITY)
					{
						throw new ArithmeticException("Centrality index of "
							+ y
							+ " too high");
					}
					bCN.setDouble(y, d);
				}
			}
			nc.next();
		}

		g.disposeNodeMap(numberOfPaths);
		g.disposeNodeMap(dependency);
		g.disposeNodeMap(predecessors);
		g.disposeNodeMap(labels);
		g.disposeNodeMap(distance);
		g.disposeNodeMap(settledNodes);
		g.disposeEdgeMap(dependencies);
		g.disposeNodeMap(tempDependency);
	}

	/**
	 * Seeds a neighbour of the start node, reached by an edge of weight w,
	 * with the tie and shorter tests of the main relaxation: a shorter edge
	 * sets the label, queues the node and drops the predecessors found so far;
	 * a tie keeps them. Returns false when the edge adds no shortest path: a
	 * self-loop at the settled start node, or a longer edge to a node already
	 * seeded.
	 */
	private static boolean seed(Node node, double w, NodeMap labels,
		NodeMap predecessors, NodeMap settledNodes, NodePriorityQueue heap,
		double epsilon)
	{
		double c = labels.getDouble(node);
		if (settledNodes.getBool(node) || w - c >= epsilon)
		{
			return false;
		}
		if (c - w >= epsilon)
		{
			((ArrayList) predecessors.get(node)).clear();
			labels.setDouble(node, w);
			// A node reached by several edges from the start node can already sit in the
			// queue.
			if (!heap.contains(node))
			{
				heap.add(node, w);
			}
			else
			{
				heap.decreasePriority(node, w);
			}
		}
		return true;
	}

	/*---------------------------------------------------------------------------
	 * Tree helpers
	 *---------------------------------------------------------------------------
	 */

	/**
	 * Whether the graph is a tree: connected and free of cycles, edge
	 * directions ignored. A graph without nodes is no tree.
	 */
	public static boolean isTree(Graph g)
	{
		return g.nodeCount() > 0 && g.edgeCount() == g.nodeCount() - 1
			&& isForest(g);
	}

	/**
	 * Whether every connected part of the graph is a tree, edge directions
	 * ignored.
	 */
	public static boolean isForest(Graph g)
	{
		int[] part = new int[g.nodeCount()];
		java.util.Arrays.fill(part, -1);
		int parts = 0;
		for (NodeCursor nc = g.nodes(); nc.ok(); nc.next())
		{
			Node start = nc.node();
			if (part[start.index()] >= 0)
			{
				continue;
			}
			// A tree part has one edge less than nodes, so a forest has
			// nodeCount - parts edges.
			part[start.index()] = start.index();
			ArrayQueue queue = new ArrayQueue(g.nodeCount());
			queue.add(start);
			parts++;
			while (!queue.isEmpty())
			{
				Node node = (Node) queue.remove();
				for (EdgeCursor ec = node.edges(); ec.ok(); ec.next())
				{
					Node y = ec.edge().opposite(node);
					if (part[y.index()] < 0)
					{
						part[y.index()] = start.index();
						queue.add(y);
					}
				}
			}
		}
		return g.edgeCount() == g.nodeCount() - parts;
	}

	/**
	 * Roots a tree at the given node so that every out-edge leads away from
	 * it. Each edge that points toward the root is hidden and replaced by a
	 * temporary edge from the parent to the child. The temporary edges are
	 * returned for the caller to remove; taking one out of the returned list
	 * shows the caller's edge it replaced again.
	 */
	public static EdgeChain rootEdges(final Graph g, Node root)
	{
		final java.util.HashMap replaced = new java.util.HashMap();
		EdgeChain temporary = new EdgeChain()
		{
			public Edge removeFirst()
			{
				Edge e = super.removeFirst();
				g.reinsertEdge((Edge) replaced.get(e));
				return e;
			}
		};
		boolean[] reached = new boolean[g.nodeCount()];
		reached[root.index()] = true;
		ArrayQueue queue = new ArrayQueue(g.nodeCount());
		queue.add(root);
		while (!queue.isEmpty())
		{
			Node node = (Node) queue.remove();
			for (EdgeCursor ec = node.edges(); ec.ok(); ec.next())
			{
				Edge e = ec.edge();
				Node y = e.opposite(node);
				if (reached[y.index()])
				{
					continue;
				}
				reached[y.index()] = true;
				queue.add(y);
				if (e.source() != node)
				{
					g.hideEdge(e);
					Edge edge = g.connect(node, y);
					replaced.put(edge, e);
					temporary.add(edge);
				}
			}
		}
		return temporary;
	}

	/**
	 * The first node of the graph.
	 */
	public static Node first(Graph g)
	{
		return g.nodes().node();
	}

	/**
	 * The last node of the graph.
	 */
	public static Node last(Graph g)
	{
		Node[] nodes = g.getNodeArray();
		return nodes[nodes.length - 1];
	}

	/**
	 * The node of highest node betweenness, edge directions ignored; the first
	 * such node on ties.
	 */
	public static Node center(Graph g)
	{
		double[] values = new double[g.nodeCount()];
		unweightedNodeCentrality(g, Maps.createIndexNodeMap(values), false);
		Node best = first(g);
		for (NodeCursor nc = g.nodes(); nc.ok(); nc.next())
		{
			if (values[nc.node().index()] > values[best.index()])
			{
				best = nc.node();
			}
		}
		return best;
	}

	/**
	 * Writes a rank for every node at <CODE>order[node.index()]</CODE>, so that
	 * along the edges lower ranks come first: nodes without unranked
	 * predecessors are ranked first, and a cycle is broken at its first node.
	 */
	public static void indexNodes(Graph g, int[] order)
	{
		int[] inDegree = new int[g.nodeCount()];
		for (EdgeCursor ec = g.edges(); ec.ok(); ec.next())
		{
			if (!ec.edge().isSelfLoop())
			{
				inDegree[ec.edge().target().index()]++;
			}
		}
		boolean[] ranked = new boolean[g.nodeCount()];
		Node[] nodes = g.getNodeArray();
		int rank = 0;
		while (rank < nodes.length)
		{
			Node next = null;
			for (int i = 0; i < nodes.length && next == null; i++)
			{
				if (!ranked[i] && inDegree[i] == 0)
				{
					next = nodes[i];
				}
			}
			for (int i = 0; i < nodes.length && next == null; i++)
			{
				if (!ranked[i])
				{
					next = nodes[i];
				}
			}
			ranked[next.index()] = true;
			order[next.index()] = rank++;
			for (Edge e = next.firstOutEdge(); e != null; e = e.nextOutEdge())
			{
				inDegree[e.target().index()]--;
			}
		}
	}
}
