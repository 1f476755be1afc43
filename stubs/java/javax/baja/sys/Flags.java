/*
 * Stand-in for the host framework (see README): slot flags, with the numbers the module uses.
 */
package javax.baja.sys;

public final class Flags
{
  public static final int READONLY = 1;
  public static final int TRANSIENT = 2;
  public static final int HIDDEN = 4;
  public static final int SUMMARY = 8;

  private Flags() {}
}
