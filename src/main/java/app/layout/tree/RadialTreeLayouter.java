/*
 * Lays out a tree radially around a chosen root. layout first builds per-node subtree weights and
 * NodeInfo records. computeRadialPositions then works bottom-up: it fits each child subtree's
 * outline into its parent's wedge, orders the children, rotates their outlines around the parent
 * and takes the convex hull as the parent's outline. assignPositions then works top-down from the
 * root at (0,0), turning stored relative offsets into absolute centers. nodeInfos and
 * subtreeWeights are shared state, valid only during one layout call.
 */
package app.layout.tree;

import java.util.Arrays;
import java.util.Comparator;

import dalrarel.centrality.Centrality;
import dalrarel.graph.base.BendNode;
import dalrarel.graph.base.Edge;
import dalrarel.graph.base.EdgeChain;
import dalrarel.graph.base.EdgeCursor;
import dalrarel.graph.base.EdgeMap;
import dalrarel.graph.base.EdgePath;
import dalrarel.graph.base.ElementCursor;
import dalrarel.graph.base.Graph;
import dalrarel.graph.base.GraphException;
import dalrarel.graph.base.Node;
import dalrarel.graph.base.NodeCursor;
import dalrarel.graph.base.NodeMap;
import dalrarel.graph.geom.GeometryUtils;
import dalrarel.graph.geom.Offset;
import layout.ComponentLayouter;
import layout.LayoutAlgorithm;
import layout.LayoutGraph;
import layout.LayoutUtils;
import dalrarel.graph.util.Log;

public class RadialTreeLayouter extends LayoutAlgorithm implements ComponentLayouter
{
	public final static byte ROOT_DEFAULT = 0;
	public final static byte ROOT_CENTER = 0;
	public final static byte LEAF_DEFAULT = 0;
	public final static byte LEAF_CENTER = 1;
	public final static byte LEAF_END = 2;
	/**
	 * Scale for subtree weights, which are sums of width times height. Weights within the same
	 * multiple of 1000 are treated as equal when ordering siblings.
	 */
	private static double SIBLING_TOLERANCE = 1000.0D;
	/**
	 * Angular opening in degrees for non-root nodes. setWedgeAngle keeps it between 1 and 359.
	 */
	private double wedgeAngle = 340.0D;
	private double rootWedgeAngle = 360.0D;
	private double nodeSpacing = 40.0D;
	private boolean useAverageSize = false;
	/**
	 * Growth step for a child's distance. With 0.5 each shrink pass multiplies centerX by 1.5, so
	 * 40 becomes 60, then 90.
	 */
	private double compressionFactor = 0.5D;
	private NodeMap subtreeWeights;
	private byte rootMode = 0;

	private boolean sortChildrenByAngle = false;
	private int nodeMargin = 0;

	private byte childOrder = 0;
	/**
	 * Indexed by Node.getId, so every node id must be below the nodeCount the array was sized
	 * with.
	 */
	private NodeInfo[] nodeInfos;
	protected LayoutGraph graph;
	private Comparator comparator;

	public Comparator getComparator() {
		return this.comparator;
	}

	public void setComparator(Comparator comparator) {
		this.comparator = comparator;
	}

	public byte getChildOrder() {
		return this.childOrder;
	}

	public void setChildOrder(byte childOrder) {
		this.childOrder = childOrder;
	}

	public int getNodeMargin() {
		return this.nodeMargin;
	}

	public void setNodeMargin(int nodeMargin) {
		this.nodeMargin = nodeMargin;
	}

	public boolean getSortChildrenByAngle() {
		return this.sortChildrenByAngle;
	}

	public void setSortChildrenByAngle(boolean sortChildrenByAngle) {
		this.sortChildrenByAngle = sortChildrenByAngle;
	}

	public void setRootMode(byte m)
	{
		this.rootMode = m;
	}

	public byte getRootMode() {
		return this.rootMode;
	}

	/**
	 * Values below 1 become 1 and values above 359 become 359. The 360 default can therefore not
	 * be set again through this method.
	 */
	public void setWedgeAngle(int a) {
		if (a < 1) {
			a = 1;
			if (Geom.mode == 0) {
				this.wedgeAngle = a;
				return;
			}
		}
		if (a > 359) a = 359;
		this.wedgeAngle = a;
	}

