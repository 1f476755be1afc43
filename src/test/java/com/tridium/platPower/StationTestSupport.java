package com.tridium.platPower;

import static org.junit.Assert.assertTrue;

import com.tridium.platform.BPlatformService;
import com.tridium.platform.BSystemPlatformService;
import com.tridium.platform.alarm.BIAlarmablePlatformService;
import com.tridium.platform.alarm.BPlatformServiceAlarmRecord;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.baja.sys.BComponent;
import javax.baja.sys.BStation;

import org.junit.After;
import org.junit.Before;

/**
 * A station as the host starts it: a system platform service, the power service under test and
 * any other services, with an alarm listener on the power service. The device stand-in reads the
 * files of POWERD_DIR, which each test starts empty: a healthy unit on primary power.
 */
public abstract class StationTestSupport
{
  protected static final File DEV = new File(System.getProperty("platPower.dev"));
  protected static final File POWERD = new File(System.getenv("POWERD_DIR"));

  protected BStation station;
  protected BSystemPlatformService system;
  protected final List<BPlatformServiceAlarmRecord> alarms = new CopyOnWriteArrayList<>();

  @Before
  public void clearDevice()
  {
    POWERD.mkdirs();
    for (File f : POWERD.listFiles()) f.delete();
    new File(DEV, "uicmd").delete();
  }

  @After
  public void stopStation()
  {
    if (station != null) station.stop();
  }

  protected static void device(String file, Object value) throws IOException
  {
    Files.writeString(new File(POWERD, file).toPath(), value + "\n");
  }

  protected <T extends BPlatformService> T start(T service, BComponent... others)
  {
    return start(new BSystemPlatformService(), service, others);
  }

  protected <T extends BPlatformService> T start(BSystemPlatformService system, T service, BComponent... others)
  {
    this.system = system;
    station = new BStation();
    station.add("SystemPlatformService", system);
    station.add("PowerService", service);
    for (BComponent other : others) station.add(other.getType().getTypeName(), other);
    ((BIAlarmablePlatformService)service).addPlatformServiceAlarmListener(alarms::add);
    station.start();
    return service;
  }

  /**
   * The records of that alarm type, in order.
   */
  protected List<BPlatformServiceAlarmRecord> alarms(String alarmType)
  {
    List<BPlatformServiceAlarmRecord> list = new CopyOnWriteArrayList<>();
    for (BPlatformServiceAlarmRecord r : alarms) if (r.getAlarmType().equals(alarmType)) list.add(r);
    return list;
  }

  protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException
  {
    long end = System.currentTimeMillis() + 4000;
    while (!condition.getAsBoolean() && System.currentTimeMillis() < end) Thread.sleep(20);
    assertTrue(what, condition.getAsBoolean());
  }
}
