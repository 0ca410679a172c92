/*
 * Places a root's children around it in four edge-order groups and assigns child levels by
 * position. layout gives the first half of the edges levelOf(2) and the rest levelOf(0). placeNode
 * splits the out-edges into t1 to t4, points every connector at one shared anchor near the root
 * block's top, attaches each group to a range derived from the root block, adds spacing
 * constraints between the groups of each half, and then sets up ports. applyPlacement picks which
 * ports to enable from the level and the root's port constraint kind.
 */
package app.layout.tree;

import java.util.Comparator;
import dalrarel.graph.base.Edge;
import dalrarel.graph.base.EdgeChain;
import dalrarel.graph.base.EdgeCursor;
import dalrarel.graph.base.Node;
import dalrarel.graph.base.NodeMap;
import dalrarel.graph.geom.Offset;
import dalrarel.app.geom.Range;
import layout.LayoutGraph;
import layout.PortConstraint;
import app.layout.tree.Routing.Anchor;
import app.layout.tree.Routing.Ports;

/**
 * Lays out a root's children in four groups, two on each side of the root's top anchor; levels
 * come from layout, not rank.
 */
public class TreeLayouter2 extends Geom
{
	public TreeLayouter2()
	{
		this( Geom.Matrix.DEFAULT );
	}

	public TreeLayouter2( final Geom.Matrix matrix )
	{
		super( matrix );
	}

	/**
	 * The layout override below assigns levels itself and never calls rank; any call here throws.
	 */
	protected byte rank( final Node node )
	{
		throw new IllegalStateException( "Should not reach" );
	}

	public void layout( final Node root, final NodeMap m )
	{
		// The first degree/2 edges get levelOf(2) and the rest levelOf(0); with degree 5, mid is
		// 2, so children 0 and 1 get levelOf(2) and children 2 to 4 get levelOf(0).
		final int mid = root.getDegree() / 2;
		graph = ( LayoutGraph )root.getGraph();
		try
		{
			int index = 0;
			for ( Edge edge = root.firstEdge(); edge != null; edge = edge.next() )
			{
				final Node child = edge.getTarget();
				m.put( child, levelOf( ( byte ) ( index < mid ? 2 : 0 ) ) );
				index++;
			}
		}
		finally
		{
			graph = null;
		}
	}

	protected Block placeNode( final Node root, final byte level )
	{
		final Block rblock = createBlock( root );
		// A leaf root skips grouping and only gets ports.
		if ( root.getDegree() == 0 )
		{
			applyPlacement( root, level, rblock );
			return rblock;
		}

		// Six ranges from the root block: the upper groups hang from top and the max and min
		// edges, the lower groups from lowerTop, two gaps from top, and from bot and center, which
		// lie half a gap on either side of the block center.
		final Range top = new Range( rblock.getTop() );
		final Range lowerTop = new Range( rblock.getTop() + gap + gap );
		final Range max = new Range( rblock.getMax() );
		final Range min = new Range( rblock.getMin() );
		final Range bot = new Range( rblock.getCenter() - gap / 2.0 );
		final Range center = new Range( rblock.getCenter() + gap / 2.0 );

		final PortConstraint prc = getPortConstraint( root );
		// Upper or lower port constraints widen max by one gap, and inner ones widen min by one
		// gap the other way.
		if ( prc.isUpper() || prc.isLower() )
		{
			max.extend( gap );
		}
		if ( prc.isInner() )
		{
			min.extend( -gap );
		}

		// One anchor, at the block center and one gap from its top, is shared by every connector
		// in all four groups.
		final Anchor anchor = new Anchor( new Offset( rblock.getCenter(), rblock.getTop() + gap ) );
		// Splits the children by edge order; with degree 7, outer 3, inner 4, outerHalf 1 and innerHalf
		// 2 give t1 = {0}, t2 = {1, 2}, t3 = {3, 4}, t4 = {5, 6}.
		final int outer = root.getDegree() / 2;
		final int inner = root.getDegree() - outer;
		final int outerHalf = outer / 2;
		final int innerHalf = inner / 2;

		final EdgeChain t1 = new EdgeChain();
		final EdgeChain t2 = new EdgeChain();
		final EdgeChain t3 = new EdgeChain();
		final EdgeChain t4 = new EdgeChain();

		int index = 0;
		for ( EdgeCursor ec = root.outEdges(); ec.ok(); ec.next(), index++ )
		{
			final Edge edge = ec.edge();
			if ( index < outer )
			{
				if ( index < outerHalf )
				{
					t1.add( edge );
				}
				else
				{
					t2.add( edge );
				}
			}
			else if ( index < outer + innerHalf )
			{
				t3.add( edge );
			}
			else
			{
				t4.add( edge );
			}
		}

		Block last = null;
		// t2 blocks rest their bottom on top and are attached and aligned left against max; each
		// block is cleared after its connector commits and then becomes a child of rblock.
		for ( EdgeCursor ec = t2.cursor(); ec.ok(); ec.next() )
		{
			final Edge edge = ec.edge();
			final Block block = blockOf( edge.getTarget() );
			final Routing.Connector connector = createConnector( edge, block );
			connector.setAnchor( anchor );
			block.alignBottom( top );
			block.setEdge( connector.getStart( 1 ) );
			block.attachLeft( max, gap );
			block.alignLeft( max );
			connector.setStart( 1 );
			connector.select( 0 );
			connector.commit();

			last = block;

			block.clear();
			rblock.addChild( block );
		}

		Block last2 = null;
		// t1 mirrors t2, attached to the right of min.
		for ( EdgeCursor ec = t1.cursor(); ec.ok(); ec.next() )
		{
			final Edge edge = ec.edge();
			final Block block = blockOf( edge.getTarget() );
			final Routing.Connector connector = createConnector( edge, block );
			connector.setAnchor( anchor );

			block.alignBottom( top );
			block.setEdge( connector.getStart( 1 ) );
			block.attachRight( min, gap );
			block.alignRight( min );
			connector.setStart( 1 );
			connector.select( 0 );
			connector.commit();

			last2 = block;

			block.clear();
			rblock.addChild( block );
		}

		// When both upper groups placed blocks, a constraint spans from the last t1 block's max to
		// the last t2 block's min, one gap past top.
		if ( ( last != null ) && ( last2 != null ) )
		{
			if ( last2 != last )
			{
				rblock.addConstraint( new Range( last2.getMax(), last.getMin(), top.getLow() + gap ) );
			}
		}

		last = null;
		// The lower groups hang from lowerTop: t4 attaches left of bot and t3 right of center, in
		// that order.
		for ( EdgeCursor ec = t4.cursor(); ec.ok(); ec.next() )
		{
			final Edge edge = ec.edge();
			final Block block = blockOf( edge.getTarget() );
			final Routing.Connector connector = createConnector( edge, block );
			connector.setAnchor( anchor );
			block.alignTop( lowerTop );
			block.setEdge( connector.getStart( 1 ) );
			block.attachLeft( bot, gap );
			block.alignLeft( bot );
			connector.setStart( 1 );
			connector.select( 0 );
			connector.commit();
			last = block;

			block.clear();
			rblock.addChild( block );
		}

		last2 = null;
		for ( EdgeCursor ec = t3.cursor(); ec.ok(); ec.next(), index-- )
		{
			final Edge edge = ec.edge();
			final Block block = blockOf( edge.getTarget() );
			final Routing.Connector connector = createConnector( edge, block );
			connector.setAnchor( anchor );
			block.alignTop( lowerTop );
			block.setEdge( connector.getStart( 1 ) );
			block.attachRight( center, gap );
			block.alignRight( center );
			connector.setStart( 1 );
			connector.select( 0 );
			connector.commit();
			last2 = block;

			block.clear();
			rblock.addChild( block );
		}

		// Unlike the upper pair, this constraint is only added when the last t3 block ends before
		// the last t4 block begins.
		if ( ( last != null ) && ( last2 != null ) )
		{
			if ( last2 != last )
			{
				if ( last2.getMax() < last.getMin() )
				{
					rblock.addConstraint( new Range( last2.getMax(), last.getMin(), top.getLow() + gap ) );
				}
			}
		}

		applyPlacement( root, level, rblock );
		return rblock;
	}

