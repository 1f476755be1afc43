/*
 * Shows and edits a dual-battery platform service as three bordered sections (primary power, NiMH
 * battery, SLA battery) inside a scroll pane, with the workbench buttons above. doLoadValue polls
 * and leases the service, registers for its component events, builds every widget from the
 * service's current values and links each editable one to setModified. handleComponentEvent then
 * pushes later property changes into the matching widget, unless the loading or saving flag shows
 * that one of the other two methods is running. doSaveValue writes every value back, including the
 * booleans and test times that are only displayed, then calls savePlatformServiceProperties.
 */
package com.tridium.platPower.ui;

import com.tridium.platPower.BBattery;
import com.tridium.platPower.BNimhBattery;
import com.tridium.platPower.BNpmDualBatteryPlatformService;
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
import javax.baja.ui.BCheckBox;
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
 * Editor UI used to view/edit main settings
 * on NpmDualBatteryPlatformService.
 * <p>
 */
public class BNpmDualBatteryPlatformServicePlugin
  extends BWbComponentView
{


////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  /**
   * Type for this class.
   */
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNpmDualBatteryPlatformServicePlugin.class);
  
////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private static final Lexicon lexicon = Lexicon.make("platPower");
  /**
   * The bold font is taken from the theme once, at class load, and used for the three section
   * titles.
   */
  private static final BFont BOLD_TEXT_FONT = Theme.widget().getBoldText();

  /**
   * Minimum remote platPower version whose batteries supply shutdown delay facets
   */
  private Version requiredPlatPowerVersion = new Version("3.6.44.2");
  /**
   * Set on each load from the service; when it stays null, the shutdown delay editor falls back to
   * the service's slot facets.
   */
  private Version remoteVersion = null;
  
  /**
   * True if saving in progress.
   */
  private boolean saving = false;
  /**
   * True if loading in progress.
   */
  private boolean loading = false;
  
  ///////////////
  // Primary   //
  ///////////////
  
  /**
   * The primary power label
   */
  private BLabel primaryPowerPresentLabel = null;
  /**
   * The primary power present
   */
  private boolean primaryPowerPresent = false;
  /**
   * The shutdown delay field editor.
   */
  private BRelTimeFE shutdownDelayFE = null;
  /**
   * The power alarm field editor.
   */
  private BWbFieldEditor powerAlarmSupportFE = null;
  
  ///////////////
  // NiMH      //
  ///////////////
  
  /**
   * The nimh battery field editor.
   */
  private BWbFieldEditor nimhBatteryFE = null;
  /**
   * The nimh battery good label
   */
  private BLabel nimhBatteryGoodLabel = null;
  /**
   * The nimh battery good
   */
  private boolean nimhBatteryGood = false;
  /**
   * The nimh battery time of last test label
   */
  private BLabel nimhBatteryTimeOfLastTestLabel = null;
  /**
   * The nimh battery time of last test
   */
  private BAbsTime nimhBatteryTimeOfLastTest = BAbsTime.NULL;
  /**
   * The nimh battery alarm field editor.
   */
  private BWbFieldEditor nimhBatteryAlarmSupportFE = null;
  
  ///////////////
  // SLA       //
  ///////////////
  
  /**
   * The sla battery present field editor.
   */
  private BCheckBox slaBatteryPresentFE = null;
  /**
   * The sla battery field editor.
   */
  private BWbFieldEditor slaBatteryFE = null;
  /**
   * The sla battery good label
   */
  private BLabel slaBatteryGoodLabel = null;
  /**
   * The sla battery good
   */
  private boolean slaBatteryGood = false;
  /**
   * The sla battery time of last test label
   */
  private BLabel slaBatteryTimeOfLastTestLabel = null;
  /**
   * The sla battery time of last test
   */
  private BAbsTime slaBatteryTimeOfLastTest = BAbsTime.NULL;
  /**
   * The sla battery alarm field editor.
   */
  private BWbFieldEditor slaBatteryAlarmSupportFE = null;

////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////

  public BNpmDualBatteryPlatformServicePlugin()
  {
    // Automatic registration is off; doLoadValue registers for the service's events itself, right
    // after polling and leasing it.
    autoRegisterForComponentEvents = false;
  }
  
