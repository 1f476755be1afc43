/*
 * Stand-in for the host framework (see README): a value that a property can hold.
 */
package javax.baja.sys;

public abstract class BValue
  extends BObject
{
  /**
   * Simple values are immutable and shared; components copy themselves.
   */
  public BValue newCopy() { return this; }
}