	public void setRootWedgeAngle(int a)
	{
		if (a < 1) {
			a = 1;
			if (Geom.mode == 0) {
				this.rootWedgeAngle = a;
				return;
			}
		}
		if (a > 359) a = 359;
		this.rootWedgeAngle = a;
	}

	public int getRootWedgeAngle() {
		return (int)this.rootWedgeAngle;
	}

	public int getWedgeAngle() {
		return (int)this.wedgeAngle;
	}

	public void setUseAverageSize(boolean b)
	{
		this.useAverageSize = b;
	}

	public boolean isUseAverageSize() {
		return this.useAverageSize;
	}
	/**
	 * Keeps the factor in (0, 1]: zero or negative becomes 0.05, and anything above 1 becomes 1.
	 */
	public void setCompressionFactor(double f) {
		if (f <= 0.0D) f = 0.05D;
		if (f > 1.0D) f = 1.0D;
		this.compressionFactor = f;
	}

	public double getCompressionFactor() {
		return this.compressionFactor;
	}

	public void setNodeSpacing(int p) {
		this.nodeSpacing = p;
	}

	public int getNodeSpacing() {
		return (int)this.nodeSpacing;
	}

	public void layout(LayoutGraph layoutGraph)
	{
		int mode = Geom.mode;

		// The graph must be a tree. Otherwise a GraphException is raised before any state is
		// changed.
		if (!Centrality.isTree(layoutGraph)) {
			throw new GraphException("Graph is not a tree");
		}
		this.graph = layoutGraph;
		this.subtreeWeights = layoutGraph.createNodeValues();
		Node root = chooseRoot();
		LayoutUtils.prepare(layoutGraph);
		EdgeChain rootEdges = Centrality.rootEdges(layoutGraph, root);
		// Subtree weights must exist before children are ordered, since DistanceComparator reads
		// them from subtreeWeights.
		computeSubtreeWeight(root, this.subtreeWeights);
		this.nodeInfos = new NodeInfo[layoutGraph.nodeCount()];
		NodeCursor nodeCursor = layoutGraph.nodeCursor();
		while (true)
		{
			if (nodeCursor.ok()) {
				Node node = nodeCursor.current();
				if (mode != 0) break;
				created: {
					// A child starts at nodeSpacing plus its parent's radius from the parent
					// center. The root starts at the larger of nodeSpacing and nodeMargin.
					if (node != root) {
						NodeInfo childInfo = new NodeInfo(this.nodeSpacing + getNodeRadius(node.predecessors().current()));
						setNodeInfo(node, childInfo);
						if (mode == 0) {
							break created;
						}
					}
					NodeInfo rootInfo = new NodeInfo(Math.max(this.nodeSpacing, this.nodeMargin));
					setNodeInfo(node, rootInfo);
				}
				nodeCursor.next();
				if (mode == 0) {
					continue;
				}
			}
			computeRadialPositions(root);
			// The root is pinned at the origin, so assignPositions can derive every other center
			// from it.
			layoutGraph.setCenter(root, 0.0D, 0.0D);
			break;
		}

		assignPositions(root);
		// The edges returned by Centrality.rootEdges are removed only after all centers are
		// assigned.
		while (!rootEdges.isEmpty()) {
			layoutGraph.removeEdge(rootEdges.removeFirst());
			if (mode != 0) return;
			if (mode != 0) break;
		}
		layoutGraph.dispose(this.subtreeWeights);
	}

	/**
	 * A node's weight is its own area plus the weights of all subtrees reached through its out
	 * edges. Example: two 30x20 leaves under a 40x40 node give 1600 + 600 + 600 = 2800.
	 */
	private double computeSubtreeWeight(Node node, NodeMap weights)
	{
		int mode = Geom.mode;
		double weight = 0.0D;
		weight += this.graph.getWidth(node) * this.graph.getHeight(node);
		Edge edge = node.firstOutEdge();
		while (edge != null) {
			weight += computeSubtreeWeight(edge.target(), weights);
			edge = edge.nextOutEdge();
			if (mode != 0) return weight;
			if (mode != 0) {
				break;
			}
		}
		weights.put(node, weight);
		return weight;
	}

	public boolean isTree(LayoutGraph layoutGraph) {
		return Centrality.isTree(layoutGraph);
	}

