/*
 * Stand-in for the host framework (see README): a platform service that raises alarms.
 */
package com.tridium.platform.alarm;

import javax.baja.sys.BBoolean;
import javax.baja.sys.BInterface;

public interface BIAlarmablePlatformService
  extends BInterface
{
  public void addPlatformServiceAlarmListener(PlatformServiceAlarmListener listener);

  public void removePlatformServiceAlarmListener(PlatformServiceAlarmListener listener);

  public void firePlatformServiceAlarmEvent(BPlatformServiceAlarmRecord record);

  public BBoolean ackAlarm(BPlatformServiceAlarmRecord record);
}
