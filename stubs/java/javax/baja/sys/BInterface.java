/*
 * Stand-in for the host framework (see README): marker of framework interfaces.
 */
package javax.baja.sys;

public interface BInterface
{
}
