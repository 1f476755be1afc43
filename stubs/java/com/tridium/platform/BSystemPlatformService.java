/*
 * Stand-in for the host framework (see README): the platform's own service. It saves the
 * properties of every platform service of the station, and a reboot stops the station.
 */
package com.tridium.platform;

import javax.baja.log.Log;
import javax.baja.sys.BComponent;
import javax.baja.sys.BStation;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BSystemPlatformService
  extends BPlatformService
{
  public static final Type TYPE = Sys.loadType(BSystemPlatformService.class);

  public void savePlatformServiceProperties()
  {
    BComponent station = getParent();
    if (station == null) return;
    for (BComponent service : station.getChildComponents())
    {
      if (service instanceof BPlatformService && service != this) ((BPlatformService)service).savePlatformServiceProperties();
    }
    super.savePlatformServiceProperties();
  }

  public void reboot()
  {
    log.message("Rebooting the platform");
    if (getParent() instanceof BStation) ((BStation)getParent()).stop();
  }

  private static final Log log = Log.getLog("platform");
}
