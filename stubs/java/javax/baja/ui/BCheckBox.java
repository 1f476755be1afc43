/*
 * Stand-in for the host framework (see README): a check box, shown as [x] or [ ].
 */
package javax.baja.ui;

import javax.baja.sys.Topic;

public class BCheckBox
  extends BWidget
{
  /** Fired when the user toggles the box. */
  public static final Topic actionPerformed = newTopic(0, null);

  public void setSelected(boolean selected) { this.selected = selected; }

  public boolean isSelected() { return selected; }

  protected String describe() { return selected ? "[x]" : "[ ]"; }

  private boolean selected;
}
