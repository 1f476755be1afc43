/*
 * Stand-in for the host framework (see README): a boolean value.
 */
package javax.baja.sys;

import javax.baja.data.BIDataValue;

public final class BBoolean
  extends BValue
  implements BIDataValue
{
  public static final BBoolean TRUE = new BBoolean(true);
  public static final BBoolean FALSE = new BBoolean(false);

  public static BBoolean make(boolean value) { return value ? TRUE : FALSE; }

  public boolean getBoolean() { return value; }

  public String toString() { return String.valueOf(value); }

  private BBoolean(boolean value) { this.value = value; }

  private final boolean value;
}
