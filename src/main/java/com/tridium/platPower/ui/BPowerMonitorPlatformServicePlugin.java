/*
 * Workbench view for editing a BPowerMonitorPlatformService. doLoadValue polls and leases the
 * service, builds a primary-power section and a battery section of label and editor pairs, fills
 * them from the service, and links each field editor's pluginModified to setModified so edits mark
 * the view dirty. doSaveValue writes the editor values and the cached read-only values back, then
 * persists them with savePlatformServiceProperties. While the view is open, handleComponentEvent
 * refreshes single widgets when the service or a NiMH battery changes. It ignores events while the
 * loading or saving flag is set.
 */
package com.tridium.platPower.ui;

import com.tridium.platPower.BBattery;
import com.tridium.platPower.BNimhBattery;
import com.tridium.platPower.BPowerMonitorPlatformService;
import com.tridium.platform.alarm.BPlatformAlarmSupport;
import com.tridium.platform.ui.util.BButtonPane;
import com.tridium.platform.ui.util.LabelUtil;
import com.tridium.ui.theme.Theme;
import com.tridium.workbench.fieldeditors.BRelTimeFE;

import javax.baja.gx.BFont;
import javax.baja.gx.BInsets;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BValue;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BBorder;
import javax.baja.ui.BLabel;
import javax.baja.ui.BNullWidget;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BValign;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BExpandablePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.pane.BScrollPane;
import javax.baja.util.Lexicon;
import javax.baja.util.Version;
import javax.baja.workbench.BWbPlugin;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;
import javax.baja.workbench.view.BWbComponentView;

/**
 *  BPowerMonitorPlatformServicePlugin is the view used to modify
 *  the BPowerMonitorPlatformService class.
 *
 */
