/*
 * Stand-in for the host framework (see README): a scrolled view of one widget; the text rendering
 * shows all of it.
 */
package javax.baja.ui.pane;

import javax.baja.gx.BBrush;
import javax.baja.ui.BWidget;

public class BScrollPane
  extends BWidget
{
  public BScrollPane(BWidget content) { add(null, content); }

  public void setViewportBackground(BBrush brush) {}
}
