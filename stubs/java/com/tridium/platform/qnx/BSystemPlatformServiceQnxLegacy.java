/*
 * Stand-in for the host framework (see README): the system platform service of a legacy QNX
 * platform, which can report that the unit has no battery.
 */
package com.tridium.platform.qnx;

import com.tridium.platform.BSystemPlatformService;

import javax.baja.sys.Property;

public class BSystemPlatformServiceQnxLegacy
  extends BSystemPlatformService
{
  public static final Property isBatteryPresent = newProperty(0, true, null);

  public boolean getIsBatteryPresent() { return getBoolean(isBatteryPresent); }

  public void setIsBatteryPresent(boolean v) { setBoolean(isBatteryPresent, v, null); }

  /**
   * The properties live in memory here, so they are always loaded.
   */
  public void checkPropertiesLoaded() {}
}
