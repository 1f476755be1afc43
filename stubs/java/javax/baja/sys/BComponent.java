/*
 * Stand-in for the host framework (see README): a component with properties, actions and topics.
 * Each new component holds its own copy of every component-valued default. A component runs
 * from the time its station starts it, or from the time it is set on a running parent.
 */
package javax.baja.sys;

import java.lang.StackWalker.Option;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.baja.log.Log;
import javax.baja.util.Lexicon;

public class BComponent
  extends BValue
{
////////////////////////////////////////////////////////////////
// Slots
////////////////////////////////////////////////////////////////

  protected static Property newProperty(int flags, BValue defaultValue, BFacets facets)
  {
    return new Property(walker.getCallerClass(), flags, defaultValue, facets);
  }

  protected static Property newProperty(int flags, boolean defaultValue, BFacets facets)
  {
    return new Property(walker.getCallerClass(), flags, BBoolean.make(defaultValue), facets);
  }

  protected static Action newAction(int flags, BFacets facets)
  {
    return new Action(walker.getCallerClass(), flags, facets);
  }

  protected static Topic newTopic(int flags, BFacets facets)
  {
    return new Topic(walker.getCallerClass(), flags, facets);
  }

  public BComponent()
  {
    for (Property p : Sys.loadType(getClass()).getProperties()) adopt(p, copyOf(p.getDefaultValue()));
  }

////////////////////////////////////////////////////////////////
// Properties
////////////////////////////////////////////////////////////////

  public Property[] getProperties() { return values.keySet().toArray(new Property[0]); }

  public Property getProperty(String name)
  {
    for (Property p : getProperties())
    {
      if (p.getName().equals(name)) return p;
    }
    return null;
  }

  public BValue get(Property property) { return values.get(property); }

  public boolean getBoolean(Property property) { return ((BBoolean)get(property)).getBoolean(); }

  public BFacets getSlotFacets(Slot slot) { return slot.getFacets(); }

  /**
   * Setting the instance the property already holds changes nothing. Otherwise a component set on
   * a running component starts, the one it replaces stops, changed() is called, and the views
   * registered for this component or a parent hear of it.
   */
  public void set(Property property, BValue value, Context cx)
  {
    BValue old = values.get(property);
    if (old == value) return;
    adopt(property, value);
    if (running && value instanceof BComponent) ((BComponent)value).start();
    if (running && old instanceof BComponent) ((BComponent)old).stop();
    changed(property, cx);

    BComponentEvent event = new BComponentEvent(this, property);
    int depth = 0;
    for (BComponent c = this; c != null; c = c.parent, depth++)
    {
      for (Map.Entry<Consumer<BComponentEvent>, Integer> e : c.listeners.entrySet())
      {
        if (depth <= e.getValue()) e.getKey().accept(event);
      }
    }
  }

  public void setBoolean(Property property, boolean value, Context cx) { set(property, BBoolean.make(value), cx); }

  /**
   * Called after each property set.
   */
  public void changed(Property property, Context cx) {}

////////////////////////////////////////////////////////////////
// Actions and topics
////////////////////////////////////////////////////////////////

  /**
   * Runs the component's do<Action> method, with the argument when it takes one, and returns its
   * result. Actions run one at a time, as on the station's one engine.
   */
  public BValue invoke(Action action, BValue arg, Context cx)
  {
    String name = "do" + Character.toUpperCase(action.getName().charAt(0)) + action.getName().substring(1);
    synchronized (Clock.lock)
    {
      for (Method m : getClass().getMethods())
      {
        if (!m.getName().equals(name) || m.getParameterCount() > 1) continue;
        try
        {
          return (BValue)(m.getParameterCount() == 0 ? m.invoke(this) : m.invoke(this, arg));
        }
        catch (InvocationTargetException e)
        {
          if (e.getCause() instanceof RuntimeException) throw (RuntimeException)e.getCause();
          if (e.getCause() instanceof Error) throw (Error)e.getCause();
          throw new IllegalStateException(e.getCause());
        }
        catch (IllegalAccessException e)
        {
          throw new IllegalStateException(e);
        }
      }
    }
    throw new IllegalArgumentException(getClass().getName() + " has no " + name);
  }

  /**
   * Invokes every action linked to the topic.
   */
  public void fire(Topic topic, BValue value, Context cx)
  {
    for (Object[] link : links)
    {
      if (link[0] == topic) ((BComponent)link[1]).invoke((Action)link[2], value, cx);
    }
  }

  /**
   * Links the source's topic to this component's action.
   */
  public void linkTo(String name, BComponent source, Slot sourceSlot, Slot targetSlot)
  {
    source.links.add(new Object[] { sourceSlot, this, targetSlot });
  }

////////////////////////////////////////////////////////////////
// Life cycle
////////////////////////////////////////////////////////////////

  public void started() throws Exception {}

  public void stopped() throws Exception {}

  public boolean isRunning() { return running; }

  /**
   * This component and the components below it start, parents first.
   */
  void start()
  {
    running = true;
    try
    {
      started();
    }
    catch (Exception e)
    {
      log.error("cannot start " + getName(), e);
    }
    for (BComponent child : getChildComponents()) child.start();
  }

  void stop()
  {
    for (BComponent child : getChildComponents()) child.stop();
    try
    {
      stopped();
    }
    catch (Exception e)
    {
      log.error("cannot stop " + getName(), e);
    }
    running = false;
  }

////////////////////////////////////////////////////////////////
// Tree
////////////////////////////////////////////////////////////////

  public BComponent getParent() { return parent; }

  public String getName() { return name; }

  public String getDisplayName(Context cx) { return name; }

  public BComponent[] getChildComponents()
  {
    List<BComponent> children = new ArrayList<>();
    for (BValue v : values.values())
    {
      if (v instanceof BComponent) children.add((BComponent)v);
    }
    return children.toArray(new BComponent[0]);
  }

  void adopt(String name, BComponent child)
  {
    child.parent = this;
    child.name = name;
  }

  private void adopt(Property property, BValue value)
  {
    values.put(property, value);
    if (value instanceof BComponent) adopt(property.getName(), (BComponent)value);
  }

////////////////////////////////////////////////////////////////
// Host hooks
////////////////////////////////////////////////////////////////

  /**
   * The lexicon of the module whose code holds this component's class.
   */
  public Lexicon getLexicon() { return Lexicon.make(Sys.getModuleName(getClass())); }

  /**
   * A local component is always current, so leasing and polling change nothing here.
   */
  public void lease(int depth) {}

  public void poll() {}

  /**
   * Framework call 404 answers the installed Version of the module named by the first argument,
   * or null when no module of that name is installed; other calls answer null.
   */
  public Object fw(int x, Object a, Object b, Object c, Object d)
  {
    return x == 404 && a instanceof String ? Sys.getModuleVersion((String)a) : null;
  }

  /**
   * The listener hears of every property set on this component, and on the components below it
   * down to the given depth.
   */
  public void subscribe(Consumer<BComponentEvent> listener, int depth) { listeners.put(listener, depth); }

  /**
   * A new component of the same class, holding copies of this one's property values.
   */
  public BValue newCopy()
  {
    try
    {
      BComponent copy = getClass().getDeclaredConstructor().newInstance();
      for (Property p : getProperties()) copy.adopt(p, copyOf(get(p)));
      return copy;
    }
    catch (ReflectiveOperationException e)
    {
      throw new IllegalStateException("cannot copy " + getClass().getName(), e);
    }
  }

  public String toString()
  {
    StringBuilder s = new StringBuilder(getType().getTypeName());
    String sep = " {";
    for (Property p : getProperties())
    {
      s.append(sep).append(p.getName()).append('=').append(get(p));
      sep = ", ";
    }
    return values.isEmpty() ? s.toString() : s.append('}').toString();
  }

  private static BValue copyOf(BValue value) { return value == null ? null : value.newCopy(); }

  private final Map<Property, BValue> values = Collections.synchronizedMap(new LinkedHashMap<>());
  private final List<Object[]> links = new CopyOnWriteArrayList<>();
  private final Map<Consumer<BComponentEvent>, Integer> listeners = new ConcurrentHashMap<>();
  private volatile boolean running;
  private BComponent parent;
  private String name;

  private static final StackWalker walker = StackWalker.getInstance(Option.RETAIN_CLASS_REFERENCE);
  private static final Log log = Log.getLog("sys");
}
