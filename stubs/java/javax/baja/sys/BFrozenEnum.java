/*
 * Stand-in for the host framework (see README): an enum whose range is the constants its class
 * declares. A constant named DEFAULT is an alias of another and has no tag of its own.
 */
package javax.baja.sys;

import javax.baja.data.BIDataValue;

public abstract class BFrozenEnum
  extends BValue
  implements BIDataValue
{
  protected BFrozenEnum(int ordinal) { this.ordinal = ordinal; }

  public int getOrdinal() { return ordinal; }

  public String getTag() { return getRange().tagOf(this); }

  public BEnumRange getRange() { return BEnumRange.of(getClass()); }

  public String toString() { return getTag(); }

  private final int ordinal;
}
