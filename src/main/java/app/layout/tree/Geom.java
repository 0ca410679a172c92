package app.layout.tree;

/** Holds plain static flags that nothing sets. */
public class Geom {
  public static int flowFlag;
  public static int mode;
}
