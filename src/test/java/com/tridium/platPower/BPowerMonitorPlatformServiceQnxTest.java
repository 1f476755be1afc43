/*
 * Drives the QNX power monitor service in a station. At start the service picks a battery object
 * from the batteryType file and the legacy platform's battery flag, and the shutdown delay follows
 * from that battery. The tests check the powerState topic and the primaryPower alarms on loss and
 * restore, the immediate or delayed reboot, the battery alarms from polling, and the clamping of a
 * refused delay. Recorder is linked to the topic so each fired value is kept in a
 * CopyOnWriteArrayList that the test thread can read safely.
 */
package com.tridium.platPower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tridium.platform.alarm.BPlatformServiceAlarmRecord;
import com.tridium.platform.qnx.BSystemPlatformServiceQnxLegacy;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.baja.dataRecovery.BDataRecoveryService;
import javax.baja.dataRecovery.BDataRecoveryStatus;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BValue;

import org.junit.Test;

public class BPowerMonitorPlatformServiceQnxTest
  extends StationTestSupport
{
  /**
   * Records what a linked topic fires.
   */
  public static class Recorder
    extends BComponent
  {
    /**
     * The link made in the loss test invokes this action on each powerState firing, and Niagara
     * dispatches the invocation to doRecord with the fired value.
     */
    public static final Action record = newAction(0, null);
    public final List<BValue> values = new CopyOnWriteArrayList<>();
    public void doRecord(BValue value) { values.add(value); }
  }

  @Test
  public void startPicksJaceSlaBatteryAndWatchesPowerEverySecond() throws Exception
  {
    BPowerMonitorPlatformServiceQnx service = start(new BPowerMonitorPlatformServiceQnx());

    // With no batteryType file, start picks a BJaceSlaBattery and starts it, keeps a 10-minute
    // delay, and runs a battery test that raises "Battery test passed".
    assertTrue(service.getBattery() instanceof BJaceSlaBattery);
    assertTrue(service.getBattery().isRunning());
    assertEquals(BRelTime.makeMinutes(10), service.getShutdownDelay());
    assertTrue(service.getBatteryGood());
    assertEquals("Battery test passed", alarms("battery").get(0).getText());

    device("primaryPresent", 0);
    waitFor("the clock reads primary power", () -> !service.getPrimaryPowerPresent());
  }

  @Test
  public void nimhBatteryCutsTheDelayToOneMinuteUnlessDataRecoveryRuns() throws Exception
  {
    // Spaces around the type are expected to be ignored, so " NiMH " still selects
    // BNpm2NimhBattery and its 1-minute limit.
    device("batteryType", " NiMH ");
    BPowerMonitorPlatformServiceQnx service = start(new BPowerMonitorPlatformServiceQnx());
    assertTrue(service.getBattery() instanceof BNpm2NimhBattery);
    assertEquals(BRelTime.makeMinutes(1), service.getShutdownDelay());
    assertEquals("1min", service.getSavedProperties().get("shutdownDelay"));
    station.stop();

    BDataRecoveryService recovery = new BDataRecoveryService();
    recovery.setDataRecoveryStatus(BDataRecoveryStatus.running);
    service = start(new BPowerMonitorPlatformServiceQnx(), recovery);
    assertEquals(BRelTime.makeMinutes(10), service.getShutdownDelay());
  }

  @Test
  public void legacyPlatformWithoutBatteryIsNotWatched() throws Exception
  {
    // A legacy platform reporting no battery gets BDefaultBattery and no watching: a loss written
    // to the device is still unseen after 1.5 s, and no alarm of any type is recorded.
    BSystemPlatformServiceQnxLegacy legacy = new BSystemPlatformServiceQnxLegacy();
    legacy.setIsBatteryPresent(false);
    BPowerMonitorPlatformServiceQnx service = start(legacy, new BPowerMonitorPlatformServiceQnx());

    device("primaryPresent", 0);
    Thread.sleep(1500);
    assertTrue(service.getBattery() instanceof BDefaultBattery);
    assertTrue(service.getPrimaryPowerPresent());
    assertTrue(alarms.isEmpty());
  }

  @Test
  public void lossRebootsAfterTheDelayUnlessPowerIsRestored() throws Exception
  {
    BPowerMonitorPlatformServiceQnx service = start(new BPowerMonitorPlatformServiceQnx());
    Recorder recorder = new Recorder();
    // Values arrive in order: lost at index 0 after the loss, then restored at index 1.
    recorder.linkTo(null, service, BPowerMonitorPlatformService.powerState, Recorder.record);
    service.setShutdownDelay(BRelTime.makeSeconds(1));

    device("primaryPresent", 0);
    service.primaryTimerExpired();
    assertEquals(BPowerState.lost, recorder.values.get(0));
    BPlatformServiceAlarmRecord fault = alarms("primaryPower").get(0);
    assertTrue(fault.isToFault());
    assertEquals("Primary power lost", fault.getText());
    // The alarm source is the name under which start adds the service to the station.
    assertEquals("PowerService", fault.getSource());

    device("primaryPresent", 1);
    service.primaryTimerExpired();
    assertEquals(BPowerState.restored, recorder.values.get(1));
    BPlatformServiceAlarmRecord normal = alarms("primaryPower").get(1);
    assertFalse(normal.isToFault());
    assertEquals("Primary power restored", normal.getText());
    Thread.sleep(1500);
    assertTrue(station.isRunning());

    // Right after the second loss the station is still running; the reboot only comes once the 1 s
    // delay has passed.
    device("primaryPresent", 0);
    service.primaryTimerExpired();
    assertTrue(station.isRunning());
    waitFor("reboot after the delay", () -> !station.isRunning());
  }

  @Test
  public void badBatteryAtLossRebootsAtOnce() throws Exception
  {
    BPowerMonitorPlatformServiceQnx service = start(new BPowerMonitorPlatformServiceQnx());
    // The battery timer is run by hand while primary power is present, so the bad result is
    // recorded; the later loss then stops the station at once, and the empty list shows no
    // primaryPower alarm is raised on that path.
    device("batteryGood", 0);
    ((BJaceSlaBattery)service.getBattery()).batteryTestTimerExpired();

    device("primaryPresent", 0);
    service.primaryTimerExpired();
    assertFalse(station.isRunning());
    assertTrue(alarms("primaryPower").isEmpty());
  }

  @Test
  public void flatNimhBatteryRebootsBeforeTheDelay() throws Exception
  {
    // Charge starts full, so 1.5 s after the loss the station is still running; writing 0 to
    // batteryCharge then stops it within the limit of waitFor.
    device("batteryType", "NiMH");
    BPowerMonitorPlatformServiceQnx service = start(new BPowerMonitorPlatformServiceQnx());
    device("primaryPresent", 0);
    service.primaryTimerExpired();
    Thread.sleep(1500);
    assertTrue("charge 100 % keeps it running", station.isRunning());

    device("batteryCharge", 0);
    waitFor("reboot on an empty battery", () -> !station.isRunning());
  }

  @Test
  public void pollRaisesBatteryAlarmsOnChangeWhileOnPrimaryPower() throws Exception
  {
    BPowerMonitorPlatformServiceQnx service = start(new BPowerMonitorPlatformServiceQnx());
    BJaceSlaBattery battery = (BJaceSlaBattery)service.getBattery();
    device("batteryGood", 0);
    // The failed test followed by two polls gives only two battery records, the pass from start
    // and one fault, so an unchanged result raises no repeat.
    battery.batteryTestTimerExpired();
    service.pollTimerExpired();
    service.pollTimerExpired();

    assertFalse(service.getBatteryGood());
    assertEquals(battery.getTestTime(), service.getTimeOfLastTest());
    List<BPlatformServiceAlarmRecord> records = alarms("battery");
    assertEquals(2, records.size());
    assertTrue(records.get(1).isToFault());
    assertEquals("Battery test failed", records.get(1).getText());

    // The good test runs while primary power is still present, but the poll during the loss does
    // not take its result over; only the poll after restore copies it and raises the to-normal
    // record at index 2.
    device("batteryGood", 1);
    battery.batteryTestTimerExpired();
    device("primaryPresent", 0);
    service.primaryTimerExpired();
    service.pollTimerExpired();
    assertFalse("no test on battery power", service.getBatteryGood());

    device("primaryPresent", 1);
    service.primaryTimerExpired();
    service.pollTimerExpired();
    assertTrue(service.getBatteryGood());
    assertFalse(alarms("battery").get(2).isToFault());
  }

  @Test
  public void refusedDelayIsReplacedByTheLimitAndSaved()
  {
    BPowerMonitorPlatformServiceQnx service = start(new BPowerMonitorPlatformServiceQnx());
    // 20 minutes exceeds the 15-minute maximum of the JACE SLA battery, so the service stores that
    // limit instead and saves it as 15min.
    service.setShutdownDelay(BRelTime.makeMinutes(20));

    assertEquals(BRelTime.makeMinutes(15), service.getShutdownDelay());
    assertEquals("15min", service.getSavedProperties().get("shutdownDelay"));
  }
}
