/*
 * Stand-in for the host framework (see README): a summary widget over content the user can
 * expand; the text rendering shows both.
 */
package javax.baja.ui.pane;

import javax.baja.ui.BWidget;

public class BExpandablePane
  extends BWidget
{
  public BExpandablePane(BWidget summary, BWidget content)
  {
    add(null, summary);
    add(null, content);
  }
}
