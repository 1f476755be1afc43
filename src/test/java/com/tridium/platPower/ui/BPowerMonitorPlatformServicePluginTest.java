/*
 * Checks the text of the workbench view opened on a started QNX power monitor service. The view
 * must follow primary power changes after the primary timer runs, and clamp a shutdown delay to
 * the 15-minute maximum whether it is typed into the editor or set on the service. A save must
 * store the clamped delay and keep polled battery results.
 */
package com.tridium.platPower.ui;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tridium.platPower.BPowerMonitorPlatformServiceQnx;
import com.tridium.workbench.fieldeditors.BRelTimeFE;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BRelTime;
import javax.baja.workbench.view.BWbComponentView;

import org.junit.Test;

public class BPowerMonitorPlatformServicePluginTest
  extends ViewTestSupport
{
  @Test
  public void viewShowsServiceFollowsPowerAndSavesClampedDelay() throws Exception
  {
    BPowerMonitorPlatformServiceQnx service = start(new BPowerMonitorPlatformServiceQnx());
    BWbComponentView view = view(service);
    String text = view.toText();
    assertThat(text, containsString("  Primary Power Present: Present\n"));
    // The delay editor's facets cap it at 15 minutes, and the default of 10 minutes lies inside
    // that range.
    assertThat(text, containsString("  Shutdown Delay: 10min {showSeconds=true, min=0min, max=15min}\n"));
    assertThat(text, containsString("toFaultText=%lexicon(platPower:primaryPowerLost)%"));
    assertThat(text, containsString("  Battery: BJaceSlaBattery\n"));
    assertThat(text, containsString("  Battery Good: Good\n"));
    // The expected time comes from the service itself, so the check holds whatever time of last
    // test the service starts with.
    assertThat(text, containsString("  Time Of Last Test: " + service.getTimeOfLastTest() + "\n"));
    assertThat(text, containsString("toFaultText=%lexicon(platPower:batteryTestFail)%"));

    // The same view object is read again after the timer runs, with no reload, so it must refresh
    // on its own.
    device("primaryPresent", 0);
    service.primaryTimerExpired();
    assertThat(view.toText(), containsString("  Primary Power Present: Not present\n"));

    // Twenty minutes is above the facets' max, so the editor holds 15 minutes and marks itself
    // modified.
    find(view, BRelTimeFE.class).get(0).setRelTime(BRelTime.makeMinutes(20));
    assertTrue(view.isModified());
    view.saveValue(null);
    assertEquals(BRelTime.makeMinutes(15), service.getShutdownDelay());
    assertEquals("15min", service.getSavedProperties().get("shutdownDelay"));
    assertThat(view.toText(), containsString("  Shutdown Delay: 15min {"));
    // the label's value is written back, not the one of the load
    assertFalse(service.getPrimaryPowerPresent());

    device("primaryPresent", 1);
    service.primaryTimerExpired();
    assertThat(view.toText(), containsString("  Primary Power Present: Present\n"));
  }

  @Test
  public void delaySetOnServiceShowsClampedWithBatteryRange() throws Exception
  {
    BPowerMonitorPlatformServiceQnx service = start(new BPowerMonitorPlatformServiceQnx());
    BWbComponentView view = view(service);
    // This sets the delay on the service and bypasses the editor's clamp, yet the view is still
    // expected to show 15 minutes.
    service.setShutdownDelay(BRelTime.makeMinutes(20));
    assertThat(view.toText(), containsString("  Shutdown Delay: 15min {showSeconds=true, min=0min, max=15min}\n"));
  }

  @Test
  public void batteryTestShownAndKeptBySave() throws Exception
  {
    // This is set before start, unlike the readings below, which reach the service only through
    // the poll.
    device("batteryType", "NiMH");
    BPowerMonitorPlatformServiceQnx service = start(new BPowerMonitorPlatformServiceQnx());
    BWbComponentView view = view(service);
    device("batteryGood", 0);
    device("batteryTestTime", 1700000000000L);
    service.pollTimerExpired();
    assertThat(view.toText(), containsString("  Battery Good: Bad\n"));
    assertThat(view.toText(), containsString("  Time Of Last Test: " + BAbsTime.make(1700000000000L) + "\n"));

    // A save with no edits must leave the polled battery results on the service, not the values
    // from when the view loaded.
    view.saveValue(null);
    assertFalse(service.getBatteryGood());
    assertEquals(BAbsTime.make(1700000000000L), service.getTimeOfLastTest());
  }
}
