/*
 * Builds a scrollable Workbench form for a battery platform service with four bordered sections
 * (primary power, NiMH battery, SLA battery, UPS), writes the form back to the service on save,
 * and refreshes widgets when the service changes. doLoadValue reads the service, creates every
 * label, checkbox and field editor, and links editors to setModified so edits mark the view dirty.
 * doSaveValue pushes editor values and cached read-only values back through the service setters,
 * then saves once. handleComponentEvent updates single widgets as properties change. The loading
 * and saving flags are shared by all three and keep service events from reaching the widgets while
 * a load or save is in progress.
 */
package com.tridium.platPower.ui;

import com.tridium.platPower.BBattery;
import com.tridium.platPower.BJavelinaBatteryPlatformService;
import com.tridium.platPower.BNimhBattery;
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
 * Workbench view for configuring the battery platform service.
 */
public class BJavelinaBatteryPlatformServicePlugin extends BWbComponentView
{
  /**
   * Casts v to BJavelinaBatteryPlatformService, so any other BObject fails with a
   * ClassCastException. Each load builds a new widget tree and assigns it to the widget fields,
   * replacing the widgets from any earlier load.
   */
  protected void doLoadValue(BObject v, Context cx)
  {
    // The context's facets are merged into every editor's facets below, so a null context is
    // replaced with an empty BasicContext instead of being dereferenced.
    if (cx == null)
      cx = new BasicContext();
    
    // remember the previous state so nested loads restore it
    boolean wasLoading = loading;
    // While this is true, handleComponentEvent returns at once, so events raised by the poll,
    // lease and registration below cannot touch widgets that are only partly built.
    loading = true;
    BJavelinaBatteryPlatformService pm = (BJavelinaBatteryPlatformService)v;
    
    pm.poll();
    
    // lease the service
    pm.lease(5);
    
    // register for events
    registerForComponentEvents(pm, 4);
    
    
    // remote version
    remoteVersion = (Version)pm.fw(404, "platPower", null, null, null);
    
    //
    // create field editors
    //
    
    //
    // primary power settings
    //
    BGridPane primaryPowerPane = new BGridPane(2);
    // Each section is a two-column grid of label/widget pairs, and this set of layout calls is
    // repeated for the NiMH, SLA and UPS grids.
    primaryPowerPane.setHalign(BHalign.left);
    primaryPowerPane.setValign(BValign.top);
    primaryPowerPane.setColumnGap(10);
    primaryPowerPane.setRowGap(6);
    primaryPowerPane.setColorRows(false);
    
    // primaryPowerPresent, read-only
    LabelUtil.addLabelWidgetPair(primaryPowerPane, lexicon.getText("labels.primaryPowerPresent"), primaryPowerPresentLabel = new BLabel(), false);
    // The value is cached as well as shown, because doSaveValue writes this field back to the
    // service and nothing in the view edits it.
    primaryPowerPresent = pm.getPrimaryPowerPresent();
    // The lexicon key is built from the boolean, so true looks up
    // "labels.primaryPowerPresent.true" and false looks up "labels.primaryPowerPresent.false"; the
    // other Good and Present labels use the same pattern.
    primaryPowerPresentLabel.setText(lexicon.getText("labels.primaryPowerPresent."+primaryPowerPresent));
    
    // Shutdown Delay
    LabelUtil.addLabelWidgetPair(primaryPowerPane, lexicon.getText("labels.shutdownDelay"), shutdownDelayFE = new BRelTimeFE(), false);
    
    // shutdownDelay
    BFacets shutdownDelayFacets = null;
    
    // newer platPower versions supply the shutdown delay facets on the
    // current battery (sla if present, otherwise nimh); older versions
    // use the service's slot facets.
    if (remoteVersion != null && remoteVersion.compareTo(requiredPlatPowerVersion) >= 0)
    {
      // With a new enough remote version the facets come from the battery in use, so toggling the
      // SLA checkbox alone does not change them until a later load or shutdownDelay event reads
      // the service again.
      if (pm.getSlaBatteryPresent())
        shutdownDelayFacets = pm.getSlaBattery().getShutdownDelayFacets();
      else
        shutdownDelayFacets = pm.getNimhBattery().getShutdownDelayFacets();
    }
    else
      shutdownDelayFacets = pm.getSlotFacets(BJavelinaBatteryPlatformService.shutdownDelay);
    
    // The editor sees the context facets merged with the chosen shutdown-delay facets.
    shutdownDelayFE.loadValue(pm.getShutdownDelay(), BFacets.make(cx.getFacets(), shutdownDelayFacets));
    // Links the editor's pluginModified event to this view's setModified, so any edit marks the
    // view dirty. The other editors and both checkboxes are linked the same way.
    linkTo(null, shutdownDelayFE, BRelTimeFE.pluginModified, setModified);

    
    // powerAlarmSupport
    LabelUtil.addLabelWidgetPair(primaryPowerPane, lexicon.getText("labels.powerAlarmSupport"), new BExpandablePane(new BNullWidget(), 
        powerAlarmSupportFE = BWbFieldEditor.makeFor(new BPlatformAlarmSupport(), BJavelinaBatteryPlatformService.powerAlarmSupport.getFacets())), false);
    
    // A single stretched column stacks the four bordered sections at full width.
    BGridPane contentPane = new BGridPane(1);
    contentPane.setRowAlign(BValign.top);
    contentPane.setHalign(BHalign.fill);
    contentPane.setColumnAlign(BHalign.fill);
    contentPane.setValign(BValign.fill);
    contentPane.setStretchColumn(0);
    contentPane.setUniformColumnWidth(true);
    // The bold section title comes from the platPower lexicon and is drawn on a solid border
    // around the grid.
    contentPane.add(null, new BBorderPane(primaryPowerPane, new BLabel(lexicon.getText("labels.primaryPowerSettings"), BOLD_TEXT_FONT), BBorder.solid));
    
    //
    // nimh battery settings
    //
    BGridPane nimhPane = new BGridPane(2);
    nimhPane.setHalign(BHalign.left);
    nimhPane.setValign(BValign.top);
    nimhPane.setColumnGap(10);
    nimhPane.setRowGap(6);
    nimhPane.setColorRows(false);

    // nimhBattery
    LabelUtil.addLabelWidgetPair(nimhPane, lexicon.getText("labels.nimhBattery"), nimhBatteryFE = BWbFieldEditor.makeFor(pm.getNimhBattery(), BJavelinaBatteryPlatformService.nimhBattery.getFacets()), false);
    // makeFor picks an editor for the battery value, and loadValue then fills it with the same
    // value plus the merged facets.
    nimhBatteryFE.loadValue(pm.getNimhBattery(), BFacets.make(cx.getFacets(), BJavelinaBatteryPlatformService.nimhBattery.getFacets()));
    linkTo(null, nimhBatteryFE, BWbPlugin.pluginModified, setModified);
    
     // nimhBatteryGood, read-only
    LabelUtil.addLabelWidgetPair(nimhPane, lexicon.getText("labels.nimhBatteryGood"), nimhBatteryGoodLabel = new BLabel(), false);
    // Cached for doSaveValue in the same way as primaryPowerPresent.
    nimhBatteryGood = pm.getNimhBatteryGood();
    nimhBatteryGoodLabel.setText(lexicon.getText("labels.nimhBatteryGood."+nimhBatteryGood));

    // nimhBatteryTimeOfLastTest, read-only
    LabelUtil.addLabelWidgetPair(nimhPane, lexicon.getText("labels.nimhBatteryTimeOfLastTest"), nimhBatteryTimeOfLastTestLabel = new BLabel(), false);
    // Cached for doSaveValue; the label text uses the load context.
    nimhBatteryTimeOfLastTest = pm.getNimhBatteryTimeOfLastTest();
    nimhBatteryTimeOfLastTestLabel.setText(nimhBatteryTimeOfLastTest.toString(cx));
    
    // nimhBatteryAlarmSupport
    LabelUtil.addLabelWidgetPair(nimhPane, lexicon.getText("labels.nimhBatteryAlarmSupport"),
        new BExpandablePane(new BNullWidget(), 
        nimhBatteryAlarmSupportFE = BWbFieldEditor.makeFor(new BPlatformAlarmSupport(), BJavelinaBatteryPlatformService.nimhBatteryAlarmSupport.getFacets())), false);
    
    // Second section, shown below the primary power section.
    contentPane.add(null, new BBorderPane(nimhPane, 
        new BLabel(lexicon.getText("labels.nimhBatterySettings"), BOLD_TEXT_FONT), BBorder.solid));
    
    //
    // sla battery settings
    //
    BGridPane slaPane = new BGridPane(2);
    slaPane.setHalign(BHalign.left);
    slaPane.setValign(BValign.top);
    slaPane.setColumnGap(10);
    slaPane.setRowGap(6);
    slaPane.setColorRows(false);
    
    // slaBatteryPresent
    LabelUtil.addLabelWidgetPair(slaPane, lexicon.getText("labels.slaBatteryPresent"), slaBatteryPresentFE = new BCheckBox(), false);
    // The checkbox shows the service's present flag; doSaveValue reads isSelected() from it.
    slaBatteryPresentFE.setSelected(pm.getSlaBatteryPresent());
    linkTo(null, slaBatteryPresentFE, BCheckBox.actionPerformed, setModified);
    
    // slaBattery
    slaBatteryFE = BWbFieldEditor.makeFor(pm.getSlaBattery(), BJavelinaBatteryPlatformService.slaBattery.getFacets());
    // No label/widget pair is added for this editor, so it only carries the SLA battery value
    // through to doSaveValue.
    slaBatteryFE.loadValue(pm.getSlaBattery(), BFacets.make(cx.getFacets(), BJavelinaBatteryPlatformService.slaBattery.getFacets()));
    
    // slaBatteryGood, read-only
    LabelUtil.addLabelWidgetPair(slaPane, lexicon.getText("labels.slaBatteryGood"), slaBatteryGoodLabel = new BLabel(), false);
    // Cached for doSaveValue in the same way as nimhBatteryGood.
    slaBatteryGood = pm.getSlaBatteryGood();
    slaBatteryGoodLabel.setText(lexicon.getText("labels.slaBatteryGood."+slaBatteryGood));

    // slaBatteryTimeOfLastTest, read-only
    LabelUtil.addLabelWidgetPair(slaPane, lexicon.getText("labels.slaBatteryTimeOfLastTest"), slaBatteryTimeOfLastTestLabel = new BLabel(), false);
    // Cached for doSaveValue; the label text uses the load context.
    slaBatteryTimeOfLastTest = pm.getSlaBatteryTimeOfLastTest();
    slaBatteryTimeOfLastTestLabel.setText(slaBatteryTimeOfLastTest.toString(cx));
    
    // slaBatteryAlarmSupport
    LabelUtil.addLabelWidgetPair(slaPane, lexicon.getText("labels.slaBatteryAlarmSupport"), 
        new BExpandablePane(new BNullWidget(), 
        slaBatteryAlarmSupportFE = BWbFieldEditor.makeFor(new BPlatformAlarmSupport(), BJavelinaBatteryPlatformService.slaBatteryAlarmSupport.getFacets())), false);
    
    // Third section, below the NiMH section.
    contentPane.add(null, new BBorderPane(slaPane, 
        new BLabel(lexicon.getText("labels.slaBatterySettings"), BOLD_TEXT_FONT), BBorder.solid));
    
    //
    // ups settings
    //
    BGridPane upsPane = new BGridPane(2);
    upsPane.setHalign(BHalign.left);
    upsPane.setValign(BValign.top);
    upsPane.setColumnGap(10);
    upsPane.setRowGap(6);
    upsPane.setColorRows(false);

    // upsPresent
    LabelUtil.addLabelWidgetPair(upsPane, lexicon.getText("labels.upsPresent"), upsPresentFE = new BCheckBox(), false);
    // doSaveValue reads this checkbox back with isSelected().
    upsPresentFE.setSelected(pm.getUpsPresent());
    linkTo(null, upsPresentFE, BCheckBox.actionPerformed, setModified);
    
    // upsAcPowerPresent, read-only
    LabelUtil.addLabelWidgetPair(upsPane, lexicon.getText("labels.upsAcPowerPresent"), upsAcPowerPresentLabel = new BLabel(), false);
    // Cached for doSaveValue and shown through the "labels.upsAcPowerPresent." key pattern.
    upsAcPowerPresent = pm.getUpsAcPowerPresent();
    upsAcPowerPresentLabel.setText(lexicon.getText("labels.upsAcPowerPresent."+upsAcPowerPresent));
    
    // upsPowerAlarmSupport
    LabelUtil.addLabelWidgetPair(upsPane, lexicon.getText("labels.upsPowerAlarmSupport"), 
        new BExpandablePane(new BNullWidget(), 
        upsPowerAlarmSupportFE = BWbFieldEditor.makeFor(new BPlatformAlarmSupport(), BJavelinaBatteryPlatformService.upsPowerAlarmSupport.getFacets())), false);
    
    // upsBattery
    upsBatteryFE = BWbFieldEditor.makeFor(pm.getUpsBattery(), BJavelinaBatteryPlatformService.upsBattery.getFacets());
    // Like slaBatteryFE, this editor has no label/widget pair and only carries the UPS battery
    // value through to doSaveValue.
    upsBatteryFE.loadValue(pm.getUpsBattery(), BFacets.make(cx.getFacets(), BJavelinaBatteryPlatformService.upsBattery.getFacets()));
    
    // upsBatteryGood, read-only
    LabelUtil.addLabelWidgetPair(upsPane, lexicon.getText("labels.upsBatteryGood"), upsBatteryGoodLabel = new BLabel(), false);
    // Cached for doSaveValue in the same way as the other Good flags.
    upsBatteryGood = pm.getUpsBatteryGood();
    upsBatteryGoodLabel.setText(lexicon.getText("labels.upsBatteryGood."+upsBatteryGood));

    // upsBatteryTimeOfLastTest, read-only
    LabelUtil.addLabelWidgetPair(upsPane, lexicon.getText("labels.upsBatteryTimeOfLastTest"), upsBatteryTimeOfLastTestLabel = new BLabel(), false);
    // Cached for doSaveValue; the label text uses the load context.
    upsBatteryTimeOfLastTest = pm.getUpsBatteryTimeOfLastTest();
    upsBatteryTimeOfLastTestLabel.setText(upsBatteryTimeOfLastTest.toString(cx));
    
    // upsBatteryAlarmSupport
    LabelUtil.addLabelWidgetPair(upsPane, lexicon.getText("labels.upsBatteryAlarmSupport"), 
        new BExpandablePane(new BNullWidget(), 
        upsBatteryAlarmSupportFE = BWbFieldEditor.makeFor(new BPlatformAlarmSupport(), BJavelinaBatteryPlatformService.upsBatteryAlarmSupport.getFacets())), false);
    
    // Fourth and last section.
    contentPane.add(null, new BBorderPane(upsPane, 
        new BLabel(lexicon.getText("labels.upsSettings"), BOLD_TEXT_FONT), BBorder.solid));
        
    //
    // views
    //
    BButtonPane buttonPane = new BButtonPane();
    // Adds this view's Workbench buttons to the button pane.
    buttonPane.addWorkbenchButtons(this);

    // The scroll pane holds the bordered content, and its viewport background comes from the
    // current theme.
    BScrollPane sc = new BScrollPane(new BBorderPane(contentPane));
    sc.setViewportBackground(Theme.scrollPane().getControlBackground());
    
    // make content a child pane
    BEdgePane content = new BEdgePane(null,
        new BBorderPane(buttonPane, 5, 5, 0, 5),
        null,
        null,
        new BBorderPane(sc, BBorder.inset, BInsets.DEFAULT));
    
    // From here on the view shows the new tree; the alarm-support editors still hold the blank
    // BPlatformAlarmSupport instances they were made from.
    setContent(content);
    
    // link up alarm support fields
    powerAlarmSupportFE.loadValue(pm.getPowerAlarmSupport(), BFacets.make(cx.getFacets(), BJavelinaBatteryPlatformService.powerAlarmSupport.getFacets()));
    linkTo(null, powerAlarmSupportFE, BWbPlugin.pluginModified, setModified);
    
    nimhBatteryAlarmSupportFE.loadValue(pm.getNimhBatteryAlarmSupport(), BFacets.make(cx.getFacets(), BJavelinaBatteryPlatformService.nimhBatteryAlarmSupport.getFacets()));
    linkTo(null, nimhBatteryAlarmSupportFE, BWbPlugin.pluginModified, setModified);
    
    slaBatteryAlarmSupportFE.loadValue(pm.getSlaBatteryAlarmSupport(), BFacets.make(cx.getFacets(), BJavelinaBatteryPlatformService.slaBatteryAlarmSupport.getFacets()));
    linkTo(null, slaBatteryAlarmSupportFE, BWbPlugin.pluginModified, setModified);
    
    upsPowerAlarmSupportFE.loadValue(pm.getUpsPowerAlarmSupport(), BFacets.make(cx.getFacets(), BJavelinaBatteryPlatformService.upsPowerAlarmSupport.getFacets()));
    linkTo(null, upsPowerAlarmSupportFE, BWbPlugin.pluginModified, setModified);
    
    upsBatteryAlarmSupportFE.loadValue(pm.getUpsBatteryAlarmSupport(), BFacets.make(cx.getFacets(), BJavelinaBatteryPlatformService.upsBatteryAlarmSupport.getFacets()));
    linkTo(null, upsBatteryAlarmSupportFE, BWbPlugin.pluginModified, setModified);
    
    // Restores the flag saved at entry instead of clearing it, so a load nested inside another
    // load leaves the outer one still marked as loading.
    loading = wasLoading;


  }
  
