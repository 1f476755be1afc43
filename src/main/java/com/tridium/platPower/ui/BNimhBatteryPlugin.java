/*
 * Shows a NiMH battery's status as one label with text and an icon, plus a second label with the
 * charge time left that is visible only while charging. The constructor lays both labels into a
 * two-column grid and starts on the unknown icon. doLoadValue maps the battery's state ordinal to
 * lexicon text and an image, and doSaveValue hands the same object back, so the editor displays
 * the battery without changing it.
 */
package com.tridium.platPower.ui;

import com.tridium.platPower.BBatteryState;
import com.tridium.platPower.BNimhBattery;

import javax.baja.gx.BImage;
import javax.baja.sys.BIcon;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BLabel;
import javax.baja.ui.pane.BGridPane;
import javax.baja.util.Lexicon;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/**
 * BNimhBatteryPlugin is editor used to view the status of the NIMH battery.
 */
public class BNimhBatteryPlugin
  extends BWbFieldEditor
{

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  /**
   * Type for this class.
   */
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNimhBatteryPlugin.class);
    
////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private static final Lexicon lexicon = Lexicon.make("platPower");

  private BLabel batteryState = new BLabel();
  private BLabel timeRemaining;

////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////

  public BNimhBatteryPlugin()
  {
    // The label gets the unknown icon up front, so it has an image before the first load arrives.
    batteryState.setImage(BImage.make(BIcon.std("batteryUnknown.png")));
    timeRemaining = new BLabel();
    BGridPane gp = new BGridPane(2);
    gp.add("batteryState", batteryState);
    gp.add("timeRemaining", timeRemaining);
    setContent(gp);
  }

////////////////////////////////////////////////////////////////
// Management
////////////////////////////////////////////////////////////////

  protected void doLoadValue(BObject object, Context cx)
  {
    BNimhBattery nimhBattery = (BNimhBattery)object;
  
    // Each branch compares the state ordinal with one constant; an ordinal matching none of the
    // four leaves both labels as the previous load left them.
    if(nimhBattery.getState().getOrdinal() == BBatteryState.CHARGING)
    {
      batteryState.setText(lexicon.getText("charging"));
      batteryState.setImage(BImage.make(BIcon.std("batteryCharging.png")));
      // The time left is formatted with the load's context and followed by the lexicon's
      // "remaining" text, giving the duration then that word.
      timeRemaining.setText(nimhBattery.getChargeTimeLeft().toString(cx) + " " + lexicon.getText("remaining"));
      timeRemaining.setVisible(true);
    }
    else if(nimhBattery.getState().getOrdinal() == BBatteryState.DISCHARGING)
    {
      batteryState.setText(lexicon.getText("discharging"));
      batteryState.setImage(BImage.make(BIcon.std("batteryDischarging.png")));
      // Hiding the time label in every non-charging branch keeps a charge time from an earlier
      // charging load from staying on screen.
      timeRemaining.setVisible(false);
    }
    else if(nimhBattery.getState().getOrdinal() == BBatteryState.IDLE)
    {
      batteryState.setText(lexicon.getText("idle"));
      batteryState.setImage(BImage.make(BIcon.std("batteryFull.png")));
      timeRemaining.setVisible(false);
    }
    else if(nimhBattery.getState().getOrdinal() == BBatteryState.UNKNOWN)
    {
      batteryState.setText(lexicon.getText("unknown"));
      batteryState.setImage(BImage.make(BIcon.std("batteryUnknown.png")));
      timeRemaining.setVisible(false);
    }
  }
  
  protected BObject doSaveValue(BObject object, Context cx) throws Exception
  {
    // The object comes back unchanged; the cast throws ClassCastException if it is not a
    // BNimhBattery.
    return (BNimhBattery)object;
  }

}
