package com.tridium.platPower;

import com.tridium.platform.BPlatformService;
import com.tridium.platform.BSystemPlatformService;
import com.tridium.platform.alarm.BIAlarmablePlatformService;
import com.tridium.platform.alarm.BPlatformAlarmProxy;
import com.tridium.platform.alarm.BPlatformAlarmSupport;
import com.tridium.platform.alarm.BPlatformServiceAlarmRecord;
import com.tridium.platform.qnx.BSystemPlatformServiceQnxLegacy;

import java.util.HashMap;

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
import javax.baja.sys.Flags;
import javax.baja.sys.ServiceNotFoundException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BFormat;

/**
 * Platform service that monitors primary power together with an on-board
 * NiMH battery and an optional external SLA battery. It raises alarms when
 * primary power or a battery test changes state, and shuts the station down
 * after a delay (or immediately, if a battery is bad) when primary power is lost.
 */

public class BNpmDualBatteryPlatformService
     extends BPlatformService
  implements BIAlarmablePlatformService,BIPowerService
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
//@formatter:off

 //Power

  public static final javax.baja.sys.Property primaryPowerPresent = newProperty(Flags.READONLY,true,null);

    public boolean getPrimaryPowerPresent() {
      return getBoolean(primaryPowerPresent); }

    public void setPrimaryPowerPresent(boolean opt) {
      setBoolean(primaryPowerPresent,opt,null); }

  /**
   * Defaults to ten minutes with a floor of zero. At station start it may be lowered to one minute
   * (see doStationStarted).
   */
  public static final javax.baja.sys.Property shutdownDelay = newProperty(0,BRelTime.makeMinutes(10),BFacets.make(new String[]{"showSeconds","min"},new javax.baja.data.BIDataValue[]{BBoolean.TRUE,BRelTime.makeMinutes(0)}));

    public BRelTime getShutdownDelay() {
      return (BRelTime)get(shutdownDelay); }

    public void setShutdownDelay(BRelTime opt) {
      set(shutdownDelay,opt,null); }

  public static final javax.baja.sys.Property powerAlarmSupport = newProperty(0,initPowerAlarmSupport(),null);

    public BPlatformAlarmSupport getPowerAlarmSupport() {
      return (BPlatformAlarmSupport)get(powerAlarmSupport); }

    public void setPowerAlarmSupport(BPlatformAlarmSupport opt) {
      set(powerAlarmSupport,opt,null); }

  public static final javax.baja.sys.Property powerAlarmProxy = newProperty(Flags.TRANSIENT | Flags.HIDDEN,new BPlatformAlarmProxy(),null);

    public BPlatformAlarmProxy getPowerAlarmProxy() {
      return (BPlatformAlarmProxy)get(powerAlarmProxy); }

    public void setPowerAlarmProxy(BPlatformAlarmProxy opt) {
      set(powerAlarmProxy,opt,null); }

// NiMh Battery

  public static final javax.baja.sys.Property nimhBattery = newProperty(Flags.READONLY | Flags.TRANSIENT,new BNpm2NimhBattery(),null);

    public BBattery getNimhBattery() {
      return (BBattery)get(nimhBattery); }

    public void setNimhBattery(BBattery opt) {
      set(nimhBattery,opt,null); }

  public static final javax.baja.sys.Property nimhBatteryGood = newProperty(Flags.READONLY,true,null);

    public boolean getNimhBatteryGood() {
      return getBoolean(nimhBatteryGood); }

    public void setNimhBatteryGood(boolean opt) {
      setBoolean(nimhBatteryGood,opt,null); }

  public static final javax.baja.sys.Property nimhBatteryTimeOfLastTest = newProperty(Flags.READONLY,BAbsTime.make(),null);

    public BAbsTime getNimhBatteryTimeOfLastTest() {
      return (BAbsTime)get(nimhBatteryTimeOfLastTest); }

    public void setNimhBatteryTimeOfLastTest(BAbsTime opt) {
      set(nimhBatteryTimeOfLastTest,opt,null); }

  public static final javax.baja.sys.Property nimhBatteryAlarmSupport = newProperty(0,initNimhBatteryAlarmSupport(),null);

    public BPlatformAlarmSupport getNimhBatteryAlarmSupport() {
      return (BPlatformAlarmSupport)get(nimhBatteryAlarmSupport); }

    public void setNimhBatteryAlarmSupport(BPlatformAlarmSupport opt) {
      set(nimhBatteryAlarmSupport,opt,null); }

  public static final javax.baja.sys.Property nimhBatteryAlarmProxy = newProperty(Flags.TRANSIENT | Flags.HIDDEN,new BPlatformAlarmProxy(),null);

    public BPlatformAlarmProxy getNimhBatteryAlarmProxy() {
      return (BPlatformAlarmProxy)get(nimhBatteryAlarmProxy); }

    public void setNimhBatteryAlarmProxy(BPlatformAlarmProxy opt) {
      set(nimhBatteryAlarmProxy,opt,null); }

