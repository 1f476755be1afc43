/*
 * Stand-in for the host framework (see README): horizontal alignment; the text rendering has no
 * layout.
 */
package javax.baja.ui.enums;

public final class BHalign
{
  public static final BHalign left = new BHalign();
  public static final BHalign fill = new BHalign();

  private BHalign() {}
}
