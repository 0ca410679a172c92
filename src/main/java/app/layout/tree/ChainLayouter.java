/*
 * Places a root's children as a chain of pairs and then sets up the root's ports. placeNode fixes
 * the first child's block between shared bot and top ranges, then walks the later edges two at a
 * time, fitting each pair between those ranges, committing one connector per child and nesting
 * each later child block inside the first one. The root block's bounds cover all child centers and
 * the styled extent, around the first connector's anchor position.
 */
package app.layout.tree;

import dalrarel.graph.base.Edge;
import dalrarel.graph.base.Node;
import dalrarel.app.geom.Range;
import layout.PortConstraint;
import app.layout.tree.Routing.Connector;
import app.layout.tree.Routing.Ports;

public class ChainLayouter extends Geom
{

	private Style style = Style.DEFAULT;


	public ChainLayouter()
	{
		this( Matrix.DEFAULT );
	}

	public ChainLayouter( final Matrix matrix )
	{
		super( matrix );
	}

	/**
	 * Every child of the root gets 0 in the map filled by layout.
	 */
	protected byte rank( final Node node )
	{
		return 0;
	}

	protected Block placeNode( final Node root, final byte level )
	{
		final Block rblock = createBlock( root );
		// Without this check firstEdge would be null below and e.getTarget() would throw; a leaf
		// root only gets its ports.
		if ( root.getDegree() == 0 )
		{
			applyPlacement( root, level, rblock );
			return ( rblock );
		}

		final Range bot = new Range( 0.0 );
		final Range top = new Range( 0.0 );
		final Range center = new Range( bot.getLow() );

		rblock.attachLeft( bot, gap );
		rblock.open();

		// Running extremes of child block centers, widened after styling by the root block's own
		// min and max.
		double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;

		Edge e = root.firstEdge();
		final Block b0 = blockOf( e.getTarget() );
		b0.clear();
		b0.attachBottom( bot, gap / 2.0 );
		b0.attachTop( top, gap / 2.0 );

		final Connector firstConnector = createConnector( e, b0 );
		firstConnector.setEnd( 0 );
		firstConnector.commit();

		min = Math.min( min, b0.getCenter() );
		max = Math.max( max, b0.getCenter() );
		// The first connector's anchor position becomes the axis of the root block's bounds.
		final double axis = firstConnector.getAnchor().getPosition();

		b0.clear();
		b0.alignTop( top );
		b0.alignCenter( center );

		// the children are taken two at a time and collected in the first child's block
		Block b1, prevPair = b0;
		// The loop restarts at the first edge; e is only a cursor, and each pass handles e.next()
		// and the edge after it. With children c0 to c3, pass one places c1 as b1 and c2 as bpair,
		// pass two places c3 alone, and then e is null.
		for ( e = root.firstEdge(); e != null; )
		{
			final Edge e1 = e.next();
			if ( e1 != null )
			{
				b1 = blockOf( e1.getTarget() );

				final Edge e2 = e1.next();
				Block bpair = null;
				if ( e2 != null )
				{
					bpair = blockOf( e2.getTarget() );
				}
				if ( bpair != null )
				{
					bpair.attachBottom( bot, gap / 2.0 );
				}

				// The pair sits below the higher top of the previous pair block and this pair's
				// second block; prevPair is null only when the loop is already ending.
				final Range br = new Range( ( bpair != null )
						? Math.max( prevPair.getTop(), bpair.getTop() )
						: prevPair.getTop() );
				b1.attachBottom( br, gap / 2.0 );

				// b1's span is the smaller fit of top against b1's side 3 and against d, less half
				// a gap; top then takes d's values, and bpair and b1 are attached and aligned to
				// it below.
				final Range d = new Range( bot.getLow(), br.getLow(), b1.getCenter() );
				b1.setSpan( Math.min( top.fit( b1.getSide( 3 ) ),
						top.fit( d ) ) - gap / 2.0 );
				top.set( bot.getLow(), br.getLow(), b1.getCenter() );

				if ( bpair != null )
				{
					bpair.attachTop( top, gap / 2.0 );

					final Connector rn = createConnector( e2, bpair );
					rn.setEnd( 0 );
					rn.commit();

					min = Math.min( min, bpair.getCenter() );
					max = Math.max( max, bpair.getCenter() );

					bpair.clear();
					bpair.alignTop( top );
					bpair.alignCenter( center );
					b0.addChild( bpair );
				}

				final Connector re = createConnector( e1, b1 );
				re.setEnd( 0 );
				re.commit();

				min = Math.min( min, b1.getCenter() );
				max = Math.max( max, b1.getCenter() );

				b1.clear();
				b1.alignCenter( center );
				b1.alignTop( top );
				b0.addChild( b1 );

				e = e2;
				prevPair = bpair;
			}
			else
				break;
		}

		// The style is applied before the bounds are read, so rblock.getMin and getMax include its
		// result; b0 is added only after the bounds are set.
		style.apply( rblock, direction, gap / 2.0 );
		min = Math.min( min, rblock.getMin() );
		max = Math.max( max, rblock.getMax() );
		rblock.setBounds( new Range( min, max, axis ) );
		rblock.addChild( b0 );

		applyPlacement( root, level, rblock );
		return ( rblock );
	}

	/**
	 * Creates the root's ports and returns with none enabled when the root has no label. Otherwise
	 * levels 0 to 3 each pick a closing call (height, depth, span or finish), and the constraint
	 * kind picks which corner, inner, outer and side ports are enabled; any other level enables
	 * nothing.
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
						hport.enableSide( 0, true );
						break;
					case 4:
						hport.enableInner( 0, true );
						hport.enableSide( 0, true );
						break;
					case 8:
						hport.enableOuter( 0, true );
						hport.enableSide( 0, true );
						break;
					default:
						hport.enableSide( 0, true );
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
						hport.enableSide( 0, true );
						hport.enableInner( 1, true );
						break;
					case 2:
						hport.enableCorner( 0, true );
						hport.enableInner( 0, true );
						hport.enableSide( 0, true );
						hport.enableInner( 1, true );
						break;
					case 8:
						hport.enableOuter( 0, true );
						hport.enableSide( 0, true );
						hport.enableOuter( 1, true );
						break;
					default:
						hport.enableSide( 0, true );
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
					case 1:
						hport.enableSide( 0, true );
						break;
					case 2:
						hport.enableCorner( 0, true );
						hport.enableOuter( 0, true );
						hport.enableSide( 0, true );
						break;
					case 4:
						hport.enableInner( 0, true );
						hport.enableSide( 0, true );
						break;
					default:
						hport.enableOuter( 0, true );
						hport.enableSide( 0, true );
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

	public Style getStyle()
	{
		return ( style );
	}

	/**
	 * A null style makes placeNode throw for any root that has children.
	 */
	public void setStyle( final Style a )
	{
		style = a;
	}
}