  /**
   * Writes every editable value and every cached read-only value back to the service, then saves
   * once. While saving is true, the property events raised by these setters are ignored by
   * handleComponentEvent; it is cleared also when a step throws.
   */
  protected final BObject doSaveValue(BObject v, Context cx) throws Exception
  {
    // Set before any setter runs, so that the property events those setters raise are dropped by
    // handleComponentEvent.
    saving = true;
    
    try
    {
      // v is the same service instance that doLoadValue used; the cast fails for any other type.
      BJavelinaBatteryPlatformService pm = (BJavelinaBatteryPlatformService)v;
    
      // primary power
      pm.setPrimaryPowerPresent(primaryPowerPresent);
      // saveValue returns the editor's value, and each cast must match the type the editor was
      // loaded with: BRelTime here, BBattery or BPlatformAlarmSupport below.
      pm.setShutdownDelay((BRelTime)shutdownDelayFE.saveValue(cx));
      pm.setPowerAlarmSupport(((BPlatformAlarmSupport)powerAlarmSupportFE.saveValue(cx)));
    
      // nimh battery
      pm.setNimhBattery(((BBattery)nimhBatteryFE.saveValue(cx)));
      pm.setNimhBatteryGood(nimhBatteryGood);
      pm.setNimhBatteryTimeOfLastTest(nimhBatteryTimeOfLastTest);
      pm.setNimhBatteryAlarmSupport(((BPlatformAlarmSupport)nimhBatteryAlarmSupportFE.saveValue(cx)));
    
      // sla battery
      pm.setSlaBatteryPresent(slaBatteryPresentFE.isSelected());
      pm.setSlaBattery(((BBattery)slaBatteryFE.saveValue(cx)));
      pm.setSlaBatteryGood(slaBatteryGood);
      pm.setSlaBatteryTimeOfLastTest(slaBatteryTimeOfLastTest);
      pm.setSlaBatteryAlarmSupport(((BPlatformAlarmSupport)slaBatteryAlarmSupportFE.saveValue(cx)));
    
      // ups
      pm.setUpsPresent(upsPresentFE.isSelected());
      pm.setUpsAcPowerPresent(upsAcPowerPresent);
      pm.setUpsPowerAlarmSupport(((BPlatformAlarmSupport)upsPowerAlarmSupportFE.saveValue(cx)));
      pm.setUpsBatteryGood(upsBatteryGood);
      pm.setUpsBatteryTimeOfLastTest(upsBatteryTimeOfLastTest);
      pm.setUpsBatteryAlarmSupport((BPlatformAlarmSupport)upsBatteryAlarmSupportFE.saveValue(cx));
    
      // Runs once, after every setter, so the service is saved with the full set of values. If any
      // setter or saveValue throws first, this step is skipped and the exception reaches the
      // caller.
      pm.savePlatformServiceProperties();
    }
    finally
    {
      // Runs even when a step throws, so later service events are processed again.
      saving = false;
    }
    
    // Returns the same service object that was passed in.
    return v;
  }
  
