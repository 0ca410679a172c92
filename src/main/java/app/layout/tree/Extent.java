package app.layout.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;

import layout.NodeBounds;

/**
 * The box of a node or subtree outline, which it moves and unites. A box has one left and one
 * bottom, so its lower part has the box's left and bottom.
 */
public class Extent {
  private final Geometry.Polyline outline;

  Extent(Geometry.Polyline outline) {
    this.outline = outline;
  }

  public double getLeft() {
    return outline.getMinX();
  }

  public double getTop() {
    return outline.getMinY();
  }

  public double getRight() {
    return outline.getMaxX();
  }

  public double getBottom() {
    return outline.getMaxY();
  }

  public double getLowerLeft() {
    return getLeft();
  }

  public double getLowerBottom() {
    return getBottom();
  }

  public void translateX(double dx) {
    outline.translate(dx, 0);
  }

  public void translateY(double dy) {
    outline.translate(0, dy);
  }

  /** Unites the other into this one, which then moves it along. */
  public void union(Extent other) {
    outline.merge(other.outline);
  }

  /** Shrinks the box to the node boxes that move with it. */
  public void normalize() {
    List<NodeBounds> nodes = new ArrayList<>();
    // The identity set visits an outline reached through several parents once, so each node box
    // counts once.
    outline.collect(nodes, Collections.newSetFromMap(new IdentityHashMap<>()));
    for (int i = 0; i < nodes.size(); i++) {
      NodeBounds b = nodes.get(i);
      // The first node resets the box to its corner, so the old extent is dropped. With no nodes
      // the box stays unchanged.
      if (i == 0) {
        outline.minX = b.getX();
        outline.minY = b.getY();
        outline.maxX = b.getX();
        outline.maxY = b.getY();
      }
      outline.include(b.getX(), b.getY());
      outline.include(b.getX() + b.getWidth(), b.getY() + b.getHeight());
    }
  }

  public Geometry.Polyline toPolyline() {
    return outline;
  }
}
