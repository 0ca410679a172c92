/*
 * Edits the columns and rows of a table model and moves the nodes and edge bends in the affected
 * bands so the drawing follows the new grid. The edits are reparenting, inserting, reordering and
 * resizing. Each public operation finds the canvas that owns the table's node. Without a canvas it
 * changes only the model; otherwise it runs inside beginUpdate/endUpdate, marks the table node
 * active, and applies the change to the table itself or, when the canvas holds another TableModel
 * as the node's layout, to the matching column or row found by order path. The private workers
 * lift the freeze lock around the change, compare bounds before and after it, gather content in
 * rectangles with collectSelectedInRect and move it with shiftBends.
 */
package dalrarel.editor.move;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import dalrarel.graph.base.Edge;
import dalrarel.graph.base.EdgeChain;
import dalrarel.graph.base.EdgeCursor;
import dalrarel.graph.base.Node;
import dalrarel.graph.base.NodeCursor;
import dalrarel.graph.base.NodeGroup;
import dalrarel.graph.view.EdgePath;
import dalrarel.graph.view.GraphCanvas;
import dalrarel.graph.view.Point;
import dalrarel.graph.view.PointCursor;
import dalrarel.graph.view.PointList;
import dalrarel.graph.view.ProviderContext;
import dalrarel.graph.view.hierarchy.FreezeState;
import dalrarel.graph.view.hierarchy.GroupModel;
import dalrarel.graph.geom.Insets;
import dalrarel.editor.move.TableModel.Column;
import dalrarel.editor.move.TableModel.ColumnParent;
import dalrarel.editor.move.TableModel.Row;
import dalrarel.editor.move.TableModel.RowParent;
import dalrarel.editor.move.TableModel.Table;

/**
 * Changes the columns and rows of a table and moves the nodes and bends inside the affected areas along.
 */
public class OrthogonalEdgeEditor {
	/**
	 * When true, which is the default, collectSelectedInRect takes every bend inside a rectangle.
	 * When false, it takes only bends of edges whose source and target were both collected.
	 */
	private boolean autoRoute = true;

	/**
	 * Returns null when the table has no node; every public operation then takes its model-only
	 * path.
	 */
	private GraphCanvas viewOf(TableModel containerTable) {
		Node node = containerTable.getNode();
		return node == null ? null : (GraphCanvas) node.getOwner();
	}

	/**
	 * A table without freeze state counts as not frozen.
	 */
	private boolean isFrozen(TableModel containerTable) {
		FreezeState freezeState = containerTable.getFreezeState();
		return freezeState != null && freezeState.isLocked();
	}

	/**
	 * Does nothing when the table has no freeze state, so callers can restore the lock without
	 * checking first.
	 */
	private void setFrozen(TableModel containerTable, boolean frozen) {
		FreezeState freezeState = containerTable.getFreezeState();
		if (freezeState != null) {
			freezeState.setLocked(frozen);
		}
	}

	/**
	 * Moves each node of nodeGroup through its layout and each point of pointList by (dx, dy). An
	 * empty group or list yields a null cursor, so that loop is skipped. Example: dx = 10, dy = 0
	 * moves a bend at (40, 5) to (50, 5).
	 */
	public void translatePoints(GraphCanvas view, NodeGroup nodeGroup, PointList pointList, double dx, double dy) {
		for (NodeCursor nodeCursor = nodeGroup.isEmpty() ? null : nodeGroup.cursor(); nodeCursor != null && nodeCursor.valid(); nodeCursor
				.next()) {
			view.getLayout(nodeCursor.current()).translate(dx, dy);
		}
		for (PointCursor pointCursor = pointList.isEmpty() ? null : pointList.cursor(); pointCursor != null && pointCursor.valid(); pointCursor
				.next()) {
			Point point = pointCursor.current();
			point.setLocation(point.getX() + dx, point.getY() + dy);
		}
	}

	/**
	 * Gathers the nodes under rootNode whose centers fall in area. It returns without adding
	 * anything when the root has no canvas, the canvas has no group model, or area or collection
	 * is null.
	 */
	public void collectInRect(Node rootNode, Rectangle2D area, Collection collection) {
		GraphCanvas view = rootNode == null ? null : (GraphCanvas) rootNode.getOwner();
		GroupModel groupModel = view == null ? null : GroupModel.of(view);
		if (groupModel == null || area == null || collection == null) {
			return;
		}
		collectChildrenInRect(groupModel, rootNode, area, collection);
	}

	/**
	 * Adds bend points, not nodes: every point of every edge path on the canvas that lies inside
	 * area, whatever the edge connects. Null arguments make it return without adding anything.
	 */
	public void collectNodesInRect(GraphCanvas view, Rectangle2D area, Collection collection) {
		if (view == null || area == null || collection == null) {
			return;
		}
		for (EdgeCursor edgeCursor = view.edges(); edgeCursor.valid(); edgeCursor.next()) {
			EdgePath edgePath = view.getViewPath(edgeCursor.current());
			for (PointCursor pointCursor = edgePath.pointCursor(); pointCursor.valid(); pointCursor.next()) {
				Point point = pointCursor.current();
				if (area.contains(point.getX(), point.getY())) {
					collection.add(point);
				}
			}
		}
	}

	/**
	 * Collects the nodes within the rectangle <code>area</code> into <code>nodeCollection</code> and the bends within
	 * <code>area</code> into <code>pointCollection</code>. Unless automatic routing is set, only bends of edges which
	 * connect collected nodes are taken.
	 */
	private void collectSelectedInRect(Node rootNode, Rectangle2D area, Collection nodeCollection, Collection pointCollection) {
		// Nodes are collected first because the branch without auto routing needs them to decide
		// which edges qualify.
		collectInRect(rootNode, area, nodeCollection);
		GraphCanvas view = rootNode == null ? null : (GraphCanvas) rootNode.getOwner();
		// With auto routing every bend in area is taken, so the node set plays no part in choosing
		// bends.
		if (isAutoRoute()) {
			collectNodesInRect(view, area, pointCollection);
			return;
		}
		if (view == null || area == null || nodeCollection == null || pointCollection == null) {
			return;
		}
		// A hash set keeps the two membership tests per edge cheap instead of scanning the
		// collection each time.
		final Set nodeSet = new HashSet(nodeCollection);
		for (EdgeCursor edgeCursor = view.edges(); edgeCursor.valid(); edgeCursor.next()) {
			Edge edge = edgeCursor.current();
			// An edge with either end outside the collected nodes keeps all its bends in place,
			// even those inside area.
			if (nodeSet.contains(edge.source()) && nodeSet.contains(edge.target())) {
				EdgePath edgePath = view.getViewPath(edge);
				for (PointCursor pointCursor = edgePath.pointCursor(); pointCursor.valid(); pointCursor.next()) {
					Point point = pointCursor.current();
					if (area.contains(point.getX(), point.getY())) {
						pointCollection.add(point);
					}
				}
			}
		}
	}