	public boolean canLayout(LayoutGraph layoutGraph) {
		return isTree(layoutGraph);
	}

	/** Runs {@link #layout}, so that stages can drive this layouter. */
	public void doLayout(LayoutGraph layoutGraph) {
		layout(layoutGraph);
	}

	protected NodeInfo getNodeInfo(Node node) {
		return this.nodeInfos[node.getId()];
	}
	/**
	 * rootMode 1 picks Centrality.first, 2 picks Centrality.last, and any other value picks
	 * Centrality.center.
	 */
	protected Node chooseRoot() {
		switch (this.rootMode)
		{
		case 1:
			return Centrality.first(this.graph);
		case 2:
			return Centrality.last(this.graph);
		}
		return Centrality.center(this.graph);
	}

	/**
	 * Repeats a loop until the children's summed angular spans fit the wedge: each pass pushes
	 * every child outward by the compression factor, then computeOffsetSum measures the spans
	 * again. Leftover angle is shared equally between both sides of each child. Example: wedge
	 * 340, spans 300 and getDegree 4 give 5 extra degrees per side.
	 */
	protected void spreadSubtrees(Node node)
	{
		int mode = Geom.mode;
		double wedgeAngle = getWedgeAngleFor(node);
		measure: while (true)
		{
			double offsets = computeOffsetSum(node);
			// enlarge the children's distance until their subtrees fit into the wedge
			shrink: while (offsets > wedgeAngle) {
				NodeCursor children = node.children();
				do {
					if (!children.ok()) {
						continue measure;
					}
					Node childNode = children.current();
					getNodeInfo(childNode);
					getNodeInfo(childNode).centerX *= (1.0D + this.compressionFactor);
					children.next();
					if (mode != 0) {
						continue shrink;
					}
				} while (mode == 0);
				break;
			}
			double spare = (wedgeAngle - offsets) / (2 * node.getDegree());
			double total = 0.0D;
			NodeCursor spreadCursor = node.children();
			while (spreadCursor.ok()) {
				NodeInfo info = getNodeInfo(spreadCursor.current());
				info.offsetLeft += spare;
				info.offsetRight += spare;
				total += info.offsetLeft + info.offsetRight;
				spreadCursor.next();
				if (mode != 0) {
					return;
				}
				if (mode != 0) {
					break;
				}
			}
			// Ordering happens here, before computeRadialPositions walks children(), so the chosen
			// edge order decides each child's angular slot.
			orderChildren(node);
			return;
		}
	}

	/**
	 * Only the first matching rule applies: angle sort, then the custom comparator, then weight
	 * order when childOrder is 0, otherwise alternateSides.
	 */
	protected void orderChildren(Node node)
	{
		int mode = Geom.mode;
		if (this.sortChildrenByAngle) {
			sortByAngle(node);
			if (mode == 0) {
				return;
			}
		}
		if (this.comparator != null) {
			node.sortEdges(this.comparator);
			if (mode == 0) {
				return;
			}
		}
		if (this.childOrder == 0) {
			sortByWeight(node);
			if (mode == 0) {
				return;
			}
		}
		alternateSides(node);
	}

	static double angleBetween(Offset from, Offset to) {
		double d = to.x - from.x;
		return Math.atan2(to.y - from.y, d);
	}

	// orders the out edges by the angle of their targets, measured from the direction of the parent
	private void sortByAngle(Node node) {
		final LayoutGraph graph = (LayoutGraph) node.getGraph();
		final Offset cp = graph.getCenter(node);
		Offset parentCenter;
		if (node.getDepth() > 0) {
			parentCenter = graph.getCenter(node.parentEdge().getSource());
		} else {
			parentCenter = null;
		}

		// The root has no parent, so π stands in as the reference angle.
		final double parentAngle = parentCenter == null ? Math.PI : angleBetween(cp, parentCenter);
		Comparator byAngle = new Comparator() {
			public int compare(Object object1, Object object2) {
				Offset offset1 = graph.getCenter(((Edge) object1).target());
				Offset offset2 = graph.getCenter(((Edge) object2).target());
				double d = angleBetween(cp, offset1);
				// Angles below the parent direction are shifted by a full turn, so the sweep
				// starts at the parent. The comparator returns 1 for the smaller angle, which
				// sorts descending.
				if (d < parentAngle) d += 6.283185307179586D;
				double d1 = angleBetween(cp, offset2);
				if (d1 < parentAngle) d1 += 6.283185307179586D;
				return d < d1 ? 1 : d > d1 ? -1 : 0;
			}
		};
		node.sortEdges(byAngle);
	}

