/*
 * Stand-in for the host framework (see README): a grid of widgets. Layout settings have no effect
 * in the text rendering, where a two-column grid shows each row as "label: widget".
 */
package javax.baja.ui.pane;

import java.util.List;

import javax.baja.ui.BWidget;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BValign;

public class BGridPane
  extends BWidget
{
  public BGridPane(int columns) { this.columns = columns; }

  /**
   * Every layout setter from here to setColorRows has an empty body and stores nothing, whereas
   * the framework's grid pane keeps these settings and lays its cells out by them.
   */
  public void setRowAlign(BValign align) {}

  public void setHalign(BHalign align) {}

  public void setColumnAlign(BHalign align) {}

  public void setValign(BValign align) {}

  public void setStretchColumn(int column) {}

  public void setUniformColumnWidth(boolean uniform) {}

  public void setColumnGap(int gap) {}

  public void setRowGap(int gap) {}

  public void setColorRows(boolean colorRows) {}

  public void print(StringBuilder out, String indent)
  {
    if (columns != 2 || !isVisible())
    {
      super.print(out, indent);
      return;
    }
    List<BWidget> cells = getChildren();
    for (int i = 0; i < cells.size(); i += 2)
    {
      BWidget label = cells.get(i);
      BWidget widget = i + 1 < cells.size() ? cells.get(i + 1) : null;
      if (!label.isVisible()) continue;
      String row = indent + label.toText().trim();
      if (widget == null || !widget.isVisible()) out.append(row).append('\n');
      else if (widget.getChildren().isEmpty()) out.append(row).append(": ").append(widget.toText().trim()).append('\n');
      else
      {
        out.append(row).append(":\n");
        widget.toText().lines().forEach(line -> out.append(indent).append("  ").append(line).append('\n'));
      }
    }
  }

  private final int columns;
}