	/**
	 * Collects the children of <code>rootNode</code> whose centers lie within <code>area</code>, descending into
	 * groups. A group with children is collected when all of its children were collected.
	 */
	private void collectChildrenInRect(GroupModel groupModel, Node rootNode, Rectangle2D area, Collection collection) {
		// The canvas is needed to read each leaf child's layout for the center test.
		final GraphCanvas canvas = (GraphCanvas) rootNode.getOwner();
		for (NodeCursor childCursor = groupModel.childrenOf(rootNode); childCursor.valid(); childCursor.next()) {
			final Node child = childCursor.current();
			if (groupModel.isGroup(child)) {
				NodeCursor grandChildCursor = groupModel.childrenOf(child);
				// A group without children falls through to the center test below, like a plain
				// node.
				if (grandChildCursor.valid()) {
					// A linked set keeps the order in which descendants were found and still
					// allows contains checks.
					final Set collectedNodes = new LinkedHashSet();
					collectChildrenInRect(groupModel, child, area, collectedNodes);
					boolean allChildrenCollected = true;
					// This continues the cursor that was only peeked at, so it walks the group's
					// direct children. Only those must be present in collectedNodes, which also
					// holds deeper descendants. Example: a group with children A and B where only
					// A's center is inside yields A but not the group.
					for (; grandChildCursor.valid(); grandChildCursor.next()) {
						if (!collectedNodes.contains(grandChildCursor.current())) {
							allChildrenCollected = false;
							break;
						}
					}
					if (allChildrenCollected) {
						collection.add(child);
					}
					// Found descendants are added even when the group itself is not, so a partly
					// covered group still contributes the members that are inside.
					collection.addAll(collectedNodes);
					continue;
				}
			}
			ProviderContext layout = canvas.getLayout(child);
			// Only the center counts: a node that is half inside is taken exactly when its center
			// is inside.
			if (area.contains(layout.getCenterX(), layout.getCenterY())) {
				collection.add(child);
			}
		}
	}

	/**
	 * Detaches <code>column</code> from its current <i>ColumnParent</i> and attaches it to <code>parent</code>,
	 * moving the affected nodes and bends along.
	 * 
	 * @param column
	 *           the child column
	 * @param parent
	 *           the new <code>ColumnParent</code>
	 */
	public void reattachHorizontal(Column column, ColumnParent parent) {
		final TableModel containerTable = TableModel.forColumn(column);
		final GraphCanvas view = viewOf(containerTable);
		if (view == null) {
			// simply change parent
			boolean savedFreezeState = isFrozen(containerTable);
			// The lock is lifted only if it was set, and the finally block restores it even if
			// setParent throws.
			if (savedFreezeState) {
				setFrozen(containerTable, false);
			}
			try {
				column.setParent(parent);
			} finally {
				if (savedFreezeState) {
					setFrozen(containerTable, true);
				}
			}
			return;
		}
		// The early return below still passes through finally, so every beginUpdate is matched by
		// endUpdate.
		view.beginUpdate();
		try {
			final Node rootNode = containerTable.getNode();
			view.setActiveNodes(new NodeGroup(rootNode).cursor());
			final ProviderContext layout = view.getLayout(rootNode);
			// When the canvas uses this very model as the node's layout, the change is applied to
			// it directly.
			if (layout == containerTable) {
				relocateHorizontal(containerTable, column, parent);
				return;
			}
			// Otherwise the column and the parent are mapped into the canvas's TableModel by order
			// path. Both lookups share one path list, which each lookup clears first. A layout
			// that is not a TableModel leaves everything unchanged.
			if (layout instanceof TableModel) {
				final TableModel proxyTable = (TableModel) layout;
				final List path = new ArrayList();
				relocateHorizontal(proxyTable, resolveHorizontalIn(column, proxyTable, path), resolveRefIn(parent, proxyTable, path));
			}
		} finally {
			view.endUpdate();
		}
	}

	/**
	 * Moves column under parent and shifts content. It snapshots what lies inside the column and
	 * below the top padding, records the old and new parent sizes, calls setParent, and derives
	 * how much each parent shrank or grew. Those amounts go to shiftContentAfterReattach.
	 */
	private void relocateHorizontal(TableModel containerTable, Column column, ColumnParent parent) {
		boolean savedFreezeState = isFrozen(containerTable);
		if (savedFreezeState) {
			setFrozen(containerTable, false);
		}
		try {
			NodeGroup controlledNodes = new NodeGroup();
			PointList controlledPoints = new PointList();
			// collect nodes and bends inside the column
			Rectangle2D columnBounds = column.getBounds();
			// Captured before setParent, because the column's bounds change once it is reattached.
			collectSelectedInRect(containerTable.getNode(), columnBounds, controlledNodes, controlledPoints);
			// collect nodes and bends below the top inset
			double topInset = containerTable.getTopPadding();
			NodeGroup innerNodes = new NodeGroup();
			PointList innerPoints = new PointList();
			// The band below the top padding is gathered now so it can be shifted if reattaching
			// changes that padding.
			collectSelectedInRect(containerTable.getNode(), new Rectangle2D.Double(containerTable.getX(), containerTable.getY() + topInset,
					containerTable.getWidth(), containerTable.getHeight() - topInset), innerNodes, innerPoints);
			// get current size of the old parent
			Object oldParent = column.getParent();
			double oldParentSize = 0;
			boolean isOldParentRigid = false;
			double oldDelta = 0;
			// isOldParentRigid is set only when the old parent is a Column with exactly one child
			// column. A Table parent leaves the size at 0 and the flag false.
			if (oldParent instanceof Column) {
				oldParentSize = ((Column) oldParent).getSize();
				isOldParentRigid = ((Column) oldParent).getColumnCount() == 1;
			}
			// get current size of the new parent
			final Object newParent = parent;
			double newParentSize = 0;
			if (newParent instanceof Column) {
				newParentSize = ((Column) newParent).getSize();
			}
			// remember current size of column for block shifts
			double prevColumnSize = column.getSize();
			column.setParent(parent);
			double columnSize = column.getSize();
			// find out how much the old parent changed
			if (oldParent instanceof Table) {
				oldDelta = prevColumnSize;
			} else if (oldParent instanceof Column) {
				oldDelta = oldParentSize - ((Column) oldParent).getSize();
			}
			// find out how much the new parent changed
			boolean isNewParentRigid = false;
			double newDelta = 0;
			// Joining the table root adds the column's width; joining a column adds that column's
			// growth and marks it rigid when it now has one child.
			if (newParent instanceof Table) {
				newDelta = columnSize;
			} else if (newParent instanceof Column) {
				final Column newParentColumn = (Column) newParent;
				newDelta = newParentColumn.getSize() - newParentSize;
				isNewParentRigid = newParentColumn.getColumnCount() == 1;
			}
			// move the collected nodes and bends to the new column location
			Rectangle2D newColumnBounds = column.getBounds();
			shiftContentAfterReattach(containerTable, controlledNodes, controlledPoints, newParent, columnSize, isOldParentRigid, isNewParentRigid, oldDelta, newDelta, newColumnBounds,
					columnBounds, true);
			// The padding is read again after setParent. If it changed, for example from 20 to 30,
			// everything gathered below the old padding moves down by 10.
			double newTopInset = containerTable.getTopPadding();
			if (newTopInset != topInset) {
				shiftBends(containerTable, innerNodes, innerPoints, newTopInset - topInset, false);
			}
		} finally {
			if (savedFreezeState) {
				setFrozen(containerTable, true);
			}
		}
	}

