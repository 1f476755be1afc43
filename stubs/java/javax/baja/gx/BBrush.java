/*
 * Stand-in for the host framework (see README): a named brush of the theme; the text rendering here draws nothing with it.
 */
package javax.baja.gx;

public final class BBrush
{
  public BBrush(String name) { this.name = name; }

  public String toString() { return name; }

  private final String name;
}
