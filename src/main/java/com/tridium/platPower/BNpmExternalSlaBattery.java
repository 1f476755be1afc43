package com.tridium.platPower;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * External SLA battery monitored by the BNpmDualBatteryPlatformService.
 */

 public class BNpmExternalSlaBattery extends BExternalSlaBattery
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
//@formatter:off

  public Type getType() { return TYPE; }
  /**
   * The service's slaBattery property is created as this type, one fresh instance per load.
   */
  public static final Type TYPE = Sys.loadType(BNpmExternalSlaBattery.class);

//@formatter:on
/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
}