//  External SLA Battery

  public static final javax.baja.sys.Property slaBatteryPresent = newProperty(0,false,null);

    /**
     * This is configured, not detected. It decides whether the SLA battery is polled, and whether
     * both batteries must be good when primary power is lost.
     */
    public boolean getSlaBatteryPresent() {
      return getBoolean(slaBatteryPresent); }

    public void setSlaBatteryPresent(boolean opt) {
      setBoolean(slaBatteryPresent,opt,null); }

  public static final javax.baja.sys.Property slaBattery = newProperty(Flags.READONLY | Flags.TRANSIENT,new BNpmExternalSlaBattery(),null);

    public BBattery getSlaBattery() {
      return (BBattery)get(slaBattery); }

    public void setSlaBattery(BBattery opt) {
      set(slaBattery,opt,null); }

  public static final javax.baja.sys.Property slaBatteryGood = newProperty(Flags.READONLY,true,null);

    public boolean getSlaBatteryGood() {
      return getBoolean(slaBatteryGood); }

    public void setSlaBatteryGood(boolean opt) {
      setBoolean(slaBatteryGood,opt,null); }

  public static final javax.baja.sys.Property slaBatteryTimeOfLastTest = newProperty(Flags.READONLY,BAbsTime.make(),null);

    public BAbsTime getSlaBatteryTimeOfLastTest() {
      return (BAbsTime)get(slaBatteryTimeOfLastTest); }

    public void setSlaBatteryTimeOfLastTest(BAbsTime opt) {
      set(slaBatteryTimeOfLastTest,opt,null); }

  public static final javax.baja.sys.Property slaBatteryAlarmSupport = newProperty(0,initSlaBatteryAlarmSupport(),null);

    public BPlatformAlarmSupport getSlaBatteryAlarmSupport() {
      return (BPlatformAlarmSupport)get(slaBatteryAlarmSupport); }

    public void setSlaBatteryAlarmSupport(BPlatformAlarmSupport opt) {
      set(slaBatteryAlarmSupport,opt,null); }

  public static final javax.baja.sys.Property slaBatteryAlarmProxy = newProperty(Flags.TRANSIENT | Flags.HIDDEN,new BPlatformAlarmProxy(),null);

    public BPlatformAlarmProxy getSlaBatteryAlarmProxy() {
      return (BPlatformAlarmProxy)get(slaBatteryAlarmProxy); }

    public void setSlaBatteryAlarmProxy(BPlatformAlarmProxy opt) {
      set(slaBatteryAlarmProxy,opt,null); }

  public static final Action primaryTimerExpired = newAction(Flags.HIDDEN,null);
  /**
   * Expired callback for primary power timer
   */
  public void primaryTimerExpired() { invoke(primaryTimerExpired,null,null); }

  public static final Action pollTimerExpired = newAction(Flags.HIDDEN,null);
  /**
   * Expired callback for polling battery status timer
   */
  public void pollTimerExpired() { invoke(pollTimerExpired,null,null); }

  public static final Action shutdownTimerExpired = newAction(Flags.HIDDEN,null);
  /**
   * Expired callback for shutdown timer
   */
  public void shutdownTimerExpired() { invoke(shutdownTimerExpired,null,null); }

  public static final Action dischargeTimerExpired = newAction(Flags.HIDDEN,null);
  /**
   * Expired callback for discharge check timer
   */
  public void dischargeTimerExpired() { invoke(dischargeTimerExpired,null,null); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNpmDualBatteryPlatformService.class);

