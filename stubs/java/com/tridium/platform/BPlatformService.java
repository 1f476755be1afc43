/*
 * Stand-in for the host framework (see README): a service of the platform the station runs on.
 * Saving its properties keeps a copy of the persisted ones (not transient, not components) and
 * logs them.
 */
package com.tridium.platform;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.baja.log.Log;
import javax.baja.sys.BComponent;
import javax.baja.sys.BStation;
import javax.baja.sys.BValue;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;

public abstract class BPlatformService
  extends BComponent
{
  public void setPlatformServiceDescription(String description) {}

  /**
   * Called on each platform service once every component of the station has started.
   */
  public void doStationStarted(BStation station) {}

  /**
   * Called on each platform service when the station stops.
   */
  public void serviceStopped() throws Exception {}

  public void savePlatformServiceProperties()
  {
    Map<String, String> saved = new LinkedHashMap<>();
    for (Property p : getProperties())
    {
      BValue v = get(p);
      if ((p.getFlags() & Flags.TRANSIENT) == 0 && !(v instanceof BComponent)) saved.put(p.getName(), String.valueOf(v));
    }
    savedProperties = saved;
    log.message("Saved " + getName() + " " + saved);
  }

  /**
   * The property values as last saved, by name.
   */
  public Map<String, String> getSavedProperties() { return savedProperties; }

  private volatile Map<String, String> savedProperties = new LinkedHashMap<>();
  private static final Log log = Log.getLog("platform");
}
