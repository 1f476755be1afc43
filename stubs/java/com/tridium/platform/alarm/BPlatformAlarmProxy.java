/*
 * Stand-in for the host framework (see README): hands the records of one alarm source to the
 * listeners added to it.
 */
package com.tridium.platform.alarm;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.baja.sys.BComponent;

public class BPlatformAlarmProxy
  extends BComponent
{
  public void setAlarmSupport(BPlatformAlarmSupport alarmSupport) {}

  public void addPlatformServiceAlarmListener(PlatformServiceAlarmListener listener) { listeners.add(listener); }

  public void removePlatformServiceAlarmListener(PlatformServiceAlarmListener listener) { listeners.remove(listener); }

  public void firePlatformServiceAlarmEvent(BPlatformServiceAlarmRecord record)
  {
    for (PlatformServiceAlarmListener l : listeners) l.platformServiceAlarmEvent(record);
  }

  private final List<PlatformServiceAlarmListener> listeners = new CopyOnWriteArrayList<>();
}