  /**
   * Keeps the form in step with the service. A property change from the service updates only its
   * own widget and cached value, and a change on a BNimhBattery reloads the NiMH editor when that
   * editor is a BNimhBatteryPlugin. Anything this method does not handle goes to the superclass.
   */
  public void handleComponentEvent(BComponentEvent event)
  {
    // Events that arrive during a load or a save are dropped, including those raised by
    // doSaveValue's own setters.
    if (saving || loading) return;
    // Only property changes are handled; a null event, an event with no slot, or a non-property
    // slot such as an action is ignored here and is not passed to the superclass either.
    if ((event == null) || (event.getSlot() == null) || !event.getSlot().isProperty())
    	return;
    // Stays false for unmatched properties and other sources, and only then is the event passed to
    // the superclass.
    boolean dispatchedProcessed = false;
    if (event.getSourceComponent() instanceof BJavelinaBatteryPlatformService)
    {
      BJavelinaBatteryPlatformService pm = (BJavelinaBatteryPlatformService)event.getSourceComponent();

      Property changedProperty = event.getSlot().asProperty();
      // The new value is read from the service by property rather than taken from the event, so
      // each branch sees the service's current value.
      BValue newValue = pm.get(changedProperty);
      
      if (changedProperty == BJavelinaBatteryPlatformService.primaryPowerPresent)
      {
      	// The widget fields stay null until doLoadValue has run, so each branch checks its widget
      	// first. The event still counts as handled when the widget is missing.
      	if (primaryPowerPresentLabel != null)
      	{
          // The cached flag is updated along with the label, so a later save writes the value from
          // this event.
          primaryPowerPresent = ((BBoolean)newValue).getBoolean();
          // BBoolean.toString() gives "true" or "false", which builds the same lexicon keys that
          // doLoadValue uses.
          primaryPowerPresentLabel.setText(lexicon.getText("labels.primaryPowerPresent."+newValue.toString()));
      	}
        dispatchedProcessed = true;
      }
      else if (changedProperty == BJavelinaBatteryPlatformService.shutdownDelay)
      {
      	if (shutdownDelayFE != null)
      	{
          // Facets are chosen with the same version and SLA-present rule as doLoadValue, but
          // unlike the load they are not merged with any context facets.
          BFacets shutdownDelayFacets = null;
          
          if (remoteVersion != null && remoteVersion.compareTo(requiredPlatPowerVersion) >= 0)
          {
            if (pm.getSlaBatteryPresent())
              shutdownDelayFacets = pm.getSlaBattery().getShutdownDelayFacets();
            else
              shutdownDelayFacets = pm.getNimhBattery().getShutdownDelayFacets();
          }
          else
            shutdownDelayFacets = pm.getSlotFacets(BJavelinaBatteryPlatformService.shutdownDelay);
          
          // The value is reloaded with the chosen facets, so the editor's range or units can
          // change if the battery in use changed.
          shutdownDelayFE.loadValue((BRelTime)newValue, shutdownDelayFacets);
      	}
        dispatchedProcessed = true;
      }
      else if (changedProperty == BJavelinaBatteryPlatformService.powerAlarmSupport)
      {
      	if (powerAlarmSupportFE != null)
      		powerAlarmSupportFE.loadValue(((BPlatformAlarmSupport)newValue));
        dispatchedProcessed = true;
      }
      else if (changedProperty == BJavelinaBatteryPlatformService.nimhBattery)
      {
      	if (nimhBatteryFE != null)
      		nimhBatteryFE.loadValue(((BBattery)newValue));
        dispatchedProcessed = true;
      }
      else if (changedProperty == BJavelinaBatteryPlatformService.nimhBatteryGood)
      {
      	if (nimhBatteryGoodLabel != null)
      	{
          nimhBatteryGood = ((BBoolean)newValue).getBoolean();
          nimhBatteryGoodLabel.setText(lexicon.getText("labels.nimhBatteryGood."+newValue.toString()));
      	}
        dispatchedProcessed = true;
      }
      else if (changedProperty == BJavelinaBatteryPlatformService.nimhBatteryTimeOfLastTest)
      {
      	if (nimhBatteryTimeOfLastTestLabel != null)
      	{
          // The cached time is replaced so that a later save writes this value; the label text
          // here uses toString() without a context.
          nimhBatteryTimeOfLastTest = ((BAbsTime)newValue);
          nimhBatteryTimeOfLastTestLabel.setText(newValue.toString());
      	}
        dispatchedProcessed = true;
      }
      else if (changedProperty == BJavelinaBatteryPlatformService.nimhBatteryAlarmSupport)
      {
      	if (nimhBatteryAlarmSupportFE != null)
      		nimhBatteryAlarmSupportFE.loadValue(((BPlatformAlarmSupport)newValue));
        dispatchedProcessed = true;
      }
      else if (changedProperty == BJavelinaBatteryPlatformService.slaBatteryPresent)
      {
      	if (slaBatteryPresentFE != null)
      		slaBatteryPresentFE.setSelected(((BBoolean)newValue).getBoolean());
        dispatchedProcessed = true;
      }
      else if (changedProperty == BJavelinaBatteryPlatformService.slaBattery)
      {
      	if (slaBatteryFE != null)
      		slaBatteryFE.loadValue(((BBattery)newValue));
        dispatchedProcessed = true;
      }
      else if (changedProperty == BJavelinaBatteryPlatformService.slaBatteryGood)
      {
      	if (slaBatteryGoodLabel != null)
      	{
          slaBatteryGood = ((BBoolean)newValue).getBoolean();
          slaBatteryGoodLabel.setText(lexicon.getText("labels.slaBatteryGood."+newValue.toString()));
      	}
        dispatchedProcessed = true;
      }
      else if (changedProperty == BJavelinaBatteryPlatformService.slaBatteryTimeOfLastTest)
      {
      	if (slaBatteryTimeOfLastTestLabel != null)
      	{
          slaBatteryTimeOfLastTest = ((BAbsTime)newValue);
          slaBatteryTimeOfLastTestLabel.setText(newValue.toString());
      	}
        dispatchedProcessed = true;
      }
      else if (changedProperty == BJavelinaBatteryPlatformService.slaBatteryAlarmSupport)
      {
      	if (slaBatteryAlarmSupportFE != null)
      		slaBatteryAlarmSupportFE.loadValue(((BPlatformAlarmSupport)newValue));
        dispatchedProcessed = true;
      }
      else if (changedProperty == BJavelinaBatteryPlatformService.upsPresent)
      {
      	if (upsPresentFE != null)
      		upsPresentFE.setSelected(((BBoolean)newValue).getBoolean());
        dispatchedProcessed = true;
      }
      else if (changedProperty == BJavelinaBatteryPlatformService.upsAcPowerPresent)
      {
      	if (upsAcPowerPresentLabel != null)
      	{
          upsAcPowerPresent = ((BBoolean)newValue).getBoolean();
          upsAcPowerPresentLabel.setText(lexicon.getText("labels.upsAcPowerPresent."+newValue.toString()));
      	}
        dispatchedProcessed = true;
      }
      else if (changedProperty == BJavelinaBatteryPlatformService.upsPowerAlarmSupport)
      {
      	if (upsPowerAlarmSupportFE != null)
      		upsPowerAlarmSupportFE.loadValue(((BPlatformAlarmSupport)newValue));
        dispatchedProcessed = true;
      }
      else if (changedProperty == BJavelinaBatteryPlatformService.upsBattery)
      {
      	if (upsBatteryFE != null)
      		upsBatteryFE.loadValue(((BBattery)newValue));
        dispatchedProcessed = true;
      }
      else if (changedProperty == BJavelinaBatteryPlatformService.upsBatteryGood)
      {
      	if (upsBatteryGoodLabel != null)
      	{
          upsBatteryGood = ((BBoolean)newValue).getBoolean();
          upsBatteryGoodLabel.setText(lexicon.getText("labels.upsBatteryGood."+newValue.toString()));
      	}
        dispatchedProcessed = true;
      }
      else if (changedProperty == BJavelinaBatteryPlatformService.upsBatteryTimeOfLastTest)
      {
      	if (upsBatteryTimeOfLastTestLabel != null)
      	{
          upsBatteryTimeOfLastTest = ((BAbsTime)newValue);
          upsBatteryTimeOfLastTestLabel.setText(newValue.toString());
      	}
        dispatchedProcessed = true;
      }
      else if (changedProperty == BJavelinaBatteryPlatformService.upsBatteryAlarmSupport)
      {
      	if (upsBatteryAlarmSupportFE != null)
      		upsBatteryAlarmSupportFE.loadValue(((BPlatformAlarmSupport)newValue));
        dispatchedProcessed = true;
      }
    }
    else if (event.getSourceComponent() instanceof BNimhBattery)
    {
      // A change inside the NiMH battery component is handled only when the editor is a
      // BNimhBatteryPlugin; otherwise dispatchedProcessed stays false and the event goes to the
      // superclass.
      if (nimhBatteryFE != null && nimhBatteryFE instanceof BNimhBatteryPlugin)
      {
        BNimhBattery b = (BNimhBattery)event.getSourceComponent();
        // The editor is reloaded with the changed battery object without facets, unlike the load
        // in doLoadValue.
        nimhBatteryFE.loadValue(b);
        dispatchedProcessed = true;
      }
    }
    
    // let workbench do default processing
		if (!dispatchedProcessed)
			super.handleComponentEvent(event);
  }