//@formatter:on
/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  private static final BIcon icon = BIcon.std("batteryFull.png");

  public BNpmDualBatteryPlatformService()
  {
    // Reset the first-pass flag and charge baseline before any timer can run.
    initState();
    setPlatformServiceDescription(getLexicon().getText("PowerMonitorPlatformService.description"));
  }

  public boolean isValidPlatform()
  {
    return false;
  }

  protected void loadLibraries()
  {
    log.trace("Loading libPower.so...");
    PowerdQnx.loadLibraries();
    PowerdQnx.open();
  }

/**
 * isPrimaryPresent - is the primary power source ok?
 */
  public boolean isPrimaryPresent() { return PowerdQnx.isPrimaryPresent(); }

/**
 * starting - power monitoring begins...
 */
  public void doStationStarted(BStation station)
  {
    super.doStationStarted(station);
    try {
      BSystemPlatformService pService = (BSystemPlatformService)Sys.getService(BSystemPlatformService.TYPE);
      // On the legacy QNX platform, a unit reporting no battery returns here before the libraries
      // load or any timer is scheduled, so the service stays idle. When no system platform service
      // exists, monitoring goes ahead.
      if(pService instanceof BSystemPlatformServiceQnxLegacy) {
        BSystemPlatformServiceQnxLegacy platformService = (BSystemPlatformServiceQnxLegacy)pService;
        platformService.checkPropertiesLoaded();
        if(!platformService.getIsBatteryPresent())
          return;
      }
    }
    catch(ServiceNotFoundException e) {}

    loadLibraries();

    // The proxies are transient, so they are bound to their alarm supports on every start. This
    // must happen before the first primary check below, which may fire an alarm.
    getNimhBatteryAlarmProxy().setAlarmSupport(getNimhBatteryAlarmSupport());
    getSlaBatteryAlarmProxy().setAlarmSupport(getSlaBatteryAlarmSupport());
    getPowerAlarmProxy().setAlarmSupport(getPowerAlarmSupport());

    // set when data recovery is enabled and reports a status other than ordinal 8
    boolean enabled = false;
    try {
      BIDataRecoveryService drs = (BIDataRecoveryService)Sys.getService(BIDataRecoveryService.TYPE);
      if(drs.isEnabled()) {
        BComponent comp = (BComponent)drs;
        // The status is read by property name, so a data recovery service without
        // "dataRecoveryStatus" throws and leaves enabled false.
        BFrozenEnum status = (BFrozenEnum)comp.get(comp.getProperty("dataRecoveryStatus"));
        if(status != null && status.getOrdinal() != 8)
          enabled = true;
      }
    }
    catch(Exception e) {}

    // Without data recovery and without an SLA battery, any delay above one minute is cut to one
    // minute and saved, when a system platform service is there to save it. For example, the ten
    // minute default becomes one minute. Delays of one minute or less are kept.
    if(!enabled && !getSlaBatteryPresent() && getShutdownDelay().getMillis() > BRelTime.makeMinutes(1).getMillis()) {
      setShutdownDelay(BRelTime.makeMinutes(1));
      try {
        ((BSystemPlatformService)Sys.getService(BSystemPlatformService.TYPE)).savePlatformServiceProperties();
      }
      catch(ServiceNotFoundException e) {}
    }

    // Run both checks once before scheduling, so power already lost at startup is handled at once
    // rather than a second later.
    doPrimaryTimerExpired(); // do first test now
    doPollTimerExpired();

    // Primary power is sampled every second, and batteries are polled every minute.
    primaryTicket = Clock.schedulePeriodically(this, BRelTime.SECOND, primaryTimerExpired, null);
    pollTicket = Clock.schedulePeriodically(this, BRelTime.MINUTE, pollTimerExpired, null);
  }                                                                               

