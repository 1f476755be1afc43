/*
 * Stand-in for the host framework (see README): a module's texts, read from the resource
 * lexicon/<module>.properties. A key with no text reads as itself.
 */
package javax.baja.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public final class Lexicon
{
  public static Lexicon make(String module) { return lexicons.computeIfAbsent(module, Lexicon::new); }

  public String getText(String key) { return texts.getProperty(key, key); }

  private Lexicon(String module)
  {
    try (InputStream in = Lexicon.class.getClassLoader().getResourceAsStream("lexicon/" + module + ".properties"))
    {
      if (in != null) texts.load(new InputStreamReader(in, StandardCharsets.UTF_8));
    }
    catch (IOException e)
    {
      throw new IllegalStateException("cannot read the lexicon of " + module, e);
    }
  }

  private final Properties texts = new Properties();
  private static final Map<String, Lexicon> lexicons = new ConcurrentHashMap<>();
}
