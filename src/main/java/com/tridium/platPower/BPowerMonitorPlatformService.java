/*
 * Watches primary power and battery health for a station, and reboots the host through the system
 * platform service once primary power has been lost for the shutdown delay. At station start,
 * doStationStarted installs the subclass's battery, binds each alarm proxy to its alarm support
 * and checks the shutdown delay. It then runs one primary check and one battery poll, and
 * schedules the primary check every second and the battery poll every minute. On a power loss,
 * doPrimaryTimerExpired schedules the shutdown timer, and for a NiMH battery a one-second
 * discharge watch; a restore cancels both timers. Subclasses supply the native libraries, the
 * battery object and the primary-power reading.
 */
package com.tridium.platPower;

import com.tridium.platform.BPlatformService;
import com.tridium.platform.BSystemPlatformService;
import com.tridium.platform.alarm.BIAlarmablePlatformService;
import com.tridium.platform.alarm.BPlatformAlarmProxy;
import com.tridium.platform.alarm.BPlatformAlarmSupport;
import com.tridium.platform.alarm.BPlatformServiceAlarmRecord;
import com.tridium.platform.alarm.PlatformServiceAlarmListener;
import com.tridium.platform.qnx.BSystemPlatformServiceQnxLegacy;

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
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.util.BFormat;

