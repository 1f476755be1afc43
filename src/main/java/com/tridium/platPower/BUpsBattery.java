/*
 * Battery that is backed by a UPS and read through the native power library. Each goodness check
 * queries the UPS and records the time of the check. Any shutdown delay is accepted, and refresh
 * does nothing.
 */
package com.tridium.platPower;

import javax.baja.log.Log;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BUpsBattery extends BDefaultBattery
{
  ////////////////////////////////////////////////////////////////
  // Type
  ////////////////////////////////////////////////////////////////
  
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BUpsBattery.class);
  
  ////////////////////////////////////////////////////////////////
  // Component
  ////////////////////////////////////////////////////////////////
  
  public void started()
    throws Exception
  {
    super.started();
  }
  
  ////////////////////////////////////////////////////////////////
  // BDefaultBattery
  ////////////////////////////////////////////////////////////////
  
  public boolean isBatteryGood()
  {
    // The time is stamped before the native call, so it is set even when the reading is false.
    testTime = BAbsTime.now();
    return PowerdQnx.isUpsBatteryGood();
  }
  
  /**
   * It stays BAbsTime.DEFAULT until isBatteryGood() is first called.
   */
  public BAbsTime getTestTime() { return testTime; }
  
  /**
   * Every delay is returned unchanged, so the monitor never replaces the configured shutdown delay
   * for this battery.
   */
  public BRelTime validateShutdownDelay(BRelTime testDelay) { return testDelay; }
  
  public void refresh() { }
  
  private final void initFields() {
     testTime = BAbsTime.DEFAULT; 
  }

  ////////////////////////////////////////////////////////////////
  // Attributes
  ////////////////////////////////////////////////////////////////
  
  private BAbsTime testTime;
  
  public static Log log = Log.getLog("power");

  /**
   * initFields() sets testTime after the superclass constructor has run.
   */
  public BUpsBattery() {
    super(); 
    initFields(); 
  }

}
