/*
 * Exercises the Javelina power service in a station built by StationTestSupport. Each test sets
 * the hardware inputs with device(), then either calls the poll and primary timers directly or
 * waits for the service's own clock. It then checks the records caught by the support's listener,
 * which alarms(type) filters by alarm type. The tests cover UPS power and UPS battery alarms, the
 * display command file, the reboot on loss with a bad battery, and the service's own listener
 * registry, which only notifies listeners until they are removed.
 */
package com.tridium.platPower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tridium.platform.alarm.BPlatformServiceAlarmRecord;
import com.tridium.platform.alarm.PlatformServiceAlarmListener;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.baja.sys.BRelTime;

import org.junit.Test;

public class BJavelinaBatteryPlatformServiceTest
  extends StationTestSupport
{
  @Test
  public void upsPowerChangesRaiseUpsPowerAlarms() throws Exception
  {
    BJavelinaBatteryPlatformService service = new BJavelinaBatteryPlatformService();
    service.setUpsPresent(true);
    start(service);
    assertTrue(service.getUpsAcPowerPresent());

    // The service's own periodic check must notice the UPS power loss, so the test waits with
    // waitFor instead of calling a timer; the restore is then driven by primaryTimerExpired so
    // that the third record is certain to exist when read.
    device("upsPowerPresent", 0);
    waitFor("the clock reads the UPS AC power", () -> !service.getUpsAcPowerPresent());
    device("upsPowerPresent", 1);
    service.primaryTimerExpired();

    List<BPlatformServiceAlarmRecord> ups = alarms("upsPower");
    // There are three records because one upsPower record already exists before the loss written
    // above; index 1 is the loss and index 2 the restore.
    assertEquals(3, ups.size());
    assertTrue(ups.get(1).isToFault());
    assertEquals("UPS primary power lost", ups.get(1).getText());
    assertFalse(ups.get(2).isToFault());
    assertEquals("UPS primary power restored", ups.get(2).getText());
  }

  @Test
  public void displayCommandIsWrittenAtStartAndOnChange() throws Exception
  {
    File uicmd = new File(DEV, "uicmd");
    BJavelinaBatteryPlatformService service = new BJavelinaBatteryPlatformService();
    service.setSlaBatteryPresent(true);
    service.setUseDisplayWithSlaBattery(true);
    start(service);
    // clearDevice deletes uicmd before each test, so the file holds only this service's commands;
    // the second assert shows the FALSE command is appended directly after TRUE, with no
    // separator, rather than replacing it.
    assertEquals("DISPLAY USEBATTERY TRUE", Files.readString(uicmd.toPath()));

    service.setSlaBatteryPresent(false);
    assertEquals("DISPLAY USEBATTERY TRUEDISPLAY USEBATTERY FALSE", Files.readString(uicmd.toPath()));
  }

  @Test
  public void pollTestsTheUpsBatteryWhenPresent() throws Exception
  {
    BJavelinaBatteryPlatformService service = start(new BJavelinaBatteryPlatformService());
    // UPS presence is switched on after start, and the first poll with a bad UPS battery raises no
    // upsBattery alarm; only the poll after the file turns good records "UPS battery test passed",
    // with a test time no earlier than before.
    device("upsBatteryGood", 0);
    service.setUpsPresent(true);
    service.pollTimerExpired();
    assertTrue(alarms("upsBattery").isEmpty());

    device("upsBatteryGood", 1);
    long before = System.currentTimeMillis();
    service.pollTimerExpired();
    assertTrue(service.getUpsBatteryGood());
    assertTrue(service.getUpsBatteryTimeOfLastTest().getMillis() >= before);
    assertEquals("UPS battery test passed", alarms("upsBattery").get(0).getText());
  }

  @Test
  public void lossWithABadBatteryRebootsAtOnceAndRestoreCancelsTheShutdown() throws Exception
  {
    BJavelinaBatteryPlatformService service = start(new BJavelinaBatteryPlatformService());
    // A one-second delay followed by the 1.5 s sleep shows that the restore cancelled the pending
    // shutdown, since otherwise the station would have stopped by then.
    service.setShutdownDelay(BRelTime.makeSeconds(1));
    device("primaryPresent", 0);
    service.primaryTimerExpired();
    device("primaryPresent", 1);
    service.primaryTimerExpired();
    assertEquals("Primary power restored", alarms("primaryPower").get(1).getText());
    Thread.sleep(1500);
    assertTrue(station.isRunning());

    // With batteryGood at 0 when the loss is seen, the station stops inside primaryTimerExpired
    // itself, without waiting for the delay.
    device("batteryGood", 0);
    device("primaryPresent", 0);
    service.primaryTimerExpired();
    assertFalse(station.isRunning());
  }

  @Test
  public void listenerHearsEveryAlarmOfTheServiceUntilRemoved() throws Exception
  {
    BJavelinaBatteryPlatformService service = new BJavelinaBatteryPlatformService();
    service.setSlaBatteryPresent(true);
    service.setUpsPresent(true);
    start(service);
    List<BPlatformServiceAlarmRecord> heard = new ArrayList<>();
    PlatformServiceAlarmListener listener = heard::add;
    service.addPlatformServiceAlarmListener(listener);

    // Zeroing these four files makes the NiMH, SLA, UPS battery and UPS power checks fail under
    // the poll and primary timers; both battery files are set good again before the loss is read,
    // because a bad battery at loss would stop the station at once.
    for (String file : new String[] { "batteryGood", "battery2Good", "upsBatteryGood", "upsPowerPresent" }) device(file, 0);
    service.pollTimerExpired();
    service.primaryTimerExpired();
    device("primaryPresent", 0);
    device("batteryGood", 1);
    device("battery2Good", 1);
    service.primaryTimerExpired();

    Set<String> types = new HashSet<>();
    for (BPlatformServiceAlarmRecord r : heard) types.add(r.getAlarmType());
    assertEquals(Set.of("nimhBattery", "slaBattery", "upsBattery", "upsPower", "primaryPower"), types);

    // After removal, the restore still reaches the support's listener, which now holds two
    // primaryPower records, but it no longer reaches heard.
    service.removePlatformServiceAlarmListener(listener);
    heard.clear();
    device("primaryPresent", 1);
    service.primaryTimerExpired();
    assertTrue(heard.isEmpty());
    assertEquals(2, alarms("primaryPower").size());

    // Both firePlatformServiceAlarmEvent and ackAlarm are expected to throw IllegalStateException
    // when called on the service with a record; reaching the AssertionError means the call
    // returned normally.
    try
    {
      service.firePlatformServiceAlarmEvent(alarms.get(0));
      throw new AssertionError("fired on the service");
    }
    catch (IllegalStateException e) {}
    try
    {
      service.ackAlarm(alarms.get(0));
      throw new AssertionError("acked on the service");
    }
    catch (IllegalStateException e) {}
  }
}
