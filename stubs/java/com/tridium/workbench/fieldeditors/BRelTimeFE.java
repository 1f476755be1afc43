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
   * What the user types: the editor holds the new duration, kept within its facets' min and max,
   * and is modified.
   */
  public void setRelTime(BRelTime value)
  {
    BRelTime min = (BRelTime)getFacets().get("min"), max = (BRelTime)getFacets().get("max");
    if (min != null && value.getMillis() < min.getMillis()) value = min;
    if (max != null && value.getMillis() > max.getMillis()) value = max;
    loadValue(value);
    invoke(setModified, null, null);
  }
}
