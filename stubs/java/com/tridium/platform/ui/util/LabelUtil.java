/*
 * Stand-in for the host framework (see README): adds a row of a label and its widget to a grid.
 */
package com.tridium.platform.ui.util;

import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;
import javax.baja.ui.pane.BGridPane;

public final class LabelUtil
{
  public static void addLabelWidgetPair(BGridPane grid, String label, BWidget widget, boolean bold)
  {
    grid.add(null, new BLabel(label));
    grid.add(null, widget);
  }

  private LabelUtil() {}
}