	/**
	 * Builds the final order lightest, heaviest, second lightest, second heaviest and so on, which
	 * puts the heaviest subtrees next to the lightest. Example with ascending a, b, c, d, e: a, e,
	 * b, d, c, where the middle edge is moved only once.
	 */
	private void sortByWeight(Node node) {
		int mode = Geom.mode;
		Edge[] edges = new Edge[node.getDegree()];
		int count = 0;
		EdgeCursor edgeCursor = node.outEdges();
		while (true) {
			if (edgeCursor.ok()) {
				edges[count] = edgeCursor.current();
				edgeCursor.next();
				count++;
				if (mode != 0) break;
				if (mode == 0)
				{
					continue;
				}
			}
			// Edges are sorted by subtree weight; weights in the same band of SIBLING_TOLERANCE
			// are compared by angular span instead.
			Arrays.sort(edges, new DistanceComparator());
			break;
		}

		int index = 0;
		while (true) {
			if (index < edges.length) {
				// Every edge is moved to the front in ascending order before the back moves below
				// set the final sequence.
				this.graph.moveToFront(edges[index]);
				index++;
				if (mode != 0) break;
				if (mode == 0)
				{
					continue;
				}
			}
			index = 0;
			break;
		}
		// alternately move the lightest and the heaviest remaining edge to the back
		while (index < edges.length)
		{
			int opposite = edges.length - 1 - index;
			if (opposite < index) break;
			this.graph.moveToBack(edges[index]);
			if (opposite == index) {
				break;
			}
			this.graph.moveToBack(edges[opposite]);
			index++;
			if (mode != 0)
			{
				break;
			}
		}
	}

	// puts the edges at even positions first, then those at odd positions in reverse order
	private void alternateSides(Node node) {
		int mode = Geom.mode;
		Edge[] edges = new Edge[node.getDegree()];
		int position = 0;
		EdgeCursor edgeCursor = node.outEdges();
		while (true) {
			if (edgeCursor.ok()) {
				edges[position] = edgeCursor.current();
				edgeCursor.next();
				position++;
				if (mode != 0) break;
				if (mode == 0)
				{
					continue;
				}
			}
			Arrays.sort(edges, new SpanComparator());
			break;
		}

		int index = 0;
		while (true) {
			if (index < edges.length) {
				this.graph.moveToFront(edges[index]);
				index++;
				if (mode != 0) break;
				if (mode == 0)
				{
					continue;
				}
			}
			index = 0;
			break;
		}
		while (true) {
			if (index < edges.length) {
				this.graph.moveToBack(edges[index]);
				index += 2;
				if (mode != 0) break;
				if (mode == 0)
				{
					continue;
				}
			}
			position = edges.length - 1;
			break;
		}
		// An even last index is lowered to the last odd one, because even indices were already
		// moved. For one edge this gives -1 and skips the loop.
		if (position % 2 == 0) {
			position--;
		}
		while (position > 0)
		{
			this.graph.moveToBack(edges[position]);
			position -= 2;
			if (mode != 0) {
				break;
			}
		}
	}

	/**
	 * A node with getDegree 2 gets at most 180 degrees. With the default 340 it therefore uses
	 * 180.
	 */
	protected double getWedgeAngleFor(Node node) {
		if (node.getDepth() == 0) {
			return this.rootWedgeAngle;
		}

		if (node.getDegree() == 2) {
			return Math.min(180.0D, this.wedgeAngle);
		}

		return this.wedgeAngle;
	}