public class BPowerMonitorPlatformServicePlugin
    extends BWbComponentView
{
  //////////////////////////////////////////////////////////////////
  // Type methods
  //////////////////////////////////////////////////////////////////

  /**
   *  The Type associated with this class.
   */
  public static final Type TYPE = Sys.loadType(BPowerMonitorPlatformServicePlugin.class);

  /**
   *  The Type associated with this class.
   */
  public Type getType() { return TYPE; }

  /**
   * Property render hook.
   *
   * @param obj The component being edited.
   * @param cx The context used.
   */
  protected void doLoadValue(BObject obj, Context cx)
  {
    // The cx.getFacets() calls below need a context, so a null context is replaced with an empty
    // BasicContext.
    if (cx == null)
    {
      cx = new BasicContext();
    }

    // The earlier flag is kept and restored at the end, so a load nested inside another does not
    // clear it early. While the flag is true, handleComponentEvent ignores the events raised by
    // the polling and loading below.
    boolean savedLoading = this.loading;
    this.loading = true;

    BPowerMonitorPlatformService service = (BPowerMonitorPlatformService)obj;
    // The poll runs before any getter below reads from the service.
    service.poll();

    service.lease(5);
    // Registration is done here because the constructor turns automatic registration off.
    registerForComponentEvents(service, 4);

    BGridPane contentPane = new BGridPane(1);
    contentPane.setRowAlign(BValign.top);
    contentPane.setHalign(BHalign.fill);
    contentPane.setColumnAlign(BHalign.fill);
    contentPane.setValign(BValign.fill);
    contentPane.setStretchColumn(0);
    contentPane.setUniformColumnWidth(true);

    BGridPane primaryPowerPane = new BGridPane(2);
    primaryPowerPane.setHalign(BHalign.left);
    primaryPowerPane.setValign(BValign.top);
    primaryPowerPane.setColumnGap(10);
    primaryPowerPane.setRowGap(6);
    primaryPowerPane.setColorRows(false);

    // primary power present
    primaryPowerPresentLabel = new BLabel();
    // Each row is a caption plus a widget in the two-column grid, so captions and values line up.
    LabelUtil.addLabelWidgetPair(primaryPowerPane, lexicon.getText("labels.primaryPowerPresent"), primaryPowerPresentLabel, false);
    primaryPowerPresent = service.getPrimaryPowerPresent();
    // The lexicon key ends in the boolean, so false reads "labels.primaryPowerPresent.false". The
    // boolean is also cached because doSaveValue writes it back from this field, not from a
    // widget.
    primaryPowerPresentLabel.setText(lexicon.getText("labels.primaryPowerPresent." + primaryPowerPresent));

    // shutdown delay
    // If the remote installation has at least the required platPower version, the
    // shutdown delay facets come from the battery; otherwise the facets of the
    // shutdownDelay property in the BPowerMonitorPlatformService are used.
    remoteVersion = (Version)service.fw(
      404,
      "platPower",
      null,
      null,
      null);

    BFacets delayFacets = null;
    // A null remote version, or one below requiredPlatPowerVersion, uses the service slot facets.
    // A remote version equal to or above it takes the facets from the battery instead.
    if ((remoteVersion != null) && (remoteVersion.compareTo(requiredPlatPowerVersion) >= 0))
    {
      delayFacets = service.getBattery().getShutdownDelayFacets();
    }
    else
    {
      delayFacets = service.getSlotFacets(BPowerMonitorPlatformService.shutdownDelay);
    }

    LabelUtil.addLabelWidgetPair(primaryPowerPane, lexicon.getText("labels.shutdownDelay"), shutdownDelayFE = new BRelTimeFE(), false);
    // The context facets are merged with the chosen delay facets before the editor formats the
    // delay.
    shutdownDelayFE.loadValue(service.getShutdownDelay(), BFacets.make(cx.getFacets(), delayFacets));
    this.linkTo(null, shutdownDelayFE, BRelTimeFE.pluginModified, setModified);

    // primary power alarm support
    LabelUtil.addLabelWidgetPair(
      primaryPowerPane, lexicon.getText("labels.powerAlarmSupport"),
      new BExpandablePane(
        new BNullWidget(),
        powerAlarmSupportFE =
        BWbFieldEditor.makeFor(
          new BPlatformAlarmSupport(),
          BPowerMonitorPlatformService.powerAlarmSupport.getFacets())),
      false);

    // Each section is a bordered grid with a bold title; contentPane stacks them in one stretched
    // column.
    contentPane.add(null, new BBorderPane(primaryPowerPane, new BLabel(lexicon.getText("labels.primaryPowerSettings"), BOLD_TEXT_FONT), BBorder.solid));
    BGridPane batteryPane = new BGridPane(2);
    batteryPane.setHalign(BHalign.left);
    batteryPane.setValign(BValign.top);
    batteryPane.setColumnGap(10);
    batteryPane.setRowGap(6);
    batteryPane.setColorRows(false);

    // battery
    LabelUtil.addLabelWidgetPair(
      batteryPane,
      lexicon.getText("labels.battery"),
      batteryFE = BWbFieldEditor.makeFor(
        service.getBattery(),
        BPowerMonitorPlatformService.battery.getFacets()),
      false);
    // The editor is made for the battery's own type, then loaded with the context facets merged
    // with the battery slot facets.
    batteryFE.loadValue(
      service.getBattery(),
      BFacets.make(cx.getFacets(), BPowerMonitorPlatformService.battery.getFacets()));
    // Battery edits mark the view modified in the same way as shutdown delay edits.
    this.linkTo(null, batteryFE, BWbPlugin.pluginModified, setModified);

    // battery good
    batteryGoodLabel = new BLabel();
    LabelUtil.addLabelWidgetPair(batteryPane, lexicon.getText("labels.batteryGood"), batteryGoodLabel, false);
    batteryGood = service.getBatteryGood();
    // Shows the battery state the same way as primary power: the key ends in the cached boolean.
    batteryGoodLabel.setText(lexicon.getText("labels.batteryGood." + batteryGood));

    // time of last test
    timeOfLastTestLabel = new BLabel();
    LabelUtil.addLabelWidgetPair(batteryPane, lexicon.getText("labels.timeOfLastTest"), timeOfLastTestLabel, false);
    timeOfLastTest = service.getTimeOfLastTest();
    // The time is formatted with the load context. doSaveValue writes this cached value back
    // unchanged.
    timeOfLastTestLabel.setText(timeOfLastTest.toString(cx));

    // battery alarm support
    LabelUtil.addLabelWidgetPair(batteryPane, lexicon.getText("labels.batteryAlarmSupport"),
      new BExpandablePane(
        new BNullWidget(),
        batteryAlarmSupportFE =
        BWbFieldEditor.makeFor(
          new BPlatformAlarmSupport(),
          BPowerMonitorPlatformService.batteryAlarmSupport.getFacets())),
      false);

    // The battery section goes below the primary power section in the single stretched column.
    contentPane.add(null, new BBorderPane(batteryPane, new BLabel(lexicon.getText("labels.batterySettings"), BOLD_TEXT_FONT), BBorder.solid));
    BButtonPane buttonPane = new BButtonPane();
    // The button pane gets the standard workbench buttons for this view.
    buttonPane.addWorkbenchButtons(this);
    BScrollPane scrollPane = new BScrollPane(new BBorderPane(contentPane));
    scrollPane.setViewportBackground(Theme.scrollPane().getControlBackground());
    // setContent replaces the whole widget tree on each load. The padded button pane and the
    // inset-bordered scroll pane are arranged in an edge pane.
    setContent(
      new BEdgePane(
        null,
        new BBorderPane(buttonPane, 5, 5, 0, 5),
        null,
        null,
        new BBorderPane(scrollPane, BBorder.inset, BInsets.DEFAULT)));

    // The power alarm editor was built with a fresh BPlatformAlarmSupport. The service's real
    // value is loaded into it here, after the layout is set.
    powerAlarmSupportFE.loadValue(
      service.getPowerAlarmSupport(),
      BFacets.make(
        cx.getFacets(),
        BPowerMonitorPlatformService.powerAlarmSupport.getFacets()));
    // The link is made after loadValue, like the battery alarm link below.
    this.linkTo(null, powerAlarmSupportFE, BWbPlugin.pluginModified, setModified);

    batteryAlarmSupportFE.loadValue(
      service.getBatteryAlarmSupport(),
      BFacets.make(
        cx.getFacets(),
        BPowerMonitorPlatformService.batteryAlarmSupport.getFacets()));
    this.linkTo(null, batteryAlarmSupportFE, BWbPlugin.pluginModified, setModified);

    // Restoring the flag lets component events reach handleComponentEvent again.
    this.loading = savedLoading;
  }

  /**
   * Property save hook.
   *
   * @param obj The component being edited.
   * @param cx The context used.
   */
  protected final BObject doSaveValue(BObject obj, Context cx) throws Exception
  {
    // Each setter below can fire a component event back into this view. The flag makes
    // handleComponentEvent drop those events, and the finally block clears it even if a save
    // fails.
    this.saving = true;
    try
    {
      BPowerMonitorPlatformService service = (BPowerMonitorPlatformService)obj;

      // Primary power present, battery good and time of last test are shown only as labels. Their
      // cached fields are written back as they are.
      service.setPrimaryPowerPresent(primaryPowerPresent);
      service.setShutdownDelay((BRelTime)shutdownDelayFE.saveValue(cx));
      service.setPowerAlarmSupport((BPlatformAlarmSupport)powerAlarmSupportFE.saveValue(cx));

      service.setBattery((BBattery)batteryFE.saveValue(cx));
      service.setBatteryGood(batteryGood);
      service.setTimeOfLastTest(timeOfLastTest);
      service.setBatteryAlarmSupport((BPlatformAlarmSupport)batteryAlarmSupportFE.saveValue(cx));

      // Runs only after every property has been set, so all changes are persisted together.
      service.savePlatformServiceProperties();
    }
    finally
    {
      this.saving = false;
    }
    return obj;
  }

  /**
   * Dispatch a <code>BComponentEvent</code>.
   */
  public void handleComponentEvent(BComponentEvent e)
  {
    // Records whether a branch below handled the event; unhandled events go to the superclass.
    boolean stopProc = false;
    // Events during load or save, events with no slot, and events on non-property slots are
    // dropped without reaching the superclass.
    if (saving || loading ||
        (e == null) ||
        (e.getSlot() == null) ||
        !e.getSlot().isProperty())
    {
      return;
    }

    if (e.getSourceComponent() instanceof BPowerMonitorPlatformService)
    {
      BPowerMonitorPlatformService service = (BPowerMonitorPlatformService)e.getSourceComponent();
      Property propertyChanged = e.getSlot().asProperty();
      // The new value is read from the service using the changed property, not taken from the
      // event.
      BValue val = service.get(propertyChanged);

      // battery
      if (propertyChanged == BPowerMonitorPlatformService.battery)
      {
        if (batteryFE != null)
        {
          // Reloaded without facets, unlike the merged facets used in doLoadValue.
          batteryFE.loadValue((BBattery)val);
        }

        stopProc = true;
      }
      // battery alarm support
      else if (propertyChanged == BPowerMonitorPlatformService.batteryAlarmSupport)
      {
        if (batteryAlarmSupportFE != null)
        {
          batteryAlarmSupportFE.loadValue((BPlatformAlarmSupport)val);
        }

        stopProc = true;
      }
      // battery good
      else if (propertyChanged == BPowerMonitorPlatformService.batteryGood)
      {
        if (batteryGoodLabel != null)
        {
          // The cache is updated only when the label exists, so doSaveValue later writes the
          // refreshed value.
          batteryGood = ((BBoolean)val).getBoolean();
          batteryGoodLabel.setText(lexicon.getText("labels.batteryGood." + val.toString()));
        }

        stopProc = true;
      }
      // time of last test
      else if (propertyChanged == BPowerMonitorPlatformService.timeOfLastTest)
      {
        if (timeOfLastTestLabel != null)
        {
          timeOfLastTest = (BAbsTime)val;
          // Formatted with the value's plain toString, without the context that doLoadValue used.
          timeOfLastTestLabel.setText(val.toString());
        }

        stopProc = true;
      }
      // power alarm support
      else if (propertyChanged == BPowerMonitorPlatformService.powerAlarmSupport)
      {
        if (powerAlarmSupportFE != null)
        {
          powerAlarmSupportFE.loadValue((BPlatformAlarmSupport)val);
        }

        stopProc = true;
      }
      // primary power present
      else if (propertyChanged == BPowerMonitorPlatformService.primaryPowerPresent)
      {
        if (primaryPowerPresentLabel != null)
        {
          primaryPowerPresent = ((BBoolean)val).getBoolean();
          primaryPowerPresentLabel.setText(lexicon.getText("labels.primaryPowerPresent." + val.toString()));
        }

        stopProc = true;
      }
      // shutdown delay
      else if (propertyChanged == BPowerMonitorPlatformService.shutdownDelay)
      {
        if (shutdownDelayFE != null)
        {
          BFacets delayFacets = null;

          // Uses the same version rule as doLoadValue, but the context facets are not merged in
          // here.
          if ((remoteVersion != null) && (remoteVersion.compareTo(requiredPlatPowerVersion) >= 0))
          {
            delayFacets = service.getBattery().getShutdownDelayFacets();
          }
          else
          {
            delayFacets = service.getSlotFacets(BPowerMonitorPlatformService.shutdownDelay);
          }

          shutdownDelayFE.loadValue((BRelTime)val, delayFacets);
        }

        stopProc = true;
      }
    }
    else if (e.getSourceComponent() instanceof BNimhBattery)
    {
      // Only a NiMH battery editor is reloaded. With any other editor, stopProc stays false and
      // the event goes to the superclass.
      if ((batteryFE != null) && (batteryFE instanceof BNimhBatteryPlugin))
      {
        BNimhBattery battery = (BNimhBattery)e.getSourceComponent();
        batteryFE.loadValue(battery);
        stopProc = true;
      }
    }

    // Events that no branch above handled get the superclass's default processing.
    if (!stopProc)
    {
      super.handleComponentEvent(e);
    }
  }

  /**
   * Required plat-power version for processing.
   */
  private Version requiredPlatPowerVersion = new Version("3.6.44.2");

  /**
   * Remote version.
   */
  private Version remoteVersion = null;

  /**
   * Is the view in the process of saving the BPowerMonitorPlaformService object?
   */
  private boolean saving = false;

  /**
   * Is the view in the process of loading the BPowerMonitorPlaformService object?
   */
  private boolean loading = false;

  /**
   * The lexicon.
   */
  private static final Lexicon lexicon = Lexicon.make("platPower");

  /**
   * The bold text font.
   */
  private static final BFont BOLD_TEXT_FONT = Theme.widget().getBoldText();

  /**
   * The primary power present label.
   */
  private BLabel primaryPowerPresentLabel = null;

  /**
   * Primary power present.
   */
  private boolean primaryPowerPresent = false;

  /**
   * The shutdown delay field editor.
   */
  private BRelTimeFE shutdownDelayFE = null;

  /**
   * The power alarm support field editor.
   */
  private BWbFieldEditor powerAlarmSupportFE = null;

  /**
   * The battery field editor.
   */
  private BWbFieldEditor batteryFE = null;

  /**
   * The battery good label.
   */
  private BLabel batteryGoodLabel = null;

  /**
   * Battery good.
   */
  private boolean batteryGood = false;

  /**
   * The 'time of the last battery test' label.
   */
  private BLabel timeOfLastTestLabel = null;

  /**
   * Time of the last battery test.
   */
  private BAbsTime timeOfLastTest = BAbsTime.NULL;

  /**
   * The 'battery alarm support' field editor.
   */
  private BWbFieldEditor batteryAlarmSupportFE = null;

  public BPowerMonitorPlatformServicePlugin()
  {
    // Automatic registration is off because doLoadValue registers the service itself.
    autoRegisterForComponentEvents = false;
  }

}
