/*
 * Checks the battery editor in the view opened on the QNX service with a NiMH battery. After each
 * poll it shows the state name with its icon, and a remaining time only while charging. Saving the
 * view must keep the service's battery object.
 */
package com.tridium.platPower.ui;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertSame;

import com.tridium.platPower.BBattery;
import com.tridium.platPower.BPowerMonitorPlatformServiceQnx;

import javax.baja.workbench.view.BWbComponentView;

import org.junit.Before;
import org.junit.Test;

public class BNimhBatteryPluginTest
  extends ViewTestSupport
{
  private BPowerMonitorPlatformServiceQnx service;
  private BWbComponentView view;

  @Before
  public void openViewOfNimhBattery() throws Exception
  {
    device("batteryType", "NiMH");
    service = start(new BPowerMonitorPlatformServiceQnx());
    view = view(service);
  }

  @Test
  public void editorFollowsChargingAndSavesBattery() throws Exception
  {
    assertThat(view.toText(), containsString("  Battery:\n    Idle [batteryFull.png]\n"));

    device("batteryState", 5);
    device("batteryChargeTime", 300);
    service.pollTimerExpired();
    assertThat(view.toText(), containsString("  Battery:\n    Charging [batteryCharging.png]: 5min remaining\n"));

    device("batteryState", 6);
    service.pollTimerExpired();
    assertThat(view.toText(), containsString("  Battery:\n    Idle [batteryFull.png]\n"));

    // assertSame checks identity, so the save must leave the existing battery component in place
    // rather than put a new one.
    BBattery battery = service.getBattery();
    view.saveValue(null);
    assertSame(battery, service.getBattery());
  }

  @Test
  public void dischargingAndUnknownHideRemainingTime() throws Exception
  {
    // Each case first polls state 5 so the next poll is a change. Code 4 and code 7, which lies
    // outside the named codes, both render with no remaining time.
    String[][] cases = { { "4", "Discharging [batteryDischarging.png]" }, { "7", "Unknown [batteryUnknown.png]" } };
    for (String[] c : cases)
    {
      device("batteryState", 5);
      service.pollTimerExpired();
      device("batteryState", c[0]);
      service.pollTimerExpired();
      assertThat(view.toText(), containsString("  Battery:\n    " + c[1] + "\n"));
    }
  }
}