	// sums the angles that the child subtrees take up left and right of their edges
	protected double computeOffsetSum(Node node)
	{
		int mode = Geom.mode;
		double sum = 0.0D;
		getNodeRadius(node);

		EdgeCursor edgeCursor = node.outEdges();
		double result;
		while (edgeCursor.ok())
		{
			NodeInfo info = getNodeInfo(edgeCursor.current().target());

			double originX = -info.centerX;
			double originY = info.offsetY;

			EdgePath outline = info.outline;
			double slope = 0.0D;
			// Starting the tangent at 1 over a slope of 0 makes the forward walk take at least one
			// step.
			result = slope + 1.0D;

			if (mode != 0) {
				return result;
			}

			double tangent = result;
			BendNode cell = outline.head();
			Offset point = (Offset)cell.getPoint();

			while (true)
			{
				if (tangent > slope) {
					Offset previous = point;
					cell = outline.next(cell);
					point = (Offset)cell.getPoint();
					slope = (point.getY() - previous.getY()) / (point.getX() - previous.getX());
					tangent = (previous.getY() - originY) / (previous.getX() - originX);
					if (mode != 0) break;

					if (mode == 0)
					{
						continue;
					}
				}
				info.offsetLeft = (-GeometryUtils.normalize(Math.atan(tangent)));
				slope = 0.0D;
				tangent = slope - 1.0D;
				cell = outline.head();
				break;
			}

			Offset current = (Offset)cell.getPoint();
			while (true) {
				// Points sharing the head's x are skipped before the backward walk starts.
				if (((Offset)cell.next().getPoint()).getX() == current.getX()) {
					cell = cell.next();
					current = (Offset)cell.getPoint();
					if (mode != 0)
					{
						break;
					}
					if (mode == 0)
					{
						continue;
					}
				}
				while (true) {
					if (tangent < slope) {
						Offset previous = current;
						cell = outline.prev(cell);
						current = (Offset)cell.getPoint();
						slope = (current.getY() - previous.getY()) / (current.getX() - previous.getX());
						tangent = (previous.getY() - originY) / (previous.getX() - originX);
						if (mode != 0) break;
						if (mode == 0)
						{
							continue;
						}
					}
					info.offsetRight = GeometryUtils.normalize(Math.atan(tangent));
					sum += info.offsetLeft + info.offsetRight;
					edgeCursor.next();
					break;
				}
				break;
			}
			if (mode != 0)
			{
				break;
			}
		}

		result = sum;
		return result;
	}

	void setNodeInfo(Node node, NodeInfo nodeInfo) {
		this.nodeInfos[node.getId()] = nodeInfo;
	}

	/**
	 * A leaf's outline is a square of side twice its radius, with the corner at the origin. Its
	 * center lies at (r, r).
	 */
	void computeLeafBounds(Node node) {
		NodeInfo info = getNodeInfo(node);
		EdgePath outline = new EdgePath();
		double size = 2.0D * getNodeRadius(node);
		outline.add(new Offset(0.0D, 0.0D));
		outline.add(new Offset(0.0D, size));
		outline.add(new Offset(size, size));
		outline.add(new Offset(size, 0.0D));
		info.outline = outline;
		info.offsetX = (size / 2.0D);
		info.offsetY = (size / 2.0D);
	}

	void computeBounds(Node node)
	{
		int mode = Geom.mode;

		// Leaves need no hull, because computeLeafBounds already gives their square.
		if (node.getDegree() == 0) {
			computeLeafBounds(node);
			if (mode == 0)
			{
				return;
			}
		}

		NodeInfo info = getNodeInfo(node);
		double radius = getNodeRadius(node);
		EdgePath points = new EdgePath();
		// The node's own square around its center is merged with the children's already rotated
		// outlines, so the hull covers the whole subtree.
		points.add(new Offset(-radius, -radius));
		points.add(new Offset(-radius, radius));
		points.add(new Offset(radius, -radius));
		points.add(new Offset(radius, radius));
		NodeCursor children = node.children();
		while (true)
		{
			if (children.ok()) {
				points.addAll(getNodeInfo(children.current()).outline);
				children.next();
				if (mode != 0) break;
				if (mode == 0)
				{
					continue;
				}
			}
			EdgePath hull = GeometryUtils.convexHull(points);
			double minX = Double.MAX_VALUE;
			double minY = Double.MAX_VALUE;
			double maxX = -Double.MAX_VALUE;
			double maxY = -Double.MAX_VALUE;
			ElementCursor hullCursor = hull.cursor();
			double right;
			double left;
			while (true) {
				if (hullCursor.ok()) {
					Offset point = (Offset)hullCursor.current();
					right = point.getX();
					left = minX;
					if (mode != 0) break;
					if (right < left) minX = point.getX();
					if (point.getX() > maxX) maxX = point.getX();
					if (point.getY() < minY) minY = point.getY();
					if (point.getY() > maxY) {
						maxY = point.getY();
					}

					hullCursor.next();
					if (mode == 0)
					{
						continue;
					}
				}
				right = maxX;
				left = minX;
				break;
			}

			double width = right - left;
			double height = maxY - minY;
			EdgePath outline = new EdgePath();
			ElementCursor outlineCursor = hull.cursor();
			while (true)
			{
				if (outlineCursor.ok()) {
					Offset point = (Offset)outlineCursor.current();
					// The outline is shifted so its minimum corner is at the origin. offsetX and
					// offsetY then record where the node's center lies inside it.
					outline.add(new Offset(point.getX() - minX, point.getY() - minY));
					outlineCursor.next();
					if (mode != 0) break;
					if (mode == 0)
					{
						continue;
					}
				}
				info.outline = outline;
				info.offsetX = (-minX);
				break;
			}
			info.offsetY = (-minY);
			break;
		}
	}

