/*
 * Stand-in for the host framework (see README): a topic slot; firing it invokes what is linked
 * to it.
 */
package javax.baja.sys;

public final class Topic
  extends Slot
{
  Topic(Class<?> declaringClass, int flags, BFacets facets) { super(declaringClass, flags, facets); }
}
