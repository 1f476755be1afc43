/*
 * Checks the view opened on the Javelina service. Each field renders as a label and value line
 * indented two spaces, so the asserts match whole lines, including the delay facets and each
 * alarm's fault text. The tests then save the two presence check boxes and a delay from the view.
 * They also check that the open view follows values the service changes later without being
 * reloaded.
 */
package com.tridium.platPower.ui;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tridium.platPower.BJavelinaBatteryPlatformService;
import com.tridium.workbench.fieldeditors.BRelTimeFE;

import java.util.List;

import javax.baja.sys.BRelTime;
import javax.baja.ui.BCheckBox;
import javax.baja.workbench.view.BWbComponentView;

import org.junit.Test;

public class BJavelinaBatteryPlatformServicePluginTest
  extends ViewTestSupport
{
  @Test
  public void viewShowsUpsSavesPresenceAndFollowsUpsPower() throws Exception
  {
    BJavelinaBatteryPlatformService service = start(new BJavelinaBatteryPlatformService());
    BWbComponentView view = view(service);
    String text = view.toText();
    assertThat(text, containsString("  Primary Power Present: Present\n"));
    // Without an SLA battery, the delay carries a 1-minute max; the second test shows the max gone
    // once SLA is present. The UPS battery reads Bad here while no UPS is present.
    assertThat(text, containsString("  Shutdown Delay: 1min {showSeconds=true, min=0min, max=1min}\n"));
    assertThat(text, containsString("toFaultText=%lexicon(platPower:primaryPowerLost)%"));
    assertThat(text, containsString("  NiMH Battery:\n    Idle [batteryFull.png]\n"));
    assertThat(text, containsString("  NiMH Battery Good: Good\n"));
    assertThat(text, containsString("toFaultText=%lexicon(platPower:nimhBatteryTestFail)%"));
    assertThat(text, containsString("  SLA Battery Present: [ ]\n"));
    assertThat(text, containsString("toFaultText=%lexicon(platPower:slaBatteryTestFail)%"));
    assertThat(text, containsString("  UPS Present: [ ]\n"));
    assertThat(text, containsString("  UPS AC Power Present: Not present\n"));
    assertThat(text, containsString("toFaultText=%lexicon(platPower:upsPrimaryPowerLost)%"));
    assertThat(text, containsString("  UPS Battery Good: Bad\n"));
    assertThat(text, containsString("  UPS Battery Time Of Last Test: " + service.getUpsBatteryTimeOfLastTest() + "\n"));
    assertThat(text, containsString("toFaultText=%lexicon(platPower:upsBatteryTestFail)%"));

    // Box 0 is SLA Battery Present and box 1 is UPS Present, as their effects after each save
    // show; each toggle marks the view modified.
    List<BCheckBox> boxes = find(view, BCheckBox.class);
    toggle(boxes.get(1));
    assertTrue(view.isModified());
    // 30 s lies within 0 to 1 minute, so it is saved unchanged; UPS presence is persisted as the
    // text true.
    find(view, BRelTimeFE.class).get(0).setRelTime(BRelTime.makeSeconds(30));
    view.saveValue(null);
    assertTrue(service.getUpsPresent());
    assertEquals(BRelTime.makeSeconds(30), service.getShutdownDelay());
    assertEquals("true", service.getSavedProperties().get("upsPresent"));
    // Once UPS presence is saved, a primary timer run updates the open view's AC power line to
    // Present.
    service.primaryTimerExpired();
    assertThat(view.toText(), containsString("  UPS AC Power Present: Present\n"));

    toggle(boxes.get(0));
    assertTrue(view.isModified());
    view.saveValue(null);
    assertTrue(service.getSlaBatteryPresent());
    // the label's value is written back, not the one of the load
    assertTrue(service.getUpsAcPowerPresent());
    // A later timer run with the UPS power file at 0 still reaches the label, so the second save
    // left the view attached to the service.
    device("upsPowerPresent", 0);
    service.primaryTimerExpired();
    assertThat(view.toText(), containsString("  UPS AC Power Present: Not present\n"));
  }

  @Test
  public void slaAndUpsPresentSectionsFollowTheirBatteries() throws Exception
  {
    BJavelinaBatteryPlatformService service = new BJavelinaBatteryPlatformService();
    service.setSlaBatteryPresent(true);
    service.setUpsPresent(true);
    start(service);
    BWbComponentView view = view(service);
    // With SLA present the delay keeps 10 minutes and its facets drop the max.
    assertThat(view.toText(), containsString("  Shutdown Delay: 10min {showSeconds=true, min=0min}\n"));

    // State 5 with 300 s of charge time renders as Charging with 5min remaining, so the seconds
    // are shown in minutes.
    device("batteryState", 5);
    device("batteryChargeTime", 300);
    device("battery2Good", 0);
    device("upsBatteryGood", 0);
    service.pollTimerExpired();
    String text = view.toText();
    assertThat(text, containsString("  NiMH Battery:\n    Charging [batteryCharging.png]: 5min remaining\n"));
    assertThat(text, containsString("  SLA Battery Good: Bad\n"));
    assertThat(text, containsString("  UPS Battery Good: Bad\n"));
    assertThat(text, containsString("  UPS Battery Time Of Last Test: " + service.getUpsBatteryTimeOfLastTest() + "\n"));
  }
}
