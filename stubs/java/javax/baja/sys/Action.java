/*
 * Stand-in for the host framework (see README): an action slot; invoking it runs the
 * component's do<Name> method.
 */
package javax.baja.sys;

public final class Action
  extends Slot
{
  Action(Class<?> declaringClass, int flags, BFacets facets) { super(declaringClass, flags, facets); }
}
