/*
 * Stand-in for the host framework (see README): the type of a framework class, with the
 * properties its class and superclasses declare.
 */
package javax.baja.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public final class Type
{
  Type(Class<?> cls) { this.cls = cls; }

  public String getTypeName() { return cls.getSimpleName(); }

  /**
   * True when this type is the given one or derives from it.
   */
  public boolean is(Type type) { return type.cls.isAssignableFrom(cls); }

  public String toString() { return cls.getName(); }

  /**
   * Found on first use, when the classes are initialized; a superclass's properties come first.
   */
  synchronized List<Property> getProperties()
  {
    if (properties == null)
    {
      List<Property> list = new ArrayList<>();
      if (cls.getSuperclass() != null) list.addAll(Sys.loadType(cls.getSuperclass()).getProperties());
      for (Field f : cls.getDeclaredFields())
      {
        if (!Modifier.isStatic(f.getModifiers()) || f.getType() != Property.class) continue;
        try
        {
          f.setAccessible(true);
          list.add((Property)f.get(null));
        }
        catch (IllegalAccessException e)
        {
          throw new IllegalStateException(e);
        }
      }
      properties = list;
    }
    return properties;
  }

  final Class<?> cls;
  private List<Property> properties;
}
