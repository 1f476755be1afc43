/*
 * Checks the view of the NPM dual battery service. It covers its field lines and fault texts,
 * saving the SLA presence box and a delay, and following both batteries after a poll. The range
 * shown for the delay depends on SLA presence when the view loads.
 */
package com.tridium.platPower.ui;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tridium.platPower.BNpmDualBatteryPlatformService;
import com.tridium.workbench.fieldeditors.BRelTimeFE;

import javax.baja.sys.BRelTime;
import javax.baja.ui.BCheckBox;
import javax.baja.workbench.view.BWbComponentView;

import org.junit.Test;

public class BNpmDualBatteryPlatformServicePluginTest
  extends ViewTestSupport
{
  @Test
  public void viewShowsBatteriesSavesSlaPresentAndDelayInRangeAndFollowsBothBatteries() throws Exception
  {
    BNpmDualBatteryPlatformService service = start(new BNpmDualBatteryPlatformService());
    BWbComponentView view = view(service);
    String text = view.toText();
    assertThat(text, containsString("  Primary Power Present: Present\n"));
    assertThat(text, containsString("  Shutdown Delay: 1min {showSeconds=true, min=0min, max=1min}\n"));
    assertThat(text, containsString("toFaultText=%lexicon(platPower:primaryPowerLost)%"));
    assertThat(text, containsString("  NiMH Battery:\n    Idle [batteryFull.png]\n"));
    assertThat(text, containsString("  NiMH Battery Good: Good\n"));
    assertThat(text, containsString("  NiMH Battery Time Of Last Test: " + service.getNimhBatteryTimeOfLastTest() + "\n"));
    assertThat(text, containsString("toFaultText=%lexicon(platPower:nimhBatteryTestFail)%"));
    assertThat(text, containsString("  SLA Battery Present: [ ]\n"));
    assertThat(text, containsString("  SLA Battery Good: Good\n"));
    assertThat(text, containsString("toFaultText=%lexicon(platPower:slaBatteryTestFail)%"));

    toggle(find(view, BCheckBox.class).get(0));
    assertTrue(view.isModified());
    // 5 minutes is above the 1-minute max shown at load, so after the save the delay is 1 minute,
    // even though SLA presence is saved true in the same save.
    find(view, BRelTimeFE.class).get(0).setRelTime(BRelTime.makeMinutes(5));
    view.saveValue(null);
    assertTrue(service.getSlaBatteryPresent());
    assertEquals(BRelTime.makeMinutes(1), service.getShutdownDelay());
    assertEquals("true", service.getSavedProperties().get("slaBatteryPresent"));

    // Once SLA presence is saved, the poll tests the SLA battery, so battery2Good 0 shows Bad; the
    // NiMH line follows state 5 with 300 s as Charging with 5min remaining.
    device("battery2Good", 0);
    device("batteryState", 5);
    device("batteryChargeTime", 300);
    service.pollTimerExpired();
    assertThat(view.toText(), containsString("  SLA Battery Good: Bad\n"));
    assertThat(view.toText(), containsString("  NiMH Battery:\n    Charging [batteryCharging.png]: 5min remaining\n"));
  }

  @Test
  public void slaPresentGivesDelayTheSlaBatteryRange() throws Exception
  {
    BNpmDualBatteryPlatformService service = new BNpmDualBatteryPlatformService();
    service.setSlaBatteryPresent(true);
    start(service);
    BWbComponentView view = view(service);
    assertThat(view.toText(), containsString("  Shutdown Delay: 10min {showSeconds=true, min=0min}\n"));
    // A delay set directly on the service reaches the open view without reloading, and with SLA
    // present no max applies to it.
    service.setShutdownDelay(BRelTime.makeMinutes(5));
    assertThat(view.toText(), containsString("  Shutdown Delay: 5min {showSeconds=true, min=0min}\n"));
  }
}
