package com.tridium.platPower;

import javax.baja.data.BIDataValue;
import javax.baja.log.Log;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;
import javax.baja.sys.Flags;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * JACE external SLA battery
 * 
 */
public class BJaceSlaBattery
  extends BBattery
{
  /**
   * Starts out as good, and keeps its last value whenever a test is skipped because primary power
   * is absent.
   */
  boolean  batteryGood      = true;       
  /**
   * Stays BAbsTime.NULL until the first test actually runs.
   */
  BAbsTime timeOfLastTest   = BAbsTime.NULL;

  /**
   * Callback when test timer expires.
   */
  public void batteryTestTimerExpired()
  {
    // The periodic schedule fires this hidden action, which runs doBatteryTestTimerExpired() on
    // the component.
    invoke(batteryTestTimerExpired, null, null);
  }

  /**
   * Test if battery condition is good.
   * 
   * @return true if battery is good
   */
  public boolean isBatteryGood()
  {
    return batteryGood;
  }

  /**
   * Returns the last battery test time.
   * 
   * @return the time of the last battery test, or null if no battery test
   *         has ever been performed.
   */
  public BAbsTime getTestTime()
  {
    return timeOfLastTest;
  }

  /**
   * Allow to do battery specific modifications to the shutdown delay.
   * This battery limits the delay to 15 minutes.
   * 
   * @param shutdownDelay new shutdown delay value.
   * @return the corrected shutdown delay value.
   */
  public BRelTime validateShutdownDelay(BRelTime shutdownDelay)
  {
    // Delays above 15 minutes are clamped. For example, 20 minutes (1,200,000 ms) becomes 900,000
    // ms, while exactly 15 minutes passes through.
    if (shutdownDelay.getMillis() > MAX_SHUTDOWN_DELAY)
    {
      return BRelTime.make(MAX_SHUTDOWN_DELAY);
    }
    else
    {
      return shutdownDelay;
    }
  }

  public void refresh()
  {
  }

////////////////////////////////////////////////////////////////
// Component
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BJaceSlaBattery.class);

  public void started() throws Exception
  {
    super.started();

    // With no battery there is no library load, no test and no schedule, so batteryTicket stays
    // null.
    if (!isBatteryPresent())  return;

    // The native library must be loaded before open() and before any test.
    loadLibraries();

    PowerdQnx.open();

    // Do an immediate battery test                                                             
    doBatteryTestTimerExpired();

    // Schedule the battery test every 15 min.                                     
    batteryTicket = Clock.schedulePeriodically(this, 
      BRelTime.makeMinutes(BATTERY_TEST_PERIOD), 
      batteryTestTimerExpired, null);
  }
  
  public void stopped() throws Exception
  {
    // The ticket is null when started() returned early because no battery was present.
    if(batteryTicket != null)
    {
      batteryTicket.cancel();
    }
  }

  ////////////////////////////////////////////////////////////////
  // Actions
  ////////////////////////////////////////////////////////////////
  
  public void doBatteryTestTimerExpired()
  {
    // With primary power lost, the battery is not tested. The previous result and test time are
    // kept.
    if (!PowerdQnx.isPrimaryPresent())
    {
      log.trace("Primary power lost, skipping battery test");
      return;
    }

    batteryGood = PowerdQnx.testBattery();
    // The time is recorded only when a test really ran.
    timeOfLastTest = Clock.time();
    if(batteryGood)
    {
      log.trace("battery test passed");
    }
    else
    {
      log.trace("battery test failed");
    }
  }
  
  // hidden action
  public static final Action batteryTestTimerExpired = 
    newAction(Flags.HIDDEN, null);

  /**
   * Return facets for shutdown delay.
   *
   * @return the facets for shutdown delay.
   */
  public BFacets doGetShutdownDelayFacets()
  {
    // The 15-minute maximum here matches the clamp in validateShutdownDelay().
    return shutdownDelayFacets;
  }
  
////////////////////////////////////////////////////////////////
// Static Data
////////////////////////////////////////////////////////////////

  // 15 minutes in milliseconds
  private static final long MAX_SHUTDOWN_DELAY = 900000L;
  /**
   * This is in minutes, converted with makeMinutes when scheduling.
   */
  private static final int  BATTERY_TEST_PERIOD = 15;

  public static Log log = Log.getLog("power");

  private Clock.Ticket batteryTicket;

  /**
   * The max must stay equal to MAX_SHUTDOWN_DELAY (900000 ms = 15 min).
   */
  private static final BFacets shutdownDelayFacets =
    BFacets.make(new String[] { 
        "showSeconds",
        "min",
        "max"
      }, 
      new BIDataValue[] {
        BBoolean.TRUE,
        BRelTime.makeMinutes(0),
        BRelTime.makeMinutes(15)
      });
}
