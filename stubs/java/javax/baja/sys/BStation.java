/*
 * Stand-in for the host framework (see README): a station holding named services. Starting it
 * starts every component of its tree, then tells each platform service that the station started.
 */
package javax.baja.sys;

import com.tridium.platform.BPlatformService;

import java.util.ArrayList;
import java.util.List;

import javax.baja.log.Log;

public class BStation
  extends BComponent
{
  public void add(String name, BComponent service)
  {
    adopt(name, service);
    services.add(service);
  }

  public BComponent[] getChildComponents() { return services.toArray(new BComponent[0]); }

  public void start()
  {
    synchronized (Clock.lock)
    {
      Sys.station = this;
      log.message("Station starting");
      super.start();
      for (BComponent service : services)
      {
        if (service instanceof BPlatformService) ((BPlatformService)service).doStationStarted(this);
      }
    }
  }

  public void stop()
  {
    synchronized (Clock.lock)
    {
      if (!isRunning()) return;
      for (BComponent service : services)
      {
        try
        {
          if (service instanceof BPlatformService) ((BPlatformService)service).serviceStopped();
        }
        catch (Exception e)
        {
          log.error("cannot stop " + service.getName(), e);
        }
      }
      super.stop();
      log.message("Station stopped");
    }
  }

  private final List<BComponent> services = new ArrayList<>();
  private static final Log log = Log.getLog("sys");
}
