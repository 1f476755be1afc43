/*
 * Stand-in for the host framework (see README): hears the alarm records of a platform service.
 */
package com.tridium.platform.alarm;

public interface PlatformServiceAlarmListener
{
  public void platformServiceAlarmEvent(BPlatformServiceAlarmRecord record);
}