/**
 * SERVICE STOPPED CALLBACK
 * Define code that will be executed if this service is stopped. 
 *
 */
  public final void serviceStopped() throws Exception
  {
    super.serviceStopped();
    // Tickets stay null when doStationStarted returned early, so each cancel is guarded.
    if(primaryTicket != null) primaryTicket.cancel();
    if(pollTicket != null) pollTicket.cancel();
    // A pending shutdown stops with the service; the next start meets a lasting loss as a first
    // pass.
    if(shutdownTicket != null) shutdownTicket.cancel();
    if(dischargeTicket != null) dischargeTicket.cancel();
    firstPass = true;
  }

  /**
   * doPrimaryTimerExpired - called every second to see if power still present
   */
  public void doPrimaryTimerExpired()
  {
    boolean pres = isPrimaryPresent(); // what we see now

    boolean was = getPrimaryPowerPresent(); // what we saw last

    // The stored value is updated every pass, so a loss or restore acts only on the pass where it
    // changes.
    setPrimaryPowerPresent(pres); // update for this pass

    if(!pres) // power not present
    {
      // The persisted primaryPowerPresent may already be false at startup. firstPass makes a
      // station that starts without power still treat it as a loss.
      if(was || firstPass) // first change, or first pass and not present
      {
        log.message("Primary power lost");

        // The live battery test is used here, not the stored good flags. With an SLA battery,
        // either bad battery forces an immediate shutdown. Without one, only the NiMH battery
        // counts.
        if(getSlaBatteryPresent()) 
        {
          // Both the NiMH Battery and the External SLA Battery must be good for 
          // business as usual

          if(!getNimhBattery().isBatteryGood() || !getSlaBattery().isBatteryGood()) 
          {
            log.message("Batteries bad, shutting down immediately");
            // An immediate shutdown skips the delay and the power alarm, and returns before
            // firstPass is cleared.
            doShutdownTimerExpired(); 
            return;
          }
        }
        else if(!getNimhBattery().isBatteryGood()) 
        {
          log.message("Battery bad, shutting down immediately");
          doShutdownTimerExpired();
          return;
        }

        // Only one shutdown timer may be pending.
        if(shutdownTicket != null) shutdownTicket.cancel(); // cancel any pending shutdown

        shutdownTicket = Clock.schedule(this, getShutdownDelay(), shutdownTimerExpired, null);

        // This is the baseline against which the discharge check reports changes.
        lastChargeLevel = PowerdQnx.getBatteryCharge(); // initial charge level

         // Charge is checked every second while on battery, so a flat battery can shut down before
         // the delay runs out.
         dischargeTicket = Clock.schedulePeriodically(this, BRelTime.SECOND, dischargeTimerExpired, null);

        BPlatformServiceAlarmRecord record = getPowerAlarmSupport().makeNewFaultAlarm();
        getPowerAlarmProxy().firePlatformServiceAlarmEvent(record);
      }
    } else if(pres && !was) { // power restored
      log.message("Primary power restored");

      // A pending shutdown is dropped when power returns in time.
      if(shutdownTicket != null) shutdownTicket.cancel(); // cancel shutdown
      if(dischargeTicket != null) dischargeTicket.cancel();

      BPlatformServiceAlarmRecord record = getPowerAlarmSupport().makeToNormal();
      getPowerAlarmProxy().firePlatformServiceAlarmEvent(record);
    }
    firstPass = false; 
  }

  /**
   * Compares the live test result with the last stored one. Good-to-bad fires a fault, bad-to-good
   * fires to-normal, and no change fires nothing. It returns the live result, which the caller
   * stores as the next wasGood.
   */
  public boolean checkBattery(BBattery b, String name, boolean wasGood, BPlatformAlarmSupport as, BPlatformAlarmProxy ap) 
  {
    boolean isGood = b.isBatteryGood();
    if(isGood != wasGood) {
      if(!isGood && wasGood) { 
        log.message(name + " battery test failed");
        ap.firePlatformServiceAlarmEvent(as.makeNewFaultAlarm());
      }
      else if(isGood && !wasGood) {
        log.message(name + " battery test passed");
        ap.firePlatformServiceAlarmEvent(as.makeToNormal());
      }
    }

    return isGood;
  }

