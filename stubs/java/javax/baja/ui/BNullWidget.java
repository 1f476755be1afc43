/*
 * Stand-in for the host framework (see README): a widget that shows nothing.
 */
package javax.baja.ui;

public class BNullWidget
  extends BWidget
{
}
