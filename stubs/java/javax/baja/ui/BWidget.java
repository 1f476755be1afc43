/*
 * Stand-in for the host framework (see README): a widget with child widgets. No window is drawn:
 * toText() renders the visible widgets as indented text lines.
 */
package javax.baja.ui;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BComponent;

public class BWidget
  extends BComponent
{
  public void add(String name, BWidget child) { if (child != null) children.add(child); }

  public List<BWidget> getChildren() { return children; }

  public void setVisible(boolean visible) { this.visible = visible; }

  public boolean isVisible() { return visible; }

  public String toText()
  {
    StringBuilder out = new StringBuilder();
    print(out, "");
    return out.toString();
  }

  /**
   * This widget's own one-line text; empty for a plain container.
   */
  protected String describe() { return ""; }

  public void print(StringBuilder out, String indent)
  {
    if (!visible) return;
    String own = describe();
    if (!own.isEmpty()) out.append(indent).append(own).append('\n');
    for (BWidget child : children) child.print(out, own.isEmpty() ? indent : indent + "  ");
  }

  private final List<BWidget> children = new ArrayList<>();
  private boolean visible = true;
}
