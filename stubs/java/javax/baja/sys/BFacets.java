/*
 * Stand-in for the host framework (see README): named values that describe how a value is
 * edited and shown, such as the min and max of a duration.
 */
package javax.baja.sys;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.baja.data.BIDataValue;

public final class BFacets
  extends BValue
  implements BIDataValue
{
  public static final BFacets NULL = new BFacets(Collections.emptyMap());

  public static BFacets make(String[] keys, BIDataValue[] values)
  {
    Map<String, Object> map = new LinkedHashMap<>();
    for (int i = 0; i < keys.length; i++) map.put(keys[i], values[i]);
    return new BFacets(map);
  }

  public static BFacets make(String key, BIDataValue value)
  {
    return make(new String[] { key }, new BIDataValue[] { value });
  }

  public static BFacets make(Map<?, ?> map)
  {
    Map<String, Object> copy = new LinkedHashMap<>();
    for (Map.Entry<?, ?> e : map.entrySet()) copy.put(String.valueOf(e.getKey()), e.getValue());
    return new BFacets(copy);
  }

  /**
   * Both sets in one; where a key is in both, the second set's value wins.
   */
  public static BFacets make(BFacets a, BFacets b)
  {
    Map<String, Object> map = new LinkedHashMap<>();
    if (a != null) map.putAll(a.map);
    if (b != null) map.putAll(b.map);
    return new BFacets(map);
  }

  public Object get(String key) { return map.get(key); }

  public boolean isNull() { return map.isEmpty(); }

  public String toString() { return map.toString(); }

  private BFacets(Map<String, Object> map) { this.map = map; }

  private final Map<String, Object> map;
}