	/**
	 * Detaches <code>row</code> from its current <i>RowParent</i> and attaches it to <code>parent</code>, moving the
	 * affected nodes and bends along.
	 * 
	 * @param row
	 *           the child row
	 * @param parent
	 *           the new <code>RowParent</code>
	 */
	public void reattachVertical(Row row, RowParent parent) {
		// Row counterpart of reattachHorizontal, with the same model-only path when no canvas
		// exists and the same mapping into a proxy table.
		final TableModel containerTable = TableModel.forRow(row);
		final GraphCanvas view = viewOf(containerTable);
		if (view == null) {
			// simply change parent
			boolean savedFreezeState = isFrozen(containerTable);
			if (savedFreezeState) {
				setFrozen(containerTable, false);
			}
			try {
				row.setParent(parent);
			} finally {
				if (savedFreezeState) {
					setFrozen(containerTable, true);
				}
			}
			return;
		}
		view.beginUpdate();
		try {
			final Node rootNode = containerTable.getNode();
			view.setActiveNodes(new NodeGroup(rootNode).cursor());
			final ProviderContext layout = view.getLayout(rootNode);
			if (layout == containerTable) {
				relocateVertical(containerTable, row, parent);
				return;
			}
			if (layout instanceof TableModel) {
				final TableModel proxyTable = (TableModel) layout;
				final List path = new ArrayList();
				// The row and its new parent are mapped into the canvas's TableModel by order
				// path, reusing one cleared path list.
				relocateVertical(proxyTable, resolveVerticalIn(row, proxyTable, path), resolveVerticalRefIn(parent, proxyTable, path));
			}
		} finally {
			view.endUpdate();
		}
	}

	/**
	 * Row counterpart of relocateHorizontal. Here the padding that may change is the left one, and
	 * content to its right is shifted horizontally.
	 */
	private void relocateVertical(TableModel containerTable, Row row, RowParent parent) {
		boolean savedFreezeState = isFrozen(containerTable);
		if (savedFreezeState) {
			setFrozen(containerTable, false);
		}
		try {
			NodeGroup controlledNodes = new NodeGroup();
			PointList controlledPoints = new PointList();
			// collect nodes and bends inside the row
			Rectangle2D rowBounds = row.getBounds();
			collectSelectedInRect(containerTable.getNode(), rowBounds, controlledNodes, controlledPoints);
			// collect nodes and bends right of the left inset
			double leftInset = containerTable.getLeftPadding();
			NodeGroup innerNodes = new NodeGroup();
			PointList innerPoints = new PointList();
			collectSelectedInRect(containerTable.getNode(), new Rectangle2D.Double(containerTable.getX() + leftInset, containerTable.getY(),
					containerTable.getWidth() - leftInset, containerTable.getHeight()), innerNodes, innerPoints);
			// get current size of the old parent
			final Object oldParent = row.getParent();
			double oldParentSize = 0;
			boolean isOldParentRigid = false;
			double oldDelta = 0;
			// The same rule as for columns applies: the flag is set only for a Row parent with
			// exactly one child row.
			if (oldParent instanceof Row) {
				oldParentSize = ((Row) oldParent).getSize();
				isOldParentRigid = ((Row) oldParent).getRowCount() == 1;
			}
			// get current size of the new parent
			final Object newParent = parent;
			double newParentSize = 0;
			if (newParent instanceof Row) {
				newParentSize = ((Row) newParent).getSize();
			}
			// remember current size of row for block shifts
			double prevRowSize = row.getSize();
			row.setParent(parent);
			double rowSize = row.getSize();
			// find out how much the old parent changed
			if (oldParent instanceof Table) {
				oldDelta = prevRowSize;
			} else if (oldParent instanceof Row) {
				oldDelta = oldParentSize - ((Row) oldParent).getSize();
			}
			// find out how much the new parent changed
			boolean isNewParentRigid = false;
			double newDelta = 0;
			if (newParent instanceof Table) {
				newDelta = rowSize;
			} else if (newParent instanceof Row) {
				final Row newParentRow = (Row) newParent;
				newDelta = newParentRow.getSize() - newParentSize;
				isNewParentRigid = newParentRow.getRowCount() == 1;
			}
			Rectangle2D newRowBounds = row.getBounds();
			// move the collected nodes and bends to the new row location
			shiftContentAfterReattach(containerTable, controlledNodes, controlledPoints, newParent, rowSize, isOldParentRigid, isNewParentRigid, oldDelta, newDelta, newRowBounds,
					rowBounds, false);
			double newLeftInset = containerTable.getLeftPadding();
			if (newLeftInset != leftInset) {
				shiftBends(containerTable, innerNodes, innerPoints, newLeftInset - leftInset, true);
			}
		} finally {
			if (savedFreezeState) {
				setFrozen(containerTable, true);
			}
		}
	}

