/*
 * Stand-in for the host framework (see README): a brush of the theme; the text rendering here draws nothing with it.
 */
package javax.baja.gx;

public final class BBrush
{
}
