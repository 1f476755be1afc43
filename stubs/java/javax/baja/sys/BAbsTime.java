/*
 * Stand-in for the host framework (see README): a point in time, in milliseconds since the epoch.
 */
package javax.baja.sys;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.baja.data.BIDataValue;

public final class BAbsTime
  extends BValue
  implements BIDataValue
{
  /** No time at all. */
  public static final BAbsTime NULL = new BAbsTime(0L);
  /** The epoch. */
  public static final BAbsTime DEFAULT = new BAbsTime(0L);

  public static BAbsTime make() { return DEFAULT; }

  public static BAbsTime make(long millis) { return new BAbsTime(millis); }

  public static BAbsTime now() { return make(System.currentTimeMillis()); }

  public long getMillis() { return millis; }

  public boolean isNull() { return this == NULL; }

  public boolean equals(Object o)
  {
    return o instanceof BAbsTime && ((BAbsTime)o).millis == millis && ((BAbsTime)o).isNull() == isNull();
  }

  public int hashCode() { return Long.hashCode(millis); }

  public String toString()
  {
    return isNull() ? "null" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
  }

  private BAbsTime(long millis) { this.millis = millis; }

  private final long millis;
}