	/**
	 * Chooses which bands to shift after a reattach. The choice depends on whether the old and new
	 * parents were one-child columns or rows (the rigid flags) and whether the block now starts
	 * after its old start. delta is the block's size; oldDelta and newDelta are how much the old
	 * parent shrank and the new parent grew. Every branch moves the block's own content by
	 * newStart - oldStart. A band gathered after that move sees the block at its new place, so the
	 * order of steps matters.
	 */
	private void shiftContentAfterReattach(TableModel containerTable, NodeGroup controlledNodes, PointList controlledPoints, Object newParent, double delta, boolean isOldParentRigid, boolean isNewParentRigid, double oldDelta, double newDelta, Rectangle2D newDimension, Rectangle2D oldDimension, boolean isHorizontal) {
		final double newStart = leadingCoord(newDimension, isHorizontal);
		final double oldStart = leadingCoord(oldDimension, isHorizontal);
		final double newEnd = trailingCoord(newDimension, isHorizontal);
		final double oldEnd = trailingCoord(oldDimension, isHorizontal);
		// beyondEnd is the table's far edge along the axis, so a band reaching it covers all later
		// content.
		final double beyondEnd = extentOf(containerTable, isHorizontal);
		if (isOldParentRigid) {
			if (isNewParentRigid) {
				// referenceLocation is where the new parent ended before it grew. Example: a
				// parent ending at 200 after growing by 50 gives 150, and content from 150 to the
				// table's end moves by 50.
				final double referenceLocation = trailingCoord(boundsOf(newParent, isHorizontal), isHorizontal) - newDelta;
				// On a forward move the band is gathered and shifted before the block moves; on a
				// backward move the block moves first.
				if (newStart > oldStart) {
					NodeGroup slicedNodes = new NodeGroup();
					PointList slicedPoints = new PointList();
					collectBand(containerTable, referenceLocation, beyondEnd - referenceLocation, slicedNodes, slicedPoints, isHorizontal);
					shiftBends(containerTable, slicedNodes, slicedPoints, newDelta, isHorizontal);
					// move the points of the moved column or row
					shiftBends(containerTable, controlledNodes, controlledPoints, newStart - oldStart, isHorizontal);
				} else {
					// move the points of the moved column or row
					shiftBends(containerTable, controlledNodes, controlledPoints, newStart - oldStart, isHorizontal);
					NodeGroup slicedNodes = new NodeGroup();
					PointList slicedPoints = new PointList();
					collectBand(containerTable, referenceLocation, beyondEnd - referenceLocation, slicedNodes, slicedPoints, isHorizontal);
					shiftBends(containerTable, slicedNodes, slicedPoints, newDelta, isHorizontal);
				}
			} else {
				// The old parent had one child but the new one does not. On a forward move,
				// content from the block's new start to the table end moves by the block's size,
				// then the block moves.
				if (newStart > oldStart) {
					NodeGroup slicedNodes = new NodeGroup();
					PointList slicedPoints = new PointList();
					collectBand(containerTable, newStart, beyondEnd - newStart, slicedNodes, slicedPoints, isHorizontal);
					shiftBends(containerTable, slicedNodes, slicedPoints, delta, isHorizontal);
					// move the points of the moved column or row
					shiftBends(containerTable, controlledNodes, controlledPoints, newStart - oldStart, isHorizontal);
				} else {
					// The two bands share one group. The first, from newStart to oldStart, is
					// gathered before the block moves. The second starts at newEnd and is gathered
					// after the block moved, so it leaves out the block now at newStart..newEnd.
					// Both then shift by delta together.
					NodeGroup slicedNodes = new NodeGroup();
					PointList slicedPoints = new PointList();
					collectBand(containerTable, newStart, oldStart - newStart, slicedNodes, slicedPoints, isHorizontal);
					// move the points of the moved column or row
					shiftBends(containerTable, controlledNodes, controlledPoints, newStart - oldStart, isHorizontal);
					collectBand(containerTable, newEnd, beyondEnd - newEnd, slicedNodes, slicedPoints, isHorizontal);
					shiftBends(containerTable, slicedNodes, slicedPoints, delta, isHorizontal);
				}
			}
		} else if (isNewParentRigid) {
			final double referenceLocation = trailingCoord(boundsOf(newParent, isHorizontal), isHorizontal) - newDelta;
			if (newStart > oldStart) {
				// move points before the reference
				NodeGroup slicedNodes = new NodeGroup();
				PointList slicedPoints = new PointList();
				// referenceLocation comes from bounds after setParent; in the still unshifted
				// drawing the same place lies at referenceLocation + oldDelta. Content from the
				// old end up to there closes the gap by moving back by oldDelta.
				collectBand(containerTable, oldEnd, referenceLocation - oldEnd + oldDelta, slicedNodes, slicedPoints, isHorizontal);
				shiftBends(containerTable, slicedNodes, slicedPoints, -oldDelta, isHorizontal);
				// Cleared so the next band does not move this band's content a second time.
				slicedNodes.clear();
				slicedPoints.clear();
				// move points after the reference
				collectBand(containerTable, referenceLocation + oldDelta, beyondEnd - referenceLocation, slicedNodes, slicedPoints, isHorizontal);
				shiftBends(containerTable, slicedNodes, slicedPoints, newDelta - oldDelta, isHorizontal);
				// move the points of the moved column or row
				shiftBends(containerTable, controlledNodes, controlledPoints, newStart - oldStart, isHorizontal);
			} else {
				NodeGroup slicedNodes = new NodeGroup();
				PointList slicedPoints = new PointList();
				// Backward move: content from the reference point up to the block's old start
				// moves forward by newDelta to open space.
				collectBand(containerTable, referenceLocation, oldStart - referenceLocation, slicedNodes, slicedPoints, isHorizontal);
				shiftBends(containerTable, slicedNodes, slicedPoints, newDelta, isHorizontal);
				// move the points of the moved column or row
				shiftBends(containerTable, controlledNodes, controlledPoints, newStart - oldStart, isHorizontal);
				slicedNodes.clear();
				slicedPoints.clear();
				// Content from the block's old end onward, over the computed length, takes the net
				// change newDelta - oldDelta.
				collectBand(containerTable, oldEnd, beyondEnd + oldDelta - newDelta - oldEnd, slicedNodes, slicedPoints, isHorizontal);
				shiftBends(containerTable, slicedNodes, slicedPoints, newDelta - oldDelta, isHorizontal);
			}
		} else {
			if (newStart > oldStart) {
				NodeGroup slicedNodes = new NodeGroup();
				PointList slicedPoints = new PointList();
				// Forward move: content between the block's old and new ends is gathered before
				// the block moves and shifts back by delta. Example: a block 40 wide moving from
				// 100..140 to 200..240 sends content in 140..240 to 100..200.
				collectBand(containerTable, oldEnd, newEnd - oldEnd, slicedNodes, slicedPoints, isHorizontal);
				// move the points of the moved column or row
				shiftBends(containerTable, controlledNodes, controlledPoints, newStart - oldStart, isHorizontal);
				shiftBends(containerTable, slicedNodes, slicedPoints, -delta, isHorizontal);
			} else {
				NodeGroup slicedNodes = new NodeGroup();
				PointList slicedPoints = new PointList();
				// Backward move: content between the new and old starts moves forward by delta,
				// then the block moves into the freed space.
				collectBand(containerTable, newStart, oldStart - newStart, slicedNodes, slicedPoints, isHorizontal);
				shiftBends(containerTable, slicedNodes, slicedPoints, delta, isHorizontal);
				// move the points of the moved column or row
				shiftBends(containerTable, controlledNodes, controlledPoints, newStart - oldStart, isHorizontal);
			}
		}
	}

	/**
	 * Moves controlledNodes and the bends in controlledPoints by delta along one axis. Without a
	 * view there is nothing to move, so it returns at once. Each edge's path is recorded before
	 * setActiveEdges; afterwards the points to move are taken from the current path at the same
	 * index as the collected ones. The shift therefore reaches the points the edge holds after
	 * activation. The translation itself runs after endUpdate.
	 */
	private void shiftBends(TableModel containerTable, NodeGroup controlledNodes, PointList controlledPoints, double delta, boolean isHorizontal) {
		// Filled inside the update and translated only after endUpdate.
		final PointList movedPoints = new PointList();
		final GraphCanvas view = viewOf(containerTable);
		if (view == null) {
			return;
		}
		view.beginUpdate();
		try {
			// Only the nodes that are about to move are set active.
			view.setActiveNodes(controlledNodes.cursor());
			final Set activePoints = new HashSet();
			final EdgeChain connectedEdges = new EdgeChain();
			final Map oldPaths = new HashMap();
			// Mapping null to null makes a point without an edge count as already seen, so null is
			// never added to connectedEdges.
			oldPaths.put(null, null);
			for (PointCursor pointCursor = controlledPoints.cursor(); pointCursor.valid(); pointCursor.next()) {
				Point point = pointCursor.current();
				activePoints.add(point);
				Edge edge = point.getEdge();
				// Each edge's path is recorded once, at the first of its points, and the edge
				// joins the chain once.
				if (!oldPaths.containsKey(edge)) {
					oldPaths.put(edge, view.getViewPath(edge));
					connectedEdges.add(edge);
				}
			}
			view.setActiveEdges(connectedEdges.cursor());
			// find the points of the current paths that correspond to the collected points
			for (EdgeCursor edgeCursor = connectedEdges.cursor(); edgeCursor.valid(); edgeCursor.next()) {
				Edge edge = edgeCursor.current();
				EdgePath oldPath = (EdgePath) oldPaths.get(edge);
				EdgePath newPath = view.getViewPath(edge);
				// The old and new paths are walked in step and stop at the shorter one, so a
				// collected point past the new path's length is not moved.
				for (PointCursor oldPointCursor = oldPath.pointCursor(), newPointCursor = newPath.pointCursor(); oldPointCursor.valid()
						&& newPointCursor.valid(); oldPointCursor.next(), newPointCursor.next()) {
					if (activePoints.contains(oldPointCursor.current())) {
						movedPoints.add(newPointCursor.current());
					}
				}
			}
		} finally {
			view.endUpdate();
		}
		// shift control points
		if (isHorizontal) {
			translatePoints(view, controlledNodes, movedPoints, delta, 0);
		} else {
			translatePoints(view, controlledNodes, movedPoints, 0, delta);
		}
	}