////////////////////////////////////////////////////////////////
// Component Events
////////////////////////////////////////////////////////////////

  /**
   * Handle events from proxy server
   */
  public void handleComponentEvent(BComponentEvent event)
  {
    // Skipping events during a save or load keeps the view's own writes, or the load's poll, from
    // being echoed back into widgets that are being read or rebuilt.
    if (saving || loading || event == null || event.getSlot() == null) return;
    
    // Topic and action slots return here and never reach the superclass handler.
    if (!event.getSlot().isProperty()) return;
    
    boolean consumed = false;
    // Service events are matched by identity against its static Property slots; events raised by a
    // NiMH battery component go to the second branch instead.
    if (event.getSourceComponent() instanceof BNpmDualBatteryPlatformService)
    {
      BNpmDualBatteryPlatformService bm = (BNpmDualBatteryPlatformService)event.getSourceComponent();
      Property p = event.getSlot().asProperty();
      // The value is read from the service as it is now, not taken from the event.
      BValue v = bm.get(p);
      
      if (p == BNpmDualBatteryPlatformService.primaryPowerPresent)
      {
        // Widget fields are null until the first doLoadValue, so each branch checks before
        // updating but still marks the event consumed.
        if (primaryPowerPresentLabel != null)
        {
          // Caching the boolean lets doSaveValue write back the value last shown.
          primaryPowerPresent = ((BBoolean)v).getBoolean();
          // The lexicon key is built from the boolean's string, e.g. true gives
          // "labels.primaryPowerPresent.true".
          primaryPowerPresentLabel.setText(lexicon.getText("labels.primaryPowerPresent." + v.toString()));
        }
        consumed = true;
      }
      else if (p == BNpmDualBatteryPlatformService.shutdownDelay)
      {
        if (shutdownDelayFE != null)
        {
          BFacets f = null;
          if (remoteVersion != null && remoteVersion.compareTo(requiredPlatPowerVersion) >= 0)
          {
            if (bm.getSlaBatteryPresent())
            {
              f = bm.getSlaBattery().getShutdownDelayFacets();
            }
            else
            {
              f = bm.getNimhBattery().getShutdownDelayFacets();
            }
          }
          else
          {
            f = bm.getSlotFacets(BNpmDualBatteryPlatformService.shutdownDelay);
          }
          // The new delay reaches the editor with the facets chosen above.
          shutdownDelayFE.loadValue((BRelTime)v, f);
        }             
        consumed = true;
      }
      else if (p == BNpmDualBatteryPlatformService.powerAlarmSupport)
      {
        if (powerAlarmSupportFE != null)
          powerAlarmSupportFE.loadValue((BPlatformAlarmSupport)v);
        consumed = true;
      }
      else if (p == BNpmDualBatteryPlatformService.nimhBattery)
      {
        if (nimhBatteryFE != null)
          nimhBatteryFE.loadValue((BBattery)v);
        consumed = true;
      }
      else if (p == BNpmDualBatteryPlatformService.nimhBatteryGood)
      {
        if (nimhBatteryGoodLabel != null)
        {
          nimhBatteryGood = ((BBoolean)v).getBoolean();
          nimhBatteryGoodLabel.setText(lexicon.getText("labels.nimhBatteryGood." + v.toString()));
        }
        consumed = true;
      }
      else if (p == BNpmDualBatteryPlatformService.nimhBatteryTimeOfLastTest)
      {
        if (nimhBatteryTimeOfLastTestLabel != null)
        {
          nimhBatteryTimeOfLastTest = (BAbsTime)v;
          // The time is shown with its plain toString, whereas doLoadValue formats it with the
          // load's context.
          nimhBatteryTimeOfLastTestLabel.setText(v.toString());
        }
        consumed = true;
      }
      else if (p == BNpmDualBatteryPlatformService.nimhBatteryAlarmSupport)
      {
        if (nimhBatteryAlarmSupportFE != null)
          nimhBatteryAlarmSupportFE.loadValue((BPlatformAlarmSupport)v);
        consumed = true;
      }
      else if (p == BNpmDualBatteryPlatformService.slaBatteryPresent)
      {
        // The checkbox is only set here; its actionPerformed link to setModified is made in
        // doLoadValue.
        if (slaBatteryPresentFE != null)
          slaBatteryPresentFE.setSelected(((BBoolean)v).getBoolean());
        consumed = true;
      }
      else if (p == BNpmDualBatteryPlatformService.slaBattery)
      {
        if (slaBatteryFE != null)
          slaBatteryFE.loadValue((BBattery)v);
        consumed = true;
      }
      else if (p == BNpmDualBatteryPlatformService.slaBatteryGood)
      {
        if (slaBatteryGoodLabel != null)
        {
          slaBatteryGood = ((BBoolean)v).getBoolean();
          slaBatteryGoodLabel.setText(lexicon.getText("labels.slaBatteryGood." + v.toString()));
        }
        consumed = true;
      }
      else if (p == BNpmDualBatteryPlatformService.slaBatteryTimeOfLastTest)
      {
        if (slaBatteryTimeOfLastTestLabel != null)
        {
          slaBatteryTimeOfLastTest = (BAbsTime)v;
          slaBatteryTimeOfLastTestLabel.setText(v.toString());
        }
        consumed = true;
      }
      else if (p == BNpmDualBatteryPlatformService.slaBatteryAlarmSupport)
      {
        if (slaBatteryAlarmSupportFE != null)
          slaBatteryAlarmSupportFE.loadValue((BPlatformAlarmSupport)v);
        consumed = true;
      }
    }
    else if (event.getSourceComponent() instanceof BNimhBattery && nimhBatteryFE != null && nimhBatteryFE instanceof BNimhBatteryPlugin)
    {
      // Need to reload the nimh battery status.
      BNimhBattery nimhBattery = (BNimhBattery)event.getSourceComponent();
      // A change on a NiMH battery component reloads the whole battery into its editor, so the
      // state icon and time-left label are rebuilt; this happens only when makeFor produced a
      // BNimhBatteryPlugin.
      nimhBatteryFE.loadValue(nimhBattery);
      consumed = true;
    }
    
    // Events that no branch matched, including ones that arrive before any widget exists, go to
    // the superclass handler.
    if (!consumed)
    {
      // Give the superclass a chance to handle the event
      super.handleComponentEvent(event);
    }
    return;
  }
  
