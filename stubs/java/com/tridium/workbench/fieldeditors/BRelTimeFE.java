/*
 * Stand-in for the host framework (see README): the editor of a duration and its facets.
 */
package com.tridium.workbench.fieldeditors;

import javax.baja.sys.BRelTime;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

public class BRelTimeFE
  extends BWbFieldEditor
{
  /**
   * What the user types: the editor holds the new duration and is modified.
   */
  public void setRelTime(BRelTime value)
  {
    loadValue(value);
    invoke(setModified, null, null);
  }
}
