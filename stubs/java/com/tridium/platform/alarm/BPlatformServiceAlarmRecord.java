/*
 * Stand-in for the host framework (see README): one alarm of a platform service, going to fault
 * or back to normal, with its resolved text and source and its meta data (alarmType).
 */
package com.tridium.platform.alarm;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BFacets;
import javax.baja.sys.BValue;

public class BPlatformServiceAlarmRecord
  extends BValue
{
  public BPlatformServiceAlarmRecord(boolean toFault, String source, String text, BFacets metaData)
  {
    this.toFault = toFault;
    this.source = source;
    this.text = text;
    this.metaData = metaData;
  }

  public boolean isToFault() { return toFault; }

  public String getSource() { return source; }

  public String getText() { return text; }

  public String getAlarmType() { return String.valueOf(metaData.get("alarmType")); }

  public String toString()
  {
    String from = source.isEmpty() ? "" : "source " + source + ", ";
    return timestamp + " " + (toFault ? "FAULT" : "NORMAL") + " " + text + " (" + from + "alarmType " + getAlarmType() + ")";
  }

  private final boolean toFault;
  private final String source;
  private final String text;
  private final BFacets metaData;
  private final BAbsTime timestamp = BAbsTime.now();
}
