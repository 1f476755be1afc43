package com.tridium.platPower;

import com.tridium.platform.BPlatformService;
import com.tridium.platform.BSystemPlatformService;
import com.tridium.platform.alarm.BIAlarmablePlatformService;
import com.tridium.platform.alarm.BPlatformAlarmProxy;
import com.tridium.platform.alarm.BPlatformAlarmSupport;
import com.tridium.platform.alarm.BPlatformServiceAlarmRecord;
import com.tridium.platform.alarm.PlatformServiceAlarmListener;
import com.tridium.platform.qnx.BSystemPlatformServiceQnxLegacy;

import java.io.FileWriter;
import java.util.HashMap;

import javax.baja.data.BIDataValue;
import javax.baja.dataRecovery.BIDataRecoveryService;
import javax.baja.log.Log;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.BIcon;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BStation;
import javax.baja.sys.BString;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.ServiceNotFoundException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BFormat;

/**
 * Platform service whose slot properties hold the latest power and battery readings and the alarm
 * configuration, while plain fields hold run-time state that is not saved with the station. Every
 * *TimerExpired action is hidden and is scheduled on the clock, so the do* methods below run as
 * those timers fire.
 */
public class BJavelinaBatteryPlatformService
  extends BPlatformService
  implements BIAlarmablePlatformService, BIPowerService
{
////////////////////////////////////////////////////////////////
// Property "primaryPowerPresent"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>primaryPowerPresent</code> property which is false if primary power is not present.
   * @see com.tridium.platPower.BJavelinaBatteryPlatformService#getPrimaryPowerPresent
   * @see com.tridium.platPower.BJavelinaBatteryPlatformService#setPrimaryPowerPresent
   */
  public static final Property primaryPowerPresent = newProperty(Flags.READONLY, true, null);
  
  /**
   * Get the <code>primaryPowerPresent</code> property which is false if primary power is not present.
   * @see com.tridium.platPower.BJavelinaBatteryPlatformService#primaryPowerPresent
   */
  public boolean getPrimaryPowerPresent() { return getBoolean(primaryPowerPresent); }
  
   /**
   * Set the <code>primaryPowerPresent</code> property which is false if primary power is not present.
   * @see com.tridium.platPower.BJavelinaBatteryPlatformService#primaryPowerPresent
   */
  public void setPrimaryPowerPresent(boolean v) { setBoolean(primaryPowerPresent, v, null); }

////////////////////////////////////////////////////////////////
// Property "shutdownDelay"
////////////////////////////////////////////////////////////////
  
  public static final Property shutdownDelay = newProperty(0, BRelTime.makeMinutes(10), BFacets.make(new String[] { "showSeconds", "min" }, new BIDataValue[] {BBoolean.TRUE, BRelTime.makeMinutes(0) }));
  
  /**
   * Get the <code>shutdownDelay</code> property.
   * @see com.tridium.platPower.BJavelinaBatteryPlatformService#shutdownDelay
   */
  public BRelTime getShutdownDelay() { return (BRelTime)get(shutdownDelay); }
  
   /**
   * Set the <code>shutdownDelay</code> property.
   * @see com.tridium.platPower.BJavelinaBatteryPlatformService#shutdownDelay
   */
  public void setShutdownDelay(BRelTime v) { set(shutdownDelay, v, null); }

////////////////////////////////////////////////////////////////
// Property "powerAlarmSupport"
////////////////////////////////////////////////////////////////
  
  public static final Property powerAlarmSupport = newProperty(0, initPowerAlarmSupport(), null);
  
  /**
   * Get the <code>powerAlarmSupport</code> property.
   * @see com.tridium.platPower.BJavelinaBatteryPlatformService#powerAlarmSupport
   */
  public BPlatformAlarmSupport getPowerAlarmSupport() { return (BPlatformAlarmSupport)get(powerAlarmSupport); }
  
   /**
   * Set the <code>powerAlarmSupport</code> property.
   * @see com.tridium.platPower.BJavelinaBatteryPlatformService#powerAlarmSupport
   */
  public void setPowerAlarmSupport(BPlatformAlarmSupport v) { set(powerAlarmSupport, v, null); }

////////////////////////////////////////////////////////////////
// Property "powerAlarmProxy"
////////////////////////////////////////////////////////////////
  
  public static final Property powerAlarmProxy = newProperty(Flags.TRANSIENT|Flags.HIDDEN, new BPlatformAlarmProxy(), null);
  
  /**
   * Get the <code>powerAlarmProxy</code> property.
   * @see com.tridium.platPower.BJavelinaBatteryPlatformService#powerAlarmProxy
   */
  public BPlatformAlarmProxy getPowerAlarmProxy() { return (BPlatformAlarmProxy)get(powerAlarmProxy); }
  
   /**
   * Set the <code>powerAlarmProxy</code> property.
   * @see com.tridium.platPower.BJavelinaBatteryPlatformService#powerAlarmProxy
   */
  public void setPowerAlarmProxy(BPlatformAlarmProxy v) { set(powerAlarmProxy, v, null); }

////////////////////////////////////////////////////////////////
// Property "nimhBattery"
////////////////////////////////////////////////////////////////
  
  public static final Property nimhBattery = newProperty(Flags.READONLY|Flags.TRANSIENT, new BNimhBattery(), null);
  
  /**
   * Get the <code>nimhBattery</code> property.
   * @see com.tridium.platPower.BJavelinaBatteryPlatformService#nimhBattery
   */
  public BBattery getNimhBattery() { return (BBattery)get(nimhBattery); }
  
   /**
   * Set the <code>nimhBattery</code> property.
   * @see com.tridium.platPower.BJavelinaBatteryPlatformService#nimhBattery
   */
  public void setNimhBattery(BBattery v) { set(nimhBattery, v, null); }

////////////////////////////////////////////////////////////////
// Property "nimhBatteryGood"
////////////////////////////////////////////////////////////////
  
  public static final Property nimhBatteryGood = newProperty(Flags.READONLY, true, null);
  
  /**
   * Get the <code>nimhBatteryGood</code> property.
   * @see com.tridium.platPower.BJavelinaBatteryPlatformService#nimhBatteryGood
   */
  public boolean getNimhBatteryGood() { return getBoolean(nimhBatteryGood); }
  
   /**
   * Set the <code>nimhBatteryGood</code> property.
   * @see com.tridium.platPower.BJavelinaBatteryPlatformService#nimhBatteryGood
   */
  public void setNimhBatteryGood(boolean v) { setBoolean(nimhBatteryGood, v, null); }

////////////////////////////////////////////////////////////////
// Property "nimhBatteryTimeOfLastTest"
////////////////////////////////////////////////////////////////
  
  public static final Property nimhBatteryTimeOfLastTest = newProperty(Flags.READONLY, BAbsTime.make(), null);
  
  /**
   * Get the <code>nimhBatteryTimeOfLastTest</code> property.
   * @see com.tridium.platPower.BJavelinaBatteryPlatformService#nimhBatteryTimeOfLastTest
   */
  public BAbsTime getNimhBatteryTimeOfLastTest() { return (BAbsTime)get(nimhBatteryTimeOfLastTest); }
  
   /**
   * Set the <code>nimhBatteryTimeOfLastTest</code> property.
   * @see com.tridium.platPower.BJavelinaBatteryPlatformService#nimhBatteryTimeOfLastTest
   */
  public void setNimhBatteryTimeOfLastTest(BAbsTime v) { set(nimhBatteryTimeOfLastTest, v, null); }

////////////////////////////////////////////////////////////////
// Property "nimhBatteryAlarmSupport"
////////////////////////////////////////////////////////////////
  
  public static final Property nimhBatteryAlarmSupport = newProperty(0, initNimhBatteryAlarmSupport(), null);
  
  /**
   * Get the <code>nimhBatteryAlarmSupport</code> property.
   * @see com.tridium.platPower.BJavelinaBatteryPlatformService#nimhBatteryAlarmSupport
   */
  public BPlatformAlarmSupport getNimhBatteryAlarmSupport() { return (BPlatformAlarmSupport)get(nimhBatteryAlarmSupport); }
  
   /**
   * Set the <code>nimhBatteryAlarmSupport</code> property.
   * @see com.tridium.platPower.BJavelinaBatteryPlatformService#nimhBatteryAlarmSupport
   */
  public void setNimhBatteryAlarmSupport(BPlatformAlarmSupport v) { set(nimhBatteryAlarmSupport, v, null); }

////////////////////////////////////////////////////////////////
// Property "nimhBatteryAlarmProxy"
////////////////////////////////////////////////////////////////
  
  public static final Property nimhBatteryAlarmProxy = newProperty(Flags.TRANSIENT|Flags.HIDDEN, new BPlatformAlarmProxy(), null);
  
  /**
   * Get the <code>nimhBatteryAlarmProxy</code> property.
   * @see com.tridium.platPower.BJavelinaBatteryPlatformService#nimhBatteryAlarmProxy
   */
  public BPlatformAlarmProxy getNimhBatteryAlarmProxy() { return (BPlatformAlarmProxy)get(nimhBatteryAlarmProxy); }
  
   /**
   * Set the <code>nimhBatteryAlarmProxy</code> property.
   * @see com.tridium.platPower.BJavelinaBatteryPlatformService#nimhBatteryAlarmProxy
   */
  public void setNimhBatteryAlarmProxy(BPlatformAlarmProxy v) { set(nimhBatteryAlarmProxy, v, null); }

////////////////////////////////////////////////////////////////
// Property "slaBatteryPresent"
////////////////////////////////////////////////////////////////
  
  public static final Property slaBatteryPresent = newProperty(0, false, null);
  
  /**
   * Get the <code>slaBatteryPresent</code> property.
   * @see com.tridium.platPower.BJavelinaBatteryPlatformService#slaBatteryPresent
   */
  public boolean getSlaBatteryPresent() { return getBoolean(slaBatteryPresent); }
  
   /**
   * Set the <code>slaBatteryPresent</code> property.
   * @see com.tridium.platPower.BJavelinaBatteryPlatformService#slaBatteryPresent
   */
  public void setSlaBatteryPresent(boolean v) { setBoolean(slaBatteryPresent, v, null); }

////////////////////////////////////////////////////////////////
// Property "slaBattery"
////////////////////////////////////////////////////////////////
  
  public static final Property slaBattery = newProperty(Flags.READONLY|Flags.TRANSIENT, new BExternalSlaBattery(), null);
  
  /**
   * Get the <code>slaBattery</code> property.
   * @see com.tridium.platPower.BJavelinaBatteryPlatformService#slaBattery
   */
  public BBattery getSlaBattery() { return (BBattery)get(slaBattery); }
  
   /**
   * Set the <code>slaBattery</code> property.
   * @see com.tridium.platPower.BJavelinaBatteryPlatformService#slaBattery
   */
  public void setSlaBattery(BBattery v) { set(slaBattery, v, null); }

////////////////////////////////////////////////////////////////
// Property "slaBatteryGood"
////////////////////////////////////////////////////////////////
  
  public static final Property slaBatteryGood = newProperty(Flags.READONLY, false, null);
  
  /**
   * Get the <code>slaBatteryGood</code> property.
   * @see com.tridium.platPower.BJavelinaBatteryPlatformService#slaBatteryGood
   */
  public boolean getSlaBatteryGood() { return getBoolean(slaBatteryGood); }
  
   /**
   * Set the <code>slaBatteryGood</code> property.
   * @see com.tridium.platPower.BJavelinaBatteryPlatformService#slaBatteryGood
   */
  public void setSlaBatteryGood(boolean v) { setBoolean(slaBatteryGood, v, null); }

////////////////////////////////////////////////////////////////
// Property "slaBatteryTimeOfLastTest"
////////////////////////////////////////////////////////////////
  
  public static final Property slaBatteryTimeOfLastTest = newProperty(Flags.READONLY, BAbsTime.make(), null);
  
  /**
   * Get the <code>slaBatteryTimeOfLastTest</code> property.
   * @see com.tridium.platPower.BJavelinaBatteryPlatformService#slaBatteryTimeOfLastTest
   */
  public BAbsTime getSlaBatteryTimeOfLastTest() { return (BAbsTime)get(slaBatteryTimeOfLastTest); }
  
   /**
   * Set the <code>slaBatteryTimeOfLastTest</code> property.
   * @see com.tridium.platPower.BJavelinaBatteryPlatformService#slaBatteryTimeOfLastTest
   */
  public void setSlaBatteryTimeOfLastTest(BAbsTime v) { set(slaBatteryTimeOfLastTest, v, null); }

////////////////////////////////////////////////////////////////
// Property "useDisplayWithSlaBattery"
////////////////////////////////////////////////////////////////
  
  public static final Property useDisplayWithSlaBattery = newProperty(Flags.HIDDEN, false, null);
  
  /**
   * Get the <code>useDisplayWithSlaBattery</code> property.
   * @see com.tridium.platPower.BJavelinaBatteryPlatformService#useDisplayWithSlaBattery
   */
  public boolean getUseDisplayWithSlaBattery() { return getBoolean(useDisplayWithSlaBattery); }
  
   /**
   * Set the <code>useDisplayWithSlaBattery</code> property.
   * @see com.tridium.platPower.BJavelinaBatteryPlatformService#useDisplayWithSlaBattery
   */
  public void setUseDisplayWithSlaBattery(boolean v) { setBoolean(useDisplayWithSlaBattery, v, null); }

////////////////////////////////////////////////////////////////
// Property "slaBatteryAlarmSupport"
////////////////////////////////////////////////////////////////
  
  public static final Property slaBatteryAlarmSupport = newProperty(0, initSlaBatteryAlarmSupport(), null);
  
  /**
   * Get the <code>slaBatteryAlarmSupport</code> property.
   * @see com.tridium.platPower.BJavelinaBatteryPlatformService#slaBatteryAlarmSupport
   */
  public BPlatformAlarmSupport getSlaBatteryAlarmSupport() { return (BPlatformAlarmSupport)get(slaBatteryAlarmSupport); }
  
   /**
   * Set the <code>slaBatteryAlarmSupport</code> property.
   * @see com.tridium.platPower.BJavelinaBatteryPlatformService#slaBatteryAlarmSupport
   */
  public void setSlaBatteryAlarmSupport(BPlatformAlarmSupport v) { set(slaBatteryAlarmSupport, v, null); }

////////////////////////////////////////////////////////////////
// Property "slaBatteryAlarmProxy"
////////////////////////////////////////////////////////////////
  
  public static final Property slaBatteryAlarmProxy = newProperty(Flags.TRANSIENT|Flags.HIDDEN, new BPlatformAlarmProxy(), null);
  
  /**
   * Get the <code>slaBatteryAlarmProxy</code> property.
   * @see com.tridium.platPower.BJavelinaBatteryPlatformService#slaBatteryAlarmProxy
   */
  public BPlatformAlarmProxy getSlaBatteryAlarmProxy() { return (BPlatformAlarmProxy)get(slaBatteryAlarmProxy); }
  
   /**
   * Set the <code>slaBatteryAlarmProxy</code> property.
   * @see com.tridium.platPower.BJavelinaBatteryPlatformService#slaBatteryAlarmProxy
   */
  public void setSlaBatteryAlarmProxy(BPlatformAlarmProxy v) { set(slaBatteryAlarmProxy, v, null); }

////////////////////////////////////////////////////////////////
// Property "upsPresent"
////////////////////////////////////////////////////////////////
  
  public static final Property upsPresent = newProperty(0, false, null);
  
  /**
   * Get the <code>upsPresent</code> property.
   * @see com.tridium.platPower.BJavelinaBatteryPlatformService#upsPresent
   */
  public boolean getUpsPresent() { return getBoolean(upsPresent); }
  
   /**
   * Set the <code>upsPresent</code> property.
   * @see com.tridium.platPower.BJavelinaBatteryPlatformService#upsPresent
   */
  public void setUpsPresent(boolean v) { setBoolean(upsPresent, v, null); }

////////////////////////////////////////////////////////////////
// Property "upsAcPowerPresent"
////////////////////////////////////////////////////////////////
  
  public static final Property upsAcPowerPresent = newProperty(Flags.READONLY, false, null);
  
  /**
   * Get the <code>upsAcPowerPresent</code> property.
   * @see com.tridium.platPower.BJavelinaBatteryPlatformService#upsAcPowerPresent
   */
  public boolean getUpsAcPowerPresent() { return getBoolean(upsAcPowerPresent); }
  
   /**
   * Set the <code>upsAcPowerPresent</code> property.
   * @see com.tridium.platPower.BJavelinaBatteryPlatformService#upsAcPowerPresent
   */
  public void setUpsAcPowerPresent(boolean v) { setBoolean(upsAcPowerPresent, v, null); }

////////////////////////////////////////////////////////////////
// Property "upsPowerAlarmSupport"
////////////////////////////////////////////////////////////////
  
  public static final Property upsPowerAlarmSupport = newProperty(0, initUpsPowerAlarmSupport(), null);
  
  /**
   * Get the <code>upsPowerAlarmSupport</code> property.
   * @see com.tridium.platPower.BJavelinaBatteryPlatformService#upsPowerAlarmSupport
   */
  public BPlatformAlarmSupport getUpsPowerAlarmSupport() { return (BPlatformAlarmSupport)get(upsPowerAlarmSupport); }
  
   /**
   * Set the <code>upsPowerAlarmSupport</code> property.
   * @see com.tridium.platPower.BJavelinaBatteryPlatformService#upsPowerAlarmSupport
   */
  public void setUpsPowerAlarmSupport(BPlatformAlarmSupport v) { set(upsPowerAlarmSupport, v, null); }

////////////////////////////////////////////////////////////////
// Property "upsPowerAlarmProxy"
////////////////////////////////////////////////////////////////
  
  public static final Property upsPowerAlarmProxy = newProperty(Flags.TRANSIENT|Flags.HIDDEN, new BPlatformAlarmProxy(), null);
  
  /**
   * Get the <code>upsPowerAlarmProxy</code> property.
   * @see com.tridium.platPower.BJavelinaBatteryPlatformService#upsPowerAlarmProxy
   */
  public BPlatformAlarmProxy getUpsPowerAlarmProxy() { return (BPlatformAlarmProxy)get(upsPowerAlarmProxy); }
  
   /**
   * Set the <code>upsPowerAlarmProxy</code> property.
   * @see com.tridium.platPower.BJavelinaBatteryPlatformService#upsPowerAlarmProxy
   */
  public void setUpsPowerAlarmProxy(BPlatformAlarmProxy v) { set(upsPowerAlarmProxy, v, null); }

////////////////////////////////////////////////////////////////
// Property "upsBattery"
////////////////////////////////////////////////////////////////
  
  public static final Property upsBattery = newProperty(Flags.READONLY|Flags.TRANSIENT, new BUpsBattery(), null);
  
  /**
   * Get the <code>upsBattery</code> property.
   * @see com.tridium.platPower.BJavelinaBatteryPlatformService#upsBattery
   */
  public BBattery getUpsBattery() { return (BBattery)get(upsBattery); }
  
   /**
   * Set the <code>upsBattery</code> property.
   * @see com.tridium.platPower.BJavelinaBatteryPlatformService#upsBattery
   */
  public void setUpsBattery(BBattery v) { set(upsBattery, v, null); }

////////////////////////////////////////////////////////////////
// Property "upsBatteryGood"
////////////////////////////////////////////////////////////////
  
  public static final Property upsBatteryGood = newProperty(Flags.READONLY, false, null);
  
  /**
   * Get the <code>upsBatteryGood</code> property.
   * @see com.tridium.platPower.BJavelinaBatteryPlatformService#upsBatteryGood
   */
  public boolean getUpsBatteryGood() { return getBoolean(upsBatteryGood); }
  
   /**
   * Set the <code>upsBatteryGood</code> property.
   * @see com.tridium.platPower.BJavelinaBatteryPlatformService#upsBatteryGood
   */
  public void setUpsBatteryGood(boolean v) { setBoolean(upsBatteryGood, v, null); }

////////////////////////////////////////////////////////////////
// Property "upsBatteryTimeOfLastTest"
////////////////////////////////////////////////////////////////
  
  public static final Property upsBatteryTimeOfLastTest = newProperty(Flags.READONLY, BAbsTime.make(), null);
  
  /**
   * Get the <code>upsBatteryTimeOfLastTest</code> property.
   * @see com.tridium.platPower.BJavelinaBatteryPlatformService#upsBatteryTimeOfLastTest
   */
  public BAbsTime getUpsBatteryTimeOfLastTest() { return (BAbsTime)get(upsBatteryTimeOfLastTest); }
  
   /**
   * Set the <code>upsBatteryTimeOfLastTest</code> property.
   * @see com.tridium.platPower.BJavelinaBatteryPlatformService#upsBatteryTimeOfLastTest
   */
  public void setUpsBatteryTimeOfLastTest(BAbsTime v) { set(upsBatteryTimeOfLastTest, v, null); }

////////////////////////////////////////////////////////////////
// Property "upsBatteryAlarmSupport"
////////////////////////////////////////////////////////////////
  
  public static final Property upsBatteryAlarmSupport = newProperty(0, initUpsBatteryAlarmSupport(), null);
  
  /**
   * Get the <code>upsBatteryAlarmSupport</code> property.
   * @see com.tridium.platPower.BJavelinaBatteryPlatformService#upsBatteryAlarmSupport
   */
  public BPlatformAlarmSupport getUpsBatteryAlarmSupport() { return (BPlatformAlarmSupport)get(upsBatteryAlarmSupport); }
  
   /**
   * Set the <code>upsBatteryAlarmSupport</code> property.
   * @see com.tridium.platPower.BJavelinaBatteryPlatformService#upsBatteryAlarmSupport
   */
  public void setUpsBatteryAlarmSupport(BPlatformAlarmSupport v) { set(upsBatteryAlarmSupport, v, null); }

////////////////////////////////////////////////////////////////
// Property "upsBatteryAlarmProxy"
////////////////////////////////////////////////////////////////
  
  public static final Property upsBatteryAlarmProxy = newProperty(Flags.TRANSIENT|Flags.HIDDEN, new BPlatformAlarmProxy(), null);
  
  /**
   * Get the <code>upsBatteryAlarmProxy</code> property.
   * @see com.tridium.platPower.BJavelinaBatteryPlatformService#upsBatteryAlarmProxy
   */
  public BPlatformAlarmProxy getUpsBatteryAlarmProxy() { return (BPlatformAlarmProxy)get(upsBatteryAlarmProxy); }
  
   /**
   * Set the <code>upsBatteryAlarmProxy</code> property.
   * @see com.tridium.platPower.BJavelinaBatteryPlatformService#upsBatteryAlarmProxy
   */
  public void setUpsBatteryAlarmProxy(BPlatformAlarmProxy v) { set(upsBatteryAlarmProxy, v, null); }

////////////////////////////////////////////////////////////////
// Action "primaryTimerExpired"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>primaryTimerExpired</code> action.
   * @see com.tridium.platPower.BJavelinaBatteryPlatformService#primaryTimerExpired()
   */
  public static final Action primaryTimerExpired = newAction(Flags.HIDDEN, null);
  
  /**
   * Invoke the <code>primaryTimerExpired</code> action.
   * @see com.tridium.platPower.BJavelinaBatteryPlatformService#primaryTimerExpired
   */
  public void primaryTimerExpired() { invoke(primaryTimerExpired, null, null); }

////////////////////////////////////////////////////////////////
// Action "pollTimerExpired"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>pollTimerExpired</code> action.
   * @see com.tridium.platPower.BJavelinaBatteryPlatformService#pollTimerExpired()
   */
  public static final Action pollTimerExpired = newAction(Flags.HIDDEN, null);
  
  /**
   * Invoke the <code>pollTimerExpired</code> action.
   * @see com.tridium.platPower.BJavelinaBatteryPlatformService#pollTimerExpired
   */
  public void pollTimerExpired() { invoke(pollTimerExpired, null, null); }

////////////////////////////////////////////////////////////////
// Action "shutdownTimerExpired"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>shutdownTimerExpired</code> action.
   * @see com.tridium.platPower.BJavelinaBatteryPlatformService#shutdownTimerExpired()
   */
  public static final Action shutdownTimerExpired = newAction(Flags.HIDDEN, null);
  
  /**
   * Invoke the <code>shutdownTimerExpired</code> action.
   * @see com.tridium.platPower.BJavelinaBatteryPlatformService#shutdownTimerExpired
   */
  public void shutdownTimerExpired() { invoke(shutdownTimerExpired, null, null); }

////////////////////////////////////////////////////////////////
// Action "dischargeTimerExpired"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>dischargeTimerExpired</code> action.
   * @see com.tridium.platPower.BJavelinaBatteryPlatformService#dischargeTimerExpired()
   */
  public static final Action dischargeTimerExpired = newAction(Flags.HIDDEN, null);
  
  /**
   * Invoke the <code>dischargeTimerExpired</code> action.
   * @see com.tridium.platPower.BJavelinaBatteryPlatformService#dischargeTimerExpired
   */
  public void dischargeTimerExpired() { invoke(dischargeTimerExpired, null, null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
  
  @Override
  public Type getType() { return TYPE; }
  /**
   * Type handle returned by getType and used as the single entry in getServiceTypes.
   */
  public static final Type TYPE = Sys.loadType(BJavelinaBatteryPlatformService.class);
  
  /**
   * Returns false for every call, without consulting the hardware.
   */
  public boolean isValidPlatform() { return false; }

  /**
   * Must run before any other PowerdQnx call, which is why doStationStarted calls it ahead of the
   * first primary check and poll.
   */
  protected void loadLibraries()
  {
    log.trace("Loading libPower.so...");

    // The library is loaded first and the native side opened second, because open depends on the
    // loaded code.
    PowerdQnx.loadLibraries();
    PowerdQnx.open();
  }

  /**
   * Reads the live state from the native layer on every call, unlike getPrimaryPowerPresent, which
   * returns the value stored by the last primary check.
   */
  public boolean isPrimaryPresent()
  {
    return PowerdQnx.isPrimaryPresent();
  }

  /**
   * Start-up sequence: optional bail-out on battery-less legacy hardware, native load, proxy
   * wiring, one immediate check, the shutdown delay cap, periodic scheduling and finally the
   * display command. The order matters because the immediate checks can already fire alarms and
   * schedule a shutdown.
   */
  public void doStationStarted(BStation station)
  {
    // The base class start runs first, so the rest of the service starts only after the platform
    // service is started.
    super.doStationStarted(station);

    // Skip power monitoring if the legacy platform reports no battery
    try
    {
      // If no system platform service is registered, the exception is swallowed below and
      // monitoring goes ahead as on non-legacy hardware.
      BSystemPlatformService service = (BSystemPlatformService)Sys.getService(BSystemPlatformService.TYPE);
      // Only the legacy QNX service can veto monitoring; any other system platform service type
      // falls through to normal start-up.
      if (service instanceof BSystemPlatformServiceQnxLegacy)
      {
        BSystemPlatformServiceQnxLegacy legacyService = (BSystemPlatformServiceQnxLegacy)service;
        // Called ahead of the presence check, so the battery flag is read only after this step has
        // run.
        legacyService.checkPropertiesLoaded();
        if (!legacyService.getIsBatteryPresent())
        {
           // Leaving here skips the library load, the proxy wiring and all scheduling, so no
           // tickets exist; serviceStopped copes with this through its null checks.
           return;
        }
      }
    }
    catch (ServiceNotFoundException e)
    {
    }

    // Loads the native library before the first PowerdQnx call made by the checks below.
    loadLibraries();

    // Each proxy is given its support object before anything can fire through it, because the
    // primary check and the poll just below may raise fault or to-normal alarms at once.
    getNimhBatteryAlarmProxy().setAlarmSupport(getNimhBatteryAlarmSupport());
    getSlaBatteryAlarmProxy().setAlarmSupport(getSlaBatteryAlarmSupport());
    getPowerAlarmProxy().setAlarmSupport(getPowerAlarmSupport());
    getUpsPowerAlarmProxy().setAlarmSupport(getUpsPowerAlarmSupport());
    getUpsBatteryAlarmProxy().setAlarmSupport(getUpsBatteryAlarmSupport());

    // Force reading of power and ups battery status
    doPrimaryTimerExpired();
    // firstPass is still true at this point, so if power is already missing the primary check just
    // above treats it as a fresh loss and starts the shutdown and discharge timers, using the
    // delay as it stands before the cap below. The poll returns at once when there is no primary
    // power.
    doPollTimerExpired();

    // Stays false unless a data recovery service is found, is enabled and reports a status whose
    // ordinal is not 8.
    boolean isRecovery = false;
    try
    {
      // A missing service, a failed cast or any other exception in this block is swallowed by the
      // catch below and leaves isRecovery false.
      BIDataRecoveryService recoveryService = (BIDataRecoveryService)Sys.getService(BIDataRecoveryService.TYPE);
      if (recoveryService.isEnabled())
      {
        // The status is read by property name through the component, not through a typed getter.
        BComponent recoveryComponent = (BComponent)recoveryService;
        BFrozenEnum dataRecoveryStatus = (BFrozenEnum)recoveryComponent.get(recoveryComponent.getProperty("dataRecoveryStatus")); 
        if (dataRecoveryStatus != null)
        {
          // Any ordinal other than 8 counts as recovery in progress; a null status leaves
          // isRecovery false.
          if (dataRecoveryStatus.getOrdinal() != 8)
            isRecovery = true;
        }
      }
    }
    catch (Exception e)
    {
    }

    // With no SLA battery and no data recovery in progress, the shutdown delay is capped at one
    // minute and saved through the system platform service, if there is one. For example, the
    // 10-minute default becomes 1 minute; a delay of one minute or less is left alone. During
    // recovery the configured delay is kept.
    if (!getSlaBatteryPresent() && !isRecovery)
    {
      // The comparison is in milliseconds: the 10-minute default is 600000, which is above 60000,
      // so it is cut back; exactly 60000 is left as it is.
      if (getShutdownDelay().getMillis() > BRelTime.makeMinutes(1).getMillis())
      {
        // The new value is set first and then persisted through the system platform service; if
        // that service is missing, the capped value applies only to the running station.
        setShutdownDelay(BRelTime.makeMinutes(1));
        try
        {
          ((BSystemPlatformService)Sys.getService(BSystemPlatformService.TYPE)).savePlatformServiceProperties();
        }
        catch (ServiceNotFoundException e)
        {
        }
      }
    }

    // Ticket for the per-second primary check and ticket for the per-minute battery poll; both are
    // kept so that serviceStopped can cancel them. They are scheduled after the immediate checks
    // above, so the first timed call comes about a second or a minute later.
    primaryTicket = Clock.schedulePeriodically(this, BRelTime.SECOND, primaryTimerExpired, null);
    pollTicket = Clock.schedulePeriodically(this, BRelTime.MINUTE, pollTimerExpired, null);

    // At start the display command is written only when both flags are true; the FALSE case is
    // sent only from changed.
    if (getSlaBatteryPresent() && getUseDisplayWithSlaBattery())
    {
      try
      {
        log.trace("setting to use display on external battery");

        // The device directory comes from the platPower.dev system property, falling back to /dev,
        // so by default the command is appended to /dev/uicmd.
        FileWriter out = new FileWriter(System.getProperty("platPower.dev", "/dev") + "/uicmd", true);
        out.write("DISPLAY USEBATTERY TRUE");
        out.close();
      }
      catch (Exception ex)
      {
        // A write failure is logged and start-up still completes, with the timers already running.
        log.error("Unable to set uicmd to keep display on/off", ex);
      }
    }
  }

 /**
   * Called on the platform service when the station is stopping.
   */
  public final void serviceStopped() throws Exception
  {
    // The base class is stopped first; every ticket is then cancelled only if it was ever
    // scheduled, since start may have returned early or power may never have been lost.
    super.serviceStopped();
    if (primaryTicket != null)
      primaryTicket.cancel();
    if (pollTicket != null)
      pollTicket.cancel();
    // A pending shutdown stops with the service; the next start meets a lasting loss as a first
    // pass.
    if (shutdownTicket != null)
      shutdownTicket.cancel();
    if (dischargeTicket != null)
      dischargeTicket.cancel();
    // Resetting the flag makes the next start treat an already-lost primary power as a new loss.
    firstPass = true;
  } 

  /**
   * Keeps the display command in step with the SLA settings while the service runs; changes made
   * while it is not running are ignored here and handled at the next start.
   */
  public void changed(Property property, Context context) 
  {
    super.changed(property, context);

    // first check if the Station is not running
    if (!isRunning()) return;

    // Only these two properties matter; the command is TRUE only when an SLA battery is present
    // and the display option is on, and FALSE for the other three combinations.
    if ((property == useDisplayWithSlaBattery) || (property == slaBatteryPresent))
    {
      String cmd;
      
      if (getSlaBatteryPresent())
      {
        if (getUseDisplayWithSlaBattery())
        {
          log.trace("setting to use display on external battery");
          cmd = "DISPLAY USEBATTERY TRUE";
        }
        else
        {
          cmd = "DISPLAY USEBATTERY FALSE";
        }
      }
      else
      {
        cmd = "DISPLAY USEBATTERY FALSE";
      }

      try
      {
        // Writes to the same uicmd path as doStationStarted, in append mode, once for each
        // relevant change.
        FileWriter out = new FileWriter(System.getProperty("platPower.dev", "/dev") + "/uicmd", true);
        out.write(cmd);
        out.close();
      }
      catch (Exception ex)
      {
        log.error("Unable to set uicmd to keep display on/off", ex);
      }
    }
  }

  /**
   * Runs every second, comparing the live primary reading with the value stored on the previous
   * pass so that actions happen only on edges: lost, restored or first pass.
   */
  public void doPrimaryTimerExpired()
  {
    boolean isPowerPresent = isPrimaryPresent();
    boolean lastPowerState = getPrimaryPowerPresent();

    // The new reading is stored before branching, while lastPowerState keeps the previous value
    // for the edge test.
    setPrimaryPowerPresent(isPowerPresent);
    
    if (!isPowerPresent)
    {
      // primaryPowerPresent is not flagged transient, so after a restart the saved value may
      // already be false; firstPass makes that first reading still count as a loss.
      if (lastPowerState || firstPass)
      {
        log.message("Primary power lost");

        // With an SLA battery both the NiMH and the SLA battery must test good; without one only
        // the NiMH test counts. These are live tests on the battery objects, not the stored
        // *BatteryGood flags.
        if (getSlaBatteryPresent())
        {
          if (!getNimhBattery().isBatteryGood() || !getSlaBattery().isBatteryGood())
          {
            log.message("Batteries bad, shutting down immediately");
            // Reboots at once; the return skips setting firstPass to false and skips the UPS check
            // on this pass.
            doShutdownTimerExpired();
            return;
          }
        }
        else
        {
          if (!getNimhBattery().isBatteryGood())
          {
            log.message("Battery bad, shutting down immediately");
            doShutdownTimerExpired();
            return;
          }
        }

        // Cancels any earlier pending shutdown so that only one shutdown timer is outstanding.
        if (shutdownTicket != null)
          shutdownTicket.cancel();
        
        // One-shot timer; with the capped delay of 1 minute, the reboot follows 60 seconds after
        // the loss unless power returns first.
        shutdownTicket = Clock.schedule(this, getShutdownDelay(), shutdownTimerExpired,
          null);

        // Baseline for doDischargeTimerExpired, which logs only when the charge moves away from
        // this value.
        lastChargeLevel = PowerdQnx.getBatteryCharge();

        // Starts the per-second discharge monitor, which can reboot before the shutdown delay ends
        // if the charge reaches zero.
        dischargeTicket = Clock.schedulePeriodically(this, BRelTime.SECOND, dischargeTimerExpired,
          null);
        // Raises the primary power fault alarm through its proxy once per detected loss.
        BPlatformServiceAlarmRecord record = getPowerAlarmSupport().makeNewFaultAlarm();    
        getPowerAlarmProxy().firePlatformServiceAlarmEvent(record);
      }
    }
    else if (isPowerPresent && !lastPowerState)
    {
      // On restore both the shutdown timer and the discharge monitor are cancelled and a to-normal
      // alarm is raised; a shutdown that has already begun is not undone.
      log.message("Primary power restored");

      if (shutdownTicket != null)
        shutdownTicket.cancel();
      if (dischargeTicket != null)
        dischargeTicket.cancel();
      BPlatformServiceAlarmRecord record = getPowerAlarmSupport().makeToNormal();
      getPowerAlarmProxy().firePlatformServiceAlarmEvent(record);
    }
    // Cleared after every pass that reaches here, so from now on only true edges trigger the loss
    // branch.
    firstPass = false;

    // The UPS AC flag is refreshed only while a UPS is present; otherwise it keeps its last value.
    // A change of the flag raises the UPS power fault or to-normal alarm.
    if (getUpsPresent())
    {
      boolean isUpsPowerPresent = PowerdQnx.isUpsPowerPresent();
      boolean lastUpsPowerState = getUpsAcPowerPresent();

      setUpsAcPowerPresent(isUpsPowerPresent);

      // Example: stored true and live false gives a UPS fault alarm; stored false and live true
      // gives a to-normal alarm; equal values raise nothing.
      if (!isUpsPowerPresent && lastUpsPowerState)
      {
        log.message("UPS primary power lost");
        BPlatformServiceAlarmRecord record = getUpsPowerAlarmSupport().makeNewFaultAlarm();
        getUpsPowerAlarmProxy().firePlatformServiceAlarmEvent(record);
      }
      else if (isUpsPowerPresent && !lastUpsPowerState)
      {
        log.message("UPS primary power restored");
        BPlatformServiceAlarmRecord record = getUpsPowerAlarmSupport().makeToNormal();
        getUpsPowerAlarmProxy().firePlatformServiceAlarmEvent(record);
      }
    }
  }

  /**
   * Returns the live test result and raises an alarm only when it differs from lastTest, the
   * result the caller stored on the previous poll; the caller must store the returned value for
   * the next comparison. Example: lastTest true and a failing test fire a fault; lastTest false
   * and a failing test fire nothing.
   */
  public boolean checkBattery(BBattery battery, String batteryName, boolean lastTest, BPlatformAlarmSupport alarmSupport, BPlatformAlarmProxy alarmProxy)
  {
    boolean isBatteryOk;
    try
    {
      isBatteryOk = battery.isBatteryGood();
      log.trace("checking battery " + batteryName + '[' + battery + "] -> batteryOk = " + isBatteryOk);
    
      if (isBatteryOk != lastTest)
      {
        if (!isBatteryOk && (lastTest == true))
        {
          log.message(batteryName + " battery test failed");
          alarmProxy.firePlatformServiceAlarmEvent(alarmSupport.makeNewFaultAlarm());
        }
        else
        if (isBatteryOk && (lastTest == false))
        {
          log.message(batteryName + " battery test passed");
          alarmProxy.firePlatformServiceAlarmEvent(alarmSupport.makeToNormal());
        }
      }
    }
    catch (Exception e)
    {
      // An exception counts as a failed test without raising an alarm; once the caller stores
      // false, a later passing test fires a to-normal alarm.
      log.error("problem checking battery " + batteryName, e);
      isBatteryOk = false;
    }
    return isBatteryOk;
  }

  /**
   * Runs every minute, and once at start, while primary power is present; during an outage it
   * returns at once, so the stored results and test times stay as they were before the loss.
   */
  public void doPollTimerExpired()
  {
    if (!isPrimaryPresent())
      return;

    BBattery battery = getNimhBattery();
    // For each battery the order is test, store the test time, store the result, then refresh, so
    // refresh runs only after this poll's time and result are recorded.
    boolean batteryOk = checkBattery(getNimhBattery(), "NiMH", getNimhBatteryGood(), getNimhBatteryAlarmSupport(), getNimhBatteryAlarmProxy());

    setNimhBatteryTimeOfLastTest(battery.getTestTime());
    setNimhBatteryGood(batteryOk);
    battery.refresh(); 

    // The SLA and UPS batteries are tested only while their presence flags are set; otherwise
    // their stored results are left unchanged.
    if (getSlaBatteryPresent())
    {
      BBattery slaBattery = getSlaBattery();
      boolean slaBatteryOk = checkBattery(getSlaBattery(), "SLA", getSlaBatteryGood(), getSlaBatteryAlarmSupport(), getSlaBatteryAlarmProxy());
  
      setSlaBatteryTimeOfLastTest(slaBattery.getTestTime());
      setSlaBatteryGood(slaBatteryOk);
      slaBattery.refresh(); 
    }

    if (getUpsPresent())
    {
      BBattery upsBattery = getUpsBattery();
      boolean upsBatteryOk = checkBattery(getUpsBattery(), "UPS", getUpsBatteryGood(), getUpsBatteryAlarmSupport(), getUpsBatteryAlarmProxy());
  
      setUpsBatteryTimeOfLastTest(upsBattery.getTestTime());
      setUpsBatteryGood(upsBatteryOk);
      upsBattery.refresh(); 
    }
  }

  /**
   * Runs every second after a primary loss; a charge of zero triggers the reboot, and any other
   * change is logged and becomes the new baseline. Example: baseline 80 and reading 79 logs "was
   * ~80 %, now ~79%", and 79 becomes the baseline.
   */
  public void doDischargeTimerExpired()
  {
    int chargeLevel = PowerdQnx.getBatteryCharge();

    if (chargeLevel == 0)
    {
      log.message("NiMH battery discharged, shutting down");
      // The shutdown method cancels this ticket, which stops further discharge checks.
      doShutdownTimerExpired();
    }
    else if (chargeLevel != lastChargeLevel)
    {
      log.message("NiMH charge was ~" + lastChargeLevel + " %, now ~" + chargeLevel + '%');
      lastChargeLevel = chargeLevel;
    }
  }
  
  /**
   * Common end point for the shutdown timer, a bad battery at the moment of loss and a fully
   * discharged battery. The discharge ticket is cancelled first; the shutdown ticket is one-shot
   * and is not cancelled here.
   */
  public void doShutdownTimerExpired()
  {
    log.message("Primary power loss shutdown timer expired, saving database, shutting down");

    if (dischargeTicket != null)
      dischargeTicket.cancel();

    // reboot the platform
    try
    {
      ((BSystemPlatformService)Sys.getService(BSystemPlatformService.TYPE)).reboot();
    }
    catch (Exception ex)
    {
      // If the system platform service is missing or reboot throws, the stack trace is printed and
      // the JVM exits with status -1, so the station stops either way.
      ex.printStackTrace();
      System.exit(-1);
    }
  }

  /**
   * Charge baseline: -1 until the first primary loss records a reading, then updated by each
   * change seen by doDischargeTimerExpired.
   */
  int lastChargeLevel = -1;

  //encapsulates PlatformServiceAlarmEvent dispatching mechanism
  public void addPlatformServiceAlarmListener(PlatformServiceAlarmListener listener)
  {
    // The same listener is added to all five proxies, so it receives primary power, NiMH, SLA, UPS
    // power and UPS battery events.
    getPowerAlarmProxy().addPlatformServiceAlarmListener(listener);
    getNimhBatteryAlarmProxy().addPlatformServiceAlarmListener(listener);
    getSlaBatteryAlarmProxy().addPlatformServiceAlarmListener(listener);
    getUpsPowerAlarmProxy().addPlatformServiceAlarmListener(listener);
    getUpsBatteryAlarmProxy().addPlatformServiceAlarmListener(listener);
  }

  //encapsulates PlatformServiceAlarmEvent dispatching mechanism
  public void removePlatformServiceAlarmListener(PlatformServiceAlarmListener listener)
  {
    // Removes the listener from the same five proxies that addPlatformServiceAlarmListener
    // registers it with.
    getPowerAlarmProxy().removePlatformServiceAlarmListener(listener);
    getNimhBatteryAlarmProxy().removePlatformServiceAlarmListener(listener);
    getSlaBatteryAlarmProxy().removePlatformServiceAlarmListener(listener);
    getUpsPowerAlarmProxy().removePlatformServiceAlarmListener(listener);
    getUpsBatteryAlarmProxy().removePlatformServiceAlarmListener(listener);
  }

  /**
   * Throws for every call: events are raised only through the per-source proxies, never through
   * the service itself.
   */
  public void firePlatformServiceAlarmEvent(BPlatformServiceAlarmRecord record)
  {
    throw new IllegalStateException();
  }

  /**
   * Throws for every call, like firePlatformServiceAlarmEvent.
   */
  public BBoolean ackAlarm(BPlatformServiceAlarmRecord record)
  {
    throw new IllegalStateException();
  }
  
  /**
   * Builds the default NiMH alarm support when the nimhBatteryAlarmSupport slot is created; it
   * sets the fault and normal texts and an alarmType facet, but no source name, unlike the power
   * and UPS builders.
   */
  static BPlatformAlarmSupport initNimhBatteryAlarmSupport()
  {
    BPlatformAlarmSupport alarmSupport = new BPlatformAlarmSupport();
    alarmSupport.setToFaultText(BFormat.make("%lexicon(platPower:nimhBatteryTestFail)%"));
    alarmSupport.setToNormalText(BFormat.make("%lexicon(platPower:nimhBatteryTestPassed)%"));
    // A one-entry map, alarmType mapped to the string, is turned into the facets attached to every
    // alarm this support creates.
    HashMap map = new HashMap();
    map.put("alarmType", BString.make(ALARM_TYPE_NIMH_BATTERY));
    alarmSupport.setMetaData(BFacets.make(map));

    return alarmSupport;
  }
  
  /**
   * Same pattern as the NiMH builder, with SLA texts, the slaBattery alarm type and no source
   * name.
   */
  static BPlatformAlarmSupport initSlaBatteryAlarmSupport()
  {
    BPlatformAlarmSupport alarmSupport = new BPlatformAlarmSupport();
    alarmSupport.setToFaultText(BFormat.make("%lexicon(platPower:slaBatteryTestFail)%"));
    alarmSupport.setToNormalText(BFormat.make("%lexicon(platPower:slaBatteryTestPassed)%"));
    HashMap map = new HashMap();
    map.put("alarmType", BString.make(ALARM_TYPE_SLA_BATTERY));
    alarmSupport.setMetaData(BFacets.make(map));

    return alarmSupport;
  }
  
  /**
   * Primary power builder; besides the texts and the primaryPower type it sets the source name to
   * the parent's display name.
   */
  static BPlatformAlarmSupport initPowerAlarmSupport()
  {
    BPlatformAlarmSupport alarmSupport = new BPlatformAlarmSupport();
    alarmSupport.setSourceName(BFormat.make("%parent.displayName%"));
    alarmSupport.setToFaultText(BFormat.make("%lexicon(platPower:primaryPowerLost)%"));
    alarmSupport.setToNormalText(BFormat.make("%lexicon(platPower:primaryPowerRestored)%"));
    HashMap map = new HashMap();
    map.put("alarmType", BString.make(ALARM_TYPE_PRIMARY_POWER));
    alarmSupport.setMetaData(BFacets.make(map));

    return alarmSupport;
  }

  /**
   * UPS power builder, with the parent display name as source, UPS power texts and the upsPower
   * alarm type.
   */
  static BPlatformAlarmSupport initUpsPowerAlarmSupport()
  {
    BPlatformAlarmSupport alarmSupport = new BPlatformAlarmSupport();
    alarmSupport.setSourceName(BFormat.make("%parent.displayName%"));
    alarmSupport.setToFaultText(BFormat.make("%lexicon(platPower:upsPrimaryPowerLost)%"));
    alarmSupport.setToNormalText(BFormat.make("%lexicon(platPower:upsPrimaryPowerRestored)%"));
    HashMap map = new HashMap();
    map.put("alarmType", BString.make(ALARM_TYPE_UPS_POWER));
    alarmSupport.setMetaData(BFacets.make(map));

    return alarmSupport;
  }

  /**
   * UPS battery builder, with the parent display name as source, UPS battery test texts and the
   * upsBattery alarm type.
   */
  static BPlatformAlarmSupport initUpsBatteryAlarmSupport()
  {
    BPlatformAlarmSupport alarmSupport = new BPlatformAlarmSupport();
    alarmSupport.setSourceName(BFormat.make("%parent.displayName%"));
    alarmSupport.setToFaultText(BFormat.make("%lexicon(platPower:upsBatteryTestFail)%"));
    alarmSupport.setToNormalText(BFormat.make("%lexicon(platPower:upsBatteryTestPassed)%"));
    HashMap map = new HashMap();
    map.put("alarmType", BString.make(ALARM_TYPE_UPS_BATTERY));
    alarmSupport.setMetaData(BFacets.make(map));

    return alarmSupport;
  }

  /**
   * These are compile-time constants, so the static init* methods can use them even though the
   * property slots that call those methods are created earlier in static initialization.
   */
  private static final String ALARM_TYPE_PRIMARY_POWER = "primaryPower";
  private static final String ALARM_TYPE_NIMH_BATTERY = "nimhBattery";
  private static final String ALARM_TYPE_SLA_BATTERY = "slaBattery";
  private static final String ALARM_TYPE_UPS_POWER = "upsPower";
  private static final String ALARM_TYPE_UPS_BATTERY = "upsBattery";

  /**
   * The tickets stay null until first scheduled, which is why each cancel elsewhere is guarded by
   * a null check; the shutdown and discharge tickets are replaced on each new loss.
   */
  private Clock.Ticket primaryTicket;
  private Clock.Ticket pollTicket;
  private Clock.Ticket shutdownTicket;
  private Clock.Ticket dischargeTicket;

  int handle;
  /**
   * True at construction and after serviceStopped, and false once a primary check completes, so
   * that a loss already present at start still triggers the shutdown path.
   */
  boolean firstPass;

  public BIcon getIcon()
  {
    return icon;
  }

  /**
   * Registers the service under its own type only.
   */
  public Type[] getServiceTypes()
  {
    return new Type[] { TYPE };
  }

  /**
   * Shared "power" log used by every method here for trace, message and error output.
   */
  public static Log log = Log.getLog("power");

  /**
   * Standard icon returned by getIcon for every instance.
   */
  private static final BIcon icon = BIcon.std("batteryFull.png");

  /**
   * Sets the run-time fields to their start values; firstPass has no field initializer, so without
   * this call it would start false and a loss already present at the first start would not be
   * acted on.
   */
  private final void initFields()
  {
  // Initialize fields to defaults
    lastChargeLevel = -1;
    firstPass = true;
  }

  /**
   * Sets up the run-time fields and then the description text, which is taken from the lexicon key
   * PowerMonitorPlatformService.description.
   */
  public BJavelinaBatteryPlatformService()
  {
    initFields();

    setPlatformServiceDescription(getLexicon().getText("PowerMonitorPlatformService.description"));
  }
}