	/**
	 * Children are placed first, so their outlines and spans are final before this node spreads
	 * and rotates them.
	 */
	void computeRadialPositions(Node node) {
		int mode = Geom.mode;
		if (node.getDegree() == 0) {
			computeBounds(node);
			if (mode == 0) {
				return;
			}
		}
		NodeCursor children = node.children();
		while (true) {
			if (!children.ok()) {
				spreadSubtrees(node);
				break;
			}
			computeRadialPositions(children.current());
			children.next();
			if (mode != 0) break;
			if (mode != 0) {
				spreadSubtrees(node);
				break;
			}
		}

		double usedAngle = 0.0D;
		NodeCursor placedCursor = node.children();
		while (placedCursor.ok()) {
			NodeInfo info = getNodeInfo(placedCursor.current());
			// The wedge is centered on the positive x axis. With wedge 340, the first child's slot
			// starts at 170 degrees, and each later child begins where the previous span ended,
			// moving toward -170.
			double angle = 180.0D - (360.0D - getWedgeAngleFor(node)) / 2.0D - usedAngle - (info.offsetRight + info.offsetExtra);
			usedAngle += info.offsetSum();

			double radians = GeometryUtils.toRadians(angle);
			double sin = Math.sin(radians);
			double cos = Math.cos(radians);
			if (mode != 0) {
				return;
			}
			// rotate the child's outline around this node
			BendNode cell = info.outline.head();
			while (true) {
				if (cell != null) {
					Offset point = (Offset)cell.getPoint();
					// Each point is shifted so the child's center lies centerX away on the x axis
					// and at y 0, then rotated by the slot angle.
					double x = point.getX() + info.centerX;
					double y = point.getY() - info.offsetY;
					cell.setPoint(new Offset(x * cos - sin * y, x * sin + cos * y));
					cell = cell.next();
					if (mode != 0) break;
					if (mode == 0) {
						continue;
					}
				}
				// After rotation, offsetX and offsetY hold the child's center relative to this
				// node, not its position inside the outline.
				double distance = info.offsetX + info.centerX;
				info.offsetX = (distance * cos);
				info.offsetY = (distance * sin);
				placedCursor.next();
				break;
			}
			if (mode != 0) {
				break;
			}
		}
		computeBounds(node);
	}

	/**
	 * Each child's center must be set before recursing, because the child reads it to find its own
	 * rotation.
	 */
	void assignPositions(Node node) {
		int mode = Geom.mode;
		Offset center = this.graph.getCenter(node);
		double rotation = 0.0D;
		if (node.getDepth() > 0) {
			Node parent = node.predecessors().current();
			Offset parentCenter = this.graph.getCenter(parent);
			// Rotation points away from the parent. Subtrees laid out around the positive x axis
			// therefore open outward, and the root keeps rotation 0.
			rotation = Math.PI + Math.atan2(parentCenter.getY() - center.getY(), parentCenter.getX() - center.getX());
		}
		NodeCursor children = node.children();
		while (children.ok()) {
			Node child = children.current();
			NodeInfo info = getNodeInfo(child);
			if (rotation != 0.0D) {
				double cos = Math.cos(rotation);
				double sin = Math.sin(rotation);
				double x = info.offsetX * cos - sin * info.offsetY;
				double y = info.offsetX * sin + cos * info.offsetY;
				info.offsetX = x;
				info.offsetY = y;
			}
			this.graph.setCenter(child, center.getX() + info.offsetX, center.getY() + info.offsetY);

			assignPositions(child);
			children.next();
			if (mode != 0)
			{
				break;
			}
		}
	}

