/*
 * Stand-in for the host framework (see README): a named font of the theme; the text rendering here draws nothing with it.
 */
package javax.baja.gx;

public final class BFont
{
  public BFont(String name) { this.name = name; }

  public String toString() { return name; }

  private final String name;
}
