/*
 * Stand-in for the host framework (see README): widgets at the top, bottom, left, right and
 * center, shown in that order.
 */
package javax.baja.ui.pane;

import javax.baja.ui.BWidget;

public class BEdgePane
  extends BWidget
{
  public BEdgePane(BWidget top, BWidget bottom, BWidget left, BWidget right, BWidget center)
  {
    add(null, top);
    add(null, bottom);
    add(null, left);
    add(null, right);
    add(null, center);
  }
}