public abstract class BPowerMonitorPlatformService
  extends BPlatformService
  implements BIAlarmablePlatformService, BIPowerService
{
////////////////////////////////////////////////////////////////
// Property
////////////////////////////////////////////////////////////////

  public boolean getPrimaryPowerPresent() { return getBoolean(primaryPowerPresent); }
  /**
   * Written on every primary check, so it always holds the reading from the last pass.
   */
  public void setPrimaryPowerPresent(boolean v) { setBoolean(primaryPowerPresent, v, null); }
  /**
   * Starts true, so a first reading of "lost" differs from it; firstPass still forces loss
   * handling when a saved false value is loaded.
   */
  public static final Property primaryPowerPresent = newProperty(Flags.READONLY, true, null);
  
  public BRelTime getShutdownDelay() { return (BRelTime)get(shutdownDelay); }
  public void setShutdownDelay(BRelTime v) { set(shutdownDelay, v, null); }
  /**
   * Ten minutes by default, and shown with seconds; the facets set a floor of zero, but the
   * battery's validateShutdownDelay can still replace a value at start or on change.
   */
  public static final Property shutdownDelay = newProperty(0, BRelTime.makeMinutes(10), 
    BFacets.make(new String[] { "showSeconds", "min" }, new BIDataValue[] { BBoolean.TRUE, BRelTime.makeMinutes(0) }));
  
  public BPlatformAlarmSupport getPowerAlarmSupport() { return (BPlatformAlarmSupport)get(powerAlarmSupport); }
  public void setPowerAlarmSupport(BPlatformAlarmSupport v) { set(powerAlarmSupport, v, null); }
  /**
   * Built by initPowerAlarmSupport; it supplies the texts and metadata of the primary-power
   * alarms.
   */
  public static final Property powerAlarmSupport = newProperty(0, initPowerAlarmSupport(), null);
  
  public BPlatformAlarmProxy getPowerAlarmProxy() { return (BPlatformAlarmProxy)get(powerAlarmProxy); }
  public void setPowerAlarmProxy(BPlatformAlarmProxy v) { set(powerAlarmProxy, v, null); }
  /**
   * Transient and hidden; it is bound to powerAlarmSupport in doStationStarted, and it carries
   * every power alarm event to listeners.
   */
  public static final Property powerAlarmProxy = newProperty(Flags.TRANSIENT|Flags.HIDDEN, new BPlatformAlarmProxy(), null);
  
  public BBattery getBattery() { return (BBattery)get(battery); }
  public void setBattery(BBattery v) { set(battery, v, null); }
  /**
   * Holds a BDefaultBattery until doStationStarted replaces it with getBatteryInstance(); polls
   * and the loss check read it through getBattery().
   */
  public static final Property battery = newProperty(Flags.READONLY|Flags.TRANSIENT, new BDefaultBattery(), null);
  
  public boolean getBatteryGood() { return getBoolean(batteryGood); }
  public void setBatteryGood(boolean v) { setBoolean(batteryGood, v, null); }
  /**
   * Starts false, so a good first poll counts as a change and fires a to-normal battery alarm and
   * the "Battery test passed" message.
   */
  public static final Property batteryGood = newProperty(Flags.READONLY, false, null);
  
  public BAbsTime getTimeOfLastTest() { return (BAbsTime)get(timeOfLastTest); }
  public void setTimeOfLastTest(BAbsTime v) { set(timeOfLastTest, v, null); }
  /**
   * Copied from the battery's getTestTime() on each poll taken while primary power is present.
   */
  public static final Property timeOfLastTest = newProperty(Flags.READONLY, BAbsTime.make(), null);
  
  public BPlatformAlarmSupport getBatteryAlarmSupport() { return (BPlatformAlarmSupport)get(batteryAlarmSupport); }
  public void setBatteryAlarmSupport(BPlatformAlarmSupport v) { set(batteryAlarmSupport, v, null); }
  /**
   * Built by initBatteryAlarmSupport; it supplies the texts and metadata of the battery test
   * alarms.
   */
  public static final Property batteryAlarmSupport = newProperty(0, initBatteryAlarmSupport(), null);
  
  public BPlatformAlarmProxy getBatteryAlarmProxy() { return (BPlatformAlarmProxy)get(batteryAlarmProxy); }
  public void setBatteryAlarmProxy(BPlatformAlarmProxy v) { set(batteryAlarmProxy, v, null); }
  /**
   * Bound to batteryAlarmSupport at start; it carries the battery fault and to-normal events.
   */
  public static final Property batteryAlarmProxy = newProperty(Flags.TRANSIENT|Flags.HIDDEN, new BPlatformAlarmProxy(), null);

////////////////////////////////////////////////////////////////
// Action
////////////////////////////////////////////////////////////////

  public static final Action primaryTimerExpired = newAction(Flags.HIDDEN,null);
  /**
   * Invoked each second by primaryTicket, and dispatched to doPrimaryTimerExpired.
   */
  public void primaryTimerExpired() { invoke(primaryTimerExpired, null, null); }
  
  public static final Action pollTimerExpired = newAction(Flags.HIDDEN,null);
  /**
   * Invoked each minute by pollTicket, and dispatched to doPollTimerExpired.
   */
  public void pollTimerExpired() { invoke(pollTimerExpired, null, null); }
  
  public static final Action shutdownTimerExpired = newAction(Flags.HIDDEN,null);
  /**
   * Invoked once by shutdownTicket after the shutdown delay, and dispatched to
   * doShutdownTimerExpired.
   */
  public void shutdownTimerExpired() { invoke(shutdownTimerExpired, null, null); }
  
  public static final Action dischargeTimerExpired = newAction(Flags.HIDDEN,null);
  /**
   * Invoked each second by dischargeTicket, and only while a NiMH battery is running on its own
   * charge.
   */
  public void dischargeTimerExpired() { invoke(dischargeTimerExpired, null, null); }

////////////////////////////////////////////////////////////////
// Topic
////////////////////////////////////////////////////////////////

  public static final Topic powerState = newTopic(Flags.SUMMARY, null);
  /**
   * Fired with LOST when a loss is first seen and with RESTORED when power returns, not on every
   * check.
   */
  public void firePowerState(BPowerState v) { fire(powerState, v, null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPowerMonitorPlatformService.class);

////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////

  public BPowerMonitorPlatformService()
  {
    // The description comes from the lexicon key PowerMonitorPlatformService.description.
    setPlatformServiceDescription(getLexicon().getText("PowerMonitorPlatformService.description"));
    
    
  }

////////////////////////////////////////////////////////////////
// BIPowerService
////////////////////////////////////////////////////////////////

  public abstract BBattery getBatteryInstance();
  
  /**
   * Read once a second by doPrimaryTimerExpired; true means primary power is present.
   */
  public abstract boolean isPrimaryPresent();
  
////////////////////////////////////////////////////////////////
// BPlatformService
////////////////////////////////////////////////////////////////

  /**
   * Get the service type.
   */
  public Type[] getServiceTypes()
  {
    // Registers the service under its own base TYPE only.
    return new Type[] { TYPE };
  }
  
  /**
   * Get the icon for this object.
   */
  public BIcon getIcon()
  {
    return icon;
  }

  /**
   * The order of steps matters: the battery and the alarm bindings must be in place before the
   * first checks, and those checks must run before the periodic tickets.
   */
  public void doStationStarted(BStation station)
  {
    super.doStationStarted(station);
 
    try
    {
      BSystemPlatformService service = (BSystemPlatformService)Sys.getService(BSystemPlatformService.TYPE);
      
      if (service instanceof BSystemPlatformServiceQnxLegacy)
      {
        BSystemPlatformServiceQnxLegacy legacy = (BSystemPlatformServiceQnxLegacy)service;
        legacy.checkPropertiesLoaded();
        // A legacy QNX system service that reports no battery ends start-up here, so no battery is
        // installed and no ticket is ever scheduled.
        if (!legacy.getIsBatteryPresent()) return;
      }
    }
    catch(ServiceNotFoundException e) {}
    
    // force load the specific libraries for this platform
    loadLibraries();
    
    // In the QNX subclass each call builds a new battery; the NiMH checks further on call
    // getBatteryInstance() again and test only the class of the result.
    BBattery battery = getBatteryInstance();
    setBattery(battery);
    
    getBatteryAlarmProxy().setAlarmSupport(getBatteryAlarmSupport());
    getPowerAlarmProxy().setAlarmSupport(getPowerAlarmSupport());
    
    // It becomes true only when a data recovery service exists, is enabled, and has a
    // dataRecoveryStatus ordinal other than 8; any failure leaves it false.
    boolean running = false;
    try
    {
      BIDataRecoveryService dr = (BIDataRecoveryService)Sys.getService(BIDataRecoveryService.TYPE);
      if (dr.isEnabled())
      {
        BComponent component = (BComponent)dr;
        BFrozenEnum status = (BFrozenEnum)component.get(component.getProperty("dataRecoveryStatus"));
        if (status != null && status.getOrdinal() != 8) running = true;
      }
    }
    catch(Exception e) {}
    
    // With a NiMH battery and data recovery not running, a delay above 1 minute is cut to 1 minute
    // and saved, when a system platform service is there. For example, the 10 minute default
    // becomes 1 minute.
    if (!running && 
        getBatteryInstance() instanceof BNpm2NimhBattery &&
        getShutdownDelay().getMillis() > BRelTime.makeMinutes(1).getMillis())
    {
      setShutdownDelay(BRelTime.makeMinutes(1));
      try
      {
        ((BSystemPlatformService)Sys.getService(BSystemPlatformService.TYPE)).savePlatformServiceProperties();
      }
      catch(ServiceNotFoundException e) {}
    }
    
    BRelTime delay = getShutdownDelay();
    // A delay the battery rejects is replaced and the platform service properties are saved, when
    // a system platform service is there.
    BRelTime valid = battery.validateShutdownDelay(delay);
    // For example, if the battery returns a different time for a 10 minute delay, that time
    // replaces it and the warning is logged.
    if (!valid.equals(delay))
    {
      log.warning("Invalid shutdown delay detected, setting to default");
      setShutdownDelay(valid);
      try
      {
        ((BSystemPlatformService)Sys.getService(BSystemPlatformService.TYPE)).savePlatformServiceProperties();
      }
      catch(ServiceNotFoundException e) {}
    }
    
    // These calls run at once so the state is set before the first tick; since firstPass is still
    // true, a loss already present at start is handled as a loss.
    doPrimaryTimerExpired();
    doPollTimerExpired();
    
    primaryTicket = Clock.schedulePeriodically(this, BRelTime.SECOND, primaryTimerExpired, null);
    pollTicket = Clock.schedulePeriodically(this, BRelTime.MINUTE, pollTimerExpired, null);
  }
  
  /**
   * Tickets are null until they are first scheduled, so each one is checked before it is
   * cancelled.
   */
  public final void serviceStopped()
    throws Exception
  {
    super.serviceStopped();
    
    if (primaryTicket != null) primaryTicket.cancel();
    if (pollTicket != null) pollTicket.cancel();
    // A pending shutdown stops with the service; the next start meets a lasting loss as a first
    // pass.
    if (shutdownTicket != null) shutdownTicket.cancel();
    if (dischargeTicket != null) dischargeTicket.cancel();
    // The next start handles a loss that is still present as a new loss.
    firstPass = true;
  }
  
  public void changed(Property property, Context context)
  {
    super.changed(property, context);
    
    // While the service is not running, doStationStarted performs this check instead.
    if (!isRunning()) return;
    
    if (property == BPowerMonitorPlatformService.shutdownDelay)
    {
      BBattery battery = getBattery();
      BRelTime delay = getShutdownDelay();
      // Same check as at start. An invalid delay is replaced and saved; the set calls changed()
      // again with the new value.
      BRelTime valid = battery.validateShutdownDelay(delay);
      if (!valid.equals(delay))
      {
        log.warning("Invalid shutdown delay detected, setting to default");
        setShutdownDelay(valid);
        ((BSystemPlatformService)Sys.getService(BSystemPlatformService.TYPE)).savePlatformServiceProperties();
      }
    }
  }

////////////////////////////////////////////////////////////////
// Actions
////////////////////////////////////////////////////////////////

  public void doPrimaryTimerExpired()
  {
    // Acts only on edges. The first lost reading, or a lost reading on the first pass, starts the
    // shutdown, and later lost readings do nothing until power returns. For example, power drops
    // at t=0: the t=0 pass schedules the reboot after the delay, and passes at t=1s and after see
    // oldState false and skip.
    boolean currentState = isPrimaryPresent();
    boolean oldState = getPrimaryPowerPresent();
    setPrimaryPowerPresent(currentState);
    
    // power loss has occurred
    if (!currentState) 
    {
      // firstPass covers a start with power already lost, when the saved value may already be
      // false.
      if (oldState || firstPass)
      {
        log.message("Primary power lost");
        firePowerState(BPowerState.make(BPowerState.LOST));
        
        // The live battery reading decides here; the batteryGood property is only updated while
        // primary power is present.
        if (!getBattery().isBatteryGood())
        {
          log.message("Battery bad, shutting down immediately");
          doShutdownTimerExpired(); // shut down now
          return;
        }
  
        // start shutdown timer
        if (shutdownTicket != null) shutdownTicket.cancel();
        shutdownTicket = Clock.schedule(this, getShutdownDelay(), shutdownTimerExpired, null);
        
        try
        {
          if (getBatteryInstance() instanceof BNpm2NimhBattery)
          {
            // This is the starting level for the discharge log messages.
            lastChargeLevel = PowerdQnx.getBatteryCharge();
            dischargeTicket = Clock.schedulePeriodically(this, BRelTime.SECOND, dischargeTimerExpired, null);
          }
        }
        catch(Exception e) {}
        
        BPlatformServiceAlarmRecord record = getPowerAlarmSupport().makeNewFaultAlarm();
        getPowerAlarmProxy().firePlatformServiceAlarmEvent(record);
      }
    }
    else if (currentState && !oldState) // power has been restored
    {
      // Power is back: the pending shutdown and the discharge watch are cancelled, and the alarm
      // returns to normal.
      log.message("Primary power restored");
      firePowerState(BPowerState.make(BPowerState.RESTORED));
      if (shutdownTicket != null) shutdownTicket.cancel();
      if (dischargeTicket != null) dischargeTicket.cancel();
      
      BPlatformServiceAlarmRecord record = getPowerAlarmSupport().makeToNormal();
      getPowerAlarmProxy().firePlatformServiceAlarmEvent(record);
    }
    
    firstPass = false;
  }
  
  
  /**
   * Polls are skipped while primary power is lost, so batteryGood and timeOfLastTest keep their
   * values from before the loss.
   */
  public void doPollTimerExpired() 
  {
    // only check w/ power present
    if (!getPrimaryPowerPresent()) return;
    
    BBattery battery = getBattery();
    boolean currentState = battery.isBatteryGood();
    boolean lastState = getBatteryGood();
    
    // This runs after isBatteryGood(), so a battery such as BUpsBattery that stamps its test time
    // in that call reports the time of this poll.
    setTimeOfLastTest(battery.getTestTime());
    setBatteryGood(currentState);
    
    // Alarms fire only when the state changes; a steady good or bad result each minute raises
    // nothing.
    if (currentState != lastState)
    {
      if (!currentState && lastState)
      {
        log.message("Battery test failed");
        BPlatformServiceAlarmRecord record = getBatteryAlarmSupport().makeNewFaultAlarm();
        getBatteryAlarmProxy().firePlatformServiceAlarmEvent(record);
      }
      else if (currentState && !lastState)
      {
        log.message("Battery test passed");
        BPlatformServiceAlarmRecord record = getBatteryAlarmSupport().makeToNormal();
        getBatteryAlarmProxy().firePlatformServiceAlarmEvent(record);
      }
    }
    
    // refresh the battery's state
    battery.refresh();
  }
  
  /**
   * Shuts down early if the NiMH battery runs flat before the shutdown timer; otherwise it only
   * logs changes in charge.
   */
  public void doDischargeTimerExpired()
  {
    if (getBatteryInstance() instanceof BNpm2NimhBattery)
    {
      try
      {
        int charge = PowerdQnx.getBatteryCharge();
        if (charge == 0)
        {
          log.message("NiMH battery discharged, shutting down");
          doShutdownTimerExpired();
          return;
        }
        
        if (charge != lastChargeLevel)
        {
          // For example, a change from 80 to 79 logs "NiMH charge was ~80 %, now ~79%".
          log.message("NiMH charge was ~" + lastChargeLevel + " %, now ~" + charge + "%");
          lastChargeLevel = charge;
        }
      }
      catch(Exception e) {}
    }
  }
  
  /**
   * Reached from the shutdown timer, from a bad battery at loss, or from a flat NiMH battery.
   */
  public void doShutdownTimerExpired() 
  {
    log.message("Primary power loss shutdown timer expired, saving database, shutting down");
    
    // Stops the one-second discharge checks so they cannot call this method again while the reboot
    // runs.
    if (dischargeTicket != null) dischargeTicket.cancel();
    
    try 
    { 
      ((BSystemPlatformService)Sys.getService(BSystemPlatformService.TYPE)).reboot();
    } 
    catch(Exception e) 
    {
      // If no reboot can be requested, the JVM exits with status -1 instead.
      e.printStackTrace();
      System.exit(-1);
    }
  }

////////////////////////////////////////////////////////////////
// BIAlarmablePlatformService
////////////////////////////////////////////////////////////////

  public void addPlatformServiceAlarmListener(PlatformServiceAlarmListener l) 
  {
    // One listener is added to both proxies, so it receives power and battery alarms alike.
    getPowerAlarmProxy().addPlatformServiceAlarmListener(l);
    getBatteryAlarmProxy().addPlatformServiceAlarmListener(l);
  }

  public void removePlatformServiceAlarmListener(PlatformServiceAlarmListener l) 
  {
    getPowerAlarmProxy().removePlatformServiceAlarmListener(l);
    getBatteryAlarmProxy().removePlatformServiceAlarmListener(l);
  }

  /**
   * Alarms of this service go out only through its two proxies; a direct call always throws.
   */
  public void firePlatformServiceAlarmEvent(BPlatformServiceAlarmRecord rec)
  {
    throw new IllegalStateException();
  }

  /**
   * Acknowledgement through the service itself is not supported, and it always throws.
   */
  public BBoolean ackAlarm(BPlatformServiceAlarmRecord record) 
  {
    throw new IllegalStateException();
  }
  
  /**
   * Static because the property initializer calls it; the alarmType metadata "battery" marks these
   * alarms as battery alarms.
   */
  static BPlatformAlarmSupport initBatteryAlarmSupport()
  {
    BPlatformAlarmSupport aSupport = new BPlatformAlarmSupport();
    aSupport.setToFaultText(BFormat.make("%lexicon(platPower:batteryTestFail)%"));
    aSupport.setToNormalText(BFormat.make("%lexicon(platPower:batteryTestPassed)%"));
    HashMap metaDataMap = new HashMap();
    metaDataMap.put("alarmType", BString.make(ALARM_TYPE_BATTERY));
    aSupport.setMetaData(BFacets.make(metaDataMap));
    return aSupport;
  }
  
  /**
   * Unlike the battery support, this one also sets the source name, to the parent's display name.
   */
  static BPlatformAlarmSupport initPowerAlarmSupport()
  {
    BPlatformAlarmSupport aSupport = new BPlatformAlarmSupport();
    aSupport.setSourceName(BFormat.make("%parent.displayName%"));
    aSupport.setToFaultText(BFormat.make("%lexicon(platPower:primaryPowerLost)%"));
    aSupport.setToNormalText(BFormat.make("%lexicon(platPower:primaryPowerRestored)%"));
    HashMap metaDataMap = new HashMap();
    metaDataMap.put("alarmType", BString.make(ALARM_TYPE_PRIMARY_POWER));
    aSupport.setMetaData(BFacets.make(metaDataMap));
    return aSupport;
  }

////////////////////////////////////////////////////////////////
// Overrides
////////////////////////////////////////////////////////////////

  protected abstract void loadLibraries();
  
////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////
  
  int handle;
  /**
   * Each ticket stays null until it is first scheduled; cancelling a ticket does not reset its
   * field.
   */
  private Clock.Ticket primaryTicket;
  private Clock.Ticket pollTicket;
  private Clock.Ticket shutdownTicket;
  private Clock.Ticket dischargeTicket;
  /**
   * It is -1 until a loss with a NiMH battery records a level.
   */
  int lastChargeLevel = -1;
  /**
   * True until the first primary check finishes; serviceStopped sets it back.
   */
  private boolean firstPass = true;
  private static final String ALARM_TYPE_PRIMARY_POWER = "primaryPower";
  private static final String ALARM_TYPE_BATTERY = "battery";
  
  /**
   * This is the same "power" log that BUpsBattery uses.
   */
  public static Log log = Log.getLog("power");
  private static final BIcon icon = BIcon.std("batteryFull.png");
}
