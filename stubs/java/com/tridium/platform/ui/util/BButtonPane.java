/*
 * Stand-in for the host framework (see README): the pane of a view's buttons. The workbench's own
 * Save and Refresh buttons are not drawn here; saving is the view's saveValue.
 */
package com.tridium.platform.ui.util;

import javax.baja.ui.BWidget;
import javax.baja.workbench.view.BWbComponentView;

public class BButtonPane
  extends BWidget
{
  public void addWorkbenchButtons(BWbComponentView view) {}
}
