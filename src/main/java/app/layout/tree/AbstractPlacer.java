/*
 * Base for placers: layout walks the root's edge list and stores the rank of each edge target in
 * the given map, while run stores the two providers and the graph in fields and then delegates to
 * the abstract placeNode. The two polyline helpers read those providers, so they only return data
 * after run has set them.
 */
package app.layout.tree;

import dalrarel.graph.base.DataProvider;
import dalrarel.graph.base.Edge;
import dalrarel.graph.base.Node;
import dalrarel.graph.base.NodeMap;
import layout.LayoutGraph;
import app.layout.tree.Geometry.Polyline;

public abstract class AbstractPlacer implements Placer, Cloneable
{
	/**
	 * Set by layout only while it runs and cleared in its finally block even if rank throws; run
	 * sets it and leaves it set.
	 */
	protected LayoutGraph graph;
	protected DataProvider sourceMap;
	protected DataProvider targetMap;

	public PathBuilder createPath( final Geometry geom, final LayoutGraph graph, final Node root )
	{
		return ( null );
	}

	protected Polyline getSubtreePolyline( final Node node )
	{
		return ( ( Polyline ) sourceMap.get( node ) );
	}

	protected Polyline createNodePolyline( final Node node )
	{
		return ( ( Polyline ) targetMap.get( node ) );
	}

	public void layout( final Node root, final NodeMap m )
	{
		graph = ( LayoutGraph ) root.getGraph();
		try
		{
			for ( Edge edge = root.firstEdge(); edge != null; edge = edge.next() )
			{
				final Node child = edge.getTarget();
				m.put( child, rank( child ) );
			}
		}
		finally
		{
			graph = null;
		}
	}

	protected abstract byte rank( Node node );

	protected abstract Polyline placeNode( Node root, byte level );

	public Polyline run( final DataProvider t, final DataProvider s, final LayoutGraph graph, final Node root, final byte roleId )
	{
		sourceMap = s;
		targetMap = t;
		this.graph = graph;
		return ( placeNode( root, roleId ) );
	}

	/**
	 * Object.clone is shallow, so a clone shares graph and both maps with this placer.
	 */
	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch ( CloneNotSupportedException e )
		{
			throw new RuntimeException( e.toString() );
		}
	}
}
