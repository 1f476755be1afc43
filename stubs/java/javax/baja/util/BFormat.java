/*
 * Stand-in for the host framework (see README): text with %script% parts resolved against an
 * object: %lexicon(module:key)% is a lexicon text, and a dotted path such as
 * %parent.displayName% walks from the object through parent, displayName and property names.
 */
package javax.baja.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;

public final class BFormat
  extends BValue
{
  public static BFormat make(String pattern) { return new BFormat(pattern); }

  public String format(Object base)
  {
    StringBuilder out = new StringBuilder();
    Matcher m = script.matcher(pattern);
    while (m.find()) m.appendReplacement(out, Matcher.quoteReplacement(resolve(m.group(1), base)));
    m.appendTail(out);
    return out.toString();
  }

  public String toString() { return pattern; }

  private static String resolve(String script, Object base)
  {
    if (script.startsWith("lexicon(") && script.endsWith(")"))
    {
      String[] moduleKey = script.substring(8, script.length() - 1).split(":", 2);
      return Lexicon.make(moduleKey[0]).getText(moduleKey[1]);
    }
    Object o = base;
    for (String part : script.split("\\."))
    {
      if (!(o instanceof BComponent)) return "";
      BComponent c = (BComponent)o;
      if (part.equals("parent")) o = c.getParent();
      else if (part.equals("displayName")) o = c.getDisplayName(null);
      else o = c.getProperty(part) == null ? null : c.get(c.getProperty(part));
    }
    return o == null ? "" : o.toString();
  }

  private BFormat(String pattern) { this.pattern = pattern; }

  private final String pattern;
  private static final Pattern script = Pattern.compile("%([^%]*)%");
}
