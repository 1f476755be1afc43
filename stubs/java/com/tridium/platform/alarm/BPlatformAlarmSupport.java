/*
 * Stand-in for the host framework (see README): the settings of one alarm source, which makes its
 * fault and to-normal records with the texts resolved against this support.
 */
package com.tridium.platform.alarm;

import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.Property;
import javax.baja.util.BFormat;

public class BPlatformAlarmSupport
  extends BComponent
{
  public static final Property sourceName = newProperty(0, BFormat.make(""), null);
  public static final Property toFaultText = newProperty(0, BFormat.make(""), null);
  public static final Property toNormalText = newProperty(0, BFormat.make(""), null);
  public static final Property metaData = newProperty(0, BFacets.NULL, null);

  public BFormat getSourceName() { return (BFormat)get(sourceName); }

  public void setSourceName(BFormat v) { set(sourceName, v, null); }

  public BFormat getToFaultText() { return (BFormat)get(toFaultText); }

  public void setToFaultText(BFormat v) { set(toFaultText, v, null); }

  public BFormat getToNormalText() { return (BFormat)get(toNormalText); }

  public void setToNormalText(BFormat v) { set(toNormalText, v, null); }

  public BFacets getMetaData() { return (BFacets)get(metaData); }

  public void setMetaData(BFacets v) { set(metaData, v, null); }

  public BPlatformServiceAlarmRecord makeNewFaultAlarm() { return make(true, getToFaultText()); }

  public BPlatformServiceAlarmRecord makeToNormal() { return make(false, getToNormalText()); }

  private BPlatformServiceAlarmRecord make(boolean toFault, BFormat text)
  {
    return new BPlatformServiceAlarmRecord(toFault, getSourceName().format(this), text.format(this), getMetaData());
  }
}