  ////////////////////////////////////////////////////////////////
  // Class
  ////////////////////////////////////////////////////////////////
  
  public static final Type TYPE = Sys.loadType(BJavelinaBatteryPlatformServicePlugin.class);
  
  /**
   * Returns the Baja type registered for this class through Sys.loadType.
   */
  public Type getType() { return TYPE; }
  
  ////////////////////////////////////////////////////////////////
  // Attributes
  ////////////////////////////////////////////////////////////////
  
  private Version requiredPlatPowerVersion;
  /**
   * Set by each doLoadValue and compared with requiredPlatPowerVersion to choose where the
   * shutdown-delay facets come from.
   */
  private Version remoteVersion;
  
  /**
   * True only while doSaveValue is inside its try block.
   */
  private boolean saving;
  /**
   * True while doLoadValue builds the view; nested loads restore the earlier value.
   */
  private boolean loading;
  
  // primary power 
  private BLabel primaryPowerPresentLabel;
  /**
   * The next field is a cached read-only value, written back unchanged by doSaveValue and
   * refreshed by handleComponentEvent.
   */
  private boolean primaryPowerPresent;
  private BRelTimeFE shutdownDelayFE;
  private BWbFieldEditor powerAlarmSupportFE;
  
  // nimh battery
  private BWbFieldEditor nimhBatteryFE;
  private BLabel nimhBatteryGoodLabel;
  private boolean nimhBatteryGood;
  private BLabel nimhBatteryTimeOfLastTestLabel;
  private BAbsTime nimhBatteryTimeOfLastTest;
  private BWbFieldEditor nimhBatteryAlarmSupportFE;
  
