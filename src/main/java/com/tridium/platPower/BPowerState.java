/*
 * Frozen enum carried by the powerState topic: lost (0) is fired on a power loss and restored (1)
 * on a restore. Both make methods look values up in the range shared by every constant, and
 * unknown input is handled by the framework's range lookup.
 */
package com.tridium.platPower;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BPowerState extends BFrozenEnum
{
////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public final Type getType() { return TYPE; }

///////////////////////////////////////////////////////////////
// Constructor
///////////////////////////////////////////////////////////////

  private BPowerState(int ordinal) { super(ordinal); }
  /** Make a BPowerState instance from the ordinal/ordinals. */
  public static final BPowerState make(int ordinal) { return (BPowerState)lost.getRange().get(ordinal, false); }
  /** Make a BPowerState instance from the tag/tags. */
  public static final BPowerState make(String tag) { return (BPowerState)lost.getRange().get(tag); }

///////////////////////////////////////////////////////////////
// Enum Range
///////////////////////////////////////////////////////////////
  
  public static final BPowerState lost = new BPowerState(BPowerState.LOST);  
  /**
   * LOST and RESTORED are compile-time constants, so these initializers can use them even though
   * they are declared further down.
   */
  public static final BPowerState restored = new BPowerState(BPowerState.RESTORED);  
  
  public static final Type TYPE = Sys.loadType(BPowerState.class);
  
  /**
   * lost is both the default and the instance whose range the make methods use.
   */
  public static final BPowerState DEFAULT = lost;

////////////////////////////////////////////////////////////////
// Attribute and Operation
////////////////////////////////////////////////////////////////

  public static final int LOST = 0;  
  /**
   * BPowerMonitorPlatformService passes these ordinals to make(int).
   */
  public static final int RESTORED = 1;  
  
}
