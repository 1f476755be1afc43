/*
 * Keeps all NiMH battery behavior unchanged and adds only its own registered type.
 */
package com.tridium.platPower;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * NPM2 NiMH battery.
 * 
 */
public class BNpm2NimhBattery
  extends BNimhBattery
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNpm2NimhBattery.class);
}
