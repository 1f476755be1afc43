/*
 * Stand-in for the host framework (see README): a property slot and its default value.
 */
package javax.baja.sys;

public final class Property
  extends Slot
{
  Property(Class<?> declaringClass, int flags, BValue defaultValue, BFacets facets)
  {
    super(declaringClass, flags, facets);
    this.defaultValue = defaultValue;
  }

  public BValue getDefaultValue() { return defaultValue; }

  public boolean isProperty() { return true; }

  private final BValue defaultValue;
}
