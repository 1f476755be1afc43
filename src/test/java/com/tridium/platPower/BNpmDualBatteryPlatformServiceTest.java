/*
 * Checks the NPM dual battery service in a running station. It covers the shutdown delay chosen at
 * start from SLA presence and the data recovery service, the loss and restore alarms, and the
 * cancelling of the pending reboot. It also checks the reboot on an empty NiMH battery, the rule
 * that both batteries must be good at loss, and polling of the SLA battery. Device files persist
 * across the stations of one test, because clearDevice runs only before each test.
 */
package com.tridium.platPower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tridium.platform.alarm.BPlatformServiceAlarmRecord;

import java.util.List;

import javax.baja.dataRecovery.BDataRecoveryService;
import javax.baja.dataRecovery.BDataRecoveryStatus;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BStation;

import org.junit.Test;

public class BNpmDualBatteryPlatformServiceTest
  extends StationTestSupport
{
  @Test
  public void startCutsTheDelayUnlessAnSlaBatteryOrDataRecoveryIsThere() throws Exception
  {
    BNpmDualBatteryPlatformService service = start(new BNpmDualBatteryPlatformService());
    // With no SLA battery and no running data recovery, the delay is cut to 1 minute and saved as
    // the text 1min; an SLA battery or a running recovery service keeps 10 minutes.
    assertEquals(BRelTime.makeMinutes(1), service.getShutdownDelay());
    assertEquals("1min", service.getSavedProperties().get("shutdownDelay"));
    station.stop();

    service = new BNpmDualBatteryPlatformService();
    service.setSlaBatteryPresent(true);
    assertEquals(BRelTime.makeMinutes(10), start(service).getShutdownDelay());
    station.stop();

    BDataRecoveryService recovery = new BDataRecoveryService();
    recovery.setDataRecoveryStatus(BDataRecoveryStatus.running);
    assertEquals(BRelTime.makeMinutes(10), start(new BNpmDualBatteryPlatformService(), recovery).getShutdownDelay());
    station.stop();

    // With no system platform service the delay is cut all the same, and monitoring starts.
    BNpmDualBatteryPlatformService alone = new BNpmDualBatteryPlatformService();
    station = new BStation();
    station.add("PowerService", alone);
    station.start();
    assertEquals(BRelTime.makeMinutes(1), alone.getShutdownDelay());
    // No timer is called here: the loss must be picked up by the service's own periodic check
    // within the 4-second limit of waitFor.
    device("primaryPresent", 0);
    waitFor("the primary power check runs", () -> !alone.getPrimaryPowerPresent());
  }

  @Test
  public void lossAndRestoreRaisePowerAlarmsAndCancelTheShutdown() throws Exception
  {
    BNpmDualBatteryPlatformService service = start(new BNpmDualBatteryPlatformService());
    service.setShutdownDelay(BRelTime.makeSeconds(1));
    device("primaryPresent", 0);
    service.primaryTimerExpired();
    device("primaryPresent", 1);
    service.primaryTimerExpired();

    List<BPlatformServiceAlarmRecord> power = alarms("primaryPower");
    assertEquals("Primary power lost", power.get(0).getText());
    assertEquals("Primary power restored", power.get(1).getText());
    // Sleeping 1.5 s exceeds the 1 s delay, so a running station proves the restore cancelled the
    // reboot; the next loss, left unrestored, stops the station once the delay has passed.
    Thread.sleep(1500);
    assertTrue(station.isRunning());

    device("primaryPresent", 0);
    service.primaryTimerExpired();
    waitFor("reboot after the delay", () -> !station.isRunning());
  }

  @Test
  public void flatNimhBatteryRebootsBeforeTheDelay() throws Exception
  {
    BNpmDualBatteryPlatformService service = start(new BNpmDualBatteryPlatformService());
    device("primaryPresent", 0);
    service.primaryTimerExpired();
    // After the loss, writing 0 to the charge stops the station well before the 1-minute default
    // delay, as the 4-second limit of waitFor confirms.
    device("batteryCharge", 0);
    waitFor("reboot on an empty battery", () -> !station.isRunning());
  }

  @Test
  public void withAnSlaBatteryBothMustBeGoodAtLoss() throws Exception
  {
    // battery2Good is bad from the outset, but without SLA presence it is ignored at loss and the
    // station keeps running; with presence set, the same file makes the loss stop the station at
    // once.
    device("battery2Good", 0);
    BNpmDualBatteryPlatformService service = start(new BNpmDualBatteryPlatformService());
    device("primaryPresent", 0);
    service.primaryTimerExpired();
    assertTrue("the SLA battery counts only when present", station.isRunning());
    station.stop();

    // The files carry over to the second station, so primary power is marked present again before
    // it starts, and the later write counts as a fresh loss.
    device("primaryPresent", 1);
    service = new BNpmDualBatteryPlatformService();
    service.setSlaBatteryPresent(true);
    start(service);
    device("primaryPresent", 0);
    service.primaryTimerExpired();
    assertFalse(station.isRunning());
  }

  @Test
  public void pollTestsTheSlaBatteryOnlyWhenPresent() throws Exception
  {
    BNpmDualBatteryPlatformService service = start(new BNpmDualBatteryPlatformService());
    device("battery2Good", 0);
    // The SLA test time comes from battery2TestTime, where 5000 becomes the millisecond value of
    // the last test. The poll while the SLA battery is absent leaves it reported good.
    device("battery2TestTime", 5000);
    service.pollTimerExpired();
    assertTrue(service.getSlaBatteryGood());

    service.setSlaBatteryPresent(true);
    service.pollTimerExpired();
    assertFalse(service.getSlaBatteryGood());
    assertEquals(5000L, service.getSlaBatteryTimeOfLastTest().getMillis());
    assertEquals("SLA battery test failed", alarms("slaBattery").get(0).getText());
  }
}
