/*
 * Stand-in for the host framework (see README): a duration in milliseconds.
 */
package javax.baja.sys;

import javax.baja.data.BIDataValue;

public final class BRelTime
  extends BValue
  implements BIDataValue
{
  public static final BRelTime SECOND = make(1000L);
  public static final BRelTime MINUTE = make(60000L);

  public static BRelTime make(long millis) { return new BRelTime(millis); }

  public static BRelTime makeSeconds(int seconds) { return make(seconds * 1000L); }

  public static BRelTime makeMinutes(int minutes) { return make(minutes * 60000L); }

  public long getMillis() { return millis; }

  public boolean equals(Object o) { return o instanceof BRelTime && ((BRelTime)o).millis == millis; }

  public int hashCode() { return Long.hashCode(millis); }

  public String toString()
  {
    if (millis % 60000L == 0) return (millis / 60000L) + "min";
    if (millis % 1000L == 0) return (millis / 1000L) + "s";
    return millis + "ms";
  }

  private BRelTime(long millis) { this.millis = millis; }

  private final long millis;
}
