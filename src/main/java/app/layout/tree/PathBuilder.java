/*
 * Declares segment building over three node maps, plus a reset.
 */
package app.layout.tree;

import dalrarel.graph.base.NodeMap;

public interface PathBuilder
{
	void addSegment( NodeMap placers, NodeMap comparators, NodeMap levels );

	void reset();

}
