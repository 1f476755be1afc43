package com.tridium.platPower;

import javax.baja.log.Log;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * External SLA battery
 * 
 */
public class BExternalSlaBattery
  extends BBattery
{
  /**
   * Test if battery condition is good.
   * 
   * @return true if battery is good
   */
  public boolean isBatteryGood()
  {
    return PowerdQnx.isBattery2Good();
  }

  /**
   * Returns the last battery test time.
   * 
   * @return the time of the last battery test, or null if no battery test
   *         has ever been performed.
   */
  public BAbsTime getTestTime()
  {
    // BAbsTime.make treats the native value as milliseconds since the epoch.
    return BAbsTime.make(PowerdQnx.getBattery2TestTime());
  }

  /**
   * Allow to do battery specific modifications to the shutdown delay.
   * A single battery based controller may limit the delay up to 1 minute.
   * 
   * @param shutdownDelay new shutdown delay value.
   * @return the corrected shutdown delay value.
   */
  public BRelTime validateShutdownDelay(BRelTime shutdownDelay)
  {
    // No limit applies here, so any delay is accepted unchanged.
    return shutdownDelay;
  }

  public void refresh()
  {
  }
////////////////////////////////////////////////////////////////
// Component
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BExternalSlaBattery.class);

  public static Log log = Log.getLog("power");

  public void started() throws Exception
  {
    super.started();
    // When no battery is reported, the native interface is not opened. The other methods still
    // call PowerdQnx directly.
    if (!isBatteryPresent())  return;

    PowerdQnx.open();
  }
}
