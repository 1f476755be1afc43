package com.tridium.platPower;

import com.tridium.platform.BSystemPlatformService;
import com.tridium.platform.qnx.BSystemPlatformServiceQnxLegacy;

import javax.baja.data.BIDataValue;
import javax.baja.log.Log;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.Flags;
import javax.baja.sys.BRelTime;
import javax.baja.sys.ServiceNotFoundException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Abstract base from which battery implementations are derived.
 * 
 */
public abstract class BBattery
  extends BComponent
{
  // Convenience definitions
  public static Log log = Log.getLog("power");

  /**
   * Test if battery condition is good.
   * 
   * @return true if battery is good
   */
  public abstract boolean isBatteryGood();

  /**
   * Returns the last battery test time.
   * 
   * @return the time of the last battery test, or null if no battery test
   *         has ever been performed.
   */
  public abstract BAbsTime getTestTime();

  /**
   * Allow to do battery specific modifications to the shutdown delay.
   * A single battery based controller may limit the delay up to 1 minute.
   * 
   * @param shutdownDelay new shutdown delay value.
   * @return the corrected shutdown delay value.
   */
  public abstract BRelTime validateShutdownDelay(BRelTime shutdownDelay);

  /**
   * Refresh any state information from the system.
   */
  public abstract void refresh();

  ////////////////////////////////////////////////////////////////
  // Action: getShutdownDelayFacets
  ////////////////////////////////////////////////////////////////
  
  // hidden action
  public static final Action getShutdownDelayFacets = newAction(Flags.HIDDEN, null);
  
  /**
   * Return facets for shutdown delay.
   * See doGetShutdownDelayFacets().
   *
   * @return the facets for shutdown delay.
   */
  public BFacets getShutdownDelayFacets()
  {
    // Runs through the action mechanism, which calls doGetShutdownDelayFacets(), so a subclass
    // override of the do- method is what callers actually receive.
    return (BFacets)invoke(getShutdownDelayFacets, null, null);
  }
  
  /**
   * Subclasses should override this to return for shutdown delay
   * valid range.
   *
   * @return the facets for shutdown delay.
   */
  public BFacets doGetShutdownDelayFacets()
  {
    // The base facets set a minimum of zero and no maximum. A subclass that clamps the delay
    // should also override this so the editor's range matches the clamp.
    return shutdownDelayFacets;
  }
  
////////////////////////////////////////////////////////////////
// Component
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBattery.class);

  /**
   * Must run before any native call that needs the library. Among these classes only
   * BJaceSlaBattery calls it, and it does so before opening the native interface.
   */
  protected void loadLibraries()
  { 
    log.trace("Loading libPower.so...");
    System.loadLibrary("power"); 
  }

  /**
   * Reports true for any platform service other than the QNX legacy one, and also when no platform
   * service is registered. Only the legacy service can report that no battery is present.
   */
  protected boolean isBatteryPresent()
  {
    try {
      BSystemPlatformService pf = (BSystemPlatformService)Sys.getService(BSystemPlatformService.TYPE);
      
      if (!(pf instanceof BSystemPlatformServiceQnxLegacy))
      {
        return true;
      }

      BSystemPlatformServiceQnxLegacy slf = (BSystemPlatformServiceQnxLegacy)pf;
      // The legacy service's properties have to be loaded before the presence flag can be read.
      slf.checkPropertiesLoaded();

      if (slf.getIsBatteryPresent())
      {
        return true;
      }
    } catch(ServiceNotFoundException se) {
      // the service may not be declared
      return true;
    }
    // Reached only when the legacy service says there is no battery.
    return false;
  }

////////////////////////////////////////////////////////////////
// Static Data
////////////////////////////////////////////////////////////////

  private static final BFacets shutdownDelayFacets =
    BFacets.make(new String[] { 
      "showSeconds",
      "min" 
    }, new BIDataValue[] {
      BBoolean.TRUE,
      BRelTime.makeMinutes(0)
    });
}
