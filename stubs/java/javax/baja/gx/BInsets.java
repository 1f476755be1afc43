/*
 * Stand-in for the host framework (see README): the space around a pane; the text rendering here
 * has no layout.
 */
package javax.baja.gx;

public final class BInsets
{
  public static final BInsets DEFAULT = new BInsets();

  private BInsets() {}
}