/**
 * doPollTimerExpired - while primary power is present, checks the batteries
 * and raises or clears their alarms.
 */
  public void doPollTimerExpired()
  {
    // On battery power no test is made, so stored good flags and battery alarms keep their last
    // values until power returns.
    if(!isPrimaryPresent()) return;

    BBattery nimh = getNimhBattery();
    boolean nimhGood = checkBattery(getNimhBattery(), "NiMH", getNimhBatteryGood(), getNimhBatteryAlarmSupport(), getNimhBatteryAlarmProxy());
    // The result and test time are read before refresh() is called.
    setNimhBatteryTimeOfLastTest(nimh.getTestTime());
    setNimhBatteryGood(nimhGood);
    nimh.refresh();

    // With no SLA battery configured, its good flag and alarm are left as they were.
    if(getSlaBatteryPresent())
    {
      BBattery sla = getSlaBattery();
      boolean slaGood = checkBattery(getSlaBattery(), "SLA", getSlaBatteryGood(), getSlaBatteryAlarmSupport(), getSlaBatteryAlarmProxy());
      setSlaBatteryTimeOfLastTest(sla.getTestTime());
      setSlaBatteryGood(slaGood);
      sla.refresh();
    }
  }

/**
 * doDischargeTimerExpired - reports charge level since last check
 * Only the NiMH battery has a discharge timer associated with it.
 */
  public void doDischargeTimerExpired()
  {
    int level = PowerdQnx.getBatteryCharge();
    // A zero charge shuts down at once, whatever time the shutdown delay has left.
    if(level == 0)
    {
      log.message("NiMH battery discharged, shutting down");
      doShutdownTimerExpired();
    } else
    if(level != lastChargeLevel) {
      log.message("NiMH charge was ~" + lastChargeLevel + " %, now ~" + level + '%');
      lastChargeLevel = level;
    }
  }

  public void doShutdownTimerExpired()
  {
    log.message("Primary power loss shutdown timer expired, saving database, shutting down");
    // Stop the per-second discharge check so it does not call back into shutdown.
    if(dischargeTicket != null) dischargeTicket.cancel();
    try {
      ((BSystemPlatformService)Sys.getService(BSystemPlatformService.TYPE)).reboot();
    } catch(Exception e) {
      e.printStackTrace();
      System.exit(-1);
    }
  }

  /**
   * One listener is registered on all three proxies so it receives power, NiMH and SLA alarms.
   * Removal mirrors this.
   */
  public void addPlatformServiceAlarmListener(com.tridium.platform.alarm.PlatformServiceAlarmListener l)
  {
    getPowerAlarmProxy().addPlatformServiceAlarmListener(l);
    getNimhBatteryAlarmProxy().addPlatformServiceAlarmListener(l);
    getSlaBatteryAlarmProxy().addPlatformServiceAlarmListener(l);
  }

  public void removePlatformServiceAlarmListener(com.tridium.platform.alarm.PlatformServiceAlarmListener l)
  {
    getPowerAlarmProxy().removePlatformServiceAlarmListener(l);
    getNimhBatteryAlarmProxy().removePlatformServiceAlarmListener(l);
    getSlaBatteryAlarmProxy().removePlatformServiceAlarmListener(l);
  }

/**
 * firePlatformServiceAlarmEvent
 * Not supported here; alarm events are fired through the BPlatformAlarmProxy properties.
 */
  public void
    firePlatformServiceAlarmEvent(com.tridium.platform.alarm.BPlatformServiceAlarmRecord record)
    {
      // Always throws; callers must go through the proxies.
      throw new IllegalStateException();
    }

  public javax.baja.sys.BBoolean ackAlarm(com.tridium.platform.alarm.BPlatformServiceAlarmRecord record)
  {
    // Always throws.
    throw new IllegalStateException();
  }


