/*
 * Stand-in for the host framework (see README): the constants of a frozen enum class.
 */
package javax.baja.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BEnumRange
{
  static BEnumRange of(Class<?> cls) { return ranges.computeIfAbsent(cls, BEnumRange::new); }

  /**
   * The constant of that ordinal; a frozen range makes no constant for an ordinal it lacks, so
   * the flag changes nothing here.
   */
  public BFrozenEnum get(int ordinal, boolean dynamic)
  {
    for (BFrozenEnum e : tags.keySet())
    {
      if (e.getOrdinal() == ordinal) return e;
    }
    throw new IllegalArgumentException("no ordinal " + ordinal + " in " + tags.values());
  }

  public BFrozenEnum get(String tag)
  {
    for (Map.Entry<BFrozenEnum, String> e : tags.entrySet())
    {
      if (e.getValue().equals(tag)) return e.getKey();
    }
    throw new IllegalArgumentException("no tag " + tag + " in " + tags.values());
  }

  String tagOf(BFrozenEnum e) { return tags.get(e); }

  private BEnumRange(Class<?> cls)
  {
    for (Field f : cls.getDeclaredFields())
    {
      int m = f.getModifiers();
      if (!Modifier.isStatic(m) || f.getType() != cls || f.getName().equals("DEFAULT")) continue;
      try
      {
        f.setAccessible(true);
        BFrozenEnum e = (BFrozenEnum)f.get(null);
        if (e != null && !tags.containsKey(e)) tags.put(e, f.getName());
      }
      catch (IllegalAccessException ex)
      {
        throw new IllegalStateException(ex);
      }
    }
  }

  private final Map<BFrozenEnum, String> tags = new LinkedHashMap<>();
  private static final Map<Class<?>, BEnumRange> ranges = new ConcurrentHashMap<>();
}
