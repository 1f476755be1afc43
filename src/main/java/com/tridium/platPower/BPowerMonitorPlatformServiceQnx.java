/*
 * QNX implementation of the power monitor. It loads the native power library and opens its shared
 * handle, picks the battery class from the first line of the powerd batteryType device file, and
 * reads primary power through PowerdQnx.
 */
package com.tridium.platPower;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BPowerMonitorPlatformServiceQnx extends BPowerMonitorPlatformService
{
////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPowerMonitorPlatformServiceQnx.class);

////////////////////////////////////////////////////////////////
// BSystemPlatformService
////////////////////////////////////////////////////////////////
  
  public boolean isValidPlatform()
  {
    return false;
  }

////////////////////////////////////////////////////////////////
// Overrides
////////////////////////////////////////////////////////////////

  protected void loadLibraries()
  {    
    // open() also loads the library, and it opens the native handle only once.
    log.trace("Loading libPower.so...");
    PowerdQnx.loadLibraries();
    PowerdQnx.open();
  }
  
  public BBattery getBatteryInstance()
  {
    // The base directory comes from the platPower.dev system property, which defaults to /dev, so
    // the usual path is /dev/powerd/batteryType.
    File f = new File(System.getProperty("platPower.dev", "/dev") + "/powerd/batteryType");
    if (f.exists())
    {
      BufferedReader r = null;
      try
      {
        r = new BufferedReader(new FileReader(f));
        String batteryType = r.readLine();
        if (batteryType == null)
          throw new NullPointerException("/dev/powerd/batteryType was empty");
        
        // Only the trimmed first line counts; an exact "NiMH" gives the NiMH battery, and any
        // other text gives the SLA battery.
        if (batteryType.trim().equals("NiMH"))
          return new BNpm2NimhBattery();
        else
          return new BJaceSlaBattery();
      }
      catch(Exception e)
      {
        // An empty or unreadable file falls through to the SLA battery below.
        e.printStackTrace();
      }
      finally
      {
        try { if (r != null) r.close(); } catch(IOException ex) {}
      }
    }
    return new BJaceSlaBattery();
  }
  
  public boolean isPrimaryPresent()
  {
    // Uses the handle opened in loadLibraries().
    return PowerdQnx.isPrimaryPresent();
  }
  
}