	/**
	 * Gathers content in a band that spans the whole table across the axis: from start over length
	 * along x when horizontal, along y otherwise. Rectangle2D.contains includes the start edge but
	 * not the far edge. A negative length therefore contains nothing.
	 */
	private void collectBand(TableModel containerTable, double start, double length, NodeGroup controlledNodes, PointList controlledPoints, boolean isHorizontal) {
		if (isHorizontal) {
			collectSelectedInRect(containerTable.getNode(), new Rectangle2D.Double(start, containerTable.getY(), length, containerTable.getHeight()), controlledNodes,
					controlledPoints);
		} else {
			collectSelectedInRect(containerTable.getNode(), new Rectangle2D.Double(containerTable.getX(), start, containerTable.getWidth(), length), controlledNodes,
					controlledPoints);
		}
	}

	/**
	 * Moves a column's or row's content to its new order position. It gathers what lies in the old
	 * bounds, then shifts the content between the old and new positions by delta: back when the
	 * order grew, forward when it shrank. Finally it moves the gathered block by newStart -
	 * oldStart.
	 */
	private void reorderBlock(TableModel containerTable, double delta, int oldOrder, int newOrder, Rectangle2D oldDimension, Rectangle2D newDimension, boolean isHorizontal) {
		// collect sub-block
		final double newStart = leadingCoord(newDimension, isHorizontal);
		final double oldStart = leadingCoord(oldDimension, isHorizontal);
		final double oldEnd = trailingCoord(oldDimension, isHorizontal);
		final double newEnd = trailingCoord(newDimension, isHorizontal);
		final NodeGroup detachedNodes = new NodeGroup();
		final PointList detachedPoints = new PointList();
		// Gathered before any shift, while the block's content still lies inside its old bounds.
		collectSelectedInRect(containerTable.getNode(), oldDimension, detachedNodes, detachedPoints);
		// shift the block between the old and the new location
		if (newOrder > oldOrder) {
			final NodeGroup slicedNodes = new NodeGroup();
			final PointList slicedPoints = new PointList();
			// Example: a block moving from 100..140 to 200..240 with delta 40 gathers the slice
			// 140..240 and moves it back to 100..200.
			final Rectangle2D slice = makeSlice(oldDimension, oldEnd, newEnd - oldEnd, isHorizontal);
			collectSelectedInRect(containerTable.getNode(), slice, slicedNodes, slicedPoints);
			shiftBends(containerTable, slicedNodes, slicedPoints, -delta, isHorizontal);
		} else if (newOrder < oldOrder) {
			final NodeGroup slicedNodes = new NodeGroup();
			final PointList slicedPoints = new PointList();
			// When the order shrank, the slice from the new start to the old start moves forward
			// by the block's size.
			collectSelectedInRect(containerTable.getNode(), makeSlice(oldDimension, newStart, oldStart - newStart, isHorizontal), slicedNodes, slicedPoints);
			shiftBends(containerTable, slicedNodes, slicedPoints, delta, isHorizontal);
		}
		// move sub-block
		shiftBends(containerTable, detachedNodes, detachedPoints, newStart - oldStart, isHorizontal);
	}

	/**
	 * Start of rect along the axis: x when horizontal, y otherwise.
	 */
	private static double leadingCoord(Rectangle2D rect, boolean horizontal) {
		return horizontal ? rect.getX() : rect.getY();
	}

	/**
	 * End of rect along the axis: maximum x when horizontal, maximum y otherwise.
	 */
	private static double trailingCoord(Rectangle2D rect, boolean horizontal) {
		return horizontal ? rect.getMaxX() : rect.getMaxY();
	}

	/**
	 * The table's far edge along the axis, its origin plus its width or height.
	 */
	private static double extentOf(ProviderContext providerContext, boolean horizontal) {
		return horizontal ? providerContext.getX() + providerContext.getWidth() 
				: providerContext.getY() + providerContext.getHeight();
	}

	/**
	 * Casts to Column or Row by the axis flag. Callers use it only when a rigid flag shows that
	 * the parent is a Column or Row.
	 */
	private static Rectangle2D boundsOf(Object object, boolean horizontal) {
		return horizontal ? 
				((Column) object).getBounds() : 
				((Row) object).getBounds();
	}

	/**
	 * Makes a sub-region of a grid.
	 * 
	 * @param rect
	 *           wrt to the table
	 * @return sub-region
	 */
	private static Rectangle2D makeSlice(Rectangle2D rect, double startLoc, double distance, boolean isHorizontal) {
		// The perpendicular extent comes from rect, so the slice spans only rect's height or
		// width, not the whole table as collectBand's band does.
		return isHorizontal ? 
				new Rectangle2D.Double(startLoc, 
						rect.getY(), 
						distance, 
						rect.getHeight()) : 
				new Rectangle2D.Double(rect.getX(), startLoc, rect.getWidth(), distance);
	}

	/**
	 * inserts a new column at <code>order</code> of <code>parent</code>'s child list
	 * 
	 * @return the inserted child
	 */
	public Column insertHorizontal(ColumnParent parent, int order) {
		// Without a canvas the column is inserted through insertHorizontalAt on the model alone;
		// otherwise the insert runs inside an update.
		final TableModel containerTable = TableModel.forColumnParent(parent);
		final GraphCanvas view = viewOf(containerTable);
		if (view != null) {
			view.beginUpdate();
		} else {
			return insertHorizontalAt(containerTable, parent, order);
		}
		try {
			final Node rootNode = containerTable.getNode();
			view.setActiveNodes(new NodeGroup(rootNode).cursor());
			final ProviderContext layout = view.getLayout(rootNode);
			if (layout == containerTable) {
				return insertHorizontalAt(containerTable, parent, order);
			}
			if (layout instanceof TableModel) {
				final TableModel proxyTable = (TableModel) layout;
				// The parent is mapped into the canvas's model by order path, and order is passed
				// on unchanged.
				final ColumnParent parentInUse = resolveRef(parent, proxyTable);
				return insertHorizontalAt(proxyTable, parentInUse, order);
			}
			// Reached only when the node's layout is neither this model nor another TableModel;
			// endUpdate still runs.
			throw new IllegalStateException();
		} finally {
			view.endUpdate();
		}
	}

	/**
	 * Inserts a column at order and makes room for it. The table's right edge, top padding and the
	 * parent's width are read before newColumn so the growth can be measured.
	 */
	private Column insertHorizontalAt(TableModel containerTable, ColumnParent parent, int order) {
		boolean savedFreezeState = isFrozen(containerTable);
		if (savedFreezeState) {
			setFrozen(containerTable, false);
		}
		try {
			final double oldBoxExtent = containerTable.getX() + containerTable.getWidth();
			final double oldTopInset = containerTable.getTopPadding();
			final double oldParentWidth = parent instanceof Column ? ((Column) parent).getSize() : 0;
			final Column newColumn = parent.newColumn(order);
			final double newParentWidth = parent instanceof Column ? ((Column) parent).getSize() : 0;
			final double newTopInset = containerTable.getTopPadding();
			// The canvas is looked up again from this table; without one, only the model changes.
			GraphCanvas view = viewOf(containerTable);
			if (view != null) {
				// With siblings present, everything from the new column's left edge to the table's
				// old right edge moves right by the new column's width. Example: a column 30 wide
				// inserted at x 100 moves content in 100..oldEnd by 30.
				if (parent.getColumnCount() > 1) {
					Rectangle2D newColumnBounds = newColumn.getBounds();
					NodeGroup slicedNodes = new NodeGroup();
					PointList slicedPoints = new PointList();
					Rectangle2D slice = new Rectangle2D.Double(newColumnBounds.getX(), containerTable.getY(), oldBoxExtent - newColumnBounds.getX(), containerTable.getHeight());
					collectSelectedInRect(containerTable.getNode(), slice, slicedNodes, slicedPoints);
					shiftBends(containerTable, slicedNodes, slicedPoints, newColumn.getSize(), true);
				} else {
					Rectangle2D newColumnBounds = newColumn.getBounds();
					NodeGroup slicedNodes = new NodeGroup();
					PointList slicedPoints = new PointList();
					collectSelectedInRect(containerTable.getNode(), new Rectangle2D.Double(newColumnBounds.getMaxX(), containerTable.getY(), oldBoxExtent - newColumnBounds.getMaxX(), containerTable.getHeight()), slicedNodes,
						slicedPoints);
					shiftBends(containerTable, slicedNodes, slicedPoints, newParentWidth - oldParentWidth, true);
				}
				// If inserting changed the top padding, content below the old padding moves down
				// by the difference.
				if (newTopInset != oldTopInset) {
					NodeGroup slicedNodes = new NodeGroup();
					PointList slicedPoints = new PointList();
					Rectangle2D slice = new Rectangle2D.Double(containerTable.getX(), containerTable.getY() + oldTopInset, containerTable.getWidth(), containerTable.getHeight()
							- oldTopInset);
					collectSelectedInRect(containerTable.getNode(), slice, slicedNodes, slicedPoints);
					shiftBends(containerTable, slicedNodes, slicedPoints, newTopInset - oldTopInset, false);
				}
			}
			return newColumn;
		} finally {
			if (savedFreezeState) {
				setFrozen(containerTable, true);
			}
		}
	}

