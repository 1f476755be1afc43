/*
 * Stand-in for the host framework (see README): types, the running station's services, and the
 * module descriptors (module.properties: name, version, and agent.<type>=<plugin> lines).
 */
package javax.baja.sys;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.baja.util.Version;

public final class Sys
{
  public static Type loadType(Class<?> cls) { return types.computeIfAbsent(cls, Type::new); }

  /**
   * The running station's service of that class or interface.
   */
  public static BComponent getService(Type type)
  {
    BStation s = station;
    if (s != null)
    {
      for (BComponent service : s.getChildComponents())
      {
        if (service.getType().is(type)) return service;
      }
    }
    throw new ServiceNotFoundException(type.toString());
  }

  /**
   * A new instance of the agent that a module registers for the target's class or its nearest
   * superclass, among the agents that are of the given kind; null when there is none.
   */
  public static Object makeAgent(Class<?> kind, Object target)
  {
    for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass())
    {
      for (Properties module : modules())
      {
        String agent = module.getProperty("agent." + c.getName());
        if (agent == null) continue;
        try
        {
          Class<?> cls = Class.forName(agent);
          if (kind.isAssignableFrom(cls)) return cls.getDeclaredConstructor().newInstance();
        }
        catch (ReflectiveOperationException e)
        {
          throw new IllegalStateException("cannot make agent " + agent, e);
        }
      }
    }
    return null;
  }

  /**
   * The installed version of the named module, or null when no descriptor names it.
   */
  static Version getModuleVersion(String name)
  {
    for (Properties module : modules())
    {
      if (name.equals(module.getProperty("name"))) return new Version(module.getProperty("version"));
    }
    return null;
  }

  /**
   * The name of the module whose code holds the class, from the descriptor beside it.
   */
  static String getModuleName(Class<?> cls)
  {
    URL location = cls.getProtectionDomain().getCodeSource().getLocation();
    return moduleNames.computeIfAbsent(location.toString(), key ->
    {
      try (URLClassLoader loader = new URLClassLoader(new URL[] { location }, null))
      {
        URL descriptor = loader.findResource("module.properties");
        return descriptor == null ? "" : load(descriptor).getProperty("name", "");
      }
      catch (IOException e)
      {
        return "";
      }
    });
  }

  private static synchronized List<Properties> modules()
  {
    if (modules == null)
    {
      List<Properties> list = new ArrayList<>();
      try
      {
        for (URL url : Collections.list(Sys.class.getClassLoader().getResources("module.properties"))) list.add(load(url));
      }
      catch (IOException e)
      {
        throw new IllegalStateException(e);
      }
      modules = list;
    }
    return modules;
  }

  private static Properties load(URL url)
  {
    Properties p = new Properties();
    try (InputStream in = url.openStream())
    {
      p.load(in);
    }
    catch (IOException e)
    {
      throw new IllegalStateException("cannot read " + url, e);
    }
    return p;
  }

  /** The started station, whose services getService finds. */
  static volatile BStation station;

  private static List<Properties> modules;
  private static final Map<Class<?>, Type> types = new ConcurrentHashMap<>();
  private static final Map<String, String> moduleNames = new ConcurrentHashMap<>();

  private Sys() {}
}
