package com.tridium.platPower;

import javax.baja.sys.BInterface;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BIPowerService is an empty marker interface.
 * 
 */
public interface BIPowerService
  extends BInterface
{
  /**
   * @hide
   */
  public static final Type TYPE = Sys.loadType(BIPowerService.class);
}
