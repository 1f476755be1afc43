/*
 * Stand-in for the host framework (see README): the image of an icon, shown by its name.
 */
package javax.baja.gx;

import javax.baja.sys.BIcon;

public final class BImage
{
  public static BImage make(BIcon icon) { return new BImage(icon); }

  public String toString() { return icon.toString(); }

  private BImage(BIcon icon) { this.icon = icon; }

  private final BIcon icon;
}
