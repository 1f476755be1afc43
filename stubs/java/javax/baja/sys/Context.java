/*
 * Stand-in for the host framework (see README): the context a value is read or shown in.
 */
package javax.baja.sys;

public interface Context
{
  BFacets getFacets();
}
