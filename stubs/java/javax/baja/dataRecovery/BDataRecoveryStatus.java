/*
 * Stand-in for the host framework (see README): the state of data recovery; ordinal 8 means no
 * recovery runs.
 */
package javax.baja.dataRecovery;

import javax.baja.sys.BFrozenEnum;

public final class BDataRecoveryStatus
  extends BFrozenEnum
{
  public static final BDataRecoveryStatus running = new BDataRecoveryStatus(0);
  public static final BDataRecoveryStatus notRunning = new BDataRecoveryStatus(8);

  private BDataRecoveryStatus(int ordinal) { super(ordinal); }
}