	/**
	 * Same shape as ChainLayouter's version, but side ports use index 1 instead of 0, level 3 with
	 * kind 2 enables inner rather than outer, and kind 1 has no case of its own. A root without a
	 * label gets ports created but none enabled.
	 */
	private void applyPlacement( final Node root, final byte level, final Block rblock )
	{
		final Ports hport = createPorts( root, rblock );
		rblock.clear();

		if ( root.getLabel() == null )
		{
			return;
		}

		final PortConstraint prc = getPortConstraint( root );
		switch ( level )
		{
			case 0:
			{
				switch ( prc.getKind() )
				{
					case 2:
						hport.enableCorner( 0, true );
						hport.enableInner( 0, true );
						break;
					case 4:
						hport.enableInner( 0, true );
						break;
					case 8:
						hport.enableOuter( 0, true );
						break;
				}
				hport.setHeight( 1 );
			}
			break;
			case 1:
			{
				switch ( prc.getKind() )
				{
					case 2:
						hport.enableCorner( 0, true );
						hport.enableInner( 0, true );
						hport.enableSide( 1, true );
						break;
					case 4:
						hport.enableInner( 0, true );
						hport.enableSide( 1, true );
						break;
					case 8:
						hport.enableOuter( 0, true );
						hport.enableSide( 1, true );
						break;
					default:
						hport.enableSide( 1, true );
						break;
				}
				hport.setDepth( 1 );
			}
			break;
			case 2:
			{
				switch ( prc.getKind() )
				{
					case 4:
						hport.enableInner( 0, true );
						hport.enableSide( 1, true );
						hport.enableInner( 1, true );
						break;
					case 2:
						hport.enableCorner( 0, true );
						hport.enableInner( 0, true );
						hport.enableSide( 1, true );
						hport.enableInner( 1, true );
						break;
					case 8:
						hport.enableOuter( 0, true );
						hport.enableSide( 1, true );
						hport.enableOuter( 1, true );
						break;
					default:
						hport.enableSide( 1, true );
						hport.enableOuter( 1, true );
						break;
				}
				hport.setSpan( 1 );
			}
			break;
			case 3:
			{
				switch ( prc.getKind() )
				{
					case 2:
						hport.enableCorner( 0, true );
						hport.enableInner( 0, true );
						hport.enableSide( 1, true );
						break;
					case 4:
						hport.enableInner( 0, true );
						hport.enableSide( 1, true );
						break;
					case 8:
						hport.enableOuter( 0, true );
						hport.enableSide( 1, true );
						break;
					default:
						hport.enableSide( 1, true );
						break;
				}
				hport.finish( 1 );
			}
			break;
			default:
			break;
		}

		rblock.clear();
	}

	/**
	 * No child order is supplied; this always returns null.
	 */
	public Comparator getComparator()
	{
		return ( null );
	}
}
