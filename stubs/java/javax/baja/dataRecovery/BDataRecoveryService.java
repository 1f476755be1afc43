/*
 * Stand-in for the host framework (see README): a data recovery service component, enabled or
 * not, whose dataRecoveryStatus tells whether a recovery runs.
 */
package javax.baja.dataRecovery;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;

public class BDataRecoveryService
  extends BComponent
  implements BIDataRecoveryService
{
  public static final Property enabled = newProperty(0, true, null);
  public static final Property dataRecoveryStatus = newProperty(0, BDataRecoveryStatus.notRunning, null);

  public boolean isEnabled() { return getBoolean(enabled); }

  public void setEnabled(boolean v) { setBoolean(enabled, v, null); }

  public void setDataRecoveryStatus(BDataRecoveryStatus v) { set(dataRecoveryStatus, v, null); }
}
