/*
 * Stand-in for the host framework (see README): the look of the widgets.
 */
package com.tridium.ui.theme;

import javax.baja.gx.BBrush;
import javax.baja.gx.BFont;

public final class Theme
{
  public static Theme widget() { return theme; }

  public static Theme scrollPane() { return theme; }

  public BFont getBoldText() { return new BFont(); }

  public BBrush getControlBackground() { return new BBrush(); }

  private static final Theme theme = new Theme();

  private Theme() {}
}
