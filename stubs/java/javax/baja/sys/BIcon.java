/*
 * Stand-in for the host framework (see README): a named icon of the standard set.
 */
package javax.baja.sys;

public final class BIcon
  extends BValue
{
  public static BIcon std(String name) { return new BIcon(name); }

  public String toString() { return name; }

  private BIcon(String name) { this.name = name; }

  private final String name;
}
