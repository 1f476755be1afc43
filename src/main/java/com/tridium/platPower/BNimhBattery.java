package com.tridium.platPower;

import javax.baja.data.BIDataValue;
import javax.baja.dataRecovery.BIDataRecoveryService;
import javax.baja.log.Log;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.Flags;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Generic NiMH battery.
 * 
 */
public class BNimhBattery
  extends BBattery
{
  ////////////////////////////////////////////////////////////////
  // Property: state
  ////////////////////////////////////////////////////////////////
  
  public static final Property state = newProperty(Flags.READONLY|Flags.TRANSIENT, BBatteryState.unknown, null);
  
  /**
   * Get the state property.
   * @see com.tridium.platPower.BBatteryState#unknown
   */
  public BBatteryState getState() { return (BBatteryState)get(state); }
  
  /**
   * Set the state property.
   * @see com.tridium.platPower.BBatteryState#unknown
   */
  public void setState(BBatteryState v) { set(state, v, null); }
  
  //////////////////////////////////////////////////////////////
  // Property: chargeTimeLeft
  //////////////////////////////////////////////////////////////
  
  /**
   * Property 'chargeTimeLeft' read only.
   */
  public static final Property chargeTimeLeft = newProperty(
    Flags.READONLY|Flags.TRANSIENT, BRelTime.makeMinutes(0),
    BFacets.make(
      "showSeconds", BBoolean.TRUE
    )
  );
  
  /**
   * Get the 'chargeTimeLeft' property.
   * @see com.tridium.platPower.BNimhBattery#chargeTimeLeft
   */
  public BRelTime getChargeTimeLeft() { return (BRelTime)get(chargeTimeLeft); }
  
  /**
   * Set the 'chargeTimeLeft' property.
   * @see com.tridium.platPower.BNimhBattery#chargeTimeLeft
   */
  public void setChargeTimeLeft(BRelTime v) { set(chargeTimeLeft, v, null); }
  
  /**
   * Any exception from the native check counts as a bad battery and is logged.
   */
  public boolean isBatteryGood()
  {
    try
    {
      return PowerdQnx.isBatteryGood();
    }
    catch (Exception e)
    {
      log.error("error checking NiMH battery", e);
      return false;
    }
  }

  /**
   * Returns the last battery test time.
   * 
   * @return the time of the last battery test, or null if no battery test
   *         has ever been performed.
   */
  public BAbsTime getTestTime()
  {
    try
    {
      // If this read fails, BAbsTime.NULL is returned instead.
      return BAbsTime.make(PowerdQnx.getBatteryTestTime());
    }
    catch (Exception e)
    {
      log.error("error checking NiMH battery test time", e);
    }
    return BAbsTime.NULL;
  }

  /**
   * Allow to do battery specific modifications to the shutdown delay.
   * The delay is limited to 1 minute, or to 10 minutes depending on
   * the data recovery service status.
   * 
   * @param shutdownDelay new shutdown delay value.
   * @return the corrected shutdown delay value.
   */
  public BRelTime validateShutdownDelay(BRelTime shutdownDelay)
  {
    // The limit is 1 minute by default. It rises to 10 minutes only when the recovery service is
    // enabled and its status ordinal is not 8.
    BRelTime maxDelay = MAX_SHUTDOWN_DELAY;
    try
    {
      BIDataRecoveryService drs = 
        (BIDataRecoveryService)Sys.getService(
          BIDataRecoveryService.TYPE);   
      if(drs.isEnabled())
      {
        BComponent drsComponent = (BComponent)drs;
        // The status is found by property name. Any exception here, including no recovery service
        // being registered, leaves the 1-minute limit in place.
        BFrozenEnum status = (BFrozenEnum)drsComponent.get(drsComponent.getProperty("dataRecoveryStatus"));
        if(status != null && status.getOrdinal() != 8)
        {
          maxDelay = BRelTime.makeMinutes(10);
        }
      }
    }
    catch(Exception e) { }
    
    // With the 10-minute limit, 5 minutes passes unchanged. With the 1-minute limit, 5 minutes
    // becomes 1 minute.
    if (shutdownDelay.getMillis() > maxDelay.getMillis())
    {
      return maxDelay;
    }
    else
    {
      return shutdownDelay;
    }
  }

  /**
   * Refresh the battery state and charge time from the system.
   */
  public void refresh()
  {
    // Unlike isBatteryGood(), native exceptions are not caught here and reach the caller.
    setState(PowerdQnx.getBatteryState());
    setChargeTimeLeft(PowerdQnx.getBatteryChargeTime());
  }

  public void started() throws Exception
  {
    super.started();

    // With no battery present, the native interface is not opened.
    if (!isBatteryPresent())  return;

    PowerdQnx.open();
  }

  /**
   * Return facets for shutdown delay.
   *
   * @return the facets for shutdown delay.
   */
  public BFacets doGetShutdownDelayFacets()
  {
    // This must test the same condition as validateShutdownDelay(), so the editor maximum always
    // matches the applied clamp.
    try
    {
      BIDataRecoveryService drs = 
        (BIDataRecoveryService)Sys.getService(
          BIDataRecoveryService.TYPE);   
      if(drs.isEnabled())
      {
        BComponent drsComponent = (BComponent)drs;
        BFrozenEnum status = (BFrozenEnum)drsComponent.get(drsComponent.getProperty("dataRecoveryStatus"));
        if(status != null && status.getOrdinal() != 8)
        {
          return shutdownDelayFacetsDRS;
        }
      }
    }
    catch(Exception e) { }

    return shutdownDelayFacets;
  }
  
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNimhBattery.class);

  int handle;

  public static Log log = Log.getLog("power");

  /** Max shutdown delay that we will accept (1 minute). **/
  private static final BRelTime MAX_SHUTDOWN_DELAY = BRelTime.makeMinutes(1);

  /**
   * The max must equal the 10-minute limit used in validateShutdownDelay().
   */
  private static final BFacets shutdownDelayFacetsDRS =
    BFacets.make(new String[] { 
        "showSeconds",
        "min",
        "max"
      }, 
      new BIDataValue[] {
        BBoolean.TRUE,
        BRelTime.makeMinutes(0),
        BRelTime.makeMinutes(10)
      });
  /**
   * The max must equal MAX_SHUTDOWN_DELAY (1 minute).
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
        BRelTime.makeMinutes(1)
      });
}
