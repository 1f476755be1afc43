/*
 * Stand-in for the host framework (see README): a pane around one widget, with an optional title
 * under which the widget is shown indented.
 */
package javax.baja.ui.pane;

import javax.baja.gx.BInsets;
import javax.baja.ui.BBorder;
import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;

public class BBorderPane
  extends BWidget
{
  public BBorderPane(BWidget content) { add(null, content); }

  public BBorderPane(BWidget content, BLabel title, BBorder border)
  {
    add(null, title);
    add(null, content);
  }

  public BBorderPane(BWidget content, int top, int right, int bottom, int left) { add(null, content); }

  public BBorderPane(BWidget content, BBorder border, BInsets insets) { add(null, content); }

  public void print(StringBuilder out, String indent)
  {
    if (getChildren().size() < 2 || !isVisible())
    {
      super.print(out, indent);
      return;
    }
    getChildren().get(0).print(out, indent);
    getChildren().get(1).print(out, indent + "  ");
  }
}
