/*
 * Stand-in for the host framework (see README): a service that recovers data after power loss.
 */
package javax.baja.dataRecovery;

import javax.baja.sys.BInterface;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public interface BIDataRecoveryService
  extends BInterface
{
  public static final Type TYPE = Sys.loadType(BIDataRecoveryService.class);

  public boolean isEnabled();
}
