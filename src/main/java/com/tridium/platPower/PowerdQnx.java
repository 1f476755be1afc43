/*
 * Static Java wrapper over the native "power" library. open() loads the library and stores one
 * process-wide handle from open0, and every query passes that handle to its native method. Callers
 * must open first; close() sets the handle back to -1 so a later open() gets a fresh handle.
 */
package com.tridium.platPower;

import javax.baja.sys.BRelTime;

/**
 * QNX power library.
 *
 */
public class PowerdQnx
{
  /**
   * Keeps System.loadLibrary to a single call per class load.
   */
  static boolean librariesLoaded     = false;
  
  public static void loadLibraries()
  {
    // force load the specific libraries for this platform
    if (!librariesLoaded) 
    {
      System.loadLibrary("power");
      librariesLoaded = true;
    }
  }

  public static void open()
  {
    loadLibraries();
    
    // A handle other than -1 means it is already open, so repeated calls reuse it.
    if (handle != -1) return;
    handle = open0();
  }
  
  public static void close()
  {
    close0(handle);
    // Resetting to -1 lets the next open() call open0 again.
    handle = -1;
  }
  
  public static boolean isPrimaryPresent()
  {
    return isPrimaryPresent0(handle);
  }
  
  public static boolean testBattery()
  {
    return testBattery0(handle);
  }
  
  public static boolean isBatteryGood()
  {
    return isBatteryGood0(handle);
  }
  
  public static long getBatteryTestTime()
  {
    return getBatteryTestTime0(handle);
  }
  
  public static int getBatteryCharge()
  {
    return getBatteryCharge0(handle);
  }
  
  public static boolean isBattery2Good()
  {
    return isBattery2Good0(handle);
  }
  
  public static long getBattery2TestTime()
  {
    return getBattery2TestTime0(handle);
  }
  
  public static BBatteryState getBatteryState()
  {
    // Native codes 4, 5 and 6 map to discharging, charging and idle; every other code gives
    // unknown.
    switch(getBatteryState0(handle))
    {
      case 4: return BBatteryState.discharging;
      case 5: return BBatteryState.charging;
      case 6: return BBatteryState.idle;
    }
    
    return BBatteryState.unknown;
  }
  
  public static BRelTime getBatteryChargeTime()
  {
    // The native value is treated as a count of seconds.
    return BRelTime.makeSeconds(getBatteryChargeTime0(handle));
  }
  
  public static boolean isUpsPowerPresent()
  {
    return isUpsPowerPresent0(handle);
  }
  
  public static boolean isUpsBatteryGood()
  {
    return isUpsBatteryGood0(handle);
  }
  
  /////////////////////////////////////////////////////////////
  // Native Methods
  /////////////////////////////////////////////////////////////
  
  public static native int open0();

  public static native void close0(int handle);
  
  public static native boolean isPrimaryPresent0(int handle);
  
  public static native boolean testBattery0(int handle);
  
  public static native boolean isBatteryGood0(int handle);
  
  public static native long getBatteryTestTime0(int handle);
  
  public static native int getBatteryCharge0(int handle);
  
  public static native boolean isBattery2Good0(int handle);
  
  public static native long getBattery2TestTime0(int handle);
  
  public static native int getBatteryState0(int handle);
  
  public static native int getBatteryChargeTime0(int handle);
  
  public static native boolean isUpsPowerPresent0(int handle);
  
  public static native boolean isUpsBatteryGood0(int handle);
  
  /////////////////////////////////////////////////////////////
  // Attributes
  /////////////////////////////////////////////////////////////
  
  static int handle = -1;
  
}
