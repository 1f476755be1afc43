/*
 * Stand-in for the host framework (see README): a border style; the text rendering draws none.
 */
package javax.baja.ui;

public final class BBorder
{
  public static final BBorder solid = new BBorder();
  public static final BBorder inset = new BBorder();

  private BBorder() {}
}
