package dalrarel.core.geom;

/** A cursor over the segments of a polyline. */
public interface SegmentCursor {
  boolean hasNext();

  void advance();

  Segment getSegment();
}
