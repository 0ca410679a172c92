package app.layout.tree;

import dalrarel.app.base.DataProvider;
import dalrarel.app.base.Edge;
import dalrarel.app.base.Node;
import dalrarel.app.base.NodeMap;
import layout.LayoutGraph;
import app.layout.tree.Geometry.Polyline;

/**
 * Holds its graph and source and target maps only between run or layout calls.
 */
public abstract class AbstractPlacer implements Placer, Cloneable
{
	protected LayoutGraph context;
	private DataProvider sourceMap;
	private DataProvider targetMap;

	public PathBuilder createPath( final Geometry geom, final LayoutGraph graph, final Node root )
	{
		return ( null );
	}

	protected Polyline lookupSource( final Node x )
	{
		// Valid only after run has set the maps; before that sourceMap is null and this throws.
		return ( ( Polyline ) sourceMap.get( x ) );
	}

	protected Polyline lookupTarget( final Node y )
	{
		return ( ( Polyline ) targetMap.get( y ) );
	}

	public void layout( final Node root, final NodeMap m )
	{
		context = ( LayoutGraph ) root.getGraph();
		try
		{
			for ( Edge a = root.firstEdge(); a != null; a = a.next() )
			{
				final Node g = a.getTarget();
				m.put( g, rank( g ) );
			}
		}
		finally
		{
			context = null;
		}
	}

	protected abstract byte rank( Node x );

	protected abstract Polyline placeNode( Node x, byte p );

	/**
	 * t is the target map and s the source map, in that order.
	 */
	public Polyline run( final DataProvider t, final DataProvider s, final LayoutGraph graph, final Node root, final byte roleId )
	{
		sourceMap = s;
		targetMap = t;
		context = graph;
		return ( placeNode( root, roleId ) );
	}

	/**
	 * Object.clone is shallow, so a clone shares context and both maps with this placer.
	 */
	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch ( CloneNotSupportedException e )
		{
			// Unreachable because this class implements Cloneable; rethrown unchecked.
			throw new RuntimeException( e.toString() );
		}
	}
}