////////////////////////////////////////////////////////////////
// Management
////////////////////////////////////////////////////////////////

  /**
   * Load the front end controls from the back end model
   */
  protected void doLoadValue(BObject object, Context cx)
  {
    // ensure not null
    if (cx == null)
      cx = new BasicContext();
    
    // Set a local flag that this load is in progress
    boolean wasLoading = this.loading;
    // The earlier flag value is kept so the restore at the end returns it, not a fixed false, and
    // a load nested inside another does not clear the outer one's flag.
    this.loading = true;

    // Lease component
    BNpmDualBatteryPlatformService bm = (BNpmDualBatteryPlatformService)object;
    // Polling refreshes the service's values before the getters below read them; the lease and the
    // event registration follow so that later changes arrive in handleComponentEvent.
    bm.poll();
    bm.lease(5);
    registerForComponentEvents(bm, 4);

    // Initialize grid for whole content
    BGridPane gp = new BGridPane(1);
    // One column stretched to the full width, with top-aligned rows, stacks the three bordered
    // sections one above another.
    gp.setRowAlign(BValign.top);
    gp.setHalign(BHalign.fill);
    gp.setColumnAlign(BHalign.fill);
    gp.setValign(BValign.fill);
    gp.setStretchColumn(0);
    gp.setUniformColumnWidth(true);

    ///////////////
    // Primary   //
    ///////////////
    
    // Grid for primary power properties
    BGridPane primaryGp = new BGridPane(2);
    primaryGp.setHalign(BHalign.left);
    primaryGp.setValign(BValign.top);
    primaryGp.setColumnGap(10);
    primaryGp.setRowGap(6);
    primaryGp.setColorRows(false);

    // Primary power present field
    LabelUtil.addLabelWidgetPair(
        primaryGp,
        lexicon.getText("labels.primaryPowerPresent"),
        primaryPowerPresentLabel = new BLabel(),
        false);
    // Cached so doSaveValue writes back what was shown and handleComponentEvent can replace it.
    primaryPowerPresent = bm.getPrimaryPowerPresent();
    primaryPowerPresentLabel.setText(lexicon.getText("labels.primaryPowerPresent." + primaryPowerPresent));
    
    // Shutdown delay field
    LabelUtil.addLabelWidgetPair(
        primaryGp,
        lexicon.getText("labels.shutdownDelay"),
        shutdownDelayFE = new BRelTimeFE(),
        false);
    
    // Try to set facets from model's new shutdownDelayFacets
    // Otherwise, fall back to the service's slot facets
    remoteVersion = (Version)bm.fw(404, "platPower", null, null, null);
    BFacets f = null;
    if (remoteVersion != null && remoteVersion.compareTo(requiredPlatPowerVersion) >= 0)
    {
      if (bm.getSlaBatteryPresent())
      {
        f = bm.getSlaBattery().getShutdownDelayFacets();
      }
      else
      {
        f = bm.getNimhBattery().getShutdownDelayFacets();
      }
    }
    else
    {
      f = bm.getSlotFacets(BNpmDualBatteryPlatformService.shutdownDelay);
    }
    // BFacets.make merges the context's facets with the chosen ones before the delay is loaded; cx
    // cannot be null here because it was replaced at the start.
    shutdownDelayFE.loadValue(bm.getShutdownDelay(), BFacets.make(cx.getFacets(), f));
    // Edits to the delay mark the whole view modified, which lets the workbench save run
    // doSaveValue.
    linkTo(null, shutdownDelayFE, BRelTimeFE.pluginModified, setModified);

    // Power alarm field
    LabelUtil.addLabelWidgetPair(
        primaryGp,
        lexicon.getText("labels.powerAlarmSupport"),
        new BExpandablePane(new BNullWidget(), powerAlarmSupportFE = BWbFieldEditor.makeFor(new BPlatformAlarmSupport(), BNpmDualBatteryPlatformService.powerAlarmSupport.getFacets())),
        false);

    // Each section is a bordered pane with a bold title label, added to the outer grid in the
    // order primary, NiMH, SLA.
    gp.add(null, new BBorderPane(primaryGp, new BLabel(lexicon.getText("labels.primaryPowerSettings"), BOLD_TEXT_FONT), BBorder.solid));

    ///////////////
    // NiMH      //
    ///////////////
    
    // Grid for nimh battery properties
    BGridPane nimhGp = new BGridPane(2);
    nimhGp.setHalign(BHalign.left);
    nimhGp.setValign(BValign.top);
    nimhGp.setColumnGap(10);
    nimhGp.setRowGap(6);
    nimhGp.setColorRows(false);

    // Nimh Battery Field Editor
    LabelUtil.addLabelWidgetPair(
        nimhGp,
        lexicon.getText("labels.nimhBattery"),
        nimhBatteryFE = BWbFieldEditor.makeFor(
        bm.getNimhBattery(),
        BNpmDualBatteryPlatformService.nimhBattery.getFacets()),
        false);
    // makeFor chooses an editor that fits the battery value and its slot facets, and the editor is
    // loaded at once; handleComponentEvent relies on this editor being a BNimhBatteryPlugin to
    // refresh the status.
    nimhBatteryFE.loadValue(bm.getNimhBattery(), BFacets.make(cx.getFacets(), BNpmDualBatteryPlatformService.nimhBattery.getFacets()));
    linkTo(null, nimhBatteryFE, BWbPlugin.pluginModified, setModified);
    
    // Nimh battery good field
    LabelUtil.addLabelWidgetPair(
        nimhGp,
        lexicon.getText("labels.nimhBatteryGood"),
        nimhBatteryGoodLabel = new BLabel(),
        false);
    nimhBatteryGood = bm.getNimhBatteryGood();
    nimhBatteryGoodLabel.setText(lexicon.getText("labels.nimhBatteryGood." + nimhBatteryGood));
    
    // Nimh battery time of last test field
    LabelUtil.addLabelWidgetPair(
        nimhGp,
        lexicon.getText("labels.nimhBatteryTimeOfLastTest"),
        nimhBatteryTimeOfLastTestLabel = new BLabel(),
        false);
    nimhBatteryTimeOfLastTest = bm.getNimhBatteryTimeOfLastTest();
    // The last test time is formatted with the load context.
    nimhBatteryTimeOfLastTestLabel.setText(nimhBatteryTimeOfLastTest.toString(cx));

    // Power alarm field
    LabelUtil.addLabelWidgetPair(
        nimhGp,
        lexicon.getText("labels.nimhBatteryAlarmSupport"),
        new BExpandablePane(new BNullWidget(), nimhBatteryAlarmSupportFE = BWbFieldEditor.makeFor(new BPlatformAlarmSupport(), BNpmDualBatteryPlatformService.nimhBatteryAlarmSupport.getFacets())),
        false);

    gp.add(null, new BBorderPane(nimhGp, new BLabel(lexicon.getText("labels.nimhBatterySettings"), BOLD_TEXT_FONT), BBorder.solid));

    ///////////////
    // SLA       //
    ///////////////
    
    // Grid for sla battery properties
    BGridPane slaGp = new BGridPane(2);
    slaGp.setHalign(BHalign.left);
    slaGp.setValign(BValign.top);
    slaGp.setColumnGap(10);
    slaGp.setRowGap(6);
    slaGp.setColorRows(false);

    // Sla battery present field
    LabelUtil.addLabelWidgetPair(
        slaGp,
        lexicon.getText("labels.slaBatteryPresent"),
        slaBatteryPresentFE = new BCheckBox(),
        false);
    // Of the three boolean properties only SLA presence can be edited; the good flags are shown as
    // text labels.
    slaBatteryPresentFE.setSelected(bm.getSlaBatteryPresent());
    // A checkbox has no pluginModified, so a click is linked to setModified through
    // actionPerformed.
    linkTo(null, slaBatteryPresentFE, BCheckBox.actionPerformed, setModified);

    // Sla Battery Field Editor
    slaBatteryFE = BWbFieldEditor.makeFor(
        bm.getSlaBattery(),
        BNpmDualBatteryPlatformService.slaBattery.getFacets());
    // This editor holds the SLA battery value that doSaveValue reads back; it is not added to
    // slaGp, so it has no row on screen and no link to setModified.
    slaBatteryFE.loadValue(bm.getSlaBattery(), BFacets.make(cx.getFacets(), BNpmDualBatteryPlatformService.slaBattery.getFacets()));
    
    // Sla battery good field
    LabelUtil.addLabelWidgetPair(
        slaGp,
        lexicon.getText("labels.slaBatteryGood"),
        slaBatteryGoodLabel = new BLabel(),
        false);
    slaBatteryGood = bm.getSlaBatteryGood();
    slaBatteryGoodLabel.setText(lexicon.getText("labels.slaBatteryGood." + slaBatteryGood));
    
    // Sla battery time of last test field
    LabelUtil.addLabelWidgetPair(
        slaGp,
        lexicon.getText("labels.slaBatteryTimeOfLastTest"),
        slaBatteryTimeOfLastTestLabel = new BLabel(),
        false);
    slaBatteryTimeOfLastTest = bm.getSlaBatteryTimeOfLastTest();
    slaBatteryTimeOfLastTestLabel.setText(slaBatteryTimeOfLastTest.toString(cx));

    // Power alarm field
    LabelUtil.addLabelWidgetPair(
        slaGp,
        lexicon.getText("labels.slaBatteryAlarmSupport"),
        new BExpandablePane(new BNullWidget(), slaBatteryAlarmSupportFE = BWbFieldEditor.makeFor(new BPlatformAlarmSupport(), BNpmDualBatteryPlatformService.slaBatteryAlarmSupport.getFacets())),
        false);

    gp.add(null, new BBorderPane(slaGp, new BLabel(lexicon.getText("labels.slaBatterySettings"), BOLD_TEXT_FONT), BBorder.solid));

    // Input pane for scrollbar
    BScrollPane scrollPane = new BScrollPane(new BBorderPane(gp));
    // The scroll viewport uses the theme's control background.
    scrollPane.setViewportBackground(Theme.scrollPane().getControlBackground());
    
    // Workbench buttons
    BButtonPane buttonPane = new BButtonPane();
    // The button pane gets the standard workbench buttons for this view and sits in the top edge,
    // above the scrolling settings.
    buttonPane.addWorkbenchButtons(this);

    // Add buttonPane and scrollPane to edge pane
    setContent(new BEdgePane(
        null,
        new BBorderPane(buttonPane, 5, 5, 0, 5),
        null,
        null,
        new BBorderPane(scrollPane, BBorder.inset, BInsets.DEFAULT)));
    
    // Load value for powerAlarmSupport field
    powerAlarmSupportFE.loadValue(bm.getPowerAlarmSupport(), BFacets.make(cx.getFacets(), BNpmDualBatteryPlatformService.powerAlarmSupport.getFacets()));
    // The three alarm-support editors were created with a blank BPlatformAlarmSupport and receive
    // the service's values only here, after the content is set, each merged with the context
    // facets and then linked to setModified.
    linkTo(null, powerAlarmSupportFE, BWbPlugin.pluginModified, setModified);
    
    // Load value for nimhBatteryAlarmSupport field
    nimhBatteryAlarmSupportFE.loadValue(bm.getNimhBatteryAlarmSupport(), BFacets.make(cx.getFacets(), BNpmDualBatteryPlatformService.nimhBatteryAlarmSupport.getFacets()));
    linkTo(null, nimhBatteryAlarmSupportFE, BWbPlugin.pluginModified, setModified);
    
    // Load value for slaBatteryAlarmSupport field
    slaBatteryAlarmSupportFE.loadValue(bm.getSlaBatteryAlarmSupport(), BFacets.make(cx.getFacets(), BNpmDualBatteryPlatformService.slaBatteryAlarmSupport.getFacets()));
    linkTo(null, slaBatteryAlarmSupportFE, BWbPlugin.pluginModified, setModified);
    
    // Restore loading flag for nested loads
    this.loading = wasLoading;
  }

  /**
   * Save the front end controls to the back end model
   */
  protected final BObject doSaveValue(BObject object, Context cx) throws Exception
  {
    // Set before any setter runs, so handleComponentEvent ignores the events these writes raise.
    // The flag is cleared when the save ends, also when a step throws.
    this.saving = true;
    try {
      BNpmDualBatteryPlatformService bm = (BNpmDualBatteryPlatformService)object;

      // The displayed booleans and test times go back as cached by the last load or event, so
      // saving never changes them from what was read.
      bm.setPrimaryPowerPresent(primaryPowerPresent);
      bm.setShutdownDelay((BRelTime)shutdownDelayFE.saveValue(cx));
      bm.setPowerAlarmSupport((BPlatformAlarmSupport)powerAlarmSupportFE.saveValue(cx));
      bm.setNimhBattery((BBattery)nimhBatteryFE.saveValue(cx));
      bm.setNimhBatteryGood(nimhBatteryGood);
      bm.setNimhBatteryTimeOfLastTest(nimhBatteryTimeOfLastTest);
      bm.setNimhBatteryAlarmSupport((BPlatformAlarmSupport)nimhBatteryAlarmSupportFE.saveValue(cx));
      // SLA presence is taken from the checkbox as it is at save time.
      bm.setSlaBatteryPresent(slaBatteryPresentFE.isSelected());
      bm.setSlaBattery((BBattery)slaBatteryFE.saveValue(cx));
      bm.setSlaBatteryGood(slaBatteryGood);
      bm.setSlaBatteryTimeOfLastTest(slaBatteryTimeOfLastTest);
      bm.setSlaBatteryAlarmSupport((BPlatformAlarmSupport)slaBatteryAlarmSupportFE.saveValue(cx));

      // All setters run before this single call.
      bm.savePlatformServiceProperties();
    }
    finally {
      this.saving = false;
    }
    // The same service object is returned once its properties have been written and saved.
    return object;
  }

}