/**
 * initNimhBatteryAlarmSupport - Battery default alarm support.
 */
  static BPlatformAlarmSupport initNimhBatteryAlarmSupport()
  {
    BPlatformAlarmSupport base = new BPlatformAlarmSupport();
    base.setToFaultText(BFormat.make("%lexicon(platPower:nimhBatteryTestFail)%"));
    base.setToNormalText(BFormat.make("%lexicon(platPower:nimhBatteryTestPassed)%"));
    HashMap map = new HashMap();
    // The alarmType metadata tells the three alarm sources apart.
    map.put("alarmType", BString.make(ALARM_TYPE_NIMH_BATTERY));
    base.setMetaData(BFacets.make(map));
    return base;
  }

  /**
   * initSlaBatteryAlarmSupport - Battery default alarm support.
   */
    static BPlatformAlarmSupport initSlaBatteryAlarmSupport()
    {
      BPlatformAlarmSupport base = new BPlatformAlarmSupport();
      base.setToFaultText(BFormat.make("%lexicon(platPower:slaBatteryTestFail)%"));
      base.setToNormalText(BFormat.make("%lexicon(platPower:slaBatteryTestPassed)%"));
      HashMap map = new HashMap();
      map.put("alarmType", BString.make(ALARM_TYPE_SLA_BATTERY));
      base.setMetaData(BFacets.make(map));
      return base;
    }

/**
 * initPowerAlarmSupport - Power default alarm support.
 */
  static BPlatformAlarmSupport initPowerAlarmSupport()
  {
    BPlatformAlarmSupport base = new BPlatformAlarmSupport();
    // Only the power alarm sets a source name, taken from the parent's display name.
    base.setSourceName(BFormat.make("%parent.displayName%"));
    base.setToFaultText(BFormat.make("%lexicon(platPower:primaryPowerLost)%"));
    base.setToNormalText(BFormat.make("%lexicon(platPower:primaryPowerRestored)%"));
    HashMap map = new HashMap();
    map.put("alarmType", BString.make(ALARM_TYPE_PRIMARY_POWER));
    base.setMetaData(BFacets.make(map));
    return base;
  }

  public BIcon getIcon()
  {
    return icon;
  }

  public Type[] getServiceTypes()
  {
    return new Type[] {TYPE};
  }

  /////////////////////////////////////////////////////////////////////
   // Private methods
   /////////////////////////////////////////////////////////////////////

  /////////////////////////////////////////////////////////////////
  // State
  /////////////////////////////////////////////////////////////////

  private final void initState()
  {
    // -1 means no charge reading has been taken yet. It is replaced at power loss before the
    // discharge timer starts.
    lastChargeLevel = -1;
    // True until the first primary check completes, so missing power on that check counts as a
    // loss.
    firstPass = true;
  }


/*
 
  Application flow
 
  Station Start
        |
  load PowerdQnx
        |
  start primary timer and one second callback
  start poll timer and one minute callback
        |
  doPrimaryTimerExpired
        |
  set power present = power present
  if first pass and power not present
     or  (not first pass and power-present was true and power not present)
         |
         schedule shutdown timer 
         set alarm power not present
        |
     or  (power-present was false and power present) 
         cancel shutdown timer
         set alarm power present
        |
  firstPass := false
        |
 doPollTimerExpired
        |
     test each battery while primary power is present
     if good but was not set alarm battery test passed
     if bad but was good set alarm battery test failed
 
 */


  private Clock.Ticket primaryTicket, pollTicket, shutdownTicket, dischargeTicket;
  // keep track of scheduled tasks

  int handle;
  /**
   * Cleared at the end of doPrimaryTimerExpired.
   */
  boolean firstPass; // first pass flag
  /**
   * Last logged NiMH charge percent.
   */
  int lastChargeLevel; // for discharge levels

  /**
   * The alarmType values placed in each alarm support's metadata.
   */
  private static final String ALARM_TYPE_PRIMARY_POWER = "primaryPower";
  private static final String ALARM_TYPE_NIMH_BATTERY = "nimhBattery";
  private static final String ALARM_TYPE_SLA_BATTERY = "slaBattery";

  /**
   * Shared by all power monitoring messages.
   */
  public static Log log = Log.getLog("power");
}
