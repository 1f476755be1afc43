/*
 * Stand-in for the host framework (see README): a text value.
 */
package javax.baja.sys;

import javax.baja.data.BIDataValue;

public final class BString
  extends BValue
  implements BIDataValue
{
  public static BString make(String value) { return new BString(value); }

  public String toString() { return value; }

  private BString(String value) { this.value = value; }

  private final String value;
}
