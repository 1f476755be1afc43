/*
 * Stand-in for the host framework (see README): a property, action or topic of a component
 * class. Its name is the name of the static field that holds it, found when first asked for.
 */
package javax.baja.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public abstract class Slot
{
  Slot(Class<?> declaringClass, int flags, BFacets facets)
  {
    this.declaringClass = declaringClass;
    this.flags = flags;
    this.facets = facets == null ? BFacets.NULL : facets;
  }

  public String getName()
  {
    if (name == null)
    {
      for (Field f : declaringClass.getDeclaredFields())
      {
        if (!Modifier.isStatic(f.getModifiers()) || !Slot.class.isAssignableFrom(f.getType())) continue;
        try
        {
          f.setAccessible(true);
          if (f.get(null) == this) name = f.getName();
        }
        catch (IllegalAccessException e)
        {
          throw new IllegalStateException(e);
        }
      }
    }
    return name;
  }

  public int getFlags() { return flags; }

  public BFacets getFacets() { return facets; }

  public boolean isProperty() { return false; }

  public Property asProperty() { return (Property)this; }

  public String toString() { return getName(); }

  private final Class<?> declaringClass;
  private final int flags;
  private final BFacets facets;
  private String name;
}
