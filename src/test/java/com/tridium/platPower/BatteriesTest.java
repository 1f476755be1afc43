/*
 * Tests the battery objects apart from the services' alarms. It covers the JACE SLA battery's test
 * timer, the NiMH state and charge time read from device files, the NiMH shutdown-delay limit that
 * depends on the data recovery service, and the delay facets each battery offers.
 */
package com.tridium.platPower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.baja.dataRecovery.BDataRecoveryService;
import javax.baja.dataRecovery.BDataRecoveryStatus;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;

import org.junit.Test;

public class BatteriesTest
  extends StationTestSupport
{
  @Test
  public void jaceSlaBatteryTestsAtStartAndSkipsWithoutPrimaryPower() throws Exception
  {
    // Start already runs a test, so the test time is set. A timer expiry without primary power
    // leaves both the result and the time unchanged, while the next one on primary power records
    // the bad result with a new time.
    BJaceSlaBattery battery = (BJaceSlaBattery)start(new BPowerMonitorPlatformServiceQnx()).getBattery();
    BAbsTime started = battery.getTestTime();
    assertFalse(started.isNull());

    device("batteryGood", 0);
    device("primaryPresent", 0);
    // The 5 ms pause ensures any new test time would differ from started, so the equality below
    // really shows that the test was skipped.
    Thread.sleep(5);
    battery.batteryTestTimerExpired();
    assertTrue(battery.isBatteryGood());
    assertEquals(started, battery.getTestTime());

    device("primaryPresent", 1);
    battery.batteryTestTimerExpired();
    assertFalse(battery.isBatteryGood());
    assertNotEquals(started, battery.getTestTime());
  }

  @Test
  public void nimhBatteryRefreshesStateAndChargeTime() throws Exception
  {
    BNimhBattery battery = (BNimhBattery)start(new BNpmDualBatteryPlatformService()).getNimhBattery();
    // State codes map 6 to idle, 5 to charging and 4 to discharging, while 9 falls outside them
    // and reads as unknown; batteryChargeTime is in seconds, so 90 gives 90 s.
    int[] codes = { 6, 5, 4, 9 };
    BBatteryState[] states = { BBatteryState.idle, BBatteryState.charging, BBatteryState.discharging, BBatteryState.unknown };
    for (int i = 0; i < codes.length; i++)
    {
      device("batteryState", codes[i]);
      battery.refresh();
      assertEquals(states[i], battery.getState());
    }
    device("batteryChargeTime", 90);
    battery.refresh();
    assertEquals(BRelTime.makeSeconds(90), battery.getChargeTimeLeft());
  }

  @Test
  public void nimhDelayLimitIsTenMinutesOnlyWhileDataRecoveryRuns()
  {
    BDataRecoveryService recovery = new BDataRecoveryService();
    BNimhBattery battery = (BNimhBattery)start(new BNpmDualBatteryPlatformService(), recovery).getNimhBattery();
    BRelTime five = BRelTime.makeMinutes(5);
    // With recovery present but not running, the limit is 1 minute, so 5 minutes is cut to 1. A
    // running recovery raises the max to 10, so 11 minutes becomes 10. Disabling the service
    // brings the limit back to 1 even though its status is still running.
    assertEquals(BRelTime.makeMinutes(1), battery.validateShutdownDelay(five));
    assertEquals(BRelTime.makeMinutes(1), battery.getShutdownDelayFacets().get("max"));

    recovery.setDataRecoveryStatus(BDataRecoveryStatus.running);
    assertEquals(five, battery.validateShutdownDelay(five));
    assertEquals(BRelTime.makeMinutes(10), battery.validateShutdownDelay(BRelTime.makeMinutes(11)));
    assertEquals(BRelTime.makeMinutes(10), battery.getShutdownDelayFacets().get("max"));

    recovery.setEnabled(false);
    assertEquals(BRelTime.makeMinutes(1), battery.validateShutdownDelay(five));
    assertEquals(BRelTime.makeMinutes(1), battery.getShutdownDelayFacets().get("max"));
  }

  @Test
  public void shutdownDelayFacetsActionGivesEachBatteryItsRange()
  {
    BJavelinaBatteryPlatformService service = start(new BJavelinaBatteryPlatformService());
    for (BBattery battery : new BBattery[] { service.getSlaBattery(), service.getUpsBattery(), new BDefaultBattery() })
    {
      // The facets are fetched here through the action. The SLA, UPS and default batteries give
      // min 0 and no max, while a JACE SLA battery caps the delay at 15 minutes even without being
      // started.
      BFacets facets = (BFacets)battery.invoke(BBattery.getShutdownDelayFacets, null, null);
      assertEquals(BRelTime.makeMinutes(0), facets.get("min"));
      assertNull(facets.get("max"));
    }
    assertEquals(BRelTime.makeMinutes(15), new BJaceSlaBattery().getShutdownDelayFacets().get("max"));
  }
}