	/**
	 * inserts a new row at <code>order</code> of <code>parent</code>'s child list
	 * 
	 * @return the inserted child
	 */
	public Row insertVertical(RowParent parent, int order) {
		// Row counterpart of insertHorizontal, with the same model-only path and proxy mapping.
		final TableModel containerTable = TableModel.forRowParent(parent);
		final GraphCanvas view = viewOf(containerTable);
		if (view != null) {
			view.beginUpdate();
		} else {
			return insertVerticalAt(containerTable, parent, order);
		}
		try {
			final Node rootNode = containerTable.getNode();
			view.setActiveNodes(new NodeGroup(rootNode).cursor());
			final ProviderContext layout = view.getLayout(rootNode);
			if (layout == containerTable) {
				return insertVerticalAt(containerTable, parent, order);
			}
			if (layout instanceof TableModel) {
				final TableModel proxyTable = (TableModel) layout;
				final RowParent parentInUse = resolveVerticalRef(parent, proxyTable);
				return insertVerticalAt(proxyTable, parentInUse, order);
			}
			// Reached only when the node's layout is neither this model nor another TableModel;
			// endUpdate still runs.
			throw new IllegalStateException();
		} finally {
			view.endUpdate();
		}
	}

	/**
	 * Row counterpart of insertHorizontalAt, measuring the table's bottom edge, the left padding
	 * and the parent's height around newRow.
	 */
	private Row insertVerticalAt(TableModel containerTable, RowParent parent, int order) {
		boolean savedFreezeState = isFrozen(containerTable);
		if (savedFreezeState) {
			setFrozen(containerTable, false);
		}
		try {
			final double oldBoxExtent = containerTable.getY() + containerTable.getHeight();
			final double oldLeftInset = containerTable.getLeftPadding();
			final double oldParentHeight = parent instanceof Row ? ((Row) parent).getSize() : 0;
			final Row newRow = parent.newRow(order);
			final double newParentHeight = parent instanceof Row ? ((Row) parent).getSize() : 0;
			final double newLeftInset = containerTable.getLeftPadding();
			GraphCanvas view = viewOf(containerTable);
			if (view != null) {
				// With siblings present, everything from the new row's top to the table's old
				// bottom moves down by the new row's height. Example: a row 20 high inserted at y
				// 60 moves content in 60..oldEnd by 20.
				if (parent.getRowCount() > 1) {
					Rectangle2D newRowBounds = newRow.getBounds();
					NodeGroup slicedNodes = new NodeGroup();
					PointList slicedPoints = new PointList();
					Rectangle2D slice = new Rectangle2D.Double(containerTable.getX(), newRowBounds.getY(), containerTable.getWidth(), oldBoxExtent - newRowBounds.getY());
					collectSelectedInRect(containerTable.getNode(), slice, slicedNodes, slicedPoints);
					shiftBends(containerTable, slicedNodes, slicedPoints, newRow.getSize(), false);
				} else {
					// For a lone child row, content below the new row moves by the parent row's
					// growth, which is 0 under the table root.
					Rectangle2D newRowBounds = newRow.getBounds();
					NodeGroup slicedNodes = new NodeGroup();
					PointList slicedPoints = new PointList();
					collectSelectedInRect(containerTable.getNode(), new Rectangle2D.Double(containerTable.getX(), newRowBounds.getMaxY(), containerTable.getWidth(), oldBoxExtent
							- newRowBounds.getMaxY()), slicedNodes, slicedPoints);
					shiftBends(containerTable, slicedNodes, slicedPoints, newParentHeight - oldParentHeight, false);
				}
				// If inserting changed the left padding, content right of the old padding moves
				// horizontally by the difference.
				if (newLeftInset != oldLeftInset) {
					NodeGroup slicedNodes = new NodeGroup();
					PointList slicedPoints = new PointList();
					Rectangle2D slice = new Rectangle2D.Double(containerTable.getX() + oldLeftInset, containerTable.getY(), containerTable.getWidth() - oldLeftInset, containerTable.getHeight());
					collectSelectedInRect(containerTable.getNode(), slice, slicedNodes, slicedPoints);
					shiftBends(containerTable, slicedNodes, slicedPoints, newLeftInset - oldLeftInset, true);
				}
			}
			return newRow;
		} finally {
			if (savedFreezeState) {
				setFrozen(containerTable, true);
			}
		}
	}

	/**
	 * changes order of <code>column</code>.
	 */
	public void setHorizontalOrder(Column column, int newOrder) {
		final TableModel containerTable = TableModel.forColumn(column);
		final GraphCanvas view = viewOf(containerTable);
		int oldOrder = column.getOrder();
		// An unchanged order returns before any canvas work.
		if (oldOrder == newOrder) {
			// nothing has changed
			return;
		}
		// Without a canvas only the order changes and no content moves.
		if (view == null) {
			column.setOrder(newOrder);
			return;
		}
		view.beginUpdate();
		try {
			final Node rootNode = containerTable.getNode();
			view.setActiveNodes(new NodeGroup(rootNode).cursor());
			final ProviderContext layout = view.getLayout(rootNode);
			if (layout == containerTable) {
				reorderHorizontal(containerTable, column, oldOrder, newOrder);
				return;
			}
			if (layout instanceof TableModel) {
				final TableModel proxyTable = (TableModel) layout;
				// The matching column in the canvas's model is found by order path before its
				// order is changed.
				reorderHorizontal(proxyTable, resolveHorizontal(column, proxyTable), oldOrder, newOrder);
			}
		} finally {
			view.endUpdate();
		}
	}

	/**
	 * Reads the bounds before and after setOrder so reorderBlock can compare the two positions;
	 * the column's size is the gap that the passed content closes or opens.
	 */
	private void reorderHorizontal(TableModel containerTable, Column column, int oldOrder, int newOrder) {
		boolean savedFreezeState = isFrozen(containerTable);
		if (savedFreezeState) {
			setFrozen(containerTable, false);
		}
		try {
			final Rectangle2D oldDim = column.getBounds();
			column.setOrder(newOrder);
			reorderBlock(containerTable, column.getSize(), oldOrder, newOrder, oldDim, column.getBounds(), true);
		} finally {
			if (savedFreezeState) {
				// savedFreezeState is true inside this branch, so this puts the lock back.
				setFrozen(containerTable, savedFreezeState);
			}
		}
	}

