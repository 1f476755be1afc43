/*
 * The host's part, on the stand-ins in stubs/ (see README): starts a station holding a system
 * platform service and one power service, prints every alarm the service raises, opens the view
 * the module registers for the service and prints it, then runs until the platform reboots or the
 * process is stopped.
 *
 *   java ... example/PowerStation.java qnx|npm|javelina
 */
import com.tridium.platPower.BJavelinaBatteryPlatformService;
import com.tridium.platPower.BNpmDualBatteryPlatformService;
import com.tridium.platPower.BPowerMonitorPlatformServiceQnx;
import com.tridium.platform.BPlatformService;
import com.tridium.platform.BSystemPlatformService;
import com.tridium.platform.alarm.BIAlarmablePlatformService;

import javax.baja.sys.BStation;
import javax.baja.workbench.view.BWbComponentView;

public class PowerStation
{
  public static void main(String[] args) throws Exception
  {
    BPlatformService service;
    switch (args.length == 1 ? args[0] : "")
    {
      case "qnx": service = new BPowerMonitorPlatformServiceQnx(); break;
      case "npm": service = new BNpmDualBatteryPlatformService(); break;
      case "javelina": service = new BJavelinaBatteryPlatformService(); break;
      default:
        System.err.println("usage: PowerStation qnx|npm|javelina");
        System.exit(2);
        return;
    }

    BStation station = new BStation();
    station.add("SystemPlatformService", new BSystemPlatformService());
    station.add("PowerService", service);
    ((BIAlarmablePlatformService)service).addPlatformServiceAlarmListener(record -> System.out.println("ALARM " + record));
    Runtime.getRuntime().addShutdownHook(new Thread(station::stop));
    station.start();

    BWbComponentView view = BWbComponentView.makeFor(service);
    view.loadValue(service, null);
    System.out.println(view.toText());

    while (station.isRunning()) Thread.sleep(200);
  }
}
