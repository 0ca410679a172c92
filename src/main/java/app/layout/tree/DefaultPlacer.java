/*
 * Builds the outline polyline for one tree node. run takes the node's stored polyline from
 * shapeMap and wraps it in a PolylineBuilder with the identity matrix. A PortRouter.Helper then
 * adds side segments and a final turn, chosen by the layout direction and by the sides of the port
 * constraint on the parent edge. createPath and layout do no work.
 */
package app.layout.tree;

import dalrarel.graph.base.DataProvider;
import dalrarel.graph.base.Edge;
import dalrarel.graph.base.Node;
import dalrarel.graph.base.NodeMap;
import layout.LayoutGraph;
import layout.PortConstraint;

public class DefaultPlacer
		implements Placer
{
	/**
	 * Always returns null and ignores its arguments.
	 */
	public PathBuilder createPath(Geometry geometry, LayoutGraph layoutGraph, Node node) { return null; }

	public void layout(Node node, NodeMap levels)
	{
	}

	/**
	 * The builder and the helper share one PolylineBuilder, so every helper call extends the
	 * outline that is finally closed and returned. Directions 0 to 3 end with a turn right, left,
	 * up or down. Any other direction closes and returns without adding segments.
	 */
	public Geometry.Polyline run(DataProvider shapeMap, DataProvider subtrees, LayoutGraph layoutGraph, Node node, byte direction)
	{
		int mode = Geom.mode;
		Geometry.Polyline shape = (Geometry.Polyline)shapeMap.get(node);
		PolylineBuilder builder = new PolylineBuilder(Geom.Matrix.IDENTITY, shape);
		PortRouter.Helper helper = new PortRouter.Helper(builder, builder);
		builder.init();
		Edge parentEdge = node.parentEdge();
		PortConstraint constraint;
		// A node without a parent edge, or whose edge yields no constraint, falls back to
		// PortConstraint.create((byte)0), so the side switches below never see null.
		resolve: {
			if (parentEdge == null) {
				constraint = PortConstraint.create((byte)0);
				if (mode == 0) {
					break resolve;
				}
			}
			constraint = PortConstraint.of(layoutGraph, parentEdge);
			if (constraint == null) constraint = PortConstraint.create((byte)0);
		}

		caseThree: {
			caseTwo: {
				switch (direction)
				{
				// With Geom.mode at 0: sides 4 adds an up segment, 8 a left one, and 2 a right
				// then an up one. Any other value adds nothing before the turn right.
				case 0:
					sidesDone0: {
						side2Of0: {
							side8Of0: {
								switch (constraint.getSides())
								{
								case 2:
									break side2Of0;
								case 4:
									break;
								case 8:
									break side8Of0;
								default:
									if (mode != 0) {
										break;
									}
									break sidesDone0;
								}
								helper.addUp(0, true);
								if (mode == 0) {
									break sidesDone0;
								}
							}
							helper.addLeft(0, true);
							if (mode == 0) {
								break sidesDone0;
							}
						}
						helper.addRight(0, true);
						helper.addUp(0, true);
					}
					helper.turnRight(1);
					if (mode != 0) {
						break;
					}
					builder.init();
					builder.close();
					return builder.toPolyline();
				case 1:
					break;
				case 2:
					break caseTwo;
				case 3:
					break caseThree;
				default:
					builder.init();
					builder.close();
					return builder.toPolyline();
				}
				// Direction 1: sides 1 adds down, 2 adds right, 8 adds left then down, and others
				// add nothing. The outline then turns left.
				sidesDone1: {
					side8Of1: {
						otherSide1: {
							switch (constraint.getSides())
							{
							case 1:
								helper.addDown(0, true);
								if (mode != 0) {
									break;
								}
								break sidesDone1;
							case 2:
								break;
							case 8:
								break side8Of1;
							default:
								break otherSide1;
							}
							helper.addRight(0, true);
							if (mode == 0) {
								break sidesDone1;
							}
						}
						if (mode == 0) {
							break sidesDone1;
						}
					}
					helper.addLeft(0, true);
					helper.addDown(0, true);
				}
				helper.turnLeft(1);
				if (mode == 0) {
					builder.init();
					builder.close();
					return builder.toPolyline();
				}
			}
			// Direction 2: sides 1 adds down plus a left segment with argument 1, 4 adds up, 8
			// adds left, and others add nothing. The outline then turns up.
			sidesDone2: {
				side8Of2: {
					otherSide2: {
						switch (constraint.getSides())
						{
						case 1:
							helper.addDown(0, true);
							helper.addLeft(1, true);
							if (mode != 0) {
								break;
							}
							break sidesDone2;
						case 4:
							break;
						case 8:
							break side8Of2;
						default:
							break otherSide2;
						}
						helper.addUp(0, true);
						if (mode == 0) {
							break sidesDone2;
						}
					}
					if (mode == 0) {
						break sidesDone2;
					}
				}
				helper.addLeft(0, true);
			}
			helper.turnUp(1);
			if (mode == 0) {
				builder.init();
				builder.close();
				return builder.toPolyline();
			}
		}
		// Direction 3: sides 1 adds down, 2 adds right, 4 adds up then down, and others add
		// nothing. Every case ends with a turn down.
		side2Of3: {
			switch (constraint.getSides())
			{
			case 1:
				helper.addDown(0, true);
				if (mode != 0) {
					break;
				}
				helper.turnDown(1);
				builder.init();
				builder.close();
				return builder.toPolyline();
			case 2:
				break side2Of3;
			case 4:
				break;
			default:
				helper.turnDown(1);
				builder.init();
				builder.close();
				return builder.toPolyline();
			}
			helper.addUp(0, true);
			helper.addDown(0, true);
			if (mode == 0) {
				helper.turnDown(1);
				builder.init();
				builder.close();
				return builder.toPolyline();
			}
		}
		helper.addRight(0, true);
		helper.turnDown(1);
		builder.init();
		builder.close();
		return builder.toPolyline();
	}
}
