/*
 * Stand-in for the host framework (see README): no service of the asked type in the station.
 */
package javax.baja.sys;

public class ServiceNotFoundException
  extends RuntimeException
{
  public ServiceNotFoundException(String message) { super(message); }
}
