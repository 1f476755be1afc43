/*
 * Stand-in for the host framework (see README): vertical alignment; the text rendering has no
 * layout.
 */
package javax.baja.ui.enums;

public final class BValign
{
  public static final BValign top = new BValign();
  public static final BValign fill = new BValign();

  private BValign() {}
}