	/**
	 * changes order of <code>row</code>.
	 */
	public void setVerticalOrder(Row row, int newOrder) {
		// Row counterpart of setHorizontalOrder: an unchanged order returns at once, and without a
		// canvas only the order changes.
		final TableModel containerTable = TableModel.forRow(row);
		final GraphCanvas view = viewOf(containerTable);
		int oldOrder = row.getOrder();
		if (oldOrder == newOrder) {
			// nothing has changed
			return;
		}
		if (view == null) {
			row.setOrder(newOrder);
			return;
		}
		view.beginUpdate();
		try {
			final Node rootNode = containerTable.getNode();
			view.setActiveNodes(new NodeGroup(rootNode).cursor());
			final ProviderContext layout = view.getLayout(rootNode);
			if (layout == containerTable) {
				relocateVerticalOrder(containerTable, row, oldOrder, newOrder);
				return;
			}
			if (layout instanceof TableModel) {
				final TableModel proxyTable = (TableModel) layout;
				// The matching row in the canvas's model is found by order path before its order
				// is changed.
				relocateVerticalOrder(proxyTable, resolveVertical(row, proxyTable), oldOrder, newOrder);
			}
		} finally {
			view.endUpdate();
		}
	}

	/**
	 * Reads the row's bounds around setOrder and passes its height to reorderBlock as the gap that
	 * moved content closes or opens.
	 */
	private void relocateVerticalOrder(TableModel containerTable, Row row, int oldOrder, int newOrder) {
		boolean savedFreezeState = isFrozen(containerTable);
		if (savedFreezeState) {
			setFrozen(containerTable, false);
		}
		try {
			final Rectangle2D oldDim = row.getBounds();
			row.setOrder(newOrder);
			reorderBlock(containerTable, row.getSize(), oldOrder, newOrder, oldDim, row.getBounds(), false);
		} finally {
			if (savedFreezeState) {
				setFrozen(containerTable, savedFreezeState);
			}
		}
	}

	/**
	 * changes height of <code>row</code>.
	 * 
	 * @return true on success, false if <code>newHeight</code> is smaller than
	 *         minimum height
	 */
	public boolean resizeVertical(Row row, double newHeight, boolean anchorTop) {
		// A height below the value minVerticalExtent allows is rejected with false before anything
		// changes.
		final TableModel containerTable = TableModel.forRow(row);
		if (minVerticalExtent(row) > newHeight) {
			return false;
		}
		GraphCanvas view = viewOf(containerTable);
		if (view == null) {
			// Without a canvas the resize still runs, and shiftBends then returns at once because
			// no canvas exists.
			applyVerticalResize(containerTable, row, newHeight, anchorTop);
			return true;
		}
		view.beginUpdate();
		try {
			final Node rootNode = containerTable.getNode();
			view.setActiveNodes(new NodeGroup(rootNode).cursor());
			final ProviderContext layout = view.getLayout(rootNode);
			if (layout == containerTable) {
				applyVerticalResize(containerTable, row, newHeight, anchorTop);
				return true;
			}
			if (layout instanceof TableModel) {
				final TableModel proxyTable = (TableModel) layout;
				applyVerticalResize(proxyTable, resolveVertical(row, proxyTable), newHeight, anchorTop);
				return true;
			}
			// Thrown when the node's layout is neither this model nor a TableModel; endUpdate
			// still runs.
			throw new IllegalStateException();
		} finally {
			view.endUpdate();
		}
	}

	/**
	 * delta is the height change. It is added to the row and to each Row ancestor up to the table
	 * root, so enclosing rows grow or shrink with it. Example: a row 40 high resized to 60 grows
	 * itself and each enclosing row by 20.
	 */
	private void applyVerticalResize(TableModel containerTable, Row row, double newHeight, boolean anchorTop) {
		boolean savedFreezeState = isFrozen(containerTable);
		if (savedFreezeState) {
			setFrozen(containerTable, false);
		}
		try {
			final double delta = newHeight - row.getSize();
			final Rectangle2D oldDim = row.getBounds();
			{
				// change height of current row and its parent chain
				RowParent current = row;
				while (current instanceof Row) {
					Row currentRow = (Row) current;
					currentRow.setSize(currentRow.getSize() + delta);
					current = currentRow.getParent();
				}
			}
			// move the nodes and bends from the start location downwards
			final NodeGroup controlledNodes = new NodeGroup();
			// With anchorTop, content from the row's top edge moves, including the row's own
			// content; otherwise only content from the row's old bottom onward moves.
			final double startLocation = anchorTop ? oldDim.getY() : oldDim.getY() + oldDim.getHeight();
			final PointList controlledPoints = new PointList();
			// The rectangle runs from startLocation to the table's bottom; its height is
			// getHeight() - (startLocation - getY()).
			collectSelectedInRect(containerTable.getNode(), new Rectangle2D.Double(containerTable.getX(), startLocation, containerTable.getWidth(), containerTable.getHeight()
					- startLocation + containerTable.getY()), controlledNodes, controlledPoints);
			shiftBends(containerTable, controlledNodes, controlledPoints, delta, false);
			// Layout suspension is lifted just around setBounds and then restored to its prior
			// value; the table's height changes by delta.
			final boolean suspended = containerTable.isLayoutSuspended();
			containerTable.setLayoutSuspended(false);
			containerTable.setBounds(containerTable.getX(), containerTable.getY(), containerTable.getWidth(), containerTable.getHeight() + delta);
			containerTable.setLayoutSuspended(suspended);
		} finally {
			if (savedFreezeState) {
				setFrozen(containerTable, savedFreezeState);
			}
		}
	}

	/**
	 * Finds the smallest height the row may take. extent starts as how far the row can shrink to
	 * its minimum. At the row and at each Row ancestor, extent is capped by how far that level can
	 * shrink above its floor. Returns size minus the final extent. Example: row 50 with minimum 20
	 * gives extent 30. A parent of 100 whose children total 90, with no insets and a minimum under
	 * 60, has floor 60, so extent stays 30 and the result is 20.
	 */
	double minVerticalExtent(Row row) {
		double extent = row.getSize() - row.getMinSize();
		for (RowParent current = row; current instanceof Row; current = ((Row) current).getParent()) {
			final Row currentRow = (Row) current;
			Insets insets = currentRow.getInsets();
			double adjustedMin = 0;
			// Children's heights plus top and bottom insets form this level's floor.
			for (Iterator it = currentRow.getChildren().iterator(); it.hasNext();) {
				adjustedMin += ((Row) it.next()).getSize();
			}
			if (insets != null) {
				adjustedMin += insets.top + insets.bottom;
			}
			// For ancestors the shrink already allowed is subtracted, since the children total
			// still counts the row at its current size.
			if (currentRow != row) {
				adjustedMin -= extent;
			}
			adjustedMin = Math.max(currentRow.getMinSize(), adjustedMin);
			// Clamped at 0, so extent never grows and never goes negative.
			extent = Math.max(0, Math.min(extent, currentRow.getSize() - adjustedMin));
		}
		return row.getSize() - extent;
	}

