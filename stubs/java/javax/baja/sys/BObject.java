/*
 * Stand-in for the host framework (see README): the root of every framework object.
 */
package javax.baja.sys;

public abstract class BObject
{
  public Type getType() { return Sys.loadType(getClass()); }

  /**
   * Text of this object for the given context; the plain text unless a subclass formats it.
   */
  public String toString(Context cx) { return toString(); }
}