  // sla battery
  private BCheckBox slaBatteryPresentFE;
  /**
   * This editor holds the SLA battery value but is not placed in slaPane.
   */
  private BWbFieldEditor slaBatteryFE;
  private BLabel slaBatteryGoodLabel;
  private boolean slaBatteryGood;
  private BLabel slaBatteryTimeOfLastTestLabel;
  private BAbsTime slaBatteryTimeOfLastTest;
  private BWbFieldEditor slaBatteryAlarmSupportFE;
    
  // ups
  private BCheckBox upsPresentFE;
  private BLabel upsAcPowerPresentLabel;
  private boolean upsAcPowerPresent;
  private BWbFieldEditor upsPowerAlarmSupportFE;
  /**
   * This editor holds the UPS battery value but is not placed in upsPane.
   */
  private BWbFieldEditor upsBatteryFE;
  private BLabel upsBatteryGoodLabel;
  private boolean upsBatteryGood;
  private BLabel upsBatteryTimeOfLastTestLabel;
  private BAbsTime upsBatteryTimeOfLastTest;
  private BWbFieldEditor upsBatteryAlarmSupportFE;
  
  ////////////////////////////////////////////////////////////////
  // Constructor(s)
  ////////////////////////////////////////////////////////////////
  
  {
    // A remote platPower version at or above this one provides shutdown-delay facets on the
    // battery objects; anything older, or a null version, uses the service's slot facets.
    requiredPlatPowerVersion = new Version("3.6.44.2");
    remoteVersion = null;
    
    // Both flags start false, so events are handled as soon as widgets exist.
    saving = false;
    loading = false;
    
    // primary power 
    primaryPowerPresentLabel = null;
    primaryPowerPresent = false;
    shutdownDelayFE = null;
    powerAlarmSupportFE = null;
    
    // nimh battery
    nimhBatteryFE = null;
    nimhBatteryGoodLabel = null;
    nimhBatteryGood = false;
    nimhBatteryTimeOfLastTestLabel = null;
    // Time fields start as BAbsTime.NULL rather than null until a load reads the service.
    nimhBatteryTimeOfLastTest = BAbsTime.NULL;
    nimhBatteryAlarmSupportFE = null;
    
    // sla battery
    slaBatteryPresentFE = null;
    slaBatteryFE = null;
    slaBatteryGoodLabel = null;
    slaBatteryGood = false;
    slaBatteryTimeOfLastTestLabel = null;
    slaBatteryTimeOfLastTest = BAbsTime.NULL;
    slaBatteryAlarmSupportFE = null;
      
    // ups
    upsPresentFE = null;
    upsAcPowerPresentLabel = null;
    upsAcPowerPresent = false;
    upsPowerAlarmSupportFE = null;
    upsBatteryFE = null;
    upsBatteryGoodLabel = null;
    upsBatteryGood = false;
    upsBatteryTimeOfLastTestLabel = null;
    upsBatteryTimeOfLastTest = BAbsTime.NULL;
    upsBatteryAlarmSupportFE = null;
    
    // Automatic registration is turned off, and doLoadValue registers for the service's events
    // itself after leasing it.
    autoRegisterForComponentEvents = false;
  }
  
  /**
   * All state is set in the instance initializer above, so the constructor has nothing to do.
   */
  public BJavelinaBatteryPlatformServicePlugin()
  {
  }
  
  /**
   * Supplies every label and section title, all looked up by keys that begin with "labels.".
   */
  private static final Lexicon lexicon = Lexicon.make("platPower");
  /**
   * Bold font from the current theme, used for the four section titles.
   */
  private static final BFont BOLD_TEXT_FONT = Theme.widget().getBoldText(); 
}