	/**
	 * Average mode uses half the mean side. Otherwise the radius is 1.41 times half the longer
	 * side. Example for 30x20 with margin 0: 12.5 versus 21.15.
	 */
	double getNodeRadius(Node node) {
		if (this.useAverageSize) {
			return (this.graph.getWidth(node) + this.graph.getHeight(node)) / 4.0D + 0.5D * this.nodeMargin;
		}
		return 1.41D * (Math.max(this.graph.getWidth(node), this.graph.getHeight(node)) / 2.0D) + 0.5D * this.nodeMargin;
	}

	/**
	 * Logs the title, the node count, each node's in angle and, for each out edge, its target and
	 * out angle.
	 */
	void dumpTree(Graph tree, Object title, EdgeMap outAngles, NodeMap inAngles)
	{
		int mode = Geom.mode;
		Log.print(title);
		Log.print("nodes: " + tree.nodeCount());
		NodeCursor nodeCursor = tree.nodeCursor();
		while (nodeCursor.ok()) {
			Node node = nodeCursor.current();
			Log.print(node + " inAngle: " + inAngles.getValue(node));
			EdgeCursor edgeCursor = node.outEdges();
			while (true) {
				if (edgeCursor.ok()) {
					Edge edge = edgeCursor.current();
					Node target = edge.target();
					Log.print(" >edge to " + target + " outAngle: " + outAngles.getValue(edge));
					edgeCursor.next();
					if (mode != 0) break;
					if (mode == 0)
					{
						continue;
					}
				}
				nodeCursor.next();
				break;
			}
			if (mode != 0) return;
		}
	}

	/**
	 * outline is the subtree's hull relative to its minimum corner. offsetLeft and offsetRight are
	 * the angular half-spans beside the edge. centerX is the distance from the parent's center.
	 */
	public static class NodeInfo
	{
		EdgePath outline;
		public double offsetLeft;
		public double offsetRight;
		public double offsetExtra;
		public double centerX;
		double offsetX;
		double offsetY;

		NodeInfo(double centerX)
		{
			this.centerX = centerX;
			this.outline = new EdgePath();
		}

		public double offsetSum() {
			return this.offsetLeft + this.offsetRight + this.offsetExtra;
		}
	}

	class DistanceComparator
			implements Comparator
	{
		DistanceComparator()
		{
		}

		public int compare(Object object1, Object object2)
		{
			Node node1 = ((Edge)object1).target();
			Node node2 = ((Edge)object2).target();

			// Weights in the same band of SIBLING_TOLERANCE count as equal; comparing bands, not
			// differences, keeps the order transitive.
			double band1 = Math.floor(RadialTreeLayouter.this.subtreeWeights.getDouble(node1) / SIBLING_TOLERANCE);
			double band2 = Math.floor(RadialTreeLayouter.this.subtreeWeights.getDouble(node2) / SIBLING_TOLERANCE);

			if(band1>band2)
			{
				return 1;
			}else{
				if(band1 < band2)
				{
					return -1 ;
				}
				double d = RadialTreeLayouter.this.getNodeInfo(node1).offsetSum() - RadialTreeLayouter.this.getNodeInfo(node2).offsetSum();
				if (d > 0.0D) return 1;
				if (d < 0.0D) return -1;
				return 0;
			}
		}
	}

	class SpanComparator
			implements Comparator
	{
		SpanComparator()
		{
		}

		/**
		 * Orders edges by ascending total angular span of their target subtree. Equal spans
		 * compare as 0.
		 */
		public int compare(Object object1, Object object2)
		{
			Node node1 = ((Edge)object1).target();
			Node node2 = ((Edge)object2).target();

			double d = RadialTreeLayouter.this.getNodeInfo(node1).offsetSum() - RadialTreeLayouter.this.getNodeInfo(node2).offsetSum();
			if (d > 0.0D) return 1;
			if (d < 0.0D) return -1;
			return 0;
		}
	}
}