	/**
	 * changes width of <code>column</code>.
	 * 
	 * @return true on success, false if <code>newWidth</code> is smaller than
	 *         minimum width
	 */
	public boolean resizeHorizontal(Column column, double newWidth, boolean anchorLeft) {
		// A width below the value minHorizontalExtent allows is rejected with false before
		// anything changes.
		final TableModel containerTable = TableModel.forColumn(column);
		if (minHorizontalExtent(column) > newWidth) {
			return false;
		}
		GraphCanvas view = viewOf(containerTable);
		if (view == null) {
			applyHorizontalResize(containerTable, column, newWidth, anchorLeft);
			return true;
		}
		view.beginUpdate();
		try {
			final Node rootNode = containerTable.getNode();
			view.setActiveNodes(new NodeGroup(rootNode).cursor());
			final ProviderContext layout = view.getLayout(rootNode);
			if (layout == containerTable) {
				applyHorizontalResize(containerTable, column, newWidth, anchorLeft);
				return true;
			}
			if (layout instanceof TableModel) {
				final TableModel proxyTable = (TableModel) layout;
				applyHorizontalResize(proxyTable, resolveHorizontal(column, proxyTable), newWidth, anchorLeft);
				return true;
			}
			// Thrown when the node's layout is neither this model nor a TableModel; endUpdate
			// still runs.
			throw new IllegalStateException();
		} finally {
			view.endUpdate();
		}
	}

	/**
	 * Column counterpart of applyVerticalResize. The width change is added to the column and every
	 * Column ancestor, then content from the left edge, or from past the old right edge, moves
	 * right by delta.
	 */
	private void applyHorizontalResize(TableModel containerTable, Column column, double newWidth, boolean anchorLeft) {
		boolean savedFreezeState = isFrozen(containerTable);
		if (savedFreezeState) {
			setFrozen(containerTable, false);
		}
		try {
			final double delta = newWidth - column.getSize();
			final Rectangle2D oldDim = column.getBounds();
			{
				// change width of current column and its parent chain
				ColumnParent current = column;
				while (current instanceof Column) {
					Column currentColumn = (Column) current;
					currentColumn.setSize(currentColumn.getSize() + delta);
					current = currentColumn.getParent();
				}
			}
			// move the nodes and bends from the start location rightwards
			final NodeGroup controlledNodes = new NodeGroup();
			// With anchorLeft, content from the column's left edge moves, including its own
			// content; otherwise only content from its old right edge onward moves.
			final double startLocation = anchorLeft ? oldDim.getX() : oldDim.getX() + oldDim.getWidth();
			final PointList controlledPoints = new PointList();
			collectSelectedInRect(containerTable.getNode(), new Rectangle2D.Double(startLocation, containerTable.getY(), containerTable.getWidth() - startLocation
					+ containerTable.getX(), containerTable.getHeight()), controlledNodes, controlledPoints);
			shiftBends(containerTable, controlledNodes, controlledPoints, delta, true);
			// Layout suspension is lifted just around setBounds and then restored to its prior
			// value.
			final boolean suspended = containerTable.isLayoutSuspended();
			containerTable.setLayoutSuspended(false);
			containerTable.setBounds(containerTable.getX(), containerTable.getY(), containerTable.getWidth() + delta, containerTable.getHeight());
			containerTable.setLayoutSuspended(suspended);
		} finally {
			if (savedFreezeState) {
				setFrozen(containerTable, savedFreezeState);
			}
		}
	}

	/**
	 * Column counterpart of minVerticalExtent, using child widths and left and right insets for
	 * each level's floor. Example: column 80 with minimum 30 under a parent of 200 whose children
	 * total 190 and whose minimum is small has floor 140. Extent stays 50 and the result is 30.
	 */
	double minHorizontalExtent(Column column) {
		double extent = column.getSize() - column.getMinSize();
		for (ColumnParent current = column; current instanceof Column; current = ((Column) current).getParent()) {
			final Column currentColumn = (Column) current;
			Insets insets = currentColumn.getInsets();
			double adjustedMin = 0;
			for (Iterator it = currentColumn.getChildren().iterator(); it.hasNext();) {
				adjustedMin += ((Column) it.next()).getSize();
			}
			if (insets != null) {
				adjustedMin += insets.left + insets.right;
			}
			if (currentColumn != column) {
				adjustedMin -= extent;
			}
			adjustedMin = Math.max(currentColumn.getMinSize(), adjustedMin);
			extent = Math.max(0, Math.min(extent, currentColumn.getSize() - adjustedMin));
		}
		return column.getSize() - extent;
	}

	/**
	 * @return true if all bends inside an affected area are moved, not only those of edges between moved nodes.
	 */
	public boolean isAutoRoute() {
		return autoRoute;
	}

	/**
	 * Configures whether all bends inside an affected area are moved, not only those of edges between moved nodes.
	 */
	public void setAutoRoute(boolean b) {
		autoRoute = b;
	}

	/**
	 * Supplies a fresh path list to resolveHorizontalIn.
	 */
	static Column resolveHorizontal(Column column, TableModel table) {
		return resolveHorizontalIn(column, table, new ArrayList());
	}

	// finds the column of table that has the same order path as column
	static Column resolveHorizontalIn(Column column, TableModel table, List path) {
		// path is cleared, filled from column up to its top-level Column, and then replayed
		// outermost first through table, so afterwards it holds that chain. Example: a column of
		// order 1 inside a top column of order 2 maps to
		// table.getTable().getColumn(2).getColumn(1).
		path.clear();
		path.add(column);
		ColumnParent parent = column.getParent();
		while (parent instanceof Column) {
			path.add(parent);
			parent = ((Column) parent).getParent();
		}
		ColumnParent current = table.getTable();
		for (ListIterator iterator = path.listIterator(path.size()); iterator.hasPrevious();) {
			current = current.getColumn(((Column) iterator.previous()).getOrder());
		}
		return (Column) current;
	}

	/**
	 * Supplies a fresh path list to resolveRefIn.
	 */
	static ColumnParent resolveRef(ColumnParent parent, TableModel table) {
		return resolveRefIn(parent, table, new ArrayList());
	}

	static ColumnParent resolveRefIn(ColumnParent parent, TableModel table, List path) {
		// A Table parent maps to the other table's root; a Column parent is resolved by its order
		// path.
		if (parent instanceof Table) {
			return table.getTable();
		}
		return resolveHorizontalIn((Column) parent, table, path);
	}

	/**
	 * Supplies a fresh path list to resolveVerticalIn.
	 */
	static Row resolveVertical(Row row, TableModel table) {
		return resolveVerticalIn(row, table, new ArrayList());
	}

	// finds the row of table that has the same order path as row
	static Row resolveVerticalIn(Row row, TableModel table, List path) {
		// The same walk as for columns: path runs from row up to its top-level Row and is replayed
		// outermost first through getRow.
		path.clear();
		path.add(row);
		RowParent parent = row.getParent();
		while (parent instanceof Row) {
			path.add(parent);
			parent = ((Row) parent).getParent();
		}
		RowParent current = table.getTable();
		for (ListIterator iterator = path.listIterator(path.size()); iterator.hasPrevious();) {
			current = current.getRow(((Row) iterator.previous()).getOrder());
		}
		return (Row) current;
	}

	/**
	 * Supplies a fresh path list to resolveVerticalRefIn.
	 */
	static RowParent resolveVerticalRef(RowParent parent, TableModel table) {
		return resolveVerticalRefIn(parent, table, new ArrayList());
	}

	static RowParent resolveVerticalRefIn(RowParent parent, TableModel table, List path) {
		// A Table parent maps to the other table's root; a Row parent is resolved by its order
		// path.
		if (parent instanceof Table) {
			return table.getTable();
		}
		return resolveVerticalIn((Row) parent, table, path);
	}
}
