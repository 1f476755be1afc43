/*
 * Defines the fixed set of battery states as a frozen enum with one shared instance per state;
 * BNimhBattery.refresh stores the value from PowerdQnx.getBatteryState in its read-only state
 * property, which starts at unknown.
 */
package com.tridium.platPower;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Battery state enumeration
 */
public final class BBatteryState
  extends BFrozenEnum
{
  /**
   * Ordinals run 0 to 3 in this order, and make(int) looks them up through the enum range.
   */
  public static final int IDLE = 0;
  public static final int CHARGING = 1;
  public static final int DISCHARGING = 2;
  public static final int UNKNOWN = 3;

  public static final BBatteryState idle = new BBatteryState(IDLE);
  public static final BBatteryState charging = new BBatteryState(CHARGING);
  public static final BBatteryState discharging = new BBatteryState(DISCHARGING);
  public static final BBatteryState unknown = new BBatteryState(UNKNOWN);

  public static final Type TYPE = Sys.loadType(BBatteryState.class);
  public Type getType() { return TYPE; }

  /**
   * DEFAULT is idle, while the NiMH state property starts at unknown.
   */
  public static final BBatteryState DEFAULT = idle;

  public static final BBatteryState make(int ordinal)
  {
    return (BBatteryState)idle.getRange().get(ordinal, false);
  }

  public static final BBatteryState make(String tag)
  {
    return (BBatteryState)idle.getRange().get(tag);
  }

  private BBatteryState(int ordinal)
  {
    super(ordinal);
  }

}
