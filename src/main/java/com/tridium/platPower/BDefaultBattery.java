package com.tridium.platPower;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * This placeholder battery does nothing. Every battery operation throws
 * UnsupportedOperationException, so callers must not query or refresh it. The shutdown delay
 * facets still work because the base doGetShutdownDelayFacets() is inherited.
 */
public class BDefaultBattery
  extends BBattery
{
  /**
   * Test if battery condition is good.
   * 
   * @return true if battery is good
   */
  public boolean isBatteryGood()
  {
    throw new UnsupportedOperationException();
  }

  /**
   * Returns the last battery test time.
   * 
   * @return the time of the last battery test, or null if no battery test
   *         has ever been performed.
   */
  public BAbsTime getTestTime()
  {
    throw new UnsupportedOperationException();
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
    throw new UnsupportedOperationException();
  }

  /**
   * Refresh any state information from the system.
   */
  public void refresh()
  {
    // This also throws, so any caller that refreshes batteries generally must not reach this one.
    throw new UnsupportedOperationException();
  }
////////////////////////////////////////////////////////////////
// Component
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDefaultBattery.class);
}
